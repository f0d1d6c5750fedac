/*
 * Unit-level checks on the rules the radar rests on: how a device keeps its distance readings, how
 * RSSI turns into metres, how list rows pick icons, divider and highlight, and which location
 * provider is asked first. Each test builds its objects directly, with only a bare Activity or the
 * Robolectric application as context. bind() and background() are package-visible so
 * RadarScreenTest reads its rows the same way.
 */
package sutv.blueradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

import sutv.blueradar.adapters.DeviceListAdapter;
import sutv.blueradar.models.BlueDevice;
import sutv.blueradar.utils.AppUtils;
import sutv.blueradar.utils.LocationHelper;

/**
 * The first commit's rules that scanning and tracking rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    @Test
    public void blueDeviceKeepsShowingItsLastReadingWhenOneIsMissed() {
        BlueDevice device = new BlueDevice("Tag", "A", null, null, null, null, null, false, false);
        assertNull(device.getDistance());
        // A null reading leaves the current distance as it was, so a missed scan does not blank
        // the device.
        device.setDistance(3.0);
        device.setDistance(null);
        assertEquals(3.0, device.getDistance(), 0);
        // The old distance is the previous non-null reading: the null in between was never stored,
        // so 5.0 pushes 3.0 into the old value.
        device.setDistance(5.0);
        assertEquals(3.0, device.getOldDistance(), 0);
        device.setDistance(7.0);
        assertEquals(5.0, device.getOldDistance(), 0);
        device.setDistance(null);
        assertEquals(7.0, device.getDistance(), 0);
    }

    @Test
    public void calculateDistanceFromRssiAloneAndAgainstAReference() {
        // With RSSI alone the curve passes through 1 m at -54 dBm and 10 m at -79 dBm, so 25 dB
        // weaker means ten times farther.
        assertEquals(1.0, AppUtils.calculateDistance(-54), 1e-9);
        assertEquals(10.0, AppUtils.calculateDistance(-79), 1e-9);
        // A zero reading in the second argument gives -1 instead of a distance.
        assertEquals(-1.0, AppUtils.calculateDistance(-60, 0), 0);
        // Readings half the reference in size give 0.5 raised to the tenth power, under a
        // millimetre here.
        assertEquals(Math.pow(0.5, 10), AppUtils.calculateDistance(-60, -30), 1e-12);
        // Equal readings give 1.01076 rather than exactly 1.
        assertEquals(1.01076, AppUtils.calculateDistance(-60, -60), 1e-9);
    }

    @Test
    public void deviceListPicksIconsByClassAndHighlightsOnlyTheSelectedAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three rows cover a specific device class, a major class only, and no class, which each
        // pick a different icon.
        DeviceListAdapter adapter = new DeviceListAdapter(activity, null, Arrays.asList(
                new BlueDevice("Watch", "A", 1.0, "", null, null, BluetoothClass.Device.WEARABLE_WRIST_WATCH, false, false),
                new BlueDevice("Tag", "B", null, null, null, null, BluetoothClass.Device.Major.MISC, false, true),
                new BlueDevice("Box", "C", null, null, null, null, null, false, false)));
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));

        View watch = bind(adapter, parent, 0);
        assertEquals(R.drawable.outline_watch_black_24, icon(watch));
        // The watch has a distance of 1.0 yet shows no distance text, so that text depends on more
        // than the distance value.
        assertEquals("", ((TextView) watch.findViewById(R.id.distance)).getText().toString());
        // Every row but the last shows its divider; with three rows only row 2 hides it.
        assertEquals(View.VISIBLE, watch.findViewById(R.id.dividerView).getVisibility());
        assertEquals(R.drawable.outline_settings_remote_black_24, icon(bind(adapter, parent, 1)));
        View box = bind(adapter, parent, 2);
        assertEquals(R.drawable.outline_devices_other_black_24, icon(box));
        assertEquals(View.GONE, box.findViewById(R.id.dividerView).getVisibility());

        // Selection matches by address alone: this device has no name and nothing else in common
        // with row 1.
        adapter.setSelectedDevice(new BlueDevice(null, "B", null, null, null, null, null, false, false));
        assertEquals(activity.getColor(R.color.colorAccent), background(bind(adapter, parent, 1)));
        View unselected = bind(adapter, parent, 0);
        assertEquals(Color.TRANSPARENT, background(unselected));
        // While a device is selected, the other rows take no clicks.
        assertFalse(unselected.hasOnClickListeners());
        // A selected device without an address matches no row.
        adapter.setSelectedDevice(new BlueDevice(null, "", null, null, null, null, null, false, false));
        assertEquals(Color.TRANSPARENT, background(bind(adapter, parent, 1)));
    }

    @Test
    public void locationHelperPrefersFusedThenGpsThenNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        String[] providers = {LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            locations.setProviderEnabled(provider, true);
            locations.setLastKnownLocation(provider, new Location(provider));
        }
        // getLastKnownLocation checks providers in order fused, GPS, network and answers the first
        // enabled one with a fix.
        LocationHelper helper = new LocationHelper(app, null);
        for (String provider : providers) {
            assertEquals(provider, helper.getLastKnownLocation().getProvider());
            locations.setProviderEnabled(provider, false);
        }
        // With all three providers disabled there is no location, so callers must handle null.
        assertNull(helper.getLastKnownLocation());
    }

    /** The row at that position as the adapter binds it now. */
    @SuppressWarnings("unchecked")
    static View bind(RecyclerView.Adapter adapter, RecyclerView parent, int position) {
        // A new holder is created each call with view type 0, so the row never carries state from
        // an earlier bind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static int icon(View row) {
        // The shadow records which drawable resource the icon was loaded from, so icons compare by
        // resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.deviceType)).getDrawable()).getCreatedFromResId();
    }

    static int background(View row) {
        // Throws ClassCastException if the row's background is not a plain colour.
        return ((ColorDrawable) row.findViewById(R.id.container).getBackground()).getColor();
    }
}
