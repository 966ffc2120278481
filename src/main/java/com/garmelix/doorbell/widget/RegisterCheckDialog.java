/*
 * Shows a dimmed registration-check dialog that cannot be cancelled, sized 318 by 437 dp, with
 * login, check and close buttons, a text view and five step icons. Unlike the other dialogs it is
 * an instance object. show inflates the layout and keeps each view in a field, and the setters and
 * setStep then act on those views, so they need show to run first. By default, check and close
 * both dismiss the dialog until a caller replaces their listeners. The login button has no
 * listener until setLoginListener is called.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.garmelix.R;
import app.util.ScreenUtils;

public class RegisterCheckDialog {

    /**
     * Replaced on each show and set back to null by dismiss.
     */
    private Dialog dialog = null;

    private Button loginButton = null;
    private Button checkButton = null;
    /**
     * Public, so callers can set the tips text directly after show; it is null before the first
     * show.
     */
    public TextView tipsView = null;
    private ImageView checkImage1 = null;
    private ImageView checkImage2 = null;
    private ImageView checkImage3 = null;
    private ImageView checkImage4 = null;
    private ImageView checkImage5 = null;
    private ImageButton closeButton = null;

    private Activity activity = null;

    private void onCheckClicked(View v) {
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Only the dialog reference is dropped. The view fields still point at the old views, so
     * setters called after dismiss change views that are no longer on screen.
     */
    public void dismiss() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Like the other setters, this does nothing before the first show, while the button fields are
     * still null.
     */
    public void setCheckEnabled(boolean bEnabled) {
        if (checkButton != null) {
            checkButton.setEnabled(bEnabled);
        }
    }

    public void setCheckText(String showText) {

        if (checkButton != null) {
            checkButton.setText(showText);
        }
    }

    public void setCheckBackground(int resId) {
        if (checkButton != null) {
            checkButton.setBackgroundResource(resId);
        }
    }

    /**
     * A null listener is ignored instead of clearing the one set by show, so check keeps
     * dismissing unless a real listener replaces it.
     */
    public void setCheckListener(View.OnClickListener listener) {
        if (checkButton != null && listener != null) {
            checkButton.setOnClickListener(listener);
        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        if (closeButton != null && listener != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    public void setLoginListener(View.OnClickListener listener) {
        if (loginButton != null && listener != null) {
            loginButton.setOnClickListener(listener);
        }
    }

    public void show(final Activity context) {
        // Closes any earlier dialog from this instance before a new one is built.
        dismiss();
        activity = context;
        dialog = new Dialog(context, R.style.MyProgressDialogDimEnabled);
        dialog.setCancelable(false);
        LayoutInflater mInflater = context.getLayoutInflater();
        View conentView = mInflater.inflate(R.layout.dialog_register_check, null);
        dialog.setContentView(conentView);

        loginButton = conentView.findViewById(R.id.btn_login);
        checkButton = conentView.findViewById(R.id.btn_check);

        checkImage1 = conentView.findViewById(R.id.check_register_img1);
        checkImage2 = conentView.findViewById(R.id.check_register_img2);
        checkImage3 = conentView.findViewById(R.id.check_register_img3);
        checkImage4 = conentView.findViewById(R.id.check_register_img4);
        checkImage5 = conentView.findViewById(R.id.check_register_img5);

        closeButton = conentView.findViewById(R.id.btn_close);

        // These defaults are set during show, so a later setCheckListener or setCloseListener call
        // overrides them.
        checkButton.setOnClickListener(v -> onCheckClicked(v));
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        tipsView = conentView.findViewById(R.id.content);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ScreenUtils.dpToPx(context, 437f);
        params.width = ScreenUtils.dpToPx(context, 318f);
        window.setAttributes(params);
        dialog.show();
    }

    // 根据注册检查步骤切换显示的图标
    public void setStep(int nStep) {
        // Call only after show, because the image fields are null before it; values other than 1,
        // 2 or 3 change nothing. Step 1 shows one icon, step 2 shows three and step 3 shows all
        // five. Steps 2 and 3 give the first icon a different image than step 1.
        if (nStep == 1) {
            checkImage1.setVisibility(View.VISIBLE);
            checkImage2.setVisibility(View.GONE);
            checkImage3.setVisibility(View.GONE);
            checkImage4.setVisibility(View.GONE);
            checkImage5.setVisibility(View.GONE);
            checkImage1.setBackgroundResource(R.mipmap.check_register_email2);
        } else if (nStep == 2) {
            checkImage1.setVisibility(View.VISIBLE);
            checkImage2.setVisibility(View.VISIBLE);
            checkImage3.setVisibility(View.VISIBLE);
            checkImage4.setVisibility(View.GONE);
            checkImage5.setVisibility(View.GONE);
            checkImage1.setBackgroundResource(R.mipmap.check_register_email1);
            checkImage2.setBackgroundResource(R.mipmap.check_register_right2);
            checkImage3.setBackgroundResource(R.mipmap.check_register_info);
        } else if (nStep == 3) {
            checkImage1.setVisibility(View.VISIBLE);
            checkImage2.setVisibility(View.VISIBLE);
            checkImage3.setVisibility(View.VISIBLE);
            checkImage4.setVisibility(View.VISIBLE);
            checkImage5.setVisibility(View.VISIBLE);
            checkImage1.setBackgroundResource(R.mipmap.check_register_email1);
            checkImage2.setBackgroundResource(R.mipmap.check_register_right1);
            checkImage3.setBackgroundResource(R.mipmap.check_register_info);
            checkImage4.setBackgroundResource(R.mipmap.check_register_right2);
            checkImage5.setBackgroundResource(R.mipmap.check_register_email3);
        }
    }
}
