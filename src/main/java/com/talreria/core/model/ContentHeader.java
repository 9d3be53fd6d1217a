/*
 * Holds the header metadata for one content item: text, image references, dates, map coordinates,
 * display flags, popup settings and geofences. The map constructor reads each value by its string
 * key and falls back to zero, false or null when a key is absent. Several try blocks catch parse
 * and cast failures, so one bad value can leave later fields in the same block at their defaults.
 * serialize and deserialize write and read the same fields in one fixed order through an object
 * stream, and deepCopy copies every field into a new header. equals and hashCode look only at cid,
 * while deepEquals compares most fields one by one.
 */
package com.talreria.core.model;

import android.util.Log;

import com.talreria.core.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Serializable, but the explicit byte layout used by serialize and deserialize is
 * separate from default Java serialization of the object.
 */
public class ContentHeader implements  Serializable{

	/**
	 * Fixes the stream class identity for default Java serialization, so a changed value makes
	 * previously stored objects unreadable that way.
	 */
	private static final long serialVersionUID = -658971908765861061L;
	private String title;
	private String summary;
	private String image;
	private String cid;


    /**
     * Public key and value strings for other code to match against;
     * DISABLE_REFRESH_ON_APP_ACTIVATION and the popup keys below are also read as map keys by the
     * map constructor.
     */
    public static final String CONTENT_TYPE_STATIC_DISPLAY = "StaticDisplay";
    public static final String CONTENT_TYPE_POSTCARD = "VirtualPostcards";
    public static final String CONTENT_TYPE_STATIC = "Static";
    public static final String CONTENT_TYPE_WAGERING_FREE_PLAY = "MobileWageringFreePlay";
    public static final String CONTENT_TYPE_REDIRECT = "Redirect";
    public static final String CONTENT_TYPE_LOYALTY_LINK = "LoyaltyLink";
    public static final String CONTENT_TYPE_INDOOR_WAGERING = "BeaconsRequired";
    public static final String CONTENT_TYPE_BEACONS_MAP = "BeaconsMap";
	public static final String CONTENT_TYPE_ZAPPAR = "Zappar";
	public static final String CONTENT_TYPE_HTML5Game = "HTML5Game";
  	public static final String CONTENT_TYPE_GEO_LIST = "GeoList";
    public static final String CONTENT_TYPE_GEO_POSITION = "GeoPosition";
    public static final String CONTENT_TYPE_SSID_REQUIRED = "SSIDRequired";
	public static final String CONTENT_TYPE_HTML_CALLBACK_URL = "HTMLCallbackURL";
	public static final String CONTENT_TYPE_HTML_ACTIVE_LOCATION = "HTMLActiveLocation";
	public static final String USE_LOCATION_AND_RADIUS = "UseLocationAndRadius";
    public static final String CONTENT_TYPE_HTML_UNIQUEID = "HTMLUniqueID";
    public static final String CONTENT_TYPE_MODAL_HTML = "ModalHTML";
	public static final String CONTENT_TYPE_HTML_PUSH_TAGS = "HTMLPushTags";
    public static final String ANIMATED_VIEW = "Animate";
    public static final String DISABLE_REFRESH_ON_APP_ACTIVATION = "DisableRefreshOnAppActivation";
	
	public static final String CONTENT_TYPE_IMAGE = "Image";
	public static final String CONTENT_TYPE_PHONE = "Phone";
	public static final String CONTENT_TYPE_DEVICE_NAME = "DeviceName";
	public static final String CONTENT_TYPE_MAIL = "Email";
	public static final String CONTENT_TYPE_SMS = "SMS";
	public static final String CONTENT_TYPE_QR = "QR";
	public static final String CONTENT_TYPE_AUDIO = "Audio";
	public static final String CONTENT_TYPE_DOCUMENT = "Document";
	public static final String CONTENT_TYPE_VIDEO = "Video";

	public static final String CONTENT_TYPE_PLAY_4_FUN = "Play4Fun";
	public static final String CONTENT_TYPE_GAME_WILDHUSKIES = "GameWildHuskies";
	public static final String CONTENT_TYPE_GAME_EMERALDFALLS = "GameEmeraldFalls";
	public static final String CONTENT_TYPE_GAME_TOTALBLAST = "GameTotalBlast";
	public static final String CONTENT_TYPE_GAME_ALL_THAT_JAZZ = "GameAllThatJazz";
	public static final String CONTENT_TYPE_GAME_BLACKJACK = "GameBlackJack";
	public static final String CONTENT_TYPE_GAME_IAP_BLACKJACK = "GameIAPBlackJack";
	public static final String CONTENT_TYPE_GAME_IAP_VIDEOPOKER = "GameIAPVideoPoker";
	public static final String CONTENT_TYPE_GAME_ROULETTE = "GameRoulette";
	public static final String CONTENT_TYPE_GAME_IAP_ROULETTE = "GameIAPRoulette";
	public static final String CONTENT_TYPE_GAME_VIDEOPOKER = "GameVideoPoker";

