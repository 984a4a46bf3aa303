/*
 * Tracks a workout from fused location fixes, draws the route on a Google map, and derives
 * distance, pace, calories and upload strings from the recorded fixes. The hosting screen drives
 * it in order: onCreateView builds the location client, onResume obtains the map, and
 * onStartWorkoutActivity connects the client so that onConnected can request updates. Each
 * onLocationChanged then appends to the shared mGpsDatas list and adds to the metre total
 * mDistance. The getters and build methods read that state, and clearData resets it between
 * workouts. Pausing is a flag that makes incoming fixes drop the previous anchor instead of
 * extending the route.
 */
package com.privolio.android.velocity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privolio.android.utils.GKIMLog;
import com.privolio.android.utils.UIUtils;
import com.privolio.android.utils.Utility;
import com.privolio.android.velocity.models.ActivityType;
import com.privolio.android.velocity.models.ProfileItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorteto.velocity.R;

import java.util.ArrayList;

/**
 * Implements the location and map callbacks itself, so one instance is registered as the listener
 * with both the location client and the map.
 */
public class GoogleMapHelper implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener {

    /**
     * Pieces that buildUrlStaticMap joins in this order: base, size, ampersand, path style and
     * points separated by bars, ampersand, sensor.
     */
    public static final String GOOGLEAPIS_STATICMAP = "http://maps.googleapis.com/maps/api/staticmap?";
    public static final String GOOGLEAPIS_PARAMETER_SIZE = "size=";
    public static final String GOOGLEAPIS_CONNECT = "&";
    public static final String GOOGLEAPIS_PARAMETER_PATH = "path=";
    public static final String GOOGLEAPIS_DELIMITED = "|";
    public static final String GOOGLEAPIS_PARAMETER_SENSOR = "sensor=";

    public static final String GOOGLEAPIS_LOCATION_DELIMITED = ",";

    /**
     * Asks for high-accuracy fixes; onConnected registers this object as the listener with it, so
     * fixes keep arriving until the client disconnects.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000) // 5 seconds
            .setFastestInterval(16) // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Fixed view that onGoToVelocity animates to; LAT_LNG_VELOCITY repeats its target for the
     * marker placed by addMarkerToVelocity.
     */
    static final CameraPosition VELOCITY = new CameraPosition.Builder()
            .target(new LatLng(1.320324, 103.843971)).zoom(15.5f).bearing(0)
            .tilt(25).build();

    static final LatLng LAT_LNG_VELOCITY = new LatLng(1.320324, 103.843971);

    /**
     * Pieces of the JSON array built by buildPathToUpServer and buildPathForSwimUpServer; each
     * point becomes an object with "long" first, then "lat".
     */
    public static String PATH_GROUP_OPEN = "[";
    public static String PATH_GROUP_CLOSE = "]";
    public static String PATH_OBJECT_OPEN = "{";
    public static String PATH_OBJECT_CLOSE = "}";
    public static String PATH_OBJECT_FIELD_LONG = "\"long\":";
    public static String PATH_OBJECT_FIELD_LAT = "\"lat\":";
    public static String PATH_OBJECT_DELEMIT_FIEL = ",";

    private static final int HUE_MAX = 360;
    private static final int ALPHA_MAX = 255;
    private static final int WIDTH_MAX = 50;

    private GoogleMap mMap;
    private Marker mMarkerA;
    private Marker mMarkerB;
    private SupportMapFragment mSupportMapFragment;
    private Polyline mMutablePolyline;
    private Context mContext;
    private LocationClient mLocationClient;

