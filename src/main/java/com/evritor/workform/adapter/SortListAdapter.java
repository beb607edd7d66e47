/*
 * Shows names grouped under alphabetic header letters, with search filtering and a
 * letter-to-position lookup for a side index. setList derives each model's sort letter from its
 * CharacterParser spelling, sorts with SortComparator, and keeps the result as the source list.
 * searchList filters that source and sorts the result into the displayed list. getView shows the
 * letter header only on the first row of each letter, using SectionIndexer methods that treat a
 * section as the letter's char code.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evritor.workform.data.SortModel;
import com.evritor.workform.utils.CharacterParser;
import com.evritor.workform.utils.SortComparator;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortListAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	/**
	 * The list currently displayed. It may be the same object as mSourceList when no filter is
	 * active.
	 */
	private List<SortModel> mList;
	/**
	 * Full sorted data set, used as the base for every search.
	 */
	private List<SortModel> mSourceList;
	private SortComparator mSortComparator;

	public SortListAdapter(Context context) {
		mContext = context;
		mSortComparator = new SortComparator();
	}

	public void setList(List<SortModel> list) {
		// fillData writes sort letters into the given models and returns the same list, so the
		// caller's list object is also sorted in place.
		mSourceList = fillData(list);
		Collections.sort(mSourceList, mSortComparator);
		mList = mSourceList;
		notifyDataSetChanged();
	}

	public void searchList(String name) {
		mList = filterData(name);
		// With a null or empty name, filterData returns mSourceList itself, so this sort runs on
		// the source list.
		Collections.sort(mList, mSortComparator);
		notifyDataSetChanged();
	}

	/**
	 * 根据首字母获取在列表中的位置
	 */
	public int getPositionByLetter(String letter) {
		// Only the first character is used. For example, "B" looks up section 66 and returns the
		// index of the first row lettered B, or -1 if there is none.
		int section = getPositionForSection(letter.charAt(0));
		return section;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_sort, null);
			holder = new ViewHolder();
			holder.tv_letter = (TextView)convertView.findViewById(R.id.tv_letter);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		SortModel sortModel = mList.get(position);
		if (sortModel != null) {
			if (isFirst(position)) { // 当前位置是否是该字母第一次出现的位置
				holder.tv_letter.setVisibility(View.VISIBLE);
				holder.tv_letter.setText(sortModel.getSortLetter());
			}else{ // 当前这个字母已经出现过了
				holder.tv_letter.setVisibility(View.GONE);
			}

			holder.tv_name.setText(sortModel.getSortName());
		}
		
		return convertView;
	}
	@Override
	public Object[] getSections() {
		// Returns null, so no section labels are offered through the indexer.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first displayed index whose sort letter begins with the
		// section char, or -1 if none does.
		for (int i = 0; i < getCount(); i++) {
			String sortLetter = mList.get(i).getSortLetter();
			char firstChar = sortLetter.charAt(0);
			if(firstChar == section){
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the row's letter, so 'A' gives 65 and '#' gives 35.
		return mList.get(position).getSortLetter().charAt(0);
	}

	public final class ViewHolder {
		private TextView tv_letter;
		private TextView tv_name;
	}

	/**
	 * 制作字母分组
	 */
	private List<SortModel> fillData(List<SortModel> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				SortModel sortModel = list.get(i);
				// The first character of the spelling, upper-cased, becomes the letter. Spelling
				// "zhang" gives "Z". A null spelling or a first character outside A to Z gives
				// "#".
				String spelling = CharacterParser.getInstance().getSpelling(sortModel.getSortName());
				String sortLetter = null;
				if (spelling != null) {
					sortLetter = spelling.substring(0, 1).toUpperCase();
				}
				if (sortLetter != null && sortLetter.matches("[A-Z]")) {
					sortModel.setSortLetter(sortLetter);
				} else {
					sortModel.setSortLetter("#");
				}
			}
		}
		return list;
	}

	/**
	 * 根据查询关键字筛选列表源
	 * @param filterStr 查询关键字
	 */
	private List<SortModel> filterData(String filterStr) {
		List<SortModel> filterList;
		if (filterStr == null || filterStr.equals("")
				|| mSourceList == null) {
			// No filter or no data returns the source list itself rather than a copy.
			filterList = mSourceList;
		} else {
			filterList = new ArrayList<SortModel>();
			for (SortModel sortModel : mSourceList) {
				String name = sortModel.getSortName();
				// Keeps a model if the filter is a case-sensitive substring of its name, or a
				// prefix of its spelling. For example, "zh" matches a name spelled "zhang".
				if (name.indexOf(filterStr.toString()) != -1
						|| CharacterParser.getInstance().getSpelling(name)
						.startsWith(filterStr)) {
					filterList.add(sortModel);
				}
			}
		}
		return filterList;
	}

	/**
	 * 判断当前分类中第一出现的位置
	 * @param position
	 * @return
	 */
	private boolean isFirst(int position) {
		// Maps the row to its letter code and then back to that letter's first index. The header
		// shows only where the two match, and each call scans the list.
		int section = getSectionForPosition(position);
		int fristPos = getPositionForSection(section);
		return position == fristPos;
	}
}
