/*
 * Lists the direct children marked as checked under the area node cached in CacheUtils, reusing
 * the building-choice layout with its own title. When no node is cached, the list is empty.
 */
package com.evritor.workform;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.evritor.workform.adapter.AreaChosenListAdapter;
import com.evritor.workform.data.AreaNode;
import com.evritor.workform.utils.CacheUtils;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选区域：列出所选项目下已勾选的楼栋，可取消勾选
 */
public class ChosenAreaActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_building);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_chosen_area);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list holds the cached child nodes themselves, not copies.
		List<AreaNode> list = new ArrayList<AreaNode>();
		AreaNode areaNode = CacheUtils.getAreaNode();
		if (areaNode != null) {
			// Only one level is scanned, so a checked node below an unchecked child is not listed.
			for (AreaNode child : areaNode.getChildren()) {
				if (child.getCheck()) {
					list.add(child);
				}
			}
		}
		AreaChosenListAdapter adapter = new AreaChosenListAdapter(this);
		adapter.setList(list);
		((ListView) findViewById(R.id.list_building)).setAdapter(adapter);
	}
}
