/*
 * Reply holder with only the code and description it inherits from RetBase.
 */
package com.evritor.workform.data;

/**
 * <绑定推送id数据接口>
 * 
 * @Description: <绑定推送id数据接口返回信息>
 */
public class RetBindPushId extends RetBase {

    private static final String TAG = "BindPushId";

    public RetBindPushId() {
        super(TAG);
    }
}
