/*
 * Keeps the search screen's layout, adapter, loading and error views, and its result path. Instead
 * of querying the server for each key, it downloads every company for mCode once on create and
 * filters that list locally as the user types. The search button is hidden, and the error view's
 * retry reloads the full list.
 */
package com.evritor.workform;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evritor.workform.data.RetEnterprise;
import com.evritor.workform.download.EnterpriseElement;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

/**
 * 选择公司：列出 CODE 身份可选的全部公司，输入时在本地筛选，选中后返回结果1和 ENTERPRISE
 */
public class ChooseCompanyActivity extends SearchCompanyActivity {
	private EnterpriseElement mEnterpriseElement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_save).setVisibility(View.GONE);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refilters the loaded list. Clearing the box passes an empty key to
				// searchList.
				mAdapter.searchList(s.toString().trim());
			}
		});
		mEnterpriseElement = new EnterpriseElement();
		// mCode was filled from the CODE extra by super.onCreate, so this line must run after that
		// call.
		mEnterpriseElement.setType(mCode);
		load();
	}

	private void load() {
		// The error view is hidden and the loading view shown; onDownloadFinished hides the
		// loading view again.
		mErrorView.hide();
		mLoadingView.show();
		mHttpDownload.downloadTask(mEnterpriseElement);
	}

	@Override
	protected void search() {
		// Overrides the server search with the local filter. Here an empty key is passed on
		// instead of being rejected with a toast.
		mAdapter.searchList(et_search.getText().toString().trim());
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		// Replies for any other action are ignored.
		if (mEnterpriseElement.getAction().equals(action)) {
			mLoadingView.hide();
			if (ret != 0) {
				mErrorView.show();
				return;
			}
			RetEnterprise retEnterprise = mEnterpriseElement.getRet();
			// Code "000" shows the list and "10000" triggers the login-timeout handling. Any other
			// code goes to checkVersionUpdate, and the error view is shown only when that returns
			// false.
			if (retEnterprise.getCode().equals("000")) {
				showList(retEnterprise.getList());
			} else if (retEnterprise.getCode().equals("10000")) {
				ErrorUtils.showToastLong(this, R.string.error_login_timeout, retEnterprise.getCode());
				Utils.loginTimeout(this);
			} else if (!Utils.checkVersionUpdate(this, retEnterprise)) {
				mErrorView.show();
			}
		}
	}

	@Override
	public void onNetworkError() {
		// Retry reloads the whole list rather than running a search.
		load();
	}
}
