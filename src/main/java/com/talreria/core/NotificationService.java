package com.talreria.core;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the app's home screen widgets in step with the notifications.
 */
public class NotificationService {

	/**
	 * Asks the app's widgets to redraw.
	 */
	public static void updateWidgets(Context context) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
