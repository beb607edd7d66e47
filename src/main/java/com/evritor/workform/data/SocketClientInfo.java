/*
 * Holds the fields of one socket message as independent strings: a command in act, plus QR values
 * and numbers, a type, validity times, a custom code pair and a pass type. Nothing ties particular
 * fields to a particular act, so callers decide which ones are filled. print logs every field in
 * declaration order. isEntrance and isExit classify the message by comparing passType with the two
 * codes listed on that field.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

/**
 * 连接web socket
 */
public class SocketClientInfo {
    /**
     * An instance field rather than a static one, so every SocketClientInfo carries its own copy
     * of this constant.
     */
    private final String TAG = "SocketClientInfo";
    private String act;//命令:{createQrnum},{deleteQrnum},{readQrnum},{deny},{result},{qrresult}
    private String code;//QRCode扫描条码 （act: deny/result/qrresult时）
    private String qrVal;//二维码(验证码)
    private String qrNum;//二维码编号
    private String describe;//描述（其他动作的提示文字）
    private String qrType;//二维码类型(type: ACCESSCONTROL,QRPOINTMARKET)
    private String objectType;//码对象信息（暂无）
    private String loseTime;//失效时间
    private String activeTime;//置为可用时间
    private String privateVal;//自定义二维码客户定义码
    private String privateNum;//自定义二维码的编号
    /**
     * Read by isEntrance and isExit; any other value, including null, makes both return false.
     */
    private String passType;//01060405/01060406


    /**
     * 命令: {createQrnum}{deleteQrnum}{readQrnum}{deny}{result}{qrresult}
     */
    public void setAct(String act) {
        this.act = act;
    }

    public String getAct() {
        return act;
    }

    /**
     * QRCode扫描条码 （act: deny/result/qrresult时）
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 二维码(验证码)
     */
    public void setQrVal(String qrVal) {
        this.qrVal = qrVal;
    }

    public String getQrVal() {
        return qrVal;
    }

    /**
     * 二维码编号
     */
    public void setQrNum(String qrNum) {
        this.qrNum = qrNum;
    }

    public String getQrNum() {
        return qrNum;
    }

    /**
     * 描述（其他动作的提示文字）
     */
    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * 二维码类型(type: ACCESSCONTROL,QRPOINTMARKET)
     */
    public void setQrType(String qrType) {
        this.qrType = qrType;
    }

    public String getQrType() {
        return qrType;
    }

    /**
     * 码对象信息（暂无）
     */
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectType() {
        return objectType;
    }

    /**
     * 失效时间
     */
    public void setLoseTime(String loseTime) {
        this.loseTime = loseTime;
    }

    public String getLoseTime() {
        return loseTime;
    }

    /**
     * 置为可用时间
     */
    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getActiveTime() {
        return activeTime;
    }

    /**
     * 自定义二维码客户定义码
     */
    public void setPrivateVal(String privateVal) {
        this.privateVal = privateVal;
    }

    public String getPrivateVal() {
        return privateVal;
    }

    /**
     * 自定义二维码的编号
     */
    public void setPrivateNum(String privateNum) {
        this.privateNum = privateNum;
    }

    public String getPrivateNum() {
        return privateNum;
    }


    /**
     * 01060405/01060406
     */
    public void setPassType(String passType) {
        this.passType = passType;
    }

    public String getPassType() {
        return passType;
    }

    /**
     * Unlike the Ret* classes, there is no base output here. The first line starts with
     * "Info:act=" and each later field is indented with a leading colon.
     */
    public void print() {
        LogUtils.d(TAG, "Info:act=" + act);
        LogUtils.d(TAG, "    :code=" + code);
        LogUtils.d(TAG, "    :qrVal=" + qrVal);
        LogUtils.d(TAG, "    :qrNum=" + qrNum);
        LogUtils.d(TAG, "    :describe=" + describe);
        LogUtils.d(TAG, "    :qrType=" + qrType);
        LogUtils.d(TAG, "    :objectType=" + objectType);
        LogUtils.d(TAG, "    :loseTime=" + loseTime);
        LogUtils.d(TAG, "    :activeTime=" + activeTime);
        LogUtils.d(TAG, "    :privateVal=" + privateVal);
        LogUtils.d(TAG, "    :privateNum=" + privateNum);
        LogUtils.d(TAG, "    :passType=" + passType);
    }

    /**
     * The literal is the receiver of equals, so a null passType yields false instead of throwing.
     * For "01060405" this returns true and isExit returns false, so the two are never both true.
     */
    public boolean isEntrance() {
        return "01060405".equals(passType);
    }

    /**
     * Same null-safe comparison as isEntrance, against the other code.
     */
    public boolean isExit() {
        return "01060406".equals(passType);
    }
}
