/*
 * Lets a user pick projects and then registers the account and signs in. On start it downloads the
 * area list, builds it into a tree, derives from it a list of selectable cities, and shows the
 * OBT005 leaves of one chosen city in a checkable list. Checking any item enables the commit
 * button. Commit sends a registration request carrying the checked ids, and a successful
 * registration starts an automatic login through LoginModel that ends on the home screen. All
 * three HttpDownload requests report back through onDownloadFinished, which tells them apart by
 * action string. Account, account type and password come from the launching intent and are reused
 * for both registration and login.
 */
package com.evritor.workform;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.models.LoginModel;
import com.evritor.workform.adapter.ProjectListAdapter;
import com.evritor.workform.data.AreaNode;
import com.evritor.workform.data.RetArea;
import com.evritor.workform.data.RetLogin;
import com.evritor.workform.data.RetRegistger;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.AreaElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.LoginElement;
import com.evritor.workform.download.RegisterElement;
import com.evritor.workform.home.HomeActivity;
import com.evritor.workform.utils.ActivityUtils;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectActivity extends SwipeBackActivity implements
        HttpDownload.OnDownloadFinishedListener, ProjectListAdapter.OnItemCheckChangedListener,
        ErrorView.OnErrorClickListener {
    private HttpDownload mHttpDownload;
    private ListView mListView;
    private TextView tv_title;
    private Button btn_save;
    private LoadingDialog mLoadingDialog;
    /**
     * Holds the OBT005 nodes under the current city, as built by getList; the adapter shows them,
     * and check state is read back from these same nodes.
     */
    private List<AreaNode> mList;
    /**
     * Flat list built by traverseCity, which may hold a cloned entry for a direct city; its
     * indexes are the positions ChooseCityActivity returns as POSITION.
     */
    private List<AreaNode> mCityList;
    private String mAccount; // 用户账号
    private String mAccountType; // 1:for mobile, 2: for email
    private String mPasscode;
    /**
     * Set once registration returns "000"; from then on commit skips registration and only retries
     * the login.
     */
    private boolean mRegisterOk = false;
    private TextView tv_project;
    private ProjectListAdapter mProjectListAdapter;
    private AreaElement mAreaElement;
    private AreaNode mAreaRoot;
    private AreaNode mAreaCity;
    private int mChosenNum;
    /**
     * Comma-joined ids of the checked nodes, rebuilt by getChosenArea before every registration;
     * an empty string means nothing is checked.
     */
    private String mChosenId;
    private RegisterElement mRegisterElement;
    private LoginElement mLoginElement;
    private ErrorView mErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A custom title feature must be requested before super.onCreate and setContentView, and
        // its layout can only be set after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar_normal);

        mAccount = getIntent().getStringExtra("ACCOUNT");
        // Compared with "1" and "2" in submit to decide which registration slot receives the
        // account.
        mAccountType = getIntent().getStringExtra("TYPE");
        mPasscode = getIntent().getStringExtra("PASSWORD");
        initTitleBar();
        init();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_save = (Button) findViewById(R.id.btn_save);
        tv_title.setText(R.string.title_project);
        tv_title.setClickable(true);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The city picker opens only after a successful area download has produced cities;
                // the list reaches it through CacheUtils, not the intent, and request code 1 is
                // matched in onActivityResult.
                if (mCityList == null || mCityList.size() == 0) {
                    return;
                } else {
                    CacheUtils.setAreaList(mCityList);
                    Intent i = new Intent(ProjectActivity.this,
                            ChooseCityActivity.class);
                    startActivityForResult(i, 1);
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_save.setVisibility(View.VISIBLE);
        // Stays disabled until onItemCheckChanged sees a checked item, and is disabled again
        // whenever the city changes.
        btn_save.setEnabled(false);
        btn_save.setText(R.string.title_commit);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void init() {
        tv_project = (TextView) findViewById(R.id.tv_project);
        mListView = (ListView) findViewById(R.id.list_project);
        mErrorView = (ErrorView) findViewById(R.id.id_error);
        mErrorView.setOnErrorClickListener(this);
        mErrorView.setHint(getResources().getString(R.string.info_no_project), null);
        mProjectListAdapter = new ProjectListAdapter(this);
        mProjectListAdapter.setOnItemCheckChangedListener(this);
        mListView.setAdapter(mProjectListAdapter);

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // One downloader serves the area, registration and login requests, and each result comes
        // back to onDownloadFinished.
        mHttpDownload = new HttpDownload(this);

        mAreaElement = new AreaElement();
        mRegisterElement = new RegisterElement();
        mRegisterElement.setType(false);
        mLoginElement = new LoginElement();
        mLoginElement.setFixedParams(Utils.getVersionName(this));

        // The area request goes out with empty parameters; onNetworkError repeats exactly this
        // call as its retry.
        mAreaElement.setFixedParams("");
        mAreaElement.setParams("");
        mLoadingDialog.show();
        mHttpDownload.downloadTask(mAreaElement);
        // Selection state is reset here and recomputed by getChosenArea on commit.
        mChosenNum = 0;
        mChosenId = "";
        tv_project.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadFinished(String action, int ret, String describe) {
        LogUtils.d("Download", "finished:" + action + "," + ret + "," + describe);
        // The loading dialog is dismissed for every response, whichever request it belongs to.
        mLoadingDialog.dismiss();

        if (mAreaElement.getAction().equals(action)) {
            // A nonzero ret is a transport failure: the error view is shown, and its click
            // callback onNetworkError starts the request again.
            if (ret != 0) {
                mErrorView.show();
            } else {
                RetArea retArea = mAreaElement.getRet();
                if (retArea.getCode().equals("000")) {
                    // If convert returns null, getCityList yields an empty list, getFirstCity
                    // yields null and getList yields an empty list, so the adapter is cleared and
                    // the title keeps its default text.
                    mAreaRoot = convert(retArea.getList());
                    mCityList = getCityList(mAreaRoot);
                    mAreaCity = getFirstCity(mCityList);
                    mList = getList(mAreaCity);
                    mProjectListAdapter.setList(mList);
                    mProjectListAdapter.notifyDataSetChanged();
                    if (mAreaCity != null) {
                        tv_title.setText(mAreaCity.getName());
                    }
                } else if (retArea.getCode().equals("10000")) {
                    ErrorUtils.showToastLong(this,
                            R.string.error_login_timeout,
                            retArea.getCode());
                    Utils.loginTimeout(this);
                } else if (Utils.checkVersionUpdate(this, retArea)) {
                }

                // Runs for every response that arrived, including non-"000" codes, so an empty
                // adapter always ends with the error view shown and the project label hidden.
                if (mProjectListAdapter.getCount() == 0) {
                    tv_project.setVisibility(View.GONE);
                    mErrorView.show();
                } else {
                    tv_project.setVisibility(View.VISIBLE);
                    mErrorView.hide();
                }
            }
        } else if (mRegisterElement.getAction().equals(action)) {
            if (ret != 0) {
                ErrorUtils.showToastLong(this, R.string.error_failed, describe);
            } else {
                RetRegistger retRegistger = mRegisterElement.getRet();
                if (retRegistger.getCode().equals("000")) {
                    mRegisterOk = true;
                    ErrorUtils.showToastShort(this, R.string.error_register_ok,
                            null);
                    // Login starts immediately; if it fails, mRegisterOk makes a later commit
                    // retry only the login.
                    autoLogin();
                } else if (retRegistger.getCode().equals("101")) { // 手机号码已注册
                    ErrorUtils.showToastLong(this, R.string.error_tel_exsit,
                            retRegistger.getCode());
                } else if (Utils.checkVersionUpdate(this, retRegistger)) {
                } else {
                    ErrorUtils.showToastLong(this, R.string.error_register,
                            retRegistger.getCode());
                }
            }
        } else if (mLoginElement.getAction().equals(action)) {
            if (ret != 0) {
                ErrorUtils.showToastLong(this, R.string.error_failed, describe);
            } else {
                RetLogin retLogin = mLoginElement.getRet();
                if (retLogin.getCode().equals("000")) {
                    // Login info is cached and the credentials and the returned private values are
                    // stored before leaving for the home page.
                    CacheUtils.setLoginInfo(retLogin.getLoginInfo());

                    // 保存密码
                    Utils.savePassword(this, mAccount, mPasscode);
                    Utils.savePassCode(this,
                            retLogin.getLoginInfo().getPrivateVal(),
                            retLogin.getLoginInfo().getPrivateNum());
                    gotoHomePage();
                } else if (retLogin.getCode().equals("100")) { // 密码错误
                    ErrorUtils.showToastLong(this,
                            R.string.error_user_or_pwd,
                            retLogin.getCode());
                } else if (Utils.checkVersionUpdate(this, retLogin)) {
                } else {
                    ErrorUtils.showToastLong(this, R.string.error_login,
                            retLogin.getCode());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the city picker launched with request code 1, and only when it returned
        // result code 1.
        if (requestCode == 1) {
            if (resultCode == 1) {
                int pos = -1;
                if (data != null) {
                    pos = data.getIntExtra("POSITION", -1);
                }
                LogUtils.e("POS", "pos" + pos);
                // pos stays -1 when no data came back, so an absent or out-of-range position
                // changes nothing.
                if (pos >= 0 && pos < mCityList.size()) {
                    mAreaCity = mCityList.get(pos);
                    // setAllCheck(false) is called on the newly chosen city and commit is
                    // disabled, so no checked state is carried into the new list.
                    mAreaCity.setAllCheck(false);
                    mList = getList(mAreaCity);
                    mProjectListAdapter.setList(mList);
                    mProjectListAdapter.notifyDataSetChanged();
                    tv_title.setText(mAreaCity.getName());
                    btn_save.setEnabled(false);
                    if (mProjectListAdapter.getCount() == 0) {
                        tv_project.setVisibility(View.GONE);
                        mErrorView.show();
                    } else {
                        tv_project.setVisibility(View.VISIBLE);
                        mErrorView.hide();
                    }
                }
            }
        }
    }

    /**
     * 把区域列表转换为树结构数据
     * 
     * @param list 原始区域数据
     * @return 树的根节点
     */
    private AreaNode convert(List<RetArea.AreaInfo> list) {
        AreaNode root = null;
        if (list == null || list.size() == 0) {
            return null;
        }
        root = new AreaNode();
        root.setParent(null);
        root.setId(null);
        root.setInfo(null);
        root.setLevel(1);
        // Stays false when no entry has type OBT002; the method then returns null and the screen
        // shows no cities.
        boolean bNeedProcess = false;
        // 根节点的直接子节点
        for (int i = 0; i < list.size(); ++i) {
            RetArea.AreaInfo info = list.get(i);
            // First pass: every OBT002 entry becomes a direct child of the id-less root and is
            // removed from the list passed in; i-- re-reads the index that the removal shifted.
            if ("OBT002".equals(info.getType())) {
                AreaNode node = new AreaNode();
                node.setParent(root);
                node.setId(info.getId());
                node.setInfo(info);
                node.setLevel(root.getLevel() + 1);
                root.getChildren().add(node);
                bNeedProcess = true;
                list.remove(i);
                i--;
            }
        }
        if (!bNeedProcess) {
            return null;
        }

        // Remaining entries are attached under the node whose id equals their pid; an entry whose
        // parent is not yet in the tree waits for a later pass. loop caps the passes at the
        // remaining count plus one, so with 3 entries left the while ends after at most 4 passes
        // even if an entry's parent never appears, and such entries are left out of the tree.
        int loop = list.size();
        while (list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                RetArea.AreaInfo info = list.get(i);
                if (traverse(root, info)) {
                    list.remove(i);
                    i--;
                }
            }
            if (--loop < 0)
                break;
        }
        root.print();
        return root;
    }

    private boolean traverse(AreaNode root, RetArea.AreaInfo info) {
        // Depth-first search for the node whose id equals the entry's pid. The root's id is null,
        // so a non-null pid never matches it, and the entry is added under the first match found.
        if (!info.getPid().equals(root.getId())) {
            for (int i = 0; i < root.getChildren().size(); ++i) {
                if (traverse(root.getChildren().get(i), info)) {
                    return true;
                }
            }
            return false;
        } else {
            AreaNode node = new AreaNode();
            node.setParent(root);
            node.setId(info.getId());
            node.setInfo(info);
            node.setLevel(root.getLevel() + 1);
            root.getChildren().add(node);
            return true;
        }
    }

    /**
     * Example: with nodes 11 and 15 checked out of three, mChosenNum becomes 2 and mChosenId
     * becomes "11,15".
     */
    private void getChosenArea() {
        mChosenNum = 0;
        mChosenId = "";
        for (int i = 0; i < mList.size(); ++i) {
            AreaNode node = mList.get(i);
            if (node.getCheck()) {
                mChosenNum += 1;
                if (mChosenId.equals("")) {
                    mChosenId = node.getId();
                } else {
                    mChosenId += ",";
                    mChosenId += node.getId();
                }
            }
        }
        LogUtils.d("AREA", mChosenNum + "," + mChosenId);
    }

    private void submit() {
        // After a successful registration, commit only signs in again and sends no second
        // registration.
        if (mRegisterOk) {
            autoLogin();
        } else {
            getChosenArea();
            if (mChosenId.equals("")) {
                ErrorUtils.showToastLong(this, R.string.area_project_none, null);
            } else {
                mLoadingDialog.show();
                // Account type "1" places the account in the first slot and "2" in the second; no
                // other value is matched.
                if (mAccountType.equals("1")) {
                    mRegisterElement.setParams(mAccount, "", mPasscode,
                            mAccountType);
                } else if (mAccountType.equals("2")) {
                    mRegisterElement.setParams("", mAccount, mPasscode,
                            mAccountType);
                }
                // The comma-joined project ids travel with the registration request.
                mRegisterElement.setExtraParams(mChosenId);
                mHttpDownload.downloadTask(mRegisterElement);
            }
        }
    }

    public void gotoHomePage() {
        // Closes the other activities tracked by ActivityUtils, opens the home screen and finishes
        // this one, so back does not return here.
        ActivityUtils.getInstance().exitAllExcept(this);
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Removes itself first, so each autoLogin call receives exactly one status change. Both
     * branches dismiss the dialog, and a failure is told apart by comparing msg with the localized
     * wrong-password text.
     */
    private LoginModel.LoginStatusChangedListener listener = new LoginModel.LoginStatusChangedListener() {
        @Override
        public void onLoginStatusChanged(int oldStatus, int newStatus, String msg) {
            LoginModel.getInstance().removeLoginStatusChangedListener(listener);
            if (LoginModel.getInstance().isLogin()) {
                mLoadingDialog.dismiss();
                Utils.savePassword(ProjectActivity.this, mAccount, mPasscode);
                gotoHomePage();
            } else {
                mLoadingDialog.dismiss();
                String error = getString(R.string.error_user_or_pwd);
                if (error.equals(msg)) {
                    ErrorUtils.showToastLong(ProjectActivity.this,
                            R.string.error_user_or_pwd,
                            "100");
                } else {
                    ErrorUtils.showToastLong(ProjectActivity.this,
                            R.string.error_login, "0");
                }
            }
        }
    };

    public void autoLogin() {
        mLoadingDialog.show();
        // 登录
        LoginModel.getInstance().addLoginStatusChangedListener(listener);
        // The listener must be registered before login is called so that the status change is not
        // missed.
        LoginModel.getInstance().login(mAccount, mPasscode, false);
    }

    @Override
    public void onItemCheckChanged() {
        // Commit is enabled exactly when at least one node in mList is checked.
        boolean saveFlag = false;
        for (int i = 0; i < mList.size(); ++i) {
            AreaNode node = mList.get(i);
            if (node.getCheck()) {
                saveFlag = true;
                break;
            }
        }
        if (saveFlag) {
            btn_save.setEnabled(true);
        } else {
            btn_save.setEnabled(false);
        }
    }

    private List<AreaNode> getCityList(AreaNode areaNode) {
        List<AreaNode> list = new ArrayList<AreaNode>();
        traverseCity(areaNode, list);
        return list;
    }

    /**
     * OBT002 nodes are added and still searched below; OBT003 nodes are added and their subtrees
     * skipped; the id-less root adds nothing itself.
     */
    private void traverseCity(AreaNode areaNode, List<AreaNode> list) {
        if (areaNode == null || list == null)
            return;

        if (areaNode.getInfo() != null) {
            if ("OBT002".equals(areaNode.getInfo().getType())) {
                // 直辖市的处理
                if (isDirectCity(areaNode)) {
                    areaNode.setDirectCity(1);
                    list.add(areaNode);
                    AreaNode node = areaNode.clone();
                    node.setDirectCity(2);
                    list.add(node);
                } else {
                    list.add(areaNode);
                }

            } else if ("OBT003".equals(areaNode.getInfo().getType())) {
                list.add(areaNode);
                return;
            }
        }
        for (int i = 0; i < areaNode.getChildren().size(); ++i) {
            traverseCity(areaNode.getChildren().get(i), list);
        }
    }

    /**
     * Counts an OBT002 node as direct when none of its children is OBT003, which also covers a
     * node with no children; any other type returns false.
     */
    private boolean isDirectCity(AreaNode areaNode) {
        boolean isDirect = true;
        if ("OBT002".equals(areaNode.getInfo().getType())) {

            if (areaNode.getChildren().size() != 0) {
                for (int i = 0; i < areaNode.getChildren().size(); i++) {
                    AreaNode node = areaNode.getChildren().get(i);
                    if (node.getInfo() != null
                            && "OBT003".equals(node.getInfo().getType())) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return isDirect;
    }

    /**
     * Only OBT003 nodes and direct-city clones (flag 2) that have projects are considered. If no
     * city name is cached, the first such city is returned. Otherwise a city whose name matches
     * the cached one is returned; if none matches, the first city with projects is returned.
     * Example: cached name B and cities A, B both with projects gives B; cached name C gives A.
     */
    private AreaNode getFirstCity(List<AreaNode> cityList) {
        if (cityList == null) {
            return null;
        }

        String city = CacheUtils.getCityName();
        AreaNode city2 = null;

        for (int i = 0; i < cityList.size(); i++) {
            AreaNode areaNode = cityList.get(i);
            if (areaNode.getInfo() != null) {
                if ("OBT002".equals(areaNode.getInfo().getType())) {
                    if (areaNode.getDirectCity() != 2) {
                        continue;
                    }
                } else if (!"OBT003".equals(areaNode.getInfo().getType())) {
                    continue;
                }

            } else {
                continue;
            }
            if (hasProject(areaNode)) { // 判断有项目存在
                if (!TextUtils.isEmpty(city)) { // 被选择的城市不为空

                    if (city.equals(areaNode.getName())) {
                        // 返回最后一次选择的城市
                        return areaNode;
                    }

                    if (city2 == null) {
                        // 记录第一个有项目的城市
                        city2 = areaNode;
                    }
                } else {
                    // 返回第一个城市
                    return areaNode;
                }
            }

        }

        return city2;

    }

    private List<AreaNode> getList(AreaNode areaNode) {
        List<AreaNode> list = new ArrayList<AreaNode>();
        traverse(areaNode, list);
        return list;
    }

    /**
     * Collects OBT005 nodes depth-first in child order and never looks below an OBT005 node.
     */
    private void traverse(AreaNode areaNode, List<AreaNode> list) {
        if (areaNode == null || list == null)
            return;

        if (areaNode.getInfo() != null
                && "OBT005".equals(areaNode.getInfo().getType())) {
            list.add(areaNode);
        } else {
            for (int i = 0; i < areaNode.getChildren().size(); ++i) {
                traverse(areaNode.getChildren().get(i), list);
            }
        }
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onNetworkError() {
        // Retry after an error-view click: it hides the error state and repeats the initial area
        // request, clearing the chosen selection.
        tv_project.setVisibility(View.GONE);

        mErrorView.hide();

        mAreaElement.setFixedParams("");
        mAreaElement.setParams("");

        mLoadingDialog.show();
        mHttpDownload.downloadTask(mAreaElement);
        mChosenNum = 0;
        mChosenId = "";
    }

    private boolean hasProject(AreaNode areaNode) {
        // Builds the full leaf list only to test whether it is empty.
        List<AreaNode> list = getList(areaNode);

        if (list == null || list.size() == 0) {
            return false;
        } else {
            return true;
        }
    }
}
