/*
 * Shows one work ticket's details, its step history and its available actions, and sends the
 * chosen action to the server. onCreate reads the ticket id from the intent and starts a detail
 * download. The shared HttpDownload reports every finished request to onDownloadFinished, which
 * tells requests apart by their action string and, on a successful detail load, stores the
 * response fields and rebuilds the details and step list through updateView. Action buttons in the
 * step list go through mActionListener, which sends an operate request, opens a reject, close or
 * confirm dialog, or starts a child activity. mActionCode carries the chosen operate id from the
 * button to onRejectClick or onConfirm. After a successful action the activity sets result 1 and
 * reloads the details, and print info is fetched once and then kept in mTicketPrintInfo.
 */
package com.evritor.workform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evritor.workform.adapter.StepListAdapter;
import com.evritor.workform.data.RetBase;
import com.evritor.workform.data.RetTicketAction;
import com.evritor.workform.data.RetTicketDetails;
import com.evritor.workform.data.RetTicketPrint;
import com.evritor.workform.dialog.ConfirmDialog;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.dialog.RejectDialog;
import com.evritor.workform.download.DealTicketElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.TicketActionElement;
import com.evritor.workform.download.TicketDetailsElement;
import com.evritor.workform.download.TicketDetailsNewElement;
import com.evritor.workform.download.TicketOperateElement;
import com.evritor.workform.download.TicketPrintElement;
import com.evritor.workform.express.InputExpressActivity;
import com.evritor.workform.printer.PrintUtils;
import com.evritor.workform.property.PropertyServiceActivity;
import com.evritor.workform.turn.TurnActivity;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.HtmlUtils;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  电子工单详细界面
 */
