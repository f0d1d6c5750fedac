/*
 * Stores three on/off user settings (scan, vibrate, BLE) as booleans in one private
 * SharedPreferences file; each save writes one key and each getter reads it back, returning true
 * until something has been saved.
 */
package sutv.blueradar.biz;

import android.content.Context;
import android.content.SharedPreferences;

public class AppService {

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public AppService(Context context) {
        mContext = context;
        // MODE_PRIVATE keeps the file readable only by this app, and every instance that opens the
        // same name shares the same stored values.
        mSharedPreferences = context.getSharedPreferences("sutv.blueradar", Context.MODE_PRIVATE);
    }

    private static final String SETTING_SCAN = "settingScan";

    public void saveSettingScan(boolean onOrOff) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SETTING_SCAN, onOrOff);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public boolean getSettingScan() {
        return mSharedPreferences.getBoolean(SETTING_SCAN, true);
    }

    private static final String SETTING_VIBRATE = "settingVibrate";

    public void saveSettingVibrate(boolean onOrOff) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SETTING_VIBRATE, onOrOff);
        editor.apply();
    }

    public boolean getSettingVibrate() {
        return mSharedPreferences.getBoolean(SETTING_VIBRATE, true);
    }

    private static final String SETTING_BLE = "settingBle";

    public void saveSettingBle(boolean onOrOff) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SETTING_BLE, onOrOff);
        editor.apply();
    }

    public boolean getSettingBle() {
        return mSharedPreferences.getBoolean(SETTING_BLE, true);
    }

    private static final String OPEN_APP_COUNT_KEY = "openAppCountKey";

}
