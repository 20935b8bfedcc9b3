/*
 * Shows a modal error prompt holding a message and an error code, with the code hidden until the
 * user taps the detail line. getInstance keeps one shared dialog and builds a new one whenever the
 * caller's activity changes, so each activity shows its own window. The call order is construction
 * (inflate, then bind views), then setErrorMsg, then onShow. Tapping OK or the root layout
 * dismisses the dialog, and also finishes the activity when setErrorMsg asked for that.
 */
package com.mobile.myeye.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.R;

public class ErrorPromptDlg extends BaseDlg implements View.OnClickListener{

    private View mLayout;
    private Dialog mDlg;
    /**
     * Shared instance tied to mActivity; replaced by getInstance when a different activity asks
     * and by newInstance every time.
     */
    static ErrorPromptDlg	mErrorPromptDlg;
    
    public static synchronized ErrorPromptDlg getInstance(Activity activity) {
        if (mErrorPromptDlg == null||mErrorPromptDlg.mActivity!=activity) {
        	mErrorPromptDlg = new ErrorPromptDlg(activity);
        }
        
        return mErrorPromptDlg;
    }
    
    public static synchronized void newInstance(Activity activity) { 
        mErrorPromptDlg = new ErrorPromptDlg(activity);
    }
    
    Activity	mActivity;
    ViewHolder mViewHolder;
    
    private void initView() {
        // The layout must be inflated before the ViewHolder is built, since the ViewHolder looks
        // up its views in mLayout.
        mDlg = new Dialog(mActivity, R.style.ErrorDialogStyle);
        // Back can close the dialog, but taps outside it cannot.
        mDlg.setCancelable(true); 
        mDlg.setCanceledOnTouchOutside(false);
        mLayout = LayoutInflater.from(mActivity).inflate(
        		R.layout.dlg_error_prompt, null);
        mDlg.setContentView(mLayout);  
        mViewHolder = new ViewHolder();
        InitItemLaguage(GetRootLayout(mLayout));
    }
    
    public ErrorPromptDlg(Activity activity){
    	mActivity = activity;
    	initView();
    }
    
    /**
     * Set by setErrorMsg and read once by onClick, which then clears it so a later dismiss does
     * not finish the activity again.
     */
    boolean needFinish = false;
    public ErrorPromptDlg	setErrorMsg(String msg,String code,boolean needFinish){
    	mViewHolder.error_info_tv.setText(msg);
    	// The code is shown after the translated "Error_code" label, e.g. label plus "-10005".
    	mViewHolder.error_info_detial_code.setText(FunSDK.TS("Error_code")+code);
    	mViewHolder.error_info_detial_code.setVerticalScrollBarEnabled(true);
    	this.needFinish=needFinish;
    	return this;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {
    }

    public void onDismiss(){
    	if(mDlg==null)return;
    	if (mDlg.isShowing()) {
    		mDlg.dismiss();
        }
    }
    
    public void onShow() {
		if(mDlg==null || mActivity==null || mActivity.isFinishing()){
			return;
		}

        if (!mDlg.isShowing()) {
        	mDlg.show();
        }
        // Each show starts collapsed: code and its top line hidden, the detail link visible.
        mViewHolder.error_info_detial_code.setVisibility(View.GONE);
        mViewHolder.error_detail_top_line_v.setVisibility(View.GONE);
        mViewHolder.error_info_detail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.ok_tv:
		case R.id.layoutRoot:
			if(needFinish){
				needFinish=false;
				mActivity.finish();
			}
			onDismiss();
			break;
		case R.id.error_info_detail:
			// Swaps the detail link for the error code and its separator line.
			mViewHolder.error_info_detail.setVisibility(View.GONE);
			mViewHolder.error_info_detial_code.setVisibility(View.VISIBLE);
			mViewHolder.error_detail_top_line_v.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
    }

    @Override
    protected void initLayout() {

    }

    /**
     * Finds every view in mLayout and sends clicks from OK, root and detail to the enclosing
     * dialog's onClick.
     */
    class ViewHolder {
    	LinearLayout layoutRoot;
    	TextView	error_info_tv;
    	TextView	error_info_detail;
    	TextView	error_info_detial_code;
    	TextView	ok_tv;
    	View error_detail_top_line_v;
        public ViewHolder() {
        	layoutRoot = (LinearLayout)mLayout.findViewById(R.id.layoutRoot);
        	error_info_tv = (TextView) mLayout.findViewById(R.id.error_info_tv);
        	error_info_detail = (TextView) mLayout.findViewById(R.id.error_info_detail);
        	error_info_detial_code = (TextView) mLayout.findViewById(R.id.error_info_detial_code);
        	error_detail_top_line_v = mLayout.findViewById(R.id.error_detail_top_line_v);
        	ok_tv = (TextView) mLayout.findViewById(R.id.ok_tv);
        	error_info_detail.setOnClickListener(ErrorPromptDlg.this);
        	ok_tv.setOnClickListener(ErrorPromptDlg.this);
        	layoutRoot.setOnClickListener(ErrorPromptDlg.this);
        }
    }
}
