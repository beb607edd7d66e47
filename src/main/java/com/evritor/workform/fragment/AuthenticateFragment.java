/*
 * Shows a form where a logged-in user applies for a pass, either as a company member or as an
 * individual, then validates the form, uploads two photos and sends the application.
 * onActivityCreated builds the views and helpers in init. showViewByStatus then resets the form,
 * and when setAreaListInfo supplied review data it prefills the form through renewal. How complete
 * the form is lives in the shared mFlag array, which text watchers, activity results and photo
 * picks update; checkNext enables the commit button only when every flag the current type needs is
 * set. Submitting chains callbacks: uploads report to onUploadFinished, which builds mImgId and
 * calls certificate, and the request result arrives in onDownloadFinished.
 */
package com.evritor.workform.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evritor.models.LoginCacheUtil;
import com.evritor.upload.UploadAdapter;
import com.evritor.workform.ChooseAreaActivity;
import com.evritor.workform.ChooseCompanyActivity;
import com.evritor.workform.SearchCompanyActivity;
import com.evritor.workform.data.RetAreaList2;
import com.evritor.workform.data.RetCertificate;
import com.evritor.workform.data.RetEnterprise;
import com.evritor.workform.dialog.ActionSheet;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.CertificateElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.StatUtils;
import com.evritor.workform.utils.TakePhotoUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.LimitEditText;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

