/*
 * Builds page URLs carrying the user's token and logs them with the token value masked.
 */
package com.evritor.workform.utils;

public class HtmlUtils {

    private static final String TAG = "HtmlUtils";


    public static String getApplyServiceUrl() {
        // For a logged-out user the token is "", giving a URL ending in "?token=&pid=" followed by
        // the project id.
        String url = ConfigUtils.SERVER_HTML + "/Pages/Workform/Prolist.html";
        url += "?token=";
        url += CacheUtils.getToken();
        url += "&pid=";
        url += CacheUtils.getProjectId();
        // 日志中隐藏token
        LogUtils.e(TAG, "apply service url:" + url.replaceAll("token=[^&]*", "token=***"));
        return url;
    }

    public static String getLogisticsInfoUrl(String mainUrl) {
        String url = mainUrl;
        // A null mainUrl takes the else branch and becomes "null?token=...", since string
        // concatenation turns null into "null".
        if(url != null && url.contains("?")){
            url += "&token=";
            url += CacheUtils.getToken();
        }else{
            url += "?token=";
            url += CacheUtils.getToken();
        }
        // 日志中隐藏token
        LogUtils.e(TAG, "logistics info url:" + url.replaceAll("token=[^&]*", "token=***"));
        return url;
    }
}
