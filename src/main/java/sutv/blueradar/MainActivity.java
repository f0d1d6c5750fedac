/*
 * Finds nearby Bluetooth devices two ways and feeds both into onDeviceFound. Classic discovery
 * reports through mBluetoothReceiver, and a BLE scan reports through mScanCallback. onDeviceFound
 * merges each reading into mDevices by address, keeps the list sorted nearest first, and redraws
 * both the list and the radar rings through showDevices. Tapping a row starts tracking that
 * device, which shows its distance, a signal bar and a map of the user's location until the
 * found-it view is tapped. Billing connects in onCreate, and each paid purchase, whether already
 * held or just made, is checked by the server in verifyPurchase; a positive answer turns premium
 * on and removes the banner.
 */
package sutv.blueradar;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.guo.duoduo.library.RadarScanView;
import com.guo.duoduo.randomtextview.RandomTextView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import sutv.blueradar.adapters.DeviceListAdapter;
import sutv.blueradar.biz.AppService;
import sutv.blueradar.constants.DistanceColor;
import sutv.blueradar.enums.BluetoothStatus;
import sutv.blueradar.models.BlueDevice;
import sutv.blueradar.models.PurchaseData;
import sutv.blueradar.models.requests.VerifyPurchaseProductRequest;
import sutv.blueradar.models.requests.VerifyPurchaseSubscriptionRequest;
import sutv.blueradar.network.ApiService;
import sutv.blueradar.network.ApiUtils;
import sutv.blueradar.utils.AppUtils;
import sutv.blueradar.utils.LocationHelper;
import sutv.blueradar.utils.WebViewUtils;

