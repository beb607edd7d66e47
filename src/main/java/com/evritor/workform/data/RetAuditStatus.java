/*
 * Holds a reply carrying a list of RetLogin.IdentityInfo records, alongside the code and
 * description from RetBase.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

/**
 * <审核状态接口>
 * 
 * @Description: <审核状态接口返回信息>
 */
public class RetAuditStatus extends RetBase {

    private static final String TAG = "AuditStatus";

    private List<RetLogin.IdentityInfo> mIdentityList;

    public RetAuditStatus() {
        super(TAG);
    }

    public void setIdentity(List<RetLogin.IdentityInfo> list) {
        mIdentityList = list;
    }

    public List<RetLogin.IdentityInfo> getIdentity() {
        return mIdentityList;
    }

    /**
     * Logs only the identity list and not RetBase's head line. Each element must be non-null
     * because print is called on it directly.
     */
    public void print() {
        if (mIdentityList == null) {
            LogUtils.d(TAG, "identity:null");
        } else {
            LogUtils.d(TAG, "identity:size=" + mIdentityList.size());
            for (int i = 0; i < mIdentityList.size(); i++) {
                mIdentityList.get(i).print();
            }
        }
    }

}
