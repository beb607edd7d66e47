/*
 * Shows a prompt panel with a message and one identity-verification button, in two variants: not
 * yet verified, and verification rejected with a reason from the caller. Both variants make the
 * view visible and reuse the same button, and the button's click goes to the registered listener.
 * hide uses GONE, so the collapsed panel takes no layout space.
 */
package com.evritor.workform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhzy.server.R;

public class AuthFailedView extends LinearLayout {

    private Button tv_ok;
    private TextView tv_info;

    private OnAuthClickListener mListener;

    public AuthFailedView(Context context) {
        this(context, null, 0);
    }

    public AuthFailedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthFailedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_auth_failed, this, true);
        tv_ok = (Button) findViewById(R.id.tv_ok);
        tv_info = (TextView) findViewById(R.id.tv_info);
        // The click always reports true, whichever variant is showing. With no listener set, the
        // click does nothing.
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onAuthClick(true);
                }
            }
        });
    }

    /**
     * 未认证
     */
    public void showUnAuth(){
        setVisibility(View.VISIBLE);
        tv_info.setText("亲，您还没有认证呢～ \n身份认证后，有手机扫码过门禁更便利。");
        tv_ok.setText("马上认证");
    }

    /**
     * 审核失败
     */
    public void showAuthFailed(String info){
        setVisibility(View.VISIBLE);
        tv_info.setText(info);
        tv_ok.setText("重新认证");
    }

    /**
     * 隐藏
     */
    public void hide(){
        setVisibility(GONE);
    }

    /**
     * Replaces any earlier listener. Passing null makes the button do nothing.
     */
    public void setOnAuthClickListener(OnAuthClickListener listener){
        mListener = listener;
    }

    public interface OnAuthClickListener{
        public void onAuthClick(boolean show);
    }
}
