/*
 * Carries a contact list split into three groups of TurnUserInfo entries (lower, some and top) on
 * top of the common RetBase result. Each group is a separately settable list that may be null.
 * print logs the base output and then each group in the fixed order lower, some, top. For each
 * group it writes either a null marker or a size line followed by every entry's own print.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 获取联系人列表
 */
public class RetTurnList extends RetBase {
    /**
     * Passed to the base constructor and also used by TurnUserInfo.print, so entry lines share
     * this tag.
     */
    private static final String TAG = "TurnList";

    private List<TurnUserInfo> lower;//下属:底下的员工
    private List<TurnUserInfo> some;//老板: 直达的员工
    private List<TurnUserInfo> top;//上司: 上级负责人

    public RetTurnList() {
        super(TAG);
    }

    public List<TurnUserInfo> getLower() {
        return lower;
    }

    public void setLower(List<TurnUserInfo> lower) {
        this.lower = lower;
    }

    public List<TurnUserInfo> getSome() {
        return some;
    }

    public void setSome(List<TurnUserInfo> some) {
        this.some = some;
    }

    public List<TurnUserInfo> getTop() {
        return top;
    }

    public void setTop(List<TurnUserInfo> top) {
        this.top = top;
    }

    /**
     * The three blocks are identical apart from the list they read. A null group logs
     * "<name>:null"; an empty one logs "<name>:size=0" and nothing more.
     */
    public void print() {
        super.print();
        if(lower == null){
            LogUtils.d(TAG, "lower:null");
        } else {
            LogUtils.d(TAG, "lower:size=" + lower.size());
            // Each element is dereferenced to call print, so list entries are expected to be
            // non-null.
            for(int i=0; i<lower.size(); i++){
                TurnUserInfo info = lower.get(i);
                info.print();
            }
        }
        if(some == null){
            LogUtils.d(TAG, "some:null");
        } else {
            LogUtils.d(TAG, "some:size=" + some.size());
            for(int i=0; i<some.size(); i++){
                TurnUserInfo info = some.get(i);
                info.print();
            }
        }
        if(top == null){
            LogUtils.d(TAG, "top:null");
        } else {
            LogUtils.d(TAG, "top:size=" + top.size());
            for(int i=0; i<top.size(); i++){
                TurnUserInfo info = top.get(i);
                info.print();
            }
        }
    }

    /**
     * Serializable with a fixed serialVersionUID, so stored or passed copies keep deserializing
     * while the fields stay compatible.
     */
    public static class TurnUserInfo implements Serializable {
        private static final long serialVersionUID = -7906893788802605937L;
        private String id;//主键ID
        private String userName;//姓名
        private String telphone;//电话
        private String accType;//账户类型id
        private String objectId;//所属部门id
        /**
         * An int, so an entry whose type was never set reads as 0 rather than null.
         */
        private int type;//类型
        private String title;//标题

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getTelphone() {
            return telphone;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public String getAccType() {
            return accType;
        }

        public void setAccType(String accType) {
            this.accType = accType;
        }

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Logs only id, userName, telphone, accType and objectId; type and title do not appear in
         * this output.
         */
        public void print(){
            LogUtils.d(TAG, "info:id=" + id);
            LogUtils.d(TAG, "    userName=" + userName);
            LogUtils.d(TAG, "    telphone=" + telphone);
            LogUtils.d(TAG, "    accType=" + accType);
            LogUtils.d(TAG, "    objectId=" + objectId);
        }
    }
}
