/*
 * Wraps a found BluetoothDevice with its list group, the group's heading text and whether it is
 * connected; type, title and connected are set after construction and start as 0, null and false.
 */
package com.evritor.workform.data;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备及其在列表中的分组（1已连接 2未连接）
 */
public class BluetoothDeviceInfo {
	private BluetoothDevice device;
	private int type;
	private String title;
	private boolean connected;

	public BluetoothDeviceInfo(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}
}
