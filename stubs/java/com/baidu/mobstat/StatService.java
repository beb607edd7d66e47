package com.baidu.mobstat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Baidu Mobstat (not served by any registry): it only keeps the page in view and a
 * count per event id, in memory, instead of reporting them.
 */
public class StatService {
	private static String sPage;
	private static final Map<String, Integer> sEvents = new HashMap<String, Integer>();

	public static void onResume(Context context) {
		sPage = context.getClass().getName();
	}

	public static void onPause(Context context) {
		sPage = null;
	}

	public static void onPageStart(Context context, String pageName) {
		sPage = pageName;
	}

	public static void onPageEnd(Context context, String pageName) {
		sPage = null;
	}

	public static synchronized void onEvent(Context context, String eventId, String label, int count) {
		Integer old = sEvents.get(eventId);
		sEvents.put(eventId, (old == null ? 0 : old) + count);
	}
}
