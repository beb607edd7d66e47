/*
 * Shows the user's tickets in a paged, pull-to-refresh list split by status tabs. Choosing a tab
 * resets paging and asks for page 1; tabs 0 to 3 map to statuses "03", "04", "05" and "06".
 * Pull-to-refresh and load-more send their requests through the same TicketElement, and mType
 * tells onDownloadFinished whether to replace the list, reset it after a refresh, or append a
 * page. mPageNo is advanced before a load-more and rolled back by loadFailed when the reply fails.
 * Tapping a row opens the new or standard details screen, and a result code of 1 reloads the first
 * page of the current status.
 */
package com.evritor.workform.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evritor.workform.TicketDetailsActivity;
import com.evritor.workform.TicketDetailsNewActivity;
import com.evritor.workform.adapter.TicketListAdapter;
import com.evritor.workform.data.RetTicket;
import com.evritor.workform.data.RetTicketDetails;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.TicketDetailsElement;
import com.evritor.workform.download.TicketElement;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.StatUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.evritor.workform.view.RefreshListView;
import com.evritor.workform.view.TabView;
import com.zhzy.server.R;

import java.io.Serializable;
import java.util.List;

/**
 * 工单列表碎片
 */
public class TicketListFragment extends BaseFragment implements TabView.OnTabChoseListener,
	AdapterView.OnItemClickListener, HttpDownload.OnDownloadFinishedListener, ErrorView.OnErrorClickListener,
	RefreshListView.OnListViewRefreshListener {
	/**
	 * Null until the first successful load; after that it is the list object from the latest full
	 * reply, and load-more appends into it.
	 */
	private List<RetTicket.TicketItem> mList;
	private TabView mTab;
	private RefreshListView mListViewTicket;
	private HttpDownload mHttpDownload;
	private TicketElement mTicketElement;
	private TicketDetailsElement mTicketDetailsElement;
	private TicketListAdapter mTicketListAdapter;
	private LoadingDialog mLoadingDialog;
	private LoadingView mLoadingView;
	private ErrorView mErrorView;
	private int mViewStatus = STATUS_NONE;
	/**
	 * Position from onItemClick; it counts the refresh header, so the ticket sits at mPosition - 1
	 * in mList.
	 */
	private int mPosition;
	/**
	 * Status code of the chosen tab, reused by refresh, load-more and the reload after the details
	 * screen returns.
	 */
	private String mStatus;
	
	private int mPageNo = 1;
	/**
	 * A page shorter than this is taken as the last one and turns load-more off.
	 */
	private int mPageSize = 10;
	
	private int mType = 0;  // 0:普通获取, 1:刷新,2:加载
	
	/**
	 * Lifecycle callbacks here only log under the LIVE tag.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.d("LIVE", "List onAttach...");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("LIVE", "List onCreate...");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d("LIVE", "List onCreateView...");
		return inflater.inflate(R.layout.fragment_ticket_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d("LIVE", "List onActivityCreated...");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.d("LIVE", "List onDestroyView...");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d("LIVE", "List onDestroy...");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.d("LIVE", "List onDetach...");
	}
	
	@Override
	public void initView() {
		mTab = (TabView) getView().findViewById(R.id.id_tab);
		mListViewTicket = (RefreshListView) getView().findViewById(R.id.list_ticket);
		
		mHttpDownload = new HttpDownload(this);
		mTicketElement = new TicketElement();
		mTicketDetailsElement = new TicketDetailsElement();

		// Login info must already be cached here, because its getters are called directly.
		mTicketElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		mTicketDetailsElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		
		mLoadingDialog = new LoadingDialog(getActivity());
		mLoadingDialog.setCanceledOnTouchOutside(false);

		mLoadingView = (LoadingView) getView().findViewById(R.id.id_loading);
		mErrorView = (ErrorView) getView().findViewById(R.id.id_error);
		
		// Clicks on the error view arrive in onEmpty and onNetworkError below.
		mErrorView.setOnErrorClickListener(this);
		mErrorView.setHint(getResources().getString(R.string.info_no_ticket), getResources().getString(R.string.info_goto_hall));
		mErrorView.setHint(getResources().getString(R.string.info_no_ticket), null);
		
		mTab.setOnTabChoseListener(this);
		
		mListViewTicket.setOnItemClickListener(this);
		mTicketListAdapter = new TicketListAdapter(getActivity());
		mListViewTicket.setAdapter(mTicketListAdapter);
		mListViewTicket.setOnRefreshListener(this);
		
		// Tabs and list stay hidden until a status is applied.
		mTab.setVisibility(View.GONE);
		mListViewTicket.setVisibility(View.GONE);
	}
	
	@Override
	public void showView() {
		// Copies and clears the pending status first, so a stored status is applied once per
		// showView.
		int status = mViewStatus;
		mViewStatus = STATUS_NONE;
		showViewByStatus(status);
	}
	
	@Override
	public void resetView() {
		mTab.setVisibility(View.GONE);
		mListViewTicket.setVisibility(View.GONE);
		mErrorView.hide();
		mLoadingView.show();
	}
	
	@Override
	public void setViewByStatus(int status) {
		// When the fragment is not shown, the status is only remembered for showView.
		if (isShow()) {
			mViewStatus = STATUS_NONE;
			showViewByStatus(status);
		} else {
			mViewStatus = status;
		}
	}
	
	private void showViewByStatus(int status) {
		if (status == STATUS_LOADING) {
			mLoadingView.show();
		} else if (status == STATUS_EMPTY) {
			mLoadingView.hide();
			mTab.setVisibility(View.VISIBLE);
			mErrorView.show();
		} else if (status == STATUS_FAILED) {
			mLoadingView.hide();
			mErrorView.showError(getResources().getString(R.string.error_failed));
		} else if (status == STATUS_CHECKING) {
			mLoadingView.hide();
			mErrorView.showError(getResources().getString(R.string.error_checking));
		} else if (status == STATUS_PASS) {
			mTab.setVisibility(View.VISIBLE);
			mTab.setChecked(0);
		}
	}
	
	@Override
	public void OnTabChose(int index) {
		// A tab change always starts over, with page 1 and a plain load (mType 0), whose reply
		// replaces the list.
		mPageNo = 1;
		mType = 0;
		if (index == 1) { // 回访
			mTicketElement.setParams("04", Integer.toString(mPageNo));
			mStatus = "04";
		} else if (index == 0) { // 待反馈
			mTicketElement.setParams("03", Integer.toString(mPageNo));
			mStatus = "03";
		} else if (index == 2) { // 已反馈
			mTicketElement.setParams("05", Integer.toString(mPageNo));
			mStatus = "05";
		} else if (index == 3) { // 已撤销
			mTicketElement.setParams("06", Integer.toString(mPageNo));
			mStatus = "06";
		}
		
		// An index outside 0 to 3 leaves the previous status in mStatus and in the element, and
		// the request is still sent.
		mListViewTicket.setVisibility(View.GONE);
		mErrorView.hide();
		mLoadingView.show();
		mHttpDownload.downloadTask(mTicketElement);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the refresh header, so valid rows are 1 to mList.size(); any other position is
		// ignored.
		if (position < 1 || position > mList.size()) {
			return;
		}
		
		mPosition = position;
		
		// 列表首行为下拉刷新头
		RetTicket.TicketItem ticketItem = mList.get(position-1);
		if (ticketItem != null) {
			
			//新建工单
			if("1".equals(ticketItem.getIsNewCreate())){
				Intent intent = new Intent(getActivity(), TicketDetailsNewActivity.class);
				intent.putExtra("WOID", ticketItem.getId());
				startActivityForResult(intent, 3);
			}else{
				Intent intent = new Intent(getActivity(), TicketDetailsActivity.class);
				intent.putExtra("WOID", ticketItem.getId());
				startActivityForResult(intent, 3);
			}
			
		}
		
	}
	
	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		if (mTicketElement.getAction().equals(action)) {
			// The loading view is hidden for every ticket-list reply, whatever the outcome.
			mLoadingView.hide();
			
			if (ret != 0) { // 错误处理
				// A failed first load shows the empty/error view; a failed refresh or load-more
				// keeps the list.
				if (mType == 0) {
					mErrorView.show();
				}
				loadFailed();
			} else { // 正确返回
			
				RetTicket retTicket = mTicketElement.getRet();
				if (retTicket.getCode().equals("000")) { // 服务器返回正确
					// mType picks how the page is merged: 0 replaces the list; 1 clears the old
					// list, replaces it and ends the refresh header; 2 appends to the current list
					// and ends the load-more footer.
					if (mType == 0) {
						mList = retTicket.getList();
						mTicketListAdapter.setList(mList);
						mTicketListAdapter.notifyDataSetChanged();
					} else if (mType == 1){
						if (mList != null) {
							mList.clear();
						}
						
						mList = retTicket.getList();
						mTicketListAdapter.setList(mList);
						mTicketListAdapter.notifyDataSetChanged();
						
						mListViewTicket.refreshFinish();
					} else if (mType == 2) {
						// A null page adds nothing, but loadFinish still runs.
						if (retTicket.getList() != null) {
							mList.addAll(retTicket.getList());
						}
						mTicketListAdapter.setList(mList);
						mTicketListAdapter.notifyDataSetChanged();
						
						mListViewTicket.loadFinish();
					}
					
					// For example, with mPageSize 10, a reply of 7 tickets turns load-more off,
					// while a reply of 10 leaves it on so a further page can still be requested.
					if (retTicket.getListSize() < mPageSize) {
						mListViewTicket.setLoadEnable(false);
					} else {
						mListViewTicket.setLoadEnable(true);
					}
					
					mListViewTicket.setVisibility(View.VISIBLE);
				} else if (retTicket.getCode().equals("10000")) { // 超时
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retTicket.getCode());
					Utils.loginTimeout(getActivity());
				} else if (Utils.checkVersionUpdate(getActivity(), retTicket)) { // 版本更新
					
				}
				// Any code other than "000" counts as a failure, so a pending refresh or load-more
				// is ended and its page number rolled back.
				if (!retTicket.getCode().equals("000")) {
					loadFailed();
				}
				
				// The empty view follows the adapter's row count, so an empty successful reply
				// shows it, and so does a failure on an empty list.
				if (mTicketListAdapter.getCount() == 0) {
					mErrorView.show();
				} else {
					mErrorView.hide();
				}
			}
		} else if (mTicketDetailsElement.getAction().equals(action)) {
			// A successful details reply passes its parts as serializable extras to
			// TicketDetailsActivity under request code 3; failures toast in the same code order as
			// the list branch.
			mLoadingDialog.dismiss();
			
			if (ret != 0) { // 错误处理
				ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
			} else { // 正确返回
				RetTicketDetails retTicketDetails = mTicketDetailsElement.getRet();
				if (retTicketDetails.getCode().equals("000")) { // 服务器返回正确
					Intent intent = new Intent(getActivity(), TicketDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("DETAIL", retTicketDetails.getDetail());
					bundle.putSerializable("STEPS", retTicketDetails.getSteps());
					bundle.putSerializable("ACTIONS", (Serializable)retTicketDetails.getActions());
					bundle.putSerializable("APPRAISAL", retTicketDetails.getAppraisal());
					intent.putExtras(bundle);
					
					startActivityForResult(intent, 3);
				} else if (retTicketDetails.getCode().equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retTicketDetails.getCode());
					Utils.loginTimeout(getActivity());
				} else if (Utils.checkVersionUpdate(getActivity(), retTicketDetails)) { // 版本更新
					
				} else { // 服务器返回错误
					ErrorUtils.showToastLong(getActivity(), R.string.error_ticket_details, retTicketDetails.getCode());
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("Ticket", "result:" + requestCode + "," + resultCode);
		// Result code 1 reloads page 1 of the current status as a plain load, whatever the request
		// code.
		if (resultCode == 1) { // 刷新
			mListViewTicket.setVisibility(View.GONE);
			
			mPageNo = 1;
			mType = 0;
			mTicketElement.setParams(mStatus, Integer.toString(mPageNo));
			mLoadingView.show();
			mHttpDownload.downloadTask(mTicketElement);
		}
	}

	/**
	 * Ends the header or footer of a refresh or load-more that failed; a failed page is asked for
	 * again by the next load-more.
	 */
	private void loadFailed() {
		// A failed plain load (mType 0) has no header or footer to end here.
		if (mType == 1) {
			mListViewTicket.refreshFinish();
		} else if (mType == 2) {
			// Example: load-more raised mPageNo from 2 to 3; a failed reply brings it back to 2,
			// so the next load-more asks for page 3 again.
			mPageNo--;
			mListViewTicket.loadFinish();
		}
	}

	/**
	 * Error-view action for the empty state: switches the host activity, which must be a
	 * HomeActivity for this cast, to the hall.
	 */
	@Override
	public void onEmpty() {
		((HomeActivity)getActivity()).gotoHall();
	}

	/**
	 * Retrying after a network error reruns the STATUS_PASS path, which checks the first tab
	 * again.
	 */
	@Override
	public void onNetworkError() {
		showViewByStatus(STATUS_PASS);
	}

	@Override
	public void onRefreshing() {
		// A refresh restarts at page 1; its reply replaces the list and ends the header.
		mType = 1;
		mPageNo = 1;
		mTicketElement.setParams(mStatus, Integer.toString(mPageNo));
		mHttpDownload.downloadTask(mTicketElement);
	}

	@Override
	public void onLoading() {
		// mType 2 makes the reply append to the current list and end the footer.
		mType = 2;
		// The page is advanced before the reply; loadFailed rolls it back.
		mPageNo++;
		mTicketElement.setParams(mStatus, Integer.toString(mPageNo));
		mHttpDownload.downloadTask(mTicketElement);
	}
	
	/**
	 * StatUtils page timing is started on resume and ended on pause under the same page name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatUtils.onPageStart(getActivity(), "TicketListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatUtils.onPageEnd(getActivity(), "TicketListFragment");
	}
}
