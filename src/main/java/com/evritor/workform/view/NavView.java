/*
 * Draws a navigation bar of three text tabs, each with an icon above its label, and keeps one of
 * them highlighted. mCurIndex is the shared state. User clicks and setChecked both go through
 * checkView, which repaints the previous tab as unselected and the new one as selected. Only user
 * clicks notify the listener; setChecked changes the highlight silently.
 */
package com.evritor.workform.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhzy.server.R;

public class NavView extends RelativeLayout implements View.OnClickListener {
    private OnNavCheckedListener mListener = null;

    private TextView[] mViews;
    /**
     * Fixed at three. It sizes mViews and bounds every index check, so adding a tab means updating
     * it together with the layout ids and the branches in setView.
     */
    private int mCount = 3;
    private int mCurIndex = 0;

    //消息首页
    public static final int NAV_MESSAGE = 0;
    //通行码
    public static final int NAV_PASSCODE = 1;
    //大厅
    public static final int NAV_HALL = 2;
    //工单
    public static final int NAV_WORKORDER = 3;
    //个人中心
    public static final int NAV_PERSONAL = 4;

    public NavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_nav, this, true);
        mViews = new TextView[mCount];
        mViews[0] = (TextView)view.findViewById(R.id.tv_home_hall);
        mViews[1] = (TextView)view.findViewById(R.id.tv_home_ticket);
        mViews[2] = (TextView)view.findViewById(R.id.tv_home_person);
        for (int i = 0;i < mCount;i++){
            mViews[i].setOnClickListener(this);
        }

        // Paints all three tabs explicitly, so the first look matches mCurIndex 0.
        setView(0, true);
        setView(1, false);
        setView(2, false);
    }

    public NavView(Context context) {
        this(context, null, 0);
    }

    public NavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Chooses the selected or default icon for the tab at this position, and colours the label
     * with the theme colour or gray. Only positions 0 to 2 have icons; the callers here pass
     * either constants in that range or indices already checked against mCount.
     */
    private void setView(int index,boolean check){
        Drawable w_res = null;
        if (index == 0){
            if (check){
                w_res = getResources().getDrawable(R.drawable.btn_discovery_select);
            }else{
                w_res = getResources().getDrawable(R.drawable.btn_discovery_default);
            }
        }else if (index == 1){
            if (check){
                w_res = getResources().getDrawable(R.drawable.btn_workorder_select);
            }else{
                w_res = getResources().getDrawable(R.drawable.btn_workorder_default);
            }
        }else if (index == 2){
            if (check){
                w_res = getResources().getDrawable(R.drawable.btn_personal_select);
            }else{
                w_res = getResources().getDrawable(R.drawable.btn_personal_default);
            }
        }
        // setCompoundDrawables draws a drawable using its own bounds, so the bounds are first set
        // to its minimum size.
        w_res.setBounds(0,0,w_res.getMinimumWidth(),w_res.getMinimumHeight());
        mViews[index].setCompoundDrawables(null,w_res,null,null);

        if (check){
            mViews[index].setTextColor(getResources().getColor(R.color.theme_color));
        }else{
            mViews[index].setTextColor(getResources().getColor(R.color.theme_gray));
        }
    }

    private void checkView(int index){
        // Out-of-range indices such as -1 or 3 are ignored and leave the highlight unchanged.
        if (index >= 0 && index < mCount){
            setView(mCurIndex, false);
            setView(index, true);
            mCurIndex = index;
        }
    }

    public void setChecked(int index){
        if (mCurIndex != index){
            checkView(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts at 0, so a view not found in mViews resolves to the first tab.
        int index = 0;
        for (int i = 0;i < mCount;i++){
            if (v == mViews[i]){
                index = i;
                break;
            }
        }

        if (index != mCurIndex){
            checkView(index);
            if (mListener != null){
                mListener.OnNavChecked(index);
            }
        }
    }

    public void setOnNavCheckedListener(OnNavCheckedListener listener) {
        mListener = listener;
    }

    public interface OnNavCheckedListener{
        void OnNavChecked(int index);
    }
}
