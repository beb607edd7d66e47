/*
 * Plain holder of a bucket name and a key, accessed only through its getters and setters.
 */
package com.evritor.upload.OSSUpload;

/**
 * 上传图片的桶和目录
 */
public class OSSBucketBean {
	private String bucket;
	private String key;

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
