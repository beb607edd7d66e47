/*
 * Drives connection timing with two Android countdown timers and a listener. When the 60-second
 * reconnect timer finishes, it calls openConnection, which cancels that timer and then, through
 * closeConnection, the 5-second timeout timer. If the timeout timer finishes first, it cancels
 * itself the same way and reports onFailed. setCodeType builds socketUri from the passport server,
 * a type segment and the cached token. close cancels both timers and drops the listener so no
 * later callback reaches it.
 */
package com.evritor.passphrase;

import android.os.CountDownTimer;

import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;

public class CodeConnectUtil {

    private final int TIMEOUT_MILLIS = 5000;

    /**
     * 60 * 1000 = 60000 ms wait between tryReconnection and the openConnection call it triggers.
     */
    private final int RECONNECT_MILLIS = 60 * 1000;

    public static final int CODE_TYPE_FIRST = 0;

    public static final int CODE_TYPE_NORMAL = 1;

    /**
     * Set only by setCodeType; it stays empty when the type matches neither constant.
     */
    private String socketUri;

    private CodeConnectListener mListener;

    private CountDownTimer webSocketTimeOutCountDownTimer;

    private CountDownTimer reOpenConnectionCountDownTimer;

    /**
     * The holder class is loaded on the first getInstance call, so the shared instance and its
     * timers are built then; the public constructor can still make separate instances.
     */
    private static class Holder {
        private static final CodeConnectUtil instance = new CodeConnectUtil();
    }

    private boolean closeConnectionBySelf = false;

    public CodeConnectUtil() {
        init();
    }

    public static CodeConnectUtil getInstance() {
        return Holder.instance;
    }

    public void init() {

        reOpenConnectionCountDownTimer =
                new CountDownTimer(RECONNECT_MILLIS, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        openConnection();
                    }
                };

        webSocketTimeOutCountDownTimer =
                new CountDownTimer(TIMEOUT_MILLIS, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {

                        // 超时仍未连接成功，关闭连接并通知失败
                        closeConnection();

                        // Checked because no listener may have been set, and close clears it.
                        if (mListener != null) {
                            mListener.onFailed();
                        }
                    }
                };
    }

    public void setCodeConnectListener(CodeConnectListener listener) {
        this.mListener = listener;
    }

    public void setCodeType(int codeType) {
        StringBuilder sb = new StringBuilder();
        // CODE_TYPE_FIRST gives SERVER_PASSPORT + "/01/" + token; CODE_TYPE_NORMAL gives the same
        // with "02".
        if (codeType == CODE_TYPE_FIRST) {
            sb.append(ConfigUtils.SERVER_PASSPORT)
                    .append("/")
                    .append("01")
                    .append("/")
                    .append(CacheUtils.getToken());
        } else if (codeType == CODE_TYPE_NORMAL) {

            sb.append(ConfigUtils.SERVER_PASSPORT)
                    .append("/")
                    .append("02")
                    .append("/")
                    .append(CacheUtils.getToken());
        }

        socketUri = sb.toString();
    }

    public void openConnection() {
        reOpenConnectionCountDownTimer.cancel();
        closeConnection();
    }


    public void closeConnection() {
        webSocketTimeOutCountDownTimer.cancel();
    }

    public void close() {
        reOpenConnectionCountDownTimer.cancel();
        closeConnection();
        mListener = null;
    }

    public void tryReconnection() {
        reOpenConnectionCountDownTimer.start();
    }


    public interface CodeConnectListener {

        void onTextMessage(String payload);

        void onClose(boolean code);

        void onFailed();
    }
}
