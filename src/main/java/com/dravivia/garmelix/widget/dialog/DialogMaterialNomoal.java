/*
 * Shows a translucent, title-less dialog holding one scrollable message and an optional accept
 * button. The constructors and addAcceptButton only store the message, the button text and the
 * listener. onCreate runs on the first show, inflates R.layout.dialog_nomoal, applies those fields
 * and caps the message height. A touch outside the content dismisses unless the flag is cleared,
 * and the accept wrapper forwards to the stored listener or dismisses.
 */
package com.dravivia.garmelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravivia.garmelix.R;

public class DialogMaterialNomoal extends Dialog {
	Button mButtonAccept;
	String mButtonAcceptText;
	TextView mMessageTextView;
	boolean mIsDialogCancelableOnTouchOutside = true;
	Context mContext;
	View mView;
	View mBackgroundView;
	String mMainMessage;
	ScrollView scrollView;
	
	View.OnClickListener mOnAcceptButtonClickListener;

	public DialogMaterialNomoal(Context context) {
		super(context,android.R.style.Theme_Translucent);
		mContext = context;
	}

	public DialogMaterialNomoal(Context context, String title, String message) {
		super(context,android.R.style.Theme_Translucent);
		mContext = context;
		mMainMessage = message;
	}

	public void addAcceptButton(String text, android.view.View.OnClickListener onClickListener) {
		mButtonAcceptText = text;
		mOnAcceptButtonClickListener = onClickListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nomoal);
		mView = (RelativeLayout) findViewById(R.id.contentDialog);
		mBackgroundView = (RelativeLayout) findViewById(R.id.dialog_rootView);
		mBackgroundView.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				// Dismisses when the touch lies outside the content view's edges and the flag is
				// true; returning false leaves the event unconsumed.
				if (event.getX()<mView.getLeft() || event.getX()> mView.getRight() || event.getY()>mView.getBottom() || event.getY()<mView.getTop())
				{
					if (mIsDialogCancelableOnTouchOutside)
						dismiss();

				}
				return false;
			}
		});
		mMessageTextView = (TextView) findViewById(R.id.message);
		scrollView = (ScrollView) findViewById(R.id.message_scrollView);
		setMainMessage(mMainMessage);
		// Runs after setMainMessage, so the deferred check measures the text that was just set.
		setScrollViewHight();
		// Looked up even without accept text, so getButtonAccept is non-null after onCreate while
		// the button keeps its layout visibility.
		mButtonAccept = (Button) findViewById(R.id.button_accept);
		
		if( mButtonAcceptText != null )
		{
			mButtonAccept = (Button) findViewById(R.id.button_accept);
			mButtonAccept.setVisibility(View.VISIBLE);
			mButtonAccept.setText(mButtonAcceptText);
			mButtonAccept.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					if (mOnAcceptButtonClickListener != null) {
						mOnAcceptButtonClickListener.onClick(clickedView);
					} else{
						DialogMaterialNomoal.this.dismiss();
					}
				}
			});
			
		}
	}

	@Override
	public void show() {
		super.show();
		mView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dialog_main_show_amination));
		mBackgroundView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dialog_root_show_amin));
	}

	public void setMainMessage(String message) {
		mMainMessage = message;
		mMessageTextView.setText(message);
		mMessageTextView.setVisibility(mMainMessage == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * The posted runnable runs after the current message on this thread's looper. Text measured
	 * taller than 760 sets the scroll view height to 760, so 1000 becomes 760. A height of 760 or
	 * less, including an unmeasured 0, leaves the layout height unchanged.
	 */
	public void setScrollViewHight() {
		final Handler one = new Handler();
		one.post(new Runnable() {
			@Override
			public void run() {
				if (mMessageTextView.getMeasuredHeight() > 760) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
					params.height = 760;
					scrollView.setLayoutParams(params);
				}
			}
		});
	}

	public Button getButtonAccept()
	{
		return mButtonAccept;
	}
	
	/**
	 * After onCreate, l replaces the wrapper, so a click dismisses only if l itself does so.
	 */
	public void setOnAcceptButtonClickListener( android.view.View.OnClickListener l )
	{
		mOnAcceptButtonClickListener = l;
		if( mButtonAccept != null ) {
			mButtonAccept.setOnClickListener(l);
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
