/*
 * Shows a bottom-anchored list of string choices with a title and a cancel button, sliding up from
 * below on show and down on dismiss. Callers fill the list with addItem or clearItem and set a
 * title before showing. The show callback then writes the title and refreshes the adapter, which
 * reads the same list. Tapping a row reports its position to the listener and dismisses; cancel
 * only dismisses.
 */
package com.evritor.workform.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zhzy.server.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet extends Dialog implements android.view.View.OnTouchListener, AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Receives the zero-based row position, which matches the order the items were added.
	 */
	public interface OnItemSelectedListener{
		public void onItemSelected(int index);
	}
	
	/**
	 * Default title, shown when setTitle is not called before the dialog is shown.
	 */
	private String mTitle = "标题";
	private View rootView;
	private TextView tv_title;
	private ListView mListView;
	private Button btn_cancel;
	private Context mContext;
	private List<String> mList;
	private SheetAdapter mAdapter;
	private OnItemSelectedListener mListener;
	
	public ActionSheet(Context context) {
		super(context, R.style.actionSheetStyle);
		// Gravity is set in the constructor, so the window sits at the screen bottom from its
		// first show.
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.mContext = context;
		// The list and adapter are created here rather than in onCreate, so addItem works on a
		// dialog that has never been shown.
		this.mList = new ArrayList<String>();
		mAdapter = new SheetAdapter();
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_actionsheet);
		
		rootView = findViewById(R.id.id_action_sheet);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.list_item);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(this);
		
		mListView.setAdapter(mAdapter);
		btn_cancel.setOnClickListener(this);
		
		// The title and rows are pushed into the views on every show, so setTitle or addItem calls
		// made between shows take effect at the next show.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				tv_title.setText(mTitle);
				mAdapter.notifyDataSetChanged();
				rootView.startAnimation(createTranslationInAnimation());
			}
		});
		
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				rootView.startAnimation(createTranslationOutAnimation());
			}
		});
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	/**
	 * Does not notify the adapter; the visible rows change only at the next show.
	 */
	public void clearItem(){
		mList.clear();
	}
	
	public void addItem(String item){
		mList.add(item);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener runs before dismiss. The dismiss listener also starts the slide-out
		// animation.
		if(mListener != null) mListener.onItemSelected(position);
		dismiss();
		rootView.startAnimation(createTranslationOutAnimation());
	}


	@Override
	public void onClick(View v) {
		dismiss();
		rootView.startAnimation(createTranslationOutAnimation());
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MOVE is consumed by returning true, so dragging does not scroll the list. Other
		// actions go to the dialog's own touch handling, which returns the result.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
	
	private Animation createTranslationInAnimation() {
		final int type = TranslateAnimation.RELATIVE_TO_SELF;
		// Offsets are fractions of the sheet's own size, and X stays at 0. Y runs from 1 to 0, so
		// a 400px-tall sheet starts 400px lower and rises into place over 300 ms.
		TranslateAnimation an = new TranslateAnimation(type, 0, type, 0, type, 1, type, 0);
		an.setDuration(300);
		return an;
	}
	
	private Animation createTranslationOutAnimation() {
		final int type = TranslateAnimation.RELATIVE_TO_SELF;
		TranslateAnimation an = new TranslateAnimation(type, 0, type, 0, type, 0, type, 1);
		an.setDuration(300);
		// Fill-after keeps the sheet at its end position, one full height down, once the animation
		// finishes.
		an.setFillAfter(true);
		return an;
	}
	
	/**
	 * Reads the dialog's mList directly, so the row count follows addItem and clearItem. Row
	 * content comes from getView only, not from getItem or getItemId.
	 */
	private class SheetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_item;
			// A recycled row carries its TextView in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_simple, null);
				tv_item = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(tv_item);
			} else {
				tv_item = (TextView) convertView.getTag();
			}
			
			// The last row gets its own rounded drawable; with 3 items, position 2 gets it. Every
			// row sets its background, because a recycled view may still carry the other drawable.
			if(position == mList.size()-1){
				tv_item.setBackground(mContext.getResources().getDrawable(R.drawable.round_button_sheet_item));
			}else{
				tv_item.setBackground(mContext.getResources().getDrawable(R.drawable.bg_normal_item));
			}
			
			tv_item.setText(mList.get(position));

			return convertView;
		}
		
	}

}
