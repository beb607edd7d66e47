package com.evritor.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evritor.upload.OSSUpload.OSSUploadUtil;
import com.evritor.workform.utils.UploadUtils;

/**
 * Adapts both upload callbacks into a single listener of type, result and url.
 */
public class UploadAdapter implements UploadUtils.OnUploadFinishedListener, OSSUploadUtil.OSSUploadListener {

    private final int TYPE = 1;

    private UploadUtils mUploadUtils;

    private OSSUploadUtil uploadUtil;

    private UploadFinishedListener mListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param context 上下文
     * @param listener 上传完成的回调接口
     */
    public UploadAdapter(Context context, UploadFinishedListener listener) {
        this.mListener = listener;
        
        // Uploads go only through the OSS helper; mUploadUtils is never created here.
        uploadUtil = new OSSUploadUtil( this);
        uploadUtil.init(context);
    }

    /**
     * 添加图片上传的任务
     * @param type 上传时的附带参数
     * @param imagePath 图片路径（未使用）
     * @param bitmap 可传入缩放的图片避免二次申请内存
     * @return 始终返回0
     */
    public int addUploadTask(int type, String imagePath, Bitmap bitmap) {
        // The imagePath argument is ignored; only the bitmap is uploaded.
        uploadUtil.addUploadTask(type, bitmap);

        return 0;
    }

    /**
     * 销毁
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        uploadUtil.destroy();
    }

    /**
     * OSS callbacks arrive on a worker thread and the listeners touch the UI, so they are handed to
     * the main thread.
     */
    @Override
    public void onOSSUploadFinished(final int type, final int no, final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUploadFinished(type, no, url);
                }
            }
        });
    }
    
    /**
     * 此回调只是通用接口，不作为阿里云接口的回调
     * @param no 图片的唯一序号
     * @param url 图片储存的地址
     */
    @Override
    public void onUploadFinished(int no, String url) {
        if (mListener != null) {
            // Here the image number is passed as type, and the result is 1 when url is null and 0
            // otherwise.
            mListener.onUploadFinished(no, url == null ? 1 : 0, url);
        }
    }

    /**
     * 上传完成的回调接口
     *
     */
    public interface UploadFinishedListener {
        /**
         * 回调函数
         *
         * @param type 上传时的附带参数
         * @param result 结果
         * @param url   图片储存地址
         */
        void onUploadFinished(int type,int result, String url);
    }
}
