/*
 * Holds one content entry, made of a link, a message, a start and end time, a time-of-day integer
 * and a priority, built from a map of String values. The constructor converts the two time strings
 * from UTC timestamps into epoch milliseconds and converts the numbers with Integer.parseInt and
 * Float.parseFloat. A failure leaves the remaining fields at their defaults rather than throwing.
 * Default Java serialization stores every instance field, including the displayed flag.
 */
package com.talreria.core.model;

import android.util.Log;

import com.talreria.core.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

public class BeaconContents implements Serializable {

    private static final long serialVersionUID = 2304985214376012117L;

    public static String TAG = BeaconContents.class.getName();

    private static String LINK = "Link";
    private static String MESSAGE = "Message";
    private static String START_DATE = "StartDate";
    private static String END_DATE = "EndDate";
    private static String TIME_OF_DAY = "TimeOfDay";
    private static String PRIORITY = "Priority";

    String link;
    String message;
    long startDate;
    long endDate;
    int timeOfDay;
    float priority;

    boolean isNotificationDisplayed = false;

    public BeaconContents(Map<String, ?> content) {
        try {
            this.link = Utils.getDefault((String) content.get(LINK));
            this.message = Utils.getDefault((String) content.get(MESSAGE));

            String startDateTemp = Utils.getDefault((String) content.get(START_DATE));

            String endDateTemp = Utils.getDefault((String) content.get(END_DATE));

            // A TimeOfDay that is not a plain integer, such as "9.5", throws NumberFormatException
            // into the outer catch, so priority and both dates stay 0 while link and message are
            // kept.
            this.timeOfDay = Integer.parseInt(Utils.getDefault((String) content
                    .get(TIME_OF_DAY)));
            this.priority = Float.parseFloat(Utils
                    .getDefault((String) content.get(PRIORITY)));

            // The T and Z are quoted literals, so the Z is matched as text and not read as a zone;
            // setting UTC is what makes the time count as UTC.
            SimpleDateFormat inFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'");
            inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Log.i(TAG, "DATES ========== " + this.message);
                // A parse failure in the end date leaves endDate at 0; a valid start date is kept.
                Log.i(TAG, "DATES Start=" + startDateTemp);
                Log.i(TAG, "DATES End=" + endDateTemp);

                // If the start date fails to parse, the end date is never tried, so both stay 0.
                this.startDate = inFormat.parse(startDateTemp).getTime();
                this.endDate = inFormat.parse(endDateTemp).getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.i("TAG", "===>3 " + e);
        }
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * Widens the stored int to long.
     */
    public long getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(int timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public boolean isNotificationDisplayed() {
        return isNotificationDisplayed;
    }

    public void setNotificationDisplayed(boolean isNotificationDisplayed) {
        this.isNotificationDisplayed = isNotificationDisplayed;
    }

}
