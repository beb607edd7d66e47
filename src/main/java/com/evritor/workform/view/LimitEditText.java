/*
 * An EditText whose maximum length is set in code through a single length filter.
 */
package com.evritor.workform.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 限制字数的输入框
 */
public class LimitEditText extends EditText {

	public LimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This replaces every filter set before, including one from an XML length attribute.
	 */
	public void setCountLimit(int count) {
		setFilters(new InputFilter[] {new InputFilter.LengthFilter(count)});
	}
}
