/*
 * Builds a certification request for the identity server and parses any returned certificate
 * record into a RetCertificate. The caller chooses the identity with setIdentity and fills fields
 * through the matching setter: owner, staff, or for UIT003 company or person together with
 * setOtherType. setExtraParams can add optional image and document values. generateParams picks
 * which stored fields to send from the identity alone, so values stored by a setter that does not
 * match it are not sent.
 */
package com.evritor.workform.download;

import com.evritor.workform.data.RetCertificate;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateElement extends BaseElement {
	
	private final String TAG = "Certificate";
	private String mAction = "Action.Certificate";
	private String mUrl;
	private String mToken;
	private String mIdentity;
	private String mName;
	private String mPhone;
	private String mProperty;
	
	private String mJod;
	private String mEnterprise;
	private String mEmail;
	
	private String mBuildingId;
	private String mCause;
	
	private String mCredentialVal;
	private String mImgList;
	
	private RetCertificate mRetCertificate;

    /**
     * These five optional values are sent only when they are non-null and non-empty, whatever the
     * identity.
     */
    private String image;
    private String imageId;
    private String docCode;
    private String action;
    private String objectId;
	
	public void setIdentity(String identity){
		mIdentity = identity;
	}
	
	public void setFixedParams(String token){
		mToken = token;
	}

    public void setExtraParams(String image, String imageId, String docCode, String action, String objectId){
        this.image = image;
        this.imageId = imageId;
        this.docCode = docCode;
        this.action = action;
        this.objectId = objectId;
    }
	
	/**
	 * Several setters write the same fields (all of them mName, some mPhone, mEnterprise, mImgList
	 * or mCredentialVal). The last call wins, and fields a setter does not touch keep their
	 * earlier values.
	 */
	public void setParamsOwner(String name, String phone, String property){
		mName = name;
		mPhone = phone;
		mProperty = property;
	}
	
	/**
	 * The job argument is stored in mJod, which the UIT002 branch sends under the key job.
	 */
	public void setParamsStaff(String name, String job, String enterprise, String email, String imgList){
		mName = name;
		mJod = job;
		mEnterprise = enterprise;
		mEmail = email;
		mImgList = imgList;
	}
	
	// For identity UIT003: 1 sends company params, 0 sends person params
	private int mOtherType;
	/**
	 * Being a plain int, this starts at 0, so a UIT003 request built without setOtherType sends
	 * the person fields.
	 */
	public void setOtherType(int type){
		mOtherType = type;
	}
	
	public void setParamsOtherCompany(String name, String phone, 
			String enterprise, String credentialVal, String imgList){
		mName = name;
		mPhone = phone;
		mEnterprise = enterprise;
		mCredentialVal = credentialVal;
		mImgList = imgList;
	}
	
	public void setParamsOtherPerson(String name, String phone, 
			String buildingId, String cause, String credentialVal, String imgList){
		mName = name;
		mPhone = phone;
		mBuildingId = buildingId;
		mCause = cause;
		mCredentialVal = credentialVal;
		mImgList = imgList;
	}
	
	public RetCertificate getRet(){
		return mRetCertificate;
	}

	@Override
	public String getUrl() {
		mUrl = ConfigUtils.SERVER_IDENTITY + "/pass/certification212";
		return mUrl;
	}

	@Override
	public List<NameValuePair> generateParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// token and custName are sent for every identity, and an unrecognised identity gets no
		// other identity fields.
		params.add(new BasicNameValuePair("token", CacheUtils.getToken()));
		params.add(new BasicNameValuePair("custName", mName));
		// equals is called on the literal, so a null mIdentity falls through every branch instead
		// of throwing.
		if("UIT001".equals(mIdentity)){
			params.add(new BasicNameValuePair("custIdentity", mIdentity));
			params.add(new BasicNameValuePair("custPhone", mPhone));
			params.add(new BasicNameValuePair("userightunitId", mProperty));
		} else if("UIT002".equals(mIdentity)){
			params.add(new BasicNameValuePair("custIdentity", mIdentity));
			params.add(new BasicNameValuePair("job", mJod));
			params.add(new BasicNameValuePair("enterpriseId", mEnterprise));
			params.add(new BasicNameValuePair("email", mEmail));
			params.add(new BasicNameValuePair("imgInfoList", mImgList));
		} else if("UIT003".equals(mIdentity)){
			// For example, type 1 sends custIdentity UIT003, custPhone, enterpriseId,
			// credentialsVal and imgInfoList. Types other than 0 and 1 add no identity fields.
			if(mOtherType == 1){
				params.add(new BasicNameValuePair("custIdentity", "UIT003"));
				params.add(new BasicNameValuePair("custPhone", mPhone));
				params.add(new BasicNameValuePair("enterpriseId", mEnterprise));
				params.add(new BasicNameValuePair("credentialsVal", mCredentialVal));
				params.add(new BasicNameValuePair("imgInfoList", mImgList));
			} else if(mOtherType == 0){
				params.add(new BasicNameValuePair("custIdentity", "UIT003"));
				params.add(new BasicNameValuePair("custPhone", mPhone));
				params.add(new BasicNameValuePair("buildingId", mBuildingId));
				params.add(new BasicNameValuePair("auditDesc", mCause));
				params.add(new BasicNameValuePair("credentialsVal", mCredentialVal));
				params.add(new BasicNameValuePair("imgInfoList", mImgList));
			}
		}

        // Empty strings are treated like null and left out, so passing "" drops that extra from
        // the request.
        if(image != null && !image.equals("")){
            params.add(new BasicNameValuePair("image", image));
        }
        if(imageId != null && !imageId.equals("")){
            params.add(new BasicNameValuePair("imageId", imageId));
        }
        if(docCode != null && !docCode.equals("")){
            params.add(new BasicNameValuePair("docCode", docCode));
        }
        if(action != null && !action.equals("")){
            params.add(new BasicNameValuePair("action", action));
        }
        if(objectId != null && !objectId.equals("")){
            params.add(new BasicNameValuePair("objectId", objectId));
        }
		CacheUtils.addStatParams(params);
		
		LogUtils.d(TAG, "request:" + Utils.getRequest(mUrl, params));
		return params;
	}

	@Override
	public void parseResponse(String strRes) {
		LogUtils.d(TAG, "response:" + strRes);
		try {
			// The result object is created before parsing, so invalid JSON still leaves a non-null
			// result for getRet.
			mRetCertificate = new RetCertificate();
			
			JSONObject jObj = new JSONObject(strRes);
			
			mRetCertificate.setCode(jObj.optString("code"));
			mRetCertificate.setDescribe(jObj.optString("describe"));
			mRetCertificate.setVersionUpdate(jObj);

            // optJSONObject returns null when data is missing or is not an object, and then no
            // CertificateInfo is attached.
            JSONObject jData = jObj.optJSONObject("data");
            if(jData != null){
                RetCertificate.CertificateInfo certificateInfo = new RetCertificate.CertificateInfo();
                // The info is attached before its fields are copied, each as a string through
                // optString, so any missing key becomes "".
                mRetCertificate.setCertificateInfo(certificateInfo);
                certificateInfo.setId(jData.optString("id"));
                certificateInfo.setObjectType(jData.optString("objectType"));
                certificateInfo.setObjectId(jData.optString("objectId"));
                certificateInfo.setQrType(jData.optString("qrType"));
                certificateInfo.setQrNum(jData.optString("qrNum"));
                certificateInfo.setQrVal(jData.optString("qrVal"));
                certificateInfo.setEffTime(jData.optString("effTime"));
                certificateInfo.setLoseTime(jData.optString("loseTime"));
                certificateInfo.setValidTims(jData.optString("validTims"));
                certificateInfo.setUseTimes(jData.optString("useTimes"));
                certificateInfo.setSurTimes(jData.optString("surTimes"));
                certificateInfo.setPreUseTime(jData.optString("preUseTime"));
                certificateInfo.setGoUrl(jData.optString("goUrl"));
                certificateInfo.setgoType(jData.optString("goType"));
                certificateInfo.setGoPara(jData.optString("goPara"));
                certificateInfo.setStatus(jData.optString("status"));
                certificateInfo.setTimeStamp(jData.optString("timeStamp"));
                certificateInfo.setCreateBy(jData.optString("createBy"));
                certificateInfo.setCreateTime(jData.optString("createTime"));
                certificateInfo.setModifyBy(jData.optString("modifyBy"));
                certificateInfo.setModifyTime(jData.optString("modifyTime"));
                certificateInfo.setAuditDesc(jData.optString("auditDesc"));
            }
			
			mRetCertificate.print();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getAction() {
		return mAction + getId();
	}
}
