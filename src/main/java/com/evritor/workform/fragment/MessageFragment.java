/*
 * Shows a paged list of messages in a pull-to-refresh list and opens refund details from a tap.
 * Every request reuses one MessageElement whose login token is set once in initView, changing only
 * the page number. mType records whether a request is the first load, a pull refresh or a
 * load-more, and onDownloadFinished uses it to replace or append rows and to end the matching
 * header or footer. Load-more stays enabled only while pages come back full.
 */
package com.evritor.workform.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evritor.workform.MsgAftermarketActivity;
import com.evritor.workform.adapter.MessageListAdapter;
import com.evritor.workform.data.RetMessage;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.MessageElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.StatUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.evritor.workform.view.RefreshListView;
import com.zhzy.server.R;

import java.util.List;

public class MessageFragment extends BaseFragment implements HttpDownload.OnDownloadFinishedListener,
        ErrorView.OnErrorClickListener, RefreshListView.OnListViewRefreshListener,
        AdapterView.OnItemClickListener {
    private RefreshListView mListViewMessage;
    private LoadingView mLoadingView;
    private ErrorView mErrorView;
    /**
     * Status saved by setViewByStatus while the fragment is hidden; showView applies it once and
     * resets it to STATUS_NONE.
     */
    private int mViewStatus = STATUS_NONE;
    private MessageListAdapter mMessageListAdapter;
    private HttpDownload mHttpDownload;
    private MessageElement mMessageElement;
    private List<RetMessage.MessageInfo> mList;
    private LoadingDialog mLoadingDialog;
    /**
     * mPageNo is the page last asked for; mPageSize is only compared with the reply's list size
     * and is not passed to the request.
     */
    private int mPageNo = 1;
    private int mPageSize = 10;
    // 0 first load, 1 pull refresh, 2 load more
    private int mType = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        mListViewMessage = (RefreshListView) getView().findViewById(R.id.list_message);
        mErrorView = (ErrorView) getView().findViewById(R.id.id_error);
        mLoadingView = (LoadingView) getView().findViewById(R.id.id_loading);

        mMessageListAdapter = new MessageListAdapter(getActivity());
        mListViewMessage.setAdapter(mMessageListAdapter);
        mListViewMessage.setOnRefreshListener(this);
        mListViewMessage.setOnItemClickListener(this);
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);

        mHttpDownload = new HttpDownload(this);
        mMessageElement = new MessageElement();
        // The token is read from the login cache once here, and every later request reuses it.
        mMessageElement.setFixedParams(CacheUtils.getLoginInfo().getToken());
        mErrorView.setOnErrorClickListener(this);
        mErrorView.setHint(getResources().getString(R.string.info_no_message), null);

        mListViewMessage.setVisibility(View.GONE);
    }

    @Override
    public void showView() {
        int viewStatus = mViewStatus;
        mViewStatus = STATUS_NONE;
        showViewByStatus(viewStatus);
    }

    @Override
    public void resetView() {
        mListViewMessage.setVisibility(View.GONE);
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
            mListViewMessage.setVisibility(View.GONE);
            mErrorView.hide();
            // A reload starts over as a first load of page 1, so the next load-more asks for page
            // 2.
            mType = 0;
            mPageNo = 1;
            mMessageElement.setParams(Integer.toString(mPageNo));
            mLoadingView.show();
            mHttpDownload.downloadTask(mMessageElement);
        }
    }

    @Override
    public void onDownloadFinished(String action, int ret, String describe) {
        LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
        // The loading view is hidden for any reply, before the ret check.
        mLoadingView.hide();
        if (ret != 0) {
            // A failed first load shows the empty/error view; a failed refresh or load-more keeps
            // the list.
            if (mType == 0) {
                mErrorView.show();
            }
            loadFailed();
        } else if (mMessageElement.getAction().equals(action)) {
            RetMessage retMessage = mMessageElement.getRet();
            if (retMessage.getCode().equals("000")) {
                if (mType == 0) {
                    // A first load replaces the list; a pull refresh also empties the old list
                    // first and ends the header, and a load-more appends to the current list and
                    // ends the footer.
                    mList = retMessage.getList();
                    mMessageListAdapter.setList(mList);
                    mMessageListAdapter.notifyDataSetChanged();
                } else if (mType == 1) {
                    if (mList != null) {
                        mList.clear();
                    }
                    mList = retMessage.getList();
                    mMessageListAdapter.setList(mList);
                    mMessageListAdapter.notifyDataSetChanged();
                    mListViewMessage.refreshFinish();
                } else if (mType == 2) {
                    if (retMessage.getList() != null) {
                        mList.addAll(retMessage.getList());
                    }
                    mMessageListAdapter.setList(mList);
                    mMessageListAdapter.notifyDataSetChanged();
                    mListViewMessage.loadFinish();
                }
                // A short page marks the end: with mPageSize 10, a reply of 7 items disables
                // load-more, while exactly 10 keeps it on, and the next load-more then returns
                // fewer.
                if (retMessage.getListSize() < mPageSize) {
                    mListViewMessage.setLoadEnable(false);
                } else {
                    mListViewMessage.setLoadEnable(true);
                }

                // The list is only made visible here; it is hidden again only by a reload or by
                // resetView.
                if (mMessageListAdapter.getCount() > 0){
                    mListViewMessage.setVisibility(View.VISIBLE);
                }
            } else if (retMessage.getCode().equals("10000")) {
                ErrorUtils.showToastLong(getActivity(),
                        R.string.error_login_timeout, retMessage.getCode());
                Utils.loginTimeout(getActivity());
            } else if (Utils.checkVersionUpdate(getActivity(), retMessage)){

            }
            // Every non-000 code, including 10000, ends the header or footer and rolls back a
            // load-more page.
            if (!retMessage.getCode().equals("000")) {
                loadFailed();
            }

            // Chooses between the empty hint and the list from what the adapter holds after this
            // reply.
            if (mMessageListAdapter.getCount() == 0) {
                mErrorView.show();
            } else {
                mErrorView.hide();
            }
        }
    }

    /**
     * Ends the header or footer of a refresh or load-more that failed; a failed page is asked for
     * again by the next load-more.
     */
    private void loadFailed() {
        if (mType == 1) {
            mListViewMessage.refreshFinish();
        } else if (mType == 2) {
            mPageNo--;
            mListViewMessage.loadFinish();
        }
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onNetworkError() {
        // A retry loads page 1 again as a first load.
        showViewByStatus(STATUS_PASS);
    }

    @Override
    public void onRefreshing() {
        mType = 1;
        // A pull refresh always restarts at page 1 as type 1, so its reply replaces rather than
        // appends.
        mPageNo = 1;
        mMessageElement.setParams(Integer.toString(mPageNo));
        mHttpDownload.downloadTask(mMessageElement);
    }

    @Override
    public void onLoading() {
        mType = 2;
        // The page number goes up before the request is sent; loadFailed rolls it back.
        mPageNo++;
        mMessageElement.setParams(Integer.toString(mPageNo));
        mHttpDownload.downloadTask(mMessageElement);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatUtils.onPageStart(getActivity(), "MessageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtils.onPageEnd(getActivity(), "MessageFragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RetMessage.MessageInfo messageInfo = (RetMessage.MessageInfo) mMessageListAdapter.getItem(position);
        if (messageInfo != null && messageInfo.getMetaInfo() != null) {
            // Only refund notices open a screen; other bus types, or none, ignore the click.
            if ("Refund_Notice_C".equals(messageInfo.getMetaInfo().getBusType())) {
                Intent intent = new Intent(getActivity(), MsgAftermarketActivity.class);
                // The details screen receives the meta info's sub id under the SUBID extra.
                intent.putExtra("SUBID", messageInfo.getMetaInfo().getSubId());
                startActivity(intent);
            }
        }
    }
}
