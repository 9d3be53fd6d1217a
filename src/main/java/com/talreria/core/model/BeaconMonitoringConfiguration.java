package com.talreria.core.model;

import android.util.Log;

import com.talreria.core.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serializable bean to represent an Beacon Notifications configuration in the DFMP.
 * 
 * 
 */
public class BeaconMonitoringConfiguration implements Serializable {

	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = -2660764111624351693L;

	//Constants used
	public static final String UUID = "UUID";
	public static final String MAJOR = "Major";
	
	public static final String BEACON_TYPE = "Type";
	public static final String MINOR = "Minor";
	public static final String NAME = "Name";
	public static final String DESCRIPTION = "Description";
	
	public static final String SECONDARY_UUID = "SecondaryUUID";
	public static final String SECONDARY_MAJOR = "SecondaryMajor";
	public static final String SECONDARY_MINOR = "SecondaryMinor";
	private static final String NOTIFICATION_LINK = "Link";
	private static final String NOTIFICATION_MESSAGE = "Message";
	private static final String BEACON_CONTENTS = "Contents";
	
	
	private static final String SECONDARY_ENTER_TIMEOUT = "SecondaryEnterTimeout";
	private static final String SECONDARY_EXIT_TIMEOUT = "SecondaryExitTimeout";
	
	private static final String SECONDARY_ENTER_DISPLAY_INTERVAL = "SecondaryEnterDisplayInterval";
	private static final String SECONDARY_EXIT_DISPLAY_INTERVAL = "SecondaryExitDisplayInterval";
	
	private static final String SECONDARY_NOTIFICATION_LINK = "SecondaryLink";
	private static final String SECONDARY_NOTIFICATION_MESSAGE = "SecondaryMessage";
	
	
	/**
	 * UUID of the beacon
	 */
	private String uuid;
	/**
	 * Major of the beacon
	 */
	private int major;
	/**
	 * Minor of the beacon
	 */
	private int minor;
	/**
	 * Name of the beacon
	 */
	private String name;
	/**
	 * Description of the beacon
	 */
	private String description;
	/**
	 * Link of the notification
	 */
	private String notificationLink;
	
	/**
	 * Runtime flag changed only through setNotificationDisplayed. The configuration map never
	 * fills it and writeObject does not write it, so it comes back false after deserialization.
	 */
	boolean isNotificationDisplayed = false;
	/**
	 * Message, if any
	 */
	private String notificationMessage;
	
	/**
	 * Secondary beacon identity and notification text, read from the Secondary* keys.
	 */
	private String secUuid;
	private int secMajor;
	private int secMinor;
	private String secNotificationLink;
	private String secNotificationMessage;
	private int secEnterTimeout;
	private int secExitTimeout;
	private int secEnterDisplayInterval;
	private int secExitDisplayInterval;
	
	
	/**
	 * Set only by the constructor or setBeaconContents; writeObject writes it after the other
	 * fields.
	 */
	private ArrayList<BeaconContents> beaconContents;
	
	

	
	/**
	 * Empty constructor
	 */
	public BeaconMonitoringConfiguration() {
	}

