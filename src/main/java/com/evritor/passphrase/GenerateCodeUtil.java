/*
 * Keeps a numeric passcode per logged-in user in SharedPreferences and advances it by one every 30
 * seconds through a Handler message loop. init must come first: it binds the Handler, stores the
 * context and loads the saved value, migrating any value from the shared "passcode" file.
 * updatePassCode registers the listener and starts the loop. Each step increments the code, saves
 * it and reports it to the listener as eight digits. destroy stops the loop and drops the
 * listener, and a later updatePassCode restarts it.
 */
package com.evritor.passphrase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.evritor.models.LoginCacheUtil;

public class GenerateCodeUtil {

    private static final String FILENAME = "passcode";
    /**
     * 定时器更新间隔（毫秒）
     */
    private static final int UPDATE_INTERVAL = 30 * 1000;
    /**
     * 定时器ID
     */
    private static final int UPDATE_ID = 110;

    private static Handler mHandler;

    private static PassCodeChangedListener mListener;

    private static Context mContext;

    private static long mPassCode;

    /**
     * 保存passcode到本地
     *
     * @param context  上下文
     * @param passCode passcode
     * @return 是否保存成功
     */
    public static boolean savePassCode(Context context, long passCode) {
        String username = LoginCacheUtil.getLoginUser();
        // The preferences file is named after the login user, so each user keeps a separate
        // passcode under the same key.
        SharedPreferences sp = context.getSharedPreferences(username, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("PASSCODE", passCode);
        return editor.commit();
    }

    /**
     * 加载本地passcode
     *
     * @param context 上下文
     * @return 如果加载到的passcode <= 0则为无效值，大于0才是有效值
     */
    public static long loadPassCode(Context context) {
        String username = LoginCacheUtil.getLoginUser();
        SharedPreferences sp = context.getSharedPreferences(username, Context.MODE_PRIVATE);
        return sp.getLong("PASSCODE", 0L);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        mContext = context;

        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE_ID) {
                    // Re-posts the next tick before updating, so each handled message schedules
                    // exactly one successor and the loop repeats every 30 s.
                    mHandler.sendEmptyMessageDelayed(UPDATE_ID, UPDATE_INTERVAL);
                    mPassCode += 1;
                    update();
                }
            }
        };

        mPassCode = loadPassCode(mContext);

        // The older file is consulted only when the per-user store holds no valid code; a migrated
        // value is copied over and the old entry reset to 0 so it is not migrated again.
        if (mPassCode <= 0) {
            // 读取老版本保存的passcode
            mPassCode = loadOldPassCode(mContext);
            if (mPassCode > 0) {
                // 将老版本保存的passcode保存到新版本中
                savePassCode(mContext, mPassCode);
                // 清除老版本passcode的历史记录
                saveOldPassCode(mContext, 0);
            }
        }
    }

    /**
     * 本地是否有passcode
     *
     * @return true表示有，false没有
     */
    public static boolean hasPassCode() {
        // Re-reads storage into the counter, so the answer reflects the current login user's saved
        // value.
        mPassCode = loadPassCode(mContext);
        return mPassCode > 0;
    }

    /**
     * 刷新passcode
     *
     * @param listener passcode值更新时的通知对象
     */
    public static void updatePassCode(PassCodeChangedListener listener) {
        // Clears pending ticks first so repeated calls restart the 30 s countdown instead of
        // running several loops at once.
        mHandler.removeCallbacksAndMessages(null);
        mListener = listener;
        mPassCode += 1;
        update();
        // 开始刷新
        mHandler.sendEmptyMessageDelayed(UPDATE_ID, UPDATE_INTERVAL);
    }

    public static void updateForce() {
        // Same steps as updatePassCode, but the current listener is kept.
        mHandler.removeCallbacksAndMessages(null);
        mPassCode += 1;
        update();
        mHandler.sendEmptyMessageDelayed(UPDATE_ID, UPDATE_INTERVAL);
    }

    private static void update() {
        savePassCode(mContext, mPassCode);
        if (mListener != null) {
            // Zero-pads to eight digits and keeps only the last eight: 123 gives "00000123", and
            // 123456789 gives "23456789".
            String result = String.format("%08d", mPassCode);
            if (result.length() > 8) {
                result = result.substring(result.length() - 8);
            }
            mListener.onPassCodeChanged(result);
        }
    }

    /**
     * 销毁，若不准备再使用，必须销毁，以清除定时器，释放资源
     */
    public static void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }

    /**
     * 获取passcode值更新间隔(单位毫秒)
     *
     * @return 间隔毫秒
     */
    public static int getUpdateInterval() {
        return UPDATE_INTERVAL;
    }

    /**
     * 加载老版本保存的PassCode
     *
     * @param context 上下文
     * @return PassCode
     */
    private static long loadOldPassCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sp.getLong("PASSCODE", 0);
    }

    /**
     * 保存老版本PassCode
     *
     * @param context  上下文
     * @param passCode PassCode
     * @return 是否保存成功
     */
    private static boolean saveOldPassCode(Context context, long passCode) {
        SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("PASSCODE", passCode);
        return editor.commit();
    }

    /**
     * PassCode值更新的回调监听接口
     */
    public interface PassCodeChangedListener {
        /**
         * 通知监听对象passcode值更新
         *
         * @param passCode 更新后的passcode
         */
        void onPassCodeChanged(String passCode);
    }
}
