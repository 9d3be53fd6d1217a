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
public class ContentSwitchingRules implements Serializable {
	
	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = 516875411226367695L;
	
	/**
	 * Constant used;
	 */
	private static final String BEACONS = "Beacons";
	private static final String CONTENT_LINK = "DfmpLink";
	private static final String REGIONS = "Regions";
	
	
	/**
	 * List of configured Beacons
	 */
	private ArrayList<BeaconConfiguration> beacons;
	/**
	 * Link of the content
	 */
	private String contentLink;
	
	/**
	 * List of Regions configured for the application
	 */
	private ArrayList<GeoFence> regions;
	
	/**
	 * Transfer Object factory for this object
	 */
	public static final TransferrableObjectFactory<ContentSwitchingRules> FACTORY = new TransferrableObjectFactory<ContentSwitchingRules>() {
		@Override
		public ContentSwitchingRules createObject(HashMap<String, ?> attributes) {
			return new ContentSwitchingRules(attributes);
		}
	};
	

	/**
	 * Empty constructor
	 */
	public ContentSwitchingRules() {
	}

	/**
	 * Constructor from the info received from DFMP
	 * 
	 * @param object
	 */
	@SuppressWarnings("unchecked")
	public ContentSwitchingRules(Map<String, ?> object) {
		this.contentLink = Utils.getDefault((String) object.get(CONTENT_LINK));
		// Beacons and Regions must both be present as lists of maps. A missing key makes size()
		// throw NullPointerException.
		List<Map<String, ?>> beaconsM = (List<Map<String, ?>>) object.get(BEACONS);
		this.beacons = new ArrayList<BeaconConfiguration>(beaconsM.size());
		for (Map<String, ?> beaconM : beaconsM) {
			Log.i("TAG", "CONFIGURED Adding Beacons");
			this.beacons.add(new BeaconConfiguration(beaconM));
		}
		List<Map<String, ?>> regionsC = (List<Map<String, ?>>) object.get(REGIONS);
		this.regions = new ArrayList<GeoFence>(regionsC.size());
		for (Map<String, ?> regionC : regionsC) {
			// Missing coordinates or radius in a region map become 0 in the GeoFence constructor.
			this.regions.add(new GeoFence(regionC));
		}
	}
	
	/**
	 * @return the iBeacons
	 */
	public ArrayList<BeaconConfiguration> getBeacons() {
		return beacons;
	}

	/**
	 * @return the regions
	 */
	public ArrayList<GeoFence> getRegions() {
		return regions;
	}
	
	/**
	 * @return the contentLink
	 */
	public String getContentLink() {
		return contentLink;
	}
	
	/**
	 * Custom serialize
	 * 
	 * @param oos
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream oos)
			throws IOException {
		// Stream format: beacon count, each beacon, region count, each region, then the content
		// link. readObject mirrors this order. writeUTF requires contentLink to be non-null.
		oos.writeInt(this.beacons.size());
		for (BeaconConfiguration beacon : this.beacons) {
			oos.writeObject(beacon);
		}
		oos.writeInt(this.regions.size());
		for (GeoFence region : this.regions) {
			// GeoFence defines no writeObject, so each region is written with default field
			// serialization. Its serialize method plays no part here.
			oos.writeObject(region);
		}
		oos.writeUTF(this.contentLink);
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
		this.regions = new ArrayList<GeoFence>(size);
		for (int i = 0; i < size; i++) {
			this.regions.add((GeoFence) ois.readObject());
		}
		this.contentLink = ois.readUTF();
	}
}
