/*
 * Reply holder that carries nothing beyond RetBase's code and description.
 */
package com.evritor.workform.data;

/**
 * <获取授权>
 * 
 * @Description: <获取授权>
 */
public class RetGetAuth extends RetBase {
    private static final String TAG = "GetAuth";
    
    public RetGetAuth() {
        super(TAG);
    }
    
}
