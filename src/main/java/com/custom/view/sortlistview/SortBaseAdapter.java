/*
 * Backs a ListView with items grouped under the upper-case first letter of their spelling, with a
 * "#" group last, and filters them by name, spelling or initials. setList runs fillData to fill in
 * each bean's spelling, initials and sort letter, keeps the result as mSourceList and sorts it
 * with SortComparator. searchList filters that source into mList and sorts it again. getCount,
 * getView and the section methods all read mList, and a row shows its letter header only when
 * isFirst finds it is the first row of its letter. scrollToLetter and getLetters let a side index
 * list those groups and jump to them.
 */
package com.custom.view.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evritor.workform.utils.CharacterParser;
import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按首字母排序的列表适配器
 */
public class SortBaseAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Full prepared list from the last setList; every search filters from this list, not from the
	 * current mList.
	 */
	private List<SortBean> mSourceList;
	/**
	 * List currently displayed; after setList, or after a search with an empty key, it is the same
	 * object as mSourceList, so sorting it also reorders the source.
	 */
	private List<SortBean> mList;
	private SortComparator mSortComparator;
	private Context mContext;
	private ListView mListView;
	
	public SortBaseAdapter(Context context,ListView listView) {
		this.mContext = context;
		this.mListView = listView;
		mSortComparator = new SortComparator();
	}
	
	/** 
	 * @param list 数据
	 * 设置填充数据 
	 */
	public void setList(List<? extends SortBean> list){
		mSourceList = fillData(list);
		mList = mSourceList;
		if(mList != null){
			// Sorting in place makes rows with the same letter adjacent, which isFirst and
			// getPositionForSection depend on.
			Collections.sort(mList, mSortComparator);
		}
		notifyDataSetChanged();
	}
	
	/** 
	 * @param searchKey 关键字可以为汉字也可以为拼音
	 * 搜索并更新listView
	 */
	public void searchList(String searchKey){
		// filterData returns the source list itself for a null or empty key, so clearing the
		// search brings back every item.
		mList = filterData(mSourceList, searchKey);
		if(mList != null){
			Collections.sort(mList, mSortComparator);
		}
		notifyDataSetChanged();
		if(mListView != null){
			// Jumping back to the top keeps the list from staying at an old scroll position that
			// may be past the end of the shorter filtered list.
			mListView.setSelection(0);
		}
	}
	
	/** 
	 * @param letter 标记
	 * 按照首字母快速定位
	 */
	public void scrollToLetter(String letter){
		if(letter != null && !letter.equals("")){
			// Only the first character counts, so "B" becomes the char 'B' and is matched against
			// each row's sort letter; -1 means no row has that letter.
			int position = getPositionForSection(letter.charAt(0));
			if(position != -1 && mListView != null){
				mListView.setSelection(position);
			}
		}
	}
	
	/** 
	 * 获取所有首字母 
	 */
	public String[] getLetters(){
		if(mList != null && mList.size() != 0){
			List<String> letterList = new ArrayList<String>();
			for(int position = 0;position < mList.size();position++){
				SortBean bean = mList.get(position);
				// Collecting only the first row of each group yields each letter once, in display
				// order; for example rows A,A,B,# give [A, B, #].
				if(bean != null && isFirst(position)){
					letterList.add(bean.getSortLetter());
				}
			}
			return letterList.toArray(new String[letterList.size()]);
		}
		// Returns null, not an empty array, when nothing is displayed.
		return null;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered, and the holder stored in
			// the tag spares later findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_sort, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_letter = (TextView)convertView.findViewById(R.id.tv_letter);
			viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		SortBean bean = mList.get(position);
		if(bean != null){
			// The header is shown only on its group's first row and set to GONE otherwise, because
			// a recycled view may still show a header from an earlier row.
			if(isFirst(position)){
				viewHolder.tv_letter.setVisibility(View.VISIBLE);
				viewHolder.tv_letter.setText(bean.getSortLetter());
			}else{
				viewHolder.tv_letter.setVisibility(View.GONE);
			}
			
			viewHolder.tv_name.setText(bean.getSortName());
		}
		
		return convertView;
	}
	
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan of the displayed list for the first row whose sort letter starts with the
		// given char; sectionIndex is a character code here, not an index into getSections, which
		// returns null.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mList.get(i).getSortLetter();
			char firstChar = sortStr.charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the sort letter's char code, for example 'B' gives 66, which
		// getPositionForSection accepts back.
		return mList.get(position).getSortLetter().charAt(0);
	}
	
	/** 
	 * @param datas
	 * @return    
	 * 填充数据并生成拼音和首字母，数据为空时返回null
	 */
	private List<SortBean> fillData(List<? extends SortBean> datas){
		// Null is returned for empty input, and getCount treats a null list as zero rows.
		if(datas == null || datas.size() < 1){
			return null;
		}
		List<SortBean> sortList = new ArrayList<SortBean>();
        // 汉字转换成拼音
        for (int i = 0; i < datas.size(); i++) {
        	SortBean sortBean = datas.get(i);
        	if(sortBean == null){
        		continue;
        	}
        	
        	String spelling = sortBean.getSpelling();
        	// An existing spelling is kept; only beans without one get their spelling and initials
        	// computed from their name.
        	if(spelling != null && !spelling.equals("")){
        		
        	}else{
        		String[] spellingInitial = CharacterParser.getInstance().getSpellingInitial(sortBean.getSortName());
        		if(spellingInitial != null){
        			// Element 0 of the parser's result is stored as the spelling and element 1 as
        			// the initials.
        			sortBean.setSpelling(spellingInitial[0]);
        			sortBean.setInitial(spellingInitial[1]);
        		}
        	}
        	
        	//获取首字母转码
        	String firstLetter = null;
        	spelling = sortBean.getSpelling();
        	if(spelling != null && !spelling.equals("")){
        		firstLetter = spelling.substring(0,1).toUpperCase();
        	}
        	//正则判断首字母是否是字母
        	if(firstLetter != null && firstLetter.matches("[A-Z]")){
        		sortBean.setSortLetter(firstLetter);
        	}else{
        		sortBean.setSortLetter("#");
        	}
        	
        	sortList.add(sortBean);
        }
        
        return sortList;
	}
	
	/** 
	 * @param datas 原始数据
	 * @param filterStr 过滤字符串
	 * @return
	 * 根据关键词过滤 
	 */
	private List<SortBean> filterData(List<SortBean> datas,String filterStr){
		// A null or empty key returns the same list object unchanged rather than a copy.
		if(datas == null || datas.size() < 1 || filterStr == null || filterStr.equals("")){
			return datas;
		}
		
		List<SortBean> filterList = new ArrayList<SortBean>();
		for (SortBean sortBean : datas) {
			if(sortBean == null){
        		continue;
        	}
			
			String spelling = sortBean.getSpelling();
        	// Spelling and initials are computed again from the name when either one is missing,
        	// so such beans can still match by pinyin or initials.
        	if(spelling != null && !spelling.equals("")){
        		String initial = sortBean.getInitial();
        		if(initial != null && !initial.equals("")){
        			
        		}else{
        			String[] spellingInitial = CharacterParser.getInstance().getSpellingInitial(sortBean.getSortName());
            		if(spellingInitial != null){
            			sortBean.setSpelling(spellingInitial[0]);
            			sortBean.setInitial(spellingInitial[1]);
            		}
        		}
        	}else{
        		String[] spellingInitial = CharacterParser.getInstance().getSpellingInitial(sortBean.getSortName());
        		if(spellingInitial != null){
        			sortBean.setSpelling(spellingInitial[0]);
        			sortBean.setInitial(spellingInitial[1]);
        		}
        	}
        	if(searchPicker(sortBean,filterStr)){
        		filterList.add(sortBean);
        	}
		}
		
		return filterList;
		
	}
	
	/** 
	 * @param position
	 * @return
	 * 判断是否为首
	 */
	private boolean isFirst(int position){
		int section = getSectionForPosition(position);
		// A row is first of its group when the first position holding its letter is the row
		// itself; for letters A,A,B, position 1 maps to 'A', whose first position is 0, so it is
		// not first.
		return position == getPositionForSection(section);
	}
	
	/**
	 * @param sortBean 单条数据
	 * @param searchKey 关键字可以为汉字也可以为拼音
	 * @return
	 * 查询匹配
	 */
	private boolean searchPicker(SortBean sortBean,String searchKey){
		if(sortBean == null || searchKey == null || searchKey.equals("")){
			return false;
		}
		
		String name = sortBean.getSortName();
		
		// The raw key is first tried against the name as given, so Chinese characters match
		// directly; only after that is it lowercased and tried as a substring of the spelling and
		// then of the initials.
		if (name != null && name.indexOf(searchKey) != -1) {
			return true;
		}else{
			searchKey = searchKey.toLowerCase();
			String spelling = sortBean.getSpelling() == null ? null : sortBean.getSpelling().toLowerCase();
			if(spelling != null && spelling.contains(searchKey)){
				return true;
			}else{
				String initial = sortBean.getInitial() == null ? null : sortBean.getInitial().toLowerCase();
				if(initial != null && initial.contains(searchKey)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Holds the two row views found once for each inflated row.
	 */
	public final class ViewHolder {
		private TextView tv_letter;
		private TextView tv_name;
	}
}
