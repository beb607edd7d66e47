/*
 * Fetches the user's authorization entries from the identity server and parses them into a
 * RetAreaList2 of AreaListInfo2, where each entry may carry a CusReviewInfo with the review record
 * behind it. The flow is the same as for the other elements: getUrl, then generateParams, then
 * parseResponse with the server text, then getRet. getUrl has to come before generateParams for
 * the log to show the address.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetAreaList2;
import com.evritor.workform.data.RetAreaList2.AreaListInfo2;
import com.evritor.workform.data.RetAreaList2.CusReviewInfo;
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

public class AreaListElement2 extends BaseElement{
    private final String TAG = "AreaList2";
    private String mAction = "Action.AreaList2";
    private String mUrl;
    private String mToken;
    private RetAreaList2 mRetAreaList;

    public void setFixedParams(String token) {
        mToken = token;
    }

    public RetAreaList2 getRet() {
        return mRetAreaList;
    }

    @Override
    public String getUrl() {
        mUrl = ConfigUtils.SERVER_IDENTITY + "/pass/getAuthsList";
        return mUrl;
    }

    @Override
    public List<NameValuePair> generateParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Token comes from CacheUtils at build time, followed by the shared stat params.
        params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
        CacheUtils.addStatParams(params);
        LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
        return params;
    }

    @Override
    public void parseResponse(String resp) {
        LogUtils.d(TAG, "response:" + resp);
        try {
            // A new result is created before parsing, so unparseable text leaves an object with no
            // code, describe or list.
            mRetAreaList = new RetAreaList2();
            JSONObject obj = new JSONObject(resp);
            mRetAreaList.setCode(obj.optString("code"));
            mRetAreaList.setDescribe(obj.optString("describe"));
            mRetAreaList.setVersionUpdate(obj);

            // If "data" is missing or not an array, setList is not called at all.
            JSONArray data = obj.optJSONArray("data");
            if (null != data) {
                List<AreaListInfo2> list = new ArrayList<AreaListInfo2>();
                // The list is attached before the loop, so entries parsed before an exception
                // remain in the result.
                mRetAreaList.setList(list);
                for (int i = 0; i < data.length(); i++) {
                    // getJSONObject throws on a non-object element, which abandons the remaining
                    // elements and the print call; e.g. [obj, "x", obj] keeps only the first
                    // entry.
                    JSONObject item = data.getJSONObject(i);
                    if (null != item) {
                        AreaListInfo2 areaListInfo = new AreaListInfo2();
                        areaListInfo.setCid(item.optString("cid"));
                        areaListInfo.setCname(item.optString("cname"));
                        areaListInfo.setLoseTime(item.optString("loseTime"));
                        areaListInfo.setAStatus(item.optString("aStatus"));
                        areaListInfo.setLleave(item.optString("lleave"));
                        areaListInfo.setLstatus(item.optString("lstatus"));
                        areaListInfo.setIdentity(item.optString("identity"));
                        // Scalar fields are read with optString, so absent keys become empty
                        // strings instead of failing the parse.
                        areaListInfo.setProjectName(item.optString("projectName"));

                        // "cusReview" is optional: when absent or not an object, the entry is
                        // still added, without a review.
                        JSONObject cusReviewData = item.optJSONObject("cusReview");
                        if (null != cusReviewData) {
                            CusReviewInfo cusReview = new CusReviewInfo();
                            cusReview.setId(cusReviewData.optString("id"));
                            cusReview.setObjectId(cusReviewData.optString("objectId"));
                            cusReview.setBuildingId(cusReviewData.optString("buildingId"));
                            cusReview.setEnterpriseId(cusReviewData.optString("enterpriseId"));
                            cusReview.setUserightunitId(cusReviewData.optString("userightunitId"));
                            cusReview.setCustName(cusReviewData.optString("custName"));
                            cusReview.setCustPhone(cusReviewData.optString("custPhone"));
                            cusReview.setCredentialsVal(cusReviewData.optString("credentialsVal"));
                            cusReview.setJob(cusReviewData.optString("job"));
                            cusReview.setEmail(cusReviewData.optString("email"));
                            cusReview.setAuditDesc(cusReviewData.optString("auditDesc"));
                            cusReview.setImage(cusReviewData.optString("image"));
                            cusReview.setImageId(cusReviewData.optString("imageId"));
                            // Review fields are also optString values, so a partial review object
                            // still yields a CusReviewInfo with empty text for the missing keys.
                            cusReview.setDocCode(cusReviewData.optString("docCode"));

                            areaListInfo.setCusReview(cusReview);
                        }

                        list.add(areaListInfo);

                    }

                }
            }
            mRetAreaList.print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAction() {
        // Action name plus instance id, e.g. "Action.AreaList2_5".
        return mAction + getId();
    }
}
