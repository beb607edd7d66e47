/*
 * Completes a ticket with a description, an optional photo and pay-item prices, then reports
 * result 10 and closes. On start it loads the pay items for the sub id. Submitting first sends the
 * item prices, if there are any, and then calls submit(). submit() uploads the photo if one exists
 * and then sends the completion request. The request uses TicketOperateElement when isNew is set
 * and TicketActionElement otherwise. Every network reply comes back through onDownloadFinished,
 * which chooses the next step by comparing the reply's action with each element.
 */
package com.evritor.workform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritor.upload.UploadAdapter;
import com.evritor.workform.adapter.SubscribePayItemsListAdapter;
import com.evritor.workform.data.RetBase;
import com.evritor.workform.data.RetSubscribePayItems;
import com.evritor.workform.data.RetSubscribeUpdatePayItems;
import com.evritor.workform.data.RetTicketAction;
import com.evritor.workform.dialog.ActionSheet;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.SubscribePayItemsElement;
import com.evritor.workform.download.SubscribeUpdatePayItemsElement;
import com.evritor.workform.download.TicketActionElement;
import com.evritor.workform.download.TicketOperateElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.TakePhotoUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.LimitEditText;
import com.zhzy.server.R;

import java.util.List;

public class TicketCompleteActivity extends SwipeBackActivity implements HttpDownload.OnDownloadFinishedListener, ActionSheet.OnItemSelectedListener, View.OnClickListener, UploadAdapter.UploadFinishedListener  {
	private RelativeLayout rtly_addpic;
	private ImageView iv_pic;
	private LimitEditText et_desc;
	private Button btn_submit;
	private LinearLayout lly_price;
	private ListView mListView;
	
	private TakePhotoUtils mTakePhotoUtils;
	private SubscribePayItemsListAdapter mSubscribePayItemsListAdapter;
	private Bitmap mBitmap;
	private String mTicketCode;
	private String mTicketSubId;
	private String mDesc;
	private String mTicketAction;	
	/**
	 * Sum of the pay-item prices, rebuilt from 0 on every submit tap and sent as a string. For
	 * example, prices "12.5" and "7" give 19.5, which is sent as "19.5".
	 */
	private float mPrice;
	/**
	 * Chooses between the two completion requests: TicketOperateElement when true,
	 * TicketActionElement when false.
	 */
	private boolean isNew = false;
	
	private LoadingDialog mLoadingDialog;
	private HttpDownload mHttpDownload;
	
