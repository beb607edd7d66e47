/*
 * Wraps one account record in a RetBase result object. The nested AccountInfo holds a user id, a
 * system account, a phone number and two e-mail strings, and it implements Serializable so it can
 * go through Java serialization. The outer print runs the base print first, then logs the record
 * or a null marker.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;

public class RetAccountInfo extends RetBase {

    public static class AccountInfo implements Serializable {
        
		/**
		 * Fixed stream identifier, so serialized data stays readable after compatible changes to
		 * the class.
		 */
		private static final long serialVersionUID = -5001847912026489859L;
		private final String TAG = "AccountInfo";
        private String userId;
        private String tel;
        private String pEmail;
        private String cEmail;
        private String sysAccount;

        public AccountInfo() {
        }

        public void setUserId(String uId) {
            userId = uId;
        }

        public String getUserId() {
            return userId;
        }

        public void setSysAccount(String account) {
            sysAccount = account;
        }

        public String getSysAccount() {
            return sysAccount;
        }

        public void setTel(String t) {
            tel = t;
        }

        public String getTel() {
            return tel;
        }

        public void setPEmail(String e) {
            pEmail = e;
        }

        public String getPEmail() {
            return pEmail;
        }

        public void setCEmail(String e) {
            cEmail = e;
        }

        public String getCEmail() {
            return cEmail;
        }

        public void print() {
            LogUtils.d(TAG, "info:userId=" + userId);
            LogUtils.d(TAG, "    :sysAccount=" + sysAccount);
            LogUtils.d(TAG, "    :tel=" + tel);
            LogUtils.d(TAG, "    :pEmail=" + pEmail);
            LogUtils.d(TAG, "    :cEmail=" + cEmail);
        }
    }

    private final static String TAG = "AccountInfo";

    public RetAccountInfo() {
        // Passes the shared tag to the RetBase constructor.
        super(TAG);
    }

    private AccountInfo mInfo;

    public void setAccountInfo(AccountInfo info) {
        mInfo = info;
    }

    public AccountInfo getAccountInfo() {
        return mInfo;
    }

    @Override
    public void print() {
        super.print();

        // The record is optional; a missing one is logged as null rather than dereferenced.
        if (mInfo == null) {
            LogUtils.d(TAG, "data:null");
        } else {
            mInfo.print();
        }
    }

}
