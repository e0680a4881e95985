/*
 * Holds one Bluetooth device's name, address, id and device handle; two instances are equal when
 * their addresses match.
 */
package com.e5e.hxnspt;

import android.bluetooth.BluetoothDevice;

public class BluetoothBean {
    /**
     * 蓝牙名称
     */
    public String mBluetoothName;
    /**
     * 蓝牙地址
     */
    public String mBluetoothAddress;
    /**
     * 蓝牙id
     */
    public int mBluetoothId;
    /**
     * 蓝牙设备
     */
    public BluetoothDevice mBluetoothDevice;

    @Override
    public boolean equals(Object object) {
        BluetoothBean bean = (BluetoothBean) object;
        return this.mBluetoothAddress.equals(bean.mBluetoothAddress);
    }
    @Override
    public int hashCode() {
        // Equals 32 times the address hash (h*31 + h), e.g. hash 5 gives 160, so equal addresses
        // give equal hashes.
        return mBluetoothAddress.hashCode() * 31 + this.mBluetoothAddress.hashCode();
    }
}
