/*
 * Base for reply holders that keeps the log tag, reply code and description used by every
 * subclass. It also holds optional update details, which setVersionUpdate reads from a reply JSON
 * object. Subclasses pass their tag to the constructor, and most of them call print first so the
 * head line comes before their own data.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <网络接口返回数据基类>
 * @Description: <网络接口返回数据基类>
 */
public class RetBase {
    
    private final String TAG;
    /**
     * Initialised to empty strings, so getCode and getDescribe return non-null until a setter
     * passes null.
     */
    private String code = "";
    private String describe = "";

    public RetBase(String tag) {
        TAG = tag;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getDescribe() {
        return describe;
    }

    public void print() {
        LogUtils.d(TAG, "head:" + code + "," + describe);
    }

    /**
     * 清理各项数据
     */
    public void clear() {
        
    }
    
    
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 版本更新相关接口
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private String upVersion;
    private String upUrl;
    private String[] upList;

    public void setUpVersion(String version) {
        upVersion = version;
    }

    public String getUpVersion() {
        return upVersion;
    }

    public void setUpUrl(String url) {
        upUrl = url;
    }

    public String getUpUrl() {
        return upUrl;
    }

    public void setUpList(String[] list) {
        upList = list;
    }

    public String[] getUpList() {
        return upList;
    }

    /**
     * ret must be non-null. The data object is read only when the reply's code equals one of the
     * two strings checked; any other or missing code leaves every field unchanged. For data
     * holding lastVersion, url and a two-item updateList, upVersion and upUrl are set and upList
     * becomes a two-element array. A missing or empty updateList leaves upList as it was.
     */
    public void setVersionUpdate(JSONObject ret) {
        String code = ret.optString("code");
        if (code.equals("10001") || code.equals("10002")) {
            JSONObject data = ret.optJSONObject("data");
            if (data != null) {
                setUpVersion(data.optString("lastVersion"));
                setUpUrl(data.optString("url"));
                JSONArray list = data.optJSONArray("updateList");
                if (list != null && list.length() > 0) {
                    String[] str = new String[list.length()];
                    for (int i = 0; i < list.length(); i++) {
                        str[i] = list.optString(i);
                    }
                    setUpList(str);
                }
            }
        }
    }

    /**
     * Logs the head line, then the version and url, then either each list item with its index or a
     * null marker.
     */
    public void printVersionUpdate() {
        print();
        LogUtils.d(TAG, "lastVersion=" + upVersion);
        LogUtils.d(TAG, "url=" + upUrl);
        if (upList == null) {
            LogUtils.d(TAG, "updateList=null");
        } else {
            for (int i = 0; i < upList.length; i++) {
                LogUtils.d(TAG, "updateList " + i + ":" + upList[i]);
            }
        }
    }
}