	public static final String CONTENT_TYPE_CALENDAR = "Calendar";
	public static final String CONTENT_TYPE_LIST = "List";
	public static final String CONTENT_TYPE_LIST_GRID = "ListGrid";
	public static final String CONTENT_TYPE_GROUP_LIST = "GroupList";
	public static final String CONTENT_TYPE_HTML = "HTML";

	/**
	 * Private map keys read only by the map constructor; each must match the incoming key exactly,
	 * including case.
	 */
	private static final String DATE = "Date";
	private static final String EXPIRATION_DATE = "ExpirationDate";

	private static final String CONTENT_DATA_TYPE = "ContentDataType";
	private static final String CONTENT_TYPE = "ContentType";
	private static final String CID = "CID";
	private static final String TITLE = "Title";
	private static final String SUMMARY = "Summary";
	private static final String IMAGE_SRC = "ImageSrc";

	private static final String COLOR_CODE="ColorCode";
	private static final String LATITUDE="Latitude";
	private static final String LONGITUDE="Longitude";
	private static final String SECONDARY_LATITUDE="SecondaryLatitude";
	private static final String SECONDARY_LONGITUDE="SecondaryLongitude";
	private static final String TABLE_CELL_COLOR="TableCellColor";
	private static final String HAS_CONTENT="HasContent";
	private static final String IS_FOR_ZOOM="IsForZoom";

	private static final String IS_FOR_RATING="IsForRating";
	private static final String IS_FOR_BOOKMARK="IsForBookmark";
	private static final String IS_FOR_TELL_FRIEND="IsForTellFriend";
	
	private static final String IMAGE_HEIGHT="ImageHeight";
	private static final String IMAGE_WIDTH="ImageWidth";
	private static final String SUMMARY_IMAGE_HEIGHT="SummaryImageHeight";
	private static final String SUMMARY_IMAGE_SRC="SummaryImageSrc";
	
	private static final String IS_FOR_FACEBOOK ="IsForFacebook";
	private static final String IS_FOR_TWITTER ="IsForTwitter";
	private static final String HIDE_NAV_BAR = "HideNavigationBar";
	private static final String DISABLE_SCROLLING = "DisableNativeScrolling";

	public static final String IS_POPUP_VIEW           = "ShowInPopupView";
    public static final String POPUP_VIEW_ANIMATION    = "PopupViewAnimation";
    public static final String POPUP_VIEW_SIZE         = "PopupViewSize";
    public static final String POPUP_VIEW_CORNER_STYLE = "PopupViewCornersStyle";
    public static final String POPUP_VIEW_TRANSPARENCY = "PopupViewTransparency";
    public static final String POPUP_VIEW_SHOW_NATIVE_CLOSE_BUTTON = "PopupViewShowNativeCloseButton";

	private static final String PUSH_DATE = "PushDate";
    
	private static final String ZOOM_RADIUS ="ZoomRadius";
	private static final String SECONDARY_ZOOM_RADIUS="SecondaryZoomRadius";
	private static final String SECONDARY_RADIUS_INTERVAL="IntervalToSecondaryRadius";
	private static final String DISPLAY_INTERVAL="DisplayInterval";
	private static final String EXTERNAL_REFERENCE ="ExternalReference";
	private static final String MULTIPLE_LOCATIONS = "GeofencingMultipleLocations";
	private static final String GEOFENCING_TYPE = "GeofencingType";
	private static final String MULTIPLE_LOCATIONS_TIMEOUT = "MultipleLocationsTimeout";

    private String summaryImageSrc;
	private String colorCode;
	private String tableCellColor;
	/**
	 * Coordinates default to 0.0 whenever their key is absent, so 0.0 cannot be told apart from a
	 * missing value.
	 */
	private double latitude;
	private double longitude;
	private double secondaryLatitude;
	private double secondaryLongitude;
	private boolean forZoom;
	private boolean forRating;
	private boolean forTellFriend;
	private boolean forBookmark;
	private int imageHeight;
	private int imageWidth;
	private int summaryImageHeight;
	private boolean hasContent;
	private boolean disableAppRefresh;

