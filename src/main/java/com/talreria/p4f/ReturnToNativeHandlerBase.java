/*
 * Launches the main tabbed screen, choosing the tablet or phone pager activity, and sets an extra
 * marking that the launch is a return from P4F.
 */
package com.talreria.p4f;

import android.content.Intent;
import android.util.Log;

import com.talreria.core.App;
import com.talreria.core.FragmentTabsPager;
import com.talreria.core.SplashScreenActivity;
import com.talreria.core.TabletFragmentTabsPager;

public class ReturnToNativeHandlerBase {

	public static void returnToNative() {
		Log.i("TAG","CALLED returnToNative()");
		
		Intent intent ;
		if(App.isTablet) {
			intent = new Intent(App.mAppContext,TabletFragmentTabsPager.class);			
		}else{
			intent = new Intent(App.mAppContext,FragmentTabsPager.class);
		}
		
	    // Required because the start goes through the application context rather than an Activity,
	    // where Android rejects a launch without this flag.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra(SplashScreenActivity.IS_RETURNING_FROM_P4F, true);
	    App.mAppContext.startActivity(intent);	    
		
	}	
}
