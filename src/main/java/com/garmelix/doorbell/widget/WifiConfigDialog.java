/*
 * A step-by-step progress dialog for setting up a doorbell's Wi-Fi, driven by integer state codes
 * from elsewhere in the program. The constructor inflates the layout, keeps references to its
 * views, and wires the Go button and back key. Callers then call show(), push codes through
 * setState(), and update the countdown with setCountdown(). Both of those post their view changes
 * to the activity's UI thread, so they can be called from any thread. After a success code, a
 * pending latch blocks every later code except the reset to idle. Pressing Go dismisses the dialog
 * and notifies the ConfirmListener.
 */
package com.garmelix.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivia.garmelix.R;
import app.util.DebugLog;

public class WifiConfigDialog {
    /**
     * The activity supplies the layout inflater, resources, Glide context and UI thread for every
     * view update below.
     */
    private Activity activity;
    private Dialog dialog = null;
    public Button goButton;
    private LinearLayout bleContainer;
    private ConfirmListener callback;
    private ImageView stepIcon1;
    private ImageView stepIcon2;
    private ImageView stepIcon2Alt;
    private ImageView stepIcon3;
    private ImageView stepIcon4;
    private ImageView stepIcon4Alt;
    private ImageView stepIcon5;
    private ImageView bluetoothIcon;
    public TextView connectBleText;
    public TextView delayConnectWifiText;
    /**
     * The text the layout first gives connectBleText, kept so the idle state can put it back after
     * a result message has replaced it.
     */
    private CharSequence idleText;
    /**
     * The codes setState() compares against; a value matching none of them, such as 10 or -1,
     * changes no view.
     */
    private int stateIdle = 0;
    private int stateWrongPassword = 1;
    private int stateConnectFailed = 2;
    private int stateWrongSsid = 3;
    private int stateAuthError = 4;
    private int stateTimeout = 5;
    private int stateConfiguring = 6;
    private int stateBleLinked = 7;
    private int stateStepDone = 8;
    private int stateRegistered = 9;
    /**
     * Set by the registered code and cleared only by the idle code; while set, setState() ignores
     * every other code.
     */
    boolean pending = false;

    /**
     * Builds the dialog without showing it; the caller must call show() separately.
     */
    public WifiConfigDialog(Activity activity, ConfirmListener callback) {
        this.activity = activity;
        this.callback = callback;
        dialog=new Dialog(activity, R.style.MyProgressDialogDimEnabled);
        // The dialog cannot be closed by touching outside it, and onBackKey also swallows the back
        // key, so Go or dismissDialog() are the only ways it closes.
        dialog.setCancelable(false);
        View v =  activity.getLayoutInflater().inflate(R.layout.dialog_confirm_ble_info, null);
        dialog.setContentView(v);
        bleContainer=v.findViewById(R.id.linear_ble_container);
        stepIcon1=v.findViewById(R.id.wifi_config_img1);
        stepIcon2=v.findViewById(R.id.wifi_config_img2);
        stepIcon2Alt=v.findViewById(R.id.wifi_config_img2_2);
        stepIcon3=v.findViewById(R.id.wifi_config_img3);
        stepIcon4=v.findViewById(R.id.wifi_config_img4);
        stepIcon4Alt=v.findViewById(R.id.wifi_config_img4_2);
        stepIcon5=v.findViewById(R.id.wifi_config_img5);
        bluetoothIcon=v.findViewById(R.id.btn_bluetooth_bg);
        connectBleText=v.findViewById(R.id.connect_ble_txt);
        // Read here, before any setState() call can overwrite the text.
        idleText=connectBleText.getText();
        delayConnectWifiText=v.findViewById(R.id.delay_connect_wifi_txt);
        goButton=v.findViewById(R.id.btn_go);
        goButton.setOnClickListener(WifiConfigDialog.this::onGoClicked);
        dialog.setOnKeyListener(WifiConfigDialog::onBackKey);
    }

