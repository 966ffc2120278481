/*
 * SendEmailCallback attaches this to the activation dialog's text. A tap puts the stored email
 * address on the system clipboard as plain text and confirms with a short toast.
 */
package com.dravivia.garmelix.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dravivia.garmelix.R;

/**
 * 点击复制按钮
 */
class CopyEmailClickListener implements View.OnClickListener {
    final SendEmailCallback owner;
    final String email;

    CopyEmailClickListener(final SendEmailCallback owner, final String email) {
        this.owner = owner;
        this.email = email;
    }

    public void onClick(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) this.owner.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument of newPlainText is only the clip's label. The second argument is the
        // text that actually gets pasted.
        ClipData clipData = ClipData.newPlainText("text/plain", this.email);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this.owner.activity, R.string.copy_device_sn_success, Toast.LENGTH_SHORT).show();
    }
}
