/*
 * Wraps a list of AreaListInfo entries in a RetBase result, each entry holding five plain strings
 * with getters, setters and a print method. print runs the base print, then logs a null marker, or
 * the list size followed by each entry in order.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

public class RetAreaList extends RetBase {

    public static class AreaListInfo {
        
    	/**
    	 * A separate tag from the outer class, so entry lines and wrapper lines log under
    	 * different names.
    	 */
    	private final String TAG = "AreaListInfo";

        private String projectName;
        private String description;
        /**
         * Kept as text; nothing here parses it or checks it against the current time.
         */
        private String loseTime;
        private String auditStatus;
        private String custIdentity;
        
        public AreaListInfo() {
        }

        public void setProjectName(String name) {
            projectName = name;
        }

        public String getProjectName() {
            return projectName;
        }

        public void setDescription(String desc) {
            description = desc;
        }

        public String getDescription() {
            return description;
        }

        public void setLoseTime(String time) {
            loseTime = time;
        }

        public String getLoseTime() {
            return loseTime;
        }

        public void setAuditStatus(String s) {
            auditStatus = s;
        }

        public String getAuditStatus() {
            return auditStatus;
        }

        public void setCustIdentity(String identity) {
            custIdentity = identity;
        }

        public String getCustIdentity() {
            return custIdentity;
        }

        public void print() {
            LogUtils.d(TAG, "Info:projectName=" + projectName);
            LogUtils.d(TAG, "    :description=" + description);
            LogUtils.d(TAG, "    :loseTime=" + loseTime);
            LogUtils.d(TAG, "    :auditStatus=" + auditStatus);
            LogUtils.d(TAG, "    :custIdentity=" + custIdentity);
        }
    }

    private final static String TAG = "AreaList";
    /**
     * Null until setList is called; stored by reference, so the caller's later edits show here.
     */
    private List<AreaListInfo> mList;

    public RetAreaList() {
        super(TAG);
    }

    public void setList(List<AreaListInfo> list) {
        mList = list;
    }

    public List<AreaListInfo> getList() {
        return mList;
    }

    /**
     * An empty list logs only size=0, while a null list logs the null marker instead.
     */
    @Override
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
}
