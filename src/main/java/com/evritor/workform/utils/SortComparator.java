package com.evritor.workform.utils;

import com.evritor.workform.data.SortModel;

import java.util.Comparator;

/**
 * "@" sorts before everything and "#" after everything; other letters sort by String order.
 */
public class SortComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {

        // If both are "@", or both are "#", this returns -1 either way, which breaks the
        // Comparator contract for equal elements.
        if(o1.getSortLetter().equals("@")||o2.getSortLetter().equals("#")){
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
