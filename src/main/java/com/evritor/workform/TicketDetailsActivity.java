/*
 * Shows one work order's details and progress panel, and sends the actions the user may take on
 * it. onCreate reads the "WOID" extra, builds the views and the three download elements, then
 * requests the details; onDownloadFinished receives every reply and tells the details request from
 * an action request by comparing each element's action string. A successful details reply fills
 * four fields, then updateView refreshes the header and swaps in one step panel chosen by the
 * order status. Panel buttons send an action at once, after a reason entered in RejectDialog, or
 * through TicketCompleteActivity. After a successful action the activity result is set to 1 and
 * the details are fetched again.
 */
package com.evritor.workform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritor.workform.data.RetTicketAction;
import com.evritor.workform.data.RetTicketDetails;
import com.evritor.workform.dialog.ConfirmDialog;
import com.evritor.workform.dialog.LoadingDialog;
import com.evritor.workform.dialog.RejectDialog;
import com.evritor.workform.download.DealTicketElement;
import com.evritor.workform.download.HttpDownload;
import com.evritor.workform.download.TicketActionElement;
import com.evritor.workform.download.TicketDetailsElement;
import com.evritor.workform.utils.CacheUtils;
import com.evritor.workform.utils.ErrorUtils;
import com.evritor.workform.utils.ImageLoadUtils;
import com.evritor.workform.utils.LogUtils;
import com.evritor.workform.utils.Utils;
import com.evritor.workform.view.ErrorView;
import com.evritor.workform.view.LoadingView;
import com.zhzy.server.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the listener for HttpDownload completions, RejectDialog confirmations and
 * ErrorView retries, so all three kinds of callback land in this class.
 */
public class TicketDetailsActivity extends SwipeBackActivity implements HttpDownload.OnDownloadFinishedListener,RejectDialog.OnRejectClickListener,ErrorView.OnErrorClickListener{

    /**
     * Request code passed to TicketCompleteActivity; onActivityResult switches on the result code
     * only and never compares this value.
     */
    private final int REQUEST_CODE_DEAL = 4;
    /**
     * Work order id read from the launching intent; every details request, including reloads and
     * retries, is built from it.
     */
    private String mWoId;
    private TextView tv_id;
    private ImageView iv_pic;
    private TextView tv_name;
    private TextView tv_addr;
    private TextView tv_desc;
    private TextView tv_subcode;
    private TextView tv_tiem_label;
    private TextView tv_time;
    private TextView tv_issuer;
    private TextView tv_phone;
    /**
     * Parent of the step panel, which is always added below R.id.id_details.
     */
    private RelativeLayout rtly_container;
    /**
     * The step panel added last; updateView removes it before adding the next, so that only one
     * panel sits below the details.
     */
    private View mStepView;
    private LoadingDialog mLoadingDialog;
    /**
     * One downloader is shared by all three elements, and onDownloadFinished separates their
     * replies by action string.
     */
    private HttpDownload mHttpDownload;
    private TicketActionElement mTicketActionElement;
    private DealTicketElement mDealTicketElement;
    private TicketDetailsElement mTicketDetailsElement;
    private RejectDialog mRejectDialog;
    /**
     * Set to 0 by the receive panel's reject button and to 1 by the accept panel's close button;
     * onRejectClick reads it after the dialog is confirmed.
     */
    private int mRejectType;
    /**
     * Filled while a panel is built from the action list: 1 for the accept or deal-time button, 2
     * for reject or close, 3 for complete. A rebuild only overwrites the codes it finds, so the
     * rest keep their last value.
     */
    private String mActionCode1,mActionCode2,mActionCode3;
    private LoadingView mLoadingView;
    private ErrorView mErrorView;
    /**
     * Root content view; updateDetails hides it while reloading and a reply with a detail shows it
     * again.
     */
    private View mContainer;
    /**
     * These four fields are replaced by each successful details reply and read by the
     * view-building methods.
     */
    private RetTicketDetails.TicketDetail mTicketDetail;
    private HashMap<String,RetTicketDetails.TickteStep> mTicketSteps;
    private List<RetTicketDetails.TicketAction> mTicketActions;
    private RetTicketDetails.TicketAppraisal mTicketAppraisal;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this runs first; the custom
        // title layout can only be applied after setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_ticket_details);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar_normal);

