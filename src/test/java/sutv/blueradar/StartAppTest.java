package sutv.blueradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The README's start: launches App and MainActivity as Android would, with Bluetooth on and the
 * permissions allowed, lets three nearby devices answer the scan, and writes the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startsOnTheRadarScreenWithEveryBoundView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[][] devices = {{"00:11:22:33:44:01", "Headphones", "-50"}, {"00:11:22:33:44:02", "Watch", "-70"},
                {"00:11:22:33:44:03", "Speaker", "-85"}};
        for (String[] device : devices) {
            BluetoothDevice remote = adapter.getRemoteDevice(device[0]);
            shadowOf(remote).setName(device[1]);
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, remote);
            found.putExtra(BluetoothDevice.EXTRA_RSSI, Short.parseShort(device[2]));
            app.sendBroadcast(found);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The bound views are MainActivity's package-private view fields.
        View decor = activity.getWindow().getDecorView();
        int bound = 0;
        for (Field field : MainActivity.class.getDeclaredFields()) {
            if (View.class.isAssignableFrom(field.getType()) && !Modifier.isPrivate(field.getModifiers())) {
                View view = (View) field.get(activity);
                assertTrue(field.getName(), view != null && view.getRootView() == decor);
                bound++;
            }
        }
        assertEquals(36, bound);
        assertEquals(View.VISIBLE, activity.mRadarView.getVisibility());
        assertEquals(3, activity.mDeviceListRecyclerView.getAdapter().getItemCount());

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
