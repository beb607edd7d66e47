package com.evritor.workform.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evritor.workform.AppTest;
import com.evritor.workform.TicketDetailsNewActivity;
import com.zhzy.server.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Pairing the receipt printer over Bluetooth, and printing a ticket's order receipt on it. */
public class PrinterTest extends AppTest {
	private BluetoothDevice mPrinter;

	@Before
	public void setUp() {
		login();
		BluetoothConnection.getInstance().disconnect();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		mPrinter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(mPrinter).setName("58打印机");
		shadowOf(mPrinter).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(mPrinter));
	}

	private static String row(ExpandableListView list, int group, int child) {
		return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list)
				.findViewById(R.id.tv_item)).getText().toString();
	}

	private static void clickRow(ExpandableListView list, int group, int child) {
		click(list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.tv_item));
	}

	private PrinterActivity connectPrinter() {
		PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_devices);
		assertEquals("58打印机（点击连接）", row(list, 0, 0));
		clickRow(list, 0, 0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BluetoothConnection.getInstance().isConnected();
			}
		});
		idle();
		return activity;
	}

	@Test
	public void printerIsFoundConnectedAndDisconnected() {
		PrinterActivity activity = connectPrinter();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_devices);
		assertEquals("连接成功", toast());
		assertEquals("已连接设备", list.getExpandableListAdapter().getGroup(0));
		assertEquals("58打印机（已连接，点击断开）", row(list, 0, 0));
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(other).setName("其他设备");
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		idle();
		assertEquals("未连接设备", list.getExpandableListAdapter().getGroup(1));
		assertEquals("其他设备（点击连接）", row(list, 1, 0));
		clickRow(list, 0, 0);
		assertFalse(BluetoothConnection.getInstance().isConnected());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void backWithoutAChangeDoesNotAskThePrintToRetry() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class).setup().get();
		assertEquals("蓝牙未打开", ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString());
		click(activity.findViewById(R.id.btn_hint));
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		click(activity.findViewById(R.id.btn_back));
		assertTrue(activity.isFinishing());
		assertFalse(PrintUtils.onActivityResult(758, shadowOf(activity).getResultCode(), null));
	}

	@Test
	public void ticketReceiptIsPrintedAfterThePrinterIsPicked() throws Exception {
		final TicketDetailsNewActivity details = open(TicketDetailsNewActivity.class, "WOID", "W2002");
		click(waitShown(details, R.id.id_print));
		Intent pick = waitForStarted();
		assertEquals(PrinterActivity.class.getName(), started(pick));
		connectPrinter();
		Field field = BluetoothConnection.class.getDeclaredField("mSocket");
		field.setAccessible(true);
		final InputStream sink = shadowOf((BluetoothSocket) field.get(BluetoothConnection.getInstance())).getOutputStreamSink();
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Thread reader = new Thread() {
			@Override
			public void run() {
				try {
					int b;
					while ((b = sink.read()) != -1) {
						printed.write(b);
					}
				} catch (Exception e) {
					// 连接关闭
				}
			}
		};
		reader.start();
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("打印成功", toast());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return printed.toString("GBK").contains("阳光便利店");
			}
		});
		byte[] bytes = printed.toByteArray();
		String text = new String(bytes, "GBK");
		int address = text.indexOf("阳光花园2栋1201");
		assertTrue(text.substring(0, address).endsWith("\n\u001D!\u0011\u001BE\u0001"));
		assertTrue(text.contains("13711112222\n\u001BE\u0000\u001D!\u0000"));
		assertTrue(text.contains("订单号：DD20261212001\n"));
		for (String line : text.split("\n")) {
			if (line.startsWith("宫保鸡丁饭") || line.startsWith("合计") || line.startsWith("---")) {
				assertEquals(line, 32, line.getBytes("GBK").length);
			}
		}
		assertTrue(text.contains("宫保鸡丁饭      x1         22.00\n"));
		assertTrue(text.contains("应付                       43.00\n"));
		BluetoothConnection.getInstance().disconnect();
	}
}
