/*
 * Drives MainActivity end to end under Robolectric, feeding it Bluetooth discovery broadcasts, BLE
 * scan results, location fixes and settings changes, then checking the views it updates. Each test
 * starts the activity through start(), with the permissions granted and the adapter enabled by
 * setUp unless the test changes them first. found() and broadcast() run the main looper idle after
 * sending, so every assertion sees the activity's receivers already run. The devices feed the same
 * adapter that row() binds, so list order, distances and highlight can be read back without a
 * laid-out RecyclerView.
 */
package sutv.blueradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.guo.duoduo.randomtextview.RandomTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import sutv.blueradar.biz.AppService;
import sutv.blueradar.constants.DistanceColor;

/**
 * The radar screen as a phone runs it, with Robolectric's Bluetooth shadow as the radio.
 * startsOnTheRadarScreen is also the README's start: it writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarScreenTest {

    /**
     * Granted in setUp and denied again by the permission test, so this one array must cover every
     * permission the activity checks before it scans.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Application app;
    private BluetoothAdapter adapter;

    /**
     * Runs before each test, so every test starts with all permissions granted and Bluetooth on
     * unless it undoes that before start().
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Without an enabled adapter the activity shows its Bluetooth-off panel instead of the
        // radar, which would break every test that expects discovery to be running.
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * NATIVE graphics mode makes decor.draw() render real pixels, and the qualifiers fix the
     * screen at 360x640 dp at xhdpi, so the bitmap is 720x1280 pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startsOnTheRadarScreen() throws Exception {
        MainActivity activity = start();
        found("00:11:22:33:44:01", "Headphones", -50);
        found("00:11:22:33:44:02", "Watch", -70);
        found("00:11:22:33:44:03", "Speaker", -85);

        // The bound views are MainActivity's package-private view fields, all on its screen.
        View decor = activity.getWindow().getDecorView();
        int bound = 0;
        // Private fields are skipped, so only the package-private view fields the tests read
        // directly are counted and checked.
        for (Field field : MainActivity.class.getDeclaredFields()) {
            if (View.class.isAssignableFrom(field.getType()) && !Modifier.isPrivate(field.getModifiers())) {
                View view = (View) field.get(activity);
                // The field name is the failure message, so a view that was never bound or belongs
                // to another layout is named in the report.
                assertTrue(field.getName(), view != null && view.getRootView() == decor);
                bound++;
            }
        }
        // This must change whenever a non-private View field is added to or removed from
        // MainActivity.
        assertEquals(36, bound);
        assertEquals(View.VISIBLE, activity.mRadarView.getVisibility());
        assertEquals(3, list(activity).getItemCount());

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException if the target directory does not exist
        // under the working directory, so this test needs it in place.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the panel through its states: permissions denied, then Bluetooth off, then ready, with
     * each click on the panel message starting the matching remedy.
     */
    @Test
    public void thePanelSaysWhatIsMissingUntilTheRadarCanScan() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the activity's own permission request as denied, reusing its request code so the
        // activity treats it as its own result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertPanel(activity, R.string.message_permissions_needed);
        assertEquals(View.INVISIBLE, activity.mRadarScan.getVisibility());
        activity.mNoDevicesTextView.performClick();
        // A new request object shows that clicking the message asked for the permissions again
        // rather than doing nothing.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(adapter).setEnabled(false);
        // The same request now comes back granted, but the adapter is off, so the panel moves on
        // to the Bluetooth message instead of hiding.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertPanel(activity, R.string.message_bluetooth_off);
        activity.mNoDevicesTextView.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(adapter).setEnabled(true);
        // Only the state-change broadcast lets the activity notice that Bluetooth came on, after
        // which it hides the panel and starts discovery.
        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED);
        assertEquals(View.GONE, activity.mNoDevicesViewHolder.getVisibility());
        assertEquals(View.VISIBLE, activity.mRadarView.getVisibility());
        assertTrue(adapter.isDiscovering());
    }

    /**
     * Devices arrive out of order and by two routes, classic discovery and BLE, and end up sorted
     * nearest first in the list and placed on the radar by distance band.
     */
    @Test
    public void foundDevicesReachTheListAndTheRadarByDistance() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.noFoundDevices.getVisibility());
        // A device with no name is listed under its address.
        found("00:00:00:00:00:02", null, -70);
        found("00:00:00:00:00:01", "Keys", -50);
        BluetoothDevice tag = adapter.getRemoteDevice("00:00:00:00:00:03");
        shadowOf(tag).setName("Tag");
        // A BLE advertisement with a tx power of -59 dBm, heard at -90.
        bleCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(tag, 0, 1, 0, 255, -59, -90, 0, null, 0));

        assertEquals("Devices found: 3", activity.mFoundTitle.getText().toString());
        assertEquals(View.GONE, activity.noFoundDevices.getVisibility());
        // Distances from RSSI alone match ten to the power (-54 - rssi) / 25 rounded to one
        // decimal: -50 gives 10^-0.16, about 0.69, shown as 0.7; -70 gives 10^0.64, about 4.37,
        // shown as 4.4.
        assertRow(activity, 0, "Keys", " (0.7m)");
        assertRow(activity, 1, "00:00:00:00:00:02", " (4.4m)");
        // The BLE row gets a [BLE] prefix in the list, but its radar word below is the bare name;
        // its distance comes from the -90 reading against the -59 tx power.
        assertRow(activity, 2, "[BLE] Tag", " (23.4m)");
        // 0.7 m lands in the centre slot in the near colour, 4.4 m in the medium-top slot and 23.4
        // m in the top slot in the far colour.
        assertWord(activity.mRandomTextViewCenter, "Keys", DistanceColor.NEAR_COLOR);
        assertWord(activity.mRandomTextViewMediumTop, "00:00:00:00:00:02", DistanceColor.MEDIUM_COLOR);
        assertWord(activity.mRandomTextViewTop, "Tag", DistanceColor.FAR_COLOR);

        // A later, nearer reading updates the device in place and moves it to its new slot.
        found("00:00:00:00:00:02", "Phone", -54);
        // The count stays at three, so a second reading for a known address updates that device
        // instead of adding a row.
        assertEquals(3, list(activity).getItemCount());
        // At -54 the device reads 1.0 m, which puts it in the centre slot beside Keys and empties
        // its old medium-top slot.
        assertEquals(2, activity.mRandomTextViewCenter.getChildCount());
        assertEquals(0, activity.mRandomTextViewMediumTop.getChildCount());
    }

    /**
     * The callback is captured before the setting is turned off, so the result below reaches a
     * live callback and must be dropped by the activity itself.
     */
    @Test
    public void bleResultsAreIgnoredAndItsScanStopsOnceThatSettingIsOff() {
        MainActivity activity = start();
        ScanCallback callback = bleCallback();
        new AppService(app).saveSettingBle(false);
        BluetoothDevice tag = adapter.getRemoteDevice("00:00:00:00:00:03");
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(tag, 0, 1, 0, 255, -59, -60, 0, null, 0));
        assertEquals(0, list(activity).getItemCount());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The LE scan callback is unregistered only when discovery finishes, not at the moment the
        // setting changes.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    /**
     * With keep-scanning on, each finished discovery is started again; with it off, discovery
     * stays stopped until refresh, which also empties the list.
     */
    @Test
    public void keepScanningRestartsDiscoveryAndWithItOffRefreshDoes() {
        MainActivity activity = start();
        // Discovery is cancelled by hand so that only the activity's reaction to the finished
        // broadcast can have restarted it.
        adapter.cancelDiscovery();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, activity.mRadarScan.getVisibility());

        new AppService(app).saveSettingScan(false);
        // This device is found before the stop so the assertion below can show that refresh clears
        // the list.
        found("00:00:00:00:00:01", "Keys", -50);
        adapter.cancelDiscovery();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        assertFalse(adapter.isDiscovering());
        assertEquals(View.INVISIBLE, activity.mRadarScan.getVisibility());

        activity.mRefreshImageView.performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, activity.mRadarScan.getVisibility());
        assertEquals(0, list(activity).getItemCount());
    }

    /**
     * Selecting a row locks the list on that device, shows its distance, signal and a map of the
     * phone's position, and vibrates on near readings; Found it undoes all of this.
     */
    @Test
    public void trackingFollowsTheDeviceAndShowsTheMapUntilFoundIt() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the fused provider off, the GPS fix is the one the map must be centred on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.FUSED_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(21.0285, 105.8542));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        MainActivity activity = start();
        found("00:00:00:00:00:01", "Keys", -70);
        found("00:00:00:00:00:02", "Phone", -80);

        row(activity, 0).performClick();
        // Clicking a row removes click handling from the rows while a device is tracked.
        assertFalse(row(activity, 0).hasOnClickListeners());
        assertEquals(app.getColor(R.color.colorAccent), ScanRulesTest.background(row(activity, 0)));
        assertEquals(Color.TRANSPARENT, ScanRulesTest.background(row(activity, 1)));
        for (View view : new View[]{activity.mInstruction, activity.mRadarStatus, activity.mFoundIt, activity.mMapHolder, activity.mGuideHolder})
            assertEquals(View.VISIBLE, view.getVisibility());
        // Keys was found at -70, which is 4.4 m, the same distance the list shows.
        assertEquals("4.4 m", activity.mTextStatus.getText().toString());
        assertEquals(19, activity.mSignalProgress.getProgress());
        WebView map = (WebView) activity.mMapHolder.getChildAt(0);
        assertFalse(map.getSettings().getAllowUniversalAccessFromFileURLs());
        // Coordinates are written with six decimals, so 21.0285 appears as 21.028500.
        assertTrue(shadowOf(map).getLastLoadedUrl().contains("key=" + BuildConfig.MAPS_API_KEY + "&center=21.028500,105.854200"));
        shadowOf(locationManager).simulateLocation(location(21.03, 105.85));
        // The location update is delivered through the main looper and has to be run before the
        // map reloads.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(map).getLastLoadedUrl().contains("center=21.030000,105.850000"));

        // Only a near reading of the tracked device vibrates, and only with that setting on.
        found("00:00:00:00:00:02", "Phone", -50);
        // Phone was heard at -50 but is not the tracked device, and the vibrator count below shows
        // it did not vibrate; the setting is then turned off for the tracked device's own near
        // reading.
        new AppService(app).saveSettingVibrate(false);
        found("00:00:00:00:00:01", "Keys", -50);
        assertEquals("0.7 m", activity.mTextStatus.getText().toString());
        assertEquals(59, activity.mSignalProgress.getProgress());
        // Zero milliseconds proves neither near reading vibrated: the first was not the tracked
        // device and the second came with vibration off.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        new AppService(app).saveSettingVibrate(true);
        found("00:00:00:00:00:01", "Keys", -50);
        assertTrue(shadowOf(vibrator).isVibrating());

        activity.mFoundIt.performClick();
        // Found it gives the rows their click handling back, closes the status and map, removes
        // the WebView and stops location updates.
        assertTrue(row(activity, 0).hasOnClickListeners());
        assertEquals(View.GONE, activity.mRadarStatus.getVisibility());
        assertEquals(View.GONE, activity.mMapHolder.getVisibility());
        assertEquals(0, activity.mMapHolder.getChildCount());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    private MainActivity start() {
        // setup() carries the activity through create, start, resume and visible, so its receivers
        // and initial scan are in place on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Robolectric delivers broadcasts on the main looper, so idling it runs the activity's
        // receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends the same discovery broadcast a phone would, with the name set on the shadow device
     * first so the receiver reads it.
     */
    private void found(String address, String name, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The RSSI goes in as a short, the type the platform uses for this extra; an int extra
        // would not be found by a short read.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScanCallback bleCallback() {
        // Takes the first LE scan callback the activity registered at start; it throws if none is
        // registered, as when the BLE setting is off.
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    private static Location location(double latitude, double longitude) {
        // Provider is GPS so the fix matches what a GPS provider would report.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static RecyclerView.Adapter list(MainActivity activity) {
        return activity.mDeviceListRecyclerView.getAdapter();
    }

    private static View row(MainActivity activity, int position) {
        // Binds a fresh row from the activity's own adapter, so the result reflects the list as it
        // is now, without layout.
        return ScanRulesTest.bind(list(activity), activity.mDeviceListRecyclerView, position);
    }

    private static void assertRow(MainActivity activity, int position, String title, String distance) {
        View row = row(activity, position);
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(distance, ((TextView) row.findViewById(R.id.distance)).getText().toString());
    }

    /**
     * Checks that the slot shows exactly one word, with that text and the colour parsed from the
     * given colour string.
     */
    private static void assertWord(RandomTextView slot, String word, String color) {
        assertEquals(1, slot.getChildCount());
        TextView shown = (TextView) slot.getChildAt(0);
        assertEquals(word, shown.getText().toString());
        assertEquals(Color.parseColor(color), shown.getCurrentTextColor());
    }

    /**
     * The panel and the radar are shown in turn, never together, so each panel check also checks
     * that the radar is gone.
     */
    private static void assertPanel(MainActivity activity, int message) {
        assertEquals(View.VISIBLE, activity.mNoDevicesViewHolder.getVisibility());
        assertEquals(View.GONE, activity.mRadarView.getVisibility());
        assertEquals(activity.getString(message), activity.mNoDevicesTextView.getText().toString());
    }
}
