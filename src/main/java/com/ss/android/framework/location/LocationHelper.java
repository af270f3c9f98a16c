package com.ss.android.framework.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.ss.android.framework.statistic.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The device's last known location (from the network or GPS provider, where the app may read it)
 * with the address it resolves to, for the feed request and the log header.
 */
public class LocationHelper implements AppLog.LocationProvider {
    private static volatile LocationHelper instance;

    private final Context context;
    private Address address;
    private long locationTime;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }
        return instance;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider
            }
        }
        return best;
    }

    /**
     * The address of the last known location (resolved again when the location changed), or
     * null. It may do network work, so it is called off the main thread.
     */
    public synchronized Address getAddress() {
        Location location = lastKnownLocation();
        if (location == null) {
            return address;
        }
        if (address == null || location.getTime() != locationTime) {
            Address resolved = new Address(Locale.getDefault());
            resolved.setLatitude(location.getLatitude());
            resolved.setLongitude(location.getLongitude());
            try {
                if (Geocoder.isPresent()) {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        resolved = found.get(0);
                    }
                }
            } catch (Exception e) {
                // keep the coordinates without place names
            }
            address = resolved;
            locationTime = location.getTime();
        }
        return address;
    }

    /** When the location of getAddress() was taken (ms since the epoch), or 0. */
    public synchronized long getLocationTime() {
        return locationTime;
    }

    @Override
    public JSONObject getLocation() {
        Location location = lastKnownLocation();
        if (location == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("loc_time", location.getTime() / 1000);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
