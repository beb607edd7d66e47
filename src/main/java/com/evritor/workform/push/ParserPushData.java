/*
 * Turns the JSON text of a push payload into a Serializable PushInfo, which travels in intent
 * extras and can be cached. parseData copies seven string fields. A missing key becomes an empty
 * string through optString. Malformed JSON is caught, leaving every field null. PushInfo's helper
 * methods then classify the message by exact string matches on its sound, page and busType values.
 */
package com.evritor.workform.push;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserPushData {
	
	public static PushInfo parseData(String data) {
		PushInfo info = new PushInfo();
		try {
			JSONObject ret = new JSONObject(data);
			info.setSound(ret.optString("sound"));
			info.setPage(ret.optString("page"));
			info.setTitle(ret.optString("title"));
			// The payload's "context" key is stored as the content, which becomes the notification
			// text.
			info.setContent(ret.optString("context"));
			info.setH5Url(ret.optString("h5Url"));
			info.setBusType(ret.optString("busType"));
			info.setSubId(ret.optString("subId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		info.print();
		return info;
	}
	
	/**
	 * Serializable so it can be put in intent extras and read back with getSerializableExtra.
	 */
	public static class PushInfo implements Serializable {
        private final String TAG = "PUSH";
		/**
		 * Fixes the serialized form's version so an instance written to an intent can be read back
		 * as the same class.
		 */
		private static final long serialVersionUID = -516988541478864399L;
		private String mSound;
		private String mPage;
		private String mTitle;
		private String mContent;
		private String mH5Url;
		private String mBusType;
		private String mSubId;
		
		public void setSound(String sound) {
			mSound = sound;
		}
		
		public String getSound() {
			return mSound;
		}
		
		public void setPage(String page) {
			mPage = page;
		}
		
		public String getPage() {
			return mPage;
		}
		
		public void setTitle(String title) {
			mTitle = title;
		}
		
		public String getTitle() {
			return mTitle;
		}
		
		public void setContent(String content) {
			mContent = content;
		}
		
		public String getContent() {
			return mContent;
		}
		
		public void setH5Url(String h5Url) {
			mH5Url = h5Url;
		}
		
		public String getH5Url() {
			return mH5Url;
		}
		
		public String getBusType() {
			return mBusType;
		}
		
		public void setBusType(String busType) {
			mBusType = busType;
		}
		
		public String getSubId() {
			return mSubId;
		}
		
		public void setSubId(String subId) {
			mSubId = subId;
		}

        public void print() {
            LogUtils.d(TAG, "info:sound=" + mSound);
            LogUtils.d(TAG, "    :page=" + mPage);
            LogUtils.d(TAG, "    :title=" + mTitle);
            LogUtils.d(TAG, "    :content=" + mContent);
            LogUtils.d(TAG, "    :h5Url=" + mH5Url);
            LogUtils.d(TAG, "    :busType=" + mBusType);
            LogUtils.d(TAG, "    :subId=" + mSubId);
		}
		
		/**
		 * Returns 1 only for that exact sound file name and 0 for anything else, null included;
		 * the notification and PushDemoReceiver both decide on this value.
		 */
		public int getPlaySound() {
			if("new_ticket_male.caf".equals(mSound))
				return 1;
			return 0;
		}

        /**
         * The literal is compared against the field, so a null page simply gives false; the same
         * holds for the two checks below.
         */
        public boolean isSaloonNotice() {
            if("wo_saloon_list".equals(mPage)) {
                return true;
            }
            return false;
        }

        public boolean isTicketNotice() {
            if("wo_accept_list".equals(mPage)) {
                return true;
            }
            return false;
        }

        public boolean isRefundNotice() {
            if("Refund_Notice_C".equals(mBusType)) {
                return true;
            }
            return false;
        }
	}

}
