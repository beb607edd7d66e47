/*
 * Carries a list of after-sale records as a RetBase result. Each AftermarketInfo holds its own
 * strings and may hold one AftermarketSubInfo, a nested record with ids, a pay type, a description
 * and a price. print cascades downward: the result logs the base part and the list size, each
 * record logs its own fields, and each record then logs its sub-record or a null marker. One call
 * therefore dumps the whole structure.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

public class RetAftermarket extends RetBase{
	
	/**
	 * Nested record with no further nesting; every field is text, including payPrice, so no number
	 * format is checked.
	 */
	public static class AftermarketSubInfo {
		/**
		 * Same tag text as the outer class, so both levels log under one name.
		 */
		private final String TAG = "Aftermarket";
		private String id;
		private String subject;
		private String woId;
		private String subscribeCode;
		private String payType;
		private String desc;
		private String payPrice;
		public AftermarketSubInfo(){
		}
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getSubject() {
			return subject;
		}
		public void setSubject(String subject) {
			this.subject = subject;
		}
		public String getWoId() {
			return woId;
		}
		public void setWoId(String woId) {
			this.woId = woId;
		}
		public String getSubscribeCode() {
			return subscribeCode;
		}
		public void setSubscribeCode(String subscribeCode) {
			this.subscribeCode = subscribeCode;
		}
		public String getPayType() {
			return payType;
		}
		public void setPayType(String payType) {
			this.payType = payType;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public String getPayPrice() {
			return payPrice;
		}
		public void setPayPrice(String payPrice) {
			this.payPrice = payPrice;
		}
		public void print(){
		    LogUtils.d(TAG, "info:id=" + id);
	        LogUtils.d(TAG, "    :subject=" + subject);
	        LogUtils.d(TAG, "    :woId=" + woId);
	        LogUtils.d(TAG, "    :subscribeCode=" + subscribeCode);
	        LogUtils.d(TAG, "    :payType=" + payType);
	        LogUtils.d(TAG, "    :desc=" + desc);
	        LogUtils.d(TAG, "    :payPrice=" + payPrice);
		}
	}

	/**
	 * One after-sale entry; isagree and isfinish are stored as strings, not booleans, so callers
	 * must compare text.
	 */
	public static class AftermarketInfo {
		private final String TAG = "Aftermarket";
		private String id;
		private String subscribeId;
		private String type;
		private String describe;
		private String isagree;
		private String isfinish;
		private String custName;
		private String custTel;
		private String imgPath;
		/**
		 * Optional; when it is null, print logs a marker instead of failing.
		 */
		private AftermarketSubInfo mSubInfo;
		
		public AftermarketInfo(){
		
		}
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getSubscribeId() {
			return subscribeId;
		}
		public void setSubscribeId(String subscribeId) {
			this.subscribeId = subscribeId;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getDescribe() {
			return describe;
		}
		public void setDescribe(String describe) {
			this.describe = describe;
		}
		public String getIsagree() {
			return isagree;
		}
		public void setIsagree(String isagree) {
			this.isagree = isagree;
		}
		public String getIsfinish() {
			return isfinish;
		}
		public void setIsfinish(String isfinish) {
			this.isfinish = isfinish;
		}
		public String getCustName() {
			return custName;
		}
		public void setCustName(String custName) {
			this.custName = custName;
		}
		public String getCustTel() {
			return custTel;
		}
		public void setCustTel(String custTel) {
			this.custTel = custTel;
		}
		public String getImgPath() {
			return imgPath;
		}
		public void setImgPath(String imgPath) {
			this.imgPath = imgPath;
		}
		public void setSubInfo(AftermarketSubInfo subInfo){
			mSubInfo = subInfo;
		}
		public AftermarketSubInfo getSubInfo(){
			return mSubInfo;
		}
		public void print(){
		    LogUtils.d(TAG, "info:id=" + id);
	        LogUtils.d(TAG, "    :subscribeId=" + subscribeId);
	        LogUtils.d(TAG, "    :type=" + type);
	        LogUtils.d(TAG, "    :describe=" + describe);
	        LogUtils.d(TAG, "    :isagree=" + isagree);
	        LogUtils.d(TAG, "    :isfinish=" + isfinish);
	        LogUtils.d(TAG, "    :custName=" + custName);
	        LogUtils.d(TAG, "    :custTel=" + custTel);
	        LogUtils.d(TAG, "    :imgPath=" + imgPath);
	        if(mSubInfo == null){
	        	LogUtils.d(TAG, "    :subinfo=null");
	        }else{
	        	mSubInfo.print();
	        }
		}
		
	}
	
	private final static String TAG = "Aftermarket";
	/**
	 * Null until setList is called; stored by reference, so later changes to the caller's list
	 * show up here.
	 */
	private List<AftermarketInfo> mList;
	
    public RetAftermarket() {
        super(TAG);
    }

    public void setList(List<AftermarketInfo> list){
    	mList = list;
    }
    
    public List<AftermarketInfo> getList(){
    	return mList;
    }

    /**
     * Runs the base print first; a null list logs a marker, otherwise the size followed by each
     * record in list order, and an empty list logs only size=0.
     */
    @Override
    public void print(){
        super.print();

        if(mList == null){
    	    LogUtils.d(TAG, "data:null");
        }else{
    	    LogUtils.d(TAG, "data:size=" + mList.size());
            for(int i = 0; i < mList.size(); i++){
        	    mList.get(i).print();
            }
        }
    }
}
