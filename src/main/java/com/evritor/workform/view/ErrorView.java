/*
 * Fills a placeholder panel with an image, a message and an optional action button, for either an
 * empty result or a failure. show checks connectivity and picks either the empty layout or the
 * network-failure layout. showError always uses the failure layout with the caller's text. Each
 * path records mType, and the single button's click handler reads it to decide whether the
 * listener gets onEmpty or onNetworkError.
 */
package com.evritor.workform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

public class ErrorView extends LinearLayout {

    //0:空数据 1:错误
    private int mType = 0;
    private OnErrorClickListener mListener;

    private TextView tv_hint;
    private Button btn_hint;
    private ImageView iv_hint;

    private Context mContext;
    private String mHint;
    private String mLink;

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_error, this, true);
        // Kept so show can test network connectivity when the panel is displayed, not when it is
        // constructed.
        mContext = context;
        iv_hint = (ImageView) findViewById(R.id.iv_hint);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        btn_hint = (Button) findViewById(R.id.btn_hint);

        btn_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 is set only by show while the device is online, so this branch fires only
                // for the empty-data layout.
                if (mType == 0){
                    if (mListener != null){
                        mListener.onEmpty();
                    }
                }else if (mType == 1){
                    if (mListener != null){
                        mListener.onNetworkError();
                    }
                }
            }
        });
    }

    public void setOnErrorClickListener(OnErrorClickListener listener){
        mListener = listener;
    }

    public ErrorView(Context context) {
        this(context, null, 0);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the values. They take effect on the next show call, and only while the device is
     * online. A null or empty link hides the button there.
     */
    public void setHint(String hint,String link){
        mHint = hint;
        mLink = link;
    }

    public void show(){
        setVisibility(View.VISIBLE);
        if (Utils.isNetworkConnected(mContext)) {
            iv_hint.setImageResource(R.drawable.pic_empty);
            tv_hint.setText(mHint);
            if (mLink == null || mLink.equals("")){
                btn_hint.setVisibility(GONE);
            }else{
                btn_hint.setVisibility(VISIBLE);
                btn_hint.setText(mLink);
            }
            mType = 0;
        } else {
            iv_hint.setImageResource(R.drawable.pic_networkanomaly);
            tv_hint.setText(R.string.error_network);
            btn_hint.setText(R.string.info_retry);
            // Offline, the button is always shown as a retry action, whatever link was passed to
            // setHint.
            btn_hint.setVisibility(VISIBLE);
            mType = 1;
        }
    }

    public void hide(){
        setVisibility(GONE);
    }

    public void showError(String info){
        showError(info,null);
    }

    public void showError(String info,String link){
        setVisibility(VISIBLE);
        iv_hint.setImageResource(R.drawable.acc_failure);
        tv_hint.setText(info);
        if (link == null || link.equals("")){
            btn_hint.setVisibility(GONE);
        }else{
            btn_hint.setVisibility(VISIBLE);
            btn_hint.setText(link);
        }
        // Type 1 means a click on the link button is reported through onNetworkError.
        mType = 1;
    }

    public interface OnErrorClickListener{

        public void onNetworkError();

        public void onEmpty();
    }
}
