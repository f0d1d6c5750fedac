/*
 * Binds a list of scanned Bluetooth devices to rows of a RecyclerView, showing a title, an
 * optional distance, a divider, an icon chosen from the device class and colours that mark a
 * selected device. The adapter has two modes, switched by the selected device. With none set,
 * every row carries its device as a view tag and forwards taps to the listener given at
 * construction. With one set, rows take no taps and only the row whose address matches is
 * highlighted. setSelectedDevice does not redraw anything, so rows already on screen keep their
 * old look until they are bound again.
 */
package sutv.blueradar.adapters;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sutv.blueradar.R;
import sutv.blueradar.models.BlueDevice;

/**
 * Holds the device list and the selection state. The RecyclerView asks for a row count, inflates
 * rows through onCreateViewHolder and fills them through onBindViewHolder.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceListViewHolder> {

    /**
     * When non-null, the whole list switches from tap-to-pick mode to display-only mode. Matching
     * is by address, so this object does not need to be an element of mDevices.
     */
    private BlueDevice mSelectedDevice;

    /**
     * Looks up each child view of an inflated device_list_row once, so a recycled row can be
     * rebound without searching the view tree again.
     */
    class DeviceListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemHolder;
        public LinearLayout container;
        public TextView title;
        public TextView distance;
        public ImageView image;
        public View dividerView;
        public ImageView deviceType;

        public DeviceListViewHolder(View view) {
            super(view);
            itemHolder = view.findViewById(R.id.itemHolder);
            container = view.findViewById(R.id.container);
            title = view.findViewById(R.id.title);
            distance = view.findViewById(R.id.distance);
            image = view.findViewById(R.id.image);
            dividerView = view.findViewById(R.id.dividerView);
            deviceType = view.findViewById(R.id.deviceType);
        }
    }

    /**
     * Used only to read colour resources while binding.
     */
    private Activity mContext;
    /**
     * Kept by reference rather than copied. Changes the caller makes to its own list reach this
     * adapter, but they only appear on screen after a notify call on the adapter.
     */
    private List<BlueDevice> mDevices;
    private View.OnClickListener mOnClickListener;

    public DeviceListAdapter(Activity context, View.OnClickListener onClickListener, List<BlueDevice> devices) {
        mContext = context;
        mOnClickListener = onClickListener;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        mDevices = devices == null ? new ArrayList<BlueDevice>() : devices;
    }


    /**
     * Passing null returns the list to tap mode. Rows that are already bound change only when the
     * caller triggers a rebind, for example with notifyDataSetChanged.
     */
    public void setSelectedDevice(BlueDevice device) {
        mSelectedDevice = device;
    }

    @Override
    public DeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself. The
        // parent is still passed so the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_list_row, parent, false);
        return new DeviceListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DeviceListViewHolder holder, final int position) {
        // A null entry returns early. The recycled holder then keeps whatever text, icon and
        // colours it showed for its previous device.
        final BlueDevice device = mDevices.get(position);
        if (device == null)
            return;

        // A name is preferred over the address. For example, a BLE device with no name shows
        // "[BLE] " followed by its address, while a classic device named Speaker shows just
        // "Speaker".
        holder.title.setText((device.isBLE() ? "[BLE] " : "") + (TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName()));
        // A distance string of "2.5" renders as " (2.5m)". A null or empty string clears the
        // field, so a recycled row does not keep an old distance.
        holder.distance.setText(!TextUtils.isEmpty(device.getDistanceString()) ? " (" + device.getDistanceString() + "m)" : "");
        // Hides the divider under the last row only. With 3 devices, position 2 gets GONE and
        // positions 0 and 1 stay VISIBLE.
        holder.dividerView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        // Stays false in tap mode, so no row is highlighted unless a selected device is set.
        boolean selected = false;
        if (mSelectedDevice != null) {
            // Holders are recycled, so a row first bound in tap mode would still carry a device
            // tag and a listener. Clearing both here stops old rows from responding in
            // display-only mode.
            holder.itemHolder.setTag(null);
            holder.itemHolder.setOnClickListener(null);
            // An empty or null selected address matches no row. Otherwise the row is highlighted
            // when its address is equal to the selected address.
            selected = !TextUtils.isEmpty(mSelectedDevice.getAddress()) && mSelectedDevice.getAddress().equals(device.getAddress());
        } else {
            // The tag lets the one shared listener tell which device was tapped, by reading
            // getTag() from the view it receives.
            holder.itemHolder.setTag(device);
            // A new wrapper is created on each bind. It reads mOnClickListener at tap time, not at
            // bind time.
            holder.itemHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener makes taps do nothing instead of throwing.
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(view);
                }
            });
        }


        // Pick an icon by the Bluetooth device class
        if (device.getBluetoothClassDevice() != null) {
            // Branches are tested in order and the first matching class constant wins. Several
            // classes share one icon: watch and pager, uncategorized computer and desktop, the two
            // PDA types, and uncategorized audio/video and video monitor. The router icon is used
            // for both modem/gateway and set-top box.
            if (BluetoothClass.Device.WEARABLE_WRIST_WATCH == device.getBluetoothClassDevice()
                    || BluetoothClass.Device.WEARABLE_PAGER == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_watch_black_24);

            } else if (BluetoothClass.Device.WEARABLE_HELMET == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_sports_motorsports_black_24);

            } else if (BluetoothClass.Device.WEARABLE_GLASSES == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_voicemail_black_24);

            } else if (BluetoothClass.Device.TOY_VEHICLE == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_toys_black_24);

            } else if (BluetoothClass.Device.TOY_UNCATEGORIZED == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_videogame_asset_black_24);

            } else if (BluetoothClass.Device.TOY_ROBOT == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_smart_toy_black_24);

            } else if (BluetoothClass.Device.TOY_GAME == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_games_black_24);

            } else if (BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_emoji_people_black_24);

            } else if (BluetoothClass.Device.TOY_CONTROLLER == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_sports_esports_black_24);

            } else if (BluetoothClass.Device.PHONE_UNCATEGORIZED == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_phone_android_black_24);

            } else if (BluetoothClass.Device.PHONE_SMART == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_smartphone_black_24);

            } else if (BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_router_black_24);

            } else if (BluetoothClass.Device.PHONE_ISDN == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_device_hub_black_24);

            } else if (BluetoothClass.Device.PHONE_CORDLESS == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_phonelink_ring_black_24);

            } else if (BluetoothClass.Device.PHONE_CELLULAR == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_network_cell_black_24);

            } else if (BluetoothClass.Device.HEALTH_WEIGHING == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_line_weight_black_24);

            } else if (BluetoothClass.Device.HEALTH_UNCATEGORIZED == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_health_and_safety_black_24);

            } else if (BluetoothClass.Device.HEALTH_THERMOMETER == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_device_thermostat_black_24);

            } else if (BluetoothClass.Device.HEALTH_PULSE_RATE == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_volunteer_activism_black_24);

            } else if (BluetoothClass.Device.HEALTH_PULSE_OXIMETER == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_spa_black_24);

            } else if (BluetoothClass.Device.HEALTH_GLUCOSE == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_cake_black_24);

            } else if (BluetoothClass.Device.HEALTH_DATA_DISPLAY == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_monitor_heart_black_24);

            } else if (BluetoothClass.Device.HEALTH_BLOOD_PRESSURE == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_bloodtype_black_24);

            } else if (BluetoothClass.Device.COMPUTER_WEARABLE == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_developer_board_black_24);

            } else if (BluetoothClass.Device.COMPUTER_UNCATEGORIZED == device.getBluetoothClassDevice()
                    || BluetoothClass.Device.COMPUTER_DESKTOP == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_computer_black_24);

            } else if (BluetoothClass.Device.COMPUTER_SERVER == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_storage_black_24);

            } else if (BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA == device.getBluetoothClassDevice()
                    || BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_devices_black_24);

            } else if (BluetoothClass.Device.COMPUTER_LAPTOP == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_laptop_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_headset_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR == device.getBluetoothClassDevice()
                    || BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_monitor_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_casino_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_surround_sound_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_video_camera_front_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_perm_camera_mic_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_VCR == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_camera_roll_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_router_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_speaker_phone_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_mic_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_speaker_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_speaker_group_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_headset_mic_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_earbuds_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_bluetooth_drive_black_24);

            } else if (BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER == device.getBluetoothClassDevice()) {
                holder.deviceType.setImageResource(R.drawable.outline_videocam_black_24);

            } else if (device.isBLE()) {
                holder.deviceType.setImageResource(R.drawable.outline_settings_remote_black_24);

            } else {
                holder.deviceType.setImageResource(R.drawable.outline_devices_other_black_24);
            }

        } else {
            // With no class available, BLE devices get the remote icon and all others get the
            // generic devices icon.
            if (device.isBLE()) {
                holder.deviceType.setImageResource(R.drawable.outline_settings_remote_black_24);

            } else {
                holder.deviceType.setImageResource(R.drawable.outline_devices_other_black_24);
            }
        }

        // Both branches set every colour, because a recycled holder may still carry the
        // highlighted or plain colours of a different device.
        if (selected) {
            // The selected row gets an accent background with white title, distance and icon
            // tints, which inverts the plain scheme.
            holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.distance.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.image.setColorFilter(mContext.getResources().getColor(R.color.colorWhite));
            holder.deviceType.setColorFilter(mContext.getResources().getColor(R.color.colorWhite));
        } else {
            // A transparent background lets the list's own background show through unselected
            // rows. The accent colour moves to the title and the device icon, the distance text is
            // black and the image is tinted grey.
            holder.container.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.distance.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.image.setColorFilter(mContext.getResources().getColor(R.color.colorGrey));
            holder.deviceType.setColorFilter(mContext.getResources().getColor(R.color.colorAccent));
        }


    }



    @Override
    public int getItemCount() {
        // Counts every entry, including null ones, which still take a position but are skipped by
        // onBindViewHolder.
        return mDevices.size();
    }


}
