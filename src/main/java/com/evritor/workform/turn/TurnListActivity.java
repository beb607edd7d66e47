/*
 * Lists possible recipients for the id passed in the intent extra and returns the tapped one to
 * the caller. init hides the list and the error view, shows the loading view and queues
 * TurnListElement through HttpDownload. When code "000" comes back, onDownloadFinished fills the
 * adapter from getTurnList, and it shows the error view whenever the adapter is empty. Tapping the
 * error view sends the same request again through onNetworkError.
 */
package com.evritor.workform.turn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.SwipeBackActivity;
import com.evritor.workform.adapter.TurnListAdapter;
import com.evritor.workform.data.RetTurnList.TurnUserInfo;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.HttpDownload.OnDownloadFinishedListener;
import com.evritor.workform.download.TurnListElement;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.ErrorView.OnErrorClickListener;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

import java.util.List;

public class TurnListActivity extends SwipeBackActivity implements OnDownloadFinishedListener, OnErrorClickListener {
	
	private ListView mListView;
	private LoadingView mLoadingView;
	// 错误视图
	private ErrorView mErrorView;
	// List Adapter
	private TurnListAdapter mListAdapter;
	
	// 输入参数
	private String mWoId;
	// 下载
	private TurnListElement mTurnListElement;
	
	//Http下载
	private HttpDownload mHttpDownload;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 启用自定义的标题栏
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_turnlist);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
	    // 取值
	    mWoId = getIntent().getStringExtra("TICKET_CODE");
	    
	    initTitleBar();
		init();
    }
	
	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		
		tv_title.setText(getResources().getString(R.string.title_turn));
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init() {
		mListView = (ListView) findViewById(R.id.list_turn);
		mLoadingView = (LoadingView) findViewById(R.id.id_loading);
		mErrorView = (ErrorView) findViewById(R.id.id_error);
		mErrorView.setOnErrorClickListener(this);
		// The hint is the no-recipient text, so one error view covers both a failed request and an
		// empty list.
		mErrorView.setHint(getResources().getString(R.string.info_no_turnto), null);
		
		mListAdapter = new TurnListAdapter(this);
		mListAdapter.setOnItemClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row's tag carries its TurnUserInfo. A row whose tag is null is ignored, and
				// the screen stays open.
				TurnUserInfo user = (TurnUserInfo) v.getTag();
				if(user != null) {
					Intent intent = new Intent();
					intent.putExtra("TURNUSERINFO", user);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		mListView.setAdapter(mListAdapter);
		
		mHttpDownload = new HttpDownload(this);
		mTurnListElement = new TurnListElement();
		
		mTurnListElement.setParams(mWoId);
		
		mListView.setVisibility(View.GONE);
		mErrorView.hide();
		mLoadingView.show();
		mHttpDownload.downloadTask(mTurnListElement);
	}
	
	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download","finished:"+action+","+ret+","+describe);
		// Callbacks for other actions are ignored, and the loading view is left as it is.
		if(mTurnListElement.getAction().equals(action)) {
			mLoadingView.hide();
			if(ret != 0) {
				mErrorView.show();
			} else {
				String code = mTurnListElement.getRet().getCode();
				if(code.equals("000")) {
					// 查看结果
					mListView.setVisibility(View.VISIBLE);
					mListAdapter.setList(getTurnList());
					mListAdapter.notifyDataSetChanged();
				} else if (code.equals("10000")) {
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, code);
					Utils.loginTimeout(this);
				} else if(Utils.checkVersionUpdate(this, mTurnListElement.getRet())) {
					
				}
				// Runs for every response that did not fail. With a code other than "000" the
				// adapter keeps its earlier contents, so an empty adapter brings up the error
				// view.
				if(mListAdapter.getCount() == 0) {
					mErrorView.show();
				} else {
					mErrorView.hide();
				}
			}
		}
	}
	
	@Override
	public void onEmpty() {}

	@Override
	public void onNetworkError() {
		mErrorView.hide();
		mLoadingView.show();
		// Retries with the same element and the params set in init.
		mHttpDownload.downloadTask(mTurnListElement);
	}
	
	// 库内 - 区域 - 单独需要一条[其他]
	private List<TurnUserInfo> getTurnList() {
		// Builds one list: lower entries first, then top followed by same when top is non-empty,
		// otherwise same alone. For example, lower 2, top 1 and same 3 give 6 entries, and the top
		// entry at index 2 is marked type 1 with the "other" title. The result is null when lower
		// is null and both top and same are null or empty.
		List<TurnUserInfo> list = mTurnListElement.getRet().getLower();
		List<TurnUserInfo> same = mTurnListElement.getRet().getSome();
		List<TurnUserInfo> top = mTurnListElement.getRet().getTop();
		
		if(top != null && top.size() > 0) {
			top.get(0).setType(1);
			top.get(0).setTitle("转给其他");
			
			if(list != null) {
				list.addAll(top);
			} else {
				// With no lower list, top itself becomes the result, and same is appended into the
				// response's own top list.
				list = top;
			}
			if(same != null) {
				list.addAll(same);
			}
		} else {
			if(same != null && same.size() > 0) {
				same.get(0).setType(1);
				same.get(0).setTitle("转给其他");
				
				if(list != null) {
					list.addAll(same);
				} else {
					// The first entry of same was marked above, so it heads its section whether or
					// not lower came first.
					list = same;
				}
			}
		}
		
		return list;
	}
	
}
