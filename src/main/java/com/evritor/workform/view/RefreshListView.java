/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom. The header and
 * footer are inflated once, measured, and hidden by a negative top padding equal to their height.
 * onTouchEvent moves the header padding with the finger and steps currentState through pull,
 * release and refreshing. onScroll records the first visible position and whether the last row is
 * visible, and onScrollStateChanged uses that to start loading. Each operation raises a flag,
 * isRefreshing or isLoadingMore, that blocks new gestures until the caller invokes refreshFinish
 * or loadFinish.
 */
package com.evritor.workform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zhzy.server.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 可下拉刷新的ListView
 * <p/>
 * 1.在手指按下时记录的坐标
 * 2.执行动画，记得设置动画填充
 * 3.在手指移动的时候,更新当前坐标
 * 4.设置padding == -头布局高度 + 偏移量
 *
 * 1. 给ListView注册滑动状态的监听
 * 2. 在滑动状态监听的方法中, 获得当前 ListView最底部的条目对应的position
 * 3. 判断 : 如果当前最底部的条目为最后一条,则显示 脚布局
 *
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "RefreshListView";


    private View headerView;
    private int headerViewHeight;
    private ImageView ivArrow;
    private Animation upAnimation;
    private Animation downAnimation;
    private ProgressBar mProgressBar;
    //用于提示用户状态的文本视图
    private TextView tvState;
    //最后更新时间
    private TextView tvLastUpdateTime;

    private int downY;//手指按下的Y
    //下拉刷新状态
    private final int DOWN_PULL_REFRESH = 0;
    //手松刷新状态
    private final int RELEASE_REFRESH = 1;
    //正在刷新状态
    private final int REFRESHING = 2;
    //当前用户所处状态,默认下拉刷新状态
    private int currentState = DOWN_PULL_REFRESH;


    //脚布局对象
    private View footerView;
    //脚布局高度
    private int footerViewHeight;
    //自动加载更多布尔值
    private boolean isScrollToBottom;
    /**
     * Set when onLoading is fired and cleared only by loadFinish. While it is true, touches skip
     * the pull logic and no second load starts.
     */
    private boolean isLoadingMore = false;
    //头视图加载标志
    private boolean isRefreshing = false;
    //第一个可见条目的位置
    private int firstVisibleItemPosition;
    //使能开关
    private boolean mLoadEnable = false;
    private TextView footerTV;
    private ProgressBar footerPB;

    /**
     * 公开刷新接口
     */
    public interface OnListViewRefreshListener {
        // 刷新数据
        public void onRefreshing();
        // 加载更多数据
        public void onLoading();
    }
    /**
     * Receives both callbacks. When it is null, the header and footer still change, but nobody is
     * told to fetch data.
     */
    private OnListViewRefreshListener mOnRefershListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderView();
        initFooterView();
        initAnimation();
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnListViewRefreshListener l) {
        mOnRefershListener = l;
    }

    private void initFooterView() {
        footerView = View.inflate(getContext(), R.layout.listview_footer, null);
        footerPB = (ProgressBar)footerView.findViewById(R.id.id_pb);
        footerTV = (TextView)footerView.findViewById(R.id.tv_info);
        //脚布局隐藏
        footerView.measure(0, 0);
        // The measure(0, 0) call above passes UNSPECIFIED specs, so this is the footer's natural
        // height before it is attached. A top padding of minus that height pushes its content out
        // of sight.
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        addFooterView(footerView);
    }

    private void initHeaderView() {
        headerView = View.inflate(getContext(), R.layout.listview_header, null);
        ivArrow = (ImageView) headerView.findViewById(R.id.iv_listview_header_arrow);
        mProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_listview_header);
        tvState = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
        tvLastUpdateTime = (TextView) headerView.findViewById(R.id.tv_listview_header_last_update_time);
        tvLastUpdateTime.setText("更新于：" + getLastUpdateTime());

        // Same measuring step as the footer. headerViewHeight is the reference for every pull
        // distance computed in onTouchEvent.
        headerView.measure(0, 0);
        headerViewHeight = headerView.getMeasuredHeight();
        //设置填充,将头布局隐藏
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        addHeaderView(headerView);
    }

    private void initAnimation() {
        //创建向上旋转的动画
        upAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        upAnimation.setDuration(500);//0.5秒钟完成
        // The two rotations chain: up turns the arrow from 0 to -180 degrees and down from -180 to
        // -360. Fill-after keeps each end angle, so the next animation starts where the last one
        // stopped.
        upAnimation.setFillAfter(true);
        //创建向下旋转的动画
        downAnimation = new RotateAnimation(-180, -360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        downAnimation.setDuration(500);//0.5秒钟完成
        downAnimation.setFillAfter(true);
    }

    private String getLastUpdateTime() {
        // Formats the current time as month-day and 24-hour time. It is shown in the header at
        // creation and after each refresh.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf.format(System.currentTimeMillis());
    }

    private void refreshHeaderView() {
        // Called only on a state change, so each arrow animation starts once per transition, not
        // on every move event.
        switch (currentState) {
            case DOWN_PULL_REFRESH:
                tvState.setText("下拉刷新");
                ivArrow.startAnimation(downAnimation);
                break;
            case RELEASE_REFRESH:
                tvState.setText("释放刷新");
                ivArrow.startAnimation(upAnimation);
                break;
            case REFRESHING:
                //释放了，产生加载中效果
                ivArrow.clearAnimation();//必须先清除动画，然后设置隐藏
                ivArrow.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                tvState.setText("加载中...");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isLoadingMore || isRefreshing) {//如果正在刷新，就让子控件去处理
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //1. 初始化起始坐标
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //2. 求得偏移量
                int moveY = (int) ev.getY();
                // Halving the finger travel adds resistance. With a 100 px header, dragging 300 px
                // gives offset 150 and paddingTop 50, which is above 0 and switches to the release
                // state. Dragging 160 px gives paddingTop -20, which stays in the pull state. The
                // header moves only when offsetY is positive and the first row is visible.
                int offsetY = (moveY - downY) / 2;//阻力
                //3. 求得当前的padding值
                int paddingTop = -headerViewHeight + offsetY;
                //头视图是否已部分露出
                boolean isCompletelyShannon = -headerViewHeight < paddingTop;
                //4. 如果第一个可见条目是第0个,并且垂直方向的偏移量大于0，我们才显示整个头视图
                if (firstVisibleItemPosition == 0 && isCompletelyShannon) {
                    //5. 根据paddingTop的值，来修改当前的头视图状态值
                    if (paddingTop > 0 && currentState == DOWN_PULL_REFRESH) {//变成释放刷新状态
                        //更新成手松刷新
                        Log.i(TAG, "释放刷新");
                        currentState = RELEASE_REFRESH;
                        refreshHeaderView();
                    } else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {
                        //更新成下拉刷新状态
                        Log.i(TAG, "下拉刷新");
                        currentState = DOWN_PULL_REFRESH;
                        refreshHeaderView();
                    }
                    // Applied in both pull states inside this branch, so the header follows the
                    // finger before and after the release threshold.
                    headerView.setPadding(0, paddingTop, 0, 0);
                    return super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentState == RELEASE_REFRESH) {//松手后开始刷新
                    Log.i(TAG, "加载中...");
                    // Padding 0 leaves the full header showing while data loads. It stays that way
                    // until refreshFinish hides it.
                    headerView.setPadding(0, 0, 0, 0);
                    currentState = REFRESHING;
                    refreshHeaderView();
                    //设置刷新标志为true
                    isRefreshing = true;
                    //刷新数据回调方法
                    if (mOnRefershListener != null) {
                        mOnRefershListener.onRefreshing();
                    }
                } else if (currentState == DOWN_PULL_REFRESH) {
                    // Released before the threshold: the header snaps back out of sight and no
                    // callback is made.
                    headerView.setPadding(0, -headerViewHeight, 0, 0);//完全隐藏
                }
                break;
            default:
        }

        return super.onTouchEvent(ev);
    }

    //手指滑动状态改变的时候调用
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //1. 判断 : 必须是在无任何状态 , 或者 惯性滑动状态时 , 且滑到了最底部
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && mLoadEnable && isScrollToBottom && !isLoadingMore && !isRefreshing) {
            // Raised before the callback, so later scroll-state changes skip this block until
            // loadFinish clears it. The condition also needs mLoadEnable and no running refresh.
            isLoadingMore = true;
            //2. 显示脚布局
            Log.i(TAG, "加载更多数据");
            footerView.setPadding(0, 0, 0, 0);
            //3. 将 listview 滑到最底部
            setSelection(getCount());
            //4. 通知调用者 , 去加载下一页的数据
            if (mOnRefershListener != null) {
                mOnRefershListener.onLoading();
            }
        }
    }

    //当listView 滑动改变的时候调用
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //1. 获得第一个可见条目位置
        this.firstVisibleItemPosition = firstVisibleItem;
        //2. 获得最后一个可见条目位置
        int lastVisiblePosition = getLastVisiblePosition();
        //3. 判断当前listView 最底部的条目位置 , 是不是最后一条
        if (lastVisiblePosition == totalItemCount - 1) {//滑到底部
            //4. 标记一下
            isScrollToBottom = true;
        } else {//没有滑到底部
            // Cleared whenever the last visible position is not totalItemCount - 1. That total
            // includes the header and footer rows, so with 10 data rows the flag is true only when
            // position 11, the footer, is visible.
            isScrollToBottom = false;
        }
    }

    /**
     * 刷新结束,恢复默认值
     */
    private void hideHeaderView() {
        headerView.setPadding(0, -headerViewHeight, 0, 0);//完全隐藏
        ivArrow.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        tvState.setText("下拉刷新");
        tvLastUpdateTime.setText("更新于：" + getLastUpdateTime());
        // Resetting the state and the flag here is what re-enables pull gestures. Until
        // refreshFinish runs, the list stays in REFRESHING and onTouchEvent skips the pull logic.
        currentState = DOWN_PULL_REFRESH;
        isRefreshing = false;
    }

    private void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        // Until this reset, onScrollStateChanged never fires onLoading again.
        isLoadingMore = false;
    }

    /**
     * When enabled, the footer is collapsed and primed with a spinner, ready to appear at the
     * bottom. When disabled, the footer stays fully visible as an end-of-list message with no
     * spinner, and the load check in onScrollStateChanged never passes.
     */
    public void setLoadEnable(boolean enable) {
        mLoadEnable = enable;
        if (mLoadEnable) {
            //隐藏
            footerView.setPadding(0, -footerViewHeight, 0, 0);
            footerPB.setVisibility(View.VISIBLE);
            footerTV.setText("加载中...");
        } else {
            //显示全部
            footerView.setPadding(0, 0, 0, 0);
            footerPB.setVisibility(View.GONE);
            footerTV.setText("已显示全部内容");
        }
    }

    //下拉刷新结束,恢复默认值
    public void refreshFinish() {
        // The only path back to DOWN_PULL_REFRESH. Call it after the data from onRefreshing is
        // applied.
        hideHeaderView();
    }

    //加载更多结束,恢复默认值
    public void loadFinish() {
        // Collapses the footer whatever its text. If setLoadEnable(false) was called first, this
        // hides the end-of-list message again, so call loadFinish before disabling loading.
        hideFooterView();
    }

}
