/*
 * Builds a non-cancelable dialog in code: a title, a body text, two blue link rows and a row of
 * two equal-width buttons on a white rounded card. Only the negative button closes it by default;
 * the positive button and both links do whatever listeners the caller attaches. Each setter has an
 * alias that just forwards to it, so both names act on the same view. Button texts stay empty
 * until the setters are called.
 */
package com.garmelix.doorbell.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivia.garmelix.R;

/**
 * 隐私政策弹框：标题、说明、用户协议和隐私政策两个链接，以及不同意/同意两个按钮。
 * 不同意只关闭弹框；同意按钮的动作由调用者设置。
 */
public class PrivacyPolicyDialog {
    private final Dialog dialog;
    private final TextView userAgreementLink;
    private final TextView privacyPolicyLink;
    private final Button negativeButton;
    private final Button positiveButton;

    public PrivacyPolicyDialog(Context context, String title, String content) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        dialog = new Dialog(context);
        // With cancel off, the back key and touches outside the card do not dismiss the dialog.
        dialog.setCancelable(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(10 * density);
        root.setBackground(background);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, padding, 0, padding / 2);
        root.addView(contentView);

        userAgreementLink = link(context, R.string.user_agreement);
        privacyPolicyLink = link(context, R.string.privacy_policy);
        root.addView(userAgreementLink);
        root.addView(privacyPolicyLink);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, padding, 0, 0);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        // Width 0 with weight 1 lets the two buttons split the row equally; the second button gets
        // its own copy of the params instead of sharing the instance.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(negativeButton, half);
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(half));
        root.addView(buttons);
        // Only the negative button has a default action; the positive one does nothing until
        // setPositiveButton or setAgreeButton is called.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.setContentView(root);
        // A transparent window background lets the card's rounded corners show instead of the
        // default dialog frame; it is skipped when there is no window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static TextView link(Context context, int text) {
        TextView link = new TextView(context);
        link.setText(text);
        link.setTextColor(Color.parseColor("#2B8CFF"));
        link.setPadding(0, 8, 0, 8);
        return link;
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    public void setUnagreeText(String text) {
        setNegativeText(text);
    }

    /**
     * The listener replaces any earlier one, and this click does not dismiss the dialog, so the
     * listener must call dismiss if the dialog should close.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setAgreeButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    // Opens the user agreement
    public void setRegisterAgreementListener(View.OnClickListener listener) {
        // The listener goes on the link row showing R.string.user_agreement; setUserAgreementClick
        // is the same call under another name.
        userAgreementLink.setOnClickListener(listener);
    }

    public void setUserAgreementClick(View.OnClickListener listener) {
        setRegisterAgreementListener(listener);
    }

    // Opens the privacy policy
    public void setLoginAgreementListener(View.OnClickListener listener) {
        // The listener goes on the second link row, showing R.string.privacy_policy;
        // setPrivacyPolicyClick forwards here.
        privacyPolicyLink.setOnClickListener(listener);
    }

    public void setPrivacyPolicyClick(View.OnClickListener listener) {
        setLoginAgreementListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The isShowing check makes dismiss do nothing when the dialog is not on screen.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
