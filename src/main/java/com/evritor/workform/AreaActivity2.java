/*
 * Shows the area list through an adapter whose row clicks carry a type, and blocks enterprise
 * accounts from acting on it. The area-list request is sent on creation and on retry, and the
 * callback fills the adapter and shows the list or the error view by row count. The Add button
 * opens AuthenticationActivity with request code 1, and a return with result 1 reloads the list. A
 * row click closes the screen with result 1, or with result 2 and the row itself when that row has
 * a non-null getCusReview().
 */
package com.evritor.workform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.adapter.AreaListListAdapter2;
import com.evritor.workform.data.RetAreaList2;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.AreaListElement2;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.zhzy.server.R;

public class AreaActivity2 extends SwipeBackActivity implements
		HttpDownload.OnDownloadFinishedListener, ErrorView.OnErrorClickListener,
		AreaListListAdapter2.OnChildClickListener {

	private ListView mListView;
	private LoadingDialog mLoadingDialog;
	private AreaListListAdapter2 mAreaListListAdapter;
	private AreaListElement2 mAreaListElement;
	private ErrorView mErrorView;
	private HttpDownload mHttpDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_normal);
		inintTitleBar();
		init();
	}

	private void inintTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		Button btn_save = (Button) findViewById(R.id.btn_save);
		tv_title.setText(R.string.title_area);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_save.setVisibility(View.VISIBLE);
		btn_save.setText(R.string.title_add);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkAccountType shows a toast and returns false for enterprise accounts, so for
				// them the button does nothing else.
				if (checkAccountType()) {
					Intent intent = new Intent(AreaActivity2.this,
							AuthenticationActivity.class);
					// Request code 1 is matched in onActivityResult, which reloads the list only
					// when the result code is also 1.
					startActivityForResult(intent, 1);
				}
			}
		});

	}

	private void init() {
		mListView = (ListView) findViewById(R.id.list_arealist);
		mErrorView = (ErrorView) findViewById(R.id.id_error);
		mErrorView.setOnErrorClickListener(this);
		mErrorView.setHint(getResources().getString(R.string.info_no_area_list),
				null);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mAreaListElement = new AreaListElement2();
		mAreaListElement.setFixedParams(CacheUtils.getLoginInfo().getToken());
		mAreaListListAdapter = new AreaListListAdapter2(this);
		mAreaListListAdapter.setOnChildClickListener(this);
		mListView.setAdapter(mAreaListListAdapter);
		mListView.setVisibility(View.GONE);
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mAreaListElement);
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		mLoadingDialog.dismiss();
		if (ret != 0) {
			mErrorView.show();
		} else {
			if (mAreaListElement.getAction().equals(action)) {
				RetAreaList2 retAreaList = mAreaListElement.getRet();
				// Code "000" fills the adapter, "10000" is treated as an expired login, and any
				// other code goes to the version-update check.
				if (retAreaList.getCode().equals("000")) {
					mAreaListListAdapter.setList(retAreaList.getList());
					mAreaListListAdapter.notifyDataSetChanged();
					if (mAreaListListAdapter.getCount() > 0) {
						mListView.setVisibility(View.VISIBLE);
					}
				} else if (retAreaList.getCode().equals("10000")) {
					ErrorUtils.showToastLong(this, R.string.error_login_timeout,
							retAreaList.getCode());
					Utils.loginTimeout(this);
				} else {
					Utils.checkVersionUpdate(this, retAreaList);
				}
				// The error view follows the adapter count, so rows from an earlier load survive a
				// failed response.
				if (mAreaListListAdapter.getCount() == 0) {
					mErrorView.show();
				} else {
					mErrorView.hide();
				}
			}
		}
	}

	@Override
	public void onEmpty() {

	}

	@Override
	public void onNetworkError() {
		mErrorView.hide();
		mListView.setVisibility(View.GONE);
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mAreaListElement);
	}

	@Override
	public void onChildClick(int position, int type) {
		LogUtils.e("CLICK", "position:"+position+","+type);
		// Enterprise accounts get only the toast from checkAccountType; click types other than 0
		// and 1 do nothing.
		if (checkAccountType()) {
			if (type == 0) {
				setResult(1);
				finish();
			} else if (type == 1) {
				// Type 1 re-reads the row through getItem and casts it to AreaListInfo2.
				RetAreaList2.AreaListInfo2 info = (RetAreaList2.AreaListInfo2) mAreaListListAdapter
						.getItem(position);
				if (info != null && info.getCusReview() != null) {
					Intent data = new Intent();
					// The row travels as an Intent extra under "AREALISTINFO2", which putExtra
					// only accepts for a Serializable or Parcelable value.
					data.putExtra("AREALISTINFO2", info);
					setResult(2, data);
				} else {
					// A missing row or a null getCusReview() falls back to result 1 with no data,
					// the same as type 0.
					setResult(1);
				}
				finish();
			}
		}
	}

	// 企业账号无法操作
	private boolean checkAccountType() {
		boolean flag = true;
		if (CacheUtils.isEnterpriseAccount()) {
			ErrorUtils.showToastLong(this, R.string.error_enterprise_account);
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {// 资质认证
			// Only the list is hidden before the same request element is resent; the download
			// callback then sets the final list and error-view visibility.
			mListView.setVisibility(View.GONE);
			mLoadingDialog.show();
			mHttpDownload.downloadTask(mAreaListElement);
		}
	}

}
