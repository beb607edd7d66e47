/*
 * Runs the app's home screen: a three-page pager (hall, a ticket slot, personal) with a bottom nav
 * bar and a custom title bar kept in step with the selected page. Slot 1 is swapped in place
 * between list, calendar and passcode fragments, each swap followed by an adapter refresh. A
 * cached status string decides what the current fragment shows. checkStatus either sets that view
 * directly or starts an audit request, whose reply comes back through onDownloadFinished, updates
 * the cache and sets the view. mCurFragment and mCurIndex must follow every page change, since
 * both the check and the reply act on them.
 */
package com.evritor.workform.home;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evritor.models.LoginModel;
import com.evritor.workform.AuthenticationActivity;
import com.evritor.workform.BaseFragmentActivity;
import com.evritor.workform.MainApplication;
import com.evritor.workform.MsgAftermarketActivity;
import com.evritor.workform.PassCodeHelpActivity;
import com.evritor.workform.adapter.HomeFragmentPagerAdapter;
import com.evritor.workform.data.RetAreaList2;
import com.evritor.workform.data.RetAuditStatus;
import com.evritor.workform.data.RetBindPushId;
import com.evritor.workform.data.RetCertificate;
import com.evritor.workform.dialog.AuthDialog;
import com.evritor.workform.dialog.AuthFailedDialog;
import com.evritor.workform.download.AuditStatusElement;
import com.evritor.workform.download.BindPushIdElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.QRInfoElement;
import com.evritor.workform.fragment.AuthenticateFragment;
import com.evritor.workform.fragment.BaseFragment;
import com.evritor.workform.fragment.HallNewFragment;
import com.evritor.workform.fragment.PasscodeFragment;
import com.evritor.workform.fragment.PersonalFragment;
import com.evritor.workform.fragment.TicketCalendarFragment;
import com.evritor.workform.fragment.TicketListFragment;
import com.evritor.workform.push.ParserPushData;
import com.evritor.workform.push.PushNotification;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.NetworkUtils;
import com.evritor.workform.utils.ScreenUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.NavView;
import com.igexin.sdk.PushManager;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for the nav bar, the pager, the download helper and both auth
 * dialogs, so every one of those callbacks runs through the methods below.
 */
public class HomeActivity extends BaseFragmentActivity implements NavView.OnNavCheckedListener, ViewPager.OnPageChangeListener, HttpDownload.OnDownloadFinishedListener, AuthDialog.OnAuthClickListener, AuthFailedDialog.OnAuthFailedClickListener {

    private ViewPager mViewPager;
    private NavView mNavView;
    /**
     * Page order is 0 hall, 1 ticket slot, 2 personal; setTitleBar and onPageSelected depend on
     * it. Index 1 is reassigned by the view switches and by showPasscode.
     */
    private List<Fragment> mFragments;
    private HomeFragmentPagerAdapter mFragmentPagerAdapter;
    private TicketListFragment mTicketListFragment;
    private TicketCalendarFragment mTicketCalendarFragment;
    private PasscodeFragment mPasscodeFragment;
    private AuthenticateFragment mAuthenticateFragment;
    /**
     * Area list from a result-code-2 return. The next authentication screen gets it once, then it
     * is cleared.
     */
    private RetAreaList2.AreaListInfo2 mRenewal;

    private AuthDialog mAuthDialog;
    private AuthFailedDialog mAuthFailedDialog;
    private PopupWindow mPopupMenu;

    private Toast mExitToast;

    private HttpDownload mHttpDownload;
    private BindPushIdElement mBindPushIdElement;
    private QRInfoElement mQrInfoElement;
    private AuditStatusElement mAuditStatusElement;

    /**
     * 0 means the list view is in slot 1 and 1 means the calendar. The popup handlers compare
     * against it to skip a swap when the chosen view is already showing.
     */
    private int mType = 0;
    /**
     * Read in the certificate branch of onDownloadFinished. Certificate info goes to the slot-1
     * fragment only while this is false; showPasscode resets it to false.
     */
    private boolean mIsAuth;
    /**
     * One-shot override: when true, the next checkStatus shows the pass state and clears the flag
     * without reading the cached status.
     */
    private boolean mLock = false;

