/*
 * Holds one parsed reply that lists area entries, and each entry may carry one review record.
 * RetAreaList2 adds the entry list to the code and description kept by RetBase. AreaListInfo2 and
 * CusReviewInfo are plain serializable holders of strings, filled one field at a time through
 * their setters. Nothing here parses JSON or checks values, so callers build the objects. print
 * walks the tree from the top: the head line, then each entry, then that entry's review.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

/**
 * <获取小区的认证列表返回信息>
 * 
 * @Description: <获取小区的认证列表返回信息>
 */
public class RetAreaList2 extends RetBase {

    /**
     * Passed to RetBase, so the head line and this class's own list lines log under one tag.
     */
    private static final String TAG = "AreaList2";

    /**
     * Stays null until setList is called, and print reports that case as "data:null" instead of a
     * size.
     */
    private List<AreaListInfo2> mList;

    public RetAreaList2() {
        super(TAG);
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show up
     * here.
     */
    public void setList(List<AreaListInfo2> list) {
        mList = list;
    }

    /**
     * Returns the stored reference, or null when setList was never called or was given null.
     */
    public List<AreaListInfo2> getList() {
        return mList;
    }

    /**
     * Logs the head line first through RetBase.print, then the size and each entry. Every element
     * must be non-null because print is called on it directly.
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

    
    /**
     * One area entry whose fields are kept as strings and are never parsed or checked in this
     * class.
     */
    public static class AreaListInfo2 implements Serializable {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = -6039137673625321339L;

        /**
         * An instance field rather than a static one, but it is final with a constant value, so it
         * is the same for every entry.
         */
        private final String TAG = "AreaListInfo2";

        private String cid;
        private String cname;
        private String loseTime;
        private String aStatus; // 审核状态
        private String lleave;
        private String lstatus; // 状态
        private String identity; // 身份
        private String projectName;
        
        /**
         * Optional nested record that may be null, which print handles. Because CusReviewInfo is
         * also Serializable, serializing an entry carries its review along.
         */
        private CusReviewInfo cusReview;

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getCid() {
            return this.cid;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public String getCname() {
            return this.cname;
        }

        public void setLoseTime(String loseTime) {
            this.loseTime = loseTime;
        }

        public String getLoseTime() {
            return this.loseTime;
        }

        /**
         * The accessor names use a capital A, so the pair for the aStatus field is
         * setAStatus/getAStatus.
         */
        public void setAStatus(String aStatus) {
            this.aStatus = aStatus;
        }

        public String getAStatus() {
            return this.aStatus;
        }

        public void setLleave(String lleave) {
            this.lleave = lleave;
        }

        public String getLleave() {
            return this.lleave;
        }

        public void setLstatus(String lstatus) {
            this.lstatus = lstatus;
        }

        public String getLstatus() {
            return this.lstatus;
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }
        
        public String getIdentity() {
            return identity;
        }
        
        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }
        
        public String getProjectName() {
            return projectName;
        }

        public void setCusReview(CusReviewInfo cusReview) {
            this.cusReview = cusReview;
        }

        public CusReviewInfo getCusReview() {
            return this.cusReview;
        }

        /**
         * Logs one line per field under the AreaListInfo2 tag, then either a null marker or the
         * review's own lines under the CusReviewInfo tag. One entry therefore takes nine or
         * twenty-two log lines.
         */
        public void print() {
            LogUtils.d(TAG, "info:cid=" + cid);
            LogUtils.d(TAG, "    :cname=" + cname);
            LogUtils.d(TAG, "    :loseTime=" + loseTime);
            LogUtils.d(TAG, "    :aStatus=" + aStatus);
            LogUtils.d(TAG, "    :lleave=" + lleave);
            LogUtils.d(TAG, "    :lstatus=" + lstatus);
            LogUtils.d(TAG, "    :identity=" + identity);
            LogUtils.d(TAG, "    :projectName=" + projectName);
            // Checked here because the review is optional; a missing review still yields a line,
            // so the entry's log stays complete.
            if (cusReview == null) {
                LogUtils.d(TAG, "    :cusReview=null");
            } else {
                cusReview.print();
            }
        }

        
    }
    /**
     * Review record attached to an area entry. It is declared beside AreaListInfo2 as a static
     * class, so it can be created without an entry.
     */
    public static class CusReviewInfo implements Serializable {
        
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = -4597580694373731195L;

        private final String TAG = "CusReviewInfo";
        
        /**
         * All fourteen fields are strings with no defaults, so each getter returns null until its
         * setter has run.
         */
        private String id;
        private String objectId;
        private String buildingId;
        private String enterpriseId;
        private String userightunitId;
        private String custName; // 用户姓名
        private String custPhone; // 用户电话号码
        private String credentialsVal; // 证件信息
        private String job;
        private String email; // 邮箱
        private String auditDesc; // 审核信息
        private String image;
        private String imageId;
        private String docCode;
        
        public void setId(String id) {
            this.id = id;
        }
        
        public String getId() {
            return this.id;
        }
        
        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }
        
        public String getObjectId() {
            return this.objectId;
        }
        
        public void setBuildingId(String buildingId) {
            this.buildingId = buildingId;
        }
        
        public String getBuildingId() {
            return this.buildingId;
        }
        
        public void setEnterpriseId(String enterpriseId) {
            this.enterpriseId = enterpriseId;
        }
        
        public String getEnterpriseId() {
            return this.enterpriseId;
        }
        
        public void setUserightunitId(String userightunitId) {
            this.userightunitId = userightunitId;
        }
        
        public String getUserightunitId() {
            return this.userightunitId;
        }
        
        public void setCustName(String custName) {
            this.custName = custName;
        }
        
        public String getCustName() {
            return this.custName;
        }
        
        public void setCustPhone(String custPhone) {
            this.custPhone = custPhone;
        }
        
        public String getCustPhone() {
            return this.custPhone;
        }
        
        public void setCredentialsVal(String credentialsVal) {
            this.credentialsVal = credentialsVal;
        }
        
        public String getCredentialsVal() {
            return this.credentialsVal;
        }
        
        public void setJob(String job) {
            this.job = job;
        }
        
        public String getJob() {
            return this.job;
        }
        
        public void setEmail(String email) {
            this.email = email;
        }
        
        public String getEmail() {
            return this.email;
        }
        
        public void setAuditDesc(String auditDesc) {
            this.auditDesc = auditDesc;
        }
        
        public String getAuditDesc() {
            return this.auditDesc;
        }
        
        public void setImage(String image) {
            this.image = image;
        }
        
        public String getImage() {
            return this.image;
        }
        
        public void setImageId(String imageId) {
            this.imageId = imageId;
        }
        
        public String getImageId() {
            return this.imageId;
        }
        
        public void setDocCode(String docCode) {
            this.docCode = docCode;
        }
        
        public String getDocCode() {
            return this.docCode;
        }
        
        /**
         * Logs all fourteen fields in declaration order, one per line. No null check is needed
         * because string concatenation prints null as the text null.
         */
        public void print() {
            LogUtils.d(TAG, "info:id=" + id);
            LogUtils.d(TAG, "    :objectId=" + objectId);
            LogUtils.d(TAG, "    :buildingId=" + buildingId);
            LogUtils.d(TAG, "    :enterpriseId=" + enterpriseId);
            LogUtils.d(TAG, "    :userightunitId=" + userightunitId);
            LogUtils.d(TAG, "    :custName=" + custName);
            LogUtils.d(TAG, "    :custPhone=" + custPhone);
            LogUtils.d(TAG, "    :credentialsVal=" + credentialsVal);
            LogUtils.d(TAG, "    :job=" + job);
            LogUtils.d(TAG, "    :email=" + email);
            LogUtils.d(TAG, "    :auditDesc=" + auditDesc);
            LogUtils.d(TAG, "    :image=" + image);
            LogUtils.d(TAG, "    :imageId=" + imageId);
            LogUtils.d(TAG, "    :docCode=" + docCode);
        }
    }
}
