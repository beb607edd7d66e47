/*
 * Orders SortModel entries by sort letter, placing "@" before all other letters and "#" after
 * them.
 */
package com.evritor.workform.utils;

import com.evritor.workform.data.SortModel;

import java.util.Comparator;

public class SortComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {

        if(o1.getSortLetter().equals(o2.getSortLetter())){
            return 0;
        }
        else if(o1.getSortLetter().equals("@")||o2.getSortLetter().equals("#")){
            return -1;
        }
        else if(o1.getSortLetter().equals("#")||o2.getSortLetter().equals("@")){
            return 1;
        }
        else {
            return o1.getSortLetter().compareTo(o2.getSortLetter());
        }
    }
}