        mWoId = getIntent().getStringExtra("WOID");
        
        initTitleBar();
        // init must run before the next lines, because it creates the details element and the
        // loading view they use.
        init();
        
        mTicketDetailsElement.setParams(mWoId);
        // The loading view stays up until onDownloadFinished hides it for the details reply.
        mLoadingView.show();
        mHttpDownload.downloadTask(mTicketDetailsElement);
        
    }

    private void initTitleBar(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        tv_title.setText(getResources().getString(R.string.title_ticket_details));
        
        // Back only finishes; any result already set through dealTicket is what the caller
        // receives.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
    
    private void init(){
        mErrorView = (ErrorView) findViewById(R.id.id_error);
        mLoadingView = (LoadingView) findViewById(R.id.id_loading);
        
        mContainer = findViewById(R.id.id_root);
        
        rtly_container = (RelativeLayout) findViewById(R.id.id_container);
        tv_id = (TextView) findViewById(R.id.tv_ticket_number);
        iv_pic = (ImageView) findViewById(R.id.iv_ticket_pic);
        tv_name = (TextView) findViewById(R.id.tv_ticket_name);
        tv_addr = (TextView) findViewById(R.id.tv_ticket_addr);
        tv_desc = (TextView) findViewById(R.id.tv_ticket_details);
        tv_subcode = (TextView) findViewById(R.id.tv_ticket_subcode);
        tv_tiem_label = (TextView) findViewById(R.id.tv_ticket_time_tag);
        tv_time = (TextView) findViewById(R.id.tv_ticket_time);
        tv_issuer = (TextView) findViewById(R.id.tv_ticket_issuer);
        tv_phone = (TextView) findViewById(R.id.tv_ticket_phone);

        mLoadingDialog = new LoadingDialog(this);
        // Outside touches cannot close the dialog, so it stays up until the action reply dismisses
        // it in onDownloadFinished.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mHttpDownload = new HttpDownload(this);
        mTicketActionElement = new TicketActionElement();
        mDealTicketElement = new DealTicketElement();
        mTicketDetailsElement = new TicketDetailsElement();
        mRejectDialog = new RejectDialog(this);
        mRejectDialog.setOnRejectClickListener(this);
        
        mErrorView.setOnErrorClickListener(this);
        // The retry hint is set once here; onNetworkError handles the tap.
        mErrorView.setHint(getResources().getString(R.string.error_failed),null);

        // Login id and token are set once as fixed parameters on all three elements; the
        // per-request values are added later through setParams.
        mTicketActionElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
        mDealTicketElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
        mTicketDetailsElement.setFixedParams(CacheUtils.getLoginInfo().getId(), CacheUtils.getLoginInfo().getToken());
    }

    /**
     * Fills the header from mTicketDetail, which must be non-null; onDownloadFinished calls
     * updateView only after checking that.
     */
    private void initDetailsView(){
        tv_id.setText(mTicketDetail.getWoCode());
        tv_name.setText(mTicketDetail.getSubject());
        tv_addr.setText(mTicketDetail.getAddress());
        tv_desc.setText(mTicketDetail.getDescription());
        tv_subcode.setText(mTicketDetail.getSubCode());
        // The planned start time is shown through Utils.formatTimeWeek rather than as raw text.
        tv_time.setText(Utils.formatTimeWeek(mTicketDetail.getPlanStartTime()));
        tv_issuer.setText(mTicketDetail.getContactor());
        // The number is wrapped in parentheses, e.g. "(123)", while callUp receives it unwrapped.
        tv_phone.setText("("+mTicketDetail.getMobileNumber()+")");
        
        String imgUrl = mTicketDetail.getImages();
        // The picture is loaded only for a real value; null, an empty string or the literal text
        // "null" hide it instead.
        if(imgUrl!=null && !imgUrl.equals("")&& !imgUrl.equals("null")){
            ImageLoadUtils.getInstance().asyncLoadImage(mTicketDetail.getImages(), iv_pic,R.drawable.pic_smallpicplaceholder);
        }else{
            iv_pic.setVisibility(View.GONE);
        }
        
        // With a non-empty label the time tag becomes the label plus a full-width colon; with an
        // empty one the tag keeps its layout text.
        if(!mTicketDetail.getLabel().equals("")){
            tv_tiem_label.setText(mTicketDetail.getLabel()+"：");
        }
        
        // A tap on the number asks for confirmation through callUp before dialing.
        tv_phone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                callUp(mTicketDetail.getMobileNumber());
            }
        });
    }
    
    /**
     * Picks the step panel from the order status and adds it below the details.
     */
    private void initStepsView(){
        
        // Without any steps the empty panel is shown whatever the status, and no panel that reads
        // mTicketSteps is built.
        if(mTicketSteps == null){
            LogUtils.d("TAG", "step:null");
            addViewNull();
        }else{
            // Steps and actions are only logged here; the panel methods read them again as needed.
            for(Map.Entry<String, RetTicketDetails.TickteStep> entry: mTicketSteps.entrySet()){
                entry.getValue().print();
            }
            // The actions list is null when the reply lists none; addViewReceive and addViewAccept
            // check it too.
            if(mTicketActions!=null){
                for(int i=0;i<mTicketActions.size();i++){
                    mTicketActions.get(i).print();
                }
            }
            String status = mTicketDetail.getWoStatus();
            // Status picks the panel: "01" or "02" receive, "03" to "05" accept, "08" rate, and
            // any other value the empty panel. For "06" the appraisal decides: if it is null the
            // complete panel is shown, otherwise the rate panel.
            if("01".equals(status) || "02".equals(status)){
                addViewReceive();
                
            }else if("03".equals(status) || "04".equals(status) || "05".equals(status)){
                addViewAccept();
                
            }else if("06".equals(status)){
                if(mTicketAppraisal!=null){
                    addViewRate();
                }else{
                    addViewComplete();
                }
                
            }else if("08".equals(status)){
                addViewRate();
                
            }else{
                addViewNull();
            }
        }
        
    }

    /**
     * Inflated without a parent, then added with explicit parameters: full width, own height,
     * placed below the details block.
     */
    private void addViewNull() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_ticket_state_null, null);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.id_details);
        rtly_container.addView(view, relativeParams);
        mStepView = view;
    }

    /**
     * Panel with accept and reject buttons plus the receive step.
     */
    private void addViewReceive() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_ticket_state_receive, null);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.id_details);
        rtly_container.addView(view, relativeParams);
                
        Button btn_accept = (Button) view.findViewById(R.id.btn_accept);
        Button btn_reject = (Button) view.findViewById(R.id.btn_reject);

        // Both buttons start INVISIBLE, so they keep their space, and appear only if the action
        // list offers them.
        btn_accept.setVisibility(View.INVISIBLE);
        btn_reject.setVisibility(View.INVISIBLE);
        
        // The null check sits in the loop condition, so a missing list leaves both buttons hidden.
        // Code "03" drives accept and "04" drives reject, each button taking its label from the
        // action name.
        for(int i=0;mTicketActions!=null&&i<mTicketActions.size();i++){
            RetTicketDetails.TicketAction action = mTicketActions.get(i);
            if(action.getActionCode().equals("03")){
                btn_accept.setVisibility(View.VISIBLE);
                btn_accept.setText(action.getActionName());
                mActionCode1 = action.getActionCode();
            }else if(action.getActionCode().equals("04")){
                btn_reject.setVisibility(View.VISIBLE);
                btn_reject.setText(action.getActionName());
                mActionCode2 = action.getActionCode();
            }
        }
        
        // Accept sends the action at once with mActionCode1; the loading dialog covers it until
        // the reply reaches onDownloadFinished.
        btn_accept.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                mLoadingDialog.show();
                mTicketActionElement.setParams(mTicketDetail.getWoId(),mActionCode1);
                mHttpDownload.downloadTask(mTicketActionElement);
            }
        });

        // Reject only opens the reason dialog with type 0; the request itself goes out in
        // onRejectClick.
        btn_reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mRejectType = 0;
                mRejectDialog.setType(mRejectType);
                mRejectDialog.show();
            }
        });

        stepReceive(view);
        mStepView = view;
    }

    /**
     * Panel with deal-time, close and complete buttons plus the receive and accept steps.
     */
    private void addViewAccept() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_ticket_state_accept, null);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.id_details);
        rtly_container.addView(view, relativeParams);
                
        Button bnt_dealtime = (Button) view.findViewById(R.id.btn_deal_time);
        Button bnt_close = (Button) view.findViewById(R.id.btn_close);
        Button bnt_complete = (Button) view.findViewById(R.id.btn_complete);

        // These buttons start GONE and take no space until an offered action shows them.
        bnt_dealtime.setVisibility(View.GONE);
        bnt_close.setVisibility(View.GONE);
        bnt_complete.setVisibility(View.GONE);
        
        for(int i=0;mTicketActions!=null&&i<mTicketActions.size();i++){
            RetTicketDetails.TicketAction action = mTicketActions.get(i);
            // Codes "05", "06" and "09" all feed the one deal-time button. If several are present,
            // the last in the list sets its text and mActionCode1. "08" drives close and "07"
            // drives complete.
            if(action.getActionCode().equals("05") ||
               action.getActionCode().equals("06") ||
               action.getActionCode().equals("09")){
                bnt_dealtime.setVisibility(View.VISIBLE);
                bnt_dealtime.setText(action.getActionName());
                mActionCode1 = action.getActionCode();
                
            }else if(action.getActionCode().equals("08")){
                bnt_close.setVisibility(View.VISIBLE);
                bnt_close.setText(action.getActionName());
                mActionCode2 = action.getActionCode();
            }else if(action.getActionCode().equals("07")){
                bnt_complete.setVisibility(View.VISIBLE);
                bnt_complete.setText(action.getActionName());
                mActionCode3 = action.getActionCode();
            }
        }
        
        // Deal-time sends mActionCode1 directly, like accept on the receive panel.
        bnt_dealtime.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                mLoadingDialog.show();
                mTicketActionElement.setParams(mTicketDetail.getWoId(),mActionCode1);
                mHttpDownload.downloadTask(mTicketActionElement);
            }
        });

        // Close opens the reason dialog with type 1; onRejectClick sends mActionCode2 with the
        // reason.
        bnt_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mRejectType = 1;
                mRejectDialog.setType(mRejectType);
                mRejectDialog.show();
            }
        });

        // Completion is handled in another screen, which gets the order id, the action code and
        // the sub id; its result comes back through onActivityResult.
        bnt_complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TicketDetailsActivity.this, TicketCompleteActivity.class);
                intent.putExtra("TICKET_CODE", mTicketDetail.getWoId());
                intent.putExtra("TICKET_ACTION",mActionCode3);
                intent.putExtra("TICKET_SUBID", mTicketDetail.getSubId());
                startActivityForResult(intent, REQUEST_CODE_DEAL);
            }
        });

        stepReceive(view);
        stepAccept(view);
        
        mStepView = view;
    }

    /**
     * Read-only panel with the receive, accept and complete steps and no buttons.
     */
    private void addViewComplete() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_ticket_state_complete, null);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.id_details);
        rtly_container.addView(view, relativeParams);
        
        stepReceive(view);
        stepAccept(view);
        stepComplete(view);
        
        mStepView = view;
    }

    /**
     * Read-only panel with all four steps, the last being the appraisal.
     */
    private void addViewRate() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_ticket_state_rate, null);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, R.id.id_details);
        rtly_container.addView(view, relativeParams);
        
        stepReceive(view);
        stepAccept(view);
        stepComplete(view);
        stepRate(view);
        
        mStepView = view;
    }

    /**
     * Fills the receive row from step "01". The fixed title and description show either way, and
     * date and time stay blank when the step is missing.
     */
    private void stepReceive(View view){
        TextView tv_receive_name = (TextView) view.findViewById(R.id.tv_ticket_received);
        TextView tv_receive_desc = (TextView) view.findViewById(R.id.tv_received_desc);
        TextView tv_receive_date = (TextView) view.findViewById(R.id.tv_received_date);
        TextView tv_receive_time = (TextView) view.findViewById(R.id.tv_received_time);

        // mTicketSteps is non-null here because initStepsView builds step panels only in its
        // non-null branch.
        RetTicketDetails.TickteStep stepReceive = mTicketSteps.get("01");

        if(stepReceive!=null){
            tv_receive_name.setText("已受理");
            tv_receive_desc.setText("工单已经受理");
            tv_receive_date.setText(Utils.getDate(stepReceive.getTime()));
            tv_receive_time.setText(Utils.getTime(stepReceive.getTime()));
        }else{
            tv_receive_name.setText("已受理");
            tv_receive_desc.setText("工单已经受理");
            tv_receive_date.setText("");
            tv_receive_time.setText("");
        }
    }
    
    /**
     * Fills the accept row from step "03", leaving date and time blank when that step is absent.
     */
    private void stepAccept(View view){
        TextView tv_accept_name = (TextView) view.findViewById(R.id.tv_ticket_accepted);
        TextView tv_accept_date = (TextView) view.findViewById(R.id.tv_accepted_date);
        TextView tv_accept_time = (TextView) view.findViewById(R.id.tv_accepted_time);

        RetTicketDetails.TickteStep stepAccept = mTicketSteps.get("03");
        
        if(stepAccept!=null){
            tv_accept_name.setText("已接单");
            tv_accept_date.setText(Utils.getDate(stepAccept.getTime()));
            tv_accept_time.setText(Utils.getTime(stepAccept.getTime()));
        }else{
            tv_accept_name.setText("已接单");
            tv_accept_date.setText("");
            tv_accept_time.setText("");
        }
    }
    
    /**
     * Fills the complete row from step "06": its description, plus its picture when the image
     * value is real.
     */
    private void stepComplete(View view){
        TextView tv_complete_name = (TextView) view.findViewById(R.id.tv_ticket_completed);
        TextView tv_complete_desc = (TextView) view.findViewById(R.id.tv_leave_words);
        ImageView iv_complete_pic = (ImageView) view.findViewById(R.id.iv_completed);

        RetTicketDetails.TickteStep stepComplete = mTicketSteps.get("06");
        String imgUrl = null;
        if(stepComplete!=null){
            tv_complete_name.setText("处理完");
            tv_complete_desc.setText(stepComplete.getDescription());
            imgUrl = stepComplete.getImg();
            if(imgUrl==null || imgUrl.equals("")|| imgUrl.equals("null")){
                iv_complete_pic.setVisibility(View.INVISIBLE);
            }else{
                iv_complete_pic.setVisibility(View.VISIBLE);
                ImageLoadUtils.getInstance().asyncLoadImage(imgUrl, iv_complete_pic, R.drawable.pic_smallpicplaceholder);
            }
        }else{
            tv_complete_name.setText("处理完");
            tv_complete_desc.setText("");
            iv_complete_pic.setVisibility(View.INVISIBLE);
        }
        // The anonymous listener needs a final copy. A missing step or image leaves it null, and
        // that null goes to ImageShowerActivity.
        final String url = imgUrl;
        iv_complete_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketDetailsActivity.this, ImageShowerActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Fills the appraisal row from mTicketAppraisal, showing up to three pictures that open full
     * size when tapped.
     */
    private void stepRate(View view){
        TextView tv_rate_name = (TextView) view.findViewById(R.id.tv_ticket_rated);
        TextView tv_rate = (TextView) view.findViewById(R.id.tv_rated_desc);
        TextView tv_rate_desc = (TextView) view.findViewById(R.id.tv_evaluation);
        TextView tv_rate_date = (TextView) view.findViewById(R.id.tv_rated_date);
        TextView tv_rate_time = (TextView) view.findViewById(R.id.tv_rated_time);
        RatingBar rat_rate = (RatingBar) view.findViewById(R.id.rat_evaluation);
        ImageView[] iv_rate_pic={(ImageView) view.findViewById(R.id.iv_rate),
            (ImageView) view.findViewById(R.id.iv_rate2),
            (ImageView) view.findViewById(R.id.iv_rate3)};
        // The first picture starts INVISIBLE, keeping its space, and the other two start GONE.
        // Each is shown only when its entry exists and is not null, empty or "null".
        iv_rate_pic[0].setVisibility(View.INVISIBLE);
        iv_rate_pic[1].setVisibility(View.GONE);
        iv_rate_pic[2].setVisibility(View.GONE);
        final String[] url;
        // With an appraisal, comment, creation date and time and score are shown; the score goes
        // through Utils.parseFloat for the rating bar. With a two-entry list whose second entry is
        // "", only the first picture appears.
        if(mTicketAppraisal!=null){
            tv_rate_name.setText("已评价");
            tv_rate.setText(mTicketDetail.getContactor()+"已评价");
            tv_rate_desc.setText(mTicketAppraisal.getComment());
            tv_rate_date.setText(Utils.getDate(mTicketAppraisal.getCreateTime()));
            tv_rate_time.setText(Utils.getTime(mTicketAppraisal.getCreateTime()));
            rat_rate.setRating(Utils.parseFloat(mTicketAppraisal.getScore()));
            url = mTicketAppraisal.getImageList();
            if(url != null&& url.length>0){
                if(url[0]!=null && !url[0].equals("")&& !url[0].equals("null")){
                    iv_rate_pic[0].setVisibility(View.VISIBLE); 
                    ImageLoadUtils.getInstance().asyncLoadImage(url[0], iv_rate_pic[0], R.drawable.pic_smallpicplaceholder);
                }

                if(url.length>1){
                    if(url[1]!=null && !url[1].equals("")&& !url[1].equals("null")){
                        iv_rate_pic[1].setVisibility(View.VISIBLE); 
                        ImageLoadUtils.getInstance().asyncLoadImage(url[1], iv_rate_pic[1], R.drawable.pic_smallpicplaceholder);
                    }
                }
                if(url.length>2){
                    if(url[2]!=null && !url[2].equals("")&& !url[2].equals("null")){
                        iv_rate_pic[2].setVisibility(View.VISIBLE); 
                        ImageLoadUtils.getInstance().asyncLoadImage(url[2], iv_rate_pic[2], R.drawable.pic_smallpicplaceholder);
                    }
                }
            }
            
        }else{
            // Without an appraisal the title and contactor line still show, while the rating bar
            // and first picture are removed.
            tv_rate_name.setText("已评价");
            tv_rate.setText(mTicketDetail.getContactor()+"已评价");
            tv_rate_desc.setText("");
            tv_rate_date.setText("");
            tv_rate_time.setText("");
            rat_rate.setVisibility(View.GONE);
            iv_rate_pic[0].setVisibility(View.GONE);
            url = null;
        }
        
        
        // Each listener reads its own index of url when tapped, not when it is set up.
        iv_rate_pic[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketDetailsActivity.this, ImageShowerActivity.class);
                intent.putExtra("URL", url[0]);
                startActivity(intent);
            }
        });
        
        iv_rate_pic[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketDetailsActivity.this, ImageShowerActivity.class);
                intent.putExtra("URL", url[1]);
                startActivity(intent);
            }
        });
        
        iv_rate_pic[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketDetailsActivity.this, ImageShowerActivity.class);
                intent.putExtra("URL", url[2]);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the activity result to the given value; callers pass 1 after a change, so the opener
     * sees it when this screen finishes.
     */
    private void dealTicket(int action){
        setResult(action);
    }
    
    @Override
    public void onDownloadFinished(String action,int ret,String describe) {
        LogUtils.d("Download", "finished:"+action+","+ret+","+describe);
        if(mTicketActionElement.getAction().equals(action)){
            mLoadingDialog.dismiss();
            if(ret!=0){
                ErrorUtils.showToastLong(this, R.string.error_failed, describe);
            }else{
                RetTicketAction retTicketAction = mTicketActionElement.getRet();
                // On "000" a toast confirms the action, the result is set to 1 and the details are
                // fetched again. Otherwise "002" has its own message and "10000" shows the
                // login-timeout toast before Utils.loginTimeout.
                if(retTicketAction.getCode().equals("000")){
                    ErrorUtils.showToastLong(this, R.string.info_ticket_action_ok, null);
                    dealTicket(1);
                    updateDetails();
                }else{
                    if(retTicketAction.getCode().equals("002")){
                        ErrorUtils.showToastLong(this, R.string.error_ticket_action_002, retTicketAction.getCode());
                    }else if(retTicketAction.getCode().equals("10000")){
                        ErrorUtils.showToastLong(this, R.string.error_login_timeout, retTicketAction.getCode());
                        Utils.loginTimeout(this);
                    }else{
                        // For other codes the version check runs first, and the generic failure
                        // toast appears only when it returns false.
                        if(!Utils.checkVersionUpdate(this,retTicketAction)){
                            ErrorUtils.showToastLong(this, R.string.error_ticket_action, retTicketAction.getCode());
                        }
                    }
                }
            }
        }else if(mTicketDetailsElement.getAction().equals(action)){
            // Details reply: the loading view is hidden first. A failed request, or a success
            // without a detail object, shows the error view.
            mLoadingView.hide();
            if(ret!=0){
                mErrorView.show();
            }else{
                RetTicketDetails details = mTicketDetailsElement.getRet();
                if(details.getCode().equals("000")){//success get data
                    mTicketDetail = details.getDetail();
                    mTicketSteps = details.getSteps();
                    mTicketActions = details.getActions();
                    mTicketAppraisal = details.getAppraisal();
                    if(mTicketDetail!=null){
                        mContainer.setVisibility(View.VISIBLE);
                        updateView();
                    }else{
                        mErrorView.show();
                    }
                }else{
                    // Same timeout handling as for actions; other codes show the error view unless
                    // the version check handles them.
                    if(details.getCode().equals("10000")){
                        ErrorUtils.showToastLong(this, R.string.error_login_timeout, details.getCode());
                        Utils.loginTimeout(this);
                    }else{
                        if(!Utils.checkVersionUpdate(this,details)){
                            mErrorView.show();
                        }
                    }
                }
            }
        }
        
    }

    @Override
    public void onRejectClick(int action, String reason) {
        LogUtils.d("REJECT", ":"+action+","+reason);
        if(action==1){
            //ok
            if(mRejectType==0){
                mLoadingDialog.show();
                mTicketActionElement.setParams(mTicketDetail.getWoId(),mActionCode2);
                mTicketActionElement.setExtendParams(reason, "", "");
                mHttpDownload.downloadTask(mTicketActionElement);
            }else if(mRejectType==1){
                mLoadingDialog.show();
                mTicketActionElement.setParams(mTicketDetail.getWoId(),mActionCode2);
                mTicketActionElement.setExtendParams(reason, "", "");
                mHttpDownload.downloadTask(mTicketActionElement);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 is handled, for whichever activity returned it: the result is set to
        // 1 and the details are reloaded.
        switch(resultCode){
            case 10:
                //deal and update details
                dealTicket(1);
                updateDetails();
                break;
        }
    }
    
    /**
     * Shows a confirm dialog with the number; only the confirm answer goes on to dial.
     */
    private void callUp(final String phoneNo){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent("您是否需要拨打以下电话？\n"+phoneNo);
        dialog.setButton("取消", "拨打");
        dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean ok) {
                if(ok){
                    callUp(TicketDetailsActivity.this,phoneNo);
                }
            }
        });
        dialog.show();
    }

    private void callUp(Context context,String phoneNo){
        // ACTION_CALL dials at once instead of opening the dialer, which on Android needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo)); 
        context.startActivity(intent);
    }
    
    /**
     * Repeats the first request made in onCreate; the reply reaches onDownloadFinished, which
     * calls updateView.
     */
    private void updateDetails(){
        mContainer.setVisibility(View.GONE);
        mTicketDetailsElement.setParams(mWoId);
        mLoadingView.show();
        mHttpDownload.downloadTask(mTicketDetailsElement);
    }
    
    /**
     * The old panel is removed before initStepsView adds the new one; without that step, panels
     * would stack below the details.
     */
    private void updateView(){
        initDetailsView();
        rtly_container.removeView(mStepView);
        initStepsView();
    }
    
    @Override
    public void onEmpty() {
    }
    
    @Override
    public void onNetworkError() {
        mErrorView.hide();
        mTicketDetailsElement.setParams(mWoId);
        mLoadingView.show();
        mHttpDownload.downloadTask(mTicketDetailsElement);
    }

}
