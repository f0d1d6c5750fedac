/*
 * Two-state value telling whether Bluetooth is disabled or enabled.
 */
package sutv.blueradar.enums;

public enum BluetoothStatus {

    DISABLED,
    ENABLED

}
