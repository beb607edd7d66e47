/*
 * Holds a reply listing work items as HallItem objects. Unlike the other list holders, HallItem
 * has no print of its own. RetHall.print therefore reads each item's getters and logs six fields
 * along with the item's index.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

/**
 * <工单列表信息>
 * 
 * @Description: <工单列表信息>
 */
public class RetHall extends RetBase {

    private static final String TAG = "Hall";
    
    /**
     * Null until setList runs, and print then logs data:null.
     */
    private List<HallItem> mHalls;
    
    public RetHall() {
        super(TAG);
    }

    public void setList(List<HallItem> list) {
        mHalls = list;
    }

    public List<HallItem> getList() {
        return mHalls;
    }
    
    public void print() {
        super.print();
        if (mHalls == null) {
            LogUtils.d(TAG, "data:null");
        } else {
            LogUtils.d(TAG, "data:size=" + mHalls.size());
            for (int i = 0; i < mHalls.size(); i++) {
                HallItem item = mHalls.get(i);
                // Logs the index first so repeated log lines can be matched to their list
                // position. Each element must be non-null.
                LogUtils.d(TAG, "  list:" + i + ", id=" + item.getId());
                LogUtils.d(TAG, "    subject=" + item.getSubject());
                LogUtils.d(TAG, "    address=" + item.getAddress());
                LogUtils.d(TAG, "    money=" + item.getMoney());
                LogUtils.d(TAG, "    planStartTime=" + item.getPlanStartTime());
                LogUtils.d(TAG, "    woType=" + item.getWoType());
            }
        }
    }

    
    /**
     * An inner, non-static class, so creating one needs an enclosing RetHall instance, as in
     * hall.new HallItem(). It does not implement Serializable.
     */
    public class HallItem {
        
        /**
         * Constants to compare with getWoType() using equals. woType itself is a free string, and
         * setWoType does not restrict it to these two values.
         */
        public final static String WOTYPE_ACCEPT = "1";
        public final static String WOTYPE_GRAB = "2";
        
        private String id;
        private String subject;
        /**
         * money and planStartTime are strings, so any arithmetic or time comparison needs parsing
         * elsewhere.
         */
        private String money;
        private String planStartTime;
        private String address;
        private String woType;
        
        public void setId(String id) {
            this.id = id;
        }
        
        public String getId() {
            return this.id;
        }
        
        public void setSubject(String subject) {
            this.subject = subject;
        }
        
        public String getSubject() {
            return this.subject;
        }
        
        public void setMoney(String money) {
            this.money = money;
        }
        
        public String getMoney() {
            return this.money;
        }
        
        public void setPlanStartTime(String planStartTime) {
            this.planStartTime = planStartTime;
        }
        
        public String getPlanStartTime() {
            return this.planStartTime;
        }
        
        public void setAddress(String address) {
            this.address = address;
        }
        
        public String getAddress() {
            return this.address;
        }
        
        public void setWoType(String woType) {
            this.woType = woType;
        }
        
        public String getWoType() {
            return this.woType;
        }
    }
}
