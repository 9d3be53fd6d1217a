/*
 * Holds the settings of one beacon: a main identity with map position, radius, link and message,
 * plus a secondary identity with its own link, message, timeouts and display intervals. A map of
 * String values keyed by the constants below fills it once, and getters and setters expose it
 * after that. Java serialization is replaced by writeObject and readObject, which write and read
 * one fixed sequence of fields, so the two methods must keep the same order and types. Only the
 * fields in that sequence survive serialization.
 */
package com.talreria.core.model;

import android.util.Log;
import android.widget.ImageView;

import com.talreria.core.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class BeaconConfiguration implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2660764111624351693L;

    /**
     * Keys looked up in the map given to the map constructor; each value found under them is cast
     * to String before it is converted.
     */
    public final static String UUID = "UUID";
    public final static String MAJOR = "Major";
    public final static String MINOR = "Minor";
    public final static String LATITUDE = "Latitude";
    public final static String LONGITUDE = "Longitude";
    public final static String BEACON_TYPE = "Type";
    public final static String NAME = "Name";
    public final static String DESCRIPTION = "Description";
    private final static String MAP_COORDINATE_X = "CoordinateX";
    private final static String MAP_COORDINATE_Y = "CoordinateY";
    private final static String CID = "ContentEntryCID";
    private final static String BEACON_CONTENTS = "Contents";
    private final static String RADIUS = "Radius";
    private final static String EXTENDED_ATTRS = "ExtendedAttributes";

    /**
     * Keys for the main link and message, read in the constructor's second try block.
     */
    private final static String NOTIFICATION_LINK = "Link";
    private final static String NOTIFICATION_MESSAGE = "Message";

    private String uuid;
    private int major;
    private int minor;
    /**
     * Latitude and longitude are kept as the Strings found in the map and are never parsed to
     * numbers here.
     */
    private String latitude;
    private String longitude;
    private String beaconType;
    private String name;
    private String description;
    private String cid;
    private String notificationLink;
    private String notificationMessage;
    private int radius;
    private String extendedAttributes;

    /**
     * View kept for this beacon; writeObject does not write it, so a deserialized instance has it
     * null until setPin is called.
     */
    private ImageView pin;

    /**
     * Keys for the secondary identity, which has the same shape as the main one: a UUID string
     * plus two ints.
     */
    public final static String SECONDARY_UUID = "SecondaryUUID";
    public final static String SECONDARY_MAJOR = "SecondaryMajor";
    public final static String SECONDARY_MINOR = "SecondaryMinor";
    private final static String SECONDARY_NOTIFICATION_LINK = "SecondaryLink";
    private final static String SECONDARY_NOTIFICATION_MESSAGE = "SecondaryMessage";

    /**
     * Read with Utils.getInt like the other numbers; no unit or range is applied to them here.
     */
    private final static String SECONDARY_ENTER_TIMEOUT = "SecondaryEnterTimeout";
    private final static String SECONDARY_EXIT_TIMEOUT = "SecondaryExitTimeout";
    private final static String SECONDARY_ENTER_DISPLAY_INTERVAL = "SecondaryEnterDisplayInterval";
    private final static String SECONDARY_EXIT_DISPLAY_INTERVAL = "SecondaryExitDisplayInterval";

    private String secUuid;
    private int secMajor;
    private int secMinor;
    private String secNotificationLink;
    private String secNotificationMessage;
    private int secEnterTimeout;
    private int secExitTimeout;
    private int secEnterDisplayInterval;
    private int secExitDisplayInterval;

    private ArrayList<BeaconContents> beaconContents;

    /**
     * These initializers run only when a constructor runs; a deserialized instance gets both
     * values from readObject instead.
     */
    private int mapCoordinateX = 0;
    private int mapCoordinateY = 0;
    /**
     * Package-private and not written by writeObject, so a deserialized instance starts with false
     * whatever value it had when written.
     */
    boolean isNotificationDisplayed = false;

    /**
     * Leaves every String null and every number 0 until setters are called; writeObject still
     * accepts such an instance because it passes each String through Utils.getDefault.
     */
    public BeaconConfiguration() {

    }

    /**
     * The two try blocks are independent, so a failure in the first does not stop the link,
     * message and secondary fields from being read. For example, a non-String value under Major
     * leaves uuid set, major and every later field of the first block at their defaults, but
     * notificationLink and all secondary fields are still filled.
     */
    public BeaconConfiguration(Map<String, ?> innerMap) {
        // A missing or non-numeric number becomes 0 and the fields after it are still read. Only a
        // non-String value abandons the rest of this block; that exception is only logged.
        try {
            // uuid is logged before any number is converted, so it reaches the log even when a
            // later cast in this block fails.
            this.uuid = Utils.getDefault((String) innerMap.get(UUID));
            Log.i("TAG", "uuid " + this.uuid);
            this.major = Utils.getInt((String) innerMap.get(MAJOR));
            this.minor = Utils.getInt((String) innerMap.get(MINOR));
            Log.i("TAG", "uuid major" + this.major);
            Log.i("TAG", "uuid minor" + this.minor);
            this.latitude = Utils.getDefault((String) innerMap.get(LATITUDE));
            this.longitude = Utils.getDefault((String) innerMap.get(LONGITUDE));
            this.beaconType = Utils.getDefault((String) innerMap.get(BEACON_TYPE));
            this.name = Utils.getDefault((String) innerMap.get(NAME));
            this.description = Utils.getDefault((String) innerMap.get(DESCRIPTION));
            this.mapCoordinateX = Utils.getInt((String) innerMap.get(MAP_COORDINATE_X));
            this.mapCoordinateY = Utils.getInt((String) innerMap.get(MAP_COORDINATE_Y));
            this.cid = Utils.getDefault((String) innerMap.get(CID));
            this.radius = Utils.getInt((String) innerMap.get(RADIUS));
            this.extendedAttributes = Utils.getDefault((String) innerMap.get(EXTENDED_ATTRS));
        } catch (Exception e) {
            Log.i("TAG", "===>" + e);
        }

        // Same rule as above, but exceptions here are swallowed without logging.
        try {
            this.notificationLink = Utils.getDefault((String) innerMap.get(NOTIFICATION_LINK));
            Log.i("TAG", "LINK " + this.notificationLink);
            this.notificationMessage = Utils.getDefault((String) innerMap
                    .get(NOTIFICATION_MESSAGE));

            // The secondary identity is read in the same try block as the main link and message,
            // so a non-String main Message also leaves every secondary field unset.
            this.secUuid = Utils.getDefault((String) innerMap.get(SECONDARY_UUID));
            this.secMajor = Utils.getInt((String) innerMap.get(SECONDARY_MAJOR));
            this.secMinor = Utils.getInt((String) innerMap.get(SECONDARY_MINOR));
            this.secNotificationLink = Utils.getDefault((String) innerMap
                    .get(SECONDARY_NOTIFICATION_LINK));
            this.secNotificationMessage = Utils.getDefault((String) innerMap
                    .get(SECONDARY_NOTIFICATION_MESSAGE));

            this.secEnterTimeout = Utils.getInt((String) innerMap.get(SECONDARY_ENTER_TIMEOUT));
            this.secExitTimeout = Utils.getInt((String) innerMap.get(SECONDARY_EXIT_TIMEOUT));
            this.secEnterDisplayInterval = Utils.getInt((String) innerMap.get(SECONDARY_ENTER_DISPLAY_INTERVAL));
            this.secExitDisplayInterval = Utils.getInt((String) innerMap.get(SECONDARY_EXIT_DISPLAY_INTERVAL));

        } catch (Exception e) {

        }

    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getBeaconType() {
        return beaconType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getMapCoordinateX() {
        return mapCoordinateX;
    }

    public int getMapCoordinateY() {
        return mapCoordinateY;
    }

    public String getCid() {
        return cid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    /**
     * The view is held as-is; this class never creates it.
     */
    public ImageView getPin() {
        return pin;
    }

    public void setPin(ImageView pin) {
        this.pin = pin;
    }

    public void setMapCoordinateX(int mapCoordinateX) {
        this.mapCoordinateX = mapCoordinateX;
    }

    public void setMapCoordinateY(int mapCoordinateY) {
        this.mapCoordinateY = mapCoordinateY;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setBeaconType(String beaconType) {
        this.beaconType = beaconType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getExtendedAttributes() {
        return extendedAttributes;
    }

    public void setExtendedAttributes(String extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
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

    /**
     * defaultWriteObject is not called, so only the fields listed here are stored, in exactly this
     * order; pin, beaconContents and isNotificationDisplayed are left out. Each String goes
     * through Utils.getDefault and each number is written as a 4-byte int.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // writeUTF cannot write a null String, so a null field is written as "". writeUTF rejects
        // strings longer than 65535 encoded bytes; that exception is caught, so the record ends at
        // that field and the fields after it are not written.
        try {
            oos.writeUTF(Utils.getDefault(uuid));
            oos.writeInt(major);
            oos.writeInt(minor);
            // radius follows minor here while the constructor reads it much later; readObject
            // follows this write order, not the constructor's.
            oos.writeInt(radius);

            oos.writeUTF(Utils.getDefault(latitude));
            oos.writeUTF(Utils.getDefault(longitude));
            oos.writeUTF(Utils.getDefault(beaconType));
            oos.writeUTF(Utils.getDefault(name));
            oos.writeUTF(Utils.getDefault(description));

            oos.writeInt(mapCoordinateX);
            oos.writeInt(mapCoordinateY);
            oos.writeUTF(Utils.getDefault(cid));

            oos.writeUTF(Utils.getDefault(extendedAttributes));
            oos.writeUTF(Utils.getDefault(notificationLink));
            oos.writeUTF(Utils.getDefault(notificationMessage));

            // The secondary group is written last, after the main link and message, and readObject
            // expects it in the same place.
            oos.writeUTF(Utils.getDefault(secUuid));
            oos.writeInt(secMajor);
            oos.writeInt(secMinor);
            oos.writeUTF(Utils.getDefault(secNotificationLink));
            oos.writeUTF(Utils.getDefault(secNotificationMessage));

            oos.writeInt(secEnterTimeout);
            oos.writeInt(secExitTimeout);
            oos.writeInt(secEnterDisplayInterval);
            oos.writeInt(secExitDisplayInterval);

        } catch (Exception e) {

        }
    }

    /**
     * Reads fields back in exactly the order writeObject wrote them: one UTF string, three ints,
     * five strings, two ints, five strings, two ints, two strings, four ints. Adding, removing or
     * reordering a field in one method without the other shifts every later read onto the wrong
     * field or type.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {

        // A record that ends early or does not match fails the read.
        try {
            // Strings come back as written, so a field that was null before serialization comes
            // back as the value Utils.getDefault gave it.
            uuid = ois.readUTF();
            major = ois.readInt();
            minor = ois.readInt();
            radius = ois.readInt();

            latitude = ois.readUTF();
            longitude = ois.readUTF();
            beaconType = ois.readUTF();
            name = ois.readUTF();
            description = ois.readUTF();

            mapCoordinateX = ois.readInt();
            mapCoordinateY = ois.readInt();
            cid = ois.readUTF();

            extendedAttributes = ois.readUTF();
            notificationLink = ois.readUTF();
            notificationMessage = ois.readUTF();

            secUuid = ois.readUTF();
            secMajor = ois.readInt();
            secMinor = ois.readInt();
            secNotificationLink = ois.readUTF();
            secNotificationMessage = ois.readUTF();

            secEnterTimeout = ois.readInt();
            secExitTimeout = ois.readInt();
            secEnterDisplayInterval = ois.readInt();
            secExitDisplayInterval = ois.readInt();
        } catch (Exception e) {
            // Any failure, including EOFException, UTFDataFormatException or a runtime exception,
            // reaches the caller as an IOException wrapping the cause, and the object is not
            // returned.
            throw new IOException(e);
        }
    }
}
