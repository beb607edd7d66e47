/*
 * Renders a ticket's steps as a vertical timeline in a ListView. Each row shows the step name, its
 * formatted time, and either the plain description or a marked-up new description with clickable
 * phone and link spans. A row can also show an optional star rating and up to three thumbnails
 * that open ImageShowerActivity. Callers supply rows through setList; setAction, setActionList and
 * setActionListener turn row 0 into a grid of action buttons, and setActionList must be called
 * before any bind with hasAction true, because setActionView iterates mActions. Link taps go to
 * the registered OnHtmlClickListener, phone taps dial through Utils.callUp, and opening a
 * thumbnail sets isScalePic.
 */
package com.evritor.workform.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.ScreenUtils;
import com.evritor.workform.utils.Utils;
import com.zhzy.server.R;

import java.util.List;

public class StepListAdapter extends BaseAdapter {
    /**
     * Number of columns in the action button grid; it divides the available width and turns a
     * button index into a row and a column.
     */
    private final int COL_COUNT = 3;
	private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<RetTicketDetails.TickteStep> mList;
    private List<RetTicketDetails.TicketActionNew> mActions;
    /**
     * When true, row 0 hosts the action buttons in place of its step content and the timeline
     * visuals shift accordingly.
     */
    private boolean hasAction = false;
    private View.OnClickListener mListener;
    private OnHtmlClickListener htmlClickListener;
    /**
     * Only ever set to true, when a thumbnail is tapped, so once any picture has been opened it
     * stays true for the adapter's lifetime.
     */
    private boolean isScalePic;
    
    /**
     * Click target for a phone span; a null or empty number makes the tap a no-op.
     */
    class PhoneClickListener implements View.OnClickListener {

        private final String mPhone;
        
