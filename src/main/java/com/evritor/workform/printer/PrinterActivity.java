/*
 * Shows nearby Bluetooth devices in up to two groups, connected and not connected, and connects to
 * or disconnects from the one the user taps. BluetoothService drives discovery and Bluetooth state
 * through the listener callbacks. The shared BluetoothConnection performs connect and disconnect
 * and reports back through onConnected and onClosed. The parallel lists mGroup and mChildren are
 * changed in place by addDevice, removeDevice, disconnectAll and connectionClosd, and the adapter
 * is then notified. Every change to the connection sets RESULT_OK, and when opened from PrintUtils
 * the screen closes after a successful connect.
 */
package com.evritor.workform.printer;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evritor.workform.SwipeBackActivity;
import com.evritor.workform.adapter.BluetoothDeviceExpandableListAdapter;
import com.evritor.workform.data.BluetoothDeviceInfo;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.view.ErrorView;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

public class PrinterActivity extends SwipeBackActivity implements
		ErrorView.OnErrorClickListener, BluetoothService.BluetoothListener,
		BluetoothDeviceExpandableListAdapter.OnItemClickListener,
		BluetoothConnection.BluetoothConnectionListener {

	private BluetoothService mBluetoothService;
	private ExpandableListView mListView;
	private BluetoothDeviceExpandableListAdapter mAdapter;
	private LoadingDialog mLoadingDialog;
	private boolean isFromPrint;
	private ErrorView mErrorView;
	private ProgressBar pb_loading;
	private TextView tv_refresh;
	/**
	 * mGroup holds the group titles and mChildren the device list at the same index. The two must
	 * always be added to and removed from together.
	 */
	private List<String> mGroup;
	private List<List<BluetoothDeviceInfo>> mChildren;
	/**
	 * mType picks what the error view's button does: 0 turns Bluetooth on, 1 searches again. The
	 * two positions and mInfo remember the tapped item until onConnected arrives.
	 */
	private int mType, mGroupPosition, mChildPosition;
	private BluetoothDeviceInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before content is set. setFeatureInt can only follow
		// setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_normal);

		isFromPrint = getIntent().getBooleanExtra("FROMPRINT", false);
		initTitleBar();
		init();
	}

	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		tv_title.setText(getResources().getString(R.string.title_printer));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back keeps the result set by a connect or disconnect, so PrintUtils retries
				// printing only after the printer list changed.
				finish();
			}
		});
	}

	private void init() {
		mListView = (ExpandableListView) findViewById(R.id.list_devices);
		mErrorView = (ErrorView) findViewById(R.id.id_error);
		pb_loading = (ProgressBar) findViewById(R.id.progressBar);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearList();
				if(mBluetoothService.isOpen()){
					System.out.println("搜索蓝牙设备");
					mBluetoothService.searchDevices();
				} else{
					mType = 0;
					mErrorView.showError("蓝牙未打开", "打开");
				}
			}
		});
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);

		mErrorView.setOnErrorClickListener(this);
		mAdapter = new BluetoothDeviceExpandableListAdapter(this);
		mAdapter.setOnItemClickListener(this);

		mListView.setAdapter(mAdapter);
		mListView.setGroupIndicator(null);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so groups never collapse and expandAll
				// keeps every device visible.
				return true;
			}
		});
		pb_loading.setVisibility(View.GONE);
		tv_refresh.setVisibility(View.GONE);
		mErrorView.hide();

		// The listener goes on the singleton connection, which is why onDestroy sets it back to
		// null.
		BluetoothConnection.getInstance().setBluetoothConnectionListener(this);
		mBluetoothService = new BluetoothService();
		// The receiver is registered before searchDevices so the discovery callbacks are not
		// missed.
		mBluetoothService.registerReceiver(this, this);
		if (mBluetoothService.isOpen()) {
			System.out.println("搜索蓝牙设备");
			mBluetoothService.searchDevices();
		} else {
			mType = 0;
			mErrorView.showError("蓝牙未打开", "打开");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery is cancelled and the receiver removed along with the listener, so no callbacks
		// reach a finished screen.
		BluetoothConnection.getInstance().setBluetoothConnectionListener(null);
		mBluetoothService.unregisterReceiver(this);
		mBluetoothService.cancelSearch();
	}

	@Override
	public void onEmpty() {
	}

	@Override
	public void onNetworkError() {
		// The error view's button reuses this callback. What it does depends on the mType value
		// set when the error was shown.
		if (mType == 0) {
			mBluetoothService.switchBluetooth(this);
		} else if (mType == 1) {
			mErrorView.hide();
			System.out.println("搜索蓝牙设备");
			mBluetoothService.searchDevices();
		}
	}

	@Override
	public void onDiscoveryStarted() {
		pb_loading.setVisibility(View.VISIBLE);
		tv_refresh.setVisibility(View.GONE);
	}

	@Override
	public void onDiscoveryFinished() {
		pb_loading.setVisibility(View.GONE);
		tv_refresh.setVisibility(View.VISIBLE);
		// The empty-list error appears only after discovery ends. Devices found earlier keep it
		// hidden.
		if (mGroup == null || mGroup.size() == 0) {
			mType = 1;
			mErrorView.showError("未发现蓝牙设备", "重新搜索");
		}
	}

	@Override
	public void onFoundBonded(BluetoothDevice device) {
		LogUtils.e("PPP", "onFoundBonded:" + device.getName() + ","
				+ device.getAddress());
		if (!hasSame(device)) {
			BluetoothDeviceInfo info = new BluetoothDeviceInfo(device);
			// A bonded device goes into the connected group only if the shared connection reports
			// it as the connected device. Otherwise it is listed as not connected.
			if (BluetoothConnection.getInstance().isConnected(device)) {
				info.setType(1);
				info.setTitle("已连接设备");
				info.setConnected(true);
				addDevice(1, info);
				mAdapter.setList(mGroup, mChildren);
				mAdapter.notifyDataSetChanged();
				mAdapter.expandAll(mListView);
			} else {
				info.setType(2);
				info.setTitle("未连接设备");
				info.setConnected(false);
				addDevice(2, info);
				mAdapter.setList(mGroup, mChildren);
				mAdapter.notifyDataSetChanged();
				mAdapter.expandAll(mListView);
			}
		}
	}

	@Override
	public void onFoundUnbonded(BluetoothDevice device) {
		LogUtils.e("PPP", "onFoundUnbonded:" + device.getName() + ","
				+ device.getAddress());
		if (!hasSame(device)) {
			BluetoothDeviceInfo info = new BluetoothDeviceInfo(device);
			info.setType(2);
			info.setTitle("未连接设备");
			info.setConnected(false);
			addDevice(2, info);
			mAdapter.setList(mGroup, mChildren);
			mAdapter.notifyDataSetChanged();
			mAdapter.expandAll(mListView);
		}
	}

	@Override
	public void onStateChanged(boolean enable) {
		if (enable) {
			mErrorView.hide();
			System.out.println("搜索蓝牙设备");
			// Once Bluetooth turns on, the "not open" error is hidden and a search starts by
			// itself.
			mBluetoothService.searchDevices();
		}
	}

	@Override
	public void onConnected(boolean connected) {
		mLoadingDialog.dismiss();
		if (connected) {
			ErrorUtils.showToastLong(this, "连接成功", null);
			// mInfo and the saved positions come from onItemClick, which ran before connect.
			mInfo.setType(1);
			mInfo.setTitle("已连接设备");
			mInfo.setConnected(true);
			// The tapped entry is removed first so the device is not listed twice. If that empties
			// the not-connected group, the group is removed too, and addDevice then puts the
			// connected group at index 0.
			removeDevice(mGroupPosition, mChildPosition);
			addDevice(1, mInfo);
			mAdapter.notifyDataSetChanged();
			mAdapter.expandAll(mListView);
			setResult(Activity.RESULT_OK);
			if (isFromPrint) {
				finish();
			}
		} else {
			ErrorUtils.showToastLong(this, "连接失败", null);
			mInfo.setConnected(false);
			mAdapter.notifyDataSetChanged();
			mAdapter.expandAll(mListView);
			// RESULT_OK is set even after a failed connect, so PrintUtils.onActivityResult still
			// returns true.
			setResult(Activity.RESULT_OK);
		}
	}

	@Override
	public void onClosed() {
		// The connection closed from the device side. Every entry marked connected moves to the
		// not-connected group.
		connectionClosd();
		mAdapter.notifyDataSetChanged();
		mAdapter.expandAll(mListView);
		setResult(Activity.RESULT_OK);
	}

	private boolean hasSame(BluetoothDevice device) {
		if (mChildren != null && mChildren.size() > 0) {
			for (int j = 0; j < mChildren.size(); j++) {
				List<BluetoothDeviceInfo> list = mChildren.get(j);
				if (list == null || list.size() <= 0) {
					continue;
				}
				for (int i = 0; i < list.size(); i++) {
					BluetoothDeviceInfo info = list.get(i);
					if (info == null) {
						continue;
					}
					BluetoothDevice dev = info.getDevice();
					if (dev == null) {
						continue;
					}
					// Devices are matched by address across all groups. A device found both bonded
					// and by discovery is therefore listed once.
					if (dev.getAddress().equals(device.getAddress())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onItemClick(int groupPosition, int childPosition, int action,
			BluetoothDeviceInfo info) {
		mGroupPosition = groupPosition;
		mChildPosition = childPosition;
		mInfo = info;
		if (!mBluetoothService.isOpen()) {
			clearList();
			mType = 0;
			mErrorView.showError("蓝牙未打开", "打开");
		} else if (mInfo != null) {
			if (mInfo.isConnected()) {
				// Disconnecting needs no wait for a callback. The entry moves to the not-connected
				// group right away.
				BluetoothConnection.getInstance().disconnect();

				mInfo.setConnected(false);
				removeDevice(mGroupPosition, mChildPosition);
				addDevice(2, mInfo);
				mAdapter.notifyDataSetChanged();
				mAdapter.expandAll(mListView);
				setResult(Activity.RESULT_OK);
			} else {
				BluetoothDevice device = mInfo.getDevice();
				if (device != null) {
					// Bonding is tried only for devices that are not bonded yet. A failed
					// createBond shows a pairing error and does not connect.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED
							|| mBluetoothService.createBond(device)) {
						mLoadingDialog.show();
						// Only one printer stays connected. Existing connections are dropped and
						// their entries moved before connect, and the result comes later in
						// onConnected.
						disconnectAll();
						BluetoothConnection.getInstance().connect(device);
					} else {
						ErrorUtils.showToastLong(this, "配对失败", null);
						mInfo.setConnected(false);
						mAdapter.notifyDataSetChanged();
						mAdapter.expandAll(mListView);
					}
				}
			}
		}
	}

	/**
	 * The connected group is always inserted at index 0 and the not-connected group always at the
	 * end. At most one of each ever exists. A type other than 1 or 2 is ignored.
	 */
	private void addDevice(int type, BluetoothDeviceInfo info) {
		if (info == null) {
			return;
		}
		if (mGroup == null) {
			mGroup = new ArrayList<String>();
		}
		if (mChildren == null) {
			mChildren = new ArrayList<List<BluetoothDeviceInfo>>();
		}
		if (type == 1) {
			if (!mGroup.contains("已连接设备")) {
				mGroup.add(0, "已连接设备");
				mChildren.add(0, new ArrayList<BluetoothDeviceInfo>());
			}
			if (mChildren.size() > 0) {
				List<BluetoothDeviceInfo> list = mChildren.get(0);
				if (list == null) {
					list = new ArrayList<BluetoothDeviceInfo>();
					mChildren.set(0, list);
				}
				list.add(info);
			}
		} else if (type == 2) {
			if (!mGroup.contains("未连接设备")) {
				mGroup.add("未连接设备");
				mChildren.add(new ArrayList<BluetoothDeviceInfo>());
			}
			if (mChildren.size() > 0) {
				List<BluetoothDeviceInfo> list = mChildren.get(mChildren.size()-1);
				if (list == null) {
					list = new ArrayList<BluetoothDeviceInfo>();
					mChildren.set(mChildren.size()-1, list);
				}
				list.add(info);
			}
		}
	}

	/**
	 * Out-of-range positions do nothing. A group left empty is removed from both lists to keep
	 * them parallel.
	 */
	private void removeDevice(int groupPosition, int childPosition) {
			if (groupPosition < mChildren.size()) {
				List<BluetoothDeviceInfo> list = mChildren.get(groupPosition);
				if (childPosition < list.size()) {
					list.remove(childPosition);
				}
				if (list.size() == 0) {
					mChildren.remove(groupPosition);
					mGroup.remove(groupPosition);
				}
			}
	}

	/**
	 * Moved entries are appended to the end of the not-connected group, so the tapped child's
	 * index stays valid.
	 */
	private void disconnectAll() {
		if (mGroup.contains("已连接设备")) {
			List<BluetoothDeviceInfo> list = mChildren.get(0);
			while (list.size() > 0) {
				BluetoothDeviceInfo devInfo = list.get(0);
				if (devInfo != null && devInfo.isConnected()) {
					BluetoothConnection.getInstance().disconnect();
					
					devInfo.setConnected(false);
					addDevice(2, devInfo);
				}
				list.remove(0);
			}
			if (list.size() == 0) {
				mChildren.remove(0);
				mGroup.remove(0);
				// Removing group 0 shifts every group down by one. For example, with groups
				// connected then not connected and a tap on group 1, child 2, the tapped device is
				// now at group 0, child 2, which onConnected then removes.
				mGroupPosition -= 1;
			}
		}
	}

	/**
	 * Same move as disconnectAll but without calling disconnect, since the connection is already
	 * gone. The saved group position is left unchanged.
	 */
	private void connectionClosd() {
		if (mGroup == null || mChildren == null) {
			return;
		}
		if (mGroup.contains("已连接设备")) {
			List<BluetoothDeviceInfo> list = mChildren.get(0);
			while (list.size() > 0) {
				BluetoothDeviceInfo devInfo = list.get(0);
				if (devInfo != null && devInfo.isConnected()) {
					devInfo.setConnected(false);
					addDevice(2, devInfo);
				}
				list.remove(0);
			}
			if (list.size() == 0) {
				mChildren.remove(0);
				mGroup.remove(0);
			}
		}
	}

	/**
	 * Each inner list is cleared before the outer lists. The adapter is then notified so the list
	 * shows empty before a new search fills it.
	 */
	private void clearList() {
		if (mGroup != null) {
			mGroup.clear();
		}
		if (mChildren != null) {
			int size = mChildren.size();
			for (int i = 0; i < size; i++) {
				if (mChildren.get(i) != null) {
					mChildren.get(i).clear();
				}
			}
			mChildren.clear();
		}
		mAdapter.notifyDataSetChanged();
	}
}
