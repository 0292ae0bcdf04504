/*
 * addListener either replays the stored address or calls startLocating. startLocating uses the
 * provider's last known fix, or else asks for one update on the main looper. onLocation resolves
 * the fix on a ThreadPoolManager thread. Back on the main thread it stores the coordinates and
 * address and notifies a copy of the listener list. The locating flag stops a second update
 * request while one is pending.
 */
package com.cynotro.common.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AddressResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's current place. Adding a listener starts a location fix (network, else GPS); the
 * fix is turned into an address off the main thread, and every listener gets it on the main
 * thread. Once known, the last place is kept and handed to listeners added later at once.
 * Needs a location permission; without one nothing is reported.
 */
public class LocationHelper {

    private static volatile LocationHelper instance;

    private final List<AddressResolver.Callback> listeners = new ArrayList<AddressResolver.Callback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True only while a requestSingleUpdate is pending; cleared on a fix, when the provider is
     * disabled, or on a SecurityException.
     */
    private boolean locating;
    private Address address;
    private double latitude;
    /**
     * Set on every fix, even one whose address cannot be resolved; both stay 0 until the first
     * fix.
     */
    private double longitude;

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationHelper() {
    }

    public void addListener(final AddressResolver.Callback listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (address != null) {
            // Captures the current address, so the posted task delivers this value even if a later
            // fix replaces the field.
            final Address known = address;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the callback if the listener was removed between posting and running.
                    if (listeners.contains(listener)) {
                        listener.onAddressResolved(known);
                    }
                }
            });
        } else {
            // With no address yet, the listener waits for the next resolved fix; if a request is
            // already pending, startLocating returns at once.
            startLocating();
        }
    }

    public void removeListener(AddressResolver.Callback listener) {
        listeners.remove(listener);
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @SuppressLint("MissingPermission")
    private void startLocating() {
        if (locating) {
            return;
        }
        Context context = AppContextHolder.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        String provider = null;
        // Network is preferred over GPS. If neither is enabled, nothing is requested, and
        // listeners hear nothing until a later addListener finds a provider enabled.
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            Logger.logDebug("no location provider enabled");
            return;
        }
        try {
            // A cached fix is used at once without setting locating, so no fresh update is
            // requested.
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocation(last);
                return;
            }
            locating = true;
            // One update only, delivered on the main looper, so this callback and the flag changes
            // run on the main thread.
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    locating = false;
                    onLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Clears the flag so that a later addListener can try again; this attempt
                    // delivers no address.
                    locating = false;
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            locating = false;
            Logger.logException(e);
        }
    }

    private void onLocation(final Location location) {
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // The Geocoder lookup blocks, so it runs on the pool thread.
                final Address resolved = AddressResolver.resolve(AppContextHolder.getContext(), location);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // With no address, the coordinates are kept but the address field keeps
                        // its previous value and no listener is called.
                        if (resolved == null) {
                            return;
                        }
                        address = resolved;
                        // Iterates over a copy, so a listener may add or remove listeners inside
                        // its callback.
                        for (AddressResolver.Callback listener : new ArrayList<AddressResolver.Callback>(listeners)) {
                            listener.onAddressResolved(resolved);
                        }
                    }
                });
            }
        });
    }
}
