/*
 * Backs a RecyclerView list of Bluetooth devices, inflating item_list_device for each row and
 * showing the device name in its device_name view. The adapter keeps the caller's list by
 * reference, so getItemCount, getItem and clear all work on that same list. Row clicks are passed,
 * with the row's bound position, to an optional listener registered through
 * setOnItemClickListener.
 */
package com.quamerix.btlight.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamerix.btlight.R;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    /**
     * The same list object passed to the constructor, not a copy, so changes made by the caller or
     * by clear show up here.
     */
    private List<BluetoothDevice> devices;
    private Context mContext;

    private OnItemClickListener mOnItemClickListener;


    public DeviceAdapter(Context context, List<BluetoothDevice> devices) {
        mContext = context;
        this.devices = devices;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        final String devName = devices.get(position).getName();
        holder.deviceName.setText(TextUtils.isEmpty(devName) ? "unknown-device" : devName);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that happen before any listener is set are ignored.
                if (mOnItemClickListener!=null) {
                    mOnItemClickListener.onItemClick(v,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * List.get throws IndexOutOfBoundsException when position is outside 0 to getItemCount() - 1.
     */
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    public void clear() {
        devices.clear();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView deviceName;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            // The cast requires device_name in the row layout to be an AppCompatTextView.
            deviceName = (AppCompatTextView) itemView.findViewById(R.id.device_name);
        }

    }

}