    /**
     * Dismisses the dialog first, so the listener runs with the dialog already gone.
     */
    private void onGoClicked(View v){
        dialog.dismiss();
        callback.onConfirm();
    }

    /**
     * Nulls the field after dismissing, so a later show() or a second dismissDialog() call does
     * nothing; any exception thrown during the dismiss is discarded.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing once dismissDialog() has cleared the dialog.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Posts the update to the UI thread and appends an "s", so 30 is shown as "30s"; the method
     * does not count down by itself, so the caller must send each value.
     */
    public void setCountdown(int countdown){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                delayConnectWifiText.setText(countdown+"s");
            }
        });
    }

    /**
     * Picks one branch by code and posts a runnable that sets that state's view visibility, images
     * and text. The pending check and the change to the pending flag happen on the calling thread
     * before the post, so the latch takes effect at once, even if the view update is still queued.
     */
    public void setState(int ble_state){
        DebugLog.logError("JJJJJK", "" +ble_state);
        // After a successful registration only a reset to idle is accepted
        if(pending&&ble_state!=stateIdle) return;
        // Resets the pending latch, hides the step row and Go button, and shows the animated icon,
        // the restored idle text and the countdown text.
        if (ble_state == stateIdle) {
            pending=false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.GONE);
                    bluetoothIcon.setVisibility(View.VISIBLE);
                    connectBleText.setVisibility(View.VISIBLE);
                    delayConnectWifiText.setVisibility(View.VISIBLE);
                    // The step icons are left as the last code set them; they are only hidden
                    // here, together with their container.
                    bleContainer.setVisibility(View.GONE);
                    Glide.with(activity).asGif().load(R.mipmap.connect_wifi).into(bluetoothIcon);
                    connectBleText.setTextColor(activity.getResources().getColor(R.color.black));
                    connectBleText.setText(idleText);
                    delayConnectWifiText.setTextColor(activity.getResources().getColor(R.color.blue));
                }
            });
        }else if(ble_state == stateRegistered){
            // Latching here means a stray failure or progress code arriving after success cannot
            // overwrite the success screen; only code 0 undoes it.
            pending=true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.VISIBLE);
                    bleContainer.setVisibility(View.GONE);
                    connectBleText.setVisibility(View.VISIBLE);
                    connectBleText.setTextColor(activity.getResources().getColor(R.color.blue));
                    // The countdown is hidden because the flow has finished.
                    delayConnectWifiText.setVisibility(View.GONE);
                    connectBleText.setText(activity.getResources().getString(R.string.register_success));
                    // This is a static image load, not asGif(), so the idle animation on the same
                    // view is replaced.
                    Glide.with(activity).load(R.mipmap.add_wifi_connected).into(bluetoothIcon);
                }
            });
        } else if (ble_state== stateWrongPassword){
            // Codes 1 to 5 share one failure layout, shown with the Go button. Step 1 is marked
            // done and connector 2 is static blue. Step 3 shows the failed icon, connector 4 is
            // red and step 5 is unselected. The countdown is hidden, and only the message string
            // differs between the codes.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.VISIBLE);
                    bleContainer.setVisibility(View.GONE);
                    stepIcon1.setImageResource(R.mipmap.wifi_state_yes1);
                    stepIcon2.setVisibility(View.VISIBLE);
                    // Each step icon and its alternate are toggled together, so only one of them
                    // is visible at a time; the alternate view is the one used for animated
                    // connectors.
                    stepIcon2Alt.setVisibility(View.GONE);
                    stepIcon2.setImageResource(R.mipmap.wifi_state_line_blue);
                    stepIcon3.setImageResource(R.mipmap.wifi_state_no2);
                    stepIcon4.setImageResource(R.mipmap.wifi_state_line_red);
                    stepIcon4.setVisibility(View.VISIBLE);
                    stepIcon4Alt.setVisibility(View.GONE);
                    connectBleText.setVisibility(View.VISIBLE);
                    delayConnectWifiText.setVisibility(View.GONE);
                    connectBleText.setText(activity.getResources().getString(R.string.incorrect_wifi_password));
                    stepIcon5.setImageResource(R.mipmap.wifi_state_unselected);
                }
            });
        } else if (ble_state == stateConnectFailed){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.VISIBLE);
                    bleContainer.setVisibility(View.GONE);
                    stepIcon1.setImageResource(R.mipmap.wifi_state_yes1);
                    stepIcon2.setVisibility(View.VISIBLE);
                    stepIcon2Alt.setVisibility(View.GONE);
                    stepIcon2.setImageResource(R.mipmap.wifi_state_line_blue);
                    stepIcon3.setImageResource(R.mipmap.wifi_state_no2);
                    stepIcon4.setImageResource(R.mipmap.wifi_state_line_red);
                    stepIcon4.setVisibility(View.VISIBLE);
                    stepIcon4Alt.setVisibility(View.GONE);
                    stepIcon5.setImageResource(R.mipmap.wifi_state_unselected);
                    connectBleText.setVisibility(View.VISIBLE);
                    delayConnectWifiText.setVisibility(View.GONE);
                    // Same icons as the wrong-password branch; only the message resource differs.
                    connectBleText.setText(activity.getResources().getString(R.string.wifi_connection_failed));
                }
            });
        } else if(ble_state == stateWrongSsid){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.VISIBLE);
                    bleContainer.setVisibility(View.GONE);
                    stepIcon1.setImageResource(R.mipmap.wifi_state_yes1);
                    stepIcon2.setVisibility(View.VISIBLE);
                    stepIcon2Alt.setVisibility(View.GONE);
                    stepIcon2.setImageResource(R.mipmap.wifi_state_line_blue);
                    stepIcon3.setImageResource(R.mipmap.wifi_state_no2);
                    stepIcon4.setImageResource(R.mipmap.wifi_state_line_red);
                    stepIcon4.setVisibility(View.VISIBLE);
                    stepIcon4Alt.setVisibility(View.GONE);
                    stepIcon5.setImageResource(R.mipmap.wifi_state_unselected);
                    connectBleText.setVisibility(View.VISIBLE);
                    delayConnectWifiText.setVisibility(View.GONE);
                    connectBleText.setText(activity.getResources().getString(R.string.incorrect_wifi_name));
                }
            });
        } else if(ble_state == stateAuthError){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.VISIBLE);
                    bleContainer.setVisibility(View.GONE);
                    stepIcon1.setImageResource(R.mipmap.wifi_state_yes1);
                    stepIcon2.setVisibility(View.VISIBLE);
                    stepIcon2Alt.setVisibility(View.GONE);
                    stepIcon2.setImageResource(R.mipmap.wifi_state_line_blue);
                    stepIcon3.setImageResource(R.mipmap.wifi_state_no2);
                    stepIcon4.setImageResource(R.mipmap.wifi_state_line_red);
                    stepIcon4.setVisibility(View.VISIBLE);
                    stepIcon4Alt.setVisibility(View.GONE);
                    stepIcon5.setImageResource(R.mipmap.wifi_state_unselected);
                    connectBleText.setVisibility(View.VISIBLE);
                    delayConnectWifiText.setVisibility(View.GONE);
                    connectBleText.setText(activity.getResources().getString(R.string.authentication_error));
                }
            });
        } else if(ble_state == stateTimeout){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.VISIBLE);
                    bleContainer.setVisibility(View.GONE);
                    stepIcon1.setImageResource(R.mipmap.wifi_state_yes1);
                    stepIcon2.setVisibility(View.VISIBLE);
                    stepIcon2Alt.setVisibility(View.GONE);
                    stepIcon2.setImageResource(R.mipmap.wifi_state_line_blue);
                    stepIcon3.setImageResource(R.mipmap.wifi_state_no2);
                    stepIcon4.setImageResource(R.mipmap.wifi_state_line_red);
                    stepIcon4.setVisibility(View.VISIBLE);
                    stepIcon4Alt.setVisibility(View.GONE);
                    stepIcon5.setImageResource(R.mipmap.wifi_state_unselected);
                    connectBleText.setVisibility(View.VISIBLE);
                    delayConnectWifiText.setVisibility(View.GONE);
                    connectBleText.setText(activity.getResources().getString(R.string.connection_timeout));
                }
            });
        } else if(ble_state == stateConfiguring){
            // The first in-progress stage. Step 1 is marked with the second done icon and
            // connector 2 runs as an animated GIF. Everything after it is unselected, and Go stays
            // hidden so the user cannot leave mid-setup.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.GONE);
                    bleContainer.setVisibility(View.VISIBLE);
                    stepIcon1.setImageResource(R.mipmap.wifi_state_yes2);
                    // The static connector is hidden and its alternate shown, because the GIF is
                    // loaded into the alternate view only.
                    stepIcon2.setVisibility(View.GONE);
                    stepIcon2Alt.setVisibility(View.VISIBLE);
                    Glide.with(activity).asGif().load(R.mipmap.wifi_config_line_blue).into(stepIcon2Alt);
                    stepIcon3.setImageResource(R.mipmap.wifi_state_unselected);
                    stepIcon4.setImageResource(R.mipmap.wifi_state_line_un);
                    stepIcon4.setVisibility(View.VISIBLE);
                    stepIcon4Alt.setVisibility(View.GONE);
                    stepIcon5.setImageResource(R.mipmap.wifi_state_unselected);
                }
            });
        } else if(ble_state == stateBleLinked){
            // The second in-progress stage. Connector 2 goes back to static blue, step 3 is marked
            // done, and the animation moves to connector 4's alternate view.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.GONE);
                    bleContainer.setVisibility(View.VISIBLE);
                    stepIcon1.setImageResource(R.mipmap.wifi_state_yes1);
                    stepIcon2.setVisibility(View.VISIBLE);
                    stepIcon2Alt.setVisibility(View.GONE);
                    stepIcon2.setImageResource(R.mipmap.wifi_state_line_blue);
                    stepIcon3.setImageResource(R.mipmap.wifi_state_yes2);
                    // Mirrors the step-2 swap: static view hidden, alternate shown for the GIF.
                    stepIcon4.setVisibility(View.GONE);
                    stepIcon4Alt.setVisibility(View.VISIBLE);
                    Glide.with(activity).asGif().load(R.mipmap.wifi_config_line_blue).into(stepIcon4Alt);
                    stepIcon5.setImageResource(R.mipmap.wifi_state_unselected);

                }
            });
        } else if(ble_state == stateStepDone){
            // Sets the same step icons as the failure codes and shows Go, but does not touch
            // connectBleText or the countdown text. Their text and visibility stay as the previous
            // code left them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    goButton.setVisibility(View.VISIBLE);
                    bleContainer.setVisibility(View.GONE);
                    stepIcon1.setImageResource(R.mipmap.wifi_state_yes1);
                    stepIcon2.setVisibility(View.VISIBLE);
                    stepIcon2Alt.setVisibility(View.GONE);
                    stepIcon2.setImageResource(R.mipmap.wifi_state_line_blue);
                    stepIcon3.setImageResource(R.mipmap.wifi_state_no2);
                    stepIcon4.setImageResource(R.mipmap.wifi_state_line_red);
                    stepIcon4.setVisibility(View.VISIBLE);
                    stepIcon4Alt.setVisibility(View.GONE);
                    stepIcon5.setImageResource(R.mipmap.wifi_state_unselected);
                }
            });
        }
    }

    /**
     * Returns true for KEYCODE_BACK on both key-down and key-up, which consumes the event so the
     * back key cannot close the dialog. All other keys return false and get their normal handling.
     */
    private static boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Implemented by the caller and run after the Go button has dismissed the dialog.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
