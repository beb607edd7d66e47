/*
 * Orders beans by their sort letter and places "#" after every letter group. For example,
 * comparing "#" with "A" returns 1, so "#" sorts later, while "A" against "B" falls through to
 * string comparison. A null bean or a null letter makes the pair compare as equal.
 */
package com.custom.view.sortlistview;

import java.util.Comparator;

/**
 * A-Z排序，"#"排在最后
 */
public class SortComparator implements Comparator<SortBean> {

	@Override
	public int compare(SortBean lhs, SortBean rhs) {
		
		if(lhs != null && rhs != null && lhs.getSortLetter() != null && rhs.getSortLetter() != null){
			if("#".equals(lhs.getSortLetter()) && !"#".equals(rhs.getSortLetter())){
				return 1;
			}else if(!"#".equals(lhs.getSortLetter()) && "#".equals(rhs.getSortLetter())){
				return -1;
			}else{
				return lhs.getSortLetter().compareTo(rhs.getSortLetter());
			}
		}
		
		return 0;
	}

}
