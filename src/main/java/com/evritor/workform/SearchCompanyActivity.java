/*
 * Company search screen. The title-bar button sends the trimmed key, the CODE extra and the cached
 * project id to the server through HttpDownload. A reply with code "000" is turned into
 * EnterpriseInfo rows in a SortBaseAdapter. A tapped row goes back to the caller with result code
 * 1 and the ENTERPRISE extra. The protected fields and showList let ChooseCompanyActivity swap in
 * a local filter while keeping the layout, adapter and result path.
 */
package com.evritor.workform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.custom.view.sortlistview.SortBaseAdapter;
import com.evritor.workform.data.CompanySearchBean;
import com.evritor.workform.data.RetEnterprise;
import com.evritor.workform.data.RetSearchCompany;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.SearchCompanyElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索公司：按名称在服务器上搜索（CODE 为认证身份），选中后返回结果1和 ENTERPRISE
 */
public class SearchCompanyActivity extends SwipeBackActivity implements HttpDownload.OnDownloadFinishedListener,
		ErrorView.OnErrorClickListener, AdapterView.OnItemClickListener {
	/**
	 * Taken from the CODE extra, and null when the caller passes none.
	 */
	protected String mCode;
	protected EditText et_search;
	protected SortBaseAdapter mAdapter;
	protected HttpDownload mHttpDownload;
	protected LoadingView mLoadingView;
	protected ErrorView mErrorView;
	/**
	 * One element is reused for every search, and its action string is what identifies its replies
	 * in onDownloadFinished.
	 */
	private SearchCompanyElement mSearchCompanyElement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_search);
		mCode = getIntent().getStringExtra("CODE");
		et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setText(R.string.title_search);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		ListView listView = (ListView) findViewById(R.id.list_company);
		mAdapter = new SortBaseAdapter(this, listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.id_loading);
		mErrorView = (ErrorView) findViewById(R.id.id_error);
		mErrorView.setOnErrorClickListener(this);
		mErrorView.setHint(getResources().getString(R.string.info_no_company), null);
		// Both views start hidden, so the list area stays blank until the first search.
		mErrorView.hide();
		mLoadingView.hide();
		mHttpDownload = new HttpDownload(this);
		mSearchCompanyElement = new SearchCompanyElement();
	}

	protected void search() {
		String key = et_search.getText().toString().trim();
		// A blank or whitespace-only key shows a toast and sends no request.
		if (key.equals("")) {
			ErrorUtils.showToastLong(this, R.string.info_search_none, null);
			return;
		}
		mSearchCompanyElement.setParams(key, 1, 20, CacheUtils.getProjectId());
		mSearchCompanyElement.setExtraParams(mCode);
		mErrorView.hide();
		// The loading view stays visible until onDownloadFinished hides it for this element's
		// reply.
		mLoadingView.show();
		mHttpDownload.downloadTask(mSearchCompanyElement);
	}

	protected void showList(List<RetEnterprise.EnterpriseInfo> list) {
		mAdapter.setList(list);
		// The count is read from the adapter after setList. An empty result shows the error view
		// with the "no company" hint set in onCreate.
		if (mAdapter.getCount() == 0) {
			mErrorView.show();
		} else {
			mErrorView.hide();
		}
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		// Replies for other actions are ignored.
		if (mSearchCompanyElement.getAction().equals(action)) {
			mLoadingView.hide();
			// A nonzero ret skips the reply body and only shows the error view.
			if (ret != 0) {
				mErrorView.show();
				return;
			}
			RetSearchCompany retSearchCompany = mSearchCompanyElement.getRet();
			if (retSearchCompany.getCode().equals("000")) {
				List<RetEnterprise.EnterpriseInfo> list = new ArrayList<RetEnterprise.EnterpriseInfo>();
				// A null list becomes an empty one, which showList turns into the "no company"
				// view.
				if (retSearchCompany.getList() != null) {
					for (CompanySearchBean bean : retSearchCompany.getList()) {
						// Only the id and the name are copied, so other fields of the returned
						// EnterpriseInfo keep their defaults.
						RetEnterprise.EnterpriseInfo info = new RetEnterprise.EnterpriseInfo();
						info.setId(bean.getId());
						info.setEnterpriseName(bean.getEnterpriseName());
						list.add(info);
					}
				}
				showList(list);
			} else if (retSearchCompany.getCode().equals("10000")) {
				ErrorUtils.showToastLong(this, R.string.error_login_timeout, retSearchCompany.getCode());
				Utils.loginTimeout(this);
			} else if (!Utils.checkVersionUpdate(this, retSearchCompany)) {
				mErrorView.showError(getResources().getString(R.string.error_failed));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The cast requires the adapter's items to be EnterpriseInfo, which holds for both this
		// screen's rows and ChooseCompanyActivity's list.
		intent.putExtra("ENTERPRISE", (RetEnterprise.EnterpriseInfo) mAdapter.getItem(position));
		// The result code is 1, not RESULT_OK, so callers must compare with 1.
		setResult(1, intent);
		finish();
	}

	@Override
	public void onEmpty() {
	}

	@Override
	public void onNetworkError() {
		// Retry repeats the search with the current text, so an emptied box gets the toast
		// instead.
		search();
	}
}
