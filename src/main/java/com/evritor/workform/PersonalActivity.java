/*
 * Shows and edits the signed-in user's profile (head photo, name, phone, personal mail, company
 * mail) and offers logout. A new head photo goes through the action sheet and TakePhotoUtils, then
 * onActivityResult, then save, which uploads it with UploadAdapter. onUploadFinished then sends
 * UpdatePersonInfoElement through HttpDownload, and onDownloadFinished merges the returned ids
 * into mPersonalInfo. Name and account bindings are edited in child activities (request codes 2
 * and 1), whose results are written back into mPersonalInfo and the views. On back, the
 * mChangeType bits tell the caller what changed: result code 1 for back, 2 for logout.
 */
package com.evritor.workform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritor.models.LoginModel;
import com.evritor.upload.UploadAdapter;
import com.evritor.upload.UploadAdapter.UploadFinishedListener;
import com.evritor.workform.data.RetPersonalInfo.PersonalInfo;
import com.evritor.workform.data.RetUpdatePersonalInfo;
import com.evritor.workform.dialog.ActionSheet;
import com.evritor.workform.dialog.ExitDialog;
import com.evritor.workform.dialog.ExitDialog.OnExitClickListener;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.HttpDownload.OnDownloadFinishedListener;
import com.evritor.workform.download.UpdateAccountInfoElement;
import com.evritor.workform.download.UpdatePersonInfoElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.TakePhotoUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.CircularImage;
import com.zhzy.server.R;

/***
 * 个人信息管理
 *
 */
