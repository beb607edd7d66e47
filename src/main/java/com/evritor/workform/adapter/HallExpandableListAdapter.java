/*
 * Feeds an ExpandableListView with group headers and work-item child rows, where each group's type
 * decides which labels and buttons a child row shows. Callers pass two parallel lists to setList,
 * with mChildren.get(i) holding the children of mGroup.get(i). The list view then asks for counts
 * and row views, and expandAll opens each group. Row views are recycled through holders kept in
 * the view tag, so each type branch sets the visibility of the optional views it handles. Row and
 * button clicks go through MyOnClickListener, which forwards the positions, an action code and the
 * child data to the single registered OnItemClickListener.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritor.workform.data.HallChildInfo;
import com.evritor.workform.data.HallGroupInfo;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

import java.util.List;

public class HallExpandableListAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "HallExpandableListAdapter";
	/** 点击 */
	public static final int ACTION_CLICK = 0;
	/** 拒绝 */
	public static final int ACTION_REJECT = 1;
	/** 承接 */
	public static final int ACTION_ACCEPT = 2;   
	/** 抢占 */
	public static final int ACTION_GRAB = 3;
	/** 接单 */
	public static final int ACTION_TAKE = 4;
	
	/**
	 * Group headers, index-aligned with mChildren: entry i of one list belongs with entry i of the
	 * other.
	 */
	private List<HallGroupInfo> mGroup;
	/**
	 * Child rows per group. A null inner list makes getChildrenCount report zero for that group.
	 */
	private List<List<HallChildInfo>> mChildren;
	private LayoutInflater mLayoutInflater;
	/**
	 * May be null, in which case clicks are dropped in MyOnClickListener.onClick.
	 */
	private OnItemClickListener mListener;
	/**
	 * Used to read the price prefix and postfix strings when binding grab-type rows.
	 */
	private Context mContext;
	
	public HallExpandableListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Stores the references as given and does not call notifyDataSetChanged, so a caller that
	 * replaces data on a list already shown has to notify the adapter itself.
	 */
	public void setList(List<HallGroupInfo> group, List<List<HallChildInfo>> children) {
		mGroup = group;
		mChildren = children;
	}
	
	@Override
	public int getGroupCount() {
		// Returns zero before setList is called or when it is given null.
		return mGroup != null ? mGroup.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: if the outer list is set but get(2) is null, group 2 reports 0 children and
		// shows as a header with no rows.
		return (mChildren != null && mChildren.get(groupPosition) != null) ? 
				mChildren.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null; the view methods read mGroup and mChildren directly instead of going
		// through getGroup or getChild.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only unique within its group, because it is the child position alone.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			// The view is inflated without a parent. Newly created views get a holder stored as
			// their tag, so recycled views can skip the findViewById lookups.
			convertView = mLayoutInflater.inflate(R.layout.layout_list_item_hall_group, null);
			holder = new GroupViewHolder();
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder)convertView.getTag();
		}
		
		HallGroupInfo groupInfo = mGroup.get(groupPosition);
		if (groupInfo != null) {
			// The count comes from the group's own getSize, not from the child list. For example,
			// title "A" with size 3 shows "A（3）".
			holder.tv_title.setText(groupInfo.getTitle() + "（" + groupInfo.getSize() + "）");
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.layout_list_item_hall_child, null);
			holder = new ChildViewHolder();
            
			holder.v_item = convertView.findViewById(R.id.id_hall_item);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_hall_name);
			holder.iv_have_picture = (ImageView)convertView.findViewById(R.id.iv_have_picture);
			holder.tv_addr = (TextView)convertView.findViewById(R.id.tv_hall_addr);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_hall_time);
			holder.tv_turn = (TextView)convertView.findViewById(R.id.tv_hall_turn);
			holder.tv_handling = (TextView)convertView.findViewById(R.id.tv_hall_dealing);
			holder.tv_status = (TextView)convertView.findViewById(R.id.tv_hall_status);
			holder.tv_price = (TextView)convertView.findViewById(R.id.tv_hall_price);
			holder.btn_reject = (Button)convertView.findViewById(R.id.btn_cancel);
			holder.btn_accept = (Button)convertView.findViewById(R.id.btn_ok);
			holder.btn_grab = (Button)convertView.findViewById(R.id.btn_grab);
			holder.btn_take = (Button)convertView.findViewById(R.id.btn_accept);
			
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		
		HallGroupInfo groupInfo = mGroup.get(groupPosition);
		// Both lookups index the lists directly, so the positions must match the lists passed to
		// setList.
		HallChildInfo childInfo = mChildren.get(groupPosition).get(childPosition);
		if (childInfo != null) {
			holder.tv_name.setText(childInfo.getSubject());			
			
			holder.tv_addr.setText(childInfo.getAddress());
			// If the formatted plan start time is null or empty, only the label is shown.
			// Otherwise they are joined with a full-width colon, so label "L" and time "T" give
			// "L：T".
			String time = Utils.formatTime2(childInfo.getPlanStartTime());
			if (time != null && !time.equals("")) {
				holder.tv_time.setText(childInfo.getLable() + "：" + time);
			} else {
				holder.tv_time.setText(childInfo.getLable());
			}
			
			LogUtils.i(TAG, "是否有图片显示: " + childInfo.getImgFlag());
			// Only the exact string "1" shows the picture icon. Null or any other flag hides it.
			if ("1".equals(childInfo.getImgFlag())) {
				holder.iv_have_picture.setVisibility(View.VISIBLE);
			} else {
				holder.iv_have_picture.setVisibility(View.GONE);
			}
			
			
			// A new listener is attached on every bind, so a recycled row reports its current
			// positions and child rather than those from an earlier bind.
			holder.v_item.setOnClickListener(new MyOnClickListener(groupPosition, childPosition, ACTION_CLICK, childInfo));
			
			// Type 1 shows the handler text with reject and accept buttons. Type 2 shows take or
			// grab depending on the work-order type. Type 3 shows handler and status with no
			// buttons.
			int type = groupInfo.getType();
			//承接：拒绝、承接
			if (type == 1) {
				holder.tv_turn.setVisibility(View.VISIBLE);
				holder.tv_handling.setVisibility(View.GONE);
				holder.tv_status.setVisibility(View.GONE);
				holder.tv_price.setVisibility(View.GONE);
				
				holder.btn_reject.setVisibility(View.VISIBLE);
				holder.btn_accept.setVisibility(View.VISIBLE);
				holder.btn_grab.setVisibility(View.GONE);
				holder.btn_take.setVisibility(View.GONE);
				
				holder.tv_turn.setText(childInfo.getHandleBy());
				holder.btn_reject.setOnClickListener(new MyOnClickListener(groupPosition, childPosition, ACTION_REJECT, childInfo));
				holder.btn_accept.setOnClickListener(new MyOnClickListener(groupPosition, childPosition, ACTION_ACCEPT, childInfo));
				
			}
			//接单或抢占
			else if (type == 2) {
				holder.tv_turn.setVisibility(View.GONE);
				holder.tv_handling.setVisibility(View.GONE);
				holder.tv_status.setVisibility(View.GONE);
				
				holder.btn_reject.setVisibility(View.GONE);
				holder.btn_accept.setVisibility(View.GONE);
				
				// Work-order type "1" shows only the take button and hides the price.
				if ("1".equals(childInfo.getWoType())) {
					holder.tv_price.setVisibility(View.GONE);
					holder.btn_grab.setVisibility(View.GONE);
					holder.btn_take.setVisibility(View.VISIBLE);
					holder.btn_take.setOnClickListener(new MyOnClickListener(groupPosition, childPosition, ACTION_TAKE, childInfo));
					
				} else if ("2".equals(childInfo.getWoType()) ||
						"5".equals(childInfo.getWoType())) {
					holder.tv_price.setVisibility(View.VISIBLE);
					holder.btn_grab.setVisibility(View.VISIBLE);
					holder.btn_take.setVisibility(View.GONE);
					// The price text is filled only when Utils.parseFloat of the money is above
					// zero. Otherwise, for example with money "0", the price view stays visible
					// but empty.
					if (Utils.parseFloat(childInfo.getMoney()) > 0) {
						holder.tv_price.setText(mContext.getResources().getString(R.string.hall_price_prefix) + childInfo.getMoney() + mContext.getResources().getString(R.string.hall_price_postfix));
					} else {
						holder.tv_price.setText("");
					}
					holder.btn_grab.setOnClickListener(new MyOnClickListener(groupPosition, childPosition, ACTION_GRAB, childInfo));
				} else {
					// Any other work-order type in a type-2 group shows no action button and no
					// price.
					holder.tv_price.setVisibility(View.GONE);
					holder.btn_grab.setVisibility(View.GONE);
					holder.btn_take.setVisibility(View.GONE);
				}
			}
			//不操作，显示处理人、状态
			else if (type == 3) {
				holder.tv_turn.setVisibility(View.GONE);
				holder.tv_handling.setVisibility(View.VISIBLE);
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.tv_price.setVisibility(View.GONE);
				
				holder.btn_reject.setVisibility(View.GONE);
				holder.btn_accept.setVisibility(View.GONE);
				holder.btn_grab.setVisibility(View.GONE);
				holder.btn_take.setVisibility(View.GONE);

				// The same getHandleBy value shown in the transfer field for type 1 appears here
				// in the handler field.
				holder.tv_handling.setText(childInfo.getHandleBy());
				holder.tv_status.setText(childInfo.getWoStatusStr());
			}
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows be selected and clicked in the list view.
		return true;
	}

	
	/**
	 * Expands groups 0 through getGroupCount() - 1, so it only covers data already passed to
	 * setList. It does nothing when the view is null or there are no groups.
	 */
	public void expandAll(ExpandableListView listView) {
		if (listView != null) {
			int groupCount = getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				listView.expandGroup(i);
			}
		}
	}
	
	public interface OnItemClickListener {
		/**
		 * 回调函数
		 * @param groupPosition	分组名称position
		 * @param childPosition 子item的position
		 * @param action		0：全局点击，1：拒绝，2:承接，3:抢占，4:接单
		 * @param childInfo		子item的数据
		 */
		public void onItemClick(int groupPosition, int childPosition,
				int action, HallChildInfo childInfo);
	}
	
	/**
	 * Captures the positions, action and child at bind time, but reads mListener at click time, so
	 * a listener set after binding still receives the clicks.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int mGroupPosition;
		private int mChildPosition;
		private int mAction;
		private HallChildInfo mInfo;
		
		public MyOnClickListener(int groupPosition, int childPosition,
				int action, HallChildInfo info) {
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
			mAction = action;
			mInfo = info;
		}
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onItemClick(mGroupPosition, mChildPosition, mAction, mInfo);
			}
		}
	}
	
	/**
	 * Cached in the group view's tag and reused for recycled views.
	 */
	private final class GroupViewHolder {
		//标题名称
		private TextView tv_title;
	}
	
	/**
	 * Cached in the child view's tag. It holds every optional view so that each type branch can
	 * toggle them.
	 */
	private final class ChildViewHolder {
		//item布局
		private View v_item;
		
		//标题
		private TextView tv_name;
		//地址
		private TextView tv_addr;
		//时间
		private TextView tv_time;
		//照片显示
		private ImageView iv_have_picture;
		//价格
		private TextView tv_price;
		//转单
		private TextView tv_turn;
		//处理人
		private TextView tv_handling;
		//状态
		private TextView tv_status;
		//拒绝
		private Button btn_reject;
		//承接
		private Button btn_accept;
		//抢占
		private Button btn_grab;
		//接单
		private Button btn_take;
	}
}
