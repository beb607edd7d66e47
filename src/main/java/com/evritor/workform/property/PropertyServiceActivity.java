/*
 * Shows a web page whose address and title arrive in the launching intent, inside a custom title
 * bar with a back button. The WebView client and the connectivity check drive a loading view and
 * an error view: initData shows the loader and starts the load, and onPageFinished hides it and
 * shows the error view only if onReceivedError set mLoadError during that load. Both retry
 * callbacks from the error view call initData again. Image picking started from the page goes
 * through UploadWebChromeClient, which gets its result through onActivityResult.
 */
package com.evritor.workform.property;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evritor.workform.SwipeBackActivity;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.UploadWebChromeClient;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

/**
 * Implements the error view's click listener so that both of its retry callbacks can restart the
 * page load.
 */
public class PropertyServiceActivity extends SwipeBackActivity implements ErrorView.OnErrorClickListener {
    private String mUrl;
    private String mTitle;

    private WebView mWebView;

    private LoadingView mLoadingView;
    private ErrorView mErrorView;

    /**
     * Set by onReceivedError, then read and cleared in onPageFinished, so it only describes the
     * load in progress.
     */
    private boolean mLoadError = false;

    private UploadWebChromeClient mUploadWebChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //使用自定义标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        // The custom-title feature has to be requested before the content view is set, and
        // setFeatureInt can only run once the window has its content.
        setContentView(R.layout.activity_property_service);

        // 设置标题栏布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);


        //获取传递过来的网页地址
        mUrl = getIntent().getStringExtra("key_html_url");
        mTitle = getIntent().getStringExtra("key_html_title");

        // The extras are read first because the title bar uses mTitle, and init must run before
        // initData, which uses the views and the WebView created there.
        inintTitleBar();
        //初始化视图
        init();
        initData();
    }

    /**
     * 设置自定义标题栏中的内容
     */
    private void inintTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Button btn_back = (Button) findViewById(R.id.btn_back);

        //设置WebView加载页的标题
        if (null != mTitle && !mTitle.equals("")) {
            tv_title.setText(mTitle);
        } else {
            // A null or empty title extra falls back to the default property title string.
            tv_title.setText(R.string.title_property);
        }

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertyServiceActivity.this.finish();
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        mLoadingView = (LoadingView) findViewById(R.id.id_loading);
        mErrorView = (ErrorView) findViewById(R.id.id_error);
        mWebView = (WebView) findViewById(R.id.webView);

        mErrorView.setOnErrorClickListener(this);

        mErrorView.setHint(getResources().getString(R.string.error_failed), getResources().getString(R.string.info_retry));

        // JavaScript is turned on because the loaded pages are expected to run scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.e("HTML", "onReceivedError " + errorCode + "," + description + "," + failingUrl);
                // onPageFinished still fires after an error, so the error is only recorded here
                // and the views are switched there.
                mLoadError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.e("HTML", "onPageFinished " + url);
                if (mLoadError) {
                    mLoadingView.hide();
                    mErrorView.show();
                } else {
                    mLoadingView.hide();
                    mErrorView.hide();
                }
                // Cleared so that a later successful load is not shown as failed.
                mLoadError = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate problem cancels the request, so the page is not loaded over that
                // connection.
                handler.cancel();
            }

        });

        // The chrome client answers the page's file-chooser requests with an image picker, whose
        // title is the Chinese text for choosing a picture.
        mUploadWebChromeClient = new UploadWebChromeClient(PropertyServiceActivity.this, "选择图片", "image/*");
        mWebView.setWebChromeClient(mUploadWebChromeClient);
    }

    private void initData() {
        // With no connection the error view is shown and no load is started; with a connection the
        // loader is shown and the flag is reset before loadUrl.
        boolean isNetwork = Utils.isNetworkConnected(this);
        if (!isNetwork) {
            mLoadingView.hide();
            mErrorView.show();
        } else {
            mLoadingView.show();
            mErrorView.hide();

            mLoadError = false;
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onEmpty() {
        initData();
    }

    @Override
    public void onNetworkError() {
        initData();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// mWebView is only assigned in init, so the check covers teardown before that assignment.
    	if (mWebView != null) {
    		mWebView.destroy();
    	}
    }

    /**
     * 检查账户类型，企业账户不可用
     *
     * @return 非企业账户时返回true
     */
    private boolean checkAccountType() {
        // Shows a long toast and returns false for an enterprise account; it returns true for any
        // other account.
        if (CacheUtils.isEnterpriseAccount()) {
            ErrorUtils.showToastLong(this, R.string.error_enterprise_account);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the chrome client so the chooser started from the page gets the
        // picked file, or nothing if the user cancelled.
        mUploadWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

}
