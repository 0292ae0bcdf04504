package com.cynotro.common.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.cynotro.common.debug.Logger;

import java.util.List;

/**
 * Turns a location into an address with the platform Geocoder.
 */
public class AddressResolver {

    public interface Callback {
        void onAddressResolved(Address address);
    }

    /**
     * Blocking (network) lookup: call it off the main thread. Null if no address is known there.
     */
    public static Address resolve(Context context, Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
