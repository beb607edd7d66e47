/*
 * Holds at most one printer socket for the whole app through a shared instance. The socket and its
 * device are read and written as a pair under the instance lock, so isConnected, disconnect, send
 * and the connect thread never see one without the other. They are stored only after a connection
 * succeeds and cleared on disconnect or a failed write.
 */
package com.evritor.workform.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.evritor.workform.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The one connection to the receipt printer, over the Bluetooth serial port profile. Connecting
 * runs on a worker thread; the listener hears of it, and of a lost connection, on the main thread.
 */
public class BluetoothConnection {
	private static final String TAG = "BluetoothConnection";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final BluetoothConnection sInstance = new BluetoothConnection();

	public interface BluetoothConnectionListener {
		void onConnected(boolean connected);

		void onClosed();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BluetoothConnectionListener mListener;
	private BluetoothSocket mSocket;
	private BluetoothDevice mDevice;

	public static BluetoothConnection getInstance() {
		return sInstance;
	}

	public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
		mListener = listener;
	}

	public synchronized boolean isConnected() {
		return mSocket != null;
	}

	/**
	 * Matches by hardware address, not by object identity; a null device or no connection gives
	 * false.
	 */
	public synchronized boolean isConnected(BluetoothDevice device) {
		return mSocket != null && mDevice != null && device != null
				&& mDevice.getAddress().equals(device.getAddress());
	}

	public void connect(final BluetoothDevice device) {
		// The old socket is closed first, so isConnected reports false while the new attempt runs.
		disconnect();
		new Thread() {
			@Override
			public void run() {
				boolean connected = false;
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					// Blocks until the connection is made or fails, which is why it runs off the
					// main thread; on failure the fields stay null.
					socket.connect();
					synchronized (BluetoothConnection.this) {
						mSocket = socket;
						mDevice = device;
					}
					connected = true;
				} catch (Exception e) {
					LogUtils.e(TAG, "connect:" + e);
				}
				final boolean result = connected;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onConnected(result);
						}
					}
				});
			}
		}.start();
	}

	public synchronized void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				LogUtils.e(TAG, "close:" + e);
			}
			// Cleared even when close threw, so a broken socket is not kept.
			mSocket = null;
			mDevice = null;
		}
	}

	/** Writes the chunks in order; a failed write drops the connection and reports it closed. */
	public boolean send(byte[][] data) {
		BluetoothSocket socket;
		synchronized (this) {
			// Only the reference is taken under the lock; writing outside it keeps a slow write
			// from blocking isConnected or disconnect.
			socket = mSocket;
		}
		if (socket == null) {
			return false;
		}
		try {
			OutputStream os = socket.getOutputStream();
			for (byte[] chunk : data) {
				os.write(chunk);
			}
			os.flush();
			return true;
		} catch (IOException e) {
			LogUtils.e(TAG, "send:" + e);
			disconnect();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onClosed();
					}
				}
			});
			return false;
		}
	}
}
