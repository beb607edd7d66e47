/*
 * Shows a list of hall work orders and lets the user grab, accept or reject each one. Every server
 * call goes through one HttpDownload, whose results come back to onDownloadFinished. BaseFragment
 * builds the views and request elements in initView only when the page is first visible, so a
 * status that arrives earlier is parked in mViewStatus and replayed by showView. STATUS_PASS
 * starts the list download. Item buttons, the reject dialog and returning detail screens all act
 * on the row remembered in mClickPosition, and each success removes that row from the downloaded
 * list.
 */
package com.evritor.workform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evritor.workform.TicketDetailsActivity;
import com.evritor.workform.TicketDetailsNewActivity;
import com.evritor.workform.adapter.HallListAdapter;
import com.evritor.workform.data.RetHall;
import com.evritor.workform.data.RetTicketDetails;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.dialog.RejectDialog;
import com.evritor.workform.download.DealTicketElement;
import com.evritor.workform.download.HallElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.TicketDetailsElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.StatUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

import java.io.Serializable;

public class HallFragment extends BaseFragment implements RejectDialog.OnRejectClickListener, HttpDownload.OnDownloadFinishedListener, HallListAdapter.OnItemActionListener, ErrorView.OnErrorClickListener {

	private ListView mListViewHall;
	private HallListAdapter mHallListAdapter;
	private HallElement mHallElement;
	private DealTicketElement mDealTicketElement;
	private TicketDetailsElement mTicketDetailsElement;
	private RejectDialog mRejectDialog;
	private LoadingDialog mLoadingDialog;
	private LoadingView mLoadingView;
	private ErrorView mErrorView;
	private HttpDownload mHttpDownload;
	private int mClickPosition;
	/**
	 * Status parked by setViewByStatus while the page is not shown; STATUS_NONE means nothing is
	 * pending.
	 */
	private int mViewStatus = STATUS_NONE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hall, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView() {
		mListViewHall = (ListView) getView().findViewById(R.id.list_hall);
		mLoadingView = (LoadingView) getView().findViewById(R.id.id_loading);
		mErrorView = (ErrorView) getView().findViewById(R.id.id_error);
		mErrorView.setOnErrorClickListener(this);
		mErrorView.setHint(getResources().getString(R.string.info_no_hall), null);
		mLoadingDialog = new LoadingDialog(getActivity());
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mRejectDialog = new RejectDialog(getActivity());
		mRejectDialog.setOnRejectClickListener(this);
		mHttpDownload = new HttpDownload(this);
		mHallElement = new HallElement();
		mDealTicketElement = new DealTicketElement();
		mTicketDetailsElement = new TicketDetailsElement();
		mHallListAdapter = new HallListAdapter(getActivity());
		mHallListAdapter.setOnItemActionListener(this);
		mListViewHall.setAdapter(mHallListAdapter);
		// Every request element carries the logged-in id and token, so CacheUtils must already
		// hold login info when the page is first shown.
		mHallElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		mDealTicketElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		mTicketDetailsElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		mListViewHall.setVisibility(View.GONE);
	}

	@Override
	public void showView() {
		// Replays the parked status once and clears it first, so a later showView with no new
		// status does nothing. For example, STATUS_FAILED (3) stored while hidden shows the
		// failure text on the next visit only.
		int status = mViewStatus;
		mViewStatus = STATUS_NONE;
		showViewByStatus(status);
	}

	@Override
	public void resetView() {
		mListViewHall.setVisibility(View.GONE);
		mErrorView.hide();
		mLoadingView.show();
	}

	@Override
	public void setViewByStatus(int status) {
		if (isShow()) {
			mViewStatus = STATUS_NONE;
			showViewByStatus(status);
		} else {
			mViewStatus = status;
		}
	}

