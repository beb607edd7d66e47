/*
 * Fetches bucket info once through the subclass's getBucketBean and keeps it for later callers.
 */
package com.evritor.upload.OSSUpload;

/**
 * OSS桶信息提供
 */
public abstract class OSSBucketProvider {
    private volatile OSSBucketBean mOssBucketBean;

    /**
     * Synchronized so concurrent callers cause one fetch; a null result is not kept, so the next
     * call fetches again.
     */
    public synchronized OSSBucketBean getValidBucketBean() {
        if (mOssBucketBean == null) {
            mOssBucketBean = getBucketBean();
        }
        return mOssBucketBean;
    }
    /**
     * 获取桶信息
     */
    public abstract OSSBucketBean getBucketBean();
}