public class AuthenticateFragment extends Fragment implements HttpDownload.OnDownloadFinishedListener, ActionSheet.OnItemSelectedListener,
        UploadAdapter.UploadFinishedListener {

    /**
     * Row containers; the company, area and cause rows are shown or hidden by type, and the type
     * row opens the shared ActionSheet.
     */
    private RelativeLayout rtly_type;
    private RelativeLayout rtly_company;
    private RelativeLayout rtly_area;
    private RelativeLayout rtly_cause;
    private EditText et_name;
    private EditText et_phone;
    private TextView tv_otherType;
    private TextView tv_company;
    private TextView tv_area;
    private LimitEditText et_cause;
    private EditText et_pid;
    private ImageView btn_workcard;
    private ImageView btn_identity;
    private Button btn_commit;

    /**
     * Records which control opened the shared ActionSheet: 1 for the type row, 2 for the work card
     * image, 3 for the identity image. Both onItemSelected and onActivityResult read it, so it
     * must still name the photo slot when the picked image returns.
     */
    private int mType;
    private HttpDownload mHttpDownload;
    private CertificateElement mCertificateElement;
    private LoadingDialog mLoadingDialog;
    private ActionSheet mActionSheet;
    private TakePhotoUtils mTakePhotoUtils;

    //分类 1-公司  0-个人
    private int mOtherType = 1;
    /**
     * Compared with "UIT003" in submit and onUploadFinished and passed to the company pickers as
     * the CODE extra; it is not reassigned here, so new submissions always take the two-photo
     * upload path.
     */
    private String mCode = "UIT003";
    /**
     * Company picked in the company picker, or a stub holding only the id during renewal; submit
     * refuses company mode while this is null.
     */
    private RetEnterprise.EnterpriseInfo mEnterpriseInfo;
    /**
     * Picked photos, uploaded on submit and recycled in onDestroy.
     */
    private Bitmap mBitmapWorkcard;
    private Bitmap mBitmapIdentity;
    /**
     * Upload result ids joined by ":", work card first, e.g. "w1:i9"; sent as the image id of the
     * application.
     */
    private String mImgId;

    // 五个界面
    private LoadingView mLoadingView;
    private ScrollView lly_container;

    private int mViewStatus = 0;

    /**
     * Number of chosen areas, shown as "N个"; mChosenId holds the comma-separated ids from
     * ChooseAreaActivity or from the review's building ids.
     */
    private int mChosenNum;
    private String mChosenId;


    /**
     * Per-input completeness, indexed 0 name, 1 phone, 2 company, 3 area, 4 cause, 5 ID number, 6
     * work card photo, 7 identity photo. It is created in init, so nothing that calls checkNext
     * may run before init.
     */
    private boolean[] mFlag;

    /**
     * During renewal, whether the work card (0) or identity (1) photo was replaced; decides which
     * uploads run and the type string that certificate sends.
     */
    private boolean[] isPicChange = new boolean[]{false, false};
    /**
     * Set only by setAreaListInfo when review data is present; switches on renewal prefilling, the
     * relaxed photo rules and the renewal upload chain.
     */
    private boolean isRenewal;
    private RetAreaList2.AreaListInfo2 mAreaListInfo;
    /**
     * Uploads bitmaps and reports each result to onUploadFinished; released in onDestroyView.
     */
    private UploadAdapter mUploadAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authenticate, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first, because showViewByStatus and clearView use the views and the mFlag
        // array that it creates.
        init();

        // Status 5 resets the form and then applies any renewal data.
        showViewByStatus(5);
    }

    /**
     * Resets the form through clearView, then sets loader and container visibility for the status.
     * Status 1 shows the loader and 2 only hides it. Statuses 3 and 4 show the form scrolled to
     * the top, and 5 does the same and then prefills from review data. Any other value only resets
     * the form.
     */
    private void showViewByStatus(int status) {

        clearView();
        // 加载中
        if (status == 1) {
            mLoadingView.show();
        }
        // 加载失败
        else if (status == 2) {
            mLoadingView.hide();
        }
        else if (status == 3) {
            mLoadingView.hide();
            lly_container.setVisibility(View.VISIBLE);
            lly_container.scrollTo(0, 0);

        }
        else if (status == 4) {

            mLoadingView.hide();
            lly_container.setVisibility(View.VISIBLE);
            lly_container.scrollTo(0, 0);

        }
        else if (status == 5) {
            mLoadingView.hide();
            lly_container.setVisibility(View.VISIBLE);
            lly_container.scrollTo(0, 0);

            // Runs after clearView so the review values overwrite the defaults that clearView
            // wrote.
            renewal();
        }


    }


    /**
     * Binds the views and wires the click handlers, prefills name and phone from the cached login,
     * creates the request, dialog, action sheet, upload and photo helpers, and seeds mFlag.
     */
    private void init() {

        rtly_type = (RelativeLayout) getView().findViewById(R.id.id_type);
        rtly_company = (RelativeLayout) getView().findViewById(R.id.id_company);
        rtly_area = (RelativeLayout) getView().findViewById(R.id.id_area);
        rtly_cause = (RelativeLayout) getView().findViewById(R.id.id_cause);
        et_name = (EditText) getView().findViewById(R.id.et_name);
        et_phone = (EditText) getView().findViewById(R.id.et_phone);
        tv_otherType = (TextView) getView().findViewById(R.id.tv_type);
        tv_company = (TextView) getView().findViewById(R.id.tv_company);
        tv_area = (TextView) getView().findViewById(R.id.tv_area);
        et_cause = (LimitEditText) getView().findViewById(R.id.et_cause);
        et_pid = (EditText) getView().findViewById(R.id.et_pid);
        btn_workcard = (ImageView) getView().findViewById(R.id.btn_upload_workcard);
        btn_identity = (ImageView) getView().findViewById(R.id.btn_upload_identity);
        btn_commit = (Button) getView().findViewById(R.id.btn_commit);

        // The type row and both photo buttons share one ActionSheet; each handler sets mType first
        // so onItemSelected knows which list the chosen position belongs to.
        rtly_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mType = 1;
                mActionSheet.setTitle("选择通行类型");
                mActionSheet.clearItem();
                mActionSheet.addItem("公司");
                mActionSheet.addItem("个人");
                mActionSheet.show();
            }
        });

        rtly_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Either picker is started with request code 2, which onActivityResult treats as a
                // company result.
                if (ConfigUtils.isCodeSearchCompanyEnabled()) {
                    Intent intent = new Intent(getActivity(), SearchCompanyActivity.class);
                    intent.putExtra("CODE", mCode);
                    startActivityForResult(intent, 2);
                }else {
                    Intent intent = new Intent(getActivity(), ChooseCompanyActivity.class);
                    intent.putExtra("CODE", mCode);
                    startActivityForResult(intent, 2);
                }
            }
        });

        rtly_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChooseAreaActivity.class);
                // Request code 3 marks the result of the area picker.
                startActivityForResult(intent, 3);
            }
        });

        btn_workcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mType = 2;
                mActionSheet.setTitle("选择图片");
                mActionSheet.clearItem();
                mActionSheet.addItem("拍照");
                mActionSheet.addItem("从相册选取");
                mActionSheet.show();
            }
        });

        btn_identity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mType = 3;
                mActionSheet.setTitle("选择图片");
                mActionSheet.clearItem();
                mActionSheet.addItem("拍照");
                mActionSheet.addItem("从相册选取");
                mActionSheet.show();
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submit();
            }
        });

        et_name.setText("");
        et_phone.setText("");
        tv_otherType.setText("");
        tv_company.setText("");
        tv_area.setText("");
        et_cause.setText("");
        et_pid.setText("");

        // mOtherType starts at 1, so the company row is shown and the area and cause rows are
        // hidden.
        showOtherView();

        et_name.setText(CacheUtils.getLoginInfo().getUserName());
        et_phone.setText(CacheUtils.getLoginInfo().getTel());
        // An empty cached user name leaves the name editable; otherwise the name is locked to the
        // login value.
        if (CacheUtils.getLoginInfo().getUserName().equals("")) {
            et_name.setEnabled(true);
        } else {
            et_name.setEnabled(false);
        }

        mHttpDownload = new HttpDownload(this);
        mCertificateElement = new CertificateElement();
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);

        mActionSheet = new ActionSheet(getActivity());
        mActionSheet.setOnItemSelectedListener(this);
        mActionSheet.setCanceledOnTouchOutside(true);
        mUploadAdapter = new UploadAdapter(getActivity(), this);
        mTakePhotoUtils = new TakePhotoUtils(this);
        // The login token is set once here; certificate later fills only the per-request
        // parameters.
        mCertificateElement.setFixedParams(CacheUtils.getLoginInfo().getToken());

        mLoadingView = (LoadingView) getView().findViewById(R.id.id_loading);

        lly_container = (ScrollView) getView().findViewById(R.id.id_container);

        mChosenNum = 0;
        mChosenId = "";

        btn_commit.setEnabled(false);

        // The watchers are attached after the initial setText calls, so those calls did not update
        // mFlag, and flags 0 and 1 are set by hand below. Indexes 2, 3, 6 and 7 have no watcher;
        // picker and photo results set them.
        et_name.addTextChangedListener(new MyTextWatcher(0));
        et_phone.addTextChangedListener(new MyTextWatcher(1));
        et_cause.addTextChangedListener(new MyTextWatcher(4));
        et_pid.addTextChangedListener(new MyTextWatcher(5));

        mFlag = new boolean[8];

        if (!et_name.getText().toString().trim().equals("")) {
            mFlag[0] = true;
        }

        if (!et_phone.getText().toString().trim().equals("")) {
            mFlag[1] = true;
        }
        et_cause.setHint(R.string.code_cause);
        et_cause.setCountLimit(500);

    }

    /**
     * Matches the visible rows and the type label to mOtherType: 1 company, 0 personal.
     */
    private void showOtherView() {

        if (mOtherType == 1) {
            showViewCompany();
            tv_otherType.setText("公司");
        } else if (mOtherType == 0) {
            showViewPerson();
            tv_otherType.setText("个人");
        }
    }


    private void showViewCompany() {

        rtly_company.setVisibility(View.VISIBLE);
        rtly_area.setVisibility(View.GONE);
        rtly_cause.setVisibility(View.GONE);
    }

    private void showViewPerson() {

        rtly_company.setVisibility(View.GONE);
        rtly_area.setVisibility(View.VISIBLE);
        rtly_cause.setVisibility(View.VISIBLE);

    }

    /**
     * Acts on the ActionSheet choice according to mType. On the type sheet, position 0 selects
     * company (1) and position 1 selects personal (0), then the commit button is re-checked
     * because each type needs different flags. On a photo sheet, 0 takes a photo and 1 picks one
     * from the gallery, both limited to the configured auth size; the image arrives later in
     * onActivityResult.
     */
    @Override
    public void onItemSelected(int pos) {

        if (mType == 1) {
            if (pos == 0) {
                mOtherType = 1;
                showOtherView();
                checkNext();
            } else if (pos == 1) {
                mOtherType = 0;
                showOtherView();
                checkNext();
            }


        } else if (mType == 2 || mType == 3) {
            if (pos == 0) {
                mTakePhotoUtils.takePhoto(ConfigUtils.PIC_LIMIT_AUTH_W, ConfigUtils.PIC_LIMIT_AUTH_H);
            } else if (pos == 1) {
                mTakePhotoUtils.selectPhoto(ConfigUtils.PIC_LIMIT_AUTH_W, ConfigUtils.PIC_LIMIT_AUTH_H);
            }
        }
    }

    /**
     * Handles three kinds of result: a company pick (request 2) and an area pick (request 3), both
     * needing result code 1, and photos, which TakePhotoUtils recognises itself. The photo goes
     * into the slot named by mType.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);

        LogUtils.d("CODE", "result:" + requestCode + "," + resultCode);

        if (requestCode == 2 && resultCode == 1) {

            mEnterpriseInfo = (RetEnterprise.EnterpriseInfo) result.getSerializableExtra("ENTERPRISE");
            tv_company.setText(mEnterpriseInfo.getEnterpriseName());
            mFlag[2] = true;
            checkNext();
        } else if (requestCode == 3 && resultCode == 1) {

            // NUM defaults to 0 when absent; e.g. NUM 3 shows "3个".
            mChosenNum = result.getIntExtra("NUM", 0);
            mChosenId = result.getStringExtra("IDS");
            tv_area.setText(mChosenNum + "个");
            LogUtils.d("AREA", mChosenNum + ":" + mChosenId);
            mFlag[3] = true;
            checkNext();
        }

        // Checked after the picker branches and independently of them, so a photo result is
        // handled whatever the request code.
        if (mTakePhotoUtils.activityResult(requestCode, resultCode, result)) {
            if (mType == 2) {
                mBitmapWorkcard = mTakePhotoUtils.getBitmap(result);
                btn_workcard.setImageBitmap(mBitmapWorkcard);
                mFlag[6] = true;
                checkNext();
                // In renewal mode, marking a photo as replaced makes submit upload it; an
                // unchanged photo keeps the review's image.
                if (isRenewal) {
                    isPicChange[0] = true;
                }
            } else if (mType == 3) {
                mBitmapIdentity = mTakePhotoUtils.getBitmap(result);
                btn_identity.setImageBitmap(mBitmapIdentity);
                mFlag[7] = true;
                checkNext();

                if (isRenewal) {
                    isPicChange[1] = true;
                }
            }
        }
    }

    // Fragment 实现 OnDownloadFinishedListener
    @Override
    public void onDownloadFinished(String action, int taskId, String describe) {

        // Receives the result of the certificate request. A non-zero taskId means the request
        // failed and is reported with its description. Otherwise only the certificate action is
        // handled. Code "000" sets the cached status to "1", returns result 1 to the activity and
        // closes it, and "10000" is a login timeout. Any other code goes first to
        // checkVersionUpdate; if that does not handle it, 117 and 118 show the server's own
        // description and the rest show a generic authentication error.
        LogUtils.d("Download", "finished:" + action + "," + taskId + "," + describe);

        // Dismissed first because every path here ends the submit flow, whether it succeeded or
        // failed.
        mLoadingDialog.dismiss();

        if (taskId != 0) {

            ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
            return;
        }

        if (mCertificateElement.getAction().equals(action)) {

            RetCertificate retCertificate = mCertificateElement.getRet();

            if (retCertificate.getCode().equals("000")) {

                ErrorUtils.showToastLong(getActivity(), R.string.info_submit, null);

                CacheUtils.setStatus("1");
                LoginCacheUtil.setStatus("1");
                getActivity().setResult(1);
                getActivity().finish();

            } else if (retCertificate.getCode().equals("10000")) {
                ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retCertificate.getCode());
                Utils.loginTimeout(getActivity());
            } else if (!Utils.checkVersionUpdate(getActivity(), retCertificate)) {
                if (retCertificate.getCode().equals("117")) {
                    ErrorUtils.showToastLong(getActivity(), retCertificate.getDescribe(), retCertificate.getCode());
                } else if (retCertificate.getCode().equals("118")) {
                    ErrorUtils.showToastLong(getActivity(), retCertificate.getDescribe(), retCertificate.getCode());
                } else {
                    ErrorUtils.showToastLong(getActivity(), R.string.error_authenticate, retCertificate.getCode());
                }
            }
        }
    }


    /**
     * Validates the inputs in order and stops at the first failure with a toast. The order is
     * name, phone (empty, then format), company or area plus cause depending on type, then ID
     * number. It then starts the first asynchronous step, and the loading dialog stays up until
     * onUploadFinished or onDownloadFinished dismisses it.
     */
    private void submit() {

        if (et_name.getText().toString().trim().equals("")) {
            ErrorUtils.showToastLong(getActivity(), R.string.info_name_none, null);
            return;
        }

        String number = et_phone.getText().toString().trim();

        if (number.equals("")) {
            ErrorUtils.showToastLong(getActivity(), R.string.info_tel_none, null);
            return;
        } else if (!Utils.isMobileNO(number)) {
            ErrorUtils.showToastLong(getActivity(), R.string.info_tel_error, null);
            return;
        }


        if (mOtherType == 1) {
            //公司
            if (mEnterpriseInfo == null) {
                ErrorUtils.showToastLong(getActivity(), R.string.info_company_none, null);
                return;
            }
        } else if (mOtherType == 0) {
            //个人
            if (mChosenId == null || mChosenId.equals("")) {
                ErrorUtils.showToastLong(getActivity(), R.string.info_area_none, null);
                return;
            }

            if (et_cause.getText().toString().trim().equals("")) {
                ErrorUtils.showToastLong(getActivity(), R.string.info_cause_none, null);
                return;
            }
        }

        String id = et_pid.getText().toString().trim();

        if (id.equals("")) {
            ErrorUtils.showToastLong(getActivity(), R.string.info_pid_none, null);
            return;
        } else if (!Utils.isIDNo(id)) {
            ErrorUtils.showToastLong(getActivity(), R.string.info_pid_error, null);
            return;
        }

        // A new submission needs both photos and always uploads the work card first; its callback
        // chains the identity upload and then certificate.
        if (!isRenewal) {
            String code = mCode;
            if (code.equals("UIT003")) {
                if (mBitmapWorkcard == null) {
                    ErrorUtils.showToastLong(getActivity(), R.string.info_workcard_none, null);
                    return;
                }

                if (mBitmapIdentity == null) {
                    ErrorUtils.showToastLong(getActivity(), R.string.info_identity_none, null);
                    return;
                }

                mLoadingDialog.show();
                mUploadAdapter.addUploadTask(1, "workcard.jpg", mBitmapWorkcard);
            }
        } else {

            // Renewal clears mImgId and uploads only the replaced photos, work card before
            // identity; with nothing replaced it sends the application at once with an empty image
            // id.
            mImgId = "";
            if (isPicChange[0]) {
                mLoadingDialog.show();
                mUploadAdapter.addUploadTask(1, "workcard.jpg", mBitmapWorkcard);
            } else if (isPicChange[1]) {
                mLoadingDialog.show();
                mUploadAdapter.addUploadTask(2, "identity.jpg", mBitmapIdentity);
            } else {
                mLoadingDialog.show();
                certificate();
            }
        }

    }

    /**
     * Fills the request with the form values for the current type and the image ids in mImgId,
     * adds the renewal parameters, and starts it; the answer arrives in onDownloadFinished.
     */
    private void certificate() {

        mCertificateElement.setIdentity("UIT003");
        mCertificateElement.setOtherType(mOtherType);

        if (mOtherType == 1) {

            // A missing company is sent as an empty id, though submit already stops company mode
            // without one.
            mCertificateElement.setParamsOtherCompany(
                    et_name.getText().toString().trim(),
                    et_phone.getText().toString().trim(),
                    mEnterpriseInfo == null ? "" : mEnterpriseInfo.getId(),
                    et_pid.getText().toString().trim(),
                    mImgId);
        } else if (mOtherType == 0) {

            mCertificateElement.setParamsOtherPerson(
                    et_name.getText().toString().trim(),
                    et_phone.getText().toString().trim(),
                    mChosenId,
                    et_cause.getText().toString().trim(),
                    et_pid.getText().toString().trim(),
                    mImgId);
        }

        if (isRenewal) {

            // The type string marks each photo as replaced (0) or kept (1), work card first; e.g.
            // only the identity replaced gives "1,0".
            String type = "";

            if (isPicChange[0]) {
                type += "0,";
            } else {
                type += "1,";
            }

            if (isPicChange[1]) {
                type += "0";
            } else {
                type += "1";
            }
            // mAreaListInfo is non-null here because isRenewal is set only when it and its review
            // are both present; with no review, setExtraParams is not called.
            RetAreaList2.CusReviewInfo cusInfo = mAreaListInfo.getCusReview();
            if (cusInfo != null) {
                mCertificateElement.setExtraParams(
                        cusInfo.getImage(),
                        cusInfo.getImageId(),
                        cusInfo.getDocCode(),
                        type,
                        cusInfo.getObjectId()
                );
            }

        } else {
            // New submissions send all five extra parameters empty.
            mCertificateElement.setExtraParams("", "", "", "", "");
        }

        mHttpDownload.downloadTask(mCertificateElement);
    }

    @Override
    public void onDestroy() {

        // Frees the pixel memory of the picked photos.
        if (mBitmapWorkcard != null) {
            mBitmapWorkcard.recycle();
        }
        if (mBitmapIdentity != null) {
            mBitmapIdentity.recycle();
        }
        super.onDestroy();
    }

    private void checkNext() {

        btn_commit.setEnabled(isEnable());

    }

    /**
     * Company mode needs flag 2 (company), and personal mode needs flags 3 and 4 (area and cause).
     * Both modes also need name, phone, ID and both photos; e.g. a company form missing only the
     * identity photo (flag 7) keeps the button disabled.
     */
    private boolean isEnable() {

        boolean isTypeValid = true;
        if (mOtherType == 1) {
            isTypeValid = mFlag[2];
        } else if (mOtherType == 0) {
            isTypeValid = mFlag[3] && mFlag[4];
        }

        return isTypeValid && mFlag[0] && mFlag[1] && mFlag[5] && mFlag[6] && mFlag[7];
    }

    /**
     * Returns every flag and field to the initial company-mode state and restores the login name
     * and phone. setText fires the watchers, so flags 0, 1, 4 and 5 follow the text again, which
     * sets 0 and 1 back on when the login has values. Both photo buttons go back to the
     * placeholder image.
     */
    private void clearView() {

        for (int i = 0; i < mFlag.length; i++) {
            mFlag[i] = false;
        }

        et_name.setText("");
        et_phone.setText("");
        tv_otherType.setText("");
        tv_company.setText("");
        tv_area.setText("");
        et_cause.setText("");
        et_pid.setText("");

        mOtherType = 1;
        showOtherView();

        et_name.setText(CacheUtils.getLoginInfo().getUserName());
        et_phone.setText(CacheUtils.getLoginInfo().getTel());
        if (CacheUtils.getLoginInfo().getUserName().equals("")) {
            et_name.setEnabled(true);
        } else {
            et_name.setEnabled(false);
        }

        btn_workcard.setImageResource(R.drawable.button_upload_photo);
        btn_identity.setImageResource(R.drawable.button_upload_photo);
    }

    /**
     * Sets mFlag[mIndex] to true when the trimmed text is non-empty, false otherwise, and
     * refreshes the commit button; each watched field has its own instance.
     */
    public class MyTextWatcher implements TextWatcher {
        private int mIndex;

        public MyTextWatcher(int index) {
            mIndex = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.toString().trim().equals("")) {
                mFlag[mIndex] = false;
            } else {
                mFlag[mIndex] = true;
            }
            checkNext();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics come in pairs under the same page name: start on resume, end on pause.
        StatUtils.onPageStart(getActivity(), "AuthenticateFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatUtils.onPageEnd(getActivity(), "AuthenticateFragment");
    }

    /**
     * Stores review data for a renewal; isRenewal becomes true only when both the info and its
     * review exist. renewal applies the data, and onActivityCreated runs it through
     * showViewByStatus(5), so data set before that point is prefilled automatically.
     */
    public void setAreaListInfo(RetAreaList2.AreaListInfo2 areaListInfo) {
        mAreaListInfo = areaListInfo;
        if (mAreaListInfo != null && mAreaListInfo.getCusReview()!=null) {
            mAreaListInfo.print();
            isRenewal = true;
        }
    }

    /**
     * Prefills the form from the review and locks the identity fields and the type row. Identity
     * "UIT003" selects company mode with a stub enterprise that holds only the id; "UIT004"
     * selects personal mode with the review's building ids as areas. Photos from the review's
     * comma-separated image list load into the buttons, index 0 work card and 1 identity, and
     * count as present for the commit check. Text set here passes through the watchers, which set
     * flags 0, 1, 4 and 5.
     */
    public void renewal() {
        if (isRenewal) {

            RetAreaList2.CusReviewInfo cusInfo = mAreaListInfo.getCusReview();

            et_name.setText(cusInfo.getCustName());
            et_phone.setText(cusInfo.getCustPhone());
            et_pid.setText(cusInfo.getCredentialsVal());

            et_name.setEnabled(false);
            et_phone.setEnabled(false);
            et_pid.setEnabled(false);
            rtly_type.setEnabled(false);

            if ("UIT003".equals(mAreaListInfo.getIdentity())) {

                mOtherType = 1;
                showOtherView();
                mEnterpriseInfo = new RetEnterprise.EnterpriseInfo();
                mEnterpriseInfo.setId(cusInfo.getEnterpriseId());
                tv_company.setText(mAreaListInfo.getCname());
                rtly_company.setEnabled(false);
                mFlag[2] = true;
            } else if ("UIT004".equals(mAreaListInfo.getIdentity())) {

                mOtherType = 0;
                showOtherView();
                // e.g. building ids "b1,b2" give 2, shown as "2个".
                mChosenNum = getAreaNum(cusInfo.getBuildingId());
                mChosenId = cusInfo.getBuildingId();
                tv_area.setText(mChosenNum + "个");
                et_cause.setText(cusInfo.getAuditDesc());
                rtly_area.setEnabled(false);
                mFlag[3] = true;
            }

            String[] images = getImagePath(cusInfo.getImage());
            if (images != null) {

                if (images.length >= 1) {
                    if (images[0] != null && !images[0].equals("")) {
                        ImageLoadUtils.getInstance().asyncLoadImage(images[0], btn_workcard, R.drawable.button_upload_photo);
                        mFlag[6] = true;
                    }
                }

                if (images.length >= 2) {
                    if (images[1] != null && !images[1].equals("")) {
                        ImageLoadUtils.getInstance().asyncLoadImage(images[1], btn_identity, R.drawable.button_upload_photo);
                        mFlag[7] = true;
                    }
                }
            }

            checkNext();

        }
    }

    /**
     * Counts comma-separated ids, with null or empty giving 0. Java's split drops trailing empty
     * parts, so "a,b," also gives 2.
     */
    private int getAreaNum(String areaIds) {

        int result = 0;
        if (areaIds != null && !areaIds.equals("")) {

            String[] str = areaIds.split(",");
            if (str != null) {
                result = str.length;
            }

        }
        return result;
    }

    /**
     * Splits a comma-separated path list, or returns null for null or empty input; renewal checks
     * for null before indexing.
     */
    private String[] getImagePath(String imagePaths) {

        String[] result = null;
        if (imagePaths != null && !imagePaths.equals("")) {

            result = imagePaths.split(",");
        }

        return result;
    }

    /**
     * Continues the upload chain: type 1 is the work card and type 2 the identity. A taskId above
     * 0 is a failure, which dismisses the dialog and stops the chain. On success, a new submission
     * stores the work card id and uploads the identity, then appends ":" and the identity id and
     * sends. In renewal, photos that were not replaced are skipped, and mImgId gets no leading ":"
     * when no work card was uploaded: both replaced gives "w:i", and only the identity gives "i".
     */
    @Override
    public void onUploadFinished(int type, int taskId, String result) {

        LogUtils.d("onUploadFinished", ":" + type + "," + result);

        if (type == 1) {

            if (taskId > 0) {
                mLoadingDialog.dismiss();
                ErrorUtils.showToastLong(getActivity(), R.string.error_upload_workcard, null);
            } else {

                if (!isRenewal) {
                    String code = mCode;
                    if (code.equals("UIT003")) {

                        mImgId = result;
                        mUploadAdapter.addUploadTask(2, "identity.jpg", mBitmapIdentity);
                    }
                } else {
                    mImgId = result;
                    if (isPicChange[1]) {
                        mUploadAdapter.addUploadTask(2, "identity.jpg", mBitmapIdentity);
                    } else {
                        certificate();
                    }
                }
            }
        } else if (type == 2) {

            if (taskId > 0) {
                mLoadingDialog.dismiss();
                ErrorUtils.showToastLong(getActivity(), R.string.error_upload_identity, null);
            } else {

                if (!isRenewal) {
                    String code = mCode;
                    if (code.equals("UIT003")) {

                        mImgId += ":";
                        mImgId += result;
                        certificate();
                    }
                } else {
                    if ("".equals(mImgId)) {
                        mImgId = result;
                    } else {
                        mImgId += ":";
                        mImgId += result;
                    }
                    certificate();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the upload helper that init created once the view existed.
        mUploadAdapter.destroy();
    }
}
