package com.evritor.workform.printer;

/**
 * ESC/POS commands of the receipt printer.
 */
public class PrintCommandUtil {

	/**
	 * 3 bold off, 4 bold on, 13 normal size, 14 double width and height; other numbers give no
	 * command.
	 */
	public static byte[] getCommand(int command) {
		switch (command) {
			case 3:
				return new byte[] {0x1B, 0x45, 0x00};
			case 4:
				return new byte[] {0x1B, 0x45, 0x01};
			case 13:
				return new byte[] {0x1D, 0x21, 0x00};
			case 14:
				return new byte[] {0x1D, 0x21, 0x11};
			default:
				// An unknown number gives an empty array, so writing it sends nothing.
				return new byte[0];
		}
	}
}
