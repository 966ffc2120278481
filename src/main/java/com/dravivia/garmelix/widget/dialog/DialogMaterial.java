/*
 * Builds a translucent, title-less dialog with an optional title, a scrollable message, two text
 * links and up to two buttons. The constructors and the add methods only store text and listeners
 * in fields. onCreate runs on the first show, looks up the views in R.layout.dialog and applies
 * those fields. Each click wrapper forwards to its stored listener, or dismisses the dialog when
 * none is stored. Methods that touch views directly, such as setMainMessage and
 * setScrollViewHight, need onCreate to have run first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravivia.garmelix.R;
import app.util.ScreenUtils;

public class DialogMaterial extends Dialog {
	String mTitle;
	String mMainMessage;
	Button mButtonAccept;
	Button mButtonCancel;
	String mButtonAcceptText;
	String mButtonCancelText;
	TextView mTitleTextView, mMessageTextView, privacyPolicyTxt, userAgreementTxt;
	boolean mShowProgress = false;
	boolean mIsDialogCancelableOnTouchOutside = true;
	Context mContext;
	/**
	 * Cap for the message scroll view's layout height; it stays 500 until getScollViewHight picks
	 * a bucket.
	 */
	int hight = 500;
	View mView;
	View mBackgroundView;
	ImageView titleImg;
	LinearLayout userAgreementLayout;

	View.OnClickListener mOnAcceptButtonClickListener;
	View.OnClickListener mOnCancelButtonClickListener;
	View.OnClickListener mOnUserAgreementClickListener;
	View.OnClickListener mOnPrivacyPolicyClickListener;
	ScrollView scrollView;
	int[] sizes = new int[0];

	public DialogMaterial(Context context) {
		super(context,android.R.style.Theme_Translucent);
		mContext = context;
	}

	public DialogMaterial(Context context, String title, String message) {
		super(context,android.R.style.Theme_Translucent);
		mContext = context;
		mMainMessage = message;
		mTitle = title;
	}

	/**
	 * Only stores the label, so call it before the first show: onCreate shows the cancel button
	 * only when this text is non-null.
	 */
	public void addCancelButton(String text) {
		mButtonCancelText = text;
	}
	/**
	 * Records the flag without passing it to the base Dialog; the root view's touch listener in
	 * onCreate reads it on each touch outside the content.
	 */
	@Override
	public void setCanceledOnTouchOutside( boolean cancelable )
	{
		mIsDialogCancelableOnTouchOutside = cancelable;
	}

	public void addAcceptButton(String text, android.view.View.OnClickListener onClickListener) {
		mButtonAcceptText = text;
		mOnAcceptButtonClickListener = onClickListener;
	}

	public void addUserAgreementButton(android.view.View.OnClickListener onClickListener) {
		mOnUserAgreementClickListener = onClickListener;
	}

	public void addPrivacyPolicyButton(android.view.View.OnClickListener onClickListener) {
		mOnPrivacyPolicyClickListener = onClickListener;
	}

	/**
	 * Picks the cap from the second value of the screen size: under 1000 gives 500, under 1280
	 * gives 600, under 2000 gives 720, and anything larger gives 800, so 1920 gives 720. A null
	 * result or one without exactly two values falls back to 500.
	 */
	private void getScollViewHight() {
		sizes = ScreenUtils.getScreenSize(mContext);
		if (sizes != null && sizes.length == 2){
			if (sizes[1] < 1000){
				hight = 500;
			}else if (sizes[1] < 1280){
				hight = 600;
			}else if (sizes[1] < 2000){
				hight = 720;
			}else {
				hight = 800;
			}
		}else {
			hight = 500;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested once content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		mView = (RelativeLayout) findViewById(R.id.contentDialog);
		mBackgroundView = (RelativeLayout) findViewById(R.id.dialog_rootView);
		mBackgroundView.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				// A touch outside the content view's edges dismisses the dialog when the flag
				// allows it; returning false leaves the event unconsumed either way.
				if (event.getX()<mView.getLeft() || event.getX()> mView.getRight() || event.getY()>mView.getBottom() || event.getY()<mView.getTop())
				{
					if (mIsDialogCancelableOnTouchOutside)
						dismiss();

				}
				return false;
			}
		});
		mTitleTextView = (TextView) findViewById(R.id.mTitle);
		setTitle(mTitle);

		mMessageTextView = (TextView) findViewById(R.id.message);
		scrollView = (ScrollView) findViewById(R.id.message_scrollView);
		// Applies the stored message, and a null message hides the text view; onCreate never calls
		// setScrollViewHight, so the scroll view keeps its layout height unless a caller invokes
		// it.
		setMainMessage(mMainMessage);

		titleImg = (ImageView) findViewById(R.id.title_img);
		userAgreementLayout = (LinearLayout) findViewById(R.id.user_agreement_layout);

		privacyPolicyTxt = (TextView) findViewById(R.id.privacy_policy_txt);
		privacyPolicyTxt.setText(mContext.getResources().getString(R.string.privacy_policy));
		privacyPolicyTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnPrivacyPolicyClickListener != null)
					mOnPrivacyPolicyClickListener.onClick(view);
				else {
					dismiss();
				}
			}
		});
		userAgreementTxt = (TextView) findViewById(R.id.user_agreement_txt);
		userAgreementTxt.setText(mContext.getResources().getString(R.string.user_agreement));
		userAgreementTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnUserAgreementClickListener != null)
					mOnUserAgreementClickListener.onClick(view);
				else {
					dismiss();
				}
			}
		});

		// Always looked up, so getButtonAccept returns a view after onCreate even when no accept
		// text was given.
		mButtonAccept = (Button) findViewById(R.id.button_accept);
		if( mButtonCancelText != null )
		{
			// mButtonCancel stays null unless cancel text was added, so getButtonCancel then
			// returns null.
			mButtonCancel = (Button) findViewById(R.id.button_cancel);
			mButtonCancel.setVisibility(View.VISIBLE);
			mButtonCancel.setText(mButtonCancelText);
			mButtonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					if (mOnCancelButtonClickListener != null) {
						mOnCancelButtonClickListener.onClick(clickedView);
					} else{
						dismiss();
					}
				}
			});
		}
		if( mButtonAcceptText != null )
		{
			mButtonAccept = (Button) findViewById(R.id.button_accept);
			mButtonAccept.setVisibility(View.VISIBLE);
			mButtonAccept.setText(mButtonAcceptText);
			mButtonAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					if (mOnAcceptButtonClickListener != null) {
						mOnAcceptButtonClickListener.onClick(clickedView);
					} else {
						dismiss();
					}
				}
			});
		}
	}

	public void setTitleImage(int image){
		if (titleImg != null) {
			titleImg.setVisibility(View.VISIBLE);
			titleImg.setBackgroundResource(image);
		}
	}

	@Override
	public void show() {
		// super.show runs onCreate on the first call, so mView and mBackgroundView exist before
		// the two animations start.
		super.show();
		mView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dialog_main_show_amination));
		mBackgroundView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dialog_root_show_amin));
	}

	/**
	 * Needs onCreate to have run, because mMessageTextView is only assigned there.
	 */
	public void setMainMessage(String message) {
		mMainMessage = message;
		mMessageTextView.setText(message);
		mMessageTextView.setVisibility(mMainMessage == null ? View.GONE : View.VISIBLE);

	}

	/**
	 * Computes the cap now, then posts the check on the calling thread's looper so it runs after
	 * the current message, once layout may have measured the text. Unmeasured text sets the height
	 * to a third of the screen value (1920 gives 640, or 300 without sizes). Text taller than the
	 * cap, say 900 against 720, is clipped to 720; shorter text is left alone.
	 */
	public void setScrollViewHight() {
		getScollViewHight();
		final Handler one = new Handler();
		one.post(new Runnable() {
			@Override
			public void run() {
				int showHight = mMessageTextView.getMeasuredHeight();
				if (showHight <= 0) {
					// Not measured yet: fall back to a third of the screen height
					int windowHight = 300;
					if (sizes != null && sizes.length == 2){
						windowHight = sizes[1] / 3;
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
					params.height = windowHight;
					scrollView.setLayoutParams(params);
				} else if (showHight > hight) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
					params.height = hight;
					scrollView.setLayoutParams(params);
				}
			}
		});
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
		if( mTitle == null )
			mTitleTextView.setVisibility(View.GONE);
		else
		{
			mTitleTextView.setVisibility(View.VISIBLE);
			mTitleTextView.setText(mTitle);
		}
	}

	public Button getButtonAccept()
	{
		return mButtonAccept;
	}
	public Button getButtonCancel()
	{
		return mButtonCancel;
	}

	/**
	 * After onCreate, l replaces the button's wrapper, so a click no longer falls back to dismiss;
	 * before onCreate, l is only stored for the wrapper to use.
	 */
	public void setOnAcceptButtonClickListener( android.view.View.OnClickListener l )
	{
		mOnAcceptButtonClickListener = l;
		if( mButtonAccept != null ) {
			mButtonAccept.setOnClickListener(l);
		}
	}

	public void setOnCancelButtonClickListener( android.view.View.OnClickListener l )
	{
		mOnCancelButtonClickListener = l;
		if( mButtonCancel != null ) {
			mButtonCancel.setOnClickListener(l);
		}
	}

	public void setOnUserAgreementClickListener( android.view.View.OnClickListener l )
	{
		mOnUserAgreementClickListener = l;
		if( userAgreementTxt != null ) {
			userAgreementTxt.setOnClickListener(l);
		}
	}

	public void setOnPrivacyPolicyClickListener( android.view.View.OnClickListener l )
	{
		mOnPrivacyPolicyClickListener = l;
		if( privacyPolicyTxt != null ) {
			privacyPolicyTxt.setOnClickListener(l);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
