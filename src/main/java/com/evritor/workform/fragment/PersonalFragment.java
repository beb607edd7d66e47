/*
 * Shows the signed-in user's profile: name, head photo, credit rating and accepted and finished
 * work order counts, plus rows that open personal details, settings, area and property service
 * screens. initView binds views, creates the download helper and request elements, and must run
 * before showView, resetView or onDownloadFinished, which use those fields. showView hides the
 * content, shows the loading view and requests personal info; onDownloadFinished fills the views
 * on code "000", sends the user to re-login on "10000", and otherwise falls back to cached login
 * data through showViewWithLogin. Results with request code 1 either patch mPersonalInfo through
 * dataChanged or log the user out.
 */
package com.evritor.workform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritor.models.LoginModel;
import com.evritor.workform.AreaActivity2;
import com.evritor.workform.LoginActivity;
import com.evritor.workform.MainApplication;
import com.evritor.workform.PersonalActivity;
import com.evritor.workform.SettingActivity;
import com.evritor.workform.data.RetAccountInfo;
import com.evritor.workform.data.RetPersonalInfo;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.dialog.PromptDialog;
import com.evritor.workform.download.AccountInfoElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.PersonInfoElement;
import com.evritor.workform.property.PropertyServiceActivity;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.HtmlUtils;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.StatUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.CircularImage;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

public class PersonalFragment extends BaseFragment implements HttpDownload.OnDownloadFinishedListener, ErrorView.OnErrorClickListener{
	
	private CircularImage iv_headPhoto;
	private TextView tv_name;
	private RatingBar rat_credit;
	private TextView tv_acc;
	private TextView tv_accept;
	private TextView tv_complete;

	/**
	 * Both request elements carry the cached user id and token; the action of each one tells
	 * onDownloadFinished which request has completed.
	 */
	private PersonInfoElement mPersonInfoElement;
	private AccountInfoElement mAccountInfoElement;
	/**
	 * Profile passed to PersonalActivity as "PERSONALINFO". It is filled from the server reply or
	 * from cached login data, and later edited in place by dataChanged.
	 */
	private RetPersonalInfo.PersonalInfo mPersonalInfo;
	private LoadingDialog mLoadingDialog;
	private HttpDownload mHttpDownload;
	private LoadingView mLoadingView;
	private ErrorView mErrorView;
	private LinearLayout lly_content;
	/**
	 * Becomes true once a result reports a new head photo, and is forwarded as the "CHANGED"
	 * extra. initView and resetView set it back to false.
	 */
	private boolean mHeadChanged;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		LogUtils.d("LIVE", "Message onCreateView...");
		return inflater.inflate(R.layout.fragment_personal, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d("LIVE", "Message onActivityCreated...");
	}

