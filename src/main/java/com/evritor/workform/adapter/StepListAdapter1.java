/*
 * A variant of the step timeline adapter without new-description markup parsing. The date is
 * wrapped in full-width parentheses, the timeline uses separate first and normal point views, and
 * the action buttons sit in a two-column grid of fixed pixel sizes. Callers set the rows with
 * setList and, for action mode, call setAction, setActionList and setActionListener; setActionList
 * must come before any bind with hasAction true, because setActionView iterates mActions.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritor.workform.ImageShowerActivity;
import com.evritor.workform.data.RetTicketDetails;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

import java.util.List;

public class StepListAdapter1 extends BaseAdapter {

	private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<RetTicketDetails.TickteStep> mList;
    private List<RetTicketDetails.TicketActionNew> mActions;
    /**
     * When true, row 0 hosts the action buttons and the first real step moves to row 1.
     */
    private boolean hasAction = false;
    private View.OnClickListener mListener;

    public StepListAdapter1(Context context) {
        super();
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<RetTicketDetails.TickteStep> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView never runs before setList.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater
                    .inflate(R.layout.layout_list_item_step1, null);
            holder = new ViewHolder();
            holder.v_line_up = convertView.findViewById(R.id.tv_cutline_up);
            holder.v_line_down = convertView.findViewById(R.id.tv_cutline_down);
            holder.v_point_first = convertView.findViewById(R.id.tv_point_first);
            holder.v_point_normal = convertView
                    .findViewById(R.id.tv_point_normal);
            holder.v_line_divider = convertView
                    .findViewById(R.id.tv_cutline_divider);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_step_name);
            holder.tv_date = (TextView) convertView
                    .findViewById(R.id.tv_step_time);
            holder.tv_desc = (TextView) convertView
                    .findViewById(R.id.tv_step_desc);
            holder.rat_score = (RatingBar) convertView
                    .findViewById(R.id.rat_score);
            holder.v_pics = convertView.findViewById(R.id.id_pic);
            holder.iv_pic = new ImageView[3];
            holder.iv_pic[0] = (ImageView) convertView
                    .findViewById(R.id.iv_pic1);
            holder.iv_pic[1] = (ImageView) convertView
                    .findViewById(R.id.iv_pic2);
            holder.iv_pic[2] = (ImageView) convertView
                    .findViewById(R.id.iv_pic3);
            holder.v_action = (ViewGroup) convertView
                    .findViewById(R.id.id_action_content);
            holder.v_step = convertView.findViewById(R.id.id_step_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last row hides its down line and divider so the timeline ends at the final step.
        if(position == mList.size() - 1) {
            holder.v_line_down.setVisibility(View.GONE);
            holder.v_line_divider.setVisibility(View.GONE);
        } else {
            holder.v_line_down.setVisibility(View.VISIBLE);
            holder.v_line_divider.setVisibility(View.VISIBLE);
        }
        // In action mode, row 0 hides both points and shows the buttons; row 1 is the first real
        // step and gets the first-point marker, and later rows get the normal marker.
        if (hasAction == true) {
            if (position == 0) {
                holder.v_line_up.setVisibility(View.INVISIBLE);
                holder.v_point_first.setVisibility(View.GONE);
                holder.v_point_normal.setVisibility(View.GONE);
                holder.v_line_divider.setVisibility(View.GONE);

                holder.v_action.setVisibility(View.VISIBLE);
                holder.v_step.setVisibility(View.GONE);
            } else if (position == 1) {
                holder.v_line_up.setVisibility(View.VISIBLE);
                holder.v_point_first.setVisibility(View.VISIBLE);
                holder.v_point_normal.setVisibility(View.GONE);

                holder.v_action.setVisibility(View.GONE);
                holder.v_step.setVisibility(View.VISIBLE);
            } else {
                holder.v_line_up.setVisibility(View.VISIBLE);
                holder.v_point_first.setVisibility(View.GONE);
                holder.v_point_normal.setVisibility(View.VISIBLE);

                holder.v_action.setVisibility(View.GONE);
                holder.v_step.setVisibility(View.VISIBLE);
            }
            // The button grid is rebuilt on every bind in action mode, even for rows whose action
            // container is GONE.
            setActionView(holder.v_action);
        } else {
            // Without actions, row 0 is the first step, so it gets the first-point marker and an
            // INVISIBLE up line that keeps its space.
            if (position == 0) {
                holder.v_line_up.setVisibility(View.INVISIBLE);
                holder.v_point_first.setVisibility(View.VISIBLE);
                holder.v_point_normal.setVisibility(View.GONE);
            } else {
                holder.v_line_up.setVisibility(View.VISIBLE);
                holder.v_point_first.setVisibility(View.GONE);
                holder.v_point_normal.setVisibility(View.VISIBLE);
            }
        }
        
        RetTicketDetails.TickteStep info = mList.get(position);
        if (info != null) {
            holder.tv_name.setText(info.getStepName());
            // Uses Utils.getDateTime, not formatTime, and wraps the result in full-width
            // parentheses.
            holder.tv_date.setText("（" + Utils.getDateTime(info.getTime())
                    + "）");
            String desc = info.getDescription();
            if (desc != null && !desc.equals("")) {
                holder.tv_desc.setVisibility(View.VISIBLE);
                holder.tv_desc.setText(desc);
            } else {
                holder.tv_desc.setVisibility(View.GONE);
            }
            String score = info.getScore();
            if (score != null && !score.equals("")) {
                holder.rat_score.setVisibility(View.VISIBLE);
                holder.rat_score.setRating(Utils.parseFloat(score));
            } else {
                holder.rat_score.setVisibility(View.GONE);
            }
            // Fills at most three slots from the comma list; empty or literal "null" entries hide
            // their slot, and extra URLs are ignored.
            String[] url = parseImageList(info.getImg());
            if (url != null && url.length != 0) {
                holder.v_pics.setVisibility(View.VISIBLE);
                for (int i = 0; i < holder.iv_pic.length; i++) {
                    String imgUrl = null;
                    if (url.length > i) {
                        imgUrl = url[i];
                    }
                    if (imgUrl != null && !imgUrl.equals("") && !imgUrl.equals("null")) {
                        holder.iv_pic[i].setVisibility(View.VISIBLE);
                        ImageLoadUtils.getInstance().asyncLoadImage(imgUrl,
                                holder.iv_pic[i],
                                R.drawable.pic_smallpicplaceholder);
                        // The URL is captured per bind and the listener replaced every time, so a
                        // recycled view opens its current image.
                        final String s = imgUrl;
                        holder.iv_pic[i]
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext,
                                                ImageShowerActivity.class);
                                        intent.putExtra("URL", s);
                                        mContext.startActivity(intent);
                                    }
                                });
                    } else {
                        holder.iv_pic[i].setVisibility(View.GONE);
                    }
                }
            } else {
                holder.v_pics.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
    /**
     * Splits a comma list; null or "" gives null, and trailing empty pieces are dropped by
     * String.split.
     */
    private String[] parseImageList(String images) {
        String[] ret = null;
        if (images != null && !images.equals("")) {
            ret = images.split(",");
        }
        
        return ret;
    }
    public void setAction(boolean hasAction) {
        this.hasAction = hasAction;

    }

    public void setActionList(List<RetTicketDetails.TicketActionNew> list) {
        mActions = list;
    }

    public void setActionListener(View.OnClickListener listener) {
        mListener = listener;
    }


    /**
     * Places the buttons in two columns using fixed pixel sizes: each is 200 px wide, columns are
     * 245 px apart, and rows are h+25 px apart. Index 3 lands in row 1, column 1, at topMargin
     * h+25 and leftMargin 245.
     */
    private void setActionView(ViewGroup v) {
        int color = mContext.getResources().getColor(R.color.theme_white);
        int w = 200;
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.margin_normal_item_height);
        float textSize = 16;
        // Clearing first keeps repeated binds from stacking duplicate buttons.
        v.removeAllViews();
        for (int i = 0; i < mActions.size(); i++) {
            Button btn = new Button(mContext);
            btn.setBackgroundResource(R.drawable.round_button_yellow);
            btn.setTextColor(color);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(textSize);
            btn.setId(i);
            int row = i/2;
            int col = i%2;
            
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(w, h);
            //以布局左上角为原点设置控件的坐标
            relativeParams.topMargin =  (h+25)*row;
            relativeParams.leftMargin = 245*col;
            v.addView(btn, relativeParams);
            // A null action still takes its grid cell as a blank, styled button with no listener;
            // the tag lets the shared listener tell which action was tapped.
            RetTicketDetails.TicketActionNew action = mActions.get(i);
            if (action != null) {
                btn.setText(action.getOperateName());
                btn.setTag(action);
                btn.setOnClickListener(mListener);
            }
        }
    }

    /**
     * Caches the row's child views, including the separate normal-point marker, so lookups run
     * only when a row is first inflated.
     */
    public final class ViewHolder {
        private View v_line_up;
        private View v_line_down;
        private View v_point_first;
        private View v_point_normal;
        private View v_line_divider;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_desc;
        private RatingBar rat_score;
        private View v_pics;
        private ImageView[] iv_pic;
        private ViewGroup v_action;
        private View v_step;
    }

    public interface OnItemActionListener {
        public void onItemClick(int index);
    }
}
