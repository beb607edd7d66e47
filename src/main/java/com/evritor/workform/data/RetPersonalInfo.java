/*
 * Models the personal-profile result: a RetBase header plus one Serializable PersonalInfo whose
 * profile and contact fields are all held as strings. print logs the header, then either data:null
 * or every profile field, one per line.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;

public class RetPersonalInfo extends RetBase {
    private static final String TAG = "PersonalInfo";
    /**
     * Null until set; print checks it before delegating.
     */
    private PersonalInfo mInfo;

    /**
     * TAG is passed to RetBase's constructor, and the same text tags PersonalInfo's own lines, so
     * both log under PersonalInfo.
     */
    public RetPersonalInfo() {
        super(TAG);
    }

    public void setPersonalInfo(PersonalInfo info) {
        mInfo = info;
    }

    public PersonalInfo getPersonalInfo() {
        return mInfo;
    }

    @Override
    public void print() {
        // Base header lines are logged before the profile, which is logged in full or replaced by
        // one data:null line.
        super.print();
        if(mInfo==null) {
            LogUtils.d(TAG, "data:null");
        } else {
            mInfo.print();
        }
    }

    /**
     * Uses default Java serialization, so every non-static field, including the instance TAG, is
     * part of its serialized form.
     */
    public static class PersonalInfo implements Serializable {
        /**
         * An explicit version id ties the stream format to this value rather than a computed one.
         * Changing it makes earlier serialized profiles unreadable; adding fields alone does not.
         */
        private static final long serialVersionUID = 5507627115445376064L;
        private final String TAG = "PersonalInfo";
        private String userId;
        private String headPhoto;
        /**
         * Accessed through setHeadPhotoUrl and getHeadPhotoUrl, whose spelling differs from the
         * field name.
         */
        private String headPhotoURL;
        private String  individualName;
        private String nickName;
        private String gender;
        private String sysAccount;
        private String tel;
        private String pEmail;
        private String cEmail;
        /**
         * acceptWo, finishWo and score are held as strings, so any arithmetic on them needs the
         * caller to parse them first.
         */
        private String acceptWo;
        private String finishWo;
        private String score;
        private String imgId;
        private String regId;
        private String docCode;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
        /**
         * headPhoto and headPhotoURL are separate fields; setting one leaves the other unchanged,
         * and print logs both.
         */
        public void setHeadPhoto(String headPhoto) {
            this.headPhoto = headPhoto;
        }

        public String getHeadPhoto() {
            return headPhoto;
        }

        public void setHeadPhotoUrl(String headPhotoURL) {
            this.headPhotoURL = headPhotoURL;
        }

        public String getHeadPhotoUrl() {
            return headPhotoURL;
        }

        public void setIndividualName(String individualName) {
            this.individualName = individualName;
        }

        public String getIndividualName() {
            return individualName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getGender() {
            return gender;
        }

        public void setSysAccount(String sysAccount) {
            this.sysAccount = sysAccount;
        }

        public String getSysAccount() {
            return sysAccount;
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

        public void setAcceptWo(String acceptWo) {
            this.acceptWo = acceptWo;
        }

        public String getAcceptWo() {
            return acceptWo;
        }

        public void setFinishWo(String finishWo) {
            this.finishWo = finishWo;
        }

        public String getFinishWo() {
            return finishWo;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getScore() {
            return score;
        }

        public void setImgId(String imgId) {
            this.imgId = imgId;
        }

        public String getImgId() {
            return imgId;
        }

        public void setRegId(String regId) {
            this.regId = regId;
        }

        public String getRegId() {
            return regId;
        }

        public void setDocCode(String docCode) {
            this.docCode = docCode;
        }

        public String getDocCode() {
            return docCode;
        }

        /**
         * Logs every field in declaration order, one per line, with lines after the first indented
         * under info:; unset fields appear as null.
         */
        public void print() {
            LogUtils.d(TAG, "info:userId=" + userId);
            LogUtils.d(TAG, "    :headPhoto=" + headPhoto);
            LogUtils.d(TAG, "    :headPhotoURL=" + headPhotoURL);
            LogUtils.d(TAG, "    :individualName=" + individualName);
            LogUtils.d(TAG, "    :nickName=" + nickName);
            LogUtils.d(TAG, "    :gender=" + gender);
            LogUtils.d(TAG, "    :sysAccount=" + sysAccount);
            LogUtils.d(TAG, "    :tel=" + tel);
            LogUtils.d(TAG, "    :pEmail=" + pEmail);
            LogUtils.d(TAG, "    :cEmail=" + cEmail);
            LogUtils.d(TAG, "    :acceptWo=" + acceptWo);
            LogUtils.d(TAG, "    :finishWo=" + finishWo);
            LogUtils.d(TAG, "    :score=" + score);
            LogUtils.d(TAG, "    :imgId=" + imgId);
            LogUtils.d(TAG, "    :regId=" + regId);
            LogUtils.d(TAG, "    :docCode=" + docCode);
        }
    }
}
