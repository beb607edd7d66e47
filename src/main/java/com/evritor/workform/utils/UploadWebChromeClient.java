/*
 * Lets a WebView page pick a file through the system content picker and returns the chosen file to
 * the page. Every WebView entry point (the three openFileChooser overloads and onShowFileChooser)
 * does the same steps: it cancels any pending callback with null, stores the new one, picks a MIME
 * type, and launches an ACTION_GET_CONTENT chooser from either the host Activity or the host
 * Fragment, as fixed by the constructor. The host must forward its onActivityResult here. That
 * method resolves the returned URI through UriUtil, hands it to the stored callback that matches
 * the running SDK, and clears that callback. If storage permission is missing, the pending
 * callback is cancelled and the permission is requested instead.
 */
package com.evritor.workform.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class UploadWebChromeClient extends WebChromeClient {

    private final static String TAG = "UploadWebChromeClient";

    /**
     * Only one of mFragment and mActivity is set, depending on which constructor ran.
     */
    private Fragment mFragment;
    private Activity mActivity;
    private String mTitle;
    private String mType;
    private int flag;   //0:Activity,1:fragment

    /**
     * Pending callback from an openFileChooser overload. It is held until onActivityResult
     * delivers a result or a cancel clears it, and only one is kept at a time.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Set by onShowFileChooser. It is nulled after every delivery so each callback receives
     * exactly one value.
     */
    private ValueCallback<Uri[]> mUploadMsgs; //for 5.0+


    /**
     * title becomes the chooser's heading, and type is the fallback MIME type when the page
     * supplies none.
     */
    public UploadWebChromeClient(Activity activity, String title, String type) {
        flag = 0;
        this.mActivity = activity;
        this.mTitle = title;
        this.mType = type;
    }

    public UploadWebChromeClient(Fragment fragment, String title, String type) {
        flag = 1;
        this.mFragment = fragment;
        this.mTitle = title;
        this.mType = type;
    }

    /**
     * No accept type arrives here, so mType is always the type launched.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        LogUtils.e(TAG, "in openFile Uri Callback");

        // Passing null to the previous callback before replacing it ends the earlier request with
        // no file, so the page is not left waiting on it.
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
        }
        mUploadMsg = valueCallback;

        if (flag == 0) {
            startFileChooserActivity(mActivity, mTitle, mType);
        } else if (flag == 1) {
            startFileChooserActivity(mFragment, mTitle, mType);
        }
    }

    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        LogUtils.e(TAG, "in openFile Uri Callback has accept Type " + acceptType);

        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
        }
        mUploadMsg = valueCallback;

        String type = TextUtils.isEmpty(acceptType) ? mType : acceptType;
        if (flag == 0) {
            startFileChooserActivity(mActivity, mTitle, type);
        } else if (flag == 1) {
            startFileChooserActivity(mFragment, mTitle, type);
        }
    }

    /**
     * Same flow as the two-argument overload; capture is only logged.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        LogUtils.e(TAG, "in openFile Uri Callback has accept Type " + acceptType + " has capture " + capture);

        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
        }
        mUploadMsg = valueCallback;

        String type = TextUtils.isEmpty(acceptType) ? mType : acceptType;
        if (flag == 0) {
            startFileChooserActivity(mActivity, mTitle, type);
        } else if (flag == 1) {
            startFileChooserActivity(mFragment, mTitle, type);
        }
    }

    // >= Android 5.0
    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        LogUtils.e(TAG, "file chooser params:" + fileChooserParams.toString());

        if (mUploadMsgs != null) {
            mUploadMsgs.onReceiveValue(null);
        }
        mUploadMsgs = filePathCallback;
        // Only the first accept type is used. For example, {"image/png", "image/jpeg"} launches
        // with "image/png"; if there is none, or it is empty, mType is used.
        String type = null;
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                && fileChooserParams.getAcceptTypes().length > 0) {
            type = fileChooserParams.getAcceptTypes()[0];
            LogUtils.e(TAG, "file chooser type:" + type);
        }
        if (TextUtils.isEmpty(type)) {
            type = mType;
        }
        if (flag == 0) {
            startFileChooserActivity(mActivity, mTitle, type);
        } else if (flag == 1) {
            startFileChooserActivity(mFragment, mTitle, type);
        }

        // Returning true tells WebView that this client owns the request and will call
        // filePathCallback itself.
        return true;
    }

    /**
     * Returns false when there was no stored callback or no usable file. It returns true after a
     * successful delivery, and also for any requestCode other than REQUEST_CODE_FILE_CHOOSER.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // The callback that is read depends on SDK_INT, matching the entry point WebView uses
            // on that version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mUploadMsgs == null) {
                    return false;
                }
                // A cancelled picker (resultCode not RESULT_OK) or a missing intent gives null,
                // which cancels the upload.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result == null) {
                    mUploadMsgs.onReceiveValue(null);
                    mUploadMsgs = null;
                    return false;
                }
                LogUtils.e(TAG, "onActivityResult+ " + result.toString());
                // The URI is passed through UriUtil.getCompatUri with the Activity, or the
                // fragment's Activity in Fragment mode. A null from that call also cancels.
                result = UriUtil.getCompatUri(flag == 0 ? mActivity : mFragment.getActivity(), result);
                if (result == null) {
                    mUploadMsgs.onReceiveValue(null);
                    mUploadMsgs = null;
                    return false;
                }
                LogUtils.e(TAG, "onActivityResult+ after parser uri:" + result.toString());

                // The 5.0+ callback takes an array, so the single picked URI is wrapped in a
                // one-element array.
                mUploadMsgs.onReceiveValue(new Uri[]{result});
                mUploadMsgs = null;
            } else  {                                   //                                     <  Android 5.0
                if (mUploadMsg == null) {
                    return false;
                }
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result == null) {
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                    return false;
                }
                LogUtils.e(TAG, "onActivityResult " + result.toString());
                result = UriUtil.getCompatUri(flag == 0 ? mActivity : mFragment.getActivity(), result);
                if (result == null) {
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                    return false;
                }
                LogUtils.e(TAG, "onActivityResult after parser uri:" + result.toString());
                mUploadMsg.onReceiveValue(result);
                mUploadMsg = null;
            }
        }
        return true;
    }

    /**
     * Does nothing when activity is null.
     */
    public  void startFileChooserActivity(Activity activity, String title, String type) {
        LogUtils.e(TAG, "startFileChooserActivity:" + title + "," + type);
        if (activity != null) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Without storage permission, the pending callback for this SDK is cancelled before
            // requesting permission. The page therefore receives no file, and the upload must be
            // started again after the permission is granted.
            if (!PermissionUtils.hasPermissions(activity, perms)) {
                if (Build.VERSION.SDK_INT >= 21) {
                    mUploadMsgs.onReceiveValue(null);
                    mUploadMsgs = null;
                } else {                    //                                                  <  Android 5.0
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                }
                PermissionUtils.requestPermissions(activity, "需要手机存储空间权限", 100, perms, null);
            } else {
                title = (title == null || title.equals("")) ? "File Chooser" : title;
                type  = (type  == null || type.equals(""))  ? "*/*" : type;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE restricts results to URIs that can be opened as a stream.
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(type);
                // The result reaches the Activity's onActivityResult with
                // REQUEST_CODE_FILE_CHOOSER and must be forwarded to this class's
                // onActivityResult.
                activity.startActivityForResult(Intent.createChooser(i, title), REQUEST_CODE_FILE_CHOOSER);
            }
        }
    }

    /**
     * Fragment variant: permission is checked against fragment.getActivity(), and the result
     * arrives in the fragment's onActivityResult.
     */
    public  void startFileChooserActivity(Fragment fragment, String title, String type) {
        LogUtils.e(TAG, "startFileChooserActivity:" + title + "," + type);
        if (fragment != null) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!PermissionUtils.hasPermissions(fragment.getActivity(), perms) ) {
                if (Build.VERSION.SDK_INT >= 21) {
                    mUploadMsgs.onReceiveValue(null);
                    mUploadMsgs = null;
                } else {                    //                                                  <  Android 5.0
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                }
                PermissionUtils.requestPermissions(fragment, "需要手机存储空间权限", 100, perms, null);
            } else {
                title = (title == null || title.equals("")) ? "File Chooser" : title;
                type  = (type  == null || type.equals(""))  ? "*/*" : type;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(type);
                fragment.startActivityForResult(Intent.createChooser(i, title), REQUEST_CODE_FILE_CHOOSER);
            }
        }
    }

    /**
     * Shared by both launch methods and the check in onActivityResult.
     */
    private final static int REQUEST_CODE_FILE_CHOOSER   = 10100;
}