	private TicketActionElement mTicketActionElement;
	private SubscribePayItemsElement mSubscribePayItemsElement;
	private SubscribeUpdatePayItemsElement mSubscribeUpdatePayItemsElement;
	private TicketOperateElement mTicketOperateElement;
	private UploadAdapter mUploadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_complete);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_normal);
		
		// Missing string extras come back as null. A missing TICKET_ISNEW extra gives false.
		mTicketCode = getIntent().getStringExtra("TICKET_CODE");
		mTicketAction = getIntent().getStringExtra("TICKET_ACTION");
		mTicketSubId = getIntent().getStringExtra("TICKET_SUBID");
		isNew = getIntent().getBooleanExtra("TICKET_ISNEW", false);

		initTitleBar();
		
		init();
	}
	
	private void initTitleBar(){
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		tv_title.setText(getResources().getString(R.string.title_ticket_complete));
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init(){
		
		rtly_addpic = (RelativeLayout) findViewById(R.id.id_addpic);
		iv_pic = (ImageView) findViewById(R.id.iv_addpic);
		et_desc = (LimitEditText) findViewById(R.id.tv_complete_describe);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		mListView = (ListView) findViewById(R.id.list_pay_items);
		lly_price = (LinearLayout) findViewById(R.id.id_complete_charge);
		mSubscribePayItemsListAdapter = new SubscribePayItemsListAdapter(this);
		mListView.setAdapter(mSubscribePayItemsListAdapter);
		
		rtly_addpic.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActionSheet as = new ActionSheet(TicketCompleteActivity.this);
				as.setOnItemSelectedListener(TicketCompleteActivity.this);
				as.setCanceledOnTouchOutside(true);
				// Item 0 and item 1 map to index 0 (take a photo) and index 1 (pick from the
				// gallery) in onItemSelected.
				as.setTitle("\u9009\u62e9\u56fe\u7247");
				as.addItem("\u62cd\u7167");
				as.addItem("\u4ece\u76f8\u518c\u9009\u53d6");
				as.show();
			}
			
		});
		
		btn_submit.setOnClickListener(this);
		
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mTicketActionElement = new TicketActionElement();
		mUploadAdapter = new UploadAdapter(this, this);
		mTakePhotoUtils = new TakePhotoUtils(this);
		mSubscribePayItemsElement = new SubscribePayItemsElement();
		mSubscribeUpdatePayItemsElement = new SubscribeUpdatePayItemsElement();
		
		// Fixed params come from the cached login. TicketOperateElement gets no fixed params here
		// and is set up only in submit and onUploadFinished.
		mTicketActionElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		mSubscribePayItemsElement.setFixedParams(CacheUtils.getLoginInfo().getToken());
		mSubscribeUpdatePayItemsElement.setFixedParams(CacheUtils.getLoginInfo().getToken());
		mTicketOperateElement = new TicketOperateElement();
		mSubscribePayItemsElement.setParams(mTicketSubId);
		
		// Pay items load right away. The dialog is dismissed when onDownloadFinished receives that
		// reply.
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mSubscribePayItemsElement);
		
		et_desc.setCountLimit(500);
		et_desc.setHint(R.string.complete_desc_hint);
	}
	
	/**
	 * The loading dialog is dismissed for every reply. submit() shows it again when the pay-item
	 * update succeeds and the chain continues.
	 */
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		mLoadingDialog.dismiss();
		
		// Code "000" sets result 10 and finishes. Code "10000" triggers the login timeout. Any
		// other code shows an error only when Utils.checkVersionUpdate returns false for the
		// reply.
		if(mTicketActionElement.getAction().equals(action)){
			if(ret != 0){
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			}else{
				RetTicketAction retTicketAction = mTicketActionElement.getRet();
				if(retTicketAction.getCode().equals("000")){
					ErrorUtils.showToastLong(this, R.string.info_ticket_action_ok, null);
					this.setResult(10);
					finish();
				}else if(retTicketAction.getCode().equals("10000")){
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retTicketAction.getCode());
					Utils.loginTimeout(this);
				}else if(!Utils.checkVersionUpdate(this, retTicketAction)){
					ErrorUtils.showToastLong(this, R.string.error_ticket_action, retTicketAction.getCode());
				}
			}
		}else if(mSubscribePayItemsElement.getAction().equals(action)){
			// Unlike the other branches, a failure to load the pay items closes the screen, both
			// on transport errors and on unhandled codes.
			if(ret != 0){
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
				this.finish();
			}else{
				RetSubscribePayItems retSubscribePayItems = mSubscribePayItemsElement.getRet();
				if(retSubscribePayItems.getCode().equals("000")){
					mSubscribePayItemsListAdapter.setList(retSubscribePayItems.getList());
					mSubscribePayItemsListAdapter.notifyDataSetChanged();
					Utils.setListViewHeightBasedOnChildren(mListView);
					
					// The price section is shown only when the loaded list has at least one item.
					if(mSubscribePayItemsListAdapter.getCount() > 0){
						lly_price.setVisibility(View.VISIBLE);
					}else{
						lly_price.setVisibility(View.GONE);
					}
				}else if(retSubscribePayItems.getCode().equals("10000")){
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retSubscribePayItems.getCode());
					Utils.loginTimeout(this);
				}else if(!Utils.checkVersionUpdate(this, retSubscribePayItems)){
					ErrorUtils.showToastLong(this, R.string.error_get_pay_item, retSubscribePayItems.getCode());
					this.finish();
				}
			}
		}else if(mSubscribeUpdatePayItemsElement.getAction().equals(action)){
			if(ret != 0){
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			}else{
				RetSubscribeUpdatePayItems retSubscribeUpdatePayItems = mSubscribeUpdatePayItemsElement.getRet();
				if(retSubscribeUpdatePayItems.getCode().equals("000")){
					// A saved price update continues the submit chain.
					submit();
				}else if(retSubscribeUpdatePayItems.getCode().equals("10000")){
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retSubscribeUpdatePayItems.getCode());
					Utils.loginTimeout(this);
				}else if(!Utils.checkVersionUpdate(this, retSubscribeUpdatePayItems)){
					ErrorUtils.showToastLong(this, R.string.error_update_pay_item, retSubscribeUpdatePayItems.getCode());
				}
			}
		}else if(mTicketOperateElement.getAction().equals(action)){
			if(ret != 0){
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			}else{
				RetBase retTicketAction = mTicketOperateElement.getRet();
				if(retTicketAction.getCode().equals("000")){
					ErrorUtils.showToastLong(this, R.string.info_ticket_action_ok, null);
					this.setResult(10);
					finish();
				}else if(retTicketAction.getCode().equals("10000")){
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retTicketAction.getCode());
					Utils.loginTimeout(this);
				}else if(!Utils.checkVersionUpdate(this, retTicketAction)){
					// The server's describe text is shown when it is non-empty. Otherwise the
					// generic ticket-action error is shown with the code.
					String error = retTicketAction.getDescribe();
					if(error == null || error.equals("")){
						ErrorUtils.showToastLong(this, R.string.error_ticket_action, retTicketAction.getCode());
					}else{
						ErrorUtils.showToastLong(this, error, retTicketAction.getCode());
					}
				}
			}
		}
	}

	/**
	 * Both choices use the repair picture size limits. Any other index is ignored.
	 */
	public void onItemSelected(int index) {
		if(index == 0){
			mTakePhotoUtils.takePhoto(ConfigUtils.PIC_LIMIT_REPAIR_W, ConfigUtils.PIC_LIMIT_REPAIR_H);
		}else if(index == 1){
			mTakePhotoUtils.selectPhoto(ConfigUtils.PIC_LIMIT_REPAIR_W, ConfigUtils.PIC_LIMIT_REPAIR_H);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("result", requestCode + "," + resultCode + "," + data);
		// The bitmap is taken only when TakePhotoUtils recognises this result as its own. It is
		// kept for submit.
		if(mTakePhotoUtils.activityResult(requestCode, resultCode, data)){
			mBitmap = mTakePhotoUtils.getBitmap(data);
			iv_pic.setImageBitmap(mBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Submitting needs a photo or a non-blank description, checked after trimming.
		mDesc = et_desc.getText().toString().trim();
		if(mBitmap == null && mDesc.equals("")){
			ErrorUtils.showToastLong(this, R.string.info_no_compelte_info, null);
		}else{
			mPrice = 0;
			// When no pay-item reply is stored, or its list is empty, submit() runs directly with
			// mPrice at 0.
			if(mSubscribePayItemsElement.getRet() == null){
				submit();
			}else{
				mSubscribePayItemsElement.getRet().print();
				List<RetSubscribePayItems.PayItmeInfo> list = mSubscribePayItemsElement.getRet().getList();
				if(list == null || list.size() == 0){
					submit();
				}else{
					// The price params are cleared first, so each tap sends only the current
					// list's id and price pairs.
					mSubscribeUpdatePayItemsElement.clearPriceParams();
					for(int i=0; i<list.size(); i++){
						mSubscribeUpdatePayItemsElement.addPriceParams(list.get(i).getId(), list.get(i).getPrice());
						mPrice += Utils.parseFloat(list.get(i).getPrice());
					}
					mSubscribeUpdatePayItemsElement.setParams(mTicketSubId);
					mLoadingDialog.show();
					mHttpDownload.downloadTask(mSubscribeUpdatePayItemsElement);
				}
			}
		}
	}
	
	/**
	 * Re-reads the description. Without a photo, the completion request goes out at once. With a
	 * photo, the photo is uploaded as index 0 and the completion request continues in
	 * onUploadFinished.
	 */
	private void submit(){
		mDesc = et_desc.getText().toString().trim();
		if(mBitmap == null){
			mLoadingDialog.show();
			if(isNew){
				mTicketOperateElement.setParams(mTicketAction, mTicketCode);
				// The two elements take their arguments in different orders. The operate element
				// takes price, picture and description, while the action element takes
				// description, picture and price. An empty string fills the picture slot.
				mTicketOperateElement.setExtraParams(Float.toString(mPrice), "", mDesc);
				mHttpDownload.downloadTask(mTicketOperateElement);
			}else{
				mTicketActionElement.setParams(mTicketCode, mTicketAction);
				mTicketActionElement.setExtendParams(mDesc, "", Float.toString(mPrice));
				mHttpDownload.downloadTask(mTicketActionElement);
			}
		}else{
			mLoadingDialog.show();
			mUploadAdapter.addUploadTask(0, "complete.jpg", mBitmap);
		}
	}

	/**
	 * When code is greater than 0, the completion request goes out with an empty picture field.
	 * Otherwise the upload's result string is sent as the picture value. The loading dialog shown
	 * in submit stays up until onDownloadFinished.
	 */
	public void onUploadFinished(int index, int code, String result) {
		LogUtils.d("onUploadFinished", ":" + index + "," + result);
		if(code > 0){
			if(isNew){
				mTicketOperateElement.setParams(mTicketAction, mTicketCode);
				mTicketOperateElement.setExtraParams( Float.toString(mPrice), "", mDesc);
				mHttpDownload.downloadTask(mTicketOperateElement);
			}else{
				mTicketActionElement.setParams(mTicketCode, mTicketAction);
				mTicketActionElement.setExtendParams(mDesc, "", Float.toString(mPrice));
				mHttpDownload.downloadTask(mTicketActionElement);
			}
		}else{
			if(isNew){
				mTicketOperateElement.setParams(mTicketAction, mTicketCode);
				mTicketOperateElement.setExtraParams(Float.toString(mPrice), result, mDesc);
				mHttpDownload.downloadTask(mTicketOperateElement);
			}else{
				mTicketActionElement.setParams(mTicketCode, mTicketAction);
				mTicketActionElement.setExtendParams(mDesc, result, Float.toString(mPrice));
				mHttpDownload.downloadTask(mTicketActionElement);
			}
		}
		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the upload adapter once the activity is destroyed.
		mUploadAdapter.destroy();
	}

}
