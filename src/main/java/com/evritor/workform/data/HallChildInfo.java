/*
 * Holds one record as raw strings, with a getter and a setter for each field and a print method
 * that logs every field under one tag. No field is parsed, checked or given a default, so each
 * stays null until it is set. Amounts, times and flags all stay as text here.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

public class HallChildInfo {

    /**
     * Static, so every instance logs under this one tag.
     */
    private final static String TAG = "HallInfo";
    private String id;
    private String woType;
    private String address;
    private String subId;
    private String subject;
    private String buss_id;
    private String lable;
    /**
     * Kept as text; nothing in this class parses it into a date or compares it.
     */
    private String planStartTime;
    /**
     * Kept as text with no numeric check, so any string the caller supplies is stored as is.
     */
    private String money;
    private String woCode;
    private String handleBy;
    private String woStatusStr;
    private String isNewCreate;
    private String imgFlag;

    public String getImgFlag() {
        return imgFlag;
    }

    public void setImgFlag(String imgFlag) {
        this.imgFlag = imgFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWoType() {
        return woType;
    }

    public void setWoType(String woType) {
        this.woType = woType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBuss_id() {
        return buss_id;
    }

    public void setBuss_id(String buss_id) {
        this.buss_id = buss_id;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(String planStartTime) {
        this.planStartTime = planStartTime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getWoCode() {
        return woCode;
    }

    public void setWoCode(String woCode) {
        this.woCode = woCode;
    }

    public String getHandleBy() {
        return handleBy;
    }

    public void setHandleBy(String handleBy) {
        this.handleBy = handleBy;
    }

    /**
     * Returns the stored string as is; nothing here turns it into a boolean.
     */
    public String getIsNewCreate() {
        return isNewCreate;
    }

    public void setIsNewCreate(String isNewCreate) {
        this.isNewCreate = isNewCreate;
    }

    public String getWoStatusStr() {
        return woStatusStr;
    }

    public void setWoStatusStr(String woStatusStr) {
        this.woStatusStr = woStatusStr;
    }

    /**
     * Logs the id first, then each remaining field indented beneath it in declaration order; a
     * null field prints as the text null through string concatenation.
     */
    public void print() {
        LogUtils.d(TAG, "info:id=" + id);
        LogUtils.d(TAG, "    woType=" + woType);
        LogUtils.d(TAG, "    address=" + address);
        LogUtils.d(TAG, "    subId=" + subId);
        LogUtils.d(TAG, "    subject=" + subject);
        LogUtils.d(TAG, "    buss_id=" + buss_id);
        LogUtils.d(TAG, "    lable=" + lable);
        LogUtils.d(TAG, "    planStartTime=" + planStartTime);
        LogUtils.d(TAG, "    money=" + money);
        LogUtils.d(TAG, "    woCode=" + woCode);
        LogUtils.d(TAG, "    handleBy=" + handleBy);
        LogUtils.d(TAG, "    woStatusStr=" + woStatusStr);
        LogUtils.d(TAG, "    isNewCreate=" + isNewCreate);
        LogUtils.d(TAG, "    imgFlag=" + imgFlag);

    }

}
