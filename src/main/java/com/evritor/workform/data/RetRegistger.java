/*
 * Carries the register result: a RetBase header plus a single user id string, which print logs
 * after the header, showing null when unset.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

public class RetRegistger extends RetBase {
    private static final String TAG = "Register";
    private String mUserid;

    public RetRegistger() {
        super(TAG);
    }

    public void setUserid(String userid) {
        mUserid = userid;
    }

    public String getUserid() {
        return mUserid;
    }

    @Override
    public void print() {
        super.print();
        LogUtils.d(TAG, "data:userid=" + mUserid);
    }
}
