package com.talreria.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.talreria.core.model.DownloadedFile;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens and the DFMP models.
 */
public final class Utils {

	private static final String TAG = "Utils";

	private Utils() {
	}

	/**
	 * Lets the calling thread do network and disk I/O.
	 */
	public static void disableThreadPolicy() {
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
	}

	/**
	 * The icon with a red badge holding the count in its top right corner.
	 */
	public static Drawable drawBadge(Context context, int iconResourceId, int count) {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconResourceId).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(icon);
		float radius = icon.getWidth() / 4f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawCircle(icon.getWidth() - radius, radius, radius, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(radius * 1.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(count), icon.getWidth() - radius, radius * 1.5f, paint);
		return new BitmapDrawable(context.getResources(), icon);
	}

	public static int fromDipToPixels(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Loads the image at the URL on a worker thread, scales it to width x height when both are
	 * positive and hands it to the callback on that thread.
	 */
	public static void setDrawable(final String url, final int width, final int height, final XmlResourceLoadedCallback<Drawable> callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					if (width > 0 && height > 0) {
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
					callback.xmlResourceLoaded(new BitmapDrawable(App.mAppContext.getResources(), bitmap));
				} catch (Exception e) {
					Log.e(TAG, "setDrawable " + url, e);
				}
			}
		}.start();
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Hands the message to the platform's SMS application.
	 */
	public static void sendSMS(Context context, String number, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		if (message != null) {
			intent.putExtra("sms_body", message);
		}
		context.startActivity(intent);
	}

	/**
	 * @param color a colour such as "#1565C0"; black when it is missing or not a colour
	 */
	public static int getColorValue(String color) {
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			return Color.BLACK;
		}
	}

	public static int getColorValue(String color, int alpha) {
		int value = getColorValue(color);
		return Color.argb(alpha, Color.red(value), Color.green(value), Color.blue(value));
	}

	/**
	 * The colour a third of the way to white.
	 */
	public static int lighter(int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(Color.alpha(color), red + (255 - red) / 3, green + (255 - green) / 3, blue + (255 - blue) / 3);
	}

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return the class of that name, or null when the app has none
	 */
	public static Class<?> stringToClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Opens the file with the application that views its type.
	 */
	public static void viewDownloadedFile(Context context, DownloadedFile df) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(df.getPath())), df.getMimeType());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "viewDownloadedFile", e);
		}
	}

	public static String getDefault(String value) {
		return (value == null) ? "" : value;
	}

	/**
	 * @return the date, or the epoch when there is none
	 */
	public static Date getDefault(Date value) {
		return (value == null) ? new Date(0) : value;
	}

	/**
	 * @return the number, or 0 when the value is missing or not a number
	 */
	public static int getInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Parses a DFMP date such as "2024-01-31T18:00:00Z" (UTC).
	 *
	 * @return the date, or null when the value is missing or empty
	 */
	public static Date parseDate(String value) throws ParseException {
		if (isEmpty(value)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(value);
	}
}
