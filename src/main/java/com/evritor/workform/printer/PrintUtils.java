/*
 * Builds a delivery-order ticket and sends it to a Bluetooth printer, sending the user through
 * Bluetooth setup first when needed. print checks whether Bluetooth is on and a printer is
 * connected, and only then passes the bytes from printData to the shared BluetoothConnection. If
 * either check fails it starts a setup step and returns false. onActivityResult then tells the
 * caller whether that setup step finished, so printing can be tried again.
 */
package com.evritor.workform.printer;

import android.app.Activity;
import android.content.Intent;

import com.evritor.workform.data.RetTicketPrint;

import java.util.List;

public class PrintUtils {

	/**
	 * The result is true only when the data was handed to a connected printer. If Bluetooth is
	 * off, switchBluetooth is asked to turn it on. If no printer is connected, PrinterActivity
	 * opens with FROMPRINT set, so it closes as soon as a connection succeeds. Both of these cases
	 * return false.
	 */
	public static boolean print(Activity activity, RetTicketPrint.TicketPrintInfo info) {
		boolean result = false;
		BluetoothService mBluetoothService = null;
		mBluetoothService = new BluetoothService();
		if (!mBluetoothService.isOpen()) {
			mBluetoothService.switchBluetooth(activity);
		} else {
			if (!BluetoothConnection.getInstance().isConnected()) {
				Intent intent = new Intent(activity, PrinterActivity.class);
				intent.putExtra("FROMPRINT", true);
				activity.startActivityForResult(intent, 758);
			} else {
				result = BluetoothConnection.getInstance().send(printData(info));
			}
		}
		return result;
	}

	/**
	 * Returns true when BluetoothService claims the result, or when the printer screen opened with
	 * request code 758 ends with RESULT_OK. PrinterActivity sets RESULT_OK after a connect
	 * attempt, a disconnect or a dropped connection.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (BluetoothService.onActivityResult(requestCode, resultCode, data)) {
			return true;
		}
		if (requestCode == 758
				&& resultCode == Activity.RESULT_OK) {
			return true;
		}
		return false;
	}

	/**
	 * Returns seven segments in a fixed order. They are the header text, two commands, the address
	 * and contact text, two more commands, and the body text. The builder is emptied between text
	 * segments so that no text is sent twice.
	 */
	public static byte[][] printData(RetTicketPrint.TicketPrintInfo info) {
		byte[][] mData = new byte[7][];
		StringBuilder mBuilder = new StringBuilder();
		PrintFormatUtil.printMiddleMsg(mBuilder, "O+外卖订单", "-");
		PrintFormatUtil.printEmptyLine(mBuilder);
		mData[0] = PrintFormatUtil.getBytes(mBuilder.toString());
		mData[1] = PrintCommandUtil.getCommand(14);
		mData[2] = PrintCommandUtil.getCommand(4);
		mBuilder.delete(0, mBuilder.length()); // 清空
		PrintFormatUtil.printLineMsg(mBuilder, info.getAddr()); // 地址
		PrintFormatUtil.printEmptyLine(mBuilder);
		PrintFormatUtil.printLineMsg(mBuilder, info.getContactName()); // 姓名:
		PrintFormatUtil.printLineMsg(mBuilder, info.getContactTel()); // 电话:
		mData[3] = PrintFormatUtil.getBytes(mBuilder.toString());
		mData[4] = PrintCommandUtil.getCommand(3);
		mData[5] = PrintCommandUtil.getCommand(13);
		mBuilder.delete(0, mBuilder.length());// 清空
		PrintFormatUtil.printMiddleMsg(mBuilder, "", "-");
		PrintFormatUtil.printLineMsg(mBuilder, "订单号："
				+ info.getSubscribeCode()); // 订单号
		PrintFormatUtil.printMiddleMsg(mBuilder, "", "-");
		PrintFormatUtil.printMenuTitle(mBuilder, "菜品", "数量", "金额");
		// The labelled block lets a null or empty product list skip straight to the totals. Null
		// entries inside the list are skipped one by one.
		each: {
			List<RetTicketPrint.ProductInfo> pInfos = info.getProductList();
			if (pInfos == null || pInfos.size() <= 0) {
				break each;
			}
			for (int i = 0; i < pInfos.size(); i++) {
				RetTicketPrint.ProductInfo pInfo = pInfos.get(i);
				if (pInfo != null) {
					PrintFormatUtil.printMenuMsg(mBuilder,
							pInfo.getProductName(),
							"x" + pInfo.getSubNum(), pInfo.getPrice());
				}
			}
		}
		PrintFormatUtil.printMiddleMsg(mBuilder, "", "-");
		PrintFormatUtil.printMenuMsg(mBuilder, "合计",
				"x" + info.getTotalNum(), info.getTotalPrice());
		PrintFormatUtil.printKeyValueAlign(mBuilder, "优惠", info.getDiscountPay(),
				1);
		PrintFormatUtil.printKeyValueAlign(mBuilder, "应付", info.getActualPrice(),
				1);
		PrintFormatUtil.printMiddleMsg(mBuilder, "", "-");
		PrintFormatUtil.printKeyValueAlign(mBuilder, "支付方式：", info.getPayType(), 0);
		PrintFormatUtil.printKeyValue(mBuilder, "客户留言：", info.getDescription());
		PrintFormatUtil.printKeyValue(mBuilder, "交易时间：", info.getCreateTime());
		PrintFormatUtil.printKeyValue(mBuilder, "客服电话：", info.getCustomerTel());
		PrintFormatUtil.printEmptyLine(mBuilder);
		PrintFormatUtil.printMiddleMsg(mBuilder, info.getCustomer(), "");
		PrintFormatUtil.printEmptyLine(mBuilder);
		PrintFormatUtil.printEmptyLine(mBuilder);
		PrintFormatUtil.printEmptyLine(mBuilder);
		mData[6] = PrintFormatUtil.getBytes(mBuilder.toString());
		return mData;
	}
}