    /**
     * Latches once the distance threshold for the activity type is crossed, so mEndTimeMinDist
     * keeps the time of the first crossing; only clearData resets it.
     */
    private boolean isFirstMinDist;
    /**
     * Accumulated route length in metres, counting only steps of at least 10 m.
     */
    private float mDistance = 0;
    private int mCalories = 0;
    private float mAvgPace = 0;
    private float mAvgCalories = 0;
    private WorkoutConter mWorkoutConter;
    /**
     * Accepted fixes in arrival order; the route drawn by setUpMap, the upload paths and the
     * static map URL are all built from this list.
     */
    private ArrayList<Location> mGpsDatas;
    /**
     * Anchor fix that the next fix is measured against; null means the next fix starts a new
     * segment.
     */
    private Location mPreviousLocation;
    private UpdaterViewOnLOcationChangeLister mChangeLister;
    private boolean isPausedActivity;
    private boolean isMapEnable;
    private boolean isLocationEnable;
    private long mEndTimeMinDist = 0;
    private ActivityType mActivityType;
    /**
     * The thresholds start in km, as the preferences store them, and the constructor turns them
     * into metres so they can be compared with mDistance.
     */
    private float mRunMinDist = 5;// km
    private float mCycleMinDist = 20;// km
    private float mSwimMinDist = 0.2f; // km
    /**
     * Target for onGoToMyLocation; replaced by the first recorded point in setUpMap, or by the
     * first fix after a start or resume.
     */
    private CameraPosition MY_CAMERA_POSITION = new CameraPosition.Builder()
            .target(new LatLng(-33.87365, 151.20689)).zoom(15.5f).bearing(0)
            .tilt(25).build();

    /**
     * Reads the three threshold preferences, falling back to the km defaults above, and multiplies
     * each by 1000; for example, a stored run value of 5 becomes 5000 m.
     */
    public GoogleMapHelper(Context context, SupportMapFragment supportMapFragment, boolean enableMap, boolean enableLocation) {
        mContext = context;
        mSupportMapFragment = supportMapFragment;
        mGpsDatas = new ArrayList<Location>();
        mGpsDatas.clear();
        isMapEnable = enableMap;
        isLocationEnable = enableLocation;

        if (mContext != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            mRunMinDist = sp.getFloat("run_min_dist", mRunMinDist);
            mRunMinDist = mRunMinDist * 1000;

            mCycleMinDist = sp.getFloat("cycle_min_dist", mCycleMinDist);
            mCycleMinDist = mCycleMinDist * 1000;

            mSwimMinDist = sp.getFloat("swim_min_dist", mSwimMinDist);
            mSwimMinDist = mSwimMinDist * 1000;
        }
    }

    /**
     * Only creates the client; connecting is left to onStartWorkoutActivity.
     */
    public void onCreateView() {
        if (isLocationEnable) {
            setUpLocationClientIfNeeded();
        }
    }

    /**
     * Obtains the map on resume because the fragment may not have one earlier; once mMap is set,
     * setUpMapIfNeeded makes repeat calls do nothing.
     */
    public void onResume() {

        if (isMapEnable) {
            setUpMapIfNeeded();
        }

    }

    public void onPause() {
    }

    /**
     * Creates the workout counter on the first start, then connects the location client when
     * location access is on and the client exists; updates begin only in onConnected. Clearing
     * isPausedActivity lets onLocationChanged record fixes again.
     */
    public void onStartWorkoutActivity(TextView tvTitle) {
        if (mWorkoutConter == null)
            mWorkoutConter = new WorkoutConter();
        if (Utility.isEnabledLocationAcess(mContext) && isLocationEnable) {
            if (mLocationClient != null)
                mLocationClient.connect();
        }
        mWorkoutConter.onStartWorkoutActivity(tvTitle);
        isPausedActivity = false;
    }

    /**
     * Must follow onStartWorkoutActivity, because mWorkoutConter is used here and in
     * onPauseActivity without a null check.
     */
    public void onResumeActivity() {
        isPausedActivity = false;
        mWorkoutConter.onResumeActivity();
    }

    /**
     * While the flag is set, onLocationChanged records nothing and drops mPreviousLocation, so the
     * stretch travelled during the pause is never added to the distance.
     */
    public void onPauseActivity() {
        isPausedActivity = true;
        mWorkoutConter.onPauseActivity();
    }

    /**
     * Stops the counter and disconnects the client, which ends the updates requested in
     * onConnected; the recorded data stays, so the getters can still report the finished workout.
     */
    public void onStopWorkoutActivity() {
        if (mWorkoutConter != null)
            mWorkoutConter.onStopWorkoutActivity();
        isPausedActivity = true;
        if (Utility.isEnabledLocationAcess(mContext) && isLocationEnable) {
            if (mLocationClient != null) {
                mLocationClient.disconnect();
            }
        }
    }

    /**
     * Disconnects and wipes the recorded data, but only when location was enabled and a client was
     * built; otherwise the data survives.
     */
    public void onDestroyView() {
        if (isLocationEnable) {
            if (mLocationClient != null) {
                mLocationClient.disconnect();
                clearData();
            }
        }
    }

