/*
 * An Application subclass that holds process-wide state: a lazily built JSON object for push
 * registration, and a reference to whichever Activity was last stored as current. Its lifecycle
 * callbacks only log and then delegate to the superclass.
 */
package com.privolio.android.velocity;

import android.app.Activity;
import android.app.Application;

import com.privolio.android.utils.GKIMLog;
import com.google.gson.JsonObject;

/**
 * This class is used for storing the global variables
 *
 */
public class VelocityApplication extends Application {
	private static final String TAG = VelocityApplication.class.getSimpleName();
	/**
	 * Built on the first getPushNotificationJO call; later calls return the same instance, so
	 * callers' changes to it persist.
	 */
	private JsonObject mPushNotificationJO = null;
	
	/**
	 * Null until a caller stores an Activity through setCurrentActivity; nothing here clears it.
	 */
	private Activity mCurrentActivity = null; 
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		GKIMLog.lf(this, 1, TAG + "=>onCreate");
	}
	
	@Override
    public void onLowMemory() {
		GKIMLog.lf(this, 1, TAG + "=>onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
		GKIMLog.lf(this, 1, TAG + "=>onTerminate");
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
		GKIMLog.lf(this, 1, TAG + "=>onTrimMemory : " + level);
        super.onTrimMemory(level);
    }
	
	public JsonObject getPushNotificationJO() {
		if(mPushNotificationJO==null){
			mPushNotificationJO = new JsonObject();
			mPushNotificationJO.addProperty("applicationId", "YOUR_APPLICATION_ID");
			mPushNotificationJO.addProperty("deviceType", 1);
		}
		return mPushNotificationJO;
	}
	
	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.mCurrentActivity = currentActivity;
	}
}
