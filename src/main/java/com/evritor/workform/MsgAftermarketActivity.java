/*
 * Shows one aftermarket record, fetched by the SUBID extra, and lets the user complete it or agree
 * to the refund. One HttpDownload runs two requests: the detail load started in init() and the
 * completion request. Both report to onDownloadFinished, which uses the action string to tell them
 * apart. The detail response fills mAftermarketInfo, which showView() and finishAftermarket()
 * read. Each button sets mAfterType before sending the request, and the response handler reads it
 * back to pick the success toast.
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
import android.widget.TextView;

import com.evritor.workform.data.RetAftermarket;
import com.evritor.workform.data.RetBase;
import com.evritor.workform.dialog.ConfirmDialog;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.AftermarketElement;
import com.evritor.workform.download.AftermarketFinishElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

public class MsgAftermarketActivity extends SwipeBackActivity implements HttpDownload.OnDownloadFinishedListener,ErrorView.OnErrorClickListener{
	private ErrorView mErrorView;
	private LoadingView mLoadingView;
	
	private View mContainer;
	private TextView tv_type,tv_desc,tv_username,tv_phone,tv_sub_desc,tv_sub_code,tv_sub_price,tv_sub_type;
	private ImageView[] iv_pic;
	private View v_sub,v_operate;
	private Button btn_finish,btn_agree;
	
	private AftermarketElement mAftermarketElement;
	private AftermarketFinishElement mAftermarketFinishElement;
	private RetAftermarket.AftermarketInfo mAftermarketInfo;
	private HttpDownload mHttpDownload;
	private String mSubId;
	
	private LoadingDialog mLoadingDialog;
	/**
	 * Each button's click handler writes this just before the request is sent. onDownloadFinished
	 * reads it when the reply comes back to choose between the two success toasts.
	 */
	private String mAfterType = "1";//1-完工,2-同意退单
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this call
		// has to come before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_aftermarket);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
		
		Intent intent = getIntent();
		// No default is supplied, so a missing extra passes null straight to setParams in init()
		// and onNetworkError().
		mSubId = intent.getStringExtra("SUBID");
		
		initTitleBar();
		init();
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitleBar(){
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		Button btn_back = (Button) this.findViewById(R.id.btn_back);
		tv_title.setText(this.getResources().getString(R.string.title_aftermarket));
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MsgAftermarketActivity.this.finish();
			}
		});
	}
	
	private void init(){
		mErrorView = (ErrorView) findViewById(R.id.id_error);
		mLoadingView = (LoadingView) findViewById(R.id.id_loading);
		mContainer = findViewById(R.id.id_container);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// Only three slots exist, so showView() ignores any image URLs after the third.
		iv_pic = new ImageView[3];
		iv_pic[0] = (ImageView) findViewById(R.id.iv_pic1);
		iv_pic[1] = (ImageView) findViewById(R.id.iv_pic2);
		iv_pic[2] = (ImageView) findViewById(R.id.iv_pic3);
		
		v_sub = findViewById(R.id.id_sub);
		tv_sub_desc = (TextView) findViewById(R.id.tv_sub_desc);
		tv_sub_code = (TextView) findViewById(R.id.tv_sub_id);
		tv_sub_price = (TextView) findViewById(R.id.tv_sub_price);
		tv_sub_type = (TextView) findViewById(R.id.tv_sub_type);
		
		v_operate = findViewById(R.id.id_action);
		btn_finish = (Button) findViewById(R.id.btn_op_1);
		btn_agree = (Button) findViewById(R.id.btn_op_2);
		
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mErrorView.setOnErrorClickListener(this);
		mErrorView.setHint(getResources().getString(R.string.error_failed), null);
		
		
		
		mAftermarketElement = new AftermarketElement();
		mAftermarketFinishElement = new AftermarketFinishElement();

		mAftermarketElement.setParams(mSubId);
		mLoadingView.show();
		mHttpDownload.downloadTask(mAftermarketElement);
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		// Both request elements report through this one listener, so the action string decides
		// which branch handles the result.
		if(mAftermarketElement.getAction().equals(action)){
			mLoadingView.hide();
			// A nonzero ret means the transport failed. The server code is only checked when ret
			// is 0.
			if(ret != 0){
				mErrorView.show();
			}else{
				RetAftermarket retAftermarket = mAftermarketElement.getRet();
				if(retAftermarket.getCode().equals("000")){
					// Takes only the first list entry; no entry or a null one falls through to the
					// error view.
					mAftermarketInfo = retAftermarket.getList() == null || retAftermarket.getList().isEmpty() ? null
							: retAftermarket.getList().get(0);
					if(mAftermarketInfo != null){
						mContainer.setVisibility(View.VISIBLE);
						showView();
					}else{
						mErrorView.show();
					}
				}else if(retAftermarket.getCode().equals("10000")){
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retAftermarket.getCode());
					Utils.loginTimeout(this);
				}else{
					// The error view appears only when checkVersionUpdate returns false, meaning
					// it did not handle the code itself.
					if(!Utils.checkVersionUpdate(this, retAftermarket)) mErrorView.show();
				}
			}
		}else if(mAftermarketFinishElement.getAction().equals(action)){
			mLoadingDialog.dismiss();
			if(ret != 0){
				ErrorUtils.showToastLong(this, R.string.error_failed, describe);
			}else{
				RetBase retBase = mAftermarketFinishElement.getRet();
				if(retBase.getCode().equals("000")){
					if(mAfterType.equals("1")){
						ErrorUtils.showToastLong(this, R.string.aftermarket_finish, null);
					}else if(mAfterType.equals("2")){
						ErrorUtils.showToastLong(this, R.string.aftermarket_agree, null);
					}
					// Hiding the buttons after a successful reply stops the same operation from
					// being sent again.
					v_operate.setVisibility(View.GONE);
				} else if(retBase.getCode().equals("10000")){
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retBase.getCode());
					Utils.loginTimeout(this);
				}else{
					if(!Utils.checkVersionUpdate(this, retBase)) ErrorUtils.showToastLong(this, R.string.error_common, retBase.getCode());
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks for confirmation in a dialog before dialing. The overload below uses ACTION_CALL, which
	 * places the call directly and on Android needs the CALL_PHONE permission.
	 */
	private void callUp(final String phoneNo){
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setContent("您是否需要拨打以下电话？\n" + phoneNo);
		dialog.setButton("取消", "拨打");
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm(boolean ok) {
				if(ok){
					callUp(MsgAftermarketActivity.this, phoneNo);
				}
			}
		});
		dialog.show();
	}
	
	private void callUp(Context context, String phoneNo) {
		Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNo));   
		context.startActivity(callIntent); 
	}
	
	@Override
	public void onEmpty() {

	}

	@Override
	public void onNetworkError() {
		// Retries exactly the same detail request that init() started.
		mErrorView.hide();
		mAftermarketElement.setParams(mSubId);
		mLoadingView.show();
		mHttpDownload.downloadTask(mAftermarketElement);
	}

	private void showView(){
		// Type "1" shows the invoice label. Any other value, including null, shows the
		// return-and-refund label.
		if("1".equals(mAftermarketInfo.getType())){
			tv_type.setText("发票");
		}else{
			tv_type.setText("退货退款");
		}
		
		tv_desc.setText(mAftermarketInfo.getDescribe());
		tv_username.setText(mAftermarketInfo.getCustName());
		
		final String phone = mAftermarketInfo.getCustTel();
		tv_phone.setText("(" + phone + ")");
		tv_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callUp(phone);
			}
		});
		
		String result[] = parseImageList(mAftermarketInfo.getImgPath());
		// When imgPath is null or empty, nothing here runs and the three image views keep the
		// visibility set in the layout.
		if(result != null && result.length > 0){
			for(int i=0;i<iv_pic.length;i++){
				String url = null;
				if(result.length > i) url = result[i];
				// Each slot shows its URL or is hidden. For example, "a.jpg,,null" gives slot 0
				// visible, slot 1 hidden (empty), and slot 2 hidden (the literal "null"). For
				// "a.jpg,b.jpg", slot 2 is past the array and gets a null URL, so it is hidden.
				if(url != null && !url.equals("") && !url.equals("null")){
					iv_pic[i].setVisibility(View.VISIBLE);
					ImageLoadUtils.getInstance().asyncLoadImage(url, iv_pic[i], R.drawable.pic_smallpicplaceholder);
					// The anonymous listener needs a final copy of the URL, because the loop
					// variable url is reassigned on each pass.
					final String s = url;
					iv_pic[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(MsgAftermarketActivity.this, ImageShowerActivity.class);
							intent.putExtra("URL", s);
							startActivity(intent);
						}
					});
				}else{
					iv_pic[i].setVisibility(View.GONE);
				}
			}
		}
		
		RetAftermarket.AftermarketSubInfo subInfo = mAftermarketInfo.getSubInfo();
		if(subInfo == null){
			v_sub.setVisibility(View.GONE);
		}else{
			v_sub.setVisibility(View.VISIBLE);
			tv_sub_desc.setText(subInfo.getDesc());
			tv_sub_code.setText(subInfo.getSubscribeCode());
			tv_sub_price.setText(Utils.formatPrice(subInfo.getPayPrice(), 2));
			tv_sub_type.setText(subInfo.getPayType());
		}
		
		// If either the finished flag or the agreed flag is "1", the record has already been
		// handled, so the action bar stays hidden.
		if("1".equals(mAftermarketInfo.getIsfinish()) || "1".equals(mAftermarketInfo.getIsagree())){
			v_operate.setVisibility(View.GONE);
		}else{
			v_operate.setVisibility(View.VISIBLE);
			btn_finish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mAfterType = "1";
					finishAftermarket();//完工
				}
			});
			
			btn_agree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Agreeing goes through a confirmation dialog first, while finishing sends its
					// request straight away.
					mAfterType = "2";
					agreeConfirm();//同意退货
				}
			});
		}
	}
	
	private String[] parseImageList(String images){
		if(images == null || images.equals("")) return null;
		// String.split drops trailing empty strings, so "a,b," gives ["a","b"]. Empty strings in
		// the middle stay, so "a,,b" gives three entries.
		return images.split(",");
	}
	
	/**
	 * 售后完单
	 */
	private void finishAftermarket(){
		// Sends the record id from the loaded detail together with the type chosen by the button
		// that was clicked.
		mAftermarketFinishElement.setParams(mAftermarketInfo.getId(), mAfterType);
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mAftermarketFinishElement);
	}
	
	private void agreeConfirm(){
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setContent("您确定同意退款吗？");
		dialog.setButton("取消", "确定");
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm(boolean ok) {
				if(ok){
					finishAftermarket();
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		mHttpDownload.clear();
		super.onDestroy();
	}
}
