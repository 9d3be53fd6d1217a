package com.talreria.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talreria.core.model.ApplicationConfiguration;
import com.talreria.core.resources.ResourceManager;

import java.util.UUID;

/**
 * The application's link to the DFMP: its address, the session, the instance id, the loaded
 * application configuration and the ResourceManager.
 */
public class BaseAppHelper {

	private static final String TAG = "BaseAppHelper";
	/**
	 * A preference of this name overrides the server address in R.string.dfmp_url.
	 */
	public static final String DFMP_URL = "dfmp_url";
	private static final String INSTANCE_ID = "instance_id";

	public interface ApplicationConfigurationCallbackHandler {
		void onResult(ApplicationConfiguration applicationConfiguration);
	}

	private static BaseAppHelper instance;

	private final Context context;
	private final ResourceManager resourceManager;
	private ApplicationConfiguration applicationConfiguration;
	private String sessionId;

	private BaseAppHelper(Context context) {
		this.context = context;
		this.resourceManager = new ResourceManager(context);
	}

	/**
	 * The instance of the running application (App.mAppContext).
	 */
	public static synchronized BaseAppHelper getInstance(Context context) {
		if (instance == null || instance.context != App.mAppContext) {
			instance = new BaseAppHelper(App.mAppContext);
		}
		return instance;
	}

	public static ResourceManager getResourceManager() {
		return getInstance(App.mAppContext).resourceManager;
	}

	public String getServiceUrl() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(DFMP_URL, context.getString(R.string.dfmp_url));
	}

	/**
	 * Returns the configuration already loaded, if any. When there is none, or forceLoad is set,
	 * the configuration is loaded from the DFMP and handed to the handler on the loading thread.
	 */
	public ApplicationConfiguration getApplicationConfiguration(boolean forceLoad, final ApplicationConfigurationCallbackHandler handler) {
		if (forceLoad || applicationConfiguration == null) {
			new Thread() {
				@Override
				public void run() {
					try {
						applicationConfiguration = new ApplicationConfiguration(resourceManager.fetch("configuration?sid="
								+ ResourceManager.encode(getSessionId(false))));
						handler.onResult(applicationConfiguration);
					} catch (Exception e) {
						Log.e(TAG, "getApplicationConfiguration", e);
					}
				}
			}.start();
		}
		return applicationConfiguration;
	}

	/**
	 * @param useOldSession if true, only the session already held is returned (null if none);
	 *                      otherwise a session is asked from the DFMP when none is held
	 */
	public synchronized String getSessionId(boolean useOldSession) {
		if (sessionId == null && !useOldSession) {
			try {
				sessionId = (String) resourceManager.fetch("session").get("SessionID");
			} catch (Exception e) {
				Log.e(TAG, "getSessionId", e);
			}
		}
		return sessionId;
	}

	/**
	 * An id made once for this installation and kept in the preferences.
	 */
	public String getInstanceId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String instanceId = prefs.getString(INSTANCE_ID, null);
		if (instanceId == null) {
			instanceId = UUID.randomUUID().toString();
			prefs.edit().putString(INSTANCE_ID, instanceId).commit();
		}
		return instanceId;
	}
}
