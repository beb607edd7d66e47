/*
 * Holds one company from a search reply; the fields have no setters, so they are filled only by
 * deserialization, and print logs both.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

/**
 * 企业搜索结果（Gson bean）
 */
public class CompanySearchBean {
	private static final String TAG = "CompanySearch";
	private String id;
	private String enterpriseName;

	public String getId() {
		return id;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void print() {
		LogUtils.d(TAG, "company:id=" + id + ",enterpriseName=" + enterpriseName);
	}
}
