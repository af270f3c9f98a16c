/*
 * Keeps a last-known position in static fields. updateLocation reads the network provider's last
 * fix when fine location is granted on API 23 or later, and the GPS provider's fix otherwise; any
 * failure leaves the previous values. The getters refresh only while hasLocation is false, and
 * since it starts true and nothing here clears it, they return stored values unless updateLocation
 * is called directly.
 */
package com.ss.android.lockscreen.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

public class LocationHelper {
    /**
     * Default coordinates returned until a fix is stored.
     */
    static double latitude = 40;
    static double longitude = 105;
    static boolean hasLocation = true;

    public static void updateLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // On API 23 or later with fine location granted, the network fix is read only if
            // coarse location is also granted; otherwise the method returns with nothing changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // getLastKnownLocation can return null; the resulting exception is caught below
                // and the old coordinates stay.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                hasLocation = true;
            } else {
                // Reached below API 23 or when fine location is denied; a SecurityException from
                // this call is caught below.
                Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                hasLocation = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static double getLatitude(Context context) {
        if (!hasLocation) {
            updateLocation(context);
        }
        return latitude;
    }

    public static double getLongitude(Context context) {
        if (!hasLocation) {
            updateLocation(context);
        }
        return longitude;
    }
}
