/*
 * Shows the express companies fetched from the server and hands the tapped one back to the
 * activity that started it. onCreate sets up the title bar and views, shows the loading view and
 * starts the list request. When this element's reply arrives, onDownloadFinished replaces the
 * loading view with the list or the error view. A tap puts the chosen ExpressCompanyInfo in the
 * result intent under "EXPRESSCOMPANYINFO" with RESULT_OK and closes the screen.
 */
package com.evritor.workform.express;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.SwipeBackActivity;
import com.evritor.workform.adapter.ExpressCompanyListAdapter;
import com.evritor.workform.data.RetExpressCompanyList;
import com.evritor.workform.download.ExpressCompanyListElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

public class ExpressCompanyListActivity extends SwipeBackActivity implements HttpDownload.OnDownloadFinishedListener, ErrorView.OnErrorClickListener{

	private ListView mListView;
	private ExpressCompanyListAdapter mListAdapter;
	private LoadingView mLoadingView;
	private ErrorView mErrorView;

	private ExpressCompanyListElement mExpressCompanyListElement;
	private HttpDownload mHttpDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A custom title must be requested before the content view is set, and its layout
		// installed after, hence this order around setContentView.
		requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_company_list);
		getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);	
		initTitleBar();
		init();
	}   

	private void initTitleBar(){
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		Button btn_back = (Button)findViewById(R.id.btn_back);
		tv_title.setText("快递公司");
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExpressCompanyListActivity.this.finish();
			}
		});
	}

	private void init(){
		mListView = (ListView)findViewById(R.id.list_express);
		mLoadingView = (LoadingView)findViewById(R.id.id_loading);
		mErrorView = (ErrorView)findViewById(R.id.id_error);
		mErrorView.setOnErrorClickListener(this);
		// The same error view covers both a failed request and an empty list, so this no-company
		// hint appears in either case.
		mErrorView.setHint(getResources().getString(R.string.info_no_express_company), null);
		mListAdapter = new ExpressCompanyListAdapter(this);
		mListAdapter.setOnItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// return the tapped company to the caller
				RetExpressCompanyList.ExpressCompanyInfo expressCompanyInfo = (RetExpressCompanyList.ExpressCompanyInfo)v.getTag();
				// A row without a tag is ignored and the screen stays open.
				if(expressCompanyInfo != null){
					Intent intent=new Intent();
					intent.putExtra("EXPRESSCOMPANYINFO", expressCompanyInfo);
					setResult(RESULT_OK,intent);  
					finish();
				}
			}
		});
		mListView.setAdapter(mListAdapter);
		mHttpDownload = new HttpDownload(this);
		mExpressCompanyListElement = new ExpressCompanyListElement();
		// Only the loading view is visible until the reply comes back.
		mListView.setVisibility(View.GONE);
		mErrorView.hide();
		mLoadingView.show();
		mHttpDownload.downloadTask(mExpressCompanyListElement);
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action +"," + ret + "," + describe);
		// Replies for other actions are ignored; the match works because getAction includes this
		// element's id.
		if(mExpressCompanyListElement.getAction().equals(action)){
			mLoadingView.hide();
			if(ret != 0){
				mErrorView.show();
			}else{
				// "000" fills the list, "10000" sends the user through the login-timeout path, and
				// any other code goes to the version-update check.
				String code = mExpressCompanyListElement.getRet().getCode();
				if(code.equals("000")){
					mListView.setVisibility(View.VISIBLE);
					mListAdapter.setList(mExpressCompanyListElement.getRet().getList());
					mListAdapter.notifyDataSetChanged();
				} else if(code.equals("10000")){
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, code);
					Utils.loginTimeout(this);
				}else if(!Utils.checkVersionUpdate(this, mExpressCompanyListElement.getRet())){

				}
				// Runs for every server code once the request itself succeeded, so a timeout or
				// any other code leaves the error view showing while the list is empty.
				if(mListAdapter.getCount() == 0){
					mErrorView.show();
				}else{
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
		mLoadingView.show();
		// Reuses the same element, so its action still matches in onDownloadFinished.
		mHttpDownload.downloadTask(mExpressCompanyListElement);
	}
}
