/*
 * Holds the app's build flags, time intervals, upload size limits, storage paths and server
 * addresses. Loading the class runs the static block, which calls initServer with ENV_DEFAULT to
 * pick the base addresses for environment 0, 1 or 2 and then lets the LOCAL_SERVER system property
 * replace them. The block then derives each endpoint from those bases. Most endpoints take
 * SERVER_HTTP plus "/DbCenter"; login uses SERVER_HTTPS, upload uses SERVER_IMAGE and the passport
 * socket uses SERVER_PASSCODE. The endpoints are computed once at class load, so a later change to
 * a base does not alter them unless they are derived again.
 */
package com.evritor.workform.utils;

import android.os.Environment;

public class ConfigUtils {
	public static final boolean LOG_ENABLE = false;// 是否打印日志
	public static final boolean STAT_ENABLE = true;
	public static final boolean ERROR_ENABLE = false;
	public static final boolean CONFIG_CHANGE = false;// 配置是否改变

	public static final int PHONE_AUTH_CODE_INTERVAL = 60 * 1000; // 获取动态密码的时间间隔，单位/毫秒
	public static final int CODE_CONNECT_TIMEOUT = 5 * 1000; // 扫码连接超时，单位/毫秒
	public static final int CODE_RECONNECT_INTERVAL = 60 * 1000; // 掉线后过多久尝试连接，单位/毫秒
	/**
	 * 15 * 60 * 1000 = 900000 ms, i.e. fifteen minutes, well within int range.
	 */
	public static final int LOCATE_INTERVAL = 15 * 60 * 1000; // 记录位置信息的时间间隔，单位/毫秒
	/**
	 * initServer treats 0 as this default and 1 and 2 as the other two environments.
	 */
	public static final int ENV_DEFAULT = 0;//服务器环境
    
	// 评论区图上传图限制参数
	public static final int PIC_LIMIT_COMMENT_W = 640;
	public static final int PIC_LIMIT_COMMENT_H = 640;
	
	// 认证区图上传图限制参数
	public static final int PIC_LIMIT_AUTH_W = 640;
	public static final int PIC_LIMIT_AUTH_H = 640;
	
	// 报修区图上传图限制参数
	public static final int PIC_LIMIT_REPAIR_W = 640;
	public static final int PIC_LIMIT_REPAIR_H = 640;
	
	// 头像上传图限制参数
	public static final int PIC_LIMIT_HEAD_W = 100;
	public static final int PIC_LIMIT_HEAD_H = 100;

	// 接口url
	private static String SERVER_HTTP;
	private static String SERVER_HTTPS;
	private static String SERVER_IMAGE;
	public static String SERVER_HTML;
	public static String SERVER_LOGIN;
	public static String SERVER_TICKET;
	public static String SERVER_UPLOAD;
	public static String SERVER_PUSH;
	public static String SERVER_IDENTITY;
	public static String SERVER_PERSONAL;
	public static String SERVER_NOTICE;
	public static String SERVER_LOCATION;
	public static String SERVER_PASSPORT; // socket
	public static String SERVER_OSS_UPLOAD;//云存储上传图片接口地址
	private static String SERVER_PASSCODE;
	/**
	 * These start with fixed values and are replaced only by the LOCAL_SERVER override. Their
	 * initializers come before the static block in the source, so the override made in initServer
	 * is not undone afterwards.
	 */
	public static String SERVER_OSS = "https://oss-cn-qingdao.aliyuncs.com";//云存储地址
	public static String SERVER_WEATHER = "http://m.weathercn.com";//天气网页地址
	/**
	 * System property naming a base address such as "http://127.0.0.1:8090": when set, every server
	 * address points there, and the pass-code socket goes to the same host on the next port.
	 */
	public static final String LOCAL_SERVER = "evritor.server";

	// 其它
	public static final String APP_TYPE = "3";
	public static final String CLIENT_TYPE = "C4";
	public static final String CITY_ID = "01010715";
	public static final String UPDATE_APK_NAME = "线上管家.apk";