	@Override
	public void initView() {
		tv_name = (TextView)getView().findViewById(R.id.tv_name);
		iv_headPhoto = (CircularImage)getView().findViewById(R.id.iv_head);
		rat_credit = (RatingBar)getView().findViewById(R.id.rat_credit);
		tv_acc = (TextView)getView().findViewById(R.id.tv_acc);
		tv_accept = (TextView)getView().findViewById(R.id.tv_accept);
		tv_complete = (TextView)getView().findViewById(R.id.tv_complete);
		
		tv_name.setText("");
		mHeadChanged = false;
		
		mLoadingDialog = new LoadingDialog(getActivity());
		mLoadingDialog.setCanceledOnTouchOutside(false);
		
		mHttpDownload = new HttpDownload(this);
		mPersonInfoElement = new PersonInfoElement();
		mAccountInfoElement = new AccountInfoElement();
		
		mLoadingView = (LoadingView)getView().findViewById(R.id.id_loading);
		mErrorView = (ErrorView)getView().findViewById(R.id.id_error);
		mErrorView.setOnErrorClickListener(this);
	
		mErrorView.setHint(getResources().getString(R.string.error_failed), null);
		
		// Calls getId and getToken on the cached login info, so a login must already be cached
		// when initView runs.
		mPersonInfoElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		mAccountInfoElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		
		RelativeLayout rtly_personal = (RelativeLayout)getView().findViewById(R.id.id_personal);
		RelativeLayout rtly_skill = (RelativeLayout)getView().findViewById(R.id.id_skill);
		RelativeLayout rtly_setting = (RelativeLayout)getView().findViewById(R.id.id_setting);
		RelativeLayout rtly_area = (RelativeLayout)getView().findViewById(R.id.id_area);
		
		rtly_personal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PersonalActivity.class);
				intent.putExtra("PERSONALINFO", mPersonalInfo);
				intent.putExtra("CHANGED", mHeadChanged);
				// Request code 1 is the value onActivityResult checks, so results from this screen
				// reach dataChanged or the logout path.
				startActivityForResult(intent,1);
			}
		});
		
		rtly_skill.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				promptDialog();
			}
		});
		
		rtly_setting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		rtly_area.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AreaActivity2.class);
				// Started through the host activity, so the result goes to that activity's
				// onActivityResult, not to this fragment's.
				getActivity().startActivityForResult(intent,1);
			}
		});
		
		lly_content = (LinearLayout)getView().findViewById(R.id.id_content);
		
		// 物业服务
		RelativeLayout rtly_property_service = (RelativeLayout) getView().findViewById(R.id.id_property_service);
		rtly_property_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PropertyServiceActivity.class);
				// The page URL reaches PropertyServiceActivity under the extra key "key_html_url".
				intent.putExtra("key_html_url", HtmlUtils.getApplyServiceUrl());
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public void showView() {
		lly_content.setVisibility(View.GONE);
		mErrorView.hide();
		mLoadingView.show();
		// The reply arrives asynchronously in onDownloadFinished, which hides the loading view.
		mHttpDownload.downloadTask(mPersonInfoElement);
	}

	@Override
	public void resetView() {
		lly_content.setVisibility(View.GONE);
		mErrorView.hide();
		mLoadingView.show();
		mHeadChanged = false;
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		// Compares action strings to route the callback. Only the personal info and account info
		// actions are handled.
		if (mPersonInfoElement.getAction().equals(action)) {
			mLoadingView.hide();
			// A nonzero ret means the request itself failed. The screen then shows cached login
			// data instead of an error view.
			if (ret != 0) {
				showViewWithLogin();
			} else {
				RetPersonalInfo retPersonalInfo = mPersonInfoElement.getRet();
				if (retPersonalInfo.getCode().equals("000")) {
					lly_content.setVisibility(View.VISIBLE);
					mPersonalInfo = retPersonalInfo.getPersonalInfo();
					// A "000" reply with no personal info leaves the content visible but the name
					// and counts unchanged.
					if (mPersonalInfo != null) {
						tv_name.setText(mPersonalInfo.getIndividualName());
						
						ImageLoadUtils.getInstance().asyncLoadImage(
								mPersonalInfo.getHeadPhotoUrl(), iv_headPhoto,
								R.drawable.pic_headplaceholder);
						
						// The score string becomes the star rating, so "3" gives 3.0.
						// Utils.parseFloat decides what a string it cannot parse yields.
						rat_credit.setRating(Utils.parseFloat(mPersonalInfo.getScore()));
						tv_accept.setText(mPersonalInfo.getAcceptWo());
						tv_complete.setText(mPersonalInfo.getFinishWo());
						
					}
					
				} else if (retPersonalInfo.getCode().equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retPersonalInfo.getCode());
					Utils.loginTimeout(getActivity());
				} else {
					// Both branches show the cached fallback, so the result of checkVersionUpdate
					// does not change what this screen displays.
					if (Utils.checkVersionUpdate(getActivity(), retPersonalInfo)) {
						showViewWithLogin();
					} else {
						showViewWithLogin();
					}
				}
			}
		} else if (mAccountInfoElement.getAction().equals(action)) {
			// Dismisses the dialog before the reply is read, so it closes on failure as well as on
			// success.
			mLoadingDialog.dismiss();
			if (ret != 0) {
				ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
			} else {
				RetAccountInfo retAccountInfo = mAccountInfoElement.getRet();
				if (retAccountInfo.getCode().equals("000")) {
					Intent intent = new Intent(getActivity(), PersonalActivity.class);
					intent.putExtra("PERSONALINFO", mPersonalInfo);
					intent.putExtra("CHANGED", mHeadChanged);
					intent.putExtra("ACCOUNTINFO", retAccountInfo.getAccountInfo());
					// Opens the same screen as the personal row, with the account info added under
					// "ACCOUNTINFO".
					startActivityForResult(intent,1);
				} else if (retAccountInfo.getCode().equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retAccountInfo.getCode());
					Utils.loginTimeout(getActivity());
				} else {
					// The account error toast appears only when checkVersionUpdate returns false.
					if (!Utils.checkVersionUpdate(getActivity(), retAccountInfo)) {
						ErrorUtils.showToastLong(getActivity(), R.string.error_account, retAccountInfo.getCode());
					}
				}
			}
		}
	}
	
	/**
	 * CHANGETYPE 1 updates the head photo, 2 updates the name, and 3 updates both; a missing extra
	 * reads as 0 and changes neither.
	 */
	public void dataChanged(Intent data) {
		if (data != null) {
			int type = data.getIntExtra("CHANGETYPE", 0);
			LogUtils.d("CHANGED", "type:" + type);
			if (type == 1) {
				mHeadChanged = true;
				// The new photo is read from the bitmap held in CacheUtils, not from the intent.
				iv_headPhoto.setImageBitmap(CacheUtils.getHeadBitmap());
			} else if (type == 2) {
				String name = data.getStringExtra("NAME");
				tv_name.setText(name);
				if (mPersonalInfo != null) {
					mPersonalInfo.setIndividualName(name);
				}
			} else if (type == 3) {
				mHeadChanged = true;
				iv_headPhoto.setImageBitmap(CacheUtils.getHeadBitmap());
				String name = data.getStringExtra("NAME");
				tv_name.setText(name);
				if (mPersonalInfo != null) {
					mPersonalInfo.setIndividualName(name);
				}
			}
			// Runs for every change type, including 0. Any contact extra the result leaves out
			// becomes null, because getStringExtra returns null for a missing key.
			if (mPersonalInfo != null) {
				mPersonalInfo.setTel(data.getStringExtra("TEL"));
				mPersonalInfo.setPEmail(data.getStringExtra("PEMAIL"));
				mPersonalInfo.setCEmail(data.getStringExtra("CEMAIL"));
				mPersonalInfo.setImgId(data.getStringExtra("IMGID"));
				mPersonalInfo.setRegId(data.getStringExtra("REGID"));
				mPersonalInfo.setDocCode(data.getStringExtra("DOCCODE"));
			}
		}
	}
	
	private void promptDialog() {
		PromptDialog promptDialog = new PromptDialog(getActivity());
		promptDialog.show();
	}

	@Override
	public void onEmpty() {
	}

	@Override
	public void onNetworkError() {
		// Retrying from the error view or after a network error repeats the whole load through
		// showView.
		showView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("home", "result:" + requestCode + "," + resultCode);
		// Result 1 carries edited profile data. Result 2 asks for a logout.
		if (requestCode == 1 && resultCode == 1) {
			dataChanged(data);
		}else if(requestCode == 1 && resultCode == 2){
			// Clears the login model, the cached login and the project id before opening
			// LoginActivity, so the next screen starts with no stored session.
			LoginModel.getInstance().logout(); 
			CacheUtils.setLoginInfo(null); 
			CacheUtils.setProjectId("");
			
			stopLocation();
			Intent intent = new Intent(getActivity(),
					LoginActivity.class);
			getActivity().startActivity(intent);
			// Finishing the host activity removes it, so going back from the login screen does not
			// return here.
			getActivity().finish();
		}
	}

	@SuppressWarnings("unused")
	private String getAccStr(String accept, String finish) {
		return "已完成工单 " + finish + " 已接工单 " + accept;
	}
	
	private void stopLocation() {
		MainApplication app = (MainApplication) getActivity().getApplication();
		// Casts the application to MainApplication to reach the location client, which is stopped
		// on logout.
		app.getLocationClient().stop();
	}
	
	private void showViewWithLogin() {
		//无网络，无数据情况下根据当前登录信息进行展现
		mPersonalInfo = new RetPersonalInfo.PersonalInfo();
		mPersonalInfo.setIndividualName(CacheUtils.getLoginInfo().getUserName());
		mPersonalInfo.setHeadPhotoUrl("");
		mPersonalInfo.setScore("0");
		mPersonalInfo.setAcceptWo("0");
		mPersonalInfo.setFinishWo("0");
		mPersonalInfo.setSysAccount(CacheUtils.getLoginInfo().getAccount());
		mPersonalInfo.setTel(CacheUtils.getLoginInfo().getTel());
		mPersonalInfo.setPEmail(CacheUtils.getLoginInfo().getPEmail());
		mPersonalInfo.setCEmail(CacheUtils.getLoginInfo().getCEmail());
					
		lly_content.setVisibility(View.VISIBLE);
						
		tv_name.setText(mPersonalInfo.getIndividualName());
		ImageLoadUtils.getInstance().asyncLoadImage(
				mPersonalInfo.getHeadPhotoUrl(), iv_headPhoto,
				R.drawable.pic_headplaceholder);
		// A score of "0" leaves the rating bar empty.
		rat_credit.setRating(Utils.parseFloat(mPersonalInfo.getScore()));
		tv_accept.setText(mPersonalInfo.getAcceptWo());
		tv_complete.setText(mPersonalInfo.getFinishWo());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so statistics time the page
		// while it is visible.
		StatUtils.onPageStart(getActivity(), "PersonalFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatUtils.onPageEnd(getActivity(), "PersonalFragment");
	}
}
