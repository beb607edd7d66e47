/*
 * Specializes SortListAdapter for enterprise names, passing the context to its constructor and
 * adding setSourceList for RetEnterprise.EnterpriseInfo lists.
 */
package com.evritor.workform.adapter;

import android.content.Context;

import com.evritor.workform.data.RetEnterprise;

import java.util.List;

/**
 * 企业名称列表list adapter，基于字母表排序实现
 *
 */
public class CompanyListAdapter extends SortListAdapter {

    public CompanyListAdapter(Context context) {
        super(context);
    }

    public void setSourceList(List<RetEnterprise.EnterpriseInfo> list) {
    }
}
