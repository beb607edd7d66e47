/*
 * Shows a cached area node followed by its direct children, and refreshes that list from the cache
 * when ChosenAreaActivity returns. convert2List turns the node from CacheUtils.getAreaNode into
 * rows before init creates the adapter.
 */
package com.evritor.workform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evritor.workform.adapter.AreaChosenListAdapter;
import com.evritor.workform.data.AreaNode;
import com.evritor.workform.utils.CacheUtils;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseAreaDetailsActivity extends SwipeBackActivity {
	private AreaChosenListAdapter mAreaChosenListAdapter;
	private List<AreaNode> mList;
	
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_area_details);
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_search);		
		
		// Has to run before init, which hands mList to the adapter.
		convert2List(CacheUtils.getAreaNode());
		initTitleBar();
		init();
	}
	
	private void initTitleBar()
	{
		EditText et_search = (EditText) findViewById(R.id.et_search);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChooseAreaDetailsActivity.this.finish();
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ChooseAreaDetailsActivity.this, ChosenAreaActivity.class);
				startActivityForResult(intent, 1);
			}
		});

	}

	private void init()
	{
		mListView = (ListView) findViewById(R.id.list_area_details);
		
		mAreaChosenListAdapter = new AreaChosenListAdapter(this);
		mAreaChosenListAdapter.setList(mList);
		mListView.setAdapter(mAreaChosenListAdapter);
	}

	/**
	 * Rebuilds mList as the node followed by its direct children, without grandchildren; a null
	 * node gives an empty list.
	 */
	private void convert2List(AreaNode areaNode)
	{
		mList = new ArrayList<AreaNode>();
		if (areaNode == null)
			return;
		mList.add(areaNode);
		
		for(int i = 0; i < areaNode.getChildren().size(); i++)
		{
			AreaNode child = areaNode.getChildren().get(i);
			mList.add(child);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code counts here: the rows are rebuilt from whatever node the cache holds
		// now.
		if(requestCode==1){
			convert2List(CacheUtils.getAreaNode());
			mAreaChosenListAdapter.setList(mList);
			mAreaChosenListAdapter.notifyDataSetChanged();
		}
		
	}
	
	
}
