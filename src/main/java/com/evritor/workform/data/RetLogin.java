/*
 * Models the login result: a RetBase header plus one LoginInfo that holds account fields, a token
 * and ticket, and lists of ProjectInfo and IdentityInfo. Callers fill the objects through setters
 * and then call print on the outer object. print walks down through LoginInfo into each project
 * and identity entry, logging every field under its class's tag. Password, token and ticket pass
 * through mask before logging; the other fields are logged as stored.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

public class RetLogin extends RetBase {
    private static final String TAG = "Login";
    /**
     * May stay null; print then logs a single data:null line instead of the nested fields.
     */
    private LoginInfo loginInfo;

    public RetLogin() {
        super(TAG);
    }

    public void setLoginInfo(LoginInfo info) {
        loginInfo = info;
    }

    /**
     * Returns the stored object itself, so edits made through it change what print logs later.
     */
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    @Override
    public void print() {
        super.print();
        if (loginInfo == null) {
            LogUtils.d(TAG, "data:null");
        } else {
            loginInfo.print();
        }
    }

    /**
     * Holds the account data of the login result; its print output makes up most of
     * RetLogin.print.
     */
    public static class LoginInfo {
        /**
         * Same text as RetLogin's TAG, so the nested fields log under the Login tag too.
         */
        private final String TAG = "Login";
        private String id;
        private String account;
        private String nickName;
        private String userName;
        private String userPwd;
        private String tel;
        private String pEmail;
        private String cEmail;
        private String status;
        private String token;
        private String ticket;
        private String auditDesc;
        /**
         * Project list, reached through setProject and getProject rather than accessors named
         * after the field.
         */
        private List<ProjectInfo> mList;
        private List<IdentityInfo> mIdentityList;
        private String privateVal;

        private String privateNum;

        /**
         * Only id, userName, status and token start non-null. Unset ones among them print with
         * nothing after the equals sign, while every other unset field prints null. Token
         * therefore logs as *** in print even if setToken is never called.
         */
        public LoginInfo() {
            id = "";
            userName = "";
            status = "";
            token = "";
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getAccount() {
            return account;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserPwd(String userPwd) {
            this.userPwd = userPwd;
        }

        public String getUserPwd() {
            return userPwd;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getTel() {
            return tel;
        }

        public void setPEmail(String pEmail) {
            this.pEmail = pEmail;
        }

        public String getPEmail() {
            return pEmail;
        }

        public void setCEmail(String cEmail) {
            this.cEmail = cEmail;
        }

        public String getCEmail() {
            return cEmail;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public String getTicket() {
            return ticket;
        }

        public void setAuditDesc(String auditDesc) {
            this.auditDesc = auditDesc;
        }

        public String getAuditDesc() {
            return auditDesc;
        }

        /**
         * Keeps the given list by reference; passing null makes print log project:null.
         */
        public void setProject(List<ProjectInfo> list) {
            mList = list;
        }

        public List<ProjectInfo> getProject() {
            return mList;
        }

        public void setIdentity(List<IdentityInfo> list) {
            mIdentityList = list;
        }

        public List<IdentityInfo> getIdentity() {
            return mIdentityList;
        }

        public void setPrivateVal(String privateVal) {
            this.privateVal = privateVal;
        }

        public String getPrivateVal() {
            return privateVal;
        }

        public void setPrivateNum(String privateNum) {
            this.privateNum = privateNum;
        }

        public String getPrivateNum() {
            return privateNum;
        }

        private String accType;

        public String getAccType() {
            return accType;
        }

        public void setAccType(String accType) {
            this.accType = accType;
        }

        // Credentials are masked so they never reach the log
        private static String mask(String secret) {
            return secret == null ? null : "***";
        }

        /**
         * Logs the scalar fields one per line, the first prefixed data: and the rest indented.
         * Then come the project list and the identity list, each as a size line followed by every
         * entry, or as a single null line. List entries must be non-null since print is called on
         * each directly.
         */
        public void print() {
            LogUtils.d(TAG, "data:id=" + id);
            LogUtils.d(TAG, "    :account=" + account);
            LogUtils.d(TAG, "    :nickName=" + nickName);
            LogUtils.d(TAG, "    :userName=" + userName);
            // A set password logs as ***, an unset one as null, so the log still shows whether it
            // was present.
            LogUtils.d(TAG, "    :userPwd=" + mask(userPwd));
            LogUtils.d(TAG, "    :tel=" + tel);
            LogUtils.d(TAG, "    :pEmail=" + pEmail);
            LogUtils.d(TAG, "    :cEmail=" + cEmail);
            LogUtils.d(TAG, "    :status=" + status);
            LogUtils.d(TAG, "    :token=" + mask(token));
            // Ticket is masked the same way, but unlike token it starts null, so an unset ticket
            // logs as null.
            LogUtils.d(TAG, "    :ticket=" + mask(ticket));
            LogUtils.d(TAG, "    :auditDesc=" + auditDesc);
            LogUtils.d(TAG, "    :privateVal=" + privateVal);
            LogUtils.d(TAG, "    :privateNum=" + privateNum);
            LogUtils.d(TAG, "    :accType=" + accType);
            if (mList == null) {
                LogUtils.d(TAG, "project:null");
            } else {
                LogUtils.d(TAG, "project:size=" + mList.size());
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).print();
                }
            }
            if (mIdentityList == null) {
                LogUtils.d(TAG, "identity:null");
            } else {
                LogUtils.d(TAG, "identity:size=" + mIdentityList.size());
                for (int i = 0; i < mIdentityList.size(); i++) {
                    mIdentityList.get(i).print();
                }
            }
        }
    }

    /**
     * One identity entry of the login result: a customer identity value and its audit status, both
     * plain strings logged under the Identity tag.
     */
    public static class IdentityInfo {
        private final String TAG = "Identity";
        private String custIdentity;
        private String auditStatus;

        public void setCustIdentity(String custIdentity) {
            this.custIdentity = custIdentity;
        }

        public String getCustIdentity() {
            return custIdentity;
        }

        public void setAuditStatus(String auditStatus) {
            this.auditStatus = auditStatus;
        }

        public String getAuditStatus() {
            return auditStatus;
        }

        public void print() {
            LogUtils.d(TAG, "Info:custIdentity=" + custIdentity);
            LogUtils.d(TAG, "    :auditStatus=" + auditStatus);
        }
    }

    /**
     * One project entry of the login result; LoginInfo.print calls its print for every list
     * element, logging id, code and name under the Project tag.
     */
    public static class ProjectInfo {
        private final String TAG = "Project";
        private String id;
        private String projectCode;
        private String projectName;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setProjectCode(String projectCode) {
            this.projectCode = projectCode;
        }

        public String getProjectCode() {
            return projectCode;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public String getProjectName() {
            return projectName;
        }

        public void print() {
            LogUtils.d(TAG, "info:id=" + id);
            LogUtils.d(TAG, "    :projectCode=" + projectCode);
            LogUtils.d(TAG, "    :projectName=" + projectName);
        }
    }
}