	/**
	 * date and expirationDate stay null if date parsing in the map constructor throws; deserialize
	 * always creates all three dates from stored longs.
	 */
	private Date date;
	private Date expirationDate;
    private Date pushDate;
	/**
	 * Local state, not read from the map; the map constructor sets it false, and deepCopy and the
	 * stream round trip carry it over.
	 */
	private boolean viewed;
	private boolean forFacebook;
    private boolean forTwitter;
    private boolean hideNavBar;
	/**
	 * Never read from the map and never written by serialize, so only setAnimate and deepCopy
	 * change it.
	 */
	private boolean animate = false;
    private boolean disableScrolling;
	private String contentDataType;
	private String contentType;

	/**
	 * Set only through the setters; serialize does not write these two, so a deserialized header
	 * has them null.
	 */
	private String firstTweetUser;
	private String firstTweetMessage;
    private String zoomRadius;
	private String secondaryZoomRadius;
	/**
	 * Stays 0 when SECONDARY_RADIUS_INTERVAL is absent or not an integer.
	 */
	int intervalToSecondaryRadius = 0;
	private String displayInterval;
	private String externalReference;

	private boolean isPopupView;
	private String  popupViewAnimation;
	private String  popupViewSize;
	private String  popupViewCornerStyle;
	private float   popupViewTransparency;
	private boolean popupViewShowCloseButton;
	/**
	 * Null when the map has no location list or when the stored count is -1, which differs from an
	 * empty list.
	 */
	private ArrayList<GeoFence> geoFences;
	private String geoFenceType;
	/**
	 * Stays 0 when the timeout key is absent, non-numeric, or when the geofence block fails before
	 * it is read.
	 */
	private int multipleLocationsTimeout;

