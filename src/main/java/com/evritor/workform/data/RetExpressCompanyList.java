/*
 * Holds a reply listing delivery companies, each an ExpressCompanyInfo with two codes and a name.
 * print logs the head line, then either the size and every company or a null marker when no list
 * was set.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

/**
 * <获取物流参数返回信息>
 * 
 * @Description: <获取物流参数返回信息>
 */
public class RetExpressCompanyList extends RetBase {
    private static final String TAG = "ExpressCompanyList";
    private List<ExpressCompanyInfo> mList;
    
    public RetExpressCompanyList() {
        super(TAG);
    }
    
    public List<ExpressCompanyInfo> getList() {
        return mList;
    }
    
    public void setList(List<ExpressCompanyInfo> list) {
        mList = list;
    }
    
    /**
     * Uses "company:" rather than "data:" as the label. Elements must be non-null because print is
     * called on each one.
     */
    public void print() {
        super.print();
        if (mList == null) {
            LogUtils.d(TAG, "company:null");
        } else {
            LogUtils.d(TAG, "company:size=" + mList.size());
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).print();
            }
        }
    }
    
    /**
     * Has no TAG field of its own, so its print resolves TAG to the enclosing class's static
     * constant, and entries log under ExpressCompanyList.
     */
    public static class ExpressCompanyInfo implements Serializable {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = -245269839182587274L;
        
        /**
         * deliveryCode and apiDeliveryCode are kept separately, and nothing here maps one to the
         * other.
         */
        private String deliveryCode;
        private String apiDeliveryCode;
        private String deliveryName;
        
        public String getDeliveryCode() {
            return deliveryCode;
        }
        
        public void setDeliveryCode(String deliveryCode) {
            this.deliveryCode = deliveryCode;
        }
        
        public String getApiDeliveryCode() {
            return apiDeliveryCode;
        }
        
        public void setApiDeliveryCode(String apiDeliveryCode) {
            this.apiDeliveryCode = apiDeliveryCode;
        }
        
        public String getDeliveryName() {
            return deliveryName;
        }
        
        public void setDeliveryName(String deliveryName) {
            this.deliveryName = deliveryName;
        }
        
        /**
         * Logs three lines per company; the second and third are indented and have no colon after
         * the padding.
         */
        public void print() {
            LogUtils.d(TAG, "info:deliveryCode=" + deliveryCode);
            LogUtils.d(TAG, "    apiDeliveryCode=" + apiDeliveryCode);
            LogUtils.d(TAG, "    deliveryName=" + deliveryName);
        }
    }
}
