/*
 * Wraps LocationManager to pick one enabled provider, return its last known fix, and start or stop
 * periodic updates that are forwarded to a listener the caller supplies. The same internal
 * listener object is registered in startListeningUserLocation and removed in
 * stopListeningUserLocation, so updates stop only through that pair.
 */
package sutv.blueradar.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class LocationHelper {

    private MyLocationListener mMyLocationListener;

    private Context mContext;
    private LocationManager mLocationManager;
    /**
     * The minimum time in milliseconds and distance in meters between updates, passed to
     * requestLocationUpdates.
     */
    private long LOCATION_REFRESH_TIME = 2000L;
    private float LOCATION_REFRESH_DISTANCE = 2F;

    private LocationListener mLocationListener;

    public LocationHelper(Context context, MyLocationListener listener) {
        // Only position changes are forwarded; provider status, enable and disable events are
        // ignored.
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (mMyLocationListener != null)
                    mMyLocationListener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mContext = context;
        mMyLocationListener = listener;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns null when none of GPS, network or fused is enabled. Otherwise it prefers fused, but
     * only on API level S and later, then GPS, then network.
     */
    private String getProvider() {
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                mLocationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER)) {
            if (mLocationManager.isProviderEnabled(LocationManager.FUSED_PROVIDER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                return LocationManager.FUSED_PROVIDER;
            else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                return LocationManager.GPS_PROVIDER;
            else
                return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    public Location getLastKnownLocation() {
        String provider = getProvider();
        // When no provider is enabled, null is returned without querying LocationManager.
        if (TextUtils.isEmpty(provider))
            return null;
        return mLocationManager.getLastKnownLocation(provider);
    }

    public void startListeningUserLocation() {
        String provider = getProvider();
        if (TextUtils.isEmpty(provider))
            return; // can not detect current location
        // Throws SecurityException if the app lacks location permission, so the caller must make
        // sure it has been granted first.
        mLocationManager.requestLocationUpdates(provider, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE, mLocationListener);
    }

    public void stopListeningUserLocation() {
        mLocationManager.removeUpdates(mLocationListener);
    }

    public interface MyLocationListener {
        void onLocationChanged(Location location);
    }

}