	/**
	 * STATUS_NONE, STATUS_OTHER and any other value fall through without touching the views.
	 */
	private void showViewByStatus(int status) {
		if (status == STATUS_LOADING) {
			mLoadingView.show();
		} else if (status == STATUS_EMPTY) {
			mLoadingView.hide();
			mErrorView.show();
		} else if (status == STATUS_FAILED) {
			mLoadingView.hide();
			mErrorView.showError(getResources().getString(R.string.error_failed));
		} else if (status == STATUS_CHECKING) {
			mLoadingView.hide();
			mErrorView.showError(getResources().getString(R.string.error_checking));
		} else if (status == STATUS_PASS) {
			mListViewHall.setVisibility(View.GONE);
			mErrorView.hide();
			mLoadingView.show();
			mHttpDownload.downloadTask(mHallElement);
		}
	}

	@Override
	public void onItemAction(int position, int action) {
		mClickPosition = position;
		// Rows are looked up in mHallElement's result, so this needs a completed list download.
		RetHall.HallItem item = mHallElement.getRet().getList().get(position);
		if (item != null) {
			if (action == 0) {
				if (RetHall.HallItem.WOTYPE_GRAB.equals(item.getWoType())) {// type "2" is dropped locally without a request
					mHallElement.getRet().getList().remove(position);
					mHallListAdapter.notifyDataSetChanged();
				} else {
					mLoadingDialog.show();
					mDealTicketElement.setAction(DealTicketElement.ACTION_REJECT);
					mDealTicketElement.setParams(item.getId());
					mHttpDownload.downloadTask(mDealTicketElement);
				}
			} else if (action == 1) {
				if (RetHall.HallItem.WOTYPE_GRAB.equals(item.getWoType())) {// type "2" is grabbed, others are accepted
					mLoadingDialog.show();
					mDealTicketElement.setAction(DealTicketElement.ACTION_GRAB);
					mDealTicketElement.setParams(item.getId());
					mHttpDownload.downloadTask(mDealTicketElement);
				} else {
					mLoadingDialog.show();
					mDealTicketElement.setAction(DealTicketElement.ACTION_ACCEPT);
					mDealTicketElement.setParams(item.getId());
					mHttpDownload.downloadTask(mDealTicketElement);
				}
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		mClickPosition = position;
		RetHall.HallItem item = mHallElement.getRet().getList().get(position);
		Intent intent = new Intent(getActivity(), TicketDetailsNewActivity.class);
		intent.putExtra("WOID", item.getId());
		startActivityForResult(intent, 2);
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		if (mHallElement.getAction().equals(action)) {
			mLoadingView.hide();
			if (ret != 0) {
				mErrorView.show();
			} else {
				String code = mHallElement.getRet().getCode();
				// Only code 000 fills the list, but for any code the error view follows the
				// adapter count afterwards, so a 000 reply with an empty list still shows the
				// empty hint.
				if (code.equals("000")) {
					mListViewHall.setVisibility(View.VISIBLE);
					mHallListAdapter.setList(mHallElement.getRet().getList());
					mHallListAdapter.notifyDataSetChanged();
				} else if (code.equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, code);
					Utils.loginTimeout(getActivity());
				} else if (Utils.checkVersionUpdate(getActivity(), mHallElement.getRet())) {

				}
				if (mHallListAdapter.getCount() == 0) {
					mErrorView.show();
				} else {
					mErrorView.hide();
				}
			}
		} else if (DealTicketElement.ACTION_GRAB.equals(action)) {
			mLoadingDialog.dismiss();
			if (ret != 0) {
				ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
			} else {
				String code = mDealTicketElement.getRet().getCode();
				if (code.equals("000")) {
					// Removes the row saved in mClickPosition, so that position must still point
					// at the acted-on item when the reply arrives.
					mHallElement.getRet().getList().remove(mClickPosition);
					mHallListAdapter.notifyDataSetChanged();
					ErrorUtils.showToastLong(getActivity(), R.string.info_hall_grab_ok, null);
					if (mHallListAdapter.getCount() == 0) {
						mErrorView.show();
					}
				} else if (code.equals("002")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_hall_grab_002, code);
				} else if (code.equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, code);
					Utils.loginTimeout(getActivity());
				} else if (Utils.checkVersionUpdate(getActivity(), mDealTicketElement.getRet())) {

				} else {
					ErrorUtils.showToastLong(getActivity(), R.string.error_hall_grab, code);
				}
			}
		} else if (DealTicketElement.ACTION_REJECT.equals(action)) {
			mLoadingDialog.dismiss();
			if (ret != 0) {
				ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
			} else {
				String code = mDealTicketElement.getRet().getCode();
				if (code.equals("000")) {
					mHallElement.getRet().getList().remove(mClickPosition);
					mHallListAdapter.notifyDataSetChanged();
					ErrorUtils.showToastLong(getActivity(), R.string.info_hall_reject_ok, null);
					if (mHallListAdapter.getCount() == 0) {
						mErrorView.show();
					}
				} else if (code.equals("002")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_hall_reject_002, code);
				} else if (code.equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, code);
					Utils.loginTimeout(getActivity());
				} else if (Utils.checkVersionUpdate(getActivity(), mDealTicketElement.getRet())) {

				} else {
					ErrorUtils.showToastLong(getActivity(), R.string.error_hall_reject, code);
				}
			}
		}else if (DealTicketElement.ACTION_ACCEPT.equals(action)) {
			mLoadingDialog.dismiss();
			if (ret != 0) {
				ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
			} else {
				String code = mDealTicketElement.getRet().getCode();
				if (code.equals("000")) {
					mHallElement.getRet().getList().remove(mClickPosition);
					mHallListAdapter.notifyDataSetChanged();
					ErrorUtils.showToastLong(getActivity(), R.string.info_hall_accept_ok, null);
					if (mHallListAdapter.getCount() == 0) {
						mErrorView.show();
					}
				} else if (code.equals("002")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_hall_accept_002, code);
				} else if (code.equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, code);
					Utils.loginTimeout(getActivity());
				} else if (Utils.checkVersionUpdate(getActivity(), mDealTicketElement.getRet())) {

				} else {
					ErrorUtils.showToastLong(getActivity(), R.string.error_hall_accept, code);
				}
			}
		} else if (mTicketDetailsElement.getAction().equals(action)) {
			mLoadingDialog.dismiss();
			if (ret != 0) {
				ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
			} else {
				RetTicketDetails retTicketDetails = mTicketDetailsElement.getRet();
				if (retTicketDetails.getCode().equals("000")) {
					Intent intent = new Intent(getActivity(), TicketDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("DETAIL", retTicketDetails.getDetail());
					bundle.putSerializable("STEPS", retTicketDetails.getSteps());
					// The cast is needed because putSerializable takes only a Serializable value.
					bundle.putSerializable("ACTIONS", (Serializable) retTicketDetails.getActions());
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				} else if (retTicketDetails.getCode().equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retTicketDetails.getCode());
					Utils.loginTimeout(getActivity());
				} else if (Utils.checkVersionUpdate(getActivity(), retTicketDetails)) {

				} else {
					ErrorUtils.showToastLong(getActivity(), R.string.error_ticket_details, retTicketDetails.getCode());
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d("HALL", "result:" + requestCode + "," + resultCode);
		if (resultCode == 1) {
			mHallElement.getRet().getList().remove(mClickPosition);
			mHallListAdapter.notifyDataSetChanged();
		}
		// Runs for every result, so a list emptied by this or an earlier removal shows the error
		// view.
		if (mHallListAdapter.getCount() == 0) {
			mErrorView.show();
		}
	}

	@Override
	public void onRejectClick(int action, String reason) {
		if (action == 1) {
			RetHall.HallItem item = mHallElement.getRet().getList().get(mClickPosition);
			mLoadingDialog.show();
			mDealTicketElement.setAction(DealTicketElement.ACTION_REJECT);
			mDealTicketElement.setParams(item.getId());
			mHttpDownload.downloadTask(mDealTicketElement);
		}
	}

	@Override
	public void onEmpty() {

	}

	@Override
	public void onNetworkError() {
		showViewByStatus(STATUS_PASS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause are reported to StatUtils under the fixed name
		// HallFragment.
		StatUtils.onPageStart(getActivity(), "HallFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatUtils.onPageEnd(getActivity(), "HallFragment");
	}
}
