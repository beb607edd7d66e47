/*
 * Requests the after-sales service records of one subscription and parses them into a
 * RetAftermarket whose list holds AftermarketInfo entries, each optionally carrying one
 * AftermarketSubInfo. setParams must supply the subscription id before generateParams builds the
 * form. getUrl should run before generateParams so that the logged request shows the address. Each
 * parseResponse call rebuilds the result, which getRet then hands out.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetAftermarket;
import com.evritor.workform.data.RetAftermarket.AftermarketInfo;
import com.evritor.workform.data.RetAftermarket.AftermarketSubInfo;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AftermarketElement extends BaseElement{
    private final String TAG = "Aftermarket";
    private String mAction = "Action.Aftermarket";
    private String mUrl;
    private String mToken;
    private String mSubId;
    private RetAftermarket mRet;

    public void setFixedParams(String token) {
        mToken = token;
    }

    /**
     * The id stored here goes out as "subscribeId"; if this is never called the pair carries null.
     */
    public void setParams(String subid) {
        mSubId = subid;
    }

    public RetAftermarket getRet() {
        return mRet;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_PERSONAL + "/subscribe/getSubCustSerivceInfoList";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("subscribeId", mSubId));
        // The token is read from CacheUtils when the params are built.
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String resp) {
        LogUtils.d(TAG, "response:" + resp);
        try {
            // Created before the JSON is parsed, so unparseable text still leaves a non-null but
            // empty result.
            mRet = new RetAftermarket();
            JSONObject obj = new JSONObject(resp);
            mRet.setCode(obj.optString("code"));
            mRet.setDescribe(obj.optString("describe"));
            mRet.setVersionUpdate(obj);

            // optJSONArray gives null when "data" is missing or not an array; then setList is
            // never called, so a missing list stays distinguishable from an empty array.
            JSONArray data = obj.optJSONArray("data");
            if (null != data) {
                List<AftermarketInfo> list = new ArrayList<AftermarketInfo>();
                // The list is attached first and filled in place.
                mRet.setList(list);
                for (int i = 0; i < data.length(); i++) {
                    // optJSONObject returns null for entries that are not objects, so they are
                    // skipped instead of ending the parse; e.g. [obj, 5, obj] yields two entries.
                    JSONObject item = data.optJSONObject(i);
                    if (null != item) {
                        AftermarketInfo info = new AftermarketInfo();
                        info.setId(item.optString("id"));
                        info.setSubscribeId(item.optString("subscribeId"));
                        info.setType(item.optString("type"));
                        info.setDescribe(item.optString("describe"));
                        info.setIsagree(item.optString("isagree"));
                        info.setIsfinish(item.optString("isfinish"));
                        info.setCustName(item.optString("custName"));
                        info.setCustTel(item.optString("custTel"));
                        info.setImgPath(item.optString("imgPath"));

                        // Sub info is read only from the nested path subInfo.subscribes; if either
                        // level is missing, the entry is still added, just without sub info.
                        JSONObject subInfo = item.optJSONObject("subInfo");
                        if (null != subInfo) {
                            JSONObject subscribes = subInfo.optJSONObject("subscribes");
                            if (null != subscribes) {
                                AftermarketSubInfo subInfo2 = new AftermarketSubInfo();
                                subInfo2.setId(subscribes.optString("id"));
                                subInfo2.setSubject(subscribes.optString("subject"));
                                subInfo2.setWoId(subscribes.optString("woId"));
                                subInfo2.setSubscribeCode(subscribes.optString("subscribeCode"));
                                subInfo2.setPayType(subscribes.optString("payType"));
                                subInfo2.setPayPrice(subscribes.optString("payPrice"));
                                subInfo2.setDesc(subscribes.optString("desc"));

                                info.setSubInfo(subInfo2);
                            }
                        }

                        list.add(info);
                    }

                }
            }
            mRet.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        // Produces e.g. "Action.Aftermarket_2" when generateId last gave this instance "_2".
        return mAction + getId();
    }
}
