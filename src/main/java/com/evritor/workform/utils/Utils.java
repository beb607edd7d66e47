package com.evritor.workform.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evritor.passphrase.MD5;
import com.evritor.models.LoginModel;
import com.evritor.workform.LoginActivity;
import com.evritor.workform.VersionUpdateActivity;
import com.evritor.workform.data.RetBase;
import com.evritor.workform.data.RetLogin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Static helpers shared by the screens: version-update and login-timeout handling, stored
 * settings, time formats and input checks. Server times come as "yyyy-MM-dd HH:mm:ss".
 */
public class Utils {
	private static final String FILENAME = "setting";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) comes first.
	 */
	private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	/**
	 * Codes 10001 (forced, type 0) and 10002 (optional, type 1) open the update screen with the
	 * reply's update info and return true; any other code returns false.
	 */
	public static boolean checkVersionUpdate(Context context, RetBase ret) {
		if (context == null || ret == null) {
			return false;
		}
		int type;
		if ("10001".equals(ret.getCode())) {
			type = 0;
		} else if ("10002".equals(ret.getCode())) {
			type = 1;
		} else {
			return false;
		}
		// One line per item, each ending in a newline; no list gives an empty text.
		StringBuilder info = new StringBuilder();
		if (ret.getUpList() != null) {
			for (String item : ret.getUpList()) {
				info.append(item).append("\n");
			}
		}
		Intent intent = new Intent(context, VersionUpdateActivity.class);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("TYPE", type);
		intent.putExtra("URL", ret.getUpUrl());
		intent.putExtra("VERSION", ret.getUpVersion());
		intent.putExtra("INFO", info.toString());
		context.startActivity(intent);
		return true;
	}

	/**
	 * The session expired (the caller has told the user): logs out, closes every screen and opens
	 * the login screen.
	 */
	public static void loginTimeout(Context context) {
		if (context == null) {
			return;
		}
		LoginModel.getInstance().logout();
		// Clears the stored flag that getLoginStatus reads as well as the in-memory login.
		setLoginStatus(context, false);
		ActivityUtils.getInstance().exitAllExcept(null);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The request as one line for the logs. */
	public static String getRequest(String url, List<NameValuePair> params) {
		// Parameters are URL-encoded as UTF-8, e.g. a=1&b=x+y.
		return url + "?" + URLEncodedUtils.format(params, "UTF-8");
	}

	/**
	 * Null or unparsable text gives 0, which can't be told apart from a real 0.
	 */
	public static float parseFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * An empty string when the package info can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		// parse ignores trailing text, so the longest pattern must come first. Otherwise
		// "yyyy-MM-dd" would match a full time and drop its hours.
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		for (String pattern : patterns) {
			try {
				// A new formatter per call, since SimpleDateFormat is not thread-safe.
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		return null;
	}

	private static String format(String time, String pattern) {
		Date date = parse(time);
		// A null or unparsable time gives an empty string, never null.
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** yyyy-MM-dd */
	public static String getDate(String time) {
		return format(time, "yyyy-MM-dd");
	}

	/** yyyy-MM-dd, the same form as getDate(String) */
	public static String getDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String getWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** HH:mm:ss */
	public static String getTime(String time) {
		return format(time, "HH:mm:ss");
	}

	/** HH:mm */
	public static String getTime2(String time) {
		return format(time, "HH:mm");
	}

	/** yyyy-MM-dd HH:mm */
	public static String formatTime(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** MM-dd HH:mm */
	public static String formatTime2(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/** MM月dd日 周x HH:mm */
	public static String formatTimeWeek(String time) {
		Date date = parse(time);
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date) + " " + getWeek(date) + " "
				+ new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
	}

	/** HH:mm for today, 昨天 for yesterday, MM-dd before that */
	public static String convertTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return "";
		}
		// Compares calendar days in the device's time zone, not 24-hour spans. For example, 23:59
		// yesterday shows as 昨天 at 00:01.
		String day = getDate(date);
		Calendar calendar = Calendar.getInstance();
		if (day.equals(getDate(calendar.getTime()))) {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		// DAY_OF_YEAR -1 rolls over month and year ends, e.g. Jan 1 gives Dec 31.
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		if (day.equals(getDate(calendar.getTime()))) {
			return "昨天";
		}
		// Older and future dates both show MM-dd, with no year.
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
	}

	/** MM月dd日 HH:mm */
	public static String getDateTime(String time) {
		return format(time, "MM月dd日 HH:mm");
	}

	/** The price with the given decimals, e.g. ("12.5", 2) gives "12.50"; a bad price counts as 0. */
	public static String formatPrice(String price, int decimals) {
		BigDecimal value;
		try {
			// A null price throws here and counts as 0, like bad text.
			value = new BigDecimal(price.trim());
		} catch (Exception e) {
			value = BigDecimal.ZERO;
		}
		// Rounds half up, e.g. ("2.345", 2) gives "2.35". Negative decimals round to tens: ("125",
		// -1) gives "130". toPlainString never gives exponent notation.
		return value.setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static SharedPreferences prefs(Context context) {
		// Every setting below lives in the one private file "setting".
		return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	}

	/** Keeps the password's MD5, which the login sends, and never the password itself. */
	public static void savePassword(Context context, String account, String password) {
		// commit writes synchronously, so the value is stored when this returns.
		prefs(context).edit().putString("ACCOUNT", account).putString("PASSWORD", MD5.getMD5(password)).commit();
	}

	/** {account, password MD5}, "" when none is stored */
	public static String[] getPassword(Context context) {
		SharedPreferences sp = prefs(context);
		return new String[] {sp.getString("ACCOUNT", ""), sp.getString("PASSWORD", "")};
	}

	public static void savePassCode(Context context, String privateVal, String privateNum) {
		prefs(context).edit().putString("PRIVATEVAL", privateVal).putString("PRIVATENUM", privateNum).commit();
	}

	/** {value, number} of the stored pass code, "" when none is stored */
	public static String[] getPassCode(Context context) {
		SharedPreferences sp = prefs(context);
		return new String[] {sp.getString("PRIVATEVAL", ""), sp.getString("PRIVATENUM", "")};
	}

	public static void setLoginStatus(Context context, boolean login) {
		prefs(context).edit().putBoolean("LOGINSTATUS", login).commit();
	}

	public static boolean getLoginStatus(Context context) {
		return prefs(context).getBoolean("LOGINSTATUS", false);
	}

	/** 0 off, 1 on */
	public static void setPushSwitch(Context context, int onOff) {
		prefs(context).edit().putInt("PUSHSWITCH", onOff).commit();
	}

	/** -1 when never set, else 0 off or 1 on */
	public static int getPushSwitch(Context context) {
		return prefs(context).getInt("PUSHSWITCH", -1);
	}

	public static void saveVersionUpdate(Context context, String version, String downloadId) {
		prefs(context).edit().putString("UPDATEVERSION", version).putString("DOWNLOADID", downloadId).commit();
	}

	/** {version, download id} of the update being downloaded, "" when none */
	public static String[] getVersionUpdate(Context context) {
		SharedPreferences sp = prefs(context);
		return new String[] {sp.getString("UPDATEVERSION", ""), sp.getString("DOWNLOADID", "")};
	}

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobileNO(String number) {
		// Eleven digits starting 13 to 19, e.g. 13800138000; no spaces or country code.
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		// matches needs the whole text to fit, and the domain needs at least one dot.
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** An 18-digit identity number, the last digit possibly X, or an old 15-digit one. */
	public static boolean isIDNo(String id) {
		// Checks only length and characters, e.g. any 17 digits then X pass.
		return id != null && (id.matches("\\d{17}[\\dXx]") || id.matches("\\d{15}"));
	}

	/**
	 * The status the screens work from: "0" with no identity, else the audit status of the
	 * furthest identity, passed ("3") before checking ("2"), submitted ("1") and refused ("4");
	 * "-1" when none of them is known.
	 */
	public static String checkIdentityStatus(List<RetLogin.IdentityInfo> identity) {
		if (identity == null || identity.size() == 0) {
			return "0";
		}
		// Statuses outside these four, such as "5", are ignored, so a list of only those gives
		// "-1".
		String[] order = {"3", "2", "1", "4"};
		for (String status : order) {
			for (RetLogin.IdentityInfo info : identity) {
				if (info != null && status.equals(info.getAuditStatus())) {
					return status;
				}
			}
		}
		return "-1";
	}

	/** Gives a list inside a scroll view the height of all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) is UNSPECIFIED both ways, so each row takes its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider between each pair of rows. For example, three 50px rows with 2px dividers
		// give 154.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static void callVibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// 300 ms.
			vibrator.vibrate(300);
		}
	}

	public static void callUp(Context context, String phone) {
		// ACTION_CALL dials at once and needs the CALL_PHONE permission. A refused start is
		// swallowed.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
