/*
 * Shows the service area list the user picks from. On creation it sends one area-list request
 * carrying the cached login token, with a loading dialog up and the list hidden. The download
 * callback fills the adapter and shows the list or the error view according to whether any rows
 * exist. The retry callback resends the same request element. The Add button and a tap on any row
 * both close the screen with result code 1.
 */
package com.evritor.workform;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.adapter.AreaListListAdapter;
import com.evritor.workform.data.RetAreaList;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.AreaListElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.zhzy.server.R;

/**
 * 
 * 服务区域命令界面
 * 
 */
public class AreaActivity extends SwipeBackActivity implements
		AreaListListAdapter.OnChildClickListener,
		HttpDownload.OnDownloadFinishedListener,
		ErrorView.OnErrorClickListener {

	private Button btn_back, btn_save;
	private TextView tv_title;
	private ListView mListView;
	private LoadingDialog mLoadingDialog;
	private AreaListListAdapter mAreaListListAdapter;
	private AreaListElement mAreaListElement;
	private ErrorView mErrorView;
	private HttpDownload mHttpDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom-title feature must be requested before setContentView, and the title layout
		// can only be set with setFeatureInt after it, so these steps must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_normal);
		inintTitleBar();
		init();
	}

	private void inintTitleBar() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.btn_save);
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
				setResult(1);
				finish();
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
		mAreaListElement = new AreaListElement();
		// The request element is built once and reused by every retry, so the token is read from
		// the login cache only here.
		mAreaListElement.setFixedParams(CacheUtils.getLoginInfo().getToken());
		mAreaListListAdapter = new AreaListListAdapter(this);
		mAreaListListAdapter.setOnChildClickListener(this);
		mListView.setAdapter(mAreaListListAdapter);
		// The list stays hidden until a successful response yields at least one row.
		mListView.setVisibility(View.GONE);
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mAreaListElement);
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		mLoadingDialog.dismiss();
		// A nonzero ret means the download itself did not succeed, so no response code is read and
		// rows already in the adapter are kept.
		if (ret != 0) {
			mErrorView.show();
		} else {
			// Callbacks for any other action are ignored.
			if (mAreaListElement.getAction().equals(action)) {
				RetAreaList retAreaList = mAreaListElement.getRet();
				if (retAreaList.getCode().equals("000")) {
					mAreaListListAdapter.setList(retAreaList.getList());
					mAreaListListAdapter.notifyDataSetChanged();
					if (mAreaListListAdapter.getCount() > 0) {
						mListView.setVisibility(View.VISIBLE);
					}
				} else if (retAreaList.getCode().equals("10000")) {
					// Code "10000" is handled as an expired login: a toast, then
					// Utils.loginTimeout.
					ErrorUtils.showToastLong(this, R.string.error_login_timeout,
							retAreaList.getCode());
					Utils.loginTimeout(this);
				} else {
					Utils.checkVersionUpdate(this, retAreaList);
				}
				// The error view follows the adapter count rather than the code, so a failed
				// response after an earlier success leaves the old rows showing.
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
		// Retry hides the error view and the list, shows the loading dialog and resends the same
		// element, as init does.
		mErrorView.hide();
		mListView.setVisibility(View.GONE);
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mAreaListElement);
	}

	@Override
	public void onChildClick(int position) {
		// The tapped position is not passed back; the caller gets result code 1, the same as from
		// the Add button.
		setResult(1);
		finish();
	}

}
