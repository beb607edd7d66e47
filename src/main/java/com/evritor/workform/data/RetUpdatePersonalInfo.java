/*
 * Result of a personal-info update: a RetBase subclass that reuses RetPersonalInfo.PersonalInfo as
 * its payload through setPersonalInfo and getPersonalInfo. print logs the base output, then either
 * "data:null" or the payload's own print.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

/**
 * 修改个人信息
 */
public class RetUpdatePersonalInfo extends RetBase {
    private static final String TAG = "UpdatePersonalInfo";
    private RetPersonalInfo.PersonalInfo mInfo;

    public RetUpdatePersonalInfo() {
        super(TAG);
    }

    public void setPersonalInfo(RetPersonalInfo.PersonalInfo info){
        mInfo = info;
    }

    public RetPersonalInfo.PersonalInfo getPersonalInfo(){
        return mInfo;
    }

    public void print() {
        super.print();
        if (mInfo == null) {
            LogUtils.d(TAG, "data:null");
        } else {
            mInfo.print();
        }
    }
}
