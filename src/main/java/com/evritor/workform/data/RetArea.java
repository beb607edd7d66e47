/*
 * Carries a flat list of area records as a RetBase result. Each AreaInfo is a Serializable bundle
 * of strings, among them an id, a pid, names, codes, a status and creation and modification
 * details. buildName is the value AreaNode shows as a node's name through getName and printSelf.
 * print runs the base print, then logs the list size and every record in order.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

public class RetArea extends RetBase {

    public static class AreaInfo implements Serializable {
    	
		/**
		 * Fixed stream identifier, so serialized records stay readable after compatible changes to
		 * the class.
		 */
		private static final long serialVersionUID = -6333049501118416632L;
		/**
		 * An instance field that is neither static nor transient, so the tag string is written
		 * with each serialized record.
		 */
		private final String TAG = "AreaInfo";
        private String id;
        private String pid;
        /**
         * Read by AreaNode.getName and AreaNode.printSelf; a null value there yields null, not the
         * empty fallback, because that fallback covers only a missing record.
         */
        private String buildName;
        private String buildCode;
        private String type;
        private String operationType;
        /**
         * Kept as a string, so any comparison of versions is left to the caller's own text
         * handling.
         */
        private String version;
        private String status;
        /**
         * This field and every creation and modification time are raw strings, with no parsing or
         * format check.
         */
        private String timeStamp;
        private String createBy;
        private String createTime;
        private String modifyBy;
        private String modifyTime;
        private String shortName;
        /**
         * Both name variants are stored exactly as given, with no conversion between them.
         */
        private String pingyinName;
        private String ipingyinName;

        public AreaInfo() {
        }

        public void setId(String i) {
            id = i;
        }

        public String getId() {
            return id;
        }

        public void setPid(String i) {
            pid = i;
        }

        public String getPid() {
            return pid;
        }

        public void setBuildName(String name) {
            buildName = name;
        }

        public String getBuildName() {
            return buildName;
        }

        public void setBuildCode(String code) {
            buildCode = code;
        }

        public String getBuildCode() {
            return buildCode;
        }

        public void setType(String t) {
            type = t;
        }

        public String getType() {
            return type;
        }

        public void setOperationType(String t) {
            operationType = t;
        }

        public String getOperationType() {
            return operationType;
        }

        public void setVersion(String v) {
            version = v;
        }

        public String getVersion() {
            return version;
        }

        public void setStatus(String s) {
            status = s;
        }

        public String getStatus() {
            return status;
        }

        public void setTimeStamp(String time) {
            timeStamp = time;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setCreateBy(String by) {
            createBy = by;
        }

        public String getCreateBy() {
            return createBy;
        }

        public void setCreateTime(String time) {
            createTime = time;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setModifyBy(String by) {
            modifyBy = by;
        }

        public String getModifyBy() {
            return modifyBy;
        }

        public void setModifyTime(String time) {
            modifyTime = time;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public void setShortName(String name) {
            shortName = name;
        }

        public String getShortName() {
            return shortName;
        }

        public void setPingyinName(String name) {
            pingyinName = name;
        }

        public String getPingyinName() {
            return pingyinName;
        }

        public void setIpingyinName(String name) {
            ipingyinName = name;
        }

        public String getIpingyinName() {
            return ipingyinName;
        }

        /**
         * Logs the id first, then each other field indented beneath it; null fields print as the
         * text null.
         */
        public void print() {
            LogUtils.d(TAG, "AreaInfo:id=" + id);
            LogUtils.d(TAG, "        :pid=" + pid);
            LogUtils.d(TAG, "        :buildName=" + buildName);
            LogUtils.d(TAG, "        :buildCode=" + buildCode);
            LogUtils.d(TAG, "        :type=" + type);
            LogUtils.d(TAG, "        :operationType=" + operationType);
            LogUtils.d(TAG, "        :version=" + version);
            LogUtils.d(TAG, "        :status=" + status);
            LogUtils.d(TAG, "        :timeStamp=" + timeStamp);
            LogUtils.d(TAG, "        :createBy=" + createBy);
            LogUtils.d(TAG, "        :createTime=" + createTime);
            LogUtils.d(TAG, "        :modifyBy=" + modifyBy);
            LogUtils.d(TAG, "        :modifyTime=" + modifyTime);
            LogUtils.d(TAG, "        :shortName=" + shortName);
            LogUtils.d(TAG, "        :pingyinName=" + pingyinName);
            LogUtils.d(TAG, "        :ipingyinName=" + ipingyinName);
        }

    }

    private final static String TAG = "Area";
    /**
     * Null until setList is called; stored by reference rather than copied.
     */
    private List<AreaInfo> mList;

    public RetArea() {
        super(TAG);
    }

    public void setList(List<AreaInfo> list) {
        mList = list;
    }

    public List<AreaInfo> getList() {
        return mList;
    }

    /**
     * Runs the base print first; a null list logs a marker, otherwise the size and then each
     * record, so an empty list logs only size=0.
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
