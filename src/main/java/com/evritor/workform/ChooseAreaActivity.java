/*
 * Loads the area list from the server, builds it into a tree, and lets the user browse or pick
 * projects within one city. init sends the request, and onDownloadFinished turns the flat reply
 * into an AreaNode tree with convert. It then collects the city-level nodes, picks a starting city
 * and shows the project-level nodes under it. Clicking the title opens ChooseCityActivity (request
 * 1) to switch city, and clicking a row with children opens ChooseBuildingActivity (request 2),
 * whose result is passed straight back up. The save button switches mAction from browsing to
 * selecting, and in selecting mode it returns the checked children's ids; lists and nodes reach
 * the other screens through CacheUtils.
 */
package com.evritor.workform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.adapter.AreaListAdapter;
import com.evritor.workform.adapter.ProjectListAdapter;
import com.evritor.workform.data.AreaNode;
import com.evritor.workform.data.RetArea;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.download.AreaElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseAreaActivity extends SwipeBackActivity implements HttpDownload.OnDownloadFinishedListener, AreaListAdapter.OnChildClickListener, ProjectListAdapter.OnItemCheckChangedListener, ErrorView.OnErrorClickListener {
	private TextView tv_title;
	private Button btn_save;
	private AreaListAdapter mAreaListAdapter;
	/**
	 * City-level nodes from getCityList, in tree order, where a city with no OBT003 child appears
	 * twice (marked 1 and 2); it is handed to ChooseCityActivity through CacheUtils, and a
	 * returned POSITION indexes into this list.
	 */
	private List<AreaNode> mCityList;
	/**
	 * Rows now shown by the adapter, built by getList from mAreaCity; onChildClick, getChosenArea
	 * and onItemCheckChanged all index into it, so it is replaced together with the adapter's
	 * list.
	 */
	private List<AreaNode> mList;
	
	private ListView mListView;
	private ErrorView mErrorView;
	private AreaElement mAreaElement;
	private HttpDownload mHttpDownload;
	private LoadingDialog mLoadingDialog;
	/**
	 * Root built by convert, with no id or info and level 1; null when the reply had no OBT002
	 * entry.
	 */
	private AreaNode mAreaRoot;
	/**
	 * City whose projects are shown; its name is put in the title.
	 */
	private AreaNode mAreaCity;
	
	/**
	 * Comma-joined ids and their count, gathered by getChosenArea and returned by submit as IDS
	 * and NUM.
	 */
	private String mChosenId;
	private int mChosenNum;
	private int mAction = 0;//默认第一种状态，0为浏览，1为选择
	/**
	 * requestWindowFeature has to come before the content view is set, and setFeatureInt after it,
	 * for the custom title layout to take effect.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_choose_area);
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
		
		initTitleBar();
		
		init();
	}
	
	private void initTitleBar()
	{
	    tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);		
		btn_save = (Button) findViewById(R.id.btn_save);
		 
		tv_title.setText(R.string.title_project);
		tv_title.setClickable(true);
		
		tv_title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				// Nothing has loaded yet (request pending or failed), so there is no city to
				// choose from.
				if (mCityList == null || mCityList.size() == 0)
					return;
				// The list goes through the cache rather than the intent; ChooseCityActivity
				// returns only an index into it.
				CacheUtils.setAreaList(mCityList);
				Intent intent = new Intent(ChooseAreaActivity.this, ChooseCityActivity.class);
				startActivityForResult(intent, 1);
			}

		});
		
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mAction==0){
				    ChooseAreaActivity.this.finish();
				}else if(mAction==1){
					
					mAction=0;//切换到第一种状态
					btn_save.setText(R.string.title_choose);
					btn_save.setEnabled(true);
					
					// Only the mode changes: rows and checks stay as they are, and the save
					// handler clears checks when selecting mode is entered again.
					mAreaListAdapter.setAction(0);
					mAreaListAdapter.notifyDataSetChanged();
					
				}
			}
		});
		
		btn_save.setVisibility(View.VISIBLE);
		btn_save.setText(R.string.title_choose);
		btn_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mAction==0){
					mAction=1;//切换到第二种状态
					btn_save.setText(R.string.title_ok);
					btn_save.setEnabled(false);
					
					// Old checks are cleared before the rows are rebuilt, and the button stays
					// disabled until onItemCheckChanged sees a checked row.
					if(mAreaCity!=null){
					   mAreaCity.setAllCheck(false);
					}
					mList = getList(mAreaCity);
					mAreaListAdapter.setList(mList);
					
					mAreaListAdapter.setAction(1);
					mAreaListAdapter.notifyDataSetChanged();
					
				}else if(mAction==1){
					submit();
				}
			}
		});
	}
	
	private void init()
	{
		mListView = (ListView) findViewById(R.id.list_area);
		mErrorView = (ErrorView) findViewById(R.id.id_error);
		mErrorView.setOnErrorClickListener(this);
		mErrorView.setHint(getResources().getString(R.string.info_no_project), null);
		
		mAreaListAdapter = new AreaListAdapter(this);
		mAreaListAdapter.setOnChildClickListener(this);
		mAreaListAdapter.setOnItemCheckChangedListener(this);
		mListView.setAdapter(mAreaListAdapter);
		
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mHttpDownload = new HttpDownload(this);
		mAreaElement  = new AreaElement();
		// The login token goes with the request, and empty params ask for the whole area list.
		mAreaElement.setFixedParams(CacheUtils.getLoginInfo().getToken());
		mAreaElement.setParams("");
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mAreaElement);
		
		mChosenNum = 0;
		mChosenId  = "";
	}

	@Override
	public void onDownloadFinished(String action, int ret, String describe)
	{
		LogUtils.d("Download", "finished:"+action+","+ret+","+describe);
		mLoadingDialog.dismiss();
		
		// A non-zero ret is a failed download: only the error view is shown and the current rows
		// are left alone.
		if (ret != 0)
		{
			mErrorView.show();
			return;
		}
		// Replies for any other action are ignored.
		if (mAreaElement.getAction().equals(action))
		{
			RetArea retArea = mAreaElement.getRet();
			
			// "000" is the success code; any other code leaves mList and the shown rows unchanged.
			if (retArea.getCode().equals("000"))
			{
				mAreaRoot  = convert(retArea.getList());
				mCityList  = getCityList(mAreaRoot);
				
				// May be null when no city qualifies; getList then returns an empty list and the
				// error view is shown below.
				mAreaCity = getFirstCity(mCityList);
				
				mList = getList(mAreaCity);
				mAreaListAdapter.setList(mList);
				mAreaListAdapter.notifyDataSetChanged();
				
				if(mAreaCity!=null)
				   tv_title.setText(mAreaCity.getName());
			}
			else
			{
				// "10000" means the login has expired, so the user is sent through
				// Utils.loginTimeout.
				if (retArea.getCode().equals("10000"))
				{
					ErrorUtils.showToastLong(this, R.string.error_login_timeout, retArea.getCode());
					Utils.loginTimeout(this);
				}
				else
				{
					// For any other code a project error toast is shown unless checkVersionUpdate
					// returns true.
					if (!Utils.checkVersionUpdate(this, retArea))
						ErrorUtils.showToastLong(this, R.string.error_project, retArea.getCode());
				}
			}
			// Runs after both success and failure codes, so an empty adapter shows the error hint
			// either way.
			if(mAreaListAdapter.getCount()==0)
			    mErrorView.show();
			else
				mErrorView.hide();
		}
	}


	/**
	 * Left empty: this callback changes nothing on screen.
	 */
	@Override
	public void onEmpty()
	{
	}
	
	/**
	 * Repeats the request from scratch: hides the error view, sends the same empty-params request
	 * behind the loading dialog, and clears any previous selection.
	 */
	@Override
	public void onNetworkError()
	{
		mErrorView.hide();
		mAreaElement.setParams("");
		mLoadingDialog.show();
		mHttpDownload.downloadTask(mAreaElement);
		mChosenNum = 0;
		mChosenId  = "";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 means no position; a missing intent or missing extra keeps it, and the range check
		// below then drops the result.
		int index=-1;
			if(requestCode==1&&resultCode==1){
			    if(data!=null)
			    	index=data.getIntExtra("POSITION", -1);
				
				LogUtils.e("POS", "pos"+index);
				// A position of -1 or past the end of mCityList is dropped without changing the
				// shown city.
				if (index < 0 || index >= mCityList.size())
					return;
				mAreaCity = mCityList.get(index);
				if(mAreaCity!=null){
				   // Checks left under the newly chosen city are cleared before its rows are
				   // shown.
				   mAreaCity.setAllCheck(false);
				   tv_title.setText(mAreaCity.getName());
				}
				mList = getList(mAreaCity);
				mAreaListAdapter.setList(mList);
				mAreaListAdapter.notifyDataSetChanged();
				
				// Nothing is checked after the switch, so in selecting mode the save button is
				// disabled again.
				if(mAction==1)
				    btn_save.setEnabled(false);
				
				if(mAreaListAdapter.getCount()==0)
				    mErrorView.show();
				else
					mErrorView.hide();
				
			}else if(requestCode==2&&resultCode==1){
				// A choice made in ChooseBuildingActivity becomes this screen's result, with its
				// NUM and IDS passed on unchanged, and this screen closes too.
				setResult(1,data);
				finish();
			}
		
	}

	@Override
	public void onChildClick(int position)
	{
        // Opening a building only happens while browsing; in selecting mode rows are checked
        // instead.
        if(mAction==1)
        	return;
		AreaNode areaNode = mList.get(position);
		// Rows without children have nothing to open.
		if (!areaNode.hasChildren())
			return;
		CacheUtils.setAreaNode(areaNode);
		Intent intent = new Intent(this, ChooseBuildingActivity.class);
		startActivityForResult(intent,2);
	}
	
	/**
	 * Attaches each entry under the node whose id equals its pid. OBT002 entries go directly under
	 * the root first, and the rest are placed in repeated passes, so a child listed before its
	 * parent lands on a later pass. Placed entries are removed from the passed list, so the
	 * caller's list shrinks. Returns null for a null or empty list or when no OBT002 entry exists.
	 */
	private AreaNode convert(List<RetArea.AreaInfo> list)
	{
		boolean found = false;
		AreaNode root = null;
		if (list == null || list.size() == 0)
			return null;
		
		root = new AreaNode();
		root.setParent(null);
		root.setId(null);
		root.setInfo(null);
		root.setLevel(1); //从1开始
		
		for(int i = 0; i < list.size(); i++)
		{
			RetArea.AreaInfo info = list.get(i);
			if ("OBT002".equals(info.getType()))
			{
				AreaNode areaNode = new AreaNode();
				areaNode.setParent(root);
				areaNode.setId(info.getId());
				areaNode.setInfo(info);
				areaNode.setLevel(root.getLevel()+1);
				root.getChildren().add(areaNode);
				list.remove(i--);
				found = true;
			}
		}
		
		if (!found)
		{
			root = null;
			return root;
		}
		
		// Caps the passes at the remaining count plus one: with 3 left, count goes 2, 1, 0, -1 and
		// the loop stops after the fourth pass. Entries whose parent never appears stay behind and
		// are left out of the tree.
		int count = list.size();
		while (list.size() > 0)
		{
			for(int i = 0; i < list.size(); i++)
			{
				RetArea.AreaInfo info = list.get(i);
				found = traverse(root, info);
				if (found)
				{
					list.remove(i--);
				}
			}
			if(--count < 0)
				break;
		}
		
		root.print();
		
		return root;
	}
	
	/**
	 * Depth-first search for the node whose id equals the entry's pid; the entry becomes a child
	 * one level deeper of the first match, and true means it was placed. The root's id is null, so
	 * nothing is attached to the root here.
	 */
	private boolean traverse(AreaNode node, RetArea.AreaInfo info)
	{
		if (!info.getPid().equals(node.getId()))
		{
			for(int i = 0; i < node.getChildren().size(); i++)
			{
				AreaNode child = node.getChildren().get(i);
				if (traverse(child, info))
					return true;
			}
			return false;
		}
		else
		{
			AreaNode areaNode = new AreaNode();
			areaNode.setParent(node);
			areaNode.setId(info.getId());
			areaNode.setInfo(info);
			areaNode.setLevel(node.getLevel()+1);
			node.getChildren().add(areaNode);
		}
		return true;
	}
	
	private List<AreaNode> getCityList(AreaNode areaNode)
	{
	    List<AreaNode> list = new ArrayList<AreaNode>(); 
	    traverseCity(areaNode, list);
		return list;
	}
	
	/**
	 * Collects city-level nodes depth-first. An OBT003 node is added and its subtree skipped. An
	 * OBT002 node is added and still searched, so its OBT003 descendants follow it; with no OBT003
	 * child it is added as itself marked 1 and then as a clone marked 2. Nodes without info, such
	 * as the root, are only passed through.
	 */
	private void traverseCity(AreaNode areaNode, List<AreaNode> list)
	{
		if (areaNode == null || list == null)
			return;
		AreaNode parent = areaNode;
		if (parent.getInfo() != null)
		{
			if ("OBT002".equals(parent.getInfo().getType()))
			{
				if (isDirectCity(parent)) //下级没有OBT003节点
				{
					parent.setDirectCity(1);
					list.add(parent);
					AreaNode newAreaNode = parent.clone();
					newAreaNode.setDirectCity(2);
					list.add(newAreaNode);
				}
				else
				{
					list.add(parent);
				}
			}
			else if ("OBT003".equals(parent.getInfo().getType()))
			{
				list.add(parent);
				return;
			}
		}
		
		for(int i = 0; i < parent.getChildren().size(); i++)
		{
			AreaNode child = parent.getChildren().get(i);
			traverseCity(child, list);
		}
	}
	
	/**
	 * True for an OBT002 node with no children or no child of type OBT003; only direct children
	 * are checked.
	 */
	private boolean isDirectCity(AreaNode parent)
	{
		if (!"OBT002".equals(parent.getInfo().getType()))
			return false;
		
		if (parent.getChildren().size() == 0)
			return true;
		
		for(int i = 0; i < parent.getChildren().size(); i++)
		{
			AreaNode child = parent.getChildren().get(i);
			if (child.getInfo() != null && "OBT003".equals(child.getInfo().getType()))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Picks the first candidate whose name equals the cached city name, or else the first
	 * candidate; with no cached name the first candidate is returned at once. Candidates are
	 * OBT003 nodes and OBT002 nodes marked 2, and childless nodes count only when last in the
	 * list. Returns null when nothing qualifies.
	 */
	private AreaNode getFirstCity(List<AreaNode> list)
	{
		if (list == null)
			return null;
		AreaNode firstCity = null;
		String cityName = CacheUtils.getCityName();
		for(int i = 0; i < list.size(); i++)
		{
			AreaNode child = list.get(i);
			if (child.getInfo() == null)
				continue;
			if (!child.hasChildren() && i != list.size()-1)
				continue;
			if ("OBT002".equals(child.getInfo().getType()))
			{
				// Any OBT002 node not marked 2, including the marked-1 original, is passed over.
				if (child.getDirectCity() != 2)
				    continue;
				//没有默认城市，则选择第一个城市
				if (cityName == null || cityName.equals(""))
				{
					return child;
				}
				//在城市列表中找到默认城市
				if (cityName.equals(child.getName()))
				{
					return child;
				}
				//记录第一个城市的值
				if (firstCity == null)
					firstCity = child;
			}
			else if ("OBT003".equals(child.getInfo().getType()))
			{
				//没有默认城市，则选择第一个城市
				if (cityName == null || cityName.equals(""))
				{
					return child;
				}
				//在城市列表中找到默认城市
				if (cityName.equals(child.getName()))
				{
					return child;
				}
				//记录第一个城市的值
				if (firstCity == null)
					firstCity = child;
			}
		}
		
		return firstCity;
	}
	
	/**
	 * Returns the project-level rows under the given city, or an empty list for null.
	 */
	private List<AreaNode> getList(AreaNode areaCity)
	{
	    List<AreaNode> list = new ArrayList<AreaNode>(); 
	    traverse(areaCity, list);
	    return list;
	}
	
	/**
	 * Same walk as traverseCity one level down: OBT006 nodes are added without their subtrees, and
	 * OBT005 nodes are added and searched further. An OBT005 with no OBT006 child is added as
	 * itself marked 1 plus a clone marked 2.
	 */
	private void traverse(AreaNode areaNode, List<AreaNode> list)
	{
		if (areaNode == null || list == null)
			return;
		AreaNode parent = areaNode;
		if (parent.getInfo() != null)
		{
			if ("OBT005".equals(parent.getInfo().getType())) 
			{
				if(isDirectProject(parent))
				{
					parent.setDirectCity(1);
					list.add(parent);
					AreaNode newAreaNode = parent.clone();
					newAreaNode.setDirectCity(2);
					list.add(newAreaNode);
				}
				else{
				   list.add(parent);
				}
			}
			else if ("OBT006".equals(parent.getInfo().getType()))
			{
				list.add(parent);
				return;
			}
		}
		
		for(int i = 0; i < parent.getChildren().size(); i++)
		{
			AreaNode child = parent.getChildren().get(i);
			traverse(child, list);
		}
	}
	
	/**
	 * True for an OBT005 node with no children or no OBT006 child, checking direct children only.
	 */
	private boolean isDirectProject(AreaNode parent)
	{
		if (!"OBT005".equals(parent.getInfo().getType()))
			return false;
		
		if (parent.getChildren().size() == 0)
			return true;
		
		for(int i = 0; i < parent.getChildren().size(); i++)
		{
			AreaNode child = parent.getChildren().get(i);
			if (child.getInfo() != null && "OBT006".equals(child.getInfo().getType()))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Recomputes the selection from scratch: for each checked row, getChosenChildren adds that
	 * row's checked children, not the row itself.
	 */
	private void getChosenArea()
	{
		mChosenNum = 0;
		mChosenId  = "";
		for(int i = 0; i < mList.size(); i++)
		{
			AreaNode node = mList.get(i);
			if (node.getCheck() == true)
			{
				getChosenChildren(node);
			}
		}
		LogUtils.d("AREA", mChosenNum+","+mChosenId);
	}
	
	private void getChosenChildren(AreaNode parent)
	{
		if (parent == null)
			return;
		// A row reporting no checked children adds nothing.
		if (!parent.hasChecked()) 
			return;
		List<AreaNode> list = parent.getChildren();
		for(int i = 0; i < list.size(); i++)
		{
			AreaNode node = list.get(i);
			if (node.getCheck() == true)
			{
				mChosenNum++;
				// Joins without a leading comma: checked children with ids 7 and 9 give count 2
				// and "7,9".
				if (mChosenId.equals(""))
					mChosenId = node.getId();
				else
				{
					mChosenId += ",";
					mChosenId += node.getId();
				}
			}
		}
	}
	
	private void submit()
	{
		getChosenArea();
		// An empty id string means no checked child, so a toast is shown and the screen stays
		// open.
		if (mChosenId.equals(""))
		{
			ErrorUtils.showToastLong(this, R.string.area_project_none, null);
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("NUM", mChosenNum);
			intent.putExtra("IDS", mChosenId);
			// Result code 1 with NUM and IDS is what the caller reads as a selection.
			setResult(1, intent);
			finish();
		}
	}

	/**
	 * Enables save while at least one row is checked and disables it otherwise, stopping the scan
	 * at the first checked row.
	 */
	@Override //因adapter改变的时候
	public void onItemCheckChanged()
	{
		boolean check = false;
		for(int i = 0; i < mList.size(); i++)
		{
			AreaNode node = mList.get(i);
			if (node.getCheck() == true)
			{
				check = true;
				break;
			}
		}
		
		if (check)
			btn_save.setEnabled(true);
		else
			btn_save.setEnabled(false);	
	}
}
