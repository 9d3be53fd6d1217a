package com.talreria.core.model;

import com.talreria.core.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Serializable bean to represent a PopUp configuration on the DFMP.
 *
 */
public class PopupConfiguration implements Serializable{

	/**
	 * Generated class serialVersionUID
	 */
	private static final long serialVersionUID = 1340005742402130720L;

	// Constants used in the serialized string send by the DFMP
	private static final String CID = "CID";
	private static final String TIME_INTERVAL = "TimeInterval";
	private static final String TI_BEFORE_DISPLAY = "TimeIntervalBeforeDisplay";
	
	// List of styles supported
	public static final String STYLE_ROUND = "Round";
	public static final String STYLE_SQUARE = "Square";

	// List of animations supported
	public static final String ANIM_FADE_IN_AND_OUT = "FadeInAndOut";
	public static final String ANIM_SLIDE_IN_FROM_BOTTOM = "SlideInFromBottom";
	public static final String ANIM_SLIDE_IN_FROM_LEFT = "SlideInFromLeft";
	public static final String ANIM_SLIDE_IN_FROM_RIGHT = "SlideInFromRight";
	public static final String ANIM_SLIDE_IN_FROM_TOP = "SlideInFromTop";
	
	// Sizes supported 
	public static final String SIZE_LARGE = "Large";
	public static final String SIZE_MEDIUM = "Medium";
	public static final String SIZE_SMALL = "Small";
	
	/**
	 * CID of the content
	 */
	private String cid;

	/**
	 * Time before the activity's content is brought over the screen.
	 * Default is zero.
	 */
	private int time_before_display;
	
	/**
	 * Time/Duration of the total time to be spent on the popover.
	 */
	private int time_interval;

	/**
	 * Default Constructor
	 */
	public PopupConfiguration() {

	}

	/**
	 * Constructor for Local Configuration
	 * 
	 * @param configuration
	 */
	public PopupConfiguration(Map<String, ?> configuration) {

		// Initialize all the available properties
		if (configuration.get(PopupConfiguration.CID) != null) {
			// Absent keys leave cid null and both timings at 0, which gives the documented default
			// of zero before display.
			this.cid = Utils.getDefault((String) configuration.get(PopupConfiguration.CID));
		}

		if (configuration.get(PopupConfiguration.TI_BEFORE_DISPLAY) != null) {
			// A present value must be a String of digits. Integer.parseInt throws
			// NumberFormatException otherwise, for example on "1.5".
			this.time_before_display = Integer.parseInt((String) configuration.get(PopupConfiguration.TI_BEFORE_DISPLAY));
		}
		
		if (configuration.get(PopupConfiguration.TIME_INTERVAL) != null) {
			this.time_interval = Integer.parseInt((String) configuration.get(PopupConfiguration.TIME_INTERVAL));
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means a subclass instance never equals a PopupConfiguration.
		if (getClass() != obj.getClass())
			return false;
		PopupConfiguration other = (PopupConfiguration) obj;
		// Equality depends only on cid, and two null cids count as equal. The timing values are
		// ignored.
		if (cid == null) {
			if (other.cid != null)
				return false;
		} else if (!cid.equals(other.cid))
			return false;
		return true;
	}

	/**
	 * Only cid takes part, matching equals.
	 */
	@Override
	public int hashCode() {
		return (cid == null) ? 0 : cid.hashCode();
	}
	
	/**
	 * Serializes the object
	 * 
	 * @param oos
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Field order must match readObject: cid, time before display, then time interval.
		// writeUTF requires cid to be non-null.
		oos.writeUTF(this.cid);
		oos.writeInt(this.time_before_display);
		oos.writeInt(this.time_interval);
	}
	
	/**
	 * Deserializer for the object
	 * 
	 * @param ois
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {
		// Reads back in the same order writeObject wrote the fields.
		this.cid = ois.readUTF();
		this.time_before_display = ois.readInt();
		this.time_interval = ois.readInt();
	}

	/**
	 * @return the cid
	 */
	public String getCid() {
		return cid;
	}

	/**
	 * @param cid
	 *            the cid to set
	 */
	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * @return the time_before_display
	 */
	public int getTime_before_display() {
		return time_before_display;
	}

	/**
	 * @param time_before_display the time_before_display to set
	 */
	public void setTime_before_display(int time_before_display) {
		this.time_before_display = time_before_display;
	}

	/**
	 * @return the time_interval
	 */
	public int getTime_interval() {
		return time_interval;
	}

	/**
	 * @param time_interval the time_interval to set
	 */
	public void setTime_interval(int time_interval) {
		this.time_interval = time_interval;
	}
}