/**
 * The radar screen: scans for Bluetooth devices, shows them by distance in the list and on the
 * radar, tracks the one the user taps, and holds billing, purchase verification and the banner.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * verifyPurchase uses the monthly id to tell a subscription from a one-time product. Both ids
     * are package-private so that the test can build purchases with them.
     */
    static final String SKU_PREMIUM = "pkg_inapp_premium";
    static final String SKU_PREMIUM_MONTHLY = "pkg_sub_premium_monthly";

    /**
     * onRequestPermissionsResult matches this code before it re-checks the Bluetooth state.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    // Distance bands, in metres: up to NEAR_DISTANCE is near, up to MEDIUM_DISTANCE medium, beyond
    // that far. The band is the index into BAND_COLORS and, for the first three, into mRadarRings.
    private static final double NEAR_DISTANCE = 2.0;
    private static final double MEDIUM_DISTANCE = 6.0;
    private static final int NEAR_BAND = 0;
    private static final int MEDIUM_BAND = 1;
    private static final int FAR_BAND = 2;
    /**
     * Marks a device with no measured distance. It only picks a colour, because showDevices draws
     * these devices on the far ring.
     */
    private static final int UNKNOWN_BAND = 3;
    /**
     * The entries must stay in band order, since band() returns the index into this array.
     */
    private static final String[] BAND_COLORS = {DistanceColor.NEAR_COLOR, DistanceColor.MEDIUM_COLOR,
            DistanceColor.FAR_COLOR, DistanceColor.UNKNOWN_COLOR};
    /**
     * This length is used for each reading of the tracked device while it is in the near band.
     */
    private static final long VIBRATE_MILLIS = 300;
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * The placeholders are the key, then latitude and longitude. loadMap formats them with
     * Locale.US so that the coordinates always use a decimal point.
     */
    private static final String MAP_URL = "https://www.google.com/maps/embed/v1/view?key=%s&center=%f,%f&zoom=19";

    /**
     * The views are package-private; the test reads mAdContainerView directly.
     */
    RelativeLayout mMainLayout;
    RelativeLayout mNoDevicesViewHolder;
    NestedScrollView mRadarView;
    RelativeLayout mRadarHolder;
    RadarScanView mRadarScan;
    LinearLayout mRadarStatus;
    TextView mTextStatus;
    ProgressBar mSignalProgress;
    RelativeLayout mGridView;
    ImageView mRefreshImageView;
    TextView mInstruction;
    TextView mFoundTitle;
    TextView mNoDevicesTextView;
    RandomTextView mRandomTextViewCenter;
    RandomTextView mRandomTextViewMediumTop;
    RandomTextView mRandomTextViewMediumTopLeft;
    RandomTextView mRandomTextViewMediumTopRight;
    RandomTextView mRandomTextViewMediumBottom;
    RandomTextView mRandomTextViewMediumBottomLeft;
    RandomTextView mRandomTextViewMediumBottomRight;
    RandomTextView mRandomTextViewMediumLeft;
    RandomTextView mRandomTextViewMediumRight;
    RandomTextView mRandomTextViewTop;
    RandomTextView mRandomTextViewTopLeft;
    RandomTextView mRandomTextViewTopRight;
    RandomTextView mRandomTextViewBottom;
    RandomTextView mRandomTextViewBottomLeft;
    RandomTextView mRandomTextViewBottomRight;
    RandomTextView mRandomTextViewLeft;
    RandomTextView mRandomTextViewRight;
    TextView noFoundDevices;
    RecyclerView mDeviceListRecyclerView;
    RelativeLayout mFoundIt;
    RelativeLayout mMapHolder;
    LinearLayout mGuideHolder;
    FrameLayout mAdContainerView;

    private Unbinder mUnbinder;
    private AppService mAppService;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBleScanner;
    /**
     * This list is shared with DeviceListAdapter. onDeviceFound keeps it sorted nearest first with
     * unmeasured devices last, and the refresh button empties it.
     */
    private final List<BlueDevice> mDevices = new ArrayList<>();
    private DeviceListAdapter mDeviceListAdapter;
    // The center slot, the inner ring and the outer ring, for near, medium and far devices.
    private RandomTextView[][] mRadarRings;
    /**
     * This is null while nothing is tracked. onDeviceFound matches it to readings by address, not
     * by identity.
     */
    private BlueDevice mSelectedDevice;
    private LocationHelper mLocationHelper;
    /**
     * The map exists only while tracking. loadMap ignores any location that arrives while this is
     * null.
     */
    private WebView mMapWebView;
    /**
     * It is kept so that onPurchaseVerified can switch the open sheet to its premium view.
     */
    private SettingsBottomDialogFragment mSettingsFragment;

    private BillingClient mBillingClient;
    private final List<ProductDetails> mAvailableInAppProducts = new ArrayList<>();
    private final List<ProductDetails> mAvailableSubsProducts = new ArrayList<>();
    private final List<Purchase> mMySubsPurchases = new ArrayList<>();
    /**
     * Nothing in this screen reads it; it is set and read only through its accessors.
     */
    private ProductDetails mPremiumSku;
    private ProductDetails mPremiumSkuMonthly;
    /**
     * Holds the running server verification calls; onDestroy disposes of them all at once.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // A missing RSSI extra falls back to Short.MIN_VALUE, which becomes -1.0, the
                // value onDeviceFound reads as no distance.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                onDeviceFound(device, rssi == Short.MIN_VALUE ? -1.0 : AppUtils.calculateDistance(rssi), device.getUuids(), false);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Each finished discovery starts the next one while the keep-scanning setting is
                // on, so scanning runs in a loop until that setting is turned off.
                if (mAppService.getSettingScan())
                    startScan();
                else
                    stopScan();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Bluetooth was switched on or off, so the panels and scanning are decided again.
                updateBluetoothStatus();
            }
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The BLE scanner is stopped only by the next startScan, so results that arrive after
            // the setting was turned off are dropped here.
            if (!mAppService.getSettingBle())
                return;
            // The two-argument calculateDistance is used when the advertisement carries its
            // transmit power; otherwise the one-argument form works from RSSI alone.
            double distance = result.getTxPower() == ScanResult.TX_POWER_NOT_PRESENT
                    ? AppUtils.calculateDistance(result.getRssi())
                    : AppUtils.calculateDistance(result.getTxPower(), result.getRssi());
            ScanRecord record = result.getScanRecord();
            // Either the record or its UUID list can be absent. A null array here leaves the UUIDs
            // the device already had.
            List<ParcelUuid> uuids = record == null ? null : record.getServiceUuids();
            onDeviceFound(result.getDevice(), distance, uuids == null ? null : uuids.toArray(new ParcelUuid[0]), true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to come first, because everything below uses the bound views.
        mUnbinder = ButterKnife.bind(this);
        mAppService = new AppService(this);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is null on hardware without Bluetooth, and every later use checks for that.
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();

        // The slots in each ring run clockwise from the top, so showDevices spreads devices around
        // a ring in that order.
        mRadarRings = new RandomTextView[][]{
                {mRandomTextViewCenter},
                {mRandomTextViewMediumTop, mRandomTextViewMediumTopRight, mRandomTextViewMediumRight, mRandomTextViewMediumBottomRight,
                        mRandomTextViewMediumBottom, mRandomTextViewMediumBottomLeft, mRandomTextViewMediumLeft, mRandomTextViewMediumTopLeft},
                {mRandomTextViewTop, mRandomTextViewTopRight, mRandomTextViewRight, mRandomTextViewBottomRight,
                        mRandomTextViewBottom, mRandomTextViewBottomLeft, mRandomTextViewLeft, mRandomTextViewTopLeft}};
        // Each row's view tag carries its BlueDevice, which becomes the tracked device.
        mDeviceListAdapter = new DeviceListAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTracking((BlueDevice) view.getTag());
            }
        }, mDevices);
        mDeviceListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDeviceListRecyclerView.setAdapter(mDeviceListAdapter);

        mRefreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list and the radar are emptied before the new scan, so devices that are no
                // longer around disappear.
                mDevices.clear();
                showDevices();
                startScan();
            }
        });
        mNoDevicesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel's button either asks for the missing permissions or asks the user to
                // turn Bluetooth on. Turning it on then arrives as ACTION_STATE_CHANGED.
                if (!hasPermissions())
                    ActivityCompat.requestPermissions(MainActivity.this, requiredPermissions(), REQUEST_PERMISSIONS);
                else
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
        });
        mFoundIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopTracking();
            }
        });
        // A location update only reaches the map while tracking is on, because loadMap checks
        // mMapWebView.
        mLocationHelper = new LocationHelper(this, new LocationHelper.MyLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                loadMap(location);
            }
        });

        // The receiver is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothReceiver, filter);

        // Premium is kept only in memory, so after a restart the banner loads until a held
        // purchase has been verified again.
        if (!App.getInstance().isPremium())
            AppUtils.loadBanner(this, mAdContainerView);
        setUpBilling();

        // The empty list and the empty radar are drawn before any reading arrives.
        showDevices();
        // onRequestPermissionsResult calls updateBluetoothStatus whether the permissions were
        // granted or not, and it shows the permissions panel again if they are still missing.
        if (hasPermissions())
            updateBluetoothStatus();
        else
            ActivityCompat.requestPermissions(this, requiredPermissions(), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS)
            updateBluetoothStatus();
    }

    @Override
    protected void onDestroy() {
        // stopScan hides mRadarScan, so it has to run before unbind.
        stopScan();
        unregisterReceiver(mBluetoothReceiver);
        mLocationHelper.stopListeningUserLocation();
        mBillingClient.endConnection();
        mDisposables.dispose();
        mUnbinder.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            mSettingsFragment = SettingsBottomDialogFragment.newInstance(this);
            mSettingsFragment.show(getSupportFragmentManager(), SettingsBottomDialogFragment.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Scanning needs Bluetooth scan and connect from Android 12 on, and location on every version.
    private static String[] requiredPermissions() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31 (S), so earlier versions ask
        // for location alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    private boolean hasPermissions() {
        // A single missing permission is enough to return false.
        for (String permission : requiredPermissions())
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    /**
     * There are three outcomes: the permissions panel, the Bluetooth-off panel, or the radar with
     * scanning started.
     */
    private void updateBluetoothStatus() {
        if (!hasPermissions()) {
            showNoDevicesPanel(R.string.message_permissions_needed);
            return;
        }
        BluetoothStatus status = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                ? BluetoothStatus.ENABLED : BluetoothStatus.DISABLED;
        if (status == BluetoothStatus.DISABLED) {
            stopScan();
            showNoDevicesPanel(R.string.message_bluetooth_off);
        } else {
            mNoDevicesViewHolder.setVisibility(View.GONE);
            mRadarView.setVisibility(View.VISIBLE);
            startScan();
        }
    }

    private void showNoDevicesPanel(int message) {
        mNoDevicesTextView.setText(message);
        mNoDevicesViewHolder.setVisibility(View.VISIBLE);
        mRadarView.setVisibility(View.GONE);
    }

    /**
     * Starts a classic discovery and, while that setting is on, keeps one BLE scan running.
     */
    private void startScan() {
        // Calling this with no adapter, with Bluetooth off or without permissions does nothing, so
        // callers need not check first.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled() || !hasPermissions())
            return;
        // Cancelling first makes each call begin a new discovery.
        mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter.startDiscovery();
        // A scanner is started only when mBleScanner is null, so the repeated calls made after
        // each discovery keep a single BLE scan running.
        if (!mAppService.getSettingBle()) {
            stopBleScan();
        } else if (mBleScanner == null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBleScanner = mBluetoothAdapter.getBluetoothLeScanner();
            mBleScanner.startScan(mScanCallback);
        }
        // The radar sweep is shown only while scanning.
        mRadarScan.setVisibility(View.VISIBLE);
    }

    private void stopScan() {
        // From Android 12, cancelDiscovery needs the scan permission, so it is skipped without
        // permissions.
        if (mBluetoothAdapter != null && hasPermissions())
            mBluetoothAdapter.cancelDiscovery();
        stopBleScan();
        mRadarScan.setVisibility(View.INVISIBLE);
    }

    private void stopBleScan() {
        // The scanner refuses to stop once Bluetooth is off; its scan has ended with it then.
        if (mBleScanner != null && mBluetoothAdapter.isEnabled())
            mBleScanner.stopScan(mScanCallback);
        // The field is cleared every time, so the next startScan creates a new scanner and
        // callback registration.
        mBleScanner = null;
    }

    /**
     * Creates or updates, by address, the device of one reading. A negative distance means that
     * none was measured (calculateDistance's -1.0).
     */
    private void onDeviceFound(BluetoothDevice device, double distance, Parcelable[] uuids, boolean isBLE) {
        // Devices are found by a linear search on address. A new entry is added only when no match
        // exists, so each address appears at most once.
        BlueDevice blueDevice = null;
        for (BlueDevice known : mDevices)
            if (known.getAddress().equals(device.getAddress()))
                blueDevice = known;
        if (blueDevice == null) {
            blueDevice = new BlueDevice(null, device.getAddress(), null, null, null, null, null, false, isBLE);
            mDevices.add(blueDevice);
        }
        if (!TextUtils.isEmpty(device.getName()))
            blueDevice.setName(device.getName());
        // A negative distance is stored as null, meaning unknown.
        blueDevice.setDistance(distance < 0 ? null : distance);
        // Without a new reading the device keeps showing its last one.
        Double shownDistance = blueDevice.getDistance();
        // For example, 3.14159 is shown as "3.1".
        blueDevice.setDistanceString(shownDistance == null ? null : String.format(Locale.US, "%.1f", shownDistance));
        // A null distance gives band 3, the unknown colour.
        blueDevice.setDistanceColor(BAND_COLORS[band(shownDistance)]);
        if (uuids != null)
            blueDevice.setUuids(uuids);
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        blueDevice.setBluetoothClassDevice(bluetoothClass == null ? null : bluetoothClass.getDeviceClass());
        blueDevice.setPaired(device.getBondState() == BluetoothDevice.BOND_BONDED);
        // The flag follows the source of the latest reading, so a device seen by both scans
        // switches between the two values.
        blueDevice.setBLE(isBLE);

        // Nulls sort last. Collections.sort is stable, so devices at equal distances keep their
        // order; for example, distances 4.0, null and 1.5 become 1.5, 4.0, null.
        Collections.sort(mDevices, Comparator.comparing(BlueDevice::getDistance, Comparator.nullsLast(Comparator.<Double>naturalOrder())));
        showDevices();
        if (mSelectedDevice != null && mSelectedDevice.getAddress().equals(blueDevice.getAddress())) {
            showTrackedDistance(blueDevice);
            // The phone vibrates on each reading that puts the tracked device within 2 m, as long
            // as vibration is enabled.
            if (band(shownDistance) == NEAR_BAND && mAppService.getSettingVibrate())
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(
                        VibrationEffect.createOneShot(VIBRATE_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /**
     * For example, 2.0 is near, 2.1 and 6.0 are medium, 6.5 is far and null is unknown.
     */
    private static int band(Double distance) {
        if (distance == null)
            return UNKNOWN_BAND;
        return distance <= NEAR_DISTANCE ? NEAR_BAND : distance <= MEDIUM_DISTANCE ? MEDIUM_BAND : FAR_BAND;
    }

    /**
     * Refills the list and the radar: near devices in the center slot, medium ones around the
     * inner ring and far or unmeasured ones around the outer ring, each in its distance colour.
     */
    private void showDevices() {
        mDeviceListAdapter.notifyDataSetChanged();
        mFoundTitle.setText(getString(R.string.text_devices_found, mDevices.size()));
        noFoundDevices.setVisibility(mDevices.isEmpty() ? View.VISIBLE : View.GONE);

        // This holds one counter per ring and places that ring's devices round-robin.
        int[] filled = new int[mRadarRings.length];
        for (RandomTextView[] ring : mRadarRings)
            for (RandomTextView slot : ring)
                slot.removeAllKeyWords();
        for (BlueDevice device : mDevices) {
            // Unknown (3) is clamped to far (2), because mRadarRings has only three rings.
            int ringIndex = Math.min(band(device.getDistance()), FAR_BAND);
            RandomTextView[] ring = mRadarRings[ringIndex];
            // For example, the tenth medium device goes to slot 9 % 8 = 1, top-right, which it
            // shares with the second one. Unnamed devices are shown by their address.
            ring[filled[ringIndex]++ % ring.length].addKeyWord(
                    TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName(),
                    Color.parseColor(device.getDistanceColor()));
        }
        // Slots are shown only after all keywords have been added, so each slot lays out its full
        // set once.
        for (RandomTextView[] ring : mRadarRings)
            for (RandomTextView slot : ring)
                slot.show();
    }

    private void startTracking(BlueDevice device) {
        mSelectedDevice = device;
        mDeviceListAdapter.setSelectedDevice(device);
        mDeviceListAdapter.notifyDataSetChanged();
        setTrackingViewsVisibility(View.VISIBLE);
        showTrackedDistance(device);

        // Each tracking session gets a new WebView; stopTracking removes it and destroys it.
        mMapWebView = WebViewUtils.getHtml5WebView(this, new WebView(this));
        mMapHolder.addView(mMapWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Location lastLocation = mLocationHelper.getLastKnownLocation();
        // The last known location is drawn immediately, so the map doesn't wait for the first
        // update.
        if (lastLocation != null)
            loadMap(lastLocation);
        mLocationHelper.startListeningUserLocation();
    }

    private void stopTracking() {
        // Clearing the device stops onDeviceFound from updating the tracking views and vibrating.
        mSelectedDevice = null;
        mDeviceListAdapter.setSelectedDevice(null);
        mDeviceListAdapter.notifyDataSetChanged();
        setTrackingViewsVisibility(View.GONE);
        mLocationHelper.stopListeningUserLocation();
        mMapHolder.removeAllViews();
        mMapWebView.destroy();
        mMapWebView = null;
    }

    private void setTrackingViewsVisibility(int visibility) {
        mInstruction.setVisibility(visibility);
        mRadarStatus.setVisibility(visibility);
        mFoundIt.setVisibility(visibility);
        mMapHolder.setVisibility(visibility);
        mGuideHolder.setVisibility(visibility);
    }

    // The signal bar is full at 0 m, half at 1 m and a tenth at 9 m.
    private void showTrackedDistance(BlueDevice device) {
        Double distance = device.getDistance();
        mTextStatus.setText(distance == null ? getString(R.string.text_unknown_distance)
                : getString(R.string.text_distance, device.getDistanceString()));
        // The value is max / (1 + distance), rounded. For example, with a max of 100 at 2.5 m, 100
        // / 3.5 = 28.57 gives 29. An unknown distance empties the bar.
        mSignalProgress.setProgress(distance == null ? 0 : (int) Math.round(mSignalProgress.getMax() / (1 + distance)));
    }

    private void loadMap(Location location) {
        if (mMapWebView != null)
            mMapWebView.loadUrl(String.format(Locale.US, MAP_URL, BuildConfig.MAPS_API_KEY, location.getLatitude(), location.getLongitude()));
    }

    public void rateApp() {
        // The store page is built from this app's own package name.
        WebViewUtils.openOnWeb(this, STORE_URL + getPackageName());
    }

    private void setUpBilling() {
        // With this activity as the listener, results of launchBillingFlow arrive in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If setup fails, nothing is queried, so the product lists stay empty and no held
                // purchase is verified in this session.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;
                // These four calls are asynchronous and independent, so their answers can arrive
                // in any order.
                queryProducts(BillingClient.ProductType.INAPP, SKU_PREMIUM, mAvailableInAppProducts);
                queryProducts(BillingClient.ProductType.SUBS, SKU_PREMIUM_MONTHLY, mAvailableSubsProducts);
                // One-time purchases are verified but not kept; only subscriptions are stored, in
                // mMySubsPurchases.
                queryPurchases(BillingClient.ProductType.INAPP, null);
                queryPurchases(BillingClient.ProductType.SUBS, mMySubsPurchases);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The products already listed stay; nothing more is queried until the next start.
            }
        });
    }

    private void queryProducts(String productType, String productId, final List<ProductDetails> products) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(productType).build()))
                .build();
        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> productDetailsList) {
                // The answer is moved to the UI thread, so the lists that the settings sheet reads
                // change only there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The list is replaced only on OK, so a failed query keeps whatever
                            // was listed before.
                            products.clear();
                            products.addAll(productDetailsList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Verifies each purchase the user holds of that type; subscriptions are also kept in the list
     * given, for the manage link.
     */
    private void queryPurchases(String productType, final List<Purchase> purchases) {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchaseList) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                                    return;
                                if (purchases != null) {
                                    purchases.clear();
                                    purchases.addAll(purchaseList);
                                }
                                // Held purchases are verified again on every billing connection.
                                for (Purchase purchase : purchaseList)
                                    verifyPurchase(purchase);
                            }
                        });
                    }
                });
    }

    public void launchPurchaseFlow(ProductDetails productDetails) {
        // The single product is wrapped in the one-element list that launchBillingFlow takes.
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // A subscription is bought through one of its offers.
        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty())
            params.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        mBillingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A failed or cancelled purchase, or a null list, only shows a toast; premium is left as
        // it was.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases)
                verifyPurchase(purchase);
        } else {
            AppUtils.showToastMessage(this, getString(R.string.message_purchase_not_completed));
        }
    }

    /**
     * Asks the app's server whether a purchased product or subscription holds, off the main
     * thread, and handles the answer on it.
     */
    private void verifyPurchase(Purchase purchase) {
        // Purchases that are not yet paid are not sent to the server.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            return;
        // Only the first product id is read, and any id other than the monthly one is verified as
        // a one-time product.
        String productId = purchase.getProducts().get(0);
        final boolean isSubscription = SKU_PREMIUM_MONTHLY.equals(productId);
        ApiService apiService = ApiUtils.getApiService();
        Observable<PurchaseData> verification = isSubscription
                ? apiService.verifyPurchaseSubscription(new VerifyPurchaseSubscriptionRequest(purchase.getPackageName(), productId, purchase.getPurchaseToken()))
                : apiService.verifyPurchaseProduct(new VerifyPurchaseProductRequest(purchase.getPackageName(), productId, purchase.getPurchaseToken()));
        // The network call runs on the io scheduler, and its answer is delivered on the main
        // executor so that it can touch views.
        mDisposables.add(verification
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ContextCompat.getMainExecutor(this)))
                .subscribe(new Consumer<PurchaseData>() {
                    @Override
                    public void accept(PurchaseData purchaseData) {
                        // A subscription holds only while its expiry is later than now; a product
                        // holds only when its state is 0. A missing field counts as not holding.
                        onPurchaseVerified(isSubscription
                                ? purchaseData.getExpiryTimeMillis() != null && purchaseData.getExpiryTimeMillis() > System.currentTimeMillis()
                                : purchaseData.getPurchaseState() != null && purchaseData.getPurchaseState() == 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any error, such as an HTTP 500 or an unreadable body, is reported as not
                        // verified.
                        onPurchaseVerified(false);
                    }
                }));
    }

    private void onPurchaseVerified(boolean holds) {
        // A failed check only shows a snackbar; premium that is already on stays on.
        if (!holds) {
            AppUtils.showDangerSnackbar(mMainLayout, getString(R.string.message_purchase_not_verified), null, null);
            return;
        }
        App.getInstance().setPremium(true);
        // The banner is removed from the current screen; onCreate skips loading it while premium
        // is on.
        mAdContainerView.removeAllViews();
        mAdContainerView.setVisibility(View.GONE);
        // The sheet is updated only while it is attached.
        if (mSettingsFragment != null && mSettingsFragment.isAdded())
            mSettingsFragment.showPremiumView(true);
        AppUtils.showSuccessSnackbar(mMainLayout, getString(R.string.message_premium_on), null, null);
    }

    /**
     * These getters return the live lists, not copies; the settings sheet and the test read them,
     * and the test also clears them.
     */
    public List<ProductDetails> getAvailableInAppProducts() {
        return mAvailableInAppProducts;
    }

    public List<ProductDetails> getAvailableSubsProducts() {
        return mAvailableSubsProducts;
    }

    public List<Purchase> getMySubsPurchases() {
        return mMySubsPurchases;
    }

    public ProductDetails getPremiumSku() {
        return mPremiumSku;
    }

    public void setPremiumSku(ProductDetails premiumSku) {
        mPremiumSku = premiumSku;
    }

    public ProductDetails getPremiumSkuMonthly() {
        return mPremiumSkuMonthly;
    }

    public void setPremiumSkuMonthly(ProductDetails premiumSkuMonthly) {
        mPremiumSkuMonthly = premiumSkuMonthly;
    }

}
