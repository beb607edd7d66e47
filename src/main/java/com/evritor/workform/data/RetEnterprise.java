/*
 * Holds a reply listing enterprises. Each EnterpriseInfo extends SortBean and supplies its
 * enterprise name as the sort name, so the list can be passed to code that works on SortBean
 * items. print logs the head line, the size and each entry.
 */
package com.evritor.workform.data;

import com.custom.view.sortlistview.SortBean;
import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

/**
 * <企业列表数据接口>
 * 
 * @Description: <企业列表数据接口返回信息>
 */
public class RetEnterprise extends RetBase {

    private static final String TAG = "Enterprise";

    private List<EnterpriseInfo> mList;

    public RetEnterprise() {
        super(TAG);
    }

    public void setList(List<EnterpriseInfo> list) {
        mList = list;
    }

    public List<EnterpriseInfo> getList() {
        return mList;
    }

    /**
     * Every element must be non-null because print is called on it directly.
     */
    public void print() {
        super.print();
        if (mList == null) {
            LogUtils.d(TAG, "data:null");
        } else {
            LogUtils.d(TAG, "data:size=" + mList.size());
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).print();
            }
        }
    }

    public static class EnterpriseInfo extends SortBean implements Serializable {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = -6740717732792783088L;
        private final String TAG = "EnterpriseInfo";

        private String id;
        private String enterpriseName;
        /**
         * Defaults to false until setExist runs.
         */
        private boolean exist;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }

        public void setEnterpriseName(String name) {
            this.enterpriseName = name;
        }

        public String getEnterpriseName() {
            return this.enterpriseName;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }

        public boolean getExist() {
            return this.exist;
        }

        /**
         * Logs three lines, padding the labels so the field names line up.
         */
        public void print() {
            LogUtils.d(TAG, "EnterpriseInfo:id=" + id);
            LogUtils.d(TAG, "              :enterpriseName=" + enterpriseName);
            LogUtils.d(TAG, "              :exist=" + exist);
        }

        @Override
        public String getSortName() {
            return enterpriseName;
        }
    }
}
