/*
 * Shows a row of radio-button tabs with a sliding indicator image under them. The indicator is a
 * quarter of the screen width wide. It moves with a short translate animation whenever the radio
 * group's checked button changes. The same change handler maps the button id to a position and
 * notifies the listener. mCurrentIndicator holds the indicator's current x offset in pixels, which
 * is the start point of the next animation.
 */
package com.evritor.workform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.evritor.workform.utils.ScreenUtils;
import com.zhzy.server.R;

public class TabView extends RelativeLayout {
    private RadioGroup rb_tab_content;
    private ImageView iv_tab_indicator;

    private int mCurrentIndicator = 0;

    private OnTabChoseListener mOnTabChoseListener = null;

    public interface OnTabChoseListener {
        public void OnTabChose(int index);
    }

    private int mIndicatorWidth;

    /**
     * Four tabs. This value divides the screen width for the indicator and is what getCheckCount
     * reports.
     */
    private int mCount = 4;

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_tab, this, true);
        rb_tab_content = (RadioGroup) findViewById(R.id.rg_tab_content);
        iv_tab_indicator = (ImageView) findViewById(R.id.iv_tab_indicator);

        int width = ScreenUtils.getScreenWidth(context);
        // For a 1080 px wide screen, the indicator is 270 px wide and tab 2 sits at offset 540.
        mIndicatorWidth = width / mCount;
        mCurrentIndicator = 0 * mIndicatorWidth;
        //初始化宽度
        ViewGroup.LayoutParams params_ind = iv_tab_indicator.getLayoutParams();
        params_ind.width = mIndicatorWidth;
        iv_tab_indicator.setLayoutParams(params_ind);

        setListener();
    }

    public TabView(Context context) {
        this(context, null, 0);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setListener() {
        rb_tab_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the four tab buttons map to -1, which is still passed to the
                // listener and to the animation.
                int index = checkedIdToIndex(checkedId);
                Log.d("TAB", "onCheckedChanged:" + checkedId + "," + index);
                if (mOnTabChoseListener != null) {
                    mOnTabChoseListener.OnTabChose(index);
                }
                moveAnimation(index);
            }
        });
    }

    private int checkedIdToIndex(int checkId) {
        int index = -1;
        switch (checkId) {
            case R.id.rbtn_tab1:
                index = 0;
                break;
            case R.id.rbtn_tab2:
                index = 1;
                break;
            case R.id.rbtn_tab3:
                index = 2;
                break;
            case R.id.rbtn_tab4:
                index = 3;
                break;
        }
        return index;
    }

    private void moveAnimation(int index) {
        // Runs from the last recorded offset to the new tab's offset. Fill-after keeps the image
        // there, because the animation moves only the drawing, not the layout position.
        TranslateAnimation animation = new TranslateAnimation(mCurrentIndicator, mIndicatorWidth * index,
                0f, 0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(100);
        animation.setFillAfter(true);
        iv_tab_indicator.startAnimation(animation);
        // Stored so the next change slides from here.
        mCurrentIndicator = mIndicatorWidth * index;
    }

    public void setOnTabChoseListener(OnTabChoseListener listener) {
        mOnTabChoseListener = listener;
    }

    /**
     * 设置选中页，改变后触发监听动作
     *
     * @param index
     */
    public void setChecked(int index) {
        // Tab buttons are read at even child positions of the group, index times two, so other
        // children are expected between them.
        View view = rb_tab_content.getChildAt(index * 2);
        if (view != null) {
            // Set before checking, so the change that follows animates from the target offset to
            // itself, and the indicator jumps there without sliding.
            mCurrentIndicator = index * mIndicatorWidth;
            // Re-selecting the already checked tab raises no change event, so the listener is
            // called directly here. Otherwise, setChecked(true) fires the change handler, which
            // notifies the listener.
            if (((RadioButton) view).isChecked()) {
                if (mOnTabChoseListener != null) {
                    mOnTabChoseListener.OnTabChose(index);
                }
            } else {
                ((RadioButton) view).setChecked(true);
            }
        }
    }

    public int getCheckCount() {
        return mCount;
    }
}