public class PersonalActivity extends SwipeBackActivity implements OnDownloadFinishedListener, ActionSheet.OnItemSelectedListener, OnExitClickListener,
        UploadFinishedListener {

	/** 全局的文件上传提供类 **/
	private UploadAdapter mUploadAdapter;
	/** 拍照工具类 **/
	private TakePhotoUtils mTakePhotoUtils;
	/** 菜单弹窗 **/
	private ActionSheet mActionSheet;
	/** 加载弹窗 **/
	private LoadingDialog mLoadingDialog;
	/** http请求 **/
	private HttpDownload mHttpDownload;
	/** 个人信息修改 **/
	private UpdatePersonInfoElement mUpdatePersonInfoElement;
	/** 注销对话框 **/
	private ExitDialog mExitDialog;
	/** 账号类型 1,手机 2,个人邮箱 3,集团邮箱 **/
	private int mAccountType;
	/** 账号绑定信息修改 **/
	private UpdateAccountInfoElement mUpdateAccountInfoElement;
	/** 保存按钮 **/
	private Button btn_save;

	/** 头像 **/
	private CircularImage iv_headPhoto;
	/** 姓名 **/
	private TextView et_name;
	/** 账号 **/
	private TextView tv_account;
	/** 手机 **/
	private TextView tv_phone;
	/** 用户邮箱 **/
	private TextView tv_personal_mail;
	/** 集团邮箱 **/
	private TextView tv_company_mail;
	/** 个人信息 **/
	private PersonalInfo mPersonalInfo;
	/** 头像修改 **/
	private boolean mHeadChanged;
	/** 姓名修改 **/
	private boolean mNameChanged;
	/** 头像bitmap **/
	private Bitmap mBitmapHead;
	/** 用户修改的名字 **/
	private String mName;

	/** 修改类型 0:无，1:头像，2:姓名 3:头像和姓名 **/
	private int mChangeType = 0;

	/** 是否更过头像，用于获取个人信息是否是从网络上拿 **/
	private boolean mChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** 自定义titilebar 必须在super.oncreate之前 **/
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// Installs the title bar layout; the custom title feature was requested before
		// super.onCreate, and this call comes after setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);

		// The caller supplies the profile here; init reads its fields straight into the views.
		mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra("PERSONALINFO");

		// When true, init shows the head bitmap kept in CacheUtils instead of loading the photo
		// URL from the network.
		mChanged = getIntent().getBooleanExtra("CHANGED", false);

		// initTitleBar runs first so btn_save is bound before init; neither step depends on the
		// other otherwise.
		initTitleBar();
		init();
	}

	/**
	 * 初始化titilebar
	 */
	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_save = (Button) findViewById(R.id.btn_save);
		tv_title.setText(getResources().getString(R.string.title_personal));

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("CHANGETYPE", mChangeType);

				// mChangeType is a bit set, 1 for head and 2 for name. For example, a photo change
				// confirmed by the server followed by a name edit gives 1|2 = 3, so both the
				// bitmap and the name are handed back.
				if (mChangeType == 1) {
					// The bitmap is handed over through CacheUtils rather than the intent extras.
					CacheUtils.setHeadBitmap(mBitmapHead);
				} else if (mChangeType == 2) {
					intent.putExtra("NAME", mName);
				} else if (mChangeType == 3) {
					CacheUtils.setHeadBitmap(mBitmapHead);
					intent.putExtra("NAME", mName);
				}

				// Binding values and server ids are returned on every back press, because bind
				// results and update responses change mPersonalInfo in place.
				intent.putExtra("TEL", mPersonalInfo.getTel());
				intent.putExtra("PEMAIL", mPersonalInfo.getPEmail());
				intent.putExtra("CEMAIL", mPersonalInfo.getCEmail());

				intent.putExtra("IMGID", mPersonalInfo.getImgId());
				intent.putExtra("REGID", mPersonalInfo.getRegId());
				intent.putExtra("DOCCODE", mPersonalInfo.getDocCode());

				// Result code 1 tells the caller this was a normal return; logout returns 2
				// instead.
				setResult(1, intent);
				finish();
			}
		});

		/* 保存菜单 */
		btn_save.setVisibility(View.GONE);
		// The button is hidden and disabled, so save runs only from onActivityResult after a photo
		// is picked.
		btn_save.setEnabled(false);
		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void init() {
		RelativeLayout rtly_headPhoto = (RelativeLayout) findViewById(R.id.id_headpic);
		iv_headPhoto = (CircularImage) findViewById(R.id.iv_headpic);

		et_name = (TextView) findViewById(R.id.et_name);
		RelativeLayout rtly_name = (RelativeLayout) findViewById(R.id.id_name);

		rtly_headPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Item order matters: onItemSelected maps index 0 to the camera and 1 to the
				// album.
				mActionSheet.setTitle("选择图片");
				mActionSheet.clearItem();
				mActionSheet.addItem("拍照");
				mActionSheet.addItem("从相册选取");
				mActionSheet.show();
			}
		});

		rtly_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this, ModifyNameActivity.class);
				intent.putExtra("NAME", et_name.getText().toString().trim());
				// Request code 2 is matched in onActivityResult to read the edited name.
				startActivityForResult(intent, 2);

			}
		});

		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_personal_mail = (TextView) findViewById(R.id.tv_personal_mail);
		tv_company_mail = (TextView) findViewById(R.id.tv_company_mail);

		RelativeLayout rtly_phone = (RelativeLayout) findViewById(R.id.id_phone);
		RelativeLayout rtly_pEmail = (RelativeLayout) findViewById(R.id.id_personal_mail);
		RelativeLayout rtly_cEmail = (RelativeLayout) findViewById(R.id.id_company_mail);
		RelativeLayout rtly_logout = (RelativeLayout) findViewById(R.id.id_logout);

		rtly_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type is stored before launching because all three binding rows share request
				// code 1; onActivityResult uses mAccountType to decide which field the returned
				// account updates.
				mAccountType = 1;
				Intent intent = new Intent(PersonalActivity.this, BindActivity.class);
				intent.putExtra("ACCOUNTTYPE", mAccountType);
				intent.putExtra("ACCOUNT", mPersonalInfo.getTel());
				startActivityForResult(intent, 1);
			}
		});

		rtly_pEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccountType = 2;
				Intent intent = new Intent(PersonalActivity.this, BindActivity.class);
				intent.putExtra("ACCOUNTTYPE", mAccountType);
				intent.putExtra("ACCOUNT", mPersonalInfo.getPEmail());
				startActivityForResult(intent, 1);
			}
		});

		rtly_cEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccountType = 3;
				Intent intent = new Intent(PersonalActivity.this, BindActivity.class);
				intent.putExtra("ACCOUNTTYPE", mAccountType);
				intent.putExtra("ACCOUNT", mPersonalInfo.getCEmail());
				startActivityForResult(intent, 1);
			}
		});

		rtly_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mExitDialog.show();
			}
		});

		// Fills the views from the profile passed in through the intent.
		tv_account.setText(mPersonalInfo.getSysAccount());
		tv_phone.setText(mPersonalInfo.getTel());
		tv_personal_mail.setText(mPersonalInfo.getPEmail());
		tv_company_mail.setText(mPersonalInfo.getCEmail());

		if (mPersonalInfo != null) {
			et_name.setText(mPersonalInfo.getIndividualName());
			//有头像修改过了，不从网络上拿图片，从本地拿图片
			if (!mChanged) {
				ImageLoadUtils.getInstance().asyncLoadImage(mPersonalInfo.getHeadPhotoUrl(), iv_headPhoto, R.drawable.pic_headplaceholder);
			} else {
				iv_headPhoto.setImageBitmap(CacheUtils.getHeadBitmap());
			}
		} else {
			et_name.setText("");
		}

		// The dialogs and helpers are built after the click listeners are set; the listeners only
		// touch them when clicked.
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);

		mHttpDownload = new HttpDownload(this);
		mUpdatePersonInfoElement = new UpdatePersonInfoElement();

		mActionSheet = new ActionSheet(this);
		mActionSheet.setOnItemSelectedListener(this);
		mActionSheet.setCanceledOnTouchOutside(true);

		mUploadAdapter = new UploadAdapter(this, this);
		mTakePhotoUtils = new TakePhotoUtils(this);

		mUpdateAccountInfoElement = new UpdateAccountInfoElement();

		// Both requests carry the user id and token from the cached login info, fixed for the life
		// of this screen.
		mUpdatePersonInfoElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
		mUpdateAccountInfoElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());

		mExitDialog = new ExitDialog(this);
		mExitDialog.setCanceledOnTouchOutside(true);
		mExitDialog.setOnExitClickListener(this);
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		// Logs every finished request; describe carries the transport error text when ret is
		// non-zero.
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);

		mLoadingDialog.dismiss();

		// A non-zero ret means the request itself failed, and the server code is not read.
		if (ret != 0) {
			ErrorUtils.showToastLong(this, R.string.error_failed, describe);
		} else if (mUpdatePersonInfoElement.getAction().equals(action)) {
			RetUpdatePersonalInfo retUpdatePersonalInfo = mUpdatePersonInfoElement.getRet();
			// Server code "000" is success and "10000" means the login expired; any other code is
			// first offered to the version-update check, and a generic save error is shown only if
			// that check returns false.
			if (retUpdatePersonalInfo.getCode().equals("000")) {
				ErrorUtils.showToastLong(this, "保存成功！", null);
				if (mHeadChanged) {
					mHeadChanged = false;
					// The head bit is set only after the server confirms, so a failed upload or
					// update leaves mChangeType unchanged.
					mChangeType = mChangeType | 1;
				}

				// The returned ids are copied into mPersonalInfo so the next photo update sends
				// them through setExtraParams and the back press returns them.
				PersonalInfo personalInfo = retUpdatePersonalInfo.getPersonalInfo();
				if (personalInfo != null) {
					mPersonalInfo.setImgId(personalInfo.getImgId());
					mPersonalInfo.setRegId(personalInfo.getRegId());
					mPersonalInfo.setDocCode(personalInfo.getDocCode());
				}

			} else if (retUpdatePersonalInfo.getCode().equals("10000")) {
				ErrorUtils.showToastLong(this, R.string.error_login_timeout, retUpdatePersonalInfo.getCode());
				Utils.loginTimeout(this);
			} else {
				if (!Utils.checkVersionUpdate(PersonalActivity.this, retUpdatePersonalInfo))
					ErrorUtils.showToastLong(this, R.string.error_save, retUpdatePersonalInfo.getCode());
			}
		}
	}

	private void save() {
		// A head change takes precedence, and at most one request starts per call. Upload index 1
		// is what onUploadFinished checks for.
		if (mHeadChanged) {
			mLoadingDialog.show();
			mUploadAdapter.addUploadTask(1, "headphoto.jpg", mBitmapHead);
		} else if (mNameChanged) {
			// Only the name parameter is filled; the empty first and third values leave the photo
			// fields unset.
			mUpdatePersonInfoElement.setParams("", mName, "");
			mLoadingDialog.show();
			mHttpDownload.downloadTask(mUpdatePersonInfoElement);
		}
	}

	@Override
	public void onItemSelected(int index) {

		if (index == 0) {
			// Both paths constrain the picture to the configured head width and height.
			mTakePhotoUtils.takePhoto(ConfigUtils.PIC_LIMIT_HEAD_W, ConfigUtils.PIC_LIMIT_HEAD_H);
		} else if (index == 1) {
			mTakePhotoUtils.selectPhoto(ConfigUtils.PIC_LIMIT_HEAD_W, ConfigUtils.PIC_LIMIT_HEAD_H);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo helper is asked first; only when it does not claim the result are request
		// codes 1 and 2 checked.
		if (mTakePhotoUtils.activityResult(requestCode, resultCode, data)) {
			mBitmapHead = mTakePhotoUtils.getBitmap(data);
			iv_headPhoto.setImageBitmap(mBitmapHead);
			mHeadChanged = true;

			// The new photo is saved right away rather than waiting for the hidden save button.
			save();
		} else if (requestCode == 1 && resultCode == 1) {

			// BindActivity returns the new account under ACCOUNT with result code 1.
			String account = data.getStringExtra("ACCOUNT");
			if (mAccountType == 1) {
				mPersonalInfo.setTel(account);
				tv_phone.setText(account);
			} else if (mAccountType == 2) {
				mPersonalInfo.setPEmail(account);
				tv_personal_mail.setText(account);
			} else if (mAccountType == 3) {
				mPersonalInfo.setCEmail(account);
				tv_company_mail.setText(account);
			}

		} else if (requestCode == 2 && resultCode == 1) {
			String name = data.getStringExtra("NAME");
			et_name.setText(name);
			mNameChanged = true;
			// The flag is set and cleared at once, leaving only bit 2 in mChangeType to record the
			// name change.
			if (mNameChanged) {
				mNameChanged = false;
				mChangeType = mChangeType | 2;
			}
			// Kept so the back handler can return the edited name.
			mName = name;

		}
	}

	@Override
	public void onExitClick(boolean ok) {
		// Cancelling the dialog does nothing; confirming logs out, clears the stored login status
		// and returns result code 2.
		if (ok) {
			LoginModel.getInstance().logout();
			Utils.setLoginStatus(this, false);
			setResult(2);
			finish();
		}
	}

	@Override
	public void onUploadFinished(int index, int code, String result) {
		LogUtils.d("onUploadFinished", ":" + index + "," + result);
		if (index == 1) {
			// A positive code means the upload failed, so the loading dialog is closed here. On
			// success it stays open until onDownloadFinished dismisses it.
			if (code > 0) {
				mLoadingDialog.dismiss();
				ErrorUtils.showToastLong(this, R.string.error_upload_headpic, null);
			} else {
				// The upload result is passed as the head photo parameter, together with the ids
				// held from the last update response.
				mUpdatePersonInfoElement.setParams(result, "", "");
				mUpdatePersonInfoElement.setExtraParams(mPersonalInfo.getImgId(), mPersonalInfo.getRegId(), mPersonalInfo.getDocCode());
				mHttpDownload.downloadTask(mUpdatePersonInfoElement);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the uploader owned by this activity once the activity is destroyed.
		mUploadAdapter.destroy();
	}

}
