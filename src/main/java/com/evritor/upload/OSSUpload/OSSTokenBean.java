package com.evritor.upload.OSSUpload;

/**
 * STS临时凭证 (Gson bean of the getSTSToken reply)
 */
public class OSSTokenBean {
	/**
	 * There are no accessors; Gson fills these fields by their JSON names.
	 */
	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	private String expiration;
}
