/*
 * Shows a popup menu of actions for one Talk, anchored below a given view. The constructor
 * configures, inflates, wires and displays it in one step. Each menu row dismisses the popup and
 * reports the chosen action to the adapter's listener as a numeric code.
 */
package com.dravivia.garmelix.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dravivia.garmelix.R;
import app.customerservice.adapter.TalkAdapter;
import com.garmelix.onlinehelp.bean.Talk;

public class TalkPopup extends PopupWindow {

	private Context context;
	private boolean isLeft = false;
	private TalkAdapter.ItemActionListener onItemClick;
	private Talk talk;
	private boolean isShowExchange = false;
	private LinearLayout copyLayout;
	private LinearLayout deleteLayout;
	private LinearLayout moreSelectLayout;
	private LinearLayout talkPopuLayout;
	private LinearLayout exchangeLayout;


	private View view;

	public TalkPopup(Context context, View v, TalkAdapter.ItemActionListener onItemClick, Talk talk, boolean isLeft,
					 boolean isExchange) {
		super(context);
		this.context = context;
		this.isLeft = isLeft;
		this.onItemClick = onItemClick;
		this.talk = talk;
		this.isShowExchange = isExchange;

		//设置可以获取焦点
		this.setFocusable(true);
		//设置弹窗内可点击
		this.setTouchable(true);
		//设置弹窗外可点击
		this.setOutsideTouchable(true);
		//实例化一个透明的ColorDrawable
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		view = LayoutInflater.from(context).inflate(R.layout.talk_popu_menu, null);

		this.setContentView(view);

		// Must run before showAsDropDown, so the background, row visibility and listeners are in
		// place when the popup appears.
		initData();

		this.showAsDropDown(v);//显示弹窗
	}

	private void initData() {
		copyLayout = (LinearLayout) view.findViewById(R.id.copy_layout);
		deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
		moreSelectLayout = (LinearLayout) view.findViewById(R.id.more_select_layout);
		talkPopuLayout = (LinearLayout) view.findViewById(R.id.talk_popu_bg_layout);
		exchangeLayout = (LinearLayout) view.findViewById(R.id.exchange_layout);

		// isLeft chooses between the left and right rounded backgrounds for the menu.
		if (isLeft) {
			talkPopuLayout.setBackgroundResource(R.drawable.round_talk_popu_left_bg);
		} else {
			talkPopuLayout.setBackgroundResource(R.drawable.round_talk_popu_right_bg);
		}
		// The exchange row, which reports code 3, is shown only when the constructor's isExchange
		// flag was true.
		if (isShowExchange) {
			exchangeLayout.setVisibility(View.VISIBLE);
		} else {
			exchangeLayout.setVisibility(View.GONE);
		}

		// Picture messages cannot be copied
		if (!TextUtils.isEmpty(talk.getContent())) {
			// Content starting with "img[" hides the copy row; empty or null content leaves it
			// visible.
			if (talk.getContent().startsWith("img[")) {
				copyLayout.setVisibility(View.GONE);
			}
		}
		// The action codes passed on are 0 for copy, 1 for delete, 2 for more-select and 3 for
		// exchange. dismiss runs first, so the popup is already closed when the listener acts.
		copyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onItemClick.onMenuActionSelected(talk, 0);
			}
		});
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onItemClick.onMenuActionSelected(talk, 1);
			}
		});
		moreSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onItemClick.onMenuActionSelected(talk, 2);
			}
		});
		exchangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onItemClick.onMenuActionSelected(talk, 3);
			}
		});
	}
}
