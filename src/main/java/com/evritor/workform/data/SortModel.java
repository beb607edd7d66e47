/*
 * An empty subclass that adds nothing to SortBean from the sortlistview library.
 */
package com.evritor.workform.data;

import com.custom.view.sortlistview.SortBean;

public class SortModel extends SortBean{
}
