/*
 * Mutable holder for one discovered Bluetooth device: its name, address, UUIDs, class code, paired
 * and BLE flags, and its estimated distance with a text form and a color. setDistance and
 * getDistance together keep the last non-null distance, so a missing reading does not blank the
 * distance that is read back.
 */
package sutv.blueradar.models;

import android.os.Parcelable;

public class BlueDevice {

    private String name;
    private String address;
    private Double distance;
    /**
     * The last non-null distance before the current one; only setDistance and setOldDistance set
     * it, and the constructor leaves it null.
     */
    private Double oldDistance;
    private String distanceString;
    private Parcelable[] uuids;
    private String distanceColor;
    private Integer bluetoothClassDevice;
    private boolean isPaired;
    private boolean isBLE;

    public BlueDevice(String name, String address, Double distance, String distanceString, Parcelable[] uuids, String distanceColor, Integer bluetoothClassDevice, boolean isPaired, boolean isBLE) {
        this.name = name;
        this.address = address;
        this.distance = distance;
        this.distanceString = distanceString;
        this.uuids = uuids;
        this.distanceColor = distanceColor;
        this.bluetoothClassDevice = bluetoothClassDevice;
        this.isPaired = isPaired;
        this.isBLE = isBLE;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Falls back to oldDistance only when the current distance is null; if both are null, the
     * result is null.
     */
    public Double getDistance() {
        if (distance == null && oldDistance != null)
            return oldDistance;
        return distance;
    }

    /**
     * Moves the current value into oldDistance only if that value is non-null. Example, starting
     * from null: set 3.0 (oldDistance stays null), set null (oldDistance becomes 3.0 and
     * getDistance returns 3.0), set 5.0 (oldDistance stays 3.0 because the replaced value was
     * null).
     */
    public void setDistance(Double distance) {
        if (this.distance != null)
            this.oldDistance = this.distance;
        this.distance = distance;
    }

    public Double getOldDistance() {
        return oldDistance;
    }

    /**
     * Overwrites the fallback directly, bypassing the rule in setDistance.
     */
    public void setOldDistance(Double oldDistance) {
        this.oldDistance = oldDistance;
    }

    public String getDistanceString() {
        return distanceString;
    }

    public void setDistanceString(String distanceString) {
        this.distanceString = distanceString;
    }

    public Parcelable[] getUuids() {
        return uuids;
    }

    public void setUuids(Parcelable[] uuids) {
        this.uuids = uuids;
    }

    public String getDistanceColor() {
        return distanceColor;
    }

    public void setDistanceColor(String distanceColor) {
        this.distanceColor = distanceColor;
    }

    public Integer getBluetoothClassDevice() {
        return bluetoothClassDevice;
    }

    public void setBluetoothClassDevice(Integer bluetoothClassDevice) {
        this.bluetoothClassDevice = bluetoothClassDevice;
    }

    public boolean isPaired() {
        return isPaired;
    }

    public void setPaired(boolean paired) {
        isPaired = paired;
    }

    public boolean isBLE() {
        return isBLE;
    }

    public void setBLE(boolean BLE) {
        isBLE = BLE;
    }

}
