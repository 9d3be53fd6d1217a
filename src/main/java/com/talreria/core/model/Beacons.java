package com.talreria.core.model;

import android.util.Log;

import com.talreria.core.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transferrable object created from the DFMP. Used to keep track of all the beacons
 * that application is configured to monitor. 
 * 
 * 
 */
public class Beacons implements Serializable {
	
	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = 516875411226367695L;
	
	/**
	 * Constant used;
	 */
	private static final String BEACONS = "MVBeacons";
	private static final String MAP_FILE_URL = "MVMapFileUrl";
	private static final String BEACON_NOTIFICATIONS = "MVBeaconRegionMonitoringItems";
	
	
	/**
	 * List of configured Beacons
	 */
	private ArrayList<BeaconConfiguration> beacons;
	/**
	 * URL of the map file
	 */
	private String mapFileUrl;

	
	
	private ArrayList<BeaconMonitoringConfiguration> beaconNotifications;
	
	/**
	 * Transfer Object factory for this object
	 */
	public static final TransferrableObjectFactory<Beacons> FACTORY = new TransferrableObjectFactory<Beacons>() {
		@Override
		public Beacons createObject(HashMap<String, ?> attributes) {
			return new Beacons(attributes);
		}
	};

	/**
	 * Empty constructor
	 */
	public Beacons() {
	}

	/**
	 * Constructor from the info received from DFMP
	 * 
	 * @param object
	 */
	@SuppressWarnings("unchecked")
	public Beacons(Map<String, ?> object) {
		this.mapFileUrl = Utils.getDefault((String) object.get(MAP_FILE_URL));
		// MVBeacons and MVBeaconRegionMonitoringItems must both be present as lists of maps. A
		// missing key makes size() throw NullPointerException.
		List<Map<String, ?>> beaconsM = (List<Map<String, ?>>) object.get(BEACONS);
		this.beacons = new ArrayList<BeaconConfiguration>(beaconsM.size());
		for (Map<String, ?> beaconM : beaconsM) {
			this.beacons.add(new BeaconConfiguration(beaconM));
		}
		List<Map<String, ?>> beaconNotifications = (List<Map<String, ?>>) object.get(BEACON_NOTIFICATIONS);
		Log.i("TAG", "Notifications Size"+beaconNotifications.size());
		this.beaconNotifications = new ArrayList<BeaconMonitoringConfiguration>(beaconNotifications.size());
		for (Map<String, ?> beaconN : beaconNotifications) {
			this.beaconNotifications.add(new BeaconMonitoringConfiguration(beaconN));
		}
	}
	
	/**
	 * @return the iBeacons
	 */
	public ArrayList<BeaconConfiguration> getBeacons() {
		return beacons;
	}

	/**
	 * @return the mapFileUrl
	 */
	public String getMapFileUrl() {
		return mapFileUrl;
	}

	public ArrayList<BeaconMonitoringConfiguration> getBeaconNotifications() {
		return beaconNotifications;
	}	
	
	/**
	 * Custom serialize
	 * 
	 * @param oos
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream oos)
			throws IOException {
		// Stream format: beacon count, each beacon, notification count, each notification, then
		// the map file URL. readObject reads the same order, so the two methods must change
		// together. writeUTF requires mapFileUrl to be non-null.
		oos.writeInt(this.beacons.size());
		for (BeaconConfiguration beacon : this.beacons) {
			oos.writeObject(beacon);
		}
		oos.writeInt(this.beaconNotifications.size());
		for (BeaconMonitoringConfiguration beaconN : this.beaconNotifications) {
			// Each entry goes through BeaconMonitoringConfiguration's own writeObject, which
			// leaves out its displayed flag.
			oos.writeObject(beaconN);
		}
		oos.writeUTF(this.mapFileUrl);
	}

	/**
	 * Custom Deserialize
	 * @param ois
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {

		// Each count sizes its list and sets how many objects are read before the next section
		// begins.
		int size = ois.readInt();
		this.beacons = new ArrayList<BeaconConfiguration>(size);
		for (int i = 0; i < size; i++) {
			this.beacons.add((BeaconConfiguration) ois.readObject());
		}
		
		size = ois.readInt();
		this.beaconNotifications = new ArrayList<BeaconMonitoringConfiguration>(size);
		for (int i = 0; i < size; i++) {
			this.beaconNotifications.add((BeaconMonitoringConfiguration) ois.readObject());
		}
		this.mapFileUrl = ois.readUTF();
	}
}
