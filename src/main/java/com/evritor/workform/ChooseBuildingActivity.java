/*
 * Lists the children of the area node that ChooseAreaActivity put in CacheUtils and returns the
 * checked ones. The save button starts disabled, and onItemCheckChanged enables it while any row
 * is checked. submit then gathers the checked ids and ends with result code 1, which
 * ChooseAreaActivity passes on to its own caller.
 */
package com.evritor.workform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.adapter.ProjectListAdapter;
import com.evritor.workform.data.AreaNode;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.LogUtils;
import com.zhzy.server.R;

import java.util.List;

public class ChooseBuildingActivity extends SwipeBackActivity implements ProjectListAdapter.OnItemCheckChangedListener {
	private ProjectListAdapter mProjectListAdapter;
	private List<AreaNode> mList;
	private AreaNode mAreaNode;
	
	private ListView mListView;
	private Button btn_save;
	
	private String mChosenId;
	private int mChosenNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_building);
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);	
		
		// Relies on a node having been cached before this screen starts; ChooseAreaActivity caches
		// only nodes with children.
		mAreaNode = CacheUtils.getAreaNode();
		mList = mAreaNode.getChildren();
		
		initTitleBar();
		init();
	}
	
	private void initTitleBar()
	{
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		
		btn_save = (Button) findViewById(R.id.btn_save);
		
		// The title is the building name from the node's info, so the node has to carry info.
		tv_title.setText(mAreaNode.getInfo().getBuildName());
		
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChooseBuildingActivity.this.finish();
			}
		});
		
		btn_save.setVisibility(View.VISIBLE);
		// Stays disabled until something is checked.
		btn_save.setEnabled(false);
		btn_save.setText(R.string.title_ok);
		btn_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
	}

	private void init()
	{
		mListView = (ListView) findViewById(R.id.list_building);

		mProjectListAdapter = new ProjectListAdapter(this);
		mProjectListAdapter.setOnItemCheckChangedListener(this);
		mProjectListAdapter.setList(mList);
		mListView.setAdapter(mProjectListAdapter);
	}

	/**
	 * Counts checked rows and joins their ids with commas: rows with ids 4 and 8 checked give NUM
	 * 2 and IDS "4,8", while none checked leaves an empty string.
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
				mChosenNum++;
				if (mChosenId.equals(""))
					mChosenId = node.getId();
				else
				{
					mChosenId += ",";
					mChosenId += node.getId();
				}
			}
		}
		LogUtils.d("AREA", mChosenNum+","+mChosenId);
	}

	private void submit()
	{
		getChosenArea();
		// No row is checked, so a toast is shown and the screen stays open.
		if (mChosenId.equals(""))
		{
			ErrorUtils.showToastLong(ChooseBuildingActivity.this, R.string.area_project_none, null);
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("NUM", mChosenNum);
			intent.putExtra("IDS", mChosenId);
			setResult(1, intent);
			finish();
		}
	}

	/**
	 * Re-scans all rows on every check change and stops at the first checked one.
	 */
	@Override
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