    public ArrayList<Location> getGpsDatas() {
        return mGpsDatas;
    }

    /**
     * Stores the caller's list itself, so later fixes are appended to it and clearData empties it.
     */
    public void setGpsDatas(ArrayList<Location> gpsDatas) {
        this.mGpsDatas = gpsDatas;
    }

    public void setActivityType(ActivityType mActivityType) {
        this.mActivityType = mActivityType;
    }

    /* My location and velocity */

    private boolean checkReady() {
        // Returns false and shows a short toast while the map has not been obtained, so the public
        // camera moves are skipped instead of reaching a null map.
        boolean ready = true;
        if (mMap == null) {
            Toast.makeText(mContext, "map is not ready", Toast.LENGTH_SHORT).show();
            ready = false;
        }
        return ready;
    }

    /**
     * Animates to MY_CAMERA_POSITION, so the result depends on whichever fix last replaced it; the
     * callback does nothing.
     */
    public void onGoToMyLocation() {
        if (checkReady()) {
            changeCamera(CameraUpdateFactory.newCameraPosition(MY_CAMERA_POSITION), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /* Change camera */
    private void changeCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    /**
     * Animates rather than jumping; mMap must be non-null, which checkReady ensures for the public
     * camera methods.
     */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        mMap.animateCamera(update, callback);
    }

    /**
     * Sets up the map if the map fragment is available and the map has not
     * already been instantiated. This will ensure that we only ever call
     * {@link #setUpMap()} once when {@link #mMap} is not null.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mSupportMapFragment != null) {
            // Only the first successful getMap runs setUpMap and enables the my-location layer; a
            // null result leaves mMap null, so the next onResume tries again.
            if (mMap == null) {
                mMap = mSupportMapFragment.getMap();
                // Check if we were successful in obtaining the map.
                if (mMap != null) {
                    setUpMap();
                    mMap.setMyLocationEnabled(true);
                }
            }
        }
    }

    private void setUpLocationClientIfNeeded() {
        // This object serves as both the connection and the failure listener, so onConnected and
        // onConnectionFailed below receive the results.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext.getApplicationContext(), this, // ConnectionCallbacks
                    this);
        }
    }

    /**
     * Redraws a route recorded earlier, such as one supplied through setGpsDatas before the map
     * was ready, as one blue polyline, and centres the camera on its first point. The marker
     * listeners are registered only in this branch, so a map with no recorded fixes gets none.
     */
    private void setUpMap() {
        if (mGpsDatas != null && mGpsDatas.size() > 0) {
            PolylineOptions polylineoptions = new PolylineOptions();
            int pointCount = mGpsDatas.size();
            for (int i = 0; i <= pointCount - 1; i++) {
                Location location = mGpsDatas.get(i);
                LatLng cuurentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                polylineoptions.add(cuurentLatLng);
            }
            mMutablePolyline = mMap.addPolyline(polylineoptions.color(Color.BLUE).width(5));
            MY_CAMERA_POSITION = CameraPosition.fromLatLngZoom(new LatLng(mGpsDatas.get(0).getLatitude(), mGpsDatas.get(0).getLongitude()), 15.5f);
            onGoToMyLocation();
            mMap.setOnMarkerClickListener(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.setOnMarkerDragListener(this);
        }
    }

    public void onGoToVelocity(View view) {
        if (checkReady()) {
            changeCamera(CameraUpdateFactory.newCameraPosition(VELOCITY), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Requires a non-null mMap; the mMarkerA check stops repeated calls from adding the marker
     * more than once, and this method shares mMarkerA with addMarkersToMap.
     */
    public void addMarkerToVelocity() {
        if (mMarkerA == null) {
            mMarkerA = mMap.addMarker(new MarkerOptions().position(LAT_LNG_VELOCITY)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mallmarker)));
        }
    }

    /**
     * Adds start and end markers to the map.
     */
    private void addMarkersToMap(LatLng a, LatLng b) {
        // Uses a colored icon.
        mMarkerA = mMap.addMarker(new MarkerOptions().position(a).title("Start Point").snippet("LatLng(" + a.latitude + "," + a.longitude + ")")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

        mMarkerB = mMap.addMarker(new MarkerOptions().position(b).title("End Point").snippet("LatLng(" + b.latitude + "," + b.longitude + ")")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

    }

    /* Location */
    public void showMyLocation(View view) {
        // Shows a toast only while connected; otherwise it does nothing.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            String msg = "Location = " + mLocationClient.getLastLocation();
            Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While recording, the first fix after a start, a resume or clearData becomes the anchor and
     * is stored without adding distance. Each later fix draws a segment from the anchor and moves
     * the camera, but only fixes at least 10 m from the anchor are stored and added. For example,
     * fixes 4 m, 8 m and 12 m from the anchor draw three segments from that same point, and only
     * the third adds 12 m and becomes the new anchor.
     */
    @Override
    public void onLocationChanged(Location location) {
        UIUtils.showToastOnDebugMode(mContext, Gravity.CENTER_VERTICAL, "Location: " + location);
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (isPausedActivity == false) {
            if (mPreviousLocation == null) {
                mPreviousLocation = location;
                if (isMapEnable) {
                    MY_CAMERA_POSITION = CameraPosition.fromLatLngZoom(currentLatLng, 15.5f);
                    onGoToMyLocation();
                }
                mGpsDatas.add(location);

            } else {
                // The map fragment may not have provided a map yet; the fix still counts.
                if (isMapEnable && mMap != null) {
                    mMap.addPolyline(new PolylineOptions().add(new LatLng(mPreviousLocation.getLatitude(), mPreviousLocation.getLongitude()), currentLatLng)
                            .width(5).color(Color.BLUE).geodesic(true));
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                }

                // distanceTo returns metres; steps shorter than 10 m are neither counted nor
                // stored, and the anchor stays put for them.
                float distance = location.distanceTo(mPreviousLocation);
                if (distance >= 10) { // meter
                    mDistance += distance;
                    mGpsDatas.add(location);
                    mPreviousLocation = location;
                }

                // Checked on every later fix, including those shorter than 10 m, although only
                // accepted fixes change mDistance.
                caculateEndTimeMinDist();
            }
            // Called after every recorded fix, so the listener must be set before updates start.
            mChangeLister.updateViewOnLocationChange(); // update view
        } else {
            // Dropping the anchor makes the first fix after resuming start afresh, so the paused
            // stretch is not counted.
            mPreviousLocation = null;
        }
    }

    /**
     * Records the wall-clock time at which mDistance first reaches the threshold for the activity
     * type; any type that is neither swim nor run uses the cycle threshold. Because of the latch,
     * later calls do nothing until clearData.
     */
    private void caculateEndTimeMinDist() {
        if (isFirstMinDist == false && mActivityType != null) {

            if (mActivityType.isActivitySwim()) {// swim
                // mDistance (m)
                if (mDistance >= mSwimMinDist && isFirstMinDist == false) {
                    isFirstMinDist = true;
                    mEndTimeMinDist = System.currentTimeMillis();
                }

            } else if (mActivityType.isActivityRun()) {// run
                if (mDistance >= mRunMinDist && isFirstMinDist == false) {
                    isFirstMinDist = true;
                    mEndTimeMinDist = System.currentTimeMillis();
                }

            } else {// cycle
                if (mDistance >= mCycleMinDist && isFirstMinDist == false) {
                    isFirstMinDist = true;
                    mEndTimeMinDist = System.currentTimeMillis();
                }
            }
        }
    }

    /* Location */
    @Override
    public void onConnected(Bundle dataBundle) {
        // Updates are requested on every connect, and the disconnects in onStopWorkoutActivity and
        // onDestroyView end them.
        mLocationClient.requestLocationUpdates(REQUEST, this);
        /*
         * LocationListener.
         * 
         * Get notifications about location updates. These updates will continue
         * until you call removeLocationUpdates(LocationListener) or
         * removeLocationUpdates(PendingIntent).
         */

    }

    /**
     * Called when the client is disconnected.
     */
    @Override
    public void onDisconnected() {
    }

    /**
     * Called by Location Services if the connection to the location client
     * drops because of an error.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are only logged and no retry is made, so no fixes arrive until connect is
        // called again.
        GKIMLog.l(Log.VERBOSE, "onConnectionFailed(ConnectionResult result)");
    }

    /**
     * Returning false keeps the map's default marker handling, which shows the info window and
     * centres on the marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    // OnInfoWindowClickListener

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    // OnMarkerDragListener

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     * Converts the metre total to km, passing 3 decimal places to Utility.round.
     */
    public float getDistance() {
        return Utility.round(mDistance / 1000.0f, 3);
    }

    public long getDuration() {
        return mWorkoutConter != null ? mWorkoutConter.getDuration() : 0;
    }

    /**
     * Same speed calculation as getAvgPace, but it uses the counter's update duration instead of
     * getDuration; both cache the result in mAvgPace and return 0 before a workout starts.
     */
    public float getUpdateAvgPace() {
        if (mWorkoutConter != null) {
            float distance = mDistance / 1000.0f;
            mAvgPace = Utility.caculateSpeed(distance, mWorkoutConter.getUpdateDuration());
            return mAvgPace;
        }
        return 0;
    }

    public float getAvgPace() {
        if (mWorkoutConter != null) {
            float distance = mDistance / 1000.0f;
            mAvgPace = Utility.caculateSpeed(distance, mWorkoutConter.getDuration());
            return mAvgPace;
        }
        return 0;
    }

    /**
     * Combines distance in km, minutes from the counter (getDuration while paused,
     * getUpdateDuration while running) and the body weight parsed from the stored profile JSON,
     * then chooses the formula by activity type. A missing or unparsable weight gives 0, which
     * makes every formula return 0. With no activity type, the last cached mCalories is returned
     * unchanged.
     */
    public int getCalories() {
        float distance = getDistance(); // km
        float timeSpend = 0;
        if (mWorkoutConter != null) {
            long durtaion = 0;
            if (isPausedActivity) {
                durtaion = mWorkoutConter.getDuration();
            } else {
                durtaion = mWorkoutConter.getUpdateDuration();
            }
            timeSpend = Utility.toMinute(durtaion);
        }
        float weight = 0;
        if (mContext != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            String profileJsonString = sp.getString("prekey_profile", "");
            ProfileItem profileItem = ProfileItem.getProfile(profileJsonString);
            if (profileItem != null) {
                try {
                    weight = Float.parseFloat(profileItem.getWeight());
                } catch (Exception e) {
                    weight = 0;
                }
            }
        }

        if (mActivityType == null)
            return mCalories;

        if (mActivityType.isActivitySwim()) {
            GKIMLog.l(Log.VERBOSE, "ActivitySwim:" + "distance: " + distance + "timeSpend:" + timeSpend + "weight:" + weight);
            mCalories = caculateSwimCalories(distance, timeSpend, weight);
        } else if (mActivityType.isActivityRun()) {
            GKIMLog.l(Log.VERBOSE, "ActivityRun:" + "distance: " + distance + "timeSpend:" + timeSpend + "weight:" + weight);
            mCalories = caculateRunCalories(distance, timeSpend, weight);
        } else {
            GKIMLog.l(Log.VERBOSE, "ActivityCycle:" + "distance: " + distance + "timeSpend:" + timeSpend + "weight:" + weight);
            mCalories = caculateBikingCalories(distance, timeSpend, weight);
        }
        return mCalories;
    }

    /**
     * 
     * distance(km) time(minute) mile(miles per hour)
     */
    private int caculateRunCalories(double distance, float time, float weight) {
        // Converts km per minute to miles per hour, snaps that to the nearest listed speed and
        // maps the speed to a MET value; calories are MET × 3.5 × kg / 200 per minute, times the
        // minutes. For example, 5 km in 30 minutes is 6.21 mph, the nearest entry is 6 and the MET
        // is 9.8, so a 70 kg weight gives round(9.8 × 3.5 × 70 / 200 × 30) = 360.
        float mile = (float) ((distance / time) * 60 * 0.621371192);

        // mile.
        float[] numbers = { 4, 5, 5.2f, 6, 6.7f, 7, 7.5f, 8, 8.6f, 9, 10, 11, 12, 13, 14 };

        float closest = numbers[0];
        float mindiff = Math.abs(mile - closest);

        for (int val = 0; val < numbers.length; val++) {
            float newdiff = Math.abs(mile - numbers[val]);

            // Strict less-than keeps the earlier, slower entry when a speed lies exactly halfway
            // between two entries.
            if (newdiff < mindiff) {
                mindiff = newdiff;
                closest = numbers[val];
            }
        }
        float MET = 0;
        // Exact float equality works here because closest is always copied from the numbers array,
        // whose literals match these ones.
        if (closest == 4) {
            MET = 6.0f;
        } else if (closest == 5) {
            MET = 8.3f;
        } else if (closest == 5.2f) {
            MET = 9.0f;
        } else if (closest == 6) {
            MET = 9.8f;
        } else if (closest == 6.7f) {
            MET = 10.5f;
        } else if (closest == 7) {
            MET = 11.0f;
        } else if (closest == 7.5f) {
            MET = 11.4f;
        } else if (closest == 8) {
            MET = 11.8f;
        } else if (closest == 8.6f) {
            MET = 12.3f;
        } else if (closest == 9) {
            MET = 12.8f;
        } else if (closest == 10) {
            MET = 14.5f;
        } else if (closest == 11) {
            MET = 16.0f;
        } else if (closest == 12) {
            MET = 19.0f;
        } else if (closest == 13) {
            MET = 19.8f;
        } else if (closest == 14) {
            MET = 23.0f;
        }
        return (int) (Math.round(MET * 3.5 * weight / 200 * time));
    }

    /**
     * 
     * distance (km) time(minute)
     */
    public static int caculateSwimCalories(float distance, float time, float weight) {
        // laps of 25 yards per minute
        float speed_factor = (float) (distance * 1093.6133 / 25 / time);
        // speed_factor is laps of 25 yards per minute, using 1093.6133 yards per km. For example,
        // 1 km in 30 minutes is about 1.46 laps per minute, which is below 1.5, so the MET is 5.8;
        // a 60 kg weight then gives 3.5 × 5.8 × 60 / 200 × 30 = 182.7, truncated to 182.
        float MET = 0;
        if (speed_factor > 2.5) {
            MET = 10.0F;
        } else if (speed_factor > 1.5) {
            MET = 8.3f;
        } else {
            MET = 5.8f;
        }
        return (int) (3.5f * MET * weight / 200 * time);

    }

    /**
     * 
     * distance (km) time(minute) mile(miles per hour)
     */
    private int caculateBikingCalories(double distance, float time, float weight) {
        // Uses the same nearest-speed lookup as running, with the cycling table, but truncates the
        // result instead of rounding it. For example, 20 km in 60 minutes is 12.43 mph, the
        // nearest entry is 12 and the MET is 8.0, so 70 kg gives 3.5 × 8 × 70 / 200 × 60 = 588.
        float mile = (float) ((distance / time) * 60 * 0.6213712f);
        // mile.
        float[] numbers = { 5.5f, 9.4f, 10, 12, 14, 16, 20 };
        float closest = numbers[0];
        float mindiff = Math.abs(mile - closest);
        for (int val = 0; val < numbers.length; val++) {
            float newdiff = Math.abs(mile - numbers[val]);
            if (newdiff < mindiff) {
                mindiff = newdiff;
                closest = numbers[val];
            }
        }
        float MET = 0;
        if (closest == 5.5f) {
            MET = 3.5f;
        } else if (closest == 9.4f) {
            MET = 5.8f;
        } else if (closest == 10) {
            MET = 6.8f;
        } else if (closest == 12) {
            MET = 8.0f;
        } else if (closest == 14) {
            MET = 10.0f;
        } else if (closest == 16) {
            MET = 12.0f;
        } else if (closest == 20) {
            MET = 15.8f;
        }
        return (int) (3.5f * MET * weight / 200 * time);
    }

    /**
     * This getter and the other date getters return null until a workout counter exists.
     */
    public String getStartTime() {
        return mWorkoutConter != null ? Utility.parseToDate(mWorkoutConter.getStartTime()) : null;
    }

    /**
     * Falls back to the workout end time when the distance threshold was never reached.
     */
    public String getEndTimeMinDist() {
        return (mEndTimeMinDist > 0) ? Utility.parseToDate(mEndTimeMinDist) : getEndTime();
    }

    public String getEndTime() {
        return (mWorkoutConter != null) ? Utility.parseToDate(mWorkoutConter.getStopTime()) : null;
    }


    public String getDate() {
        return mWorkoutConter != null ? Utility.parseToDateWithoutTime(mWorkoutConter.getStartTime()) : null;
    }

    /**
     * Writes every stored fix as an object with longitude before latitude, each followed by a
     * comma, then trims the last comma before closing the array. One fix at latitude 1.0 and
     * longitude 2.0 gives [{"long":2.0,"lat":1.0}]; no fixes give [].
     */
    public String buildPathToUpServer() {
        if(mGpsDatas != null && mGpsDatas.size() > 0){
            String path = PATH_GROUP_OPEN;
            for (Location l : mGpsDatas) {
                path += PATH_OBJECT_OPEN;
                path += PATH_OBJECT_FIELD_LONG;
                path += l.getLongitude();
                path += PATH_OBJECT_DELEMIT_FIEL;
                path += PATH_OBJECT_FIELD_LAT;
                path += l.getLatitude();
                path += PATH_OBJECT_CLOSE;
                path += PATH_OBJECT_DELEMIT_FIEL;
            }
            path = path.substring(0, path.length() - 1);
            path += PATH_GROUP_CLOSE;
            return path;
            
        }
        return PATH_GROUP_OPEN+PATH_GROUP_CLOSE;
    }
    
    /**
     * Sends only the first recorded fix, in the same object form; an empty list gives [].
     */
    public String buildPathForSwimUpServer() {
        if(mGpsDatas != null && mGpsDatas.size() > 0){
            String path = PATH_GROUP_OPEN;
            Location l = mGpsDatas.get(0);
            path += PATH_OBJECT_OPEN;
            path += PATH_OBJECT_FIELD_LONG;
            path += l.getLongitude();
            path += PATH_OBJECT_DELEMIT_FIEL;
            path += PATH_OBJECT_FIELD_LAT;
            path += l.getLatitude();
            path += PATH_OBJECT_CLOSE;

            path += PATH_GROUP_CLOSE;
            return path;
            
        }
        return PATH_GROUP_OPEN+PATH_GROUP_CLOSE;
    }

    /**
     * Adds every fix as latitude,longitude after a blue, width-5 path style, so the URL grows with
     * the route. With one fix at 1.0, 2.0 the query is
     * size=480x480&path=color:0x0000ff|weight:5|1.0,2.0&sensor=true; with no fixes the method
     * returns null.
     */
    public String buildUrlStaticMap() {
        if (mGpsDatas != null && mGpsDatas.size() > 0) {
            String urlStaticMap = GOOGLEAPIS_STATICMAP;
            urlStaticMap += GOOGLEAPIS_PARAMETER_SIZE;
            urlStaticMap += "480x480";
            urlStaticMap += GOOGLEAPIS_CONNECT; // &

            urlStaticMap += GOOGLEAPIS_PARAMETER_PATH;
            urlStaticMap += "color:0x0000ff";
            urlStaticMap += GOOGLEAPIS_DELIMITED; // |
            urlStaticMap += "weight:5";
                   
            for (Location location : mGpsDatas) {
                urlStaticMap += GOOGLEAPIS_DELIMITED;
                urlStaticMap += location.getLatitude();
                urlStaticMap += GOOGLEAPIS_LOCATION_DELIMITED; // ,
                urlStaticMap += location.getLongitude();
            }

            urlStaticMap += GOOGLEAPIS_CONNECT; // &
            urlStaticMap += GOOGLEAPIS_PARAMETER_SENSOR;
            urlStaticMap += "true";
            return urlStaticMap;
        }
        return null;
    }

    /**
     * Must be set before a fix arrives while recording, since onLocationChanged calls the listener
     * without a null check.
     */
    public void setUpdaterViewOnLOcationChangeLister(UpdaterViewOnLOcationChangeLister changeLister) {
        this.mChangeLister = changeLister;
    }

    /**
     * mActivityType is left as it is.
     */
    public void clearData() {
        // Empties the list in place, so a list passed to setGpsDatas is emptied too. Dropping the
        // counter makes the duration, pace and date getters return their empty values until the
        // next start.
        if (mGpsDatas != null)
            mGpsDatas.clear();
        mPreviousLocation = null;
        mWorkoutConter = null;
        isFirstMinDist = false;
        mEndTimeMinDist = 0;
        mDistance = 0;
        mCalories = 0;
        mAvgPace = 0;

    }

    /**
     * Implemented by the caller to refresh its readouts after each recorded fix.
     */
    public interface UpdaterViewOnLOcationChangeLister {
        public void updateViewOnLocationChange();
    }

}
