/*
 * Models a company-search (搜索公司) result: a RetBase header plus a list of CompanySearchBean
 * entries. print logs a size line and every entry, or data:null when no list was set.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

/**
 * 搜索公司
 */
public class RetSearchCompany extends RetBase {
    private static final String TAG = "SearchCompany";
    private List<CompanySearchBean> mList;

    public RetSearchCompany() {
        super(TAG);
    }

    public void setList(List<CompanySearchBean> list) {
        mList = list;
    }

    public List<CompanySearchBean> getList() {
        return mList;
    }

    @Override
    public void print() {
        super.print();
        if(mList==null) {
            LogUtils.d(TAG, "data:null");
        } else {
            LogUtils.d(TAG, "data:size=" + mList.size());
            for(int i=0;i<mList.size();i++) {
                mList.get(i).print();
            }
        }
    }

}
