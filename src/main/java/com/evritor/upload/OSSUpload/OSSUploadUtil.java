/*
 * Uploads bitmaps to Alibaba OSS and reports each outcome to an OSSUploadListener by the caller's
 * index. init must run first to build the OSS client, whose credential provider fetches STS tokens
 * synchronously from the upload server. addUploadTask uploads at once when the bucket info is
 * known. Otherwise it queues the bitmap and sends one bucket request, and onDownloadFinished hands
 * that single reply to every queued upload in insertion order. The bucket info is then kept in
 * mOssBucketBean so later tasks skip the request.
 */
package com.evritor.upload.OSSUpload;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.FormatTools;
import com.evritor.workform.utils.LogUtils;
import com.evritor.passphrase.MD5;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONObject;

public class OSSUploadUtil implements HttpDownload.OnDownloadFinishedListener {

    private final static String TAG = "OSSUpload";
    private final String endpoint = ConfigUtils.SERVER_OSS;
    private OSS oss;
    private OSSTokenBean mOssTokenBean;
    private OSSBucketBean mOssBucketBean;
    private OSSAsyncTask task;
    private OSSUploadListener mListener;
    private GetOSSUrlElement mGetOSSUrlElement;
    private GetSTSTokenElement mGetSTSTokenElement;
    private HttpDownload mHttpDownload;
    /**
     * index and bitmap hold the upload most recently taken from the queue in onDownloadFinished.
     */
    private int index;
    private Bitmap bitmap;
    /**
     * Insertion order lets queued uploads be served first come first served; a second bitmap with
     * the same index replaces the first but keeps its place.
     */
    private LinkedHashMap<Integer, Bitmap> mPending = new LinkedHashMap<Integer, Bitmap>();

    public OSSUploadUtil(OSSUploadListener listener) {
        mGetOSSUrlElement = new GetOSSUrlElement();
        mGetSTSTokenElement = new GetSTSTokenElement();
        mListener = listener;
        mHttpDownload = new HttpDownload(this);
    }

    public void getOssUrl() {
    }

    public void getStsToken() {
    }

    public void init(final Context context) {
        // The OSS SDK calls getFederationToken when it needs credentials; getSTSToken returns null
        // on any failure.
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                LogUtils.e(TAG, "getFederationToken!!!!!!");
                return getSTSToken();
            }
        };
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider);
    }

    /**
     * 使用前一定要先调用init
     *
     */
    public void addUploadTask(int index, Bitmap bitmap) {
        if (bitmap != null) {
            if (mOssBucketBean != null) {
                startUploadTask(index, bitmap);
            } else {
                // Uploads added while the bucket info is fetched wait for that one request.
                mPending.put(index, bitmap);
                // Only the first queued bitmap sends the request; later ones just join the queue
                // while it is being answered.
                if (mPending.size() == 1) {
                    mGetOSSUrlElement.setParams("1");
                    mHttpDownload.downloadTask(mGetOSSUrlElement);
                }
            }
        }
    }

    private void startUploadTask(final int index, Bitmap bitmap) {
        if (bitmap == null || mOssBucketBean == null) {
            return;
        }
        LogUtils.e(TAG, "bucket: " + mOssBucketBean.getBucket() + ", " + mOssBucketBean.getKey());
        UUID uuid = UUID.randomUUID();
        // With key prefix "img", the object name becomes "img/" plus the MD5 of a random UUID plus
        // ".jpg", so each upload gets a fresh name even for the same bitmap.
        final String key = mOssBucketBean.getKey() + "/" + MD5.getMD5(uuid.toString()) + ".jpg";
        LogUtils.e(TAG, "key: " + key + ", " + uuid.toString());
        PutObjectRequest put = new PutObjectRequest(mOssBucketBean.getBucket(), key, FormatTools.Bitmap2Bytes(bitmap));
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogUtils.e(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // task keeps only the latest request, so destroy can cancel just that one.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.e(TAG, "UploadSuccess");
                LogUtils.e(TAG, result.getETag());
                LogUtils.e(TAG, result.getRequestId());
                LogUtils.e(TAG, "result: " + key);
                if (mListener != null) {
                    // Code 0 carries the object key; the failure path below reports code 1 with a
                    // null key.
                    mListener.onOSSUploadFinished(index, 0, key);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    serviceException.printStackTrace();
                }
                if (mListener != null) {
                    mListener.onOSSUploadFinished(index, 1, null);
                }
            }
        });

    }


    private OSSFederationToken getSTSToken() {
        OSSFederationToken token;
        try {
            // Blocks on an HTTP GET on the SDK's calling thread; any exception, such as a network
            // error or a missing JSON field, yields null.
            String url = ConfigUtils.SERVER_OSS_UPLOAD + "/imgInfo/getSTSToken";

            HashMap<String, String> params = new HashMap<>();
            params.put("token", CacheUtils.getToken());

            String jsonText = HttpConnectionUtil.get(url, params);
            // the response carries STS credentials, so its body is not logged
            LogUtils.e(TAG, "getSTSToken test: response received");

            JSONObject json = new JSONObject(jsonText);
            json = json.getJSONObject("data");
            String ak = json.getString("accessKeyId");
            String sk = json.getString("accessKeySecret");
            String token1 = json.getString("securityToken");
            String expiration = json.getString("expiration");
            token = new OSSFederationToken(ak, sk, token1, expiration);
        } catch (Exception e) {
            e.printStackTrace();
            token = null;
        }

        return token;
    }

    public void destroy() {
        // Clearing the listener first stops callbacks from earlier, still running tasks from
        // reaching the caller.
        mListener = null;
        if (task != null && !task.isCompleted()) {
            task.cancel();
        }
    }

    @Override
    public void onDownloadFinished(String action, int ret, String describle) {
        // The reply is matched by action string, and an empty queue ends the handling.
        if (mGetOSSUrlElement.getAction().equals(action) && !mPending.isEmpty()) {
            // each waiting upload in turn takes the reply
            index = mPending.keySet().iterator().next();
            bitmap = mPending.remove(index);
            // Code 3 means the request failed or the server code was not "000"; code 2 means "000"
            // arrived without bucket data.
            if (ret != 0) {
                if (mListener != null) {
                    mListener.onOSSUploadFinished(index, 3, null);
                }
            } else {
                RetOSSUrl retBase = mGetOSSUrlElement.getRet();
                if (retBase.getCode().equals("000")) {
                    // Storing the bucket lets later addUploadTask calls upload directly; after a
                    // failed request it stays null, so the next task sends a new request.
                    mOssBucketBean = retBase.getInfo();
                    if (mOssBucketBean == null) {
                        if (mListener != null) {
                            mListener.onOSSUploadFinished(index, 2, null);
                        }
                    } else {
                        startUploadTask(index, bitmap);
                    }
                } else if (retBase.getCode().equals("10000")) {
                    if (mListener != null) {
                        mListener.onOSSUploadFinished(index, 3, null);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onOSSUploadFinished(index, 3, null);
                    }
                }
            }
            // Calling itself with the same arguments repeats until the queue is empty, so every
            // queued upload gets the outcome of the one reply.
            onDownloadFinished(action, ret, describle);
        }
    }

    public interface OSSUploadListener {
        /**
         * index is the value passed to addUploadTask; code is 0 on success (with key) or 1, 2 or 3
         * as set above, with key null.
         */
        void onOSSUploadFinished(int index, int code, String key);
    }
}