public class TicketDetailsNewActivity extends SwipeBackActivity 
	implements HttpDownload.OnDownloadFinishedListener, RejectDialog.OnRejectClickListener,
	ErrorView.OnErrorClickListener, ConfirmDialog.OnConfirmListener{
    private static final String TAG = TicketDetailsNewActivity.class.getSimpleName();

    private ErrorView mErrorView;
    private LoadingView mLoadingView;
    /**
     * Root content view, hidden by updateDetails while reloading and shown again once a detail
     * response with a non-null detail arrives.
     */
    private View mContainer;

    private TextView tv_id, tv_name, tv_addr, tv_desc, tv_subcode;
    private TextView tv_time, tv_issuer, tv_phone, tv_tiem_label;
    private TextView tv_turn, tv_payitme;
    private ImageView iv_pic;
    private Button[] btn_action;
    /**
     * The title bar's save button, relabelled as the turn button; it stays hidden unless the
     * loaded ticket's isTurn flag is "1".
     */
    private Button btn_turn;
    private View v_actions, v_turn, v_print, v_addr, v_plan_time;

    /**
     * One downloader serves every request; its results all arrive in onDownloadFinished, which
     * matches them by action string.
     */
    private HttpDownload mHttpDownload;
    /**
     * Request elements are created once in init and reused, so getRet on any of them returns the
     * last response parsed for that element.
     */
    private TicketActionElement mTicketActionElement;
    private TicketDetailsElement mTicketDetailsElement;
    private TicketDetailsNewElement mTicketDetailsNewElement;
    private TicketPrintElement mTicketPrintElement;
    private TicketOperateElement mTicketOperateElement;
    private DealTicketElement mDealTicketElement;
    private LoadingDialog mLoadingDialog;
    private RejectDialog mRejectDialog;
    private ConfirmDialog mConfirmDialog;
    /**
     * Ticket id from the "WOID" intent extra; detail reloads and print requests use it, while
     * action requests use mTicketDetail.getWoId().
     */
    private String mWoId;
    /**
     * Operate id picked by the last reject, close or release button; onRejectClick and onConfirm
     * read it, so it must be set before those dialogs are shown.
     */
    private String mActionCode;

    private List<RetTicketDetails.TicketPayItem> mTicketPayItems;
    private RetTicketDetails.TicketDetail mTicketDetail;
    /**
     * Steps keyed by string with no defined order; initStepsView copies them into a list and sorts
     * them by step number.
     */
    private HashMap<String, RetTicketDetails.TickteStep> mTicketSteps;
    
    private ListView mListView;
    private ScrollView mScrollView;
    private StepListAdapter mAdapter;
    /**
     * Old-style actions, filled only by the TicketDetailsElement branch; mTicketActionNew below is
     * filled by the TicketDetailsNewElement branch.
     */
    private List<RetTicketDetails.TicketAction> mTicketActions;
    private List<RetTicketDetails.TicketActionNew> mTicketActionNew;
    private RetTicketDetails.TicketAppraisal mTicketAppraisal;
    /**
     * Cached print info; once set, print() prints straight away without another request.
     */
    private RetTicketPrint.TicketPrintInfo mTicketPrintInfo;
    private RelativeLayout rtly_container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// Android requires window features to be requested before content is set, so this runs before
	// setContentView, and the custom title layout is applied only afterwards.
	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  
	        R.layout.titlebar_normal);  

        mWoId = getIntent().getStringExtra("WOID");
        
        initTitleBar();
        // init must run before the next line, because it creates mTicketDetailsNewElement and the
        // other request elements.
        init();

        mTicketDetailsNewElement.setParams(mWoId);
        mLoadingView.show();
        // The response is handled in the TicketDetailsNewElement branch of onDownloadFinished.
        mHttpDownload.downloadTask(mTicketDetailsNewElement);
    }

    private void initTitleBar() {
	TextView tv_title = (TextView) findViewById(R.id.tv_title);
	Button btn_back = (Button) findViewById(R.id.btn_back);

	btn_turn = (Button) findViewById(R.id.btn_save);

	tv_title.setText(getResources().getString(R.string.title_ticket_details));

	btn_back.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// RESULT_FIRST_USER equals 1, the same code dealTicket(1) sets after a successful action,
		// so leaving by this button reports 1 either way.
		setResult(Activity.RESULT_FIRST_USER);
		finish();
	    }
	});
	btn_turn.setVisibility(View.GONE);
	btn_turn.setText(R.string.title_turn);
	btn_turn.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(TicketDetailsNewActivity.this, TurnActivity.class);
		// mTicketDetail is set only after details load, and this button stays hidden until then.
		intent.putExtra("TICKET_CODE", mTicketDetail.getWoId());
		// Request code 5: onActivityResult reloads the details when this returns RESULT_OK.
		startActivityForResult(intent, 5);
	    }
	});
    }

    private void init() {
	mErrorView = (ErrorView) findViewById(R.id.id_error);
	mLoadingView = (LoadingView) findViewById(R.id.id_loading);
	mContainer = findViewById(R.id.id_root);
	rtly_container = (RelativeLayout) findViewById(R.id.id_container);

	tv_id = (TextView) findViewById(R.id.tv_ticket_number);
	iv_pic = (ImageView) findViewById(R.id.iv_ticket_pic);
	tv_name = (TextView) findViewById(R.id.tv_ticket_name);
	tv_addr = (TextView) findViewById(R.id.tv_ticket_addr);
	tv_desc = (TextView) findViewById(R.id.tv_ticket_details);
	tv_subcode = (TextView) findViewById(R.id.tv_ticket_subcode);

	tv_payitme = (TextView) findViewById(R.id.tv_ticket_payitem);
	tv_tiem_label = (TextView) findViewById(R.id.tv_ticket_time_tag);
	tv_time = (TextView) findViewById(R.id.tv_ticket_time);
	tv_issuer = (TextView) findViewById(R.id.tv_ticket_issuer);
	tv_phone = (TextView) findViewById(R.id.tv_ticket_phone);
	v_turn = findViewById(R.id.id_turn);
	tv_turn = (TextView) findViewById(R.id.tv_turn);
	v_print = findViewById(R.id.id_print);
	v_plan_time = findViewById(R.id.id_plan_time);
	v_addr = findViewById(R.id.id_ticket_addr);//工单地址



	// Outside touches can't dismiss the loading dialog, so it stays up until the matching response
	// branch dismisses it.
	mLoadingDialog = new LoadingDialog(this);
	mLoadingDialog.setCanceledOnTouchOutside(false);
	mHttpDownload = new HttpDownload(this);
	mTicketActionElement = new TicketActionElement();
	mTicketDetailsElement = new TicketDetailsElement();
	mRejectDialog = new RejectDialog(this);
	mRejectDialog.setOnRejectClickListener(this);
	mErrorView.setOnErrorClickListener(this);
	// The error view has its retry listener set here; its onNetworkError callback re-runs the
	// first detail load.
	mErrorView.setHint(getResources().getString(R.string.error_failed), null);
	mConfirmDialog = new ConfirmDialog(this);
	mConfirmDialog.setOnConfirmListener(this);
	mTicketDetailsNewElement = new TicketDetailsNewElement();
	mTicketOperateElement = new TicketOperateElement();
	mDealTicketElement = new DealTicketElement();
	mTicketPrintElement = new TicketPrintElement();
    }

    /**
     * Needs a non-null mTicketDetail; both detail-response branches check this before calling
     * updateView.
     */
    private void initDetailsView() {
	tv_id.setText(mTicketDetail.getWoCode());
	tv_name.setText(mTicketDetail.getSubject());
	//工单地址
	if(TextUtils.isEmpty(mTicketDetail.getAddress())){
	    v_addr.setVisibility(View.GONE);
	}else{
	    v_addr.setVisibility(View.VISIBLE);
	    tv_addr.setText(mTicketDetail.getAddress());

	}

	tv_desc.setText(mTicketDetail.getDescription());
	tv_subcode.setText(mTicketDetail.getSubCode());
	tv_issuer.setText(mTicketDetail.getContactor());
	// The number is wrapped in parentheses, so a null number shows as "(null)".
	tv_phone.setText("(" + mTicketDetail.getMobileNumber() + ")");

	String imgUrl = mTicketDetail.getImages();
	// Null, an empty string and the literal text "null" all count as no image.
	if (imgUrl != null && !imgUrl.equals("") && !imgUrl.equals("null")) {
	    ImageLoadUtils.getInstance().asyncLoadImage(mTicketDetail.getImages(), iv_pic,
		    R.drawable.pic_smallpicplaceholder);
	} else {
	    iv_pic.setVisibility(View.GONE);
	}

	if (TextUtils.isEmpty(mTicketDetail.getPlanStartTime())) {
	    v_plan_time.setVisibility(View.GONE);
	} else {
	    v_plan_time.setVisibility(View.VISIBLE);
	    String time = Utils.formatTimeWeek(mTicketDetail.getPlanStartTime());
	    tv_time.setText(time);
	    // The label gets a full-width colon only when the formatted time is non-empty, so a label
	    // X shown with a time becomes "X：".
	    if (!mTicketDetail.getLabel().equals("")) {
		String label = mTicketDetail.getLabel();
		if (time != null && !time.equals("")) {
		    label = label + "：";
		}
		tv_tiem_label.setText(label);
	    }
	}

	// Tapping the number asks for confirmation first; the call is placed only if the user
	// confirms.
	tv_phone.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		callUp(mTicketDetail.getMobileNumber());
	    }
	});

	String turnInfo = mTicketDetail.getTurnLogStr();
	if (turnInfo != null && !turnInfo.equals("")) {
	    v_turn.setVisibility(View.VISIBLE);
	    tv_turn.setText(turnInfo);
	} else {
	    v_turn.setVisibility(View.GONE);
	}

	// "1".equals keeps a null isPrint flag from throwing; only exactly "1" shows the print row.
	if ("1".equals(mTicketDetail.getIsPrint())) {
	    v_print.setVisibility(View.VISIBLE);
	} else {
	    v_print.setVisibility(View.GONE);
	}
	v_print.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		print();
	    }
	});

	if ("1".equals(mTicketDetail.getIsTurn())) {
	    btn_turn.setVisibility(View.VISIBLE);
	} else {
	    btn_turn.setVisibility(View.GONE);
	}
	// Each item becomes one line "name：price元", separated by newlines; null entries are skipped.
	if (mTicketPayItems != null && mTicketPayItems.size() > 0) {
	    tv_payitme.setVisibility(View.VISIBLE);
	    String str = "";
	    for(int i=0;i<mTicketPayItems.size();i++){
		RetTicketDetails.TicketPayItem info = mTicketPayItems.get(i);
		if(info!=null){
		    // The newline goes before every item except the first, so items (A, 10) and (B, 5)
		    // give "A：10元\nB：5元".
		    if(!str.equals(""))str += "\n";
		    str += info.getItemName();
		    str += "：";
		    str += info.getPrice();
		    str += "元";
		}
	    }
	    tv_payitme.setText(str);
	}else{
	    tv_payitme.setVisibility(View.GONE);
	}
    }

    private void initStepsView() {
	// Same root view as mContainer, read here as a ScrollView so it can be scrolled to the top
	// after the list is filled.
	mScrollView = (ScrollView)findViewById(R.id.id_root);
	mListView = (ListView) findViewById(R.id.list_steps);
	mAdapter = new StepListAdapter(this);
	mListView.setAdapter(mAdapter);
	View v_step = findViewById(R.id.id_steps);

	v_step.setVisibility(View.VISIBLE);

	// Clicking a link in a step opens PropertyServiceActivity with the given title and a logistics
	// URL built from the step's url.
	mAdapter.setOnHtmlClickListener(new StepListAdapter.OnHtmlClickListener() {
	    @Override
	    public void onHtmlClick(String title, String url) {
		// 点击邮寄项，启动物流追踪页
		Intent intent = new Intent(TicketDetailsNewActivity.this,
		        PropertyServiceActivity.class);
		intent.putExtra("key_html_title", title);
		intent.putExtra("key_html_url", HtmlUtils.getLogisticsInfoUrl(url));
		startActivity(intent);
	    }
	});

	// A new list is built on every reload, so steps from an earlier response don't carry over.
	List<RetTicketDetails.TickteStep> list = new ArrayList<RetTicketDetails.TickteStep>();
	if (mTicketSteps == null) {
	    LogUtils.d("TAG", "step:null");
	} else {
	    Iterator<Map.Entry<String, RetTicketDetails.TickteStep>> it = mTicketSteps.entrySet().iterator();
	    while (it.hasNext()) {
		Map.Entry<String, RetTicketDetails.TickteStep> step = it.next();
	        step.getValue().print();
	        list.add(step.getValue());
	    }

	    Collections.sort(list, new Comparator<RetTicketDetails.TickteStep>() {
		@Override
		public int compare(RetTicketDetails.TickteStep arg0, RetTicketDetails.TickteStep arg1) {
		    // Sorts steps by the number in woStep, descending, so the newest step comes first
		    // ("10" after "9"); a null woStep would throw here.
		    return Integer.valueOf(arg1.getWoStep()).compareTo(Integer.valueOf(arg0.getWoStep()));
	        }
	    });
	}

	// The appraisal row is added after sorting, so its empty woStep never reaches the comparator's
	// Integer.valueOf; at index 0 it sits above the newest step.
	if (mTicketAppraisal != null) {
	    RetTicketDetails.TickteStep appriase = new RetTicketDetails.TickteStep();
	    appriase.setStepName("已评价");
	    appriase.setDescription(mTicketAppraisal.getComment());
	    appriase.setTime(mTicketAppraisal.getCreateTime());
	    appriase.setImg(mTicketAppraisal.getImg());
	    appriase.setScore(mTicketAppraisal.getScore());
	    appriase.setNewDesc("");
	    appriase.setWoStep("");
	    list.add(0, appriase);
	}
	// A null entry at index 0 marks the slot for the action list passed to the adapter; with both
	// actions and an appraisal the order is null, appraisal, then steps newest first.
	if(mTicketActionNew!=null && mTicketActionNew.size()!=0){
	    list.add(0, null);
	    mAdapter.setAction(true);
	    mAdapter.setActionList(mTicketActionNew);
	    mAdapter.setActionListener(mActionListener);
	}else{
	    mAdapter.setAction(false);
	}
	mAdapter.setList(list);
	mAdapter.notifyDataSetChanged();
	// The ListView sits inside a ScrollView, so its height is set from its rows to make every step
	// show.
	Utils.setListViewHeightBasedOnChildren(mListView);

	// Posted so it runs after the new list height is laid out; otherwise the view could be left
	// scrolled partway down.
	mScrollView.post(new Runnable() {
	    @Override
	    public void run() {
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
	    }
	});
    }

    /**
     * Shows up to three old-style action buttons, one per entry in mTicketActions.
     */
    private void initActionView() {
	v_actions = findViewById(R.id.id_action);

	btn_action = new Button[3];
	btn_action[0] = (Button) findViewById(R.id.btn_op_1);
	btn_action[1] = (Button) findViewById(R.id.btn_op_2);
	btn_action[2] = (Button) findViewById(R.id.btn_op_3);

	if(mTicketActions!=null){
	    for (int i = 0; i < mTicketActions.size(); i++) {
		RetTicketDetails.TicketAction action = mTicketActions.get(i);
		action.print();
	    }
	}

	if (mTicketActions == null || mTicketActions.size() == 0) {
	    v_actions.setVisibility(View.GONE);
	} else {
	    v_actions.setVisibility(View.VISIBLE);

	    int i = 0;
	    // All three are hidden first so that buttons from a longer earlier list don't stay
	    // visible.
	    for (i = 0; i < btn_action.length; i++) {
		btn_action[i].setVisibility(View.GONE);
	    }

	    for (i = 0; i < mTicketActions.size(); i++) {
		RetTicketDetails.TicketAction action = mTicketActions.get(i);
		// Actions beyond the third have no button and are ignored.
		if (i < btn_action.length) {
		    btn_action[i].setVisibility(View.VISIBLE);
		    btn_action[i].setText(action.getActionName());
		    btn_action[i].setOnClickListener(new ActionOnClickListener(action.getActionCode()));
		}
	    }
	}
    }

    /**
     * Handles old-style action codes: "04" opens the reject dialog as type 0, "08" opens it as
     * type 1, "07" opens the completion screen, and any other code is sent straight to the server.
     */
    private class ActionOnClickListener implements View.OnClickListener {
	private String mAction = "";

	public ActionOnClickListener(String action) {
	    mAction = action;
	}

	@Override
	public void onClick(View v) {
	    if (mAction.equals("04")) { // 驳回
		mActionCode = mAction;
		// onRejectClick sends a request only when the dialog reports action 1.
		mRejectDialog.setType(0);
		mRejectDialog.show();
	    } else if (mAction.equals("08")) { // 放行
		mActionCode = mAction;
		mRejectDialog.setType(1);
		mRejectDialog.show();
	    } else if (mAction.equals("07")) { // 完成
	        Intent intent = new Intent(TicketDetailsNewActivity.this,
		        TicketCompleteActivity.class);
	        intent.putExtra("TICKET_CODE", mTicketDetail.getWoId());
	        intent.putExtra("TICKET_ACTION", mAction);
		intent.putExtra("TICKET_SUBID", mTicketDetail.getSubId());
	        // Request code 4; onActivityResult reloads for any request code when the result code
	        // is 10.
	        startActivityForResult(intent, 4);
	    } else {
	        mLoadingDialog.show();
	        mTicketActionElement.setParams(mTicketDetail.getWoId(), mAction);
	        mHttpDownload.downloadTask(mTicketActionElement);
	    }
	}
    }

    /**
     * Only records the result for the caller and doesn't finish, so the caller gets it when this
     * screen closes.
     */
    private void dealTicket(int action) {
	setResult(action);
    }

    @Override
    public void onDownloadFinished(String action, int ret, String describe) {
        LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
        
        // Result of an old-style action; on success the result is set to 1 and the details reload.
        if (mTicketActionElement.getAction().equals(action)) {
            mLoadingDialog.dismiss();

            if (ret != 0) {
        	ErrorUtils.showToastLong(this, R.string.error_failed, describe);
            } else {
        	RetTicketAction retTicketAction = mTicketActionElement.getRet();
        	if (retTicketAction.getCode().equals("000")) {// 成功
        	    ErrorUtils.showToastLong(this, R.string.info_ticket_action_ok, null);
        	    dealTicket(1);
		    updateDetails();
        	} else if (retTicketAction.getCode().equals("002")) {
        	    ErrorUtils.showToastLong(this, R.string.error_ticket_action_002, retTicketAction.getCode());
		} else if (retTicketAction.getCode().equals("10000")) {
		    ErrorUtils.showToastLong(this, R.string.error_login_timeout, retTicketAction.getCode());
		    Utils.loginTimeout(this);
        	} else {
        	    if (!Utils.checkVersionUpdate(this, retTicketAction))
        		ErrorUtils.showToastLong(this, R.string.error_ticket_action, retTicketAction.getCode());
        	}
            }
        } else if (mTicketDetailsElement.getAction().equals(action)) {
            mLoadingView.hide();
            if (ret != 0) {
        	mErrorView.show();
            } else {
        	RetTicketDetails retTicketDetails = mTicketDetailsElement.getRet();
        	if (retTicketDetails.getCode().equals("000")) {// 成功
        	    mTicketDetail = retTicketDetails.getDetail();
        	    mTicketSteps = retTicketDetails.getSteps();
        	    mTicketActions = retTicketDetails.getActions();
        	    mTicketAppraisal = retTicketDetails.getAppraisal();
		    // A success code with no detail is treated as a failure, so the error view shows
		    // instead of an empty screen.
		    if (mTicketDetail != null) {
			mContainer.setVisibility(View.VISIBLE);
			updateView();
		    } else {
			mErrorView.show();
		    }
        	} else if (retTicketDetails.getCode().equals("10000")) {
        	    ErrorUtils.showToastLong(this, R.string.error_login_timeout, retTicketDetails.getCode());
        	    Utils.loginTimeout(this);
        	} else {
        	    if (!Utils.checkVersionUpdate(this, retTicketDetails))
        		mErrorView.show();
        	}
            }
        } else if (mTicketDetailsNewElement.getAction().equals(action)) {
            mLoadingView.hide();
            if (ret != 0) {
        	mErrorView.show();
            } else {
        	RetTicketDetails retTicketDetails = mTicketDetailsNewElement.getRet();
        	if (retTicketDetails.getCode().equals("000")) {// 成功
        	    mTicketDetail = retTicketDetails.getDetail();
        	    mTicketSteps = retTicketDetails.getSteps();
        	    mTicketActionNew = retTicketDetails.getActionsNew();
        	    mTicketAppraisal = retTicketDetails.getAppraisal();
        	    mTicketPayItems = retTicketDetails.getTicketPayItems();
		    if(mTicketDetail != null) {
			mContainer.setVisibility(View.VISIBLE);
			updateView();
		    } else {
			mErrorView.show();
		    }
        	} else if (retTicketDetails.getCode().equals("10000")) {
        	    ErrorUtils.showToastLong(this, R.string.error_login_timeout, retTicketDetails.getCode());
        	    Utils.loginTimeout(this);
        	} else {
        	    if (!Utils.checkVersionUpdate(this, retTicketDetails))
        		mErrorView.show();
        	}
            }
        } else if (mTicketOperateElement.getAction().equals(action)) {
	    mLoadingDialog.dismiss();

	    if (ret != 0) {
		ErrorUtils.showToastLong(this, R.string.error_failed, describe);
	    } else {
		RetBase retTicketAction = mTicketOperateElement.getRet();
		if (retTicketAction.getCode().equals("000")) {// 成功
		    ErrorUtils.showToastLong(this, R.string.info_ticket_action_ok, null);
		    dealTicket(1);
		    updateDetails();
		} else if (retTicketAction.getCode().equals("10000")) {
		    ErrorUtils.showToastLong(this, R.string.error_login_timeout, retTicketAction.getCode());
		    Utils.loginTimeout(this);
		} else {
		    // When the server gives a non-empty describe text it is shown in place of the generic
		    // action error.
		    if (!Utils.checkVersionUpdate(this, retTicketAction)) {
			String error = retTicketAction.getDescribe();
			if (error != null && !error.equals("")) {
			    ErrorUtils.showToastLong(this, error, retTicketAction.getCode());
			} else {
			    ErrorUtils.showToastLong(this, R.string.error_ticket_action, retTicketAction.getCode());
			}
		    }
		}
	    }
        } else if (mTicketPrintElement.getAction().equals(action)) {
	    mLoadingDialog.dismiss();

	    if (ret != 0) {
		ErrorUtils.showToastLong(this, R.string.error_failed, describe);
	    } else {
		RetTicketPrint retTicketPrint = mTicketPrintElement.getRet();
		if (retTicketPrint.getCode().equals("000")) {// 成功
		    mTicketPrintInfo = retTicketPrint.getInfo();
		    if (mTicketPrintInfo == null) {
			ErrorUtils.showToastLong(this, R.string.error_ticket_print, null);
		    } else {
			startPrint();
		    }
		} else if (retTicketPrint.getCode().equals("10000")) {
		    ErrorUtils.showToastLong(this, R.string.error_login_timeout, retTicketPrint.getCode());
		    Utils.loginTimeout(this);
		} else {
		    if (!Utils.checkVersionUpdate(this, retTicketPrint)) {
			ErrorUtils.showToastLong(this, R.string.error_ticket_print, retTicketPrint.getCode());
		    }
		}
	    }
        } else if (DealTicketElement.ACTION_GRAB.equals(action)) {
	    mLoadingDialog.dismiss();

	    if (ret != 0) {
		ErrorUtils.showToastLong(this, R.string.error_failed, describe);
	    } else {
		// 显示操作执行结果
		String actionRet = mDealTicketElement.getRet().getCode();
		if (actionRet.equals("000")) // 成功
		{
		    ErrorUtils.showToastLong(this, "已抢到单", null);
		    dealTicket(1);
		    // refresh reloads without hiding mContainer, unlike updateDetails.
		    refresh();
		} else if (actionRet.equals("002")) {
		    ErrorUtils.showToastLong(this, R.string.error_hall_grab_002, actionRet);
		} else if (actionRet.equals("10000")) {
		    ErrorUtils.showToastLong(this, R.string.error_login_timeout, actionRet);
		    Utils.loginTimeout(this);
		} else {
		    if (!Utils.checkVersionUpdate(this, mDealTicketElement.getRet()))
			ErrorUtils.showToastLong(this, R.string.error_hall_grab, actionRet);
		}
	    }
        }
    }

    @Override
    public void onRejectClick(int action, String reason) {
        LogUtils.d("REJECT", ":" + action + "," + reason);

        if (action == 1) { // 放行
	    mLoadingDialog.show();

	    mTicketOperateElement.setParams(mActionCode, mTicketDetail.getWoId());
	    mTicketOperateElement.setExtraParams("", "", reason);
	    mHttpDownload.downloadTask(mTicketOperateElement);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen returning 10 counts as a completed action, whatever the request code;
        // turn (5) also counts when it returns RESULT_OK.
        if (resultCode == 10) {
            dealTicket(1);
	    updateDetails();
        }
        if (requestCode == 5 && resultCode == RESULT_OK) {
            dealTicket(1);
	    updateDetails();
        }
        
        // Every result is also passed to PrintUtils, and when it returns true printing is tried
        // again with the cached info.
        if (PrintUtils.onActivityResult(requestCode, resultCode, data)) {
            startPrint();
        }
    }

    /**
     * Shows a confirm dialog with its own listener, so the activity's onConfirm is not involved;
     * only "拨打" reaches the two-argument callUp.
     */
    private void callUp(String phoneNo) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        final String num = phoneNo;
        dialog.setContent("您是否需要拨打以下电话？\n" + phoneNo);
        dialog.setButton("取消", "拨打");
        dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean ok) {
                if (ok)
		    callUp(TicketDetailsNewActivity.this, num);
            }
        });
        dialog.show();
    }

    /** 发起电话呼叫 */
    private void callUp(Context context, String phoneNo) {
        // ACTION_CALL dials without showing the dialer and needs the CALL_PHONE permission; if it
        // is missing the SecurityException is caught here, so nothing happens.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the content while reloading, so the old data isn't shown during the request.
     */
    private void updateDetails(){
	mContainer.setVisibility(View.GONE);
	mTicketDetailsNewElement.setParams(mWoId);
	mLoadingView.show();
	mHttpDownload.downloadTask(mTicketDetailsNewElement);
    }

    private void updateView() {
        initDetailsView();
        initStepsView();
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onNetworkError() {
        mErrorView.hide();
        
        mTicketDetailsNewElement.setParams(mWoId);
        mLoadingView.show();
        mHttpDownload.downloadTask(mTicketDetailsNewElement);
    }

    /**
     * The first press fetches print info, and its response branch calls startPrint; later presses
     * print at once from the cache.
     */
    private void print() {
	if (mTicketPrintInfo == null) {
	    getPrintInfo();
	} else {
	    startPrint();
	}
    }

    private void getPrintInfo() {
        mLoadingDialog.show();

        mTicketPrintElement.setParams(mWoId);
        mHttpDownload.downloadTask(mTicketPrintElement);
    }

    /**
     * The success toast shows only when PrintUtils.print returns true; nothing is shown otherwise.
     */
    private void startPrint() {
        if (PrintUtils.print(this, mTicketPrintInfo)) {
            ErrorUtils.showToastLong(this, "打印成功", null);
        }
    }
    
    @Override
    public void onConfirm(boolean ok) {
	if (ok) {
            mLoadingDialog.show();
            
	    mTicketOperateElement.setParams(mActionCode, mTicketDetail.getWoId());
	    mHttpDownload.downloadTask(mTicketOperateElement);
        }
    }
    
    /**
     * Given to the step adapter; each action button carries its TicketActionNew as the view tag,
     * and its button type picks the behaviour.
     */
    private OnClickListener mActionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
        	RetTicketDetails.TicketActionNew  actionNew = (RetTicketDetails.TicketActionNew) v.getTag();
        	if(actionNew!=null){
        		// Type "01" sends the operate id straight away, with no dialog.
        		if("01".equals(actionNew.getButtonType())){
        		    mLoadingDialog.show();
        		    mTicketOperateElement.setParams(actionNew.getOperateId(),mTicketDetail.getWoId());
        		    mHttpDownload.downloadTask(mTicketOperateElement);
        		}else if("06".equals(actionNew.getButtonType())){//驳回
        			mActionCode = actionNew.getOperateId();
        			mRejectDialog.setType(0);
        			mRejectDialog.show();
        		}else if("07".equals(actionNew.getButtonType())){//完成
        			Intent intent = new Intent(TicketDetailsNewActivity.this, TicketCompleteActivity.class);
        			intent.putExtra("TICKET_CODE", mTicketDetail.getWoId());
        			intent.putExtra("TICKET_ACTION", actionNew.getOperateId());
        			intent.putExtra("TICKET_SUBID", mTicketDetail.getSubId());
        			// TICKET_ISNEW marks this as a new-style action; the old-style "07" path does
        			// not send this extra.
        			intent.putExtra("TICKET_ISNEW", true);
        			startActivityForResult(intent, 4);
        		}else if("08".equals(actionNew.getButtonType())){//放行
        			mActionCode = actionNew.getOperateId();
        			mConfirmDialog.setContent("您确认放行吗？");
        		    mConfirmDialog.show();
        		}else if("09".equals(actionNew.getButtonType())){//邮寄
        			Intent intent = new Intent(TicketDetailsNewActivity.this, InputExpressActivity.class);
        			intent.putExtra("TICKET_CODE", mTicketDetail.getWoId());
        			intent.putExtra("TICKET_ACTION", actionNew.getOperateId());
        			// Request code 6; the details reload only if the screen returns result code
        			// 10.
        			startActivityForResult(intent, 6);
        		}else if("10".equals(actionNew.getButtonType())){//关闭
        			mActionCode = actionNew.getOperateId();
        			mRejectDialog.setType(1);
        			mRejectDialog.show();
        		}else if("11".equals(actionNew.getButtonType())){//抢单
        			mLoadingDialog.show();

        			// The action is set before sending so the response matches the ACTION_GRAB
        			// branch in onDownloadFinished.
        			mDealTicketElement.setAction(DealTicketElement.ACTION_GRAB);
        			mDealTicketElement.setParams(mTicketDetail.getWoId());
        			mHttpDownload.downloadTask(mDealTicketElement);
        		}
        	  // The statistics events are for the grab button only.
        	  LogUtils.i(TAG, "是否查看了图片: "+mAdapter.isScalePic());
    	    // The grab event id depends on whether mAdapter.isScalePic() is true when the grab
    	    // button is pressed.
    	    if ("11".equals(actionNew.getButtonType()) && mAdapter.isScalePic()) { // 查看图片
    	        StatService.onEvent(TicketDetailsNewActivity.this, "AN-gdxq-001-0002", "查看客户上传的图片后抢单的", 1);
    	    } else if ("11".equals(actionNew.getButtonType())) {
        		StatService.onEvent(TicketDetailsNewActivity.this, "AN-gdxq-001-0001", "没有查看客户上传的图片抢单", 1);
    	    }
        	}
		}
	};
	
	 
	/**
	 * Reloads the details without hiding the current content and without clearing the cached print
	 * info.
	 */
	private void refresh(){
		// 刷新
        mTicketDetailsNewElement.setParams(mWoId);
        mLoadingView.show();
        mHttpDownload.downloadTask(mTicketDetailsNewElement);
	}
}
