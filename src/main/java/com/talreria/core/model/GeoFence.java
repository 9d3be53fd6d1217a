package com.talreria.core.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Class to keep track of all the regions that the application wants to get notified about.
 * 
 * 
 */
public class GeoFence implements Serializable{
	/**
	 * Generated class UID
	 */
	private static final long serialVersionUID = -1233249105243592926L;
	
	/**
	 * Constants
	 */
	private static final String LATITUDE = "Latitude";
	private static final String LONGITUDE = "Longitude";
	/**
	 * ZoomRadius is parsed as a long, so a decimal value such as "150.5" throws
	 * NumberFormatException.
	 */
	private static final String ZOOM_RADIUS = "ZoomRadius";

	/**
	 * Latitude of the position
	 */
	private double latitude;
	/**
	 * Longitude of the position
	 */
	private double longitude;
	/**
	 * Radius of the region
	 */
	private long zoomRadius;
	
	
	/**
	 * Empty constructor
	 */
	public GeoFence() {
	}

	/**
	 * Default constructor for the object to create it the basis of the info provided by system
	 * @param value
	 */
	public GeoFence(Map<String, ?> value){
		// Each key is optional, and an absent one leaves its field at 0. A present value must be a
		// String holding a number, or the cast or the parse throws.
		if(value.get(LATITUDE) != null )
			this.latitude = Double.parseDouble((String)value.get(LATITUDE));
		if(value.get(LONGITUDE) != null )
			this.longitude = Double.parseDouble((String)value.get(LONGITUDE));
		if(value.get(ZOOM_RADIUS) != null )
			this.zoomRadius = Long.parseLong((String)value.get(ZOOM_RADIUS));
	}
	
	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * @return the zoomRadius
	 */
	public long getZoomRadius() {
		return zoomRadius;
	}
	/**
	 * @param zoomRadius the zoomRadius to set
	 */
	public void setZoomRadius(long zoomRadius) {
		this.zoomRadius = zoomRadius;
	}
	
    /**
	 * Serializes the object
	 * 
	 * @param oos
	 * @throws IOException
	 */
	public void serialize(ObjectOutputStream oos) throws IOException {
		// Write the lat long and the zoom radius
		oos.writeDouble(this.latitude);
		oos.writeDouble(this.longitude);
		oos.writeLong(this.zoomRadius);
	}

	/**
	 * Deserializer for the object
	 * 
	 * @param ois
	 * @return the newly created object
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static GeoFence deserialize(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		// Read the latitude, longitude and the zoom radius info
		GeoFence geoFence = new GeoFence();
		// Reads in the order serialize writes: latitude, longitude, then zoom radius. The two
		// methods must change together, and callers must pair them.
		geoFence.latitude = ois.readDouble();
		geoFence.longitude = ois.readDouble();
		geoFence.zoomRadius = ois.readLong();
		// return the newly created object
		return geoFence;
	}
}