    /**
     * Blank starting point used by deepCopy and deserialize, which fill every field afterward.
     */
    public ContentHeader(){
		latitude=0.0;
		longitude=0.0;
		secondaryLatitude=0.0;
		secondaryLongitude=0.0;
		animate=false;
		intervalToSecondaryRadius = 0;

	}
    @SuppressWarnings("unchecked")
    public ContentHeader(Map<String, ?> map){
		latitude=0.0;
		longitude=0.0;
		secondaryLatitude=0.0;
		secondaryLongitude=0.0;
		animate=false;
	   	intervalToSecondaryRadius = 0;


    	this.title = Utils.getDefault((String)map.get(TITLE));
    	this.summary = Utils.getDefault((String)map.get(SUMMARY));
    	this.image = Utils.getDefault((String)map.get(IMAGE_SRC));
    	this.cid = Utils.getDefault((String)map.get(CID));
    	this.contentDataType = Utils.getDefault((String)map.get(CONTENT_DATA_TYPE));
    	this.contentType = Utils.getDefault((String)map.get(CONTENT_TYPE));
    	// If the first date fails to parse, expirationDate is never assigned and stays null;
    	// getExpirationDate then supplies its fallback.
    	try {
			this.date = Utils.getDefault(Utils.parseDate((String)map.get(DATE)));
			this.expirationDate = Utils.getDefault(Utils.parseDate((String)map.get(EXPIRATION_DATE)));
		} catch (ParseException e) {
			Log.e("ContentHeader", "date parsing", e);
		}
    	this.colorCode = Utils.getDefault((String)map.get(COLOR_CODE));
    	this.tableCellColor = Utils.getDefault((String)map.get(TABLE_CELL_COLOR));
    	this.summaryImageSrc = Utils.getDefault((String)map.get(SUMMARY_IMAGE_SRC));
    	String la = (String)map.get(LATITUDE);
    	// An absent key gives 0.0, while text such as "abc" throws NumberFormatException out of
    	// the constructor. For example, "51.5" gives 51.5.
    	this.latitude= (la == null) ? 0.0 : Double.parseDouble(la);
    	String lo = (String)map.get(LONGITUDE);
    	this.longitude= (lo == null) ? 0.0 : Double.parseDouble(lo);
    	// lo is reused for both secondary coordinates; each is read and parsed before the variable
    	// is overwritten.
    	lo = (String)map.get(SECONDARY_LATITUDE);
   	   	this.secondaryLatitude= (lo == null) ? 0.0 : Double.parseDouble(lo);
    	lo = (String)map.get(SECONDARY_LONGITUDE);
       	this.secondaryLongitude= (lo == null) ? 0.0 : Double.parseDouble(lo);
    	
    	try{
    		// Boolean.parseBoolean returns false for null or any text other than "true" in any
    		// case. The fallback to true is therefore reached only when the value is not a String
    		// and the cast throws.
    		hasContent = Boolean.parseBoolean((String)map.get(HAS_CONTENT));
    	}catch(Exception e){
    		hasContent=true;
    	}

        try{
            // As with hasContent, a missing or unrecognized value already gives false, so the
            // catch only covers a non-String value.
            disableAppRefresh = Boolean.parseBoolean((String)map.get(DISABLE_REFRESH_ON_APP_ACTIVATION));
        }catch(Exception e){
            disableAppRefresh= false;
        }
    	// "TRUE" or "true" gives true, while an absent key or text such as "yes" gives false.
    	forZoom = Boolean.parseBoolean((String)map.get(IS_FOR_ZOOM));

		forRating = Boolean.parseBoolean((String)map.get(IS_FOR_RATING));
		forTellFriend = Boolean.parseBoolean((String)map.get(IS_FOR_TELL_FRIEND));
		forBookmark = Boolean.parseBoolean((String)map.get(IS_FOR_BOOKMARK));

    	// A missing ImageHeight or ImageWidth becomes 0, while a present non-numeric one throws.
    	String ih = (String)map.get(IMAGE_HEIGHT);
    	imageHeight = (ih == null) ? 0 : Integer.parseInt(ih);
    	String iw = (String)map.get(IMAGE_WIDTH);
    	imageWidth = (iw == null) ? 0 : Integer.parseInt(iw);

		String sig = (String)map.get(SUMMARY_IMAGE_HEIGHT);
    	summaryImageHeight = (sig == null) ? 0 : Integer.parseInt(sig);

    	forFacebook = Boolean.parseBoolean((String)map.get(IS_FOR_FACEBOOK));
    	forTwitter = Boolean.parseBoolean((String)map.get(IS_FOR_TWITTER));
		try{
				// A failure to parse the push date leaves pushDate null, while the two flags
				// assigned before it keep their parsed values.
				hideNavBar = Boolean.parseBoolean((String)map.get(HIDE_NAV_BAR));
				disableScrolling = Boolean.parseBoolean((String)map.get(DISABLE_SCROLLING));
				
				this.pushDate = Utils.getDefault(Utils.parseDate((String)map.get(PUSH_DATE)));
		} catch (ParseException e) {
				Log.e("CategoryContent", "date parsing", e);
		}catch (Exception e){
				Log.e("CategoryContent", "date parsing", e);
		}

		// A missing transparency becomes 0. Float.parseFloat throws on a non-numeric one, which
		// ends the block before the close-button flag is read, so the flag keeps false.
		try{
			// The flags and strings are assigned in order, so a failure partway through leaves
			// every later popup field at its default.
			isPopupView = Boolean.parseBoolean((String)map.get(IS_POPUP_VIEW));
			popupViewAnimation = Utils.getDefault((String)map.get(POPUP_VIEW_ANIMATION));
			popupViewSize = Utils.getDefault((String)map.get(POPUP_VIEW_SIZE));
			popupViewCornerStyle = Utils.getDefault((String)map.get(POPUP_VIEW_CORNER_STYLE));
			String pt = (String)map.get(POPUP_VIEW_TRANSPARENCY);
			popupViewTransparency = (pt == null) ? 0 : Float.parseFloat(pt);
			popupViewShowCloseButton = Boolean.parseBoolean((String)map.get(POPUP_VIEW_SHOW_NATIVE_CLOSE_BUTTON));
		}catch(Exception e){
		}
      
		//Geofencing
		try{
		 // Both radii are kept as strings. When the interval key is absent, Integer.parseInt
		 // receives null and throws NumberFormatException, so the interval stays 0 while the two
		 // radii already read are kept.
		 this.zoomRadius = Utils.getDefault((String)map.get(ZOOM_RADIUS));
		 this.secondaryZoomRadius = Utils.getDefault((String)map.get(SECONDARY_ZOOM_RADIUS));
		 this.intervalToSecondaryRadius = Integer.parseInt((String)map.get(SECONDARY_RADIUS_INTERVAL));
		}catch(Exception e)	{
		}
		this.displayInterval = Utils.getDefault((String)map.get(DISPLAY_INTERVAL));
		this.externalReference = Utils.getDefault((String)map.get(EXTERNAL_REFERENCE));

		try{

			// The unchecked cast assumes a list of maps. With the key absent, size() throws on
			// null, so geoFences stays null and geoFenceType and the timeout are never read. If a
			// single fence throws, the list keeps the fences added before it.
			ArrayList<HashMap<String, ?>> geoFenceMetaData = (ArrayList<HashMap<String, ?>>)map.get(MULTIPLE_LOCATIONS);
			this.geoFences = new ArrayList<GeoFence>(geoFenceMetaData.size());
			for(HashMap<String, ?> geoFenceMetaDataMap : geoFenceMetaData){
				this.geoFences.add(new GeoFence(geoFenceMetaDataMap));
			}

			this.geoFenceType =  Utils.getDefault((String)map.get(GEOFENCING_TYPE));
			// Reached only after the whole list is built, so a missing timeout still keeps the
			// fences and type and leaves the timeout at 0.
			this.multipleLocationsTimeout = Integer.parseInt((String)map.get(MULTIPLE_LOCATIONS_TIMEOUT));
		}catch(Exception e){
		}
		this.viewed = false;
    }
	public String getTitle() {
		return title;
	}
	public String getSummary() {
		return summary;
	}
	public String getImage() {
		return image;
	}
	public String getCid() {
		return cid;
	}
	/**
	 * cid is the only input to equals and hashCode, so changing it while the header sits in a
	 * hash-based set or map stops it from being found there.
	 */
	public void setCid(String cid) {
		this.cid = cid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getContentDataType() {
		return contentDataType;
	}
	public String getContentType() {
		return contentType;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Date getExpirationDate() {
		// A null date, or one below 10 ms after the epoch, is replaced on each call by a new Date
		// a fixed offset ahead of the current time. For example, a stored value of 0 ms yields
		// that future date, not 0.
		if(expirationDate == null || expirationDate.getTime() < 10L)
			return new Date(System.currentTimeMillis()+1471228928L);
		return expirationDate;
	}

    public double getLatitude(){
         return latitude;
    }
    public double  getLongitude(){
        return longitude;
    }
	public double getSecondaryLatitude() {
		return secondaryLatitude;
	}
	public double getSecondaryLongitude() {
		return secondaryLongitude;
	}
	public String getColorCode(){
		return colorCode;
	}
	public String getTableCellColor(){
		return tableCellColor;
	}
	public boolean isForZoom() {
		return forZoom;
	}
	public boolean isHasContent() {
		return hasContent;
	}
	public boolean isDisableAppRefresh(){ return disableAppRefresh;}
	public boolean isForBookmark() {
		return forBookmark;
	}
	public boolean isForRating() {
		return forRating;
	}
	public boolean isForTellFriend() {
		return forTellFriend;
	}
	public int getImageHeight(){
		return imageHeight;
	}
	public int getImageWidth(){
		return imageWidth;
	}
	public int getSummaryImageHeight() {
		return summaryImageHeight;
	}
	public String getSummaryImageSrc(){
		return summaryImageSrc;
	}
	public boolean isViewed(){
		return viewed;
	}
	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}
	public void setContentDataType(String contentDataType){
		this.contentDataType = contentDataType;
	}
	public boolean isAnimate(){
		return animate;
	}
	public void setAnimate(boolean animate){
		this.animate = animate;
	}
	public void setContentType(String type){
		this.contentType = type;
	}
	public String getFirstTweetUser() {
		return firstTweetUser;
	}
	public Date getPushDate() {
		return pushDate;
	}
	public String getZoomRadius() {
		return zoomRadius;
	}
	public String getSecondaryZoomRadius() {
		return secondaryZoomRadius;
	}
	public int getIntervalToSecondaryRadius() {
		return intervalToSecondaryRadius;
	}
	public String getDisplayInterval() {
		return displayInterval;
	}
	public String getExternalReference() {
		return externalReference;
	}
	public void setFirstTweetUser(String firstTweetUser) {
		this.firstTweetUser = firstTweetUser;
	}
	public String getFirstTweetMessage() {
		return firstTweetMessage;
	}
	public void setFirstTweetMessage(String firstTweetMessage) {
		this.firstTweetMessage = firstTweetMessage;
	}
	public boolean isForFacebook() {
		return forFacebook;
	}
	public boolean isForTwitter() {
		return forTwitter;
	}
	public boolean isHideNavBar() {
		return hideNavBar;
	}
	public boolean isDisableScrolling() {
		return disableScrolling;
	}
	public String getGeoFenceType() {
		return geoFenceType;
	}
	public int getMultipleLocationsTimeout(){return multipleLocationsTimeout;}
	/**
	 * Replaces the value that getImage returns, and is included by toString, deepEquals and
	 * serialize.
	 */
	public void setImageSrc(String newImageSrc){
		this.image = newImageSrc;
	}

	/**
	 * Returns the internal list itself, so changes through it affect this header and any deepCopy
	 * that shares the list.
	 */
	public ArrayList<GeoFence> getGeoFences() {
		return geoFences;
	}
	public boolean isPopupView() {
		return isPopupView;
	}
	public String getPopupViewAnimation() {
		return popupViewAnimation;
	}
	public String getPopupViewSize() {
		return popupViewSize;
	}
	public String getPopupViewCornerStyle() {
		return popupViewCornerStyle;
	}
	public float getPopupViewTransparency() {
		return popupViewTransparency;
	}
	public boolean isPopupViewShowCloseButton() {
		return popupViewShowCloseButton;
	}
	@Override
	public int hashCode() {
		// Uses cid alone to stay consistent with equals. For example, cid "A" gives 31 + 65 = 96,
		// and a null cid gives 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cid == null) ? 0 : cid.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Identity rests on cid alone: two headers with the same cid but different titles are
		// equal, and two with null cid are equal too. The getClass check makes a subclass instance
		// never equal to a plain header.
		if (this == obj){
			return true;
		}if (obj == null){
			return false;
		}if (getClass() != obj.getClass()){
			return false;
		}
		ContentHeader other = (ContentHeader) obj;
		if (cid == null) {
			if (other.cid != null)
				return false;
		} else if (!cid.equals(other.cid))
			return false;
		return true;
	}
	/**
	 * another must not be null. Fields are compared with null-safe equals; coordinates use
	 * doubleToLongBits, so NaN matches NaN and 0.0 differs from -0.0. viewed, animate, hasContent,
	 * disableAppRefresh, the tweet fields, geoFences, geoFenceType and multipleLocationsTimeout
	 * are not compared. expirationDate is read as the raw field, not through its fallback getter.
	 */
	public boolean deepEquals(ContentHeader another){
		return ((cid == null) ? another.cid == null : cid.equals(another.cid)) &&
				((colorCode == null) ? another.colorCode == null : colorCode.equals(another.colorCode)) &&
				((contentDataType == null) ? another.contentDataType == null : contentDataType.equals(another.contentDataType)) &&
				((contentType == null) ? another.contentType == null : contentType.equals(another.contentType)) &&
				((date == null) ? another.date == null : date.equals(another.date)) &&
				((expirationDate == null) ? another.expirationDate == null : expirationDate.equals(another.expirationDate)) &&
				forBookmark == another.forBookmark &&
				forFacebook == another.forFacebook &&
				forTwitter == another.forTwitter &&
				isPopupView == another.isPopupView &&
				((popupViewAnimation == null) ? another.popupViewAnimation == null : popupViewAnimation.equals(another.popupViewAnimation)) &&
				((popupViewSize == null) ? another.popupViewSize == null : popupViewSize.equals(another.popupViewSize)) &&
				((popupViewCornerStyle == null) ? another.popupViewCornerStyle == null : popupViewCornerStyle.equals(another.popupViewCornerStyle)) &&
				popupViewTransparency == another.popupViewTransparency &&
				popupViewShowCloseButton == another.popupViewShowCloseButton &&
				hideNavBar == another.hideNavBar &&
				disableScrolling == another.disableScrolling &&
				forRating == another.forRating &&
				forTellFriend == another.forTellFriend &&
				forZoom == another.forZoom &&
				((image == null) ? another.image == null : image.equals(another.image)) &&
				imageHeight == another.imageHeight &&
				imageWidth == another.imageWidth &&
				Double.doubleToLongBits(latitude) == Double.doubleToLongBits(another.latitude) &&
				Double.doubleToLongBits(longitude) == Double.doubleToLongBits(another.longitude) &&
				Double.doubleToLongBits(secondaryLatitude) == Double.doubleToLongBits(another.secondaryLatitude) &&
				Double.doubleToLongBits(secondaryLongitude) == Double.doubleToLongBits(another.secondaryLongitude) &&
				((summary == null) ? another.summary == null : summary.equals(another.summary)) &&
				summaryImageHeight == another.summaryImageHeight &&
				((summaryImageSrc == null) ? another.summaryImageSrc== null : summaryImageSrc.equals(another.summaryImageSrc)) &&
					((tableCellColor == null) ? another.tableCellColor == null : tableCellColor.equals(another.tableCellColor)) &&
				((title == null) ? another.title == null : title.equals(another.title)) &&
						((pushDate == null) ? another.pushDate == null : pushDate.equals(another.pushDate)) &&
				((zoomRadius == null) ? another.zoomRadius == null : zoomRadius.equals(another.zoomRadius)) &&
				((secondaryZoomRadius == null) ? another.secondaryZoomRadius == null : secondaryZoomRadius.equals(another.secondaryZoomRadius)) &&
				intervalToSecondaryRadius == another.intervalToSecondaryRadius &&
				((displayInterval == null) ? another.displayInterval== null : displayInterval.equals(another.displayInterval)) &&
					((externalReference == null) ? another.externalReference== null : externalReference.equals(another.externalReference))
						;

	}

	@Override
	public String toString(){
		// Null title or image appear as the text "null", for example "null null" on a blank
		// header.
		return getTitle()+" "+getImage();
	}
	/**
	 * The write order must match deserialize field for field. writeUTF throws on null, and the
	 * three dates are read through getTime(), so any null field ends the record early. That
	 * exception is logged here and not rethrown. The geofences are written as their count (-1
	 * for none) and then each fence.
	 */
	public void serialize(ObjectOutputStream oos) throws IOException{
		try{
			oos.writeUTF(title);
			oos.writeUTF(summary);
			oos.writeUTF(image);
			oos.writeUTF(cid);
			oos.writeUTF(contentDataType);
			oos.writeUTF(contentType);
			oos.writeUTF(summaryImageSrc);
			oos.writeUTF(tableCellColor);
			// Dates are stored as epoch milliseconds, and deserialize turns each back into a new
			// Date.
			oos.writeLong(date.getTime());
			oos.writeDouble(latitude);
			oos.writeDouble(longitude);
			oos.writeDouble(secondaryLatitude);
			oos.writeDouble(secondaryLongitude);
			oos.writeUTF(colorCode);
			oos.writeBoolean(forZoom);

			oos.writeBoolean(forRating);

			oos.writeBoolean(forFacebook);
			oos.writeBoolean(forTwitter);

			oos.writeBoolean(isPopupView);
			oos.writeUTF(popupViewAnimation);
			oos.writeUTF(popupViewSize);
			oos.writeUTF(popupViewCornerStyle);
			oos.writeFloat(popupViewTransparency);
			oos.writeBoolean(popupViewShowCloseButton);
			oos.writeBoolean(hideNavBar);
			oos.writeBoolean(disableScrolling);
			oos.writeBoolean(forTellFriend);
			oos.writeBoolean(forBookmark);
			oos.writeInt(imageHeight);
			oos.writeInt(imageWidth);
			oos.writeInt(summaryImageHeight);
			oos.writeLong(expirationDate.getTime() );
			// viewed travels with the record, so a restored header keeps its read state.
			oos.writeBoolean(isViewed());

			oos.writeLong(pushDate.getTime()) ;
			oos.writeUTF(zoomRadius);
            oos.writeUTF(secondaryZoomRadius);
            oos.writeInt(intervalToSecondaryRadius);
            oos.writeUTF(displayInterval);
			oos.writeUTF(externalReference);
			// animate and the two tweet fields are never written, so deserialize leaves them false
			// and null.
			oos.writeBoolean(hasContent);
			oos.writeBoolean(disableAppRefresh);
			oos.writeInt(geoFences == null ? -1 : geoFences.size());
			if (geoFences != null) {
				for (GeoFence geoFence : geoFences) {
					geoFence.serialize(oos);
				}
			}
			oos.writeUTF(Utils.getDefault(geoFenceType));
			oos.writeInt(multipleLocationsTimeout);


		}catch(Exception e){
			Log.e("TAG", "", e);
		}

	}

	/**
	 * Dates and the geofence list are shared with the source, not cloned, so mutating one Date
	 * changes both headers.
	 */
	public ContentHeader deepCopy() {
		// Every instance field is assigned below, so a newly added field needs its own line here
		// or the copy keeps the blank constructor's default. Sharing the Strings is harmless
		// because they are immutable.
		ContentHeader newContentHeader = new ContentHeader();
		newContentHeader.title = title;
		newContentHeader.summary = summary;
		newContentHeader.image = image;
		newContentHeader.cid = cid;
		newContentHeader.contentDataType = contentDataType;
		newContentHeader.contentType = contentType;
		newContentHeader.summaryImageSrc = summaryImageSrc;
		newContentHeader.tableCellColor = tableCellColor;
		newContentHeader.date = date;
		newContentHeader.latitude = latitude;
		newContentHeader.longitude = longitude;
		newContentHeader.secondaryLatitude = secondaryLatitude;
		newContentHeader.secondaryLongitude = secondaryLongitude;
		newContentHeader.colorCode = colorCode;
		newContentHeader.forZoom = forZoom;
		newContentHeader.forRating = forRating;
		newContentHeader.forFacebook = forFacebook;
		newContentHeader.forTwitter = forTwitter;
		newContentHeader.isPopupView = isPopupView;
		newContentHeader.popupViewAnimation = popupViewAnimation;
		newContentHeader.popupViewSize = popupViewSize;
		newContentHeader.popupViewCornerStyle = popupViewCornerStyle;
		newContentHeader.popupViewTransparency = popupViewTransparency;
		newContentHeader.popupViewShowCloseButton = popupViewShowCloseButton;
		newContentHeader.hideNavBar = hideNavBar;
		newContentHeader.disableScrolling = disableScrolling;
		newContentHeader.forTellFriend = forTellFriend;
		newContentHeader.forBookmark =  forBookmark;
		newContentHeader.imageHeight = imageHeight;
		newContentHeader.imageWidth = imageWidth;
		newContentHeader.summaryImageHeight = summaryImageHeight;
		newContentHeader.expirationDate = expirationDate;
		// The result matches the source under both equals and deepEquals, since every compared
		// field holds the same value or reference.
		newContentHeader.setViewed(isViewed());

		newContentHeader.pushDate = pushDate;
		newContentHeader.zoomRadius = zoomRadius;
		newContentHeader.secondaryZoomRadius = secondaryZoomRadius;
		newContentHeader.intervalToSecondaryRadius = intervalToSecondaryRadius;
		newContentHeader.displayInterval = displayInterval;
		newContentHeader.externalReference = externalReference;
		newContentHeader.hasContent = hasContent;
		newContentHeader.disableAppRefresh = disableAppRefresh;
		newContentHeader.animate = animate;
		newContentHeader.firstTweetUser = firstTweetUser;
		newContentHeader.firstTweetMessage = firstTweetMessage;
		newContentHeader.geoFences = geoFences;
		newContentHeader.geoFenceType = geoFenceType;
		newContentHeader.multipleLocationsTimeout = multipleLocationsTimeout;


		return newContentHeader;

	}

	public static ContentHeader deserialize(ObjectInputStream ois) throws ClassNotFoundException, IOException{
		// Reads in exactly the order serialize writes. Apart from the zoom radius read, an
		// IOException propagates to the caller, including one from a record that ended early.
		ContentHeader ret = new ContentHeader();

		ret.title=ois.readUTF();
		ret.summary=ois.readUTF();
		ret.image=ois.readUTF();
		ret.cid=ois.readUTF();
		ret.contentDataType=ois.readUTF();
		ret.contentType=ois.readUTF();
		ret.summaryImageSrc=ois.readUTF();
		ret.tableCellColor=ois.readUTF();
		// Each stored long becomes a new Date, so date, expirationDate and pushDate are never null
		// after deserialize.
		ret.date= new Date(ois.readLong());
		ret.latitude = ois.readDouble();
		ret.longitude = ois.readDouble();
		ret.secondaryLatitude = ois.readDouble();
		ret.secondaryLongitude = ois.readDouble();
		ret.colorCode=ois.readUTF();
		ret.forZoom = ois.readBoolean();
		ret.forRating = ois.readBoolean();
		ret.forFacebook = ois.readBoolean();
		ret.forTwitter = ois.readBoolean();

        ret.isPopupView = ois.readBoolean();
        ret.popupViewAnimation = ois.readUTF();
        ret.popupViewSize = ois.readUTF();
        ret.popupViewCornerStyle = ois.readUTF();
        ret.popupViewTransparency = ois.readFloat();
        ret.popupViewShowCloseButton = ois.readBoolean();

		ret.hideNavBar = ois.readBoolean();
		ret.disableScrolling = ois.readBoolean();

		ret.forTellFriend = ois.readBoolean();
		ret.forBookmark = ois.readBoolean();

		ret.imageHeight = ois.readInt();
		ret.imageWidth = ois.readInt();
		ret.summaryImageHeight = ois.readInt();
		ret.expirationDate= new Date(ois.readLong());

		ret.viewed= ois.readBoolean();

		ret.pushDate= new Date(ois.readLong());

		// A failure reading the zoom radius is ignored, leaving zoomRadius null, and reading
		// continues with the next field.
		try {
			String zoomrad=ois.readUTF() ;
			ret.zoomRadius=zoomrad;
		}catch (Exception e){

		}
		ret.secondaryZoomRadius=ois.readUTF();
		ret.intervalToSecondaryRadius=ois.readInt();
		ret.displayInterval=ois.readUTF();
		ret.externalReference=ois.readUTF();
		ret.hasContent = ois.readBoolean();
		ret.disableAppRefresh = ois.readBoolean();
		// Mirrors the count written by serialize: -1 leaves geoFences null, 0 gives an empty list,
		// and n reads n fences in order.
		int geoFences = ois.readInt();
		if (geoFences >= 0) {
			ret.geoFences = new ArrayList<GeoFence>(geoFences);
			for (int i = 0; i < geoFences; i++) {
				ret.geoFences.add(GeoFence.deserialize(ois));
			}
		}
		// Read after the fences, so every fence must consume exactly the bytes GeoFence.serialize
		// wrote for it.
		ret.geoFenceType = ois.readUTF();
		ret.multipleLocationsTimeout = ois.readInt();

		return ret;

	}


}
