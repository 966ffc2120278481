/*
 * Presents a translucent, title-less dialog with copy, delete and more-select rows from
 * R.layout.talk_dialog. Each row forwards its clicks to a listener given through the add methods,
 * or dismisses when none is given. A click on the root view itself also dismisses.
 */
package com.dravivia.garmelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravivia.garmelix.R;

public class TalkDialogMaterial extends Dialog {
	LinearLayout mLinearCopy;
	LinearLayout mLinearDelete;
	LinearLayout mLinearMoreSelect;

	RelativeLayout dialogRootView;
	View.OnClickListener mOnCopyClickListener;
	View.OnClickListener mOnDeleteClickListener;
	View.OnClickListener mOnMoreSelectClickListener;

	Context mContext;

	public TalkDialogMaterial(Context context) {
		super(context,android.R.style.Theme_Translucent);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_dialog);

		mLinearCopy = (LinearLayout) findViewById(R.id.talk_copy);
		mLinearDelete = (LinearLayout) findViewById(R.id.talk_delete);
		mLinearMoreSelect = (LinearLayout) findViewById(R.id.talk_more_select);
		dialogRootView = (RelativeLayout) findViewById(R.id.dialog_rootView);
		// Only clicks that land on the root view rather than on a row reach this listener, because
		// each row sets its own listener below.
		dialogRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The wrappers read the fields at click time, so add methods called before the first show
		// still take effect.
		mLinearCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnCopyClickListener != null) {
					mOnCopyClickListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		mLinearDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteClickListener != null) {
					mOnDeleteClickListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		mLinearMoreSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMoreSelectClickListener != null) {
					mOnMoreSelectClickListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Before onCreate the row is still null, so only the field is stored and the wrapper uses it.
	 * After onCreate the listener replaces the wrapper, so a click no longer falls back to
	 * dismiss.
	 */
	public void addCopyButton(android.view.View.OnClickListener onClickListener) {
		mOnCopyClickListener = onClickListener;
		if (mLinearCopy != null){
			mLinearCopy.setOnClickListener(onClickListener);
		}
	}

	public void addDeleteButton(android.view.View.OnClickListener onClickListener) {
		mOnDeleteClickListener = onClickListener;
		if (mLinearDelete != null){
			mLinearDelete.setOnClickListener(onClickListener);
		}
	}

	public void addMoreSelectButton(android.view.View.OnClickListener onClickListener) {
		mOnMoreSelectClickListener = onClickListener;
		if (mLinearMoreSelect != null){
			mLinearMoreSelect.setOnClickListener(onClickListener);
		}
	}
	/**
	 * Only works after onCreate has set mLinearCopy; an earlier call does nothing.
	 */
	public void setCopyHide(){
		if (mLinearCopy != null){
			mLinearCopy.setVisibility(View.GONE);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