	/**
	 * Resolved once at class load from the external storage directory; FILE_DOC adds the same
	 * suffix as DOCUMENT.
	 */
	public static final String FILE_ROOT = Environment
			.getExternalStorageDirectory() + "/Blong/Workform";
	public static final String FILE_DOC = FILE_ROOT + "/Document";
	public static final String DOCUMENT = "/Document";
	private static final boolean DEBUG = false;
	
	static{
		// initServer has to run before the lines below, since they concatenate its base fields; a
		// base still null would give "null/DbCenter".
		initServer(ENV_DEFAULT);
		SERVER_LOGIN = SERVER_HTTPS + "/DbCenter";
		SERVER_TICKET = SERVER_HTTP + "/DbCenter";
		SERVER_UPLOAD = SERVER_IMAGE + "/api/imginfo/upload";
		SERVER_PUSH = SERVER_HTTP + "/DbCenter";
		SERVER_IDENTITY = SERVER_HTTP + "/DbCenter";
		SERVER_PERSONAL = SERVER_HTTP + "/DbCenter";
		SERVER_NOTICE = SERVER_HTTP + "/DbCenter";
		SERVER_LOCATION = SERVER_HTTP + "/DbCenter";
		SERVER_PASSPORT = SERVER_PASSCODE + "/CommonService/PassportConnector";
		SERVER_OSS_UPLOAD = SERVER_HTTP + "/DbCenter";
	}

	public static void initConfig(int env){
	}
	
	
	/**
	 * 根据服务器环境设置服务器地址
	 */
	private static void initServer(int env){
		// An env other than 0, 1 or 2 assigns no base, leaving the bases null unless the override
		// below sets them.
		if(env == ENV_DEFAULT){
			SERVER_HTTP = "https://interface.service-a.example";
			SERVER_HTTPS = "https://interface.service-a.example";
			SERVER_IMAGE = "http://203.0.113.10:8000";
			SERVER_HTML = "https://h5.service-a.example";
			SERVER_PASSCODE = "ws://interface.service-a.example:9090"; // 扫码长连接
		}else if(env == 1) {
			SERVER_HTTP = "http://203.0.113.20";
			SERVER_HTTPS = "http://203.0.113.20";
			SERVER_IMAGE = "https://imagetest.service-a.example";
			SERVER_HTML = "https://h5test.service-a.example";
			SERVER_PASSCODE = "ws://203.0.113.20:9090";
		}else if(env == 2){
			SERVER_HTTP = "https://interface.service-b.example";
			SERVER_HTTPS = "https://interface.service-b.example";
			SERVER_IMAGE = "http://image.service-b.example";
			SERVER_PASSCODE = "ws://203.0.113.30:80"; // 扫码长连接
			SERVER_HTML = "http://h5.service-b.example";
		}
		String local = System.getProperty(LOCAL_SERVER);
		if (local != null && !local.equals("")) {
			java.net.URI uri = java.net.URI.create(local);
			SERVER_HTTP = local;
			SERVER_HTTPS = local;
			SERVER_IMAGE = local;
			SERVER_HTML = local;
			SERVER_OSS = local;
			SERVER_WEATHER = local;
			SERVER_PASSCODE = "ws://" + uri.getHost() + ":" + (uri.getPort() + 1);
		}
	}

	private static void setConfig() {
		SERVER_LOGIN = SERVER_HTTPS + "/DbCenter";
		SERVER_TICKET = SERVER_HTTP + "/DbCenter";
		SERVER_UPLOAD = SERVER_IMAGE + "/api/imginfo/upload";
		SERVER_PUSH = SERVER_HTTP + "/DbCenter";
		SERVER_IDENTITY = SERVER_HTTP + "/DbCenter";
		SERVER_PERSONAL = SERVER_HTTP + "/DbCenter";
		SERVER_NOTICE = SERVER_HTTP + "/DbCenter";
		SERVER_LOCATION = SERVER_HTTP + "/DbCenter";
		SERVER_PASSPORT = SERVER_PASSCODE + "/CommonService/PassportConnector";
		SERVER_OSS_UPLOAD = SERVER_HTTP + "/DbCenter";
	}

	public static boolean isCodeSearchCompanyEnabled() {
		// 始终启用
		return true;
	}
}