    private View mTitleBarView;
    private TextView tv_title;
    private Button btn_view;
    private Button btn_help;
    /**
     * True for three seconds after a first back press; a second press inside that window exits.
     */
    private boolean isExit;
    /**
     * 记录当前的页面
     */
    private BaseFragment mCurFragment;
    /**
     * 记录viewpager当前的下标
     */
    private int mCurIndex = -1;

    /**
     * Created during construction on the main thread, so it posts to the main looper. It runs the
     * isExit reset, and its queue is cleared on the final back press.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i("PUSH", "HomeActivity onCreate...");
        // A window feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The custom title layout exists only after this call, so initTitleBar has to run
        // afterwards to find its views.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
        initTitleBar();
        // The popup is built before init, because the view button and the status flow may be used
        // as soon as pages are set up.
        initPopMenu();
        init();
        // Paired with the unregister in onDestroy.
        NetworkUtils.getInstance().registerReceiver(HomeActivity.this);
    }

    private void initTitleBar() {
        mTitleBarView = findViewById(R.id.id_titlebar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_view = (Button) findViewById(R.id.btn_save);
        btn_help = (Button) findViewById(R.id.btn_help);
        // Matches the hall page, which init selects unless a push notice picks another page;
        // setTitleBar keeps it current afterwards.
        tv_title.setText("发现工单");
        btn_back.setVisibility(View.GONE);
        btn_view.setVisibility(View.GONE);
        btn_view.setEnabled(true);
        btn_view.setText(getResources().getString(R.string.title_view));
        btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = ScreenUtils.getScreenWidth(HomeActivity.this);
                // The menu is 200 px wide, so this x offset lines its right edge up 1 px from the
                // screen's right edge. On a 1080 px screen it starts at 879 and ends at 1079, 1 px
                // below the title bar.
                mPopupMenu.showAsDropDown(mTitleBarView, width - 200 - 1, 1);
            }
        });
        btn_help.setVisibility(View.GONE);
        btn_help.setEnabled(true);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, PassCodeHelpActivity.class);
                startActivity(intent);
            }
        });
    }

    public void initPopMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_popmenu, null);
        Button btn_list = (Button) view.findViewById(R.id.btn_list);
        Button btn_calendar = (Button) view.findViewById(R.id.btn_calendar);
        Button btn_map = (Button) view.findViewById(R.id.btn_map);
        // The fixed 200 px width must match the offset used when the menu is shown.
        mPopupMenu = new PopupWindow(view, 200, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPopupMenu.setAnimationStyle(R.style.popwindowAnimStyle);
        mPopupMenu.setFocusable(true);
        // A background drawable, with focusable and outside-touchable set, lets a touch outside
        // the menu or the back key dismiss it.
        mPopupMenu.setBackgroundDrawable(new PaintDrawable());
        mPopupMenu.setOutsideTouchable(true);
        btn_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupMenu.dismiss();
                if (mType != 0) {
                    mType = 0;
                    // Slot 1 (my tickets) is replaced with the chosen view, and the adapter is told
                    // to rebuild that slot; the guard on mType skips all this work when the chosen
                    // view is already showing.
                    mFragments.set(1, mTicketListFragment);
                    mFragmentPagerAdapter.setRefresh(1);
                    mFragmentPagerAdapter.notifyDataSetChanged();
                    if (mType == 0) {
                        btn_view.setText("列表");
                    } else if (mType == 1) {
                        btn_view.setText("日历");
                    }
                    // mCurFragment is set directly so that the following checkStatus acts on the
                    // fragment just swapped into slot 1.
                    mCurFragment = (BaseFragment) mFragmentPagerAdapter.getItem(1);
                    mCurIndex = 1;
                    checkStatus();
                }
            }
        });
        btn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupMenu.dismiss();
                if (mType != 1) {
                    mType = 1;
                    mFragments.set(1, mTicketCalendarFragment);
                    mFragmentPagerAdapter.setRefresh(1);
                    mFragmentPagerAdapter.notifyDataSetChanged();
                    if (mType == 0) {
                        btn_view.setText("列表");
                    } else if (mType == 1) {
                        btn_view.setText("日历");
                    }
                    // Same steps as the list option, with the calendar fragment placed in slot 1.
                    mCurFragment = (BaseFragment) mFragmentPagerAdapter.getItem(1);
                    mCurIndex = 1;
                    checkStatus();
                }
            }
        });
        btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupMenu.dismiss();
            }
        });
    }

    /**
     * 初始化基本参数
     */
    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mNavView = (NavView) findViewById(R.id.id_nav);
        mTicketListFragment = new TicketListFragment();
        mTicketCalendarFragment = new TicketCalendarFragment();
        mPasscodeFragment = new PasscodeFragment();
        mAuthenticateFragment = new AuthenticateFragment();
        // Only the ticket fragments, passcode and authenticate fragments are kept in fields; the
        // hall and personal fragments are reached through the adapter.
        mFragments = new ArrayList<>();
        mFragments.add(new HallNewFragment());
        mFragments.add(mTicketListFragment);
        mFragments.add(new PersonalFragment());
        mFragmentPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        mNavView.setOnNavCheckedListener(this);
        mAuthDialog = new AuthDialog(this);
        mAuthDialog.setOnAuthClickListener(this);
        // Neither dialog closes on an outside touch, so the user answers through its button, which
        // leads to onAuthClick.
        mAuthDialog.setCanceledOnTouchOutside(false);
        mAuthFailedDialog = new AuthFailedDialog(this);
        mAuthFailedDialog.setOnAuthFailedClickListener(this);
        mAuthFailedDialog.setCanceledOnTouchOutside(false);
        mHttpDownload = new HttpDownload(this);
        mBindPushIdElement = new BindPushIdElement();
        mQrInfoElement = new QRInfoElement();
        // Both status requests carry the token as read from the cache at this moment.
        mQrInfoElement.setFixedParams(CacheUtils.getToken());
        mAuditStatusElement = new AuditStatusElement();
        mAuditStatusElement.setFixedParams(CacheUtils.getToken());
        LogUtils.d("STATUS", CacheUtils.getStatus());
        // A push notice left in the cache picks the opening page. Ticket notices open page 1,
        // refund notices open page 0 and then the aftermarket screen, and anything else opens page
        // 0. The cache is cleared afterwards so the notice routes only once.
        ParserPushData.PushInfo info = CacheUtils.getPushInfo();
        if (info != null) {
            info.print();
            if (info.isTicketNotice()) {
                intoPage(1);
            } else if (info.isSaloonNotice()) {
                intoPage(0);
            } else if (info.isRefundNotice()) {
                intoPage(0);
                jumptoAftermarket(info.getSubId());
            } else {
                intoPage(0);
            }
            CacheUtils.setPushInfo(null);
        } else {
            intoPage(0);
        }
        // Runs after intoPage so that mCurFragment is set before the status is applied to it.
        checkStatus();
        startPush();
        startLocation();
    }

    @Override
    public void OnNavChecked(int index) {
        LogUtils.d("NAV", ":" + index);
        // Smooth scroll. The pager's selection callback then updates the nav, title and status, so
        // taps and swipes share one path.
        mViewPager.setCurrentItem(index, true);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        LogUtils.d("onPageSelected", ":" + arg0);
        // Keeps the nav bar in step when the user swipes instead of tapping it.
        mNavView.setChecked(arg0);
        setTitleBar(arg0);
        mCurFragment = (BaseFragment) mFragmentPagerAdapter.getItem(arg0);
        mCurIndex = arg0;
        // The personal page skips the status gate. Pages 0 and 1 recheck on every selection, which
        // can start a fresh audit request each time.
        if (arg0 != 2) {
            checkStatus();
        }
    }

    /**
     * 根据页面显示相应的标题栏
     *
     * @param position
     */
    private void setTitleBar(int position) {
        // Positions outside 0..2 leave the title bar unchanged.
        if (position == 0) {
            tv_title.setText("发现工单");
            btn_view.setVisibility(View.GONE);
            btn_help.setVisibility(View.GONE);
        } else if (position == 1) {
            // This also resets the title and hides the help button after showPasscode, so
            // reselecting slot 1 always shows the ticket title.
            tv_title.setText("我的工单");
            btn_view.setVisibility(View.VISIBLE);
            btn_help.setVisibility(View.GONE);
        } else if (position == 2) {
            tv_title.setText("我的");
            btn_view.setVisibility(View.GONE);
            btn_help.setVisibility(View.GONE);
        }
    }

    /**
     * Replies are dispatched by comparing the action string with each request element. A non-zero
     * ret is a transport failure. Code "000" is success and "10000" a login timeout; any other
     * code is offered to checkVersionUpdate first.
     */
    @Override
    public void onDownloadFinished(String action, int ret, String describe) {
        LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
        // The certificate reply maps its qr type to a status. "2" shows checking, "1" shows pass,
        // and "4" shows empty plus the auth-failed dialog. Any other type updates the cache but
        // leaves the view alone.
        if (mQrInfoElement.getAction().equals(action)) {
            if (ret != 0) {
                mCurFragment.setViewByStatus(BaseFragment.STATUS_FAILED);
            } else {
                RetCertificate r = mQrInfoElement.getRet();
                if (r.getCode().equals("000")) {
                    // The cache is overwritten before branching, so later checkStatus calls read
                    // this new value.
                    CacheUtils.setStatus(r.getCertificateInfo().getQrType());
                    if (CacheUtils.getStatus().equals("2")) {
                        if (mCurIndex == 1 && !mIsAuth) {
                            ((PasscodeFragment) mCurFragment).setCertificateInfo(r.getCertificateInfo());
                        }
                        mCurFragment.setViewByStatus(BaseFragment.STATUS_CHECKING);
                    } else if (CacheUtils.getStatus().equals("1")) {
                        if (mCurIndex == 1 && !mIsAuth) {
                            ((PasscodeFragment) mCurFragment).setCertificateInfo(r.getCertificateInfo());
                        }
                        mCurFragment.setViewByStatus(BaseFragment.STATUS_PASS);
                    } else if (CacheUtils.getStatus().equals("4")) {
                        mCurFragment.setViewByStatus(BaseFragment.STATUS_EMPTY);
                        // The dialog shows the audit description; its button goes through
                        // onAuthFailedClick into onAuthClick.
                        mAuthFailedDialog.setInfo(r.getCertificateInfo().getAuditDesc());
                        mAuthFailedDialog.show();
                    }
                } else if (r.getCode().equals("10000")) {
                    //提示用户重新登陆
                    ErrorUtils.showToastLong(this, R.string.error_login_timeout, r.getCode());
                    Utils.loginTimeout(HomeActivity.this);
                } else {
                    // Only a false return leads to the failed state; a true return leaves the view
                    // as it was.
                    if (!Utils.checkVersionUpdate(this, r)) {
                        mCurFragment.setViewByStatus(BaseFragment.STATUS_FAILED);
                    }
                }
            }
        } else if (mBindPushIdElement.getAction().equals(action)) {
            if (ret != 0) {
                LogUtils.d("PUSH", "绑定失败！");
            } else {
                RetBindPushId r = mBindPushIdElement.getRet();
                if (r.getCode().equals("000")) {
                    LogUtils.d("PUSH", "绑定成功！");
                } else {
                    if (!Utils.checkVersionUpdate(this, r)) {
                        LogUtils.d("PUSH", "绑定失败！");
                    }
                }
            }
        } else if (mAuditStatusElement.getAction().equals(action)) {
            if (ret != 0) {
                mCurFragment.setViewByStatus(BaseFragment.STATUS_FAILED);
            } else {
                RetAuditStatus r = mAuditStatusElement.getRet();
                if (r.getCode().equals("000")) {
                    // The identity is mapped to a status string. "1" and "2" show checking, "3"
                    // and "4" show pass, and "-1" shows empty. Any other value, "0" included,
                    // updates the cache and leaves the loading view from checkStatus. Example:
                    // cached "1" shows loading and sends the request, and a reply mapping to "3"
                    // then shows pass.
                    CacheUtils.setStatus(Utils.checkIdentityStatus(r.getIdentity()));
                    if (CacheUtils.getStatus().equals("1")) {
                        checking();
                    } else if (CacheUtils.getStatus().equals("2")) {
                        checking();
                    } else if (CacheUtils.getStatus().equals("3")) {
                        passed();
                    } else if (CacheUtils.getStatus().equals("4")) {
                        passed();
                    } else if (CacheUtils.getStatus().equals("-1")) {
                        failed();
                    }
                } else if (r.getCode().equals("10000")) {
                    //提示用户重新登陆
                    ErrorUtils.showToastLong(this, R.string.error_login_timeout, r.getCode());
                    Utils.loginTimeout(HomeActivity.this);
                } else {
                    if (!Utils.checkVersionUpdate(this, r)) {
                        mCurFragment.setViewByStatus(BaseFragment.STATUS_FAILED);
                    }
                }
            }
        }
    }

    /**
     * Needs mCurFragment set. Status "0" shows empty and offers the auth dialog. "1", "2" and "-1"
     * show loading and fetch the audit status. "3" and "4" show pass at once. An unknown value
     * changes nothing.
     */
    private void checkStatus() {
        if (mLock) {
            mCurFragment.setViewByStatus(BaseFragment.STATUS_PASS);
            mLock = false;
        } else {
            if (CacheUtils.getStatus().equals("0")) {
                mCurFragment.setViewByStatus(BaseFragment.STATUS_EMPTY);
                // For enterprise accounts this shows a toast instead, and the dialog stays hidden.
                if (checkAccountType()) {
                    mAuthDialog.show();
                }
            } else if (CacheUtils.getStatus().equals("1")) {
                mCurFragment.setViewByStatus(BaseFragment.STATUS_LOADING);
                mHttpDownload.downloadTask(mAuditStatusElement);
            } else if (CacheUtils.getStatus().equals("2")) {
                mCurFragment.setViewByStatus(BaseFragment.STATUS_LOADING);
                mHttpDownload.downloadTask(mAuditStatusElement);
            } else if (CacheUtils.getStatus().equals("3")) {
                passed();
            } else if (CacheUtils.getStatus().equals("4")) {
                passed();
            } else if (CacheUtils.getStatus().equals("-1")) {
                mCurFragment.setViewByStatus(BaseFragment.STATUS_LOADING);
                mHttpDownload.downloadTask(mAuditStatusElement);
            }
        }
    }

    private void passed() {
        mCurFragment.setViewByStatus(BaseFragment.STATUS_PASS);
    }

    private void checking() {
        mCurFragment.setViewByStatus(BaseFragment.STATUS_CHECKING);
    }

    /**
     * Uses the same empty state as status "0". STATUS_FAILED is kept for request errors.
     */
    private void failed() {
        mCurFragment.setViewByStatus(BaseFragment.STATUS_EMPTY);
    }

    /**
     * The ok flag is never read, so both dialogs' buttons take the same path.
     */
    @Override
    public void onAuthFailedClick(boolean ok) {
        onAuthClick(ok);
    }

    @Override
    public void onAuthClick(boolean ok) {
        if (checkAccountType()) {
            Intent intent = new Intent(HomeActivity.this, AuthenticationActivity.class);
            // Null unless a renewal came back through onActivityResult. It is cleared right away
            // so only this opening carries it.
            intent.putExtra("AREALISTINFO2", mRenewal);
            mRenewal = null;
            startActivityForResult(intent, 10);
        }
    }

    /**
     * 显示通行码界面
     */
    public void showPasscode(RetCertificate.CertificateInfo certificateInfo) {
        // The first-showing flag is read when the swapped-in page shows its first code, so it is
        // set before the swap.
        mPasscodeFragment.setFirst(true);
        // The page is swapped without selecting it, so the fields, title and help button are set
        // by hand below.
        mFragments.set(1, mPasscodeFragment);
        mFragmentPagerAdapter.setRefresh(1);
        mFragmentPagerAdapter.notifyDataSetChanged();
        mIsAuth = false;
        // Pointing the current page at slot 1 makes later download replies update the passcode
        // page.
        mCurFragment = (BaseFragment) mFragmentPagerAdapter.getItem(1);
        mCurIndex = 1;
        tv_title.setText("通行码");
        btn_help.setVisibility(View.VISIBLE);
        ((PasscodeFragment) mCurFragment).setCertificateInfo(certificateInfo);
        // The passcode page starts in the checking state until a certificate reply changes it.
        mCurFragment.setViewByStatus(BaseFragment.STATUS_CHECKING);
    }

    /**
     * 显示大厅界面
     */
    public void gotoHall() {
        // Not animated. The pager's selection callback then updates the nav, title and status.
        mViewPager.setCurrentItem(0);
    }

    /**
     * 绑定个推
     */
    private void startPush() {
        String cid = PushManager.getInstance().getClientid(this);
        LogUtils.d("PUSH", "cid:" + cid);
        // The login id and token are fixed parameters and the push client id is the per-call
        // parameter; the reply is only logged.
        mBindPushIdElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
        mBindPushIdElement.setParams(cid);
        mHttpDownload.downloadTask(mBindPushIdElement);
    }

    private void startLocation() {
        ((MainApplication) getApplication()).getLocationClient().start();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 3000 ms exit. For example, presses at 0 s and 2 s exit, but a press
        // at 4 s arrives after the reset and counts as a first press again.
        if (isExit) {
            // The pending reset and the toast are removed so neither outlives the activity.
            mHandler.removeCallbacksAndMessages(null);
            if (mExitToast != null) {
                mExitToast.cancel();
            }
            // Exiting this way also logs the user out before the activity finishes.
            LoginModel.getInstance().logout();
            finish();
        } else {
            isExit = true;
            mExitToast = ErrorUtils.showToastLong(HomeActivity.this, R.string.info_exit);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 reopens authentication. Result code 2 hands any returned area list to the
        // authentication screen that onAuthClick opens, so it comes up for renewal; a missing
        // intent still reopens authentication.
        if (requestCode == 1 && resultCode == 1) {
            onAuthClick(true);
        } else if (requestCode == 1 && resultCode == 2) {
            if (data != null) {
                mRenewal = (RetAreaList2.AreaListInfo2) data.getSerializableExtra("AREALISTINFO2");
            }
            onAuthClick(true);
        }
    }

    @Override
    protected void onDestroy() {
        NetworkUtils.getInstance().unregisterReceiver(HomeActivity.this);
        super.onDestroy();
    }

    /**
     * If the page is already current, it only rechecks the status. Otherwise it switches the pager
     * and sets the tracking fields itself, leaving the status check to the selection callback.
     */
    private void intoPage(int page) {
        if (mCurIndex == page) {
            checkStatus();
        } else {
            mViewPager.setCurrentItem(page);
            mCurFragment = (BaseFragment) mFragmentPagerAdapter.getItem(page);
            mCurIndex = page;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i("PUSH", "HomeActivity onNewIntent...");
        // Here the notice comes in the intent extra, not the cache. A refund notice opens the
        // aftermarket screen without changing page, other kinds are ignored, and nothing is
        // cleared.
        ParserPushData.PushInfo info = (ParserPushData.PushInfo) intent.getSerializableExtra(PushNotification.KEY_PUSH_INFO);
        if (info != null) {
            info.print();
            if (info.isTicketNotice()) {
                intoPage(1);
            } else if (info.isSaloonNotice()) {
                intoPage(0);
            } else if (info.isRefundNotice()) {
                jumptoAftermarket(info.getSubId());
            }
        }
    }

    /**
     * Called through LoginUtils when the network comes back or a new login has succeeded: the status
     * is worked out again from the latest login, not from the one cached while offline, and the
     * current page is shown again.
     */
    public void updateView() {
        CacheUtils.setLoginInfo(CacheUtils.getLoginInfo());
        checkStatus();
    }

    /**
     * Gates both the auth dialog and the authentication screen: enterprise accounts get a toast
     * and false.
     */
    private boolean checkAccountType() {
        if (CacheUtils.isEnterpriseAccount()) {
            ErrorUtils.showToastLong(HomeActivity.this, R.string.error_enterprise_account);
            return false;
        }
        return true;
    }

    private void jumptoAftermarket(String subId) {
        Intent intent = new Intent(HomeActivity.this, MsgAftermarketActivity.class);
        // The notice's sub id is passed under "SUBID"; the screen is started whatever its value.
        intent.putExtra("SUBID", subId);
        startActivity(intent);
    }
}
