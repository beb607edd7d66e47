/*
 * Shows a rotating pass code as text and as a QR image, and reacts to door-open results pushed
 * over a socket connection. GenerateCodeUtil hands each new code to passCodeChangedListener. The
 * listener encodes the code into a QR value, renders the bitmap on a worker thread and reports the
 * code to the server through an HTTP refresh request. Socket messages reach onMessage, which
 * stores the server description and posts what-codes to mHandler so dialogs and views change on
 * the handler's thread. onPause, resetView and onDestroy stop the generator, drop queued messages
 * and close the connection; showView, onResume and updateView restart them when the cached status
 * is not "0".
 */
package com.evritor.workform.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritor.passphrase.EncodeUtil;
import com.evritor.passphrase.GenerateCodeUtil;
import com.evritor.passphrase.PassCodeRefreshElement;
import com.evritor.qrcode.EncodingHandler;
import com.evritor.workform.AreaActivity2;
import com.evritor.workform.data.RetBase;
import com.evritor.workform.data.RetCertificate;
import com.evritor.workform.data.SocketClientInfo;
import com.evritor.workform.dialog.CodeDialog;
import com.evritor.workform.dialog.PassFailedDialog;
import com.evritor.workform.dialog.PassOkDialog;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.QRInfoElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ConfigUtils;
import com.evritor.workform.utils.ConnectUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.ScreenUtils;
import com.evritor.workform.utils.StatUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

