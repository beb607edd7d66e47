/*
 * Wraps the default Bluetooth adapter for a device search. registerReceiver stores the listener
 * and forwards system broadcasts for discovery start and end, found devices and the adapter
 * turning on or off. searchDevices then reports the paired devices directly and starts discovery,
 * whose results arrive through that receiver. unregisterReceiver clears the listener, so
 * broadcasts still arriving are ignored.
 */
package com.evritor.workform.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;

/**
 * Switches Bluetooth on, finds devices (paired ones first) and pairs with them, reporting to a
 * BluetoothListener.
 */
public class BluetoothService {
	/**
	 * Request code that onActivityResult matches to recognise the answer to switchBluetooth.
	 */
	private static final int REQUEST_ENABLE = 759;

	public interface BluetoothListener {
		void onDiscoveryStarted();

		void onDiscoveryFinished();

		void onFoundBonded(BluetoothDevice device);

		void onFoundUnbonded(BluetoothDevice device);

		void onStateChanged(boolean enable);
	}

	/**
	 * Null on a device without Bluetooth, which isOpen, searchDevices and cancelSearch check for.
	 */
	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothListener mListener;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListener == null) {
				return;
			}
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				mListener.onDiscoveryStarted();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				mListener.onDiscoveryFinished();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					// A found device is sorted by its bond state at the time of the broadcast.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						mListener.onFoundBonded(device);
					} else {
						mListener.onFoundUnbonded(device);
					}
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				// Only the final on and off states are reported; the turning-on and turning-off
				// states in between are ignored.
				if (state == BluetoothAdapter.STATE_ON) {
					mListener.onStateChanged(true);
				} else if (state == BluetoothAdapter.STATE_OFF) {
					mListener.onStateChanged(false);
				}
			}
		}
	};

	public boolean isOpen() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	/** Asks the user to switch Bluetooth on; the answer comes to onActivityResult. */
	public void switchBluetooth(Activity activity) {
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
	}

	/** True when this is the answer to switchBluetooth and Bluetooth was switched on. */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == REQUEST_ENABLE && resultCode == Activity.RESULT_OK;
	}

	public void registerReceiver(Context context, BluetoothListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(mReceiver, filter);
	}

	/**
	 * Must follow registerReceiver on the same context; Android throws IllegalArgumentException
	 * for a receiver that is not registered.
	 */
	public void unregisterReceiver(Context context) {
		mListener = null;
		context.unregisterReceiver(mReceiver);
	}

	/** Reports the paired devices at once, then looks for others nearby. */
	public void searchDevices() {
		if (mAdapter == null) {
			return;
		}
		Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
		// Without a listener the paired devices are skipped, though discovery still starts.
		if (bonded != null && mListener != null) {
			for (BluetoothDevice device : bonded) {
				mListener.onFoundBonded(device);
			}
		}
		// A running discovery is cancelled, so the search starts over.
		if (mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}
		mAdapter.startDiscovery();
	}

	public void cancelSearch() {
		if (mAdapter != null && mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}
	}

	public boolean createBond(BluetoothDevice device) {
		// Returns whether pairing could start; the pairing itself finishes later.
		return device.createBond();
	}
}
