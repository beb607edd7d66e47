package com.evritor.workform.printer;

import java.io.UnsupportedEncodingException;

/**
 * Lines of a receipt on 58 mm paper: 32 columns, a Chinese character taking two. The menu rows
 * give the name 16 columns, the count 8 and the price 8, right-aligned.
 */
public class PrintFormatUtil {
	private static final int LINE_WIDTH = 32;
	private static final int NAME_WIDTH = 16;
	private static final int NUM_WIDTH = 8;

	/** Printed width of the text: two columns for each character beyond ASCII. */
	private static int width(String text) {
		int width = 0;
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				// Every character above 0x7F counts two columns, accented Latin letters included.
				width += text.charAt(i) > 0x7F ? 2 : 1;
			}
		}
		return width;
	}

	private static void pad(StringBuilder sb, String fill, int count) {
		for (int i = 0; i < count; i++) {
			sb.append(fill);
		}
	}

	private static String text(String text) {
		return text == null ? "" : text;
	}

	/** The message centred on the line, the rest filled with fill (spaces when it is empty). */
	public static void printMiddleMsg(StringBuilder sb, String msg, String fill) {
		// The fill is appended count times, so a fill wider than one column makes the line longer
		// than 32.
		String f = fill == null || fill.equals("") ? " " : fill;
		// The extra column of an odd remainder goes to the right. Width 5 leaves 27: 13 left, 14
		// right. A message wider than the line gets no fill.
		int rest = Math.max(LINE_WIDTH - width(msg), 0);
		pad(sb, f, rest / 2);
		sb.append(text(msg));
		pad(sb, f, rest - rest / 2);
		sb.append("\n");
	}

	public static void printEmptyLine(StringBuilder sb) {
		sb.append("\n");
	}

	public static void printLineMsg(StringBuilder sb, String msg) {
		sb.append(text(msg)).append("\n");
	}

	public static void printMenuTitle(StringBuilder sb, String name, String num, String price) {
		printMenuMsg(sb, name, num, price);
	}

	/** name | count | price; a name too long for its column gets a line of its own. */
	public static void printMenuMsg(StringBuilder sb, String name, String num, String price) {
		String n = text(name);
		// A name wider than its column is printed on its own line, and the row below starts with
		// an empty name column.
		if (width(n) > NAME_WIDTH) {
			sb.append(n).append("\n");
			n = "";
		}
		sb.append(n);
		// The name is at most 16 wide here, so the padding is never negative.
		pad(sb, " ", NAME_WIDTH - width(n));
		sb.append(text(num));
		pad(sb, " ", Math.max(NUM_WIDTH - width(num), 0));
		// Right-aligns the price. With count "2" and price "12.00": 16 + 8 + 3 spaces + 5 = 32
		// columns.
		pad(sb, " ", Math.max(LINE_WIDTH - NAME_WIDTH - Math.max(NUM_WIDTH, width(num)) - width(price), 0));
		sb.append(text(price)).append("\n");
	}

	/** align 1: value at the right edge; 0: value right after the key. */
	public static void printKeyValueAlign(StringBuilder sb, String key, String value, int align) {
		sb.append(text(key));
		if (align == 1) {
			// If key and value fill the line, no gap is added.
			pad(sb, " ", Math.max(LINE_WIDTH - width(key) - width(value), 0));
		}
		sb.append(text(value)).append("\n");
	}

	public static void printKeyValue(StringBuilder sb, String key, String value) {
		sb.append(text(key)).append(text(value)).append("\n");
	}

	/** The text in GBK, the printer's encoding. */
	public static byte[] getBytes(String text) {
		try {
			return text.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset.
			return text.getBytes();
		}
	}
}