public class PasscodeFragment extends BaseFragment implements ErrorView.OnErrorClickListener,
		CodeDialog.OnCodeClickListener, ConnectUtils.OnConnectionListener, PassFailedDialog.OnPassFailedClickListener,
		HttpDownload.OnDownloadFinishedListener {

	/**
	 * Holds a status requested while the fragment was hidden; showView applies it once and resets
	 * it to STATUS_NONE.
	 */
	private int mViewStatus = STATUS_NONE;

	private ErrorView mErrorView;
	private LoadingView mLoadingView;

	/** 二维码内容 **/
	private RelativeLayout rtly_content;
	private ImageView iv_qrcode;
	private TextView tv_code;
	private TextView tv_validity;
	private LinearLayout lly_warn;

	/**
	 * Set by setCertificateInfo or by a successful certificate download; init reads its QR number,
	 * value and type, so it must be non-null before message 3 runs init.
	 */
	private RetCertificate.CertificateInfo mCertificateInfo;

	private PassOkDialog mPassOkDialog;
	private PassFailedDialog mPassFailedDialog;

	private HttpDownload mHttpDownload;
	/**
	 * Certificate request; onDownloadFinished compares its action string to tell this result apart
	 * from a pass code refresh.
	 */
	private QRInfoElement mQrInfoElement;

	private PassCodeRefreshElement mPassCodeRefreshElement;

	private String mPassCode;

	/**
	 * Written in onMessage before posting 4, 5 or 51, so the handler reads the matching
	 * description when it shows the dialog.
	 */
	private String mDescribe;

	/**
	 * Set by onPause on the visible page so that onResume knows to restart the generator and the
	 * connection.
	 */
	private boolean isStop;
	/**
	 * While true, the next render from init, setQr or setPassCode opens a CodeDialog once and
	 * clears the flag.
	 */
	private boolean isFirst;

	private Button btn_refresh;

	/**
	 * Selects the branch of message 3: socket mode redraws and reconnects, HTTP mode repeats the
	 * certificate download.
	 */
	private int mType; // 0:Socket，1:Http
	/**
	 * Set by the timeout message 10 and cleared by createConnect; onMessage cancels the pending
	 * timeout on a "connect" reply only while this is false.
	 */
	private boolean mTimeout;
	private boolean isOfflineCode = false;

	/**
	 * 0 lets the failure dialog's button open area selection in onPassFailedClick; 1 makes that
	 * click do nothing.
	 */
	private int mFailType = 0; // 失败的类型

	/**
	 * Cleared by the refresh button so that the next successful refresh reply shows a toast and
	 * sets it back to true.
	 */
	private boolean isAuto = true;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment; render threads and connection callbacks hand their UI work to it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Render finished; mQrCode can have been recycled and nulled by a newer render before
			// this runs, hence the check.
			if (msg.what == 1) {
				if (mQrCode != null) {
					iv_qrcode.setImageBitmap(mQrCode);
				}
			} else if (msg.what == 2) {
				mErrorView.hide();
				mLoadingView.hide();
				setQr(mSocketClientInfo);
			} else if (msg.what == 3) {
				ConnectUtils.getInstance().closeConnect();
				if (mType == 0) { // Socket
					mLoadingView.hide();
					init();
					reconntect();
				} else if (mType == 1) { // Http
					mHttpDownload.downloadTask(mQrInfoElement);
				}
			} else if (msg.what == 4) {
				mPassOkDialog.setInfo(mDescribe);
				mPassOkDialog.setNormal(false);
				mPassOkDialog.show();
				Utils.callVibrate(getActivity());
				GenerateCodeUtil.updateForce();
			} else if (msg.what == 40) {
				mPassOkDialog.setInfo("请进");
				mPassOkDialog.setNormal(false);
				mPassOkDialog.show();
			} else if (msg.what == 41) {
				mPassOkDialog.setInfo("再见");
				mPassOkDialog.setNormal(false);
				mPassOkDialog.show();
			} else if (msg.what == 42) {
				mPassOkDialog.setNormal(true);
				mPassOkDialog.show();
				Utils.callVibrate(getActivity());
			} else if (msg.what == 5) {
				mFailType = 0;
				mPassFailedDialog.setInfo(mDescribe);
				mPassFailedDialog.setButtonInfo("去看看");
				mPassFailedDialog.show();
				GenerateCodeUtil.updateForce();
			} else if (msg.what == 51) {
				mFailType = 1;
				mPassFailedDialog.setInfo(mDescribe);
				mPassFailedDialog.setButtonInfo("知道了");
				mPassFailedDialog.show();
				GenerateCodeUtil.updateForce();
			} else if (msg.what == 6) {
				setQr(mSocketClientInfo);
			} else if (msg.what == 10) {
				mTimeout = true;
				ConnectUtils.getInstance().closeConnect();
				reconntect();
			} else if (msg.what == 60) {
				ConnectUtils.getInstance().createConnect("02", CacheUtils.getToken(), PasscodeFragment.this);
				mHandler.sendEmptyMessageDelayed(10, ConfigUtils.CODE_CONNECT_TIMEOUT);
				mTimeout = false;
			} else if (msg.what == 100) {
				reconntect();
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_passcode, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) { // 一旦Acitviity对象被建立，这便是被调用
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView() {
		rtly_content = (RelativeLayout) getView().findViewById(R.id.id_content);

		mLoadingView = (LoadingView) getView().findViewById(R.id.id_loading);
		mErrorView = (ErrorView) getView().findViewById(R.id.id_error);
		mErrorView.setOnErrorClickListener(this);
		mErrorView.setHint(getResources().getString(R.string.info_no_passcode), null);

		iv_qrcode = (ImageView) getView().findViewById(R.id.iv_qrcode);
		tv_code = (TextView) getView().findViewById(R.id.tv_code);

		tv_validity = (TextView) getView().findViewById(R.id.tv_definite_time);

		lly_warn = (LinearLayout) getView().findViewById(R.id.id_warn);

		mPassOkDialog = new PassOkDialog(getActivity());
		mPassOkDialog.setCanceledOnTouchOutside(false);
		mPassFailedDialog = new PassFailedDialog(getActivity());
		mPassFailedDialog.setCanceledOnTouchOutside(true);
		mPassFailedDialog.setOnPassFailedClickListener(this);

		// The certificate request carries the login token captured at this point.
		mHttpDownload = new HttpDownload(this);
		mQrInfoElement = new QRInfoElement();
		mQrInfoElement.setFixedParams(CacheUtils.getLoginInfo().getToken());

		btn_refresh = (Button) getView().findViewById(R.id.btn_refresh);

		// A manual refresh forces a new pass code; the resulting refresh reply then toasts because
		// isAuto is false.
		btn_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAuto = false;
				GenerateCodeUtil.updateForce();
			}
		});

		mPassCodeRefreshElement = new PassCodeRefreshElement();

		isStop = false;
	}

	@Override
	public void showView() {
		LogUtils.e("PASSCODE", "showView...");
		// Read and reset before applying, so a status stored while hidden takes effect once.
		int status = mViewStatus;
		mViewStatus = STATUS_NONE;
		showViewByStatus(status);
		// The status is written from the certificate's qrType in onDownloadFinished; for "0"
		// neither the generator nor the socket starts.
		if (!CacheUtils.getStatus().equals("0")) {
			mLoadingView.hide();
			GenerateCodeUtil.updatePassCode(passCodeChangedListener);
			createConnect();
		}

	}

	@Override
	public void resetView() {
		LogUtils.e("PASSCODE", "resetView...");
		// Same teardown as onPause, then hide the content and show the loading view until new data
		// arrives.
		GenerateCodeUtil.destroy();
		mHandler.removeCallbacksAndMessages(null);
		ConnectUtils.getInstance().closeConnect();

		rtly_content.setVisibility(View.GONE);

		mErrorView.hide();
		mLoadingView.show();
	}

	@Override
	public void setViewByStatus(int status) {
		// Hidden pages keep the status in mViewStatus until showView runs.
		if (isShow()) {// 可见
			mViewStatus = STATUS_NONE;
			showViewByStatus(status);
		} else {
			// 不可见
			mViewStatus = status;
		}
	}

	/**
	 * Only STATUS_EMPTY changes the views here; other statuses have no effect.
	 */
	private void showViewByStatus(int status) {
		if (status == STATUS_EMPTY) {
			mLoadingView.hide();
			mErrorView.show();
		}
	}

	/**
	 * Draws the code and QR image from mCertificateInfo.
	 */
	private void init() {
		rtly_content.setVisibility(View.VISIBLE);

		tv_code.setText(mCertificateInfo.getQrNum());

		// Removes a queued message 1 before recycling, so the handler never sets a recycled bitmap
		// on the view.
		if (mQrCode != null && !mQrCode.isRecycled()) {
			mHandler.removeMessages(1);
			iv_qrcode.setImageBitmap(null);
			mQrCode.recycle();
			mQrCode = null;
		}

		// QR encoding runs off the handler's thread; the size is 180 dp in pixels, e.g. density
		// 2.0 gives 360 px.
		new Thread() {

			@Override
			public void run() {
				mQrCode = EncodingHandler.createQRCode(mCertificateInfo.getQrVal(), (int) (180 * ScreenUtils
						.getScreenDensity(getActivity())));
				mHandler.sendEmptyMessage(1);
			}

		}.start();

		// qrType "1" hides the warning row; any other value shows it.
		if ("1".equals(mCertificateInfo.getQrType())) {
			lly_warn.setVisibility(View.INVISIBLE);
		} else {
			lly_warn.setVisibility(View.VISIBLE);
		}

		if (isFirst) {
			isFirst = false;
			CodeDialog dialog = new CodeDialog(getActivity());
			dialog.setOnCodeClickListener(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		
		isOfflineCode = false;
	}

	@Override
	public void onDestroy() {
		GenerateCodeUtil.destroy();
		mHandler.removeCallbacksAndMessages(null);
		ConnectUtils.getInstance().closeConnect();
		if (mQrCode != null && !mQrCode.isRecycled()) {
			iv_qrcode.setImageBitmap(null);
			mQrCode.recycle();
			mQrCode = null;
		}
		super.onDestroy();
	}

	@Override
	public void onEmpty() {
	}

	@Override
	public void onNetworkError() {
	}

	/**
	 * Stores the reference only; nothing is redrawn until init or a handler message runs.
	 */
	public void setCertificateInfo(RetCertificate.CertificateInfo qrInfo) {
		mCertificateInfo = qrInfo;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * 密码发生改变的监听器
	 */
	private GenerateCodeUtil.PassCodeChangedListener passCodeChangedListener = new GenerateCodeUtil.PassCodeChangedListener() {

		@Override
		public void onPassCodeChanged(String passcode) {
			// Stored first because setPassCode displays mPassCode and refreshPassCode sends it.
			mPassCode = passcode;
			// The QR value is derived from user id, the new pass code, "1" and the app version;
			// the pass code number itself is shown as text.
			String key = EncodeUtil.encodeKey(CacheUtils.getUserId(), mPassCode, "1", CacheUtils.getAppVersion());
			LogUtils.e("PASSCODE", "passcode changed");
			setPassCode(key);
			refreshPassCode();
		};
	};

	@Override
	public void onCodeClick(boolean isSet) {
		if (isSet) {
			Intent intent = new Intent(getActivity(), AreaActivity2.class);
			getActivity().startActivityForResult(intent, 1);
		}
	}

	private SocketClientInfo mSocketClientInfo;

	private Bitmap mQrCode;

	@Override
	public void onMessage(String message) {
		if ("close".equals(message)) {
			mHandler.sendEmptyMessage(100);
		} else {
			SocketClientInfo info = ConnectUtils.parserMessage(message);
			// Stored even when parsing returns null; messages 2 and 6 draw from this field.
			mSocketClientInfo = info;
			if (info != null) {
				info.print();
				// A "connect" reply cancels the pending timeout unless it has already fired.
				if ("connect".equals(info.getAct())) {
					if (!mTimeout) {
						mHandler.removeMessages(10);
					}
				} else if ("openDoor".equals(info.getAct())) {
					// "000" posts the success dialog, "001" the regular failure, and any other
					// code the failure with mFailType 1.
					if ("000".equals(info.getCode())) {
						mDescribe = info.getDescribe();
						mHandler.sendEmptyMessage(4);
					} else if ("001".equals(info.getCode())) {
						mDescribe = info.getDescribe();
						mHandler.sendEmptyMessage(5);
					} else {
						mDescribe = info.getDescribe();
						mHandler.sendEmptyMessage(51);
					}
				} else if ("updateQrVal".equals(info.getAct())) {
				}
			}
		}
	}

	/**
	 * Works like init but takes the number and value from a socket message and leaves the warning
	 * row unchanged.
	 */
	private void setQr(SocketClientInfo info) {
		rtly_content.setVisibility(View.VISIBLE);

		tv_code.setText(info.getQrNum());

		if (mQrCode != null && !mQrCode.isRecycled()) {
			mHandler.removeMessages(1);
			iv_qrcode.setImageBitmap(null);
			mQrCode.recycle();
			mQrCode = null;
		}

		// Copied to a final local so the render thread can capture it.
		final String qrVal = info.getQrVal();
		new Thread() {

			@Override
			public void run() {
				mQrCode = EncodingHandler.createQRCode(qrVal,
						(int) (180 * ScreenUtils.getScreenDensity(getActivity())));
				mHandler.sendEmptyMessage(1);
			}

		}.start();

		if (isFirst) {
			isFirst = false;
			CodeDialog dialog = new CodeDialog(getActivity());
			dialog.setOnCodeClickListener(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	@Override
	public void onPassFailedClick(boolean isSet) {
		if (isSet && mFailType == 0) { // 常规失败
			Intent intent = new Intent(getActivity(), AreaActivity2.class);
			getActivity().startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe) {
		LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
		if (mQrInfoElement.getAction().equals(action)) {
			mLoadingView.hide();
			// Transport failure: schedule a reconnect and record STATUS_FAILED, applied now or
			// when the page is shown.
			if (ret != 0) {
				reconntect();
				setViewByStatus(STATUS_FAILED);
			} else {
				RetCertificate retCertificate = mQrInfoElement.getRet();
				// Code "000" caches the qrType as the status; the certificate is kept and the
				// socket scheduled only when that status is "1".
				if (retCertificate.getCode().equals("000")) {
					CacheUtils.setStatus(retCertificate.getCertificateInfo().getQrType());
					if (CacheUtils.getStatus().equals("1")) {
						mCertificateInfo = retCertificate.getCertificateInfo();
						setViewByStatus(STATUS_PASS);
						reconntect();
					}
				} else if (retCertificate.getCode().equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retCertificate.getCode());
					Utils.loginTimeout(getActivity());
				} else {
					// For other codes, failure handling runs only when checkVersionUpdate returns
					// false.
					if (!Utils.checkVersionUpdate(getActivity(), retCertificate)) {
						reconntect();
						setViewByStatus(STATUS_FAILED);
					}
				}
			}
		} else if (mPassCodeRefreshElement.getAction().equals(action)) {
			// A failed refresh only shows a toast; the displayed code stays as it is.
			if (ret != 0) {
				ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
			} else {
				RetBase retBase = mPassCodeRefreshElement.getRet();
				if (retBase.getCode().equals("000")) {
					if (!isAuto) {
						isAuto = true;
						ErrorUtils.showToastLong(getActivity(), "刷新成功", null);
					}
				} else if (retBase.getCode().equals("10000")) {
					ErrorUtils.showToastLong(getActivity(), R.string.error_login_timeout, retBase.getCode());
					Utils.loginTimeout(getActivity());
				} else {
					if (!Utils.checkVersionUpdate(getActivity(), retBase)) {
						ErrorUtils.showToastLong(getActivity(), R.string.error_failed, describe);
					}
				}
			}
		}
	}

	/**
	 * Opens connection type "02" with the cached token and arms the timeout; mTimeout is cleared
	 * so a "connect" reply can cancel that timeout.
	 */
	private void createConnect() {
		ConnectUtils.getInstance().createConnect("02", CacheUtils.getToken(), PasscodeFragment.this);
		mHandler.sendEmptyMessageDelayed(10, ConfigUtils.CODE_CONNECT_TIMEOUT);
		mTimeout = false;
	}

	/**
	 * 重新连接
	 */
	private void reconntect() {
		// Defers the real reconnect to message 60, which runs the same steps as createConnect.
		mHandler.sendEmptyMessageDelayed(60, ConfigUtils.CODE_RECONNECT_INTERVAL);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatUtils.onPageStart(getActivity(), "PasscodeFragment");
		LogUtils.e("PASSCODE", "onResume...");
		// The visible-page check means only the page the user sees stops and restarts its
		// generator and connection.
		if (getUserVisibleHint()) {
			if (isStop) {
				isStop = false;
				if (!CacheUtils.getStatus().equals("0")) {
					GenerateCodeUtil.updatePassCode(passCodeChangedListener);
					createConnect();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatUtils.onPageEnd(getActivity(), "PasscodeFragment");
		LogUtils.e("PASSCODE", "onPause...");
		if (getUserVisibleHint()) {
			isStop = true;
			GenerateCodeUtil.destroy();
			mHandler.removeCallbacksAndMessages(null);
			ConnectUtils.getInstance().closeConnect();
		}
	}

	private void offlineCode() {
		// Reads a cached pair of QR value (index 0) and number (index 1); nothing is drawn if the
		// value is null or empty.
		String[] info = Utils.getPassCode(getActivity());
		if (info != null) {
			final String val = info[0];
			String num = info[1];
			if (val != null && !val.equals("")) {
				mLoadingView.hide();
				rtly_content.setVisibility(View.VISIBLE);
				tv_code.setText(num);
				if (mQrCode != null && !mQrCode.isRecycled()) {
					mHandler.removeMessages(1);
					iv_qrcode.setImageBitmap(null);
					mQrCode.recycle();
					mQrCode = null;
				}
				
				new Thread() {

					@Override
					public void run() {
						mQrCode = EncodingHandler.createQRCode(val,
								(int) (180 * ScreenUtils.getScreenDensity(getActivity())));
						mHandler.sendEmptyMessage(1);
					}

				}.start();
				// Marks that the displayed code came from the cache; init clears it again.
				isOfflineCode = true;
			}
		}
	}

	public void updateView() {
		// Drops queued renders, dialogs and timeouts before restarting.
		mHandler.removeCallbacksAndMessages(null);
		if (!CacheUtils.getStatus().equals("0")) {
			GenerateCodeUtil.updatePassCode(passCodeChangedListener);
			// Closed before createConnect so a fresh connection replaces the old one.
			ConnectUtils.getInstance().closeConnect();
			createConnect();
		}
	}

	/**
	 * 设置密钥
	 */
	private void setPassCode(String key) {
		// The listener can fire before initView has found the views; drawing is skipped then.
		if (rtly_content == null || tv_code == null) {
			return;
		}
		rtly_content.setVisibility(View.VISIBLE);

		// The text shows the raw pass code, while the QR image encodes the derived key.
		tv_code.setText(mPassCode);

		if (mQrCode != null && !mQrCode.isRecycled()) {
			mHandler.removeMessages(1);
			iv_qrcode.setImageBitmap(null);
			mQrCode.recycle();
			mQrCode = null;
		}
		final String qrVal = key;
		new Thread() {

			@Override
			public void run() {
				mQrCode = EncodingHandler.createQRCode(qrVal,
						(int) (180 * ScreenUtils.getScreenDensity(getActivity())));
				mHandler.sendEmptyMessage(1);
			}

		}.start();

		if (isFirst) {
			isFirst = false;
			CodeDialog dialog = new CodeDialog(getActivity());
			dialog.setOnCodeClickListener(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	private void refreshPassCode() {
		// Nothing is sent before initView creates these objects; the reply is handled in the
		// refresh branch of onDownloadFinished.
		if (mPassCodeRefreshElement == null || mHttpDownload == null) {
			return;
		}

		mPassCodeRefreshElement.setParams(mPassCode);
		mHttpDownload.downloadTask(mPassCodeRefreshElement);
	}
}
