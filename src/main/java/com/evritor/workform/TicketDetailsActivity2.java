/*
 * Shows one work ticket from intent extras and lets the user act on it. The extras are a detail, a
 * map of steps, a list of actions and an optional appraisal. The header views are filled from the
 * detail, the steps are listed newest first with the appraisal on top, and each action gets one of
 * three buttons. A tap is routed by action code: two codes open the reject dialog, one opens a
 * completion screen, and the rest go straight to the server. onDownloadFinished tells an action
 * reply from a details reply by the element's action name. After a successful action it sets
 * result 1 and fetches the details again, then rebuilds the step and action views.
 */
package com.evritor.workform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evritor.workform.adapter.StepListAdapter1;
import com.evritor.workform.data.RetTicketAction;
import com.evritor.workform.data.RetTicketDetails;
import com.evritor.workform.dialog.ConfirmDialog;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.dialog.RejectDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.TicketActionElement;
import com.evritor.workform.download.TicketDetailsElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketDetailsActivity2 extends SwipeBackActivity implements HttpDownload.OnDownloadFinishedListener, RejectDialog.OnRejectClickListener{

	private TicketDetailsElement mTicketDetailsElement;
	private TicketActionElement mTicketActionElement;
	private HttpDownload mHttpDownload;
	private LoadingDialog mLoadingDialog;
	private ScrollView mScrollView;
	private ListView mListView;
	private StepListAdapter1 mAdapter;
	private RejectDialog mRejectDialog;
	/**
	 * Set only by the two reject-dialog branches and read back in onRejectClick. It carries the
	 * chosen code across the dialog and keeps the last value until the next reject or return tap.
	 */
	private String mActionCode;
	private RetTicketDetails.TicketDetail mTicketDetail;
	/**
	 * The keys are never read. Display order comes only from sorting the values by getWoStep in
	 * initStepsView.
	 */
	private HashMap<String, RetTicketDetails.TickteStep> mTicketSteps;
	private List<RetTicketDetails.TicketAction> mTicketActions;
	
	private TextView tv_id,tv_name,tv_phone,tv_desc,tv_addr,tv_time,tv_issuer,tv_subcode,tv_tiem_label;
	private ImageView iv_pic;
	
	private View v_actions;
	/**
	 * Exactly three buttons exist, so actions past the third get no button.
	 */
	private Button btn_action[];
	
	private RetTicketDetails.TicketAppraisal mTicketAppraisal;
	private RelativeLayout rtly_container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this comes
		// before setContentView. setFeatureInt can only apply the custom title after the content
		// is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
        
        // These extras only feed the first render. A details refresh replaces the detail, steps
        // and actions, but the appraisal always stays as passed in.
        mTicketDetail = (RetTicketDetails.TicketDetail) getIntent().getSerializableExtra("DETAIL");
        mTicketSteps = (HashMap<String, RetTicketDetails.TickteStep>) getIntent().getSerializableExtra("STEPS");
        mTicketActions = (List<RetTicketDetails.TicketAction>) getIntent().getSerializableExtra("ACTIONS");
        mTicketAppraisal = (RetTicketDetails.TicketAppraisal) getIntent().getSerializableExtra("APPRAISAL");
        // init must run first because it builds the dialogs and network objects that the action
        // listeners use on click.
        initTitleBar();
        init();
        initStepsView();
        initActionView();
	}
	
	private void initTitleBar(){
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		tv_title.setText(getResources().getString(R.string.title_ticket_details));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init(){
		rtly_container=(RelativeLayout)findViewById(R.id.id_container);
		tv_id = (TextView) findViewById(R.id.tv_ticket_number);
		iv_pic = (ImageView) findViewById(R.id.iv_ticket_pic);
		tv_name = (TextView) findViewById(R.id.tv_ticket_name);
		tv_addr = (TextView) findViewById(R.id.tv_ticket_addr);
		tv_desc = (TextView) findViewById(R.id.tv_ticket_details);
		tv_subcode = (TextView) findViewById(R.id.tv_ticket_subcode);
		tv_tiem_label = (TextView) findViewById(R.id.tv_ticket_time_tag);
		tv_time = (TextView) findViewById(R.id.tv_ticket_time);
		tv_issuer = (TextView) findViewById(R.id.tv_ticket_issuer);
		tv_phone = (TextView) findViewById(R.id.tv_ticket_phone);
		
		tv_id.setText(mTicketDetail.getWoCode());
		tv_name.setText(mTicketDetail.getSubject());
		tv_addr.setText(mTicketDetail.getAddress());
		tv_desc.setText(mTicketDetail.getDescription());
		tv_subcode.setText(mTicketDetail.getSubCode());
		tv_time.setText(Utils.formatTimeWeek(mTicketDetail.getPlanStartTime()));
		tv_issuer.setText(mTicketDetail.getContactor());
		// The number is wrapped in parentheses for display, while the tap handler passes the raw
		// number on to the dialer confirmation.
		tv_phone.setText("("+mTicketDetail.getMobileNumber()+")");

		String imgUrl = mTicketDetail.getImages();
		
		// The image loads only when the value is non-null, non-empty and not the literal text
		// "null". Otherwise the view is hidden so it takes no space.
		if(imgUrl!=null&&!imgUrl.equals("")&&!imgUrl.equals("null"))
		{
			ImageLoadUtils.getInstance().asyncLoadImage(mTicketDetail.getImages(),iv_pic, R.drawable.pic_smallpicplaceholder);
		}else
		{
			iv_pic.setVisibility(View.GONE);
		}
		// A non-empty label plus a full-width colon replaces the time tag's text. An empty label
		// leaves the layout's default text.
		if(!mTicketDetail.getLabel().equals("")){
			tv_tiem_label.setText(mTicketDetail.getLabel()+"：");
		}
		
		tv_phone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				callUp(mTicketDetail.getMobileNumber());
			}
		});
		
		// The dialog, downloader and both request elements are created once and reused by every
		// action and refresh. Both elements carry the cached login id and token, so login info
		// must already be cached when this activity opens.
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mTicketActionElement = new TicketActionElement();
		mTicketDetailsElement = new TicketDetailsElement();
		mRejectDialog = new RejectDialog(this);
		mRejectDialog.setOnRejectClickListener(this);
		mTicketActionElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		mTicketDetailsElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
	}
	
	/**
	 * updateView also calls this after a refresh. Each call creates and attaches a new adapter, so
	 * the old rows are dropped.
	 */
	private void initStepsView(){
		mScrollView = (ScrollView) findViewById(R.id.id_root);
		mListView = (ListView) findViewById(R.id.list_steps);
		mAdapter = new StepListAdapter1(this);
		mListView.setAdapter(mAdapter);
		View v_step = findViewById(R.id.id_steps);
		v_step.setVisibility(View.VISIBLE);
		// With no steps the section is still shown, but it holds only the new, unfilled adapter.
		if (mTicketSteps == null){
			LogUtils.d("TAG", "step:null");
			return;
		}
		
		// sort steps, newest is first
		List<RetTicketDetails.TickteStep> list = new ArrayList<RetTicketDetails.TickteStep>();
		for (Map.Entry<String, RetTicketDetails.TickteStep> entry : mTicketSteps.entrySet()) {
			entry.getValue().print();
			list.add(entry.getValue());
		}
		Collections.sort(list, new Comparator<RetTicketDetails.TickteStep>() {
			@Override
			public int compare(RetTicketDetails.TickteStep lhs, RetTicketDetails.TickteStep rhs) {
				// Comparing rhs to lhs reverses the natural order, so the largest woStep comes
				// first. For example, woSteps 1, 3, 2 end up as 3, 2, 1.
				return rhs.getWoStep().compareTo(lhs.getWoStep());
			}
		});

		// The appraisal becomes a synthetic step with a fixed name. It is inserted at index 0
		// after sorting, so it always sits above the newest real step.
		if(mTicketAppraisal != null)
		{
			RetTicketDetails.TickteStep step = new RetTicketDetails.TickteStep();

			step.setStepName("已评价");
			step.setDescription(mTicketAppraisal.getComment());
			step.setTime(mTicketAppraisal.getCreateTime());
			step.setImg(mTicketAppraisal.getImg());
			step.setScore(mTicketAppraisal.getScore());

			list.add(0,step);
			
		}

		mAdapter.setList(list);
		mAdapter.notifyDataSetChanged();
		// The list sits inside a ScrollView, so its height is set from its children to make every
		// row render.
		Utils.setListViewHeightBasedOnChildren(mListView);
		// Posted so the scroll to top runs after the layout pass that applies the new list height.
		mScrollView.post(new Runnable() {
            @Override
            public void run() {
            	mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
	}
	
	/**
	 * Also runs after each refresh, so it first hides every button. Otherwise buttons left over
	 * from a longer earlier list would stay visible.
	 */
	private void initActionView(){
		v_actions = findViewById(R.id.id_action);
		btn_action = new Button[3];
		btn_action[0] = (Button) findViewById(R.id.btn_op_1);
		btn_action[1] = (Button) findViewById(R.id.btn_op_2);
		btn_action[2] = (Button) findViewById(R.id.btn_op_3);
		
		if (mTicketActions != null){
			for (int i = 0; i < mTicketActions.size(); i++){
				mTicketActions.get(i).print();
			}
		}
		
		if (mTicketActions == null || mTicketActions.size() == 0){
			v_actions.setVisibility(View.GONE);
			return;
		}
		
		v_actions.setVisibility(View.VISIBLE);
		for (int i = 0; i < btn_action.length; i++){
			btn_action[i].setVisibility(View.GONE);
		}
		
		// For example, two actions show buttons 0 and 1 and leave button 2 hidden.
		for (int i = 0; i < mTicketActions.size(); i++){
			final RetTicketDetails.TicketAction action = mTicketActions.get(i);
			if (i < btn_action.length){
				btn_action[i].setVisibility(View.VISIBLE);
				btn_action[i].setText(action.getActionName());
				btn_action[i].setOnClickListener(new ActionOnClickListener(action.getActionCode()));
			}
		}
	}
	
	/**
	 * Each listener captures its action code when the buttons are bound, so a refresh rebinds new
	 * listeners.
	 */
	private class ActionOnClickListener implements View.OnClickListener{
		
		private String mAction; 
		public ActionOnClickListener(String action){
			mAction = action;
		}

		@Override
		public void onClick(View v) {
			if (mAction.equals("04")){  // 拒单
				mActionCode = mAction;		
				// No request is sent here. onRejectClick sends it once the dialog is confirmed
				// with a reason.
				mRejectDialog.setType(0);
				mRejectDialog.show();
			}else if (mAction.equals("08")){  // 退单	
				mActionCode = mAction;		
				mRejectDialog.setType(1);
				mRejectDialog.show();
			}else if (mAction.equals("07")){  // 完工	
				Intent intent = new Intent(TicketDetailsActivity2.this, TicketCompleteActivity.class);
				intent.putExtra("TICKET_CODE", mTicketDetail.getWoId());
				intent.putExtra("TICKET_ACTION", mAction);
				intent.putExtra("TICKET_SUBID", mTicketDetail.getSubId());
				// onActivityResult ignores this request code and reacts only to result code 10.
				startActivityForResult(intent, 4);
			}else{
				// Any other code is posted at once, with no extra parameters.
				mLoadingDialog.show();
				mTicketActionElement.setParams(mTicketDetail.getWoId(), mAction);
				mHttpDownload.downloadTask(mTicketActionElement);
			}
		}
	}
	
	/**
	 * Only sets the result code the caller will receive; the activity keeps running.
	 */
	private void dealTicket(int action){
		setResult(action);
	}
	
	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		mLoadingDialog.dismiss();
		if (ret != 0){
			ErrorUtils.showToastLong(this, R.string.error_failed, describe);
		}else if (mTicketActionElement.getAction().equals(action)) {  
			RetTicketAction ret_ticket_action = mTicketActionElement.getRet();
			if (ret_ticket_action.getCode().equals("000")) {  // action success
				ErrorUtils.showToastLong(this, R.string.info_ticket_action_ok, null);
				dealTicket(1);
				// The new details are fetched so the steps and buttons reflect the ticket's new
				// state.
				updateDetails();
			} else if (ret_ticket_action.getCode().equals("002")) { 
				ErrorUtils.showToastLong(this, R.string.error_ticket_action_002, ret_ticket_action.getCode());
			} else if (ret_ticket_action.getCode().equals("10000")) { // login time out
				ErrorUtils.showToastLong(this, R.string.error_login_timeout, ret_ticket_action.getCode());
				Utils.loginTimeout(this);
			} else if (!Utils.checkVersionUpdate(this, ret_ticket_action)) { // other error
				ErrorUtils.showToastLong(this, R.string.error_ticket_action, ret_ticket_action.getCode());
			}
		} else if (mTicketDetailsElement.getAction().equals(action)) {
			RetTicketDetails ret_ticket_details = mTicketDetailsElement.getRet();
			if (ret_ticket_details.getCode().equals("000")) {  // details success
				mTicketDetail = ret_ticket_details.getDetail();
				mTicketSteps = ret_ticket_details.getSteps();
				mTicketActions = ret_ticket_details.getActions();
				// Rebuilds both lists from the new data, but the header text views are left as
				// they were.
				updateView();
			} else if (ret_ticket_details.getCode().equals("10000")) { // login time out
				ErrorUtils.showToastLong(this, R.string.error_login_timeout, ret_ticket_details.getCode());
				Utils.loginTimeout(this);
			} else if (!Utils.checkVersionUpdate(this, ret_ticket_details)) { // other error
				ErrorUtils.showToastLong(this, R.string.error_ticket_details, ret_ticket_details.getCode());
			}
		}
	}

	@Override
	public void onRejectClick(int action, String reject_reason) {
		LogUtils.d("REJECT", ":" + action + "," + reject_reason);
		// Only 1 sends the request; any other value closes the dialog with no request. The reason
		// goes in the first extended parameter and the other two are empty.
		if (action == 1){
			mLoadingDialog.show();
			mTicketActionElement.setParams(mTicketDetail.getWoId(), mActionCode);
			mTicketActionElement.setExtendParams(reject_reason, "", "");
			mHttpDownload.downloadTask(mTicketActionElement);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10 is the result code from the completion screen. It is handled the same way as a
		// successful direct action.
		if (resultCode == 10){
			dealTicket(1);
			updateDetails();
		}
	}
	
	/**
	 * Dialing happens only after the user confirms in this dialog.
	 */
	private void callUp(final String phoneNo){
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setContent("您是否需要拨打以下电话？\n"+phoneNo);
		dialog.setButton("取消", "拨打");
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
      		@Override
      		public void onConfirm(boolean ok) {
      			if(ok){
      				callUp(TicketDetailsActivity2.this, phoneNo);
      			}
      		}
		});
		dialog.show();
	}
	
	private void callUp(Context context, String phone_no){
		// ACTION_CALL places the call directly instead of opening the dialer, which Android allows
		// only with the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_no));
		context.startActivity(intent);
	}

	
	/**
	 * The request uses the work order id of the current detail, so it must run before
	 * mTicketDetail is replaced.
	 */
	private void updateDetails(){
		mTicketDetailsElement.setParams(mTicketDetail.getWoId());
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mTicketDetailsElement);
	}
	
	private void updateView(){
		initStepsView();
		initActionView();
	}
	
}