	/**
	 * Constructor for Beacon configuration
	 * 
	 * @param configuration
	 */
	public BeaconMonitoringConfiguration(Map<String, ?> configuration) {
		// Every value except Contents is cast to String, so a non-string value under one of these
		// keys throws ClassCastException.
		this.uuid = Utils.getDefault((String) configuration.get(UUID));
		Log.i("TAG", "uuid "+uuid);
		// A missing or non-numeric major, minor, secondary major or secondary minor becomes 0.
		this.major = Utils.getInt((String) configuration.get(MAJOR));
		this.minor = Utils.getInt((String) configuration.get(MINOR));
		this.name = Utils.getDefault((String) configuration.get(NAME));
		this.description = Utils.getDefault((String) configuration.get(DESCRIPTION));
		this.notificationLink = Utils.getDefault((String) configuration.get(NOTIFICATION_LINK));
		Log.i("TAG", "LINK2 "+this.notificationLink);
		this.notificationMessage = Utils.getDefault((String) configuration.get(NOTIFICATION_MESSAGE));
		this.secUuid = Utils.getDefault((String) configuration.get(SECONDARY_UUID));
		this.secMajor = Utils.getInt((String) configuration.get(SECONDARY_MAJOR));
		this.secMinor = Utils.getInt((String) configuration.get(SECONDARY_MINOR));
		Log.i("TAG", "LINK2 "+this.secUuid);
		this.secNotificationLink = Utils.getDefault((String) configuration.get(SECONDARY_NOTIFICATION_LINK)); 
		this.secNotificationMessage = Utils.getDefault((String) configuration.get(SECONDARY_NOTIFICATION_MESSAGE));
		
		// A missing or malformed secondary timing becomes 0; the timings after it are still read.
		try{
			this.secEnterTimeout = Utils.getInt((String) configuration.get(SECONDARY_ENTER_TIMEOUT));
			this.secExitTimeout = Utils.getInt((String) configuration.get(SECONDARY_EXIT_TIMEOUT));
			this.secEnterDisplayInterval = Utils.getInt((String) configuration.get(SECONDARY_ENTER_DISPLAY_INTERVAL));
			this.secExitDisplayInterval = Utils.getInt((String) configuration.get(SECONDARY_EXIT_DISPLAY_INTERVAL));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Log.i("TAG", "secExitDisplayInterval = "+secExitDisplayInterval);
		// A missing or malformed contents list leaves beaconContents unset
		try{
			// If an entry's BeaconContents constructor throws, the loop stops there and the
			// entries added before it stay in the list.
			List<Map<String, ?>> beaconCList = (List<Map<String, ?>>) configuration.get(BEACON_CONTENTS);
			beaconContents = new ArrayList<BeaconContents>(beaconCList.size());
			for (Map<String, ?> beaconC : beaconCList) {
				beaconContents.add(new BeaconContents(beaconC));
			}
		}catch(Exception e){
		}
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @return the major
	 */
	public int getMajor() {
		return major;
	}

	/**
	 * @return the minor
	 */
	public int getMinor() {
		return minor;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @param major the major to set
	 */
	public void setMajor(int major) {
		this.major = major;
	}

	/**
	 * @param minor the minor to set
	 */
	public void setMinor(int minor) {
		this.minor = minor;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	

	public String getNotificationLink() {
		return notificationLink;
	}

	public void setNotificationLink(String notificationLink) {
		this.notificationLink = notificationLink;
	}

	public String getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	

	public boolean isNotificationDisplayed() {
		return isNotificationDisplayed;
	}

	public void setNotificationDisplayed(boolean isNotificationDisplayed) {
		this.isNotificationDisplayed = isNotificationDisplayed;
	}

	

	public String getSecUuid() {
		return secUuid;
	}

	public void setSecUuid(String secUuid) {
		this.secUuid = secUuid;
	}

	public int getSecMajor() {
		return secMajor;
	}

	public void setSecMajor(int secMajor) {
		this.secMajor = secMajor;
	}

	public int getSecMinor() {
		return secMinor;
	}

	public void setSecMinor(int secMinor) {
		this.secMinor = secMinor;
	}

	public String getSecNotificationLink() {
		return secNotificationLink;
	}

	public void setSecNotificationLink(String secNotificationLink) {
		this.secNotificationLink = secNotificationLink;
	}

	public String getSecNotificationMessage() {
		return secNotificationMessage;
	}

	public void setSecNotificationMessage(String secNotificationMessage) {
		this.secNotificationMessage = secNotificationMessage;
	}

	

	public int getSecEnterTimeout() {
		return secEnterTimeout;
	}

	public void setSecEnterTimeout(int secEnterTimeout) {
		this.secEnterTimeout = secEnterTimeout;
	}

	public int getSecExitTimeout() {
		return secExitTimeout;
	}

	public void setSecExitTimeout(int secExitTimeout) {
		this.secExitTimeout = secExitTimeout;
	}

	public int getSecEnterDisplayInterval() {
		return secEnterDisplayInterval;
	}

	public void setSecEnterDisplayInterval(int secEnterDisplayInterval) {
		this.secEnterDisplayInterval = secEnterDisplayInterval;
	}

	public int getSecExitDisplayInterval() {
		return secExitDisplayInterval;
	}

	public void setSecExitDisplayInterval(int secExitDisplayInterval) {
		this.secExitDisplayInterval = secExitDisplayInterval;
	}

	public ArrayList<BeaconContents> getBeaconContents() {
		return beaconContents;
	}

	public void setBeaconContents(ArrayList<BeaconContents> beaconContents) {
		this.beaconContents = beaconContents;
	}

	/**
	 * Custom serialize
	 * 
	 * @param oos
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream oos)
			throws IOException {
		// The write order defines the stream format and must match readObject exactly. A new field
		// has to go into both methods at the same position. A null string is written as "". Any
		// exception is caught here, so the stream then holds only the fields written before it.
		try{
			// Write the simple attributes
			oos.writeUTF(Utils.getDefault(uuid));
			oos.writeInt(major);
			oos.writeInt(minor);
			oos.writeUTF(Utils.getDefault(name));
			oos.writeUTF(Utils.getDefault(description));
			oos.writeUTF(Utils.getDefault(notificationLink));
			oos.writeUTF(Utils.getDefault(notificationMessage));
			
			oos.writeUTF(Utils.getDefault(secUuid));
			oos.writeInt(secMajor);
			oos.writeInt(secMinor);
			oos.writeUTF(Utils.getDefault(secNotificationLink));
			oos.writeUTF(Utils.getDefault(secNotificationMessage));
			oos.writeInt(secEnterTimeout);
			oos.writeInt(secExitTimeout);
			oos.writeInt(secEnterDisplayInterval);
			oos.writeInt(secExitDisplayInterval);
			oos.writeObject(beaconContents);
			
		}catch(Exception e){
		}
	}

	/**
	 * Custom Deserialize
	 * @param ois
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {
		// Reads the fields in the order writeObject wrote them. A short or mismatched stream fails
		// the read.
		try{
			this.uuid = ois.readUTF();
			this.major = ois.readInt();
			this.minor = ois.readInt();
			this.name = ois.readUTF();
			this.description = ois.readUTF();
			this.notificationLink =ois.readUTF();
			this.notificationMessage = ois.readUTF();
			
			this.secUuid = ois.readUTF();
			this.secMajor= ois.readInt();
			this.secMinor= ois.readInt();
			this.secNotificationLink= ois.readUTF();
			this.secNotificationMessage= ois.readUTF();
			this.secEnterTimeout= ois.readInt();
			this.secExitTimeout= ois.readInt();
			this.secEnterDisplayInterval= ois.readInt();
			this.secExitDisplayInterval= ois.readInt();
			this.beaconContents = (ArrayList<BeaconContents>) ois.readObject();
			
		}catch(Exception e){
			throw new IOException(e);
		}
	}
}
