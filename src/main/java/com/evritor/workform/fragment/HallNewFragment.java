/*
 * Shows a work-order hall as an expandable list of up to three groups and sends the action a user
 * picks on a row. Clicks from HallExpandableListAdapter reach onItemClick, which either opens a
 * details screen or fills one of three reusable request elements and hands it to a shared
 * HttpDownload. Every reply comes back through onDownloadFinished, which picks its handler by
 * comparing the action string with each element. A successful action, or a started screen closing
 * with result 1, calls refresh, which reloads the whole hall. A status set while the fragment is
 * hidden is kept in mViewStatus and applied later by showView.
 */
package com.evritor.workform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.baidu.mobstat.StatService;
import com.evritor.workform.TicketDetailsActivity;
import com.evritor.workform.TicketDetailsNewActivity;
import com.evritor.workform.adapter.HallExpandableListAdapter;
import com.evritor.workform.data.HallChildInfo;
import com.evritor.workform.data.HallGroupInfo;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.dialog.RejectDialog;
import com.evritor.workform.download.DealTicketElement;
import com.evritor.workform.download.HallNewElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.TurnDealElement;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.StatUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

public class HallNewFragment extends BaseFragment implements RejectDialog.OnRejectClickListener,
        HttpDownload.OnDownloadFinishedListener, ErrorView.OnErrorClickListener,
        HallExpandableListAdapter.OnItemClickListener {
    private ExpandableListView mListViewHall;
    private LoadingView mLoadingView;
    private ErrorView mErrorView;
    /**
     * Status saved by setViewByStatus while the fragment is not shown; showView applies it once
     * and then resets it to STATUS_NONE.
     */
    private int mViewStatus = STATUS_NONE;
    private HallExpandableListAdapter mHallListAdapter;
    private HttpDownload mHttpDownload;
    /**
     * Each request element is created once in initView and reused for every request of its kind,
     * so its getRet holds the latest reply that onDownloadFinished reads.
     */
    private HallNewElement mHallElement;
    /**
     * Parallel lists built by getHallList, where mChildren.get(i) holds the rows of the group
     * mGroup.get(i).
     */
    private List<HallGroupInfo> mGroup;
    private List<List<HallChildInfo>> mChildren;
    private LoadingDialog mLoadingDialog;
    /**
     * Serves both grab and accept; onItemClick sets its action before each send, and the reply is
     * routed back by that action.
     */
    private DealTicketElement mDealTicketElement;
    private TurnDealElement mTurnDealElement;
    private RejectDialog mRejectDialog;
    /**
     * Row last clicked, recorded by onItemClick and read by removeHallItem as indexes into mGroup
     * and mChildren.
     */
    private int mGroupPosition, mChildPosition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hall_new, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must run after onCreateView, since it finds the views through getView(); it creates the
     * dialogs, request elements and adapter that later methods use without null checks.
     */
    @Override
    public void initView() {
        mListViewHall = (ExpandableListView) getView().findViewById(R.id.list_hall);
        mLoadingView = (LoadingView) getView().findViewById(R.id.id_loading);
        mErrorView = (ErrorView) getView().findViewById(R.id.id_error);
        mErrorView.setOnErrorClickListener(this);
        // This hint is what ErrorView.show displays, so an empty hall and a failed hall download
        // both show the empty-hall text.
        mErrorView.setHint(getResources().getString(R.string.info_no_hall), null);

        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mRejectDialog = new RejectDialog(getActivity());
        mRejectDialog.setOnRejectClickListener(this);

        mHttpDownload = new HttpDownload(this);
        mHallElement = new HallNewElement();
        mDealTicketElement = new DealTicketElement();
        mTurnDealElement = new TurnDealElement();

        mHallListAdapter = new HallExpandableListAdapter(getActivity());
        mHallListAdapter.setOnItemClickListener(this);
        mListViewHall.setAdapter(mHallListAdapter);
        // Hides the default expand arrow; the list starts hidden and is made visible only after a
        // successful load.
        mListViewHall.setGroupIndicator(null);
        mListViewHall.setVisibility(View.GONE);
    }

    @Override
    public void showView() {
        // Reads and clears the pending status before applying it, so it takes effect once; a
        // status matching none of the branches of showViewByStatus leaves the screen unchanged.
        int viewStatus = mViewStatus;
        mViewStatus = STATUS_NONE;
        showViewByStatus(viewStatus);
    }

    @Override
    public void resetView() {
        mListViewHall.setVisibility(View.GONE);
        mErrorView.hide();
        mLoadingView.show();
    }

    @Override
    public void setViewByStatus(int status) {
        // isShow decides between applying the status now and keeping it for the next showView; a
        // later call made while hidden replaces an earlier pending one.
        if (isShow()) {
            mViewStatus = STATUS_NONE;
            showViewByStatus(status);
        } else {
            mViewStatus = status;
        }
    }

    // 1 loading, 2 empty, 3 failed, 4 checking, 5 load again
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
            // STATUS_PASS starts the hall download the same way refresh does: hide the list and
            // error view, show the loading view, then send.
            mListViewHall.setVisibility(View.GONE);
            mErrorView.hide();
            mLoadingView.show();
            mHttpDownload.downloadTask(mHallElement);
        }
    }

    @Override
    public void onDownloadFinished(String action, int ret, String describe) {
        LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
        // Replies are told apart by action string: first the hall list, then the grab, reject and
        // accept actions of DealTicketElement, then the transfer element; an action matching none
        // of them is ignored.
        if (mHallElement.getAction().equals(action)) {
            mLoadingView.hide();
            // A non-zero ret skips the reply code entirely and shows the error view with its
            // empty-hall hint rather than a failure text.
            if (ret != 0) {
                mErrorView.show();
            } else {
                String code = mHallElement.getRet().getCode();
                // Code 000 rebuilds the groups from the reply, gives them to the adapter and
                // expands every group; code 10000 shows the login-timeout toast and calls
                // Utils.loginTimeout; any other code goes only to Utils.checkVersionUpdate, whose
                // result changes nothing here.
                if (code.equals("000")) {
                    mListViewHall.setVisibility(View.VISIBLE);
                    getHallList();
                    mHallListAdapter.setList(mGroup, mChildren);
                    mHallListAdapter.notifyDataSetChanged();
                    mHallListAdapter.expandAll(mListViewHall);
                } else if (code.equals("10000")) {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_login_timeout, code);
                    Utils.loginTimeout(getActivity());
                } else if (Utils.checkVersionUpdate(getActivity(), mHallElement.getRet())){

                }

                // Runs for every reply code, so after a non-000 code the adapter keeps its earlier
                // groups and the error view appears only if it has none.
                if (mHallListAdapter.getGroupCount() == 0) {
                    mErrorView.show();
                } else {
                    mErrorView.hide();
                }
            }
        } else if (DealTicketElement.ACTION_GRAB.equals(action)) {
            // Grab, reject and accept follow one pattern: dismiss the dialog, toast describe on a
            // non-zero ret, then on 000 toast success and reload, on 002 and on unknown codes show
            // an action-specific message, and on 10000 end the login.
            mLoadingDialog.dismiss();
            if (ret != 0) {
                ErrorUtils.showToastLong(getActivity(),
                        R.string.error_failed, describe);
            } else {
                String code = mDealTicketElement.getRet().getCode();
                if (code.equals("000")) {
                    ErrorUtils.showToastLong(getActivity(),
                            "已抢到单", null);
                    // Reloads the whole hall instead of editing the current rows, so the groups
                    // match the server's lists after the grab.
                    refresh();
                } else if (code.equals("002")) {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_hall_grab_002, code);
                } else if (code.equals("10000")) {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_login_timeout, code);
                    Utils.loginTimeout(getActivity());
                } else if (Utils.checkVersionUpdate(getActivity(), mDealTicketElement.getRet())) {

                } else {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_hall_grab, code);
                }
            }
        } else if (DealTicketElement.ACTION_REJECT.equals(action)) {
            mLoadingDialog.dismiss();
            if (ret != 0) {
                ErrorUtils.showToastLong(getActivity(),
                        R.string.error_failed, describe);
            } else {
                String code = mDealTicketElement.getRet().getCode();
                if (code.equals("000")) {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.info_hall_reject_ok, null);
                    refresh();
                } else if (code.equals("002")) {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_hall_reject_002, code);
                } else if (code.equals("10000")) {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_login_timeout, code);
                    Utils.loginTimeout(getActivity());
                } else if (Utils.checkVersionUpdate(getActivity(), mDealTicketElement.getRet())) {

                } else {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_hall_reject, code);
                }
            }
        } else if (DealTicketElement.ACTION_ACCEPT.equals(action)) {
            mLoadingDialog.dismiss();
            if (ret != 0) {
                ErrorUtils.showToastLong(getActivity(),
                        R.string.error_failed, describe);
            } else {
                String code = mDealTicketElement.getRet().getCode();
                if (code.equals("000")) {
                    ErrorUtils.showToastLong(getActivity(),
                            "已接单", null);
                    refresh();
                } else if (code.equals("002")) {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_hall_accept_002, code);
                } else if (code.equals("10000")) {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_login_timeout, code);
                    Utils.loginTimeout(getActivity());
                } else if (Utils.checkVersionUpdate(getActivity(), mDealTicketElement.getRet())) {

                } else {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_hall_accept, code);
                }
            }
        } else if (mTurnDealElement.getAction().equals(action)) {
            mLoadingDialog.dismiss();
            if (ret != 0) {
                ErrorUtils.showToastLong(getActivity(),
                        R.string.error_failed, describe);
            } else {
                // A transfer reply has no 002 case; its success toast depends on the type stored
                // by setParams, and unknown codes fall to a common error message.
                String code = mTurnDealElement.getRet().getCode();
                if (code.equals("000")) {
                    if (TurnDealElement.TYPE_ACCEPT.equals(mTurnDealElement.getType())) {
                        ErrorUtils.showToastLong(getActivity(),
                                "已接受", null);
                    } else if (TurnDealElement.TYPE_REJECT.equals(mTurnDealElement.getType())) {
                        ErrorUtils.showToastLong(getActivity(),
                                "已拒绝", null);
                    }
                    refresh();
                } else if (code.equals("10000")) {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_login_timeout, code);
                    Utils.loginTimeout(getActivity());
                } else if (Utils.checkVersionUpdate(getActivity(), mTurnDealElement.getRet())) {

                } else {
                    ErrorUtils.showToastLong(getActivity(),
                            R.string.error_common, code);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("HALL", "result:" + requestCode + "," + resultCode);
        // Refreshes whenever a started screen returns result code 1, whatever the request code;
        // both details screens are started with request code 2.
        if (resultCode == 1) {
            refresh();
        }
    }

    @Override
    public void onRejectClick(int action, String reason) {
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onNetworkError() {
        // The retry from the error view reloads the hall exactly as STATUS_PASS does.
        showViewByStatus(STATUS_PASS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the page-time stat for this screen; onPause ends it under the same name.
        StatUtils.onPageStart(getActivity(), "HallFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtils.onPageEnd(getActivity(), "HallFragment");
    }

    // action: 0 open details, 1 reject turn, 2 accept turn, 3 grab, 4 accept
    @Override
    public void onItemClick(int groupPosition, int childPosition, int action, HallChildInfo childInfo) {
        // Positions are stored for every action, before the null checks below, so they always
        // reflect the latest click.
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        if (action == HallExpandableListAdapter.ACTION_CLICK) {
            if (childInfo != null) {
                // Orders whose isNewCreate is "1" open TicketDetailsNewActivity and all others
                // TicketDetailsActivity; both receive the order id under the WOID extra.
                if ("1".equals(childInfo.getIsNewCreate())) {
                    Intent intent = new Intent(getActivity(), TicketDetailsNewActivity.class);
                    intent.putExtra("WOID", childInfo.getId());
                    startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent(getActivity(), TicketDetailsActivity.class);
                    intent.putExtra("WOID", childInfo.getId());
                    startActivityForResult(intent, 2);
                }
            }
        } else if (action == HallExpandableListAdapter.ACTION_REJECT) {
            if (childInfo != null) {
                mLoadingDialog.show();
                // Transfer reject and accept share one element, told apart by the type passed to
                // setParams, which onDownloadFinished reads back to choose its toast.
                mTurnDealElement.setParams(childInfo.getId(), TurnDealElement.TYPE_REJECT);
                mHttpDownload.downloadTask(mTurnDealElement);
            }
        } else if (action == HallExpandableListAdapter.ACTION_ACCEPT) {
            if (childInfo != null) {
                mLoadingDialog.show();
                mTurnDealElement.setParams(childInfo.getId(), TurnDealElement.TYPE_ACCEPT);
                mHttpDownload.downloadTask(mTurnDealElement);
            }
        } else if (action == HallExpandableListAdapter.ACTION_GRAB) {
            if (childInfo != null) {
                mLoadingDialog.show();
                // The action must be set before sending, since onDownloadFinished routes the reply
                // by it and both grab and accept read the same element's reply.
                mDealTicketElement.setAction(DealTicketElement.ACTION_GRAB);
                mDealTicketElement.setParams(childInfo.getId());
                mHttpDownload.downloadTask(mDealTicketElement);
            }
        } else if (action == HallExpandableListAdapter.ACTION_TAKE) {
            if (childInfo != null) {
                mLoadingDialog.show();
                mDealTicketElement.setAction(DealTicketElement.ACTION_ACCEPT);
                mDealTicketElement.setParams(childInfo.getId());
                mHttpDownload.downloadTask(mDealTicketElement);
            }
        }

        // Every click that carries a row, whatever its action, is also counted as a stat event
        // chosen by the row's image flag.
        if ( childInfo != null){
            if ("1".equals(childInfo.getImgFlag())) {
                StatService.onEvent(getContext(), "AN-dt-001-0001", "列表内点击有图工单", 1);
            } else {
                StatService.onEvent(getContext(), "AN-dt-001-0002", "列表内点击无图工单", 1);
            }
        }
    }

    private void getHallList() {
        // Called only after a 000 reply, so getRet is filled; each list becomes a group only if it
        // is non-null and non-empty, in the fixed order turn, not accepted, handling. For example,
        // with turn empty, 3 not accepted and 2 handling, mGroup gets ids 2 and 3 and
        // mChildren.get(0) is the not-accepted list.
        List<HallChildInfo> turn = mHallElement.getRet().getTurnList();
        List<HallChildInfo> notAccpte = mHallElement.getRet().getNotAcceptList();
        List<HallChildInfo> handling = mHallElement.getRet().getHandlingList();
        if (mGroup == null) {
            mGroup = new ArrayList<HallGroupInfo>();
        } else {
            mGroup.clear();
        }
        if (mChildren == null) {
            mChildren = new ArrayList<List<HallChildInfo>>();
        } else {
            for (int i = 0; i < mChildren.size(); i++) {
                if (mChildren.get(i) != null) {
                    mChildren.get(i).clear();
                }
            }
            mChildren.clear();
        }
        if (turn != null && turn.size() > 0) {
            // The first argument is a fixed id per list (1, 2, 3), so a group keeps its id even
            // when earlier groups are skipped.
            mGroup.add(new HallGroupInfo(1, "转单", turn.size()));
            mChildren.add(turn);
        }
        if (notAccpte != null && notAccpte.size() > 0) {
            mGroup.add(new HallGroupInfo(2, "未接工单", notAccpte.size()));
            mChildren.add(notAccpte);
        }
        if (handling != null && handling.size() > 0) {
            mGroup.add(new HallGroupInfo(3, "处理中", handling.size()));
            mChildren.add(handling);
        }
    }

    private void removeHallItem() {
        // Removes the last clicked row using the stored positions; out-of-range positions do
        // nothing, and a group left with no rows is dropped from mGroup.
        if (mChildren != null && mChildren.size() > mGroupPosition) {
            List<HallChildInfo> child = mChildren.get(mGroupPosition);
            if (child != null && child.size() > mChildPosition) {
                child.remove(mChildPosition);
                if (child.size() == 0) {
                    if (mGroup != null && mGroup.size() > mGroupPosition) {
                        mGroup.remove(mGroupPosition);
                    }
                }
            }
        }
    }

    private void refresh() {
        // Same reload as the STATUS_PASS branch, used after every successful action and after a
        // details screen returns result 1.
        mListViewHall.setVisibility(View.GONE);
        mErrorView.hide();
        mLoadingView.show();
        mHttpDownload.downloadTask(mHallElement);
    }
}
