/*
 * A RetBase result with no fields of its own beyond the "VerifyAuth" tag.
 */
package com.evritor.workform.data;

/**
 * 用户验证码撞库
 */
public class RetVerifyAuth extends RetBase {
    private static final String TAG = "VerifyAuth";

    public RetVerifyAuth() {
        super(TAG);
    }
}
