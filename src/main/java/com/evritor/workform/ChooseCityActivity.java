/*
 * Shows the city list that ChooseAreaActivity cached and returns the clicked row's index. The
 * result carries POSITION with code 1, and ChooseAreaActivity reads it as an index into its own
 * city list, so both screens rely on the same list in the same order.
 */
package com.evritor.workform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.adapter.CityListAdapter;
import com.evritor.workform.data.AreaNode;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.LogUtils;
import com.zhzy.server.R;

import java.util.List;

public class ChooseCityActivity extends SwipeBackActivity implements CityListAdapter.OnChildClickListener {
	private CityListAdapter mCityListAdapter;
	private List<AreaNode> mList;
	
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);	
		
		// The list ChooseAreaActivity put in the cache just before starting this screen.
		mList = CacheUtils.getAreaList();
		
		initTitleBar();
		init();

	}
	
	private void initTitleBar()
	{
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		
		tv_title.setText(R.string.title_choose_city);
		
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChooseCityActivity.this.finish();
			}
		});

	}

	private void init()
	{
		mListView = (ListView) findViewById(R.id.list_city);

		mCityListAdapter = new CityListAdapter(this);
		mCityListAdapter.setOnChildClickListener(this);
		mCityListAdapter.setList(mList);
		mListView.setAdapter(mCityListAdapter);
	}

	@Override
	public void onChildClick(int position)
	{
		LogUtils.e("CLICK", "position:"+position);
		Intent intent=new Intent();
		intent.putExtra("POSITION", position);
		setResult(1,intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		// Removes the cached city list from CacheUtils when this screen is left, so the list is
		// not kept in the cache afterwards; a screen made anew, as on turning, still reads it.
		if (isFinishing()) {
			CacheUtils.setAreaList(null);
		}
		// Drops this screen's own reference whether or not it is finishing.
		mList = null;
		super.onDestroy();
	}

	
}