        public PhoneClickListener(String phone) {
            this.mPhone = phone;
        }
        @Override
        public void onClick(View v) {
            if(mPhone != null && !mPhone.equals("")) {
                Utils.callUp(mContext, mPhone);
            }
            
        }
        
    }
    /**
     * Click target for link spans. It reads the outer htmlClickListener at tap time, so a listener
     * registered after binding still receives clicks; nothing happens if the url is empty or no
     * listener is set.
     */
    class HtmlClickListener implements View.OnClickListener {
        private final String mUrl;
        private final String mTitel;
        public HtmlClickListener(String titel, String url) {
            this.mTitel = titel;
            this.mUrl = url;
        }
        @Override
        public void onClick(View v) {
            if(mUrl != null && !mUrl.equals("") && htmlClickListener != null) {
                htmlClickListener.onHtmlClick(mTitel,mUrl);
            }
            
        }
        
    }
    public StepListAdapter(Context context) {
        super();
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The list is kept by reference and nothing is notified here, so the ListView only redraws
     * after the caller calls notifyDataSetChanged.
     */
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
                    .inflate(R.layout.layout_list_item_step, null);
            holder = new ViewHolder();
            holder.v_line_up = convertView.findViewById(R.id.tv_cutline_up);
            holder.v_line_down = convertView.findViewById(R.id.tv_cutline_down);
            holder.v_point_first = convertView.findViewById(R.id.tv_point_first);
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
            holder.tv_new_desc = (TextView) convertView
                    .findViewById(R.id.tv_new_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last row hides its downward line and divider so the timeline stops there; with 4
        // steps this happens at position 3.
        if(position == mList.size() - 1) {
            holder.v_line_down.setVisibility(View.GONE);
            holder.v_line_divider.setVisibility(View.GONE);
        } else {
            holder.v_line_down.setVisibility(View.VISIBLE);
            holder.v_line_divider.setVisibility(View.VISIBLE);
        }
        // Reset here because a recycled view that last showed row 0 in action mode has this point
        // set to GONE.
        holder.v_point_first.setVisibility(View.VISIBLE);
        // In action mode, row 0 shows only the action grid and its up line is INVISIBLE rather
        // than GONE, so it keeps its space; every other row shows step content.
        if (hasAction == true) {
            if (position == 0) {
                holder.v_line_up.setVisibility(View.INVISIBLE);
                holder.v_point_first.setVisibility(View.GONE);
                holder.v_line_divider.setVisibility(View.GONE);

                holder.v_action.setVisibility(View.VISIBLE);
                holder.v_step.setVisibility(View.GONE);
                holder.tv_name.setText("");//去掉步骤名称
                // With a single row, row 0 is also the last row, so the down line hidden above is
                // shown again below the action grid.
                if(mList.size() == 1){
                	holder.v_line_down.setVisibility(View.VISIBLE);
                }
            }
            else{
            	holder.v_line_up.setVisibility(View.VISIBLE);
                holder.v_action.setVisibility(View.GONE);
                holder.v_step.setVisibility(View.VISIBLE);
            }
            // Buttons are rebuilt on every bind in action mode, including rows whose action
            // container is GONE.
            setActionView(holder.v_action);
        } else {
            if (position == 0) {
                holder.v_line_up.setVisibility(View.INVISIBLE);
            } else {
                holder.v_line_up.setVisibility(View.VISIBLE);
            }
        }
        
        RetTicketDetails.TickteStep info = mList.get(position);
        if (info != null) {
            holder.tv_name.setText(info.getStepName());
            holder.tv_date.setText(Utils.formatTime(info.getTime()));
            String desc = info.getDescription();
            // The plain description is shown only when there is no newDesc, null or "".
            if (desc != null && !desc.equals("") && (info.getNewDesc() == null || "".equals(info.getNewDesc()))) {
                holder.tv_desc.setVisibility(View.VISIBLE);
                holder.tv_desc.setText(desc);
            } else {
                holder.tv_desc.setVisibility(View.GONE);
            }
            
            String score = info.getScore();
            if (score != null && !score.equals("")) {
                holder.rat_score.setVisibility(View.VISIBLE);
                // The score arrives as a string and is converted by Utils.parseFloat into the star
                // rating.
                holder.rat_score.setRating(Utils.parseFloat(score));
            } else {
                holder.rat_score.setVisibility(View.GONE);
            }
            // Default image list from the step; a parsed newDesc replaces it below with its own
            // img section.
            String[] url = parseImageList(info.getImg());
            // Hidden up front and only shown again when newDesc parses, so recycled rows don't
            // keep stale spans.
            holder.tv_new_desc.setVisibility(View.GONE);
            String newDesc = info.getNewDesc();
            if(newDesc != null && !newDesc.equals("")) {
                // parseDesc returns, in order, the stripped text, tel, link text, link target,
                // image list and parenthesized number.
                String[] str = parseDesc(newDesc);
                if(str != null) {
                    String des = str[0];
                    String tel = str[1];
                    String a = str[2];
                    String ahref = str[3];
                    String img = str[4];
                    String number = str[5];
                    LogUtils.e("STR", "desc:" + des + "," +tel + "," +a + "," +ahref + "," +img + "," +number);

                    holder.tv_new_desc.setVisibility(View.VISIBLE);
                    // A transparent highlight stops a tapped span from leaving a colored
                    // background.
                    holder.tv_new_desc.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
                    SpannableString spanableInfo = new SpannableString(des);
                    // The tel tags are stripped but their contents kept, so the number is present
                    // in des. For example "Call <tel>555</tel>" gives des "Call 555" and a span
                    // over indexes 5 to 8.
                    if(tel != null && !tel.equals("")) {
                        int start = des.indexOf(tel);
                        int end = start + tel.length();
                        spanableInfo.setSpan(new MyClickableSpan( new PhoneClickListener(tel),mContext.getResources().getColor(R.color.theme_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The parenthesized number opens the same link target as the link text, using
                    // the fixed title and the blue theme color.
                    if(number != null && !number.equals("")) {
                        int start = des.indexOf(number);
                        int end = start + number.length();
                        spanableInfo.setSpan(new MyClickableSpan(new HtmlClickListener("查看物流",ahref),mContext.getResources().getColor(R.color.theme_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Link text only becomes clickable when both its text and its target were
                    // found; it is drawn in the black theme color.
                    if(a != null && !a.equals("") && ahref != null && !ahref.equals("")) {
                        int start = des.indexOf(a);
                        int end = start + a.length();
                        spanableInfo.setSpan(new MyClickableSpan(new HtmlClickListener("查看物流",ahref),mContext.getResources().getColor(R.color.theme_black)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    
                    holder.tv_new_desc.setText(spanableInfo);
                    // ClickableSpans only receive taps when the TextView uses LinkMovementMethod.
                    holder.tv_new_desc.setMovementMethod(LinkMovementMethod.getInstance());
                    // This replaces the step's own images; if newDesc has no img section the
                    // result is null and the picture strip is hidden.
                    url = parseImageList(img);
                }
            }
            // Fills at most three slots. Extra URLs are ignored, and empty or literal "null"
            // entries hide their slot; "a,,b" shows slot 0 and slot 2 and hides slot 1.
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
                        // Each slot's URL is captured per bind, and the listener is replaced every
                        // time so a recycled view opens the image it now shows.
                        final String s = imgUrl;
                        holder.iv_pic[i]
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext,
                                                ImageShowerActivity.class);
                                        intent.putExtra("URL", s);
                                        mContext.startActivity(intent);
                                        isScalePic = true;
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
    
    public boolean isScalePic() {
        return isScalePic;
    }
    /**
     * Splits a comma list; null or "" gives null. String.split drops trailing empty pieces, so
     * "a,b," yields two entries.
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
     * Lays the action buttons out in a RelativeLayout as a grid positioned by margins. Cell width
     * is the screen width minus margin and margin_left, split across the columns and capped at the
     * dimension read into max_w; a 1080 px screen with 40 and 20 px margins gives (1080-40-20)/3 =
     * 340 px before the cap.
     */
    private void setActionView(ViewGroup v) {
    	int width = ScreenUtils.getScreenWidth(mContext);
    	int margin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_actionview);
    	int margin_top = mContext.getResources().getDimensionPixelSize(R.dimen.margin_actionview_top);
    	int margin_left = mContext.getResources().getDimensionPixelSize(R.dimen.margin_actionview_left);
    	int w = (width-margin-margin_left)/COL_COUNT;
    	int max_w =mContext.getResources().getDimensionPixelSize(R.dimen.margin_actionview_min_width_new);
    	if(w >max_w)
    		w = max_w;
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.margin_normal_item_height_new);
        int color = mContext.getResources().getColor(R.color.theme_white);
        int yellowColor = mContext.getResources().getColor(R.color.theme_yellow);
        float textSize = 14;
        // Clearing first keeps repeated binds from stacking duplicate buttons.
        v.removeAllViews();
        for (int i = 0; i < mActions.size(); i++) {
            RetTicketDetails.TicketActionNew action = mActions.get(i);
            Button btn = new Button(mContext);
            if(action != null && "完成".equals(action.getOperateName())){
            	btn.setBackgroundResource(R.drawable.theme_btn_dark);
            	btn.setTextColor(color);
            }else{
            	btn.setBackgroundResource(R.drawable.theme_btn_dark);
            	btn.setTextColor(color);
            }
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(textSize);
            // The button id is its index in mActions.
            btn.setId(i);
            btn.setSingleLine();
           
            // Index 4 lands in row 1, column 1, at topMargin h+margin_top and leftMargin
            // w+margin_left.
            int row = i/COL_COUNT;
            int col = i%COL_COUNT;
            
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(w, h);
            //以布局左上角为原点设置控件的坐标
            relativeParams.topMargin =  (h+margin_top)*row;
            relativeParams.leftMargin = (w+margin_left)*col;
            v.addView(btn, relativeParams);
            // A null action still occupies its grid cell as a blank button with no listener.
            if (action != null) {
                btn.setText(action.getOperateName());
                // The tag carries the action so the one shared listener can tell which button was
                // tapped.
                btn.setTag(action);
                btn.setOnClickListener(mListener);
            }
        }
    }

    /**
     * Applies only the given color to the span text. updateDrawState doesn't call super, so
     * ClickableSpan's default underline and link color are not applied.
     */
    class MyClickableSpan extends ClickableSpan {
        private int mColor;
        private final View.OnClickListener mListener;
        public MyClickableSpan(View.OnClickListener listener, int color) {
            super();
            this.mListener = listener;
            this.mColor = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mColor);
        }

        @Override
        public void onClick(View widget) {
            if(mListener != null) {
                mListener.onClick(widget);
            }
        }
    }
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public final class ViewHolder {
        private View v_line_up;
        private View v_line_down;
        private View v_point_first;
        private View v_line_divider;
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_desc;
        private RatingBar rat_score;
        private View v_pics;
        private ImageView[] iv_pic;
        private ViewGroup v_action;
        private View v_step;
        private TextView tv_new_desc;
    }

    public interface OnItemActionListener {
        public void onItemClick(int index);
    }
    
    
    /**
     * Receives the title and the url of a tapped link span.
     */
    public interface OnHtmlClickListener {
        public void onHtmlClick(String title, String url);
    }
    public void setOnHtmlClickListener(OnHtmlClickListener listener) {
        htmlClickListener = listener;
    }

    /**
     * Extracts the tagged parts of a new description. For "<tel>555</tel> (no.7)<ahref>u1</ahref>"
     * it gives tel "555", link target "u1", number "no.7" and text "555 (no.7)"; the parentheses
     * stay in the text.
     */
    private String[] parseDesc(String desc) {
        String[] ret = null;
        if(desc!= null && !desc.equals("")) {
            String tel = parseItem(desc, "<tel>", "</tel>");
            String a = parseItem(desc, "<a>", "</a>");
            String ahref = parseItem(desc, "<ahref>", "</ahref>");
            String img = parseItem(desc, "<img>", "</img>");
            String number = parseItem(desc, "(", ")");
            // Parenthesized text that contains the phone number is dropped as a number, so the
            // phone digits get only the phone span.
            if(number != null && tel != null && number.contains(tel)) {
                number = null;
            }
            String str = desc;
            // The ahref and img sections are removed with their content, while tel and a only lose
            // their tags and keep their text visible. removeItem drops the first such section
            // only, whereas replaceAll strips every tag occurrence.
            str = removeItem(str, "<ahref>", "</ahref>");
            str = removeItem(str, "<img>", "</img>");
            str = str.replaceAll("<tel>", "");
            str = str.replaceAll("</tel>", "");
            str = str.replaceAll("<a>", "");
            str = str.replaceAll("</a>", "");
            ret = new String[]{str,tel,a,ahref,img,number};
        }
        return ret;
    }


    /**
     * Returns the text between the first start marker and the first end marker after it, or null
     * when either marker is missing or any argument is null or empty.
     */
    private String parseItem(String result, String start, String end) {
        String ret = null;
        if(result != null && !result.equals("")) {
            if(start != null && !start.equals("") && end != null && !end.equals("")) {
                int index1 = result.indexOf(start);
                if(index1 != -1) {
                    int index2 = result.indexOf(end, index1);
                    if(index2 != -1) {
                        ret = result.substring(index1 + start.length(), index2);
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Returns the input with the first start...end section, markers included, cut out; the input
     * comes back unchanged when either marker is missing.
     */
    private String removeItem(String result, String start, String end) {
        String ret = result;
        if(result != null && !result.equals("")) {
            if(start != null && !start.equals("") && end != null && !end.equals("")) {
                int index1 = result.indexOf(start);
                if(index1 != -1) {
                    int index2 = result.indexOf(end, index1);
                    if(index2 != -1) {
                        String str1 = result.substring(0, index1);
                        String str2 = result.substring(index2 + end.length());
                        ret = str1 + str2;
                    }
                }
            }
        }
        return ret;
    }
    
}
