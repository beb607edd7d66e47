/*
 * Holds a reply carrying a single certificate record. RetCertificate adds one optional
 * CertificateInfo to RetBase's code and description. CertificateInfo is a serializable holder of
 * twenty-two string fields, each set through its own setter. print logs the head line, then either
 * a null marker or every field of the record.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;

/**
 * <产权证接口>
 * 
 * @Description: <产权证接口返回信息>
 */
public class RetCertificate extends RetBase {

    private static final String TAG = "Certificate";

    /**
     * Null until setCertificateInfo runs, and print logs "data:null" in that case.
     */
    private CertificateInfo mCertificateInfo;

    public RetCertificate() {
        super(TAG);
    }

    /**
     * Stores the reference passed in; passing null makes print report data:null again.
     */
    public void setCertificateInfo(CertificateInfo info) {
        mCertificateInfo = info;
    }

    /**
     * Returns null when no record was set, so callers must check before reading fields.
     */
    public CertificateInfo getCertificateInfo() {
        return mCertificateInfo;
    }

    /**
     * Logs the head line first through RetBase.print, then the record's lines under the
     * CertificateInfo tag.
     */
    public void print() {
        super.print();
        if (mCertificateInfo == null) {
            LogUtils.d(TAG, "data:null");
        } else {
            mCertificateInfo.print();
        }
    }

    /**
     * Every field is a String with no default, including times, counts and status. Nothing here
     * parses or compares them, and getters return null for unset fields.
     */
    public static class CertificateInfo implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 6970698740235478801L;
        /**
         * Instance constant used only by print below.
         */
        private final String TAG = "CertificateInfo";

        private String id;
        private String objectType;
        private String objectId;
        private String qrType;
        private String qrNum;
        private String qrVal;
        /**
         * effTime, loseTime, preUseTime, createTime, modifyTime and timeStamp are kept as text, so
         * any ordering or expiry check has to parse them outside this class.
         */
        private String effTime;
        private String loseTime;
        /**
         * validTims, useTimes and surTimes are strings too, so any arithmetic between them has to
         * convert them first. Names such as validTims are used as spelled, and their accessors
         * follow them exactly.
         */
        private String validTims;
        private String useTimes;
        private String surTimes;
        private String preUseTime;
        /**
         * goUrl, goType and goPara are stored independently, and this class never combines them.
         */
        private String goUrl;
        private String goType;
        private String goPara;
        /**
         * status is free text here; this class defines no set of allowed values.
         */
        private String status;
        private String timeStamp;
        private String createBy;
        private String createTime;
        private String modifyBy;
        private String modifyTime;
        private String auditDesc;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }

        public void setObjectType(String objectType) {
            this.objectType = objectType;
        }

        public String getObjectType() {
            return this.objectType;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public String getObjectId() {
            return this.objectId;
        }

        public void setQrType(String qrType) {
            this.qrType = qrType;
        }

        public String getQrType() {
            return this.qrType;
        }

        public void setQrNum(String qrNum) {
            this.qrNum = qrNum;
        }

        public String getQrNum() {
            return this.qrNum;
        }

        public void setQrVal(String qrVal) {
            this.qrVal = qrVal;
        }

        public String getQrVal() {
            return this.qrVal;
        }

        public void setEffTime(String effTime) {
            this.effTime = effTime;
        }

        public String getEffTime() {
            return this.effTime;
        }

        public void setLoseTime(String loseTime) {
            this.loseTime = loseTime;
        }

        public String getLoseTime() {
            return this.loseTime;
        }

        public void setValidTims(String validTims) {
            this.validTims = validTims;
        }

        public String getValidTims() {
            return this.validTims;
        }

        public void setUseTimes(String useTimes) {
            this.useTimes = useTimes;
        }

        public String getUseTimes() {
            return this.useTimes;
        }

        public void setSurTimes(String surTimes) {
            this.surTimes = surTimes;
        }

        public String getSurTimes() {
            return this.surTimes;
        }

        public void setPreUseTime(String preUseTime) {
            this.preUseTime = preUseTime;
        }

        public String getPreUseTime() {
            return this.preUseTime;
        }

        public void setGoUrl(String goUrl) {
            this.goUrl = goUrl;
        }

        public String getGoUrl() {
            return this.goUrl;
        }

        /**
         * The accessors for goType are spelled setgoType and getgoType with a lowercase g, unlike
         * the other pairs, so callers must use that exact casing.
         */
        public void setgoType(String goType) {
            this.goType = goType;
        }

        public String getgoType() {
            return this.goType;
        }

        public void setGoPara(String goPara) {
            this.goPara = goPara;
        }

        public String getGoPara() {
            return this.goPara;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return this.status;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getTimeStamp() {
            return this.timeStamp;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public String getCreateBy() {
            return this.createBy;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public void setModifyBy(String modifyBy) {
            this.modifyBy = modifyBy;
        }

        public String getModifyBy() {
            return this.modifyBy;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

        public String getModifyTime() {
            return this.modifyTime;
        }

        public void setAuditDesc(String auditDesc) {
            this.auditDesc = auditDesc;
        }

        public String getAuditDesc() {
            return this.auditDesc;
        }

        /**
         * Logs twenty-two lines, one per field in declaration order. The first is prefixed "INFO:"
         * in capitals, while the other holders in this package use "info:" or their own label.
         */
        public void print() {
            LogUtils.d(TAG, "INFO:id=" + id);
            LogUtils.d(TAG, "    :objectType=" + objectType);
            LogUtils.d(TAG, "    :objectId=" + objectId);
            LogUtils.d(TAG, "    :qrType=" + qrType);
            LogUtils.d(TAG, "    :qrNum=" + qrNum);
            LogUtils.d(TAG, "    :qrVal=" + qrVal);
            LogUtils.d(TAG, "    :effTime=" + effTime);
            LogUtils.d(TAG, "    :loseTime=" + loseTime);
            LogUtils.d(TAG, "    :validTims=" + validTims);
            LogUtils.d(TAG, "    :useTimes=" + useTimes);
            LogUtils.d(TAG, "    :surTimes=" + surTimes);
            LogUtils.d(TAG, "    :preUseTime=" + preUseTime);
            LogUtils.d(TAG, "    :goUrl=" + goUrl);
            LogUtils.d(TAG, "    :goType=" + goType);
            LogUtils.d(TAG, "    :goPara=" + goPara);
            LogUtils.d(TAG, "    :status=" + status);
            LogUtils.d(TAG, "    :timeStamp=" + timeStamp);
            LogUtils.d(TAG, "    :createBy=" + createBy);
            LogUtils.d(TAG, "    :createTime=" + createTime);
            LogUtils.d(TAG, "    :modifyBy=" + modifyBy);
            LogUtils.d(TAG, "    :modifyTime=" + modifyTime);
            LogUtils.d(TAG, "    :auditDesc=" + auditDesc);
        }

    }
}
