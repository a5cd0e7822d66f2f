/*
 * Hands the IM library's location request to the SOSOLocationActivity screen: onStartLocation
 * keeps the callback in a static field, then starts that screen, and any code can fetch the
 * callback through the static getter. Only the latest callback is held; a new request replaces it.
 */
package com.lorritix.happylife.IM.provider;

import android.content.Context;
import android.content.Intent;

import com.lorritix.happylife.IM.SOSOLocationActivity;

import io.rong.imkit.RongIM;

public class LocationProvider implements RongIM.LocationProvider {
    private static LocationCallback lastLocationCallback = null;

    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
        lastLocationCallback = locationCallback;
        // The passed context need not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // when starting an activity from one that is not.
        Intent intent = new Intent(context, SOSOLocationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static LocationCallback getLastLocationCallback() {
        return lastLocationCallback;
    }

    public static void setLastLocationCallback(LocationCallback lastLocationCallback) {
        LocationProvider.lastLocationCallback = lastLocationCallback;
    }
}
