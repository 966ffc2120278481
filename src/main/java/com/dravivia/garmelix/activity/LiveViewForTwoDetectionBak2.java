/*
 * Edits up to three detection areas over a cover image, each keyed by id 1, 2 or 3, which picks
 * one of three overlay views. A runnable posted from onCreate measures the preview, then fetches
 * the stored areas, scales their points to pixels and fills detectionList, which MyAdapter shows
 * sorted by id. A finished drag copies an overlay's shape into the list, and isEdit and
 * isSelectSingle decide what a row click does. Saving uploads overlay shapes as preview fractions
 * under monitor_range, and a failed reply or the monitor-range broadcast closes the progress
 * dialog. All conversions need that measure first.
 */
package com.dravivia.garmelix.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.SwipeView;
import com.dravivia.garmelix.bean.Detection;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DensityUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.widget.CutGrideView;
import com.dravivia.garmelix.widget.CutTopView;
import com.dravivia.garmelix.widget.DragPolygonView;
import com.dravivia.garmelix.widget.EUtils;
import com.dravivia.garmelix.widget.MyDrawRectView;
import com.dravivia.garmelix.widget.ProgressDialog;
import com.dravivia.onlinehelp.net.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the SwipeView status listener so the activity can track which swipe rows are open and
 * close the others. The editor state lives in fields shared by the click handlers, the adapter and
 * the load and save paths.
 */
public class LiveViewForTwoDetectionBak2 extends BaseActivity implements SwipeView.OnSwipeStatusChangeListener {
    /**
     * Title bar, hidden in landscape and shown again in portrait by setScreenP.
     */
    @BindView(R.id.title_view)
    RelativeLayout mTitleViews;
    /**
     * Preview container. Its laid-out width sets the 16:9 preview size in initSurface, and the
     * full-screen icons get their margins after it has been laid out.
     */
    @BindView(R.id.play_surface_views)
    RelativeLayout mPlayViews;
    /**
     * Surface whose layout size setSize fits to the mVideoWidth by mVideoHeight aspect ratio on
     * each configuration change.
     */
    @BindView(R.id.play_surface)
    SurfaceView mSurfaceView;
    /**
     * Shows the decoded cover image or the default picture; setScreenP replaces its size and
     * margins when the orientation changes.
     */
    @BindView(R.id.play_default)
    ImageView mPlayBackground;

    /**
     * Loading overlay, hidden at the end of onCreate, in onStop and when the monitor-range
     * broadcast arrives.
     */
    @BindView(R.id.progressbar_views)
    RelativeLayout mProgressBar;

    /**
     * Landscape-only back icon that flips the requested orientation. Its left margin is
     * screenPadding plus the height the visible display frame loses to the status bar.
     */
    @BindView(R.id.full_back_icon)
    ImageView fullBack;
    /**
     * Landscape-only delete icon; a tap goes through the owner and online checks before the delete
     * prompt.
     */
    @BindView(R.id.full_delete_icon)
    ImageView fullDelete;
    /**
     * Landscape-only save icon whose right margin is set to screenPadding after layout.
     */
    @BindView(R.id.full_save_icon)
    ImageView fullSave;
    @BindView(R.id.id_detection_name_edit)
    EditText detectionEdit;

    @BindView(R.id.detection_add_layout)
    RelativeLayout detectionAddLayout;                       //编辑完成前  添加区域栏目显示  点击 添加区域
    @BindView(R.id.activity_detection_edit)
    ImageView detectionEditImg;                           //编辑完成前  添加区域栏目显示  点击进入编辑
    @BindView(R.id.activity_detection_save)
    ImageView detectionSave;                                 //点击进入编辑区域时     栏目变为“保存”
    @BindView(R.id.detection_all_selected_layout)
    RelativeLayout detectionDeleteLayout;                    //编辑状态  点击“*选择*已选”对*所有Item选择全选
    /**
     * Select-all icon. It switches between the selected and unselected image in selectedAllState,
     * setSelectAllState, clearSelectedState and deleteDetecion.
     */
    @BindView(R.id.detection_selected_all_img)
    ImageView detectionSeletecedAllImg;
    /**
     * Name-editing bar, shown only in landscape.
     */
    @BindView(R.id.detection_name_edit_layout)
    RelativeLayout detectionEditLayout;
    /**
     * Area list driven by MyAdapter, whose positions index straight into detectionList.
     */
    @BindView(R.id.rv_detection)
    ListView detectionListView;
    /**
     * Portrait panel holding the list and its action bar; it is hidden in landscape.
     */
    @BindView(R.id.detection_portrait_layout)
    LinearLayout detection_portrait_layout;

    @BindView(R.id.surface_main)
    RelativeLayout surfaceMain;

    /**
     * Tip shown only when the current user does not own the device. That user's edits, saves,
     * deletes and row taps are refused with a toast.
     */
    @BindView(R.id.settingTips)
    TextView settingTips;

    //detection
    @BindView(R.id.detection_cut_view1)
    CutTopView detectionCutView1;
    /**
     * Rectangle overlays for areas 1, 2 and 3. The Detection id is the slot number, so each path
     * maps an id to its view with an explicit if-chain, and an id outside 1 to 3 matches no view.
     */
    @BindView(R.id.detection_cut_view2)
    CutTopView detectionCutView2;
    @BindView(R.id.detection_cut_view3)
    CutTopView detectionCutView3;

    /**
     * Polygon overlays for areas 1, 2 and 3. Each area's shape is read as the eight points of the
     * first polygon the view holds.
     */
    @BindView(R.id.drag_polygon_view1)
    DragPolygonView dragPolygonView1;
    @BindView(R.id.drag_polygon_view2)
    DragPolygonView dragPolygonView2;
    @BindView(R.id.drag_polygon_view3)
    DragPolygonView dragPolygonView3;

    /**
     * Measured once in initSurface to size the landscape background, then hidden; setScreenP shows
     * it in landscape.
     */
    @BindView(R.id.detection_gride_view1)
    CutGrideView detectionGrideView1;

    /**
     * Holder of the preview surface; setSize sets its fixed buffer size when it is not null.
     */
    private SurfaceHolder holder;

    @BindView(R.id.title)
    TextView mTitle;

    String liveIP;
    String liveArea;
    int previewStartErrNo;
    Surface surface;

    String sn;
    String pKey;
    int audio_port;
    int video_port;
    int speak_port;

    /**
     * Device passed in as DEVICE_EXTRA. onCreate finishes the activity without it, and its serial
     * number keys every request and property write below.
     */
    Device mDevice;

    String wakeup_type;
    final String TAG = "VVV";
    final String TAG_RD = ">>>:RDSession:";

    DeviceStateReceiver mDeviceStateReceiver;

    int sampleRate = 16000;

    private boolean isVIADevice = false;
    private boolean isAACAudioSendDevice = false;

    boolean isPortrait = true;

    /**
     * Video size used by setSize. The default 1280x720 gives the 16:9 ratio applied to the surface
     * on each configuration change.
     */
    int mVideoWidth = 1280;
    int mVideoHeight = 720;

    /**
     * Model of the areas shown in the list. Loading, drawTopViewByList and deletion replace the
     * whole list and addDetections appends to it. notifyData sorts it by id before each refresh,
     * so adapter positions follow id order.
     */
    List<Detection> detectionList = new ArrayList<>();

    /**
     * Chooses between the DragPolygonView path, with eight points per area, and the CutTopView
     * path, with two corners per area. The load, draw, edit, sync and save steps all branch on it.
     */
    boolean isPolygon = false;
    /**
     * Created in initDetectionAdapter, which first runs inside initDetectionData.
     */
    MyAdapter detectionAdapter;

    /**
     * Sends the speak-start command for the current device's serial number; mDevice must be set
     * before it runs.
     */
    class IntercomONRunnable implements Runnable {
        @Override
        public void run() {
            AddCMDUtils.speakStart(mDevice.getSn());
        }
    }

    IntercomONRunnable mIntercomONRunnable = new IntercomONRunnable();
    /**
     * Cover bitmap from displayInfos, reused as the backdrop of every row thumbnail. While it is
     * null the rows show the default picture.
     */
    Bitmap imgDetection = null;

    /**
     * Outside edit and single-select mode, back only turns landscape into portrait and does not
     * leave. Inside either mode it drops both modes, clears checks and highlights, redraws from
     * the list and shows the save prompt, whose buttons decide whether to save or leave.
     */
    @OnClick(R.id.back)
    void backOnClick() {
        if (!isEdit && !isSelectSingle) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            isEdit = false;
            isSelectSingle = false;
            isDetectionNotEdit();
            clearSelectedState();
            clearSelectSingleState();
            // Rebuilds detectionList from the overlays before the refresh, so the rows under the
            // prompt show the shapes as last dragged.
            drawTopViewByList();
            notifyData();
            backSaveDialog();
        }
    }

    /**
     * Save prompt shown on back from an edit mode. The positive button, labelled with the cancel
     * string, closes the screen without uploading. The negative one, labelled OK, uploads and
     * stays on screen. A touch outside does not dismiss it.
     */
    void backSaveDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.save_detection_message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                ProgressDialog.showProgressDialog(LiveViewForTwoDetectionBak2.this, R.string.loading);
                // saveData builds the upload from detectionList and the overlays before
                // drawTopViewByList replaces the list, so the order of these two calls decides
                // which data is sent.
                saveDetections();
                drawTopViewByList();
                isDetectionNotEdit();
                clearSelectedState();
                notifyData();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    //保存
    @OnClick(R.id.activity_detection_save)
    void goSaveDetection() {
        // A save needs the owner and an online device, where a status of 0 counts as offline. In
        // check mode the tap only leaves that mode, clears the checks and redraws, without
        // uploading.
        if (mDevice.isOwner() == false) {
            Toast.makeText(this, R.string.param_no_transfer, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mDevice.getStatus() == 0) {
            Toast.makeText(LiveViewForTwoDetectionBak2.this, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isEdit) {
            drawTopViewByList();
            isDetectionNotEdit();
            clearSelectedState();
            notifyData();
        } else {
            // Outside check mode the upload waits for a confirm in the prompt.
            saveDialog();
        }
    }

    /**
     * Same confirm prompt as backSaveDialog, except that the cancel-labelled button only closes
     * the prompt and the screen stays open.
     */
    void saveDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.save_detection_message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                ProgressDialog.showProgressDialog(LiveViewForTwoDetectionBak2.this, R.string.loading);
                saveDetections();
                drawTopViewByList();
                isDetectionNotEdit();
                clearSelectedState();
                notifyData();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Toggles checking of every area through setSelectAllState.
     */
    @OnClick(R.id.detection_all_selected_layout)
    void goSelectView() {
        setSelectAllState();
    }

    //编辑
    @OnClick(R.id.activity_detection_edit)
    void goEditDetection() {
        // Check mode needs the owner and an online device. Entering it also leaves single-area
        // mode, and the refresh makes every row show its check mark.
        if (mDevice.isOwner() == false) {
            Toast.makeText(this, R.string.param_no_transfer, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mDevice.getStatus() == 0) {
            Toast.makeText(LiveViewForTwoDetectionBak2.this, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        isDetectionEdit();
        notifyData();
    }

    /**
     * Confirm prompt for removing the checked areas; the OK-labelled button runs deleteDetecion,
     * which also uploads the remaining list.
     */
    void deleteDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.delete_message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // deleteDetecion shows the loading dialog itself before it starts the upload.
                deleteDetecion();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    //删除
    @OnClick(R.id.full_delete_icon)
    void deleteMoreDetection() {
        // Deleting is limited to the owner of an online device, like saving and editing.
        if (mDevice.isOwner() == false) {
            Toast.makeText(this, R.string.param_no_transfer, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mDevice.getStatus() == 0) {
            Toast.makeText(LiveViewForTwoDetectionBak2.this, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        deleteDialog();
    }

    /**
     * Name text per list position, filled by typing in the row EditTexts and copied back into the
     * Detection at that position by getView. deleteDetecion and addDetections rebuild it, so its
     * keys must follow the same id-sorted order notifyData gives the list.
     */
    private HashMap<Integer, String> contentMap = new HashMap<>();

    //删除区域
    void deleteDetecion() {
        // Keeps each unchecked area, hides the overlays of checked ones and rebuilds contentMap
        // with the new positions. With ids 1 'A' checked, 2 'B' and 3 'C', the list becomes [2, 3]
        // and contentMap {0: 'B', 1: 'C'}. An empty list changes nothing and sends nothing.
        List<Detection> tempList = new ArrayList<>();
        contentMap = new HashMap<>();
        if (detectionList != null && detectionList.size() > 0) {
            int j = 0;
            for (Detection detection : detectionList) {
                // Kept areas stay in their current order, and j counts only them, so each
                // contentMap key is the area's new position.
                if (detection.isChecked() == false) {
                    tempList.add(detection);
                    contentMap.put(j, detection.getName());
                    j++;
                } else {
                    int id = detection.getId();
                    // Checked areas are hidden on both overlay kinds, whichever mode is active.
                    if (id == 1) {
                        detectionCutView1.setVisibility(View.GONE);
                        dragPolygonView1.setVisibility(View.GONE);
                    } else if (id == 2) {
                        detectionCutView2.setVisibility(View.GONE);
                        dragPolygonView2.setVisibility(View.GONE);
                    } else if (id == 3) {
                        detectionCutView3.setVisibility(View.GONE);
                        dragPolygonView3.setVisibility(View.GONE);
                    }
                }
            }
            if (tempList.size() > 0) {
                for (Detection detection : tempList) {
                    if (detection.isChecked()) {
                        detection.setSelected(false);
                    }
                }
            }
            // The kept areas replace the list before the upload, so saveData sends only them plus
            // empty entries for the freed ids.
            detectionList = tempList;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
            isDetectionNotEdit();
            notifyData();
            //保存操作
            ProgressDialog.showProgressDialog(this, R.string.loading);
            // The loading dialog opened just above stays up until DeviceStateReceiver, a failed
            // reply or an error closes it.
            saveData();
        }
    }

    /**
     * Enters check mode. Single-area mode is dropped first, clearing the row highlights, and all
     * six overlays get setAllowDrawDetection(false) while areas are being checked.
     */
    void isDetectionEdit() {
        isEdit = true;
        if (isSelectSingle) {
            isSelectSingle = false;
            clearSelectSingleState();
        }
        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);
        detectionAddLayout.setVisibility(View.GONE);
        detectionDeleteLayout.setVisibility(View.VISIBLE);

        detectionCutView1.setAllowDrawDetection(false);
        detectionCutView2.setAllowDrawDetection(false);
        detectionCutView3.setAllowDrawDetection(false);

        dragPolygonView1.setAllowDrawDetection(false);
        dragPolygonView2.setAllowDrawDetection(false);
        dragPolygonView3.setAllowDrawDetection(false);
    }

    /**
     * Leaves check mode by flipping isEdit and restoring the add and edit bar. It does not touch
     * isSelectSingle or the overlays' drawing flags.
     */
    void isDetectionNotEdit() {
        isEdit = false;
        detectionSave.setVisibility(View.GONE);
        detectionEditImg.setVisibility(View.VISIBLE);
        detectionAddLayout.setVisibility(View.VISIBLE);
        detectionDeleteLayout.setVisibility(View.GONE);
    }

    //添加布防区域
    @OnClick(R.id.detection_add_layout)
    void addDetection() {
        // Only the owner may add an area. A list already holding more than two areas, such as ids
        // 1, 2 and 3, is refused with the maximum toast, matching the three overlay slots.
        if (mDevice.isOwner() == false) {
            Toast.makeText(this, R.string.param_no_transfer, Toast.LENGTH_SHORT).show();
            return;
        }
        if (detectionList != null && detectionList.size() > 2) {
            Toast.makeText(this, R.string.detection_add_max, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * 横屏-->竖屏
     */
    @OnClick(R.id.full_back_icon)
    void backScreen() {
        // Toggles between landscape and portrait through fullScreen.
        fullScreen();
    }

    /**
     * true clears the fullscreen flag and applies the given system UI flags with a transparent
     * status bar. false hides the status bar with sticky immersive mode and sets the fullscreen
     * flag.
     */
    void setSystemUIVisible(boolean isshow) {
        if (isshow) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleBarSetting calls requestFeature, which Android only allows before content is added,
        // so it must stay ahead of setContentView. ButterKnife.bind must follow the inflate so
        // every bound view exists.
        titleBarSetting();
        setContentView(R.layout.activity_live_view_for_detection_gride);
        ButterKnife.bind(this);
        Intent intent = getIntent();

        // Without the extra, mDevice stays null and the activity finishes below.
        if (intent.hasExtra("DEVICE_EXTRA")) {
            mDevice = intent.getParcelableExtra("DEVICE_EXTRA");
        }
        // The layout, surface callbacks and receiver are set up before the null check. onDestroy's
        // unregisterReceiver therefore still has a matching registration when the activity
        // finishes early.
        initLayoutView();
        initSurface();
        mDeviceStateReceiver = new DeviceStateReceiver();
        registerDeviceReceiver();
        if (mDevice == null) {
            this.finish();
            return;
        }

        // Both branches set isPolygon to true, so the polygon path is taken whatever the firmware
        // string is.
        if (mDevice.getCurrentFirmwareVer() != null &&
                mDevice.getCurrentFirmwareVer().trim().equals("2.0.3")) {
            isPolygon = true;
        } else {
            isPolygon = true;
        }

        // Sets the title and decodes the cover before any list row needs imgDetection.
        displayInfos();

        if (!mDevice.isOwner()) {
            settingTips.setVisibility(View.VISIBLE);
        }
        mProgressBar.setVisibility(View.GONE);

        detectionCutView1.setVisibility(View.GONE);
        detectionCutView2.setVisibility(View.GONE);
        detectionCutView3.setVisibility(View.GONE);
        dragPolygonView1.setVisibility(View.GONE);
        dragPolygonView2.setVisibility(View.GONE);
        dragPolygonView3.setVisibility(View.GONE);
        // initPolygon hides the overlays again and then sets up colors, default shapes and touch
        // callbacks for the current isPolygon value, so isPolygon must be decided before this
        // call.
        initPolygon();
    }

    /**
     * Prepares the overlay set picked by isPolygon. Polygon views get per-id colors and one
     * default shape each, and rectangle views get a color index and drawing turned off. Both sets
     * call updateListViewDataByDetection with their own id when a touch ends.
     */
    private void initPolygon() {
        detectionCutView1.setVisibility(View.GONE);
        detectionCutView2.setVisibility(View.GONE);
        detectionCutView3.setVisibility(View.GONE);
        dragPolygonView1.setVisibility(View.GONE);
        dragPolygonView2.setVisibility(View.GONE);
        dragPolygonView3.setVisibility(View.GONE);
        if (isPolygon) {
            dragPolygonView1.setLineNormalColor(getResources().getColor(R.color.qy_stroke_1_color));
            dragPolygonView1.setFillNormalColor(getResources().getColor(R.color.qy_bg_1_color));
            dragPolygonView1.setLineSelectedColor(getResources().getColor(R.color.qy_bg_1_color));
            dragPolygonView1.setLinePressedColor(getResources().getColor(R.color.qy_bg_1_color));

            dragPolygonView2.setLineNormalColor(getResources().getColor(R.color.qy_stroke_2_color));
            dragPolygonView2.setFillNormalColor(getResources().getColor(R.color.qy_bg_2_color));
            dragPolygonView2.setLineSelectedColor(getResources().getColor(R.color.qy_bg_2_color));
            dragPolygonView2.setLinePressedColor(getResources().getColor(R.color.qy_bg_2_color));

            dragPolygonView3.setLineNormalColor(getResources().getColor(R.color.qy_stroke_3_color));
            dragPolygonView3.setFillNormalColor(getResources().getColor(R.color.qy_bg_3_color));
            dragPolygonView3.setLineSelectedColor(getResources().getColor(R.color.qy_bg_3_color));
            dragPolygonView3.setLinePressedColor(getResources().getColor(R.color.qy_bg_3_color));

            DragPolygonView.Polygon polygon1 = new DragPolygonView.Polygon();
            DragPolygonView.Polygon polygon2 = new DragPolygonView.Polygon();
            DragPolygonView.Polygon polygon3 = new DragPolygonView.Polygon();

            // All three views start from the same eight points. Until a drag or a sync from the
            // list replaces them, these are the shapes drawTopViewByList, saveData and
            // updateListViewDataByDetection read back.
            polygon1.setPoints(new PointF(730 * 1.0f, 390 * 1.0f)
                    , new PointF(650 * 1.0f, 500 * 1.0f)
                    , new PointF(450 * 1.0f, 500 * 1.0f)
                    , new PointF(327 * 1.0f, 375 * 1.0f)
                    , new PointF(336 * 1.0f, 230 * 1.0f)
                    , new PointF(450 * 1.0f, 110 * 1.0f)
                    , new PointF(630 * 1.0f, 110 * 1.0f)
                    , new PointF(750 * 1.0f, 230 * 1.0f));

            polygon2.setPoints(new PointF(730 * 1.0f, 390 * 1.0f)
                    , new PointF(650 * 1.0f, 500 * 1.0f)
                    , new PointF(450 * 1.0f, 500 * 1.0f)
                    , new PointF(327 * 1.0f, 375 * 1.0f)
                    , new PointF(336 * 1.0f, 230 * 1.0f)
                    , new PointF(450 * 1.0f, 110 * 1.0f)
                    , new PointF(630 * 1.0f, 110 * 1.0f)
                    , new PointF(750 * 1.0f, 230 * 1.0f));

            polygon3.setPoints(new PointF(730 * 1.0f, 390 * 1.0f)
                    , new PointF(650 * 1.0f, 500 * 1.0f)
                    , new PointF(450 * 1.0f, 500 * 1.0f)
                    , new PointF(327 * 1.0f, 375 * 1.0f)
                    , new PointF(336 * 1.0f, 230 * 1.0f)
                    , new PointF(450 * 1.0f, 110 * 1.0f)
                    , new PointF(630 * 1.0f, 110 * 1.0f)
                    , new PointF(750 * 1.0f, 230 * 1.0f));

            dragPolygonView1.addPolygon(polygon1);
            dragPolygonView2.addPolygon(polygon2);
            dragPolygonView3.addPolygon(polygon3);

            // The polygon views reuse CutTopView's touch-up interface, so both overlay kinds
            // report a finished drag the same way.
            dragPolygonView1.setOnTouchUp(new CutTopView.OnTouchUpClick() {
                @Override
                public void onTouchUp() {
                    updateListViewDataByDetection(1);
                }
            });

            dragPolygonView2.setOnTouchUp(new CutTopView.OnTouchUpClick() {
                @Override
                public void onTouchUp() {
                    updateListViewDataByDetection(2);
                }
            });

            dragPolygonView3.setOnTouchUp(new CutTopView.OnTouchUpClick() {
                @Override
                public void onTouchUp() {
                    updateListViewDataByDetection(3);
                }
            });
        } else {
            // Color indexes 1 to 3 pair each rectangle view with its area id.
            detectionCutView1.setColorValues(1);
            detectionCutView2.setColorValues(2);
            detectionCutView3.setColorValues(3);

            detectionCutView1.setAllowDrawDetection(false);
            detectionCutView2.setAllowDrawDetection(false);
            detectionCutView3.setAllowDrawDetection(false);

            detectionCutView1.setOnTouchUp(new CutTopView.OnTouchUpClick() {
                @Override
                public void onTouchUp() {
                    updateListViewDataByDetection(1);
                }
            });

            detectionCutView2.setOnTouchUp(new CutTopView.OnTouchUpClick() {
                @Override
                public void onTouchUp() {
                    updateListViewDataByDetection(2);
                }
            });

            detectionCutView3.setOnTouchUp(new CutTopView.OnTouchUpClick() {
                @Override
                public void onTouchUp() {
                    updateListViewDataByDetection(3);
                }
            });
        }
    }

    /**
     * Fetches the stored areas. It runs from the posted measure in initSurface because the point
     * scaling below uses detectionBigW and detectionBigH, which are measured there.
     */
    private void initDetectionData() {
        ProgressDialog.showProgressDialog(this, R.string.loading);
        initDetectionAdapter();
        // The reply is handled on the UI thread because it replaces detectionList and updates
        // views.
        RequestManager.Companion.getInstance().getDeviceProperty(this, DoorBellConfig.SERVER_APP_GET_DERECTION_AREA, mDevice.getSn(), (status, obj) -> {
            runOnUiThread(() -> {
                Log.v(TAG, "obj=" + obj + " status=" + status);
                ProgressDialog.closeProgressDialog();
                // Only status 0 is handled. For any other status the dialog closes and the list
                // stays as it was.
                if (status == 0) {

                    // A String result means no stored areas: the list is emptied and the method
                    // returns without redrawing.
                    if (obj instanceof String) {
                        detectionList = new ArrayList<>();
                        return;
                    }

                    JSONObject jsonObject = (JSONObject) obj;
                    // A reply object without Monitor_Range leaves the list and overlays untouched.
                    if (jsonObject.has("Monitor_Range")) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("Monitor_Range");
                            if (jsonArray == null || jsonArray.length() == 0) {
                                detectionList = new ArrayList<>();
                            } else {
                                detectionList = new ArrayList<>();
                                // Each array element becomes one Detection, in the order the
                                // server sends them; notifyData sorts them by id later.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Detection detection = new Detection();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    if (isPolygon) {
                                        // id and name are read only when present; a missing key
                                        // leaves the Detection's own value.
                                        if (jsonObject1.has("id")) {
                                            int id = jsonObject1.getInt("id");
                                            detection.setId(id);
                                        }
                                        if (jsonObject1.has("name")) {
                                            String name = jsonObject1.getString("name");
                                            detection.setName(name);
                                        }
                                        if (jsonObject1.has("points")) {
                                            JSONArray jsonArray1 = jsonObject1.getJSONArray("points");
                                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                                // Only a full set of eight points is read. Point
                                                // order is kept, with point one in x1/y1 through
                                                // point eight in x8/y8.
                                                if (jsonArray1.length() == 8) {
                                                    detection.setPolygon(true);
                                                    float x1 = 0, y1 = 0, x2 = 0, y2 = 0,
                                                            x3 = 0, y3 = 0, x4 = 0, y4 = 0,
                                                            x5 = 0, y5 = 0, x6 = 0, y6 = 0,
                                                            x7 = 0, y7 = 0, x8 = 0, y8 = 0;
                                                    JSONObject jsonObject2 = jsonArray1.getJSONObject(0);
                                                    if (jsonObject2.has("x")) {
                                                        // The upload sends fractions of the preview, so each
                                                        // is read whole and turned back into preview pixels:
                                                        // 0.5 on a 1080-wide preview reads as 540. A point
                                                        // without an x or y key keeps 0 on that axis.
                                                        x1 = (float) jsonObject2.getDouble("x") * detectionBigW;
                                                    }
                                                    if (jsonObject2.has("y")) {
                                                        y1 = (float) jsonObject2.getDouble("y") * detectionBigH;
                                                    }
                                                    JSONObject jsonObject3 = jsonArray1.getJSONObject(1);
                                                    if (jsonObject3.has("x")) {
                                                        x2 = (float) jsonObject3.getDouble("x") * detectionBigW;
                                                    }
                                                    if (jsonObject3.has("y")) {
                                                        y2 = (float) jsonObject3.getDouble("y") * detectionBigH;
                                                    }
                                                    JSONObject jsonObject4 = jsonArray1.getJSONObject(2);
                                                    if (jsonObject4.has("x")) {
                                                        x3 = (float) jsonObject4.getDouble("x") * detectionBigW;
                                                    }
                                                    if (jsonObject4.has("y")) {
                                                        y3 = (float) jsonObject4.getDouble("y") * detectionBigH;
                                                    }
                                                    JSONObject jsonObject5 = jsonArray1.getJSONObject(3);
                                                    if (jsonObject5.has("x")) {
                                                        x4 = (float) jsonObject5.getDouble("x") * detectionBigW;
                                                    }
                                                    if (jsonObject5.has("y")) {
                                                        y4 = (float) jsonObject5.getDouble("y") * detectionBigH;
                                                    }
                                                    JSONObject jsonObject6 = jsonArray1.getJSONObject(4);
                                                    if (jsonObject6.has("x")) {
                                                        x5 = (float) jsonObject6.getDouble("x") * detectionBigW;
                                                    }
                                                    if (jsonObject6.has("y")) {
                                                        y5 = (float) jsonObject6.getDouble("y") * detectionBigH;
                                                    }
                                                    JSONObject jsonObject7 = jsonArray1.getJSONObject(5);
                                                    if (jsonObject7.has("x")) {
                                                        x6 = (float) jsonObject7.getDouble("x") * detectionBigW;
                                                    }
                                                    if (jsonObject7.has("y")) {
                                                        y6 = (float) jsonObject7.getDouble("y") * detectionBigH;
                                                    }
                                                    JSONObject jsonObject8 = jsonArray1.getJSONObject(6);
                                                    if (jsonObject8.has("x")) {
                                                        x7 = (float) jsonObject8.getDouble("x") * detectionBigW;
                                                    }
                                                    if (jsonObject8.has("y")) {
                                                        y7 = (float) jsonObject8.getDouble("y") * detectionBigH;
                                                    }
                                                    JSONObject jsonObject9 = jsonArray1.getJSONObject(7);
                                                    if (jsonObject9.has("x")) {
                                                        x8 = (float) jsonObject9.getDouble("x") * detectionBigW;
                                                    }
                                                    if (jsonObject9.has("y")) {
                                                        y8 = (float) jsonObject9.getDouble("y") * detectionBigH;
                                                    }

                                                    // Each preview-pixel point is scaled into thumbnail
                                                    // pixels: 540 on a 1080-wide preview with a 300-wide
                                                    // thumbnail becomes 150.
                                                    PointF pointF1 = getSmallLocationByHW(x1, y1);
                                                    detection.setX1(pointF1.x);
                                                    detection.setY1(pointF1.y);
                                                    PointF pointF2 = getSmallLocationByHW(x2, y2);
                                                    detection.setX2(pointF2.x);
                                                    detection.setY2(pointF2.y);
                                                    PointF pointF3 = getSmallLocationByHW(x3, y3);
                                                    detection.setX3(pointF3.x);
                                                    detection.setY3(pointF3.y);
                                                    PointF pointF4 = getSmallLocationByHW(x4, y4);
                                                    detection.setX4(pointF4.x);
                                                    detection.setY4(pointF4.y);
                                                    PointF pointF5 = getSmallLocationByHW(x5, y5);
                                                    detection.setX5(pointF5.x);
                                                    detection.setY5(pointF5.y);
                                                    PointF pointF6 = getSmallLocationByHW(x6, y6);
                                                    detection.setX6(pointF6.x);
                                                    detection.setY6(pointF6.y);
                                                    PointF pointF7 = getSmallLocationByHW(x7, y7);
                                                    detection.setX7(pointF7.x);
                                                    detection.setY7(pointF7.y);
                                                    PointF pointF8 = getSmallLocationByHW(x8, y8);
                                                    detection.setX8(pointF8.x);
                                                    detection.setY8(pointF8.y);
                                                } else {
                                                    detection.setPolygon(true);
                                                    detection.setX1(0);
                                                    detection.setY1(0);
                                                    detection.setX2(0);
                                                    detection.setY2(0);
                                                    detection.setX3(0);
                                                    detection.setY3(0);
                                                    detection.setX4(0);
                                                    detection.setY4(0);
                                                    detection.setX5(0);
                                                    detection.setY5(0);
                                                    detection.setX6(0);
                                                    detection.setY6(0);
                                                    detection.setX7(0);
                                                    detection.setY7(0);
                                                    detection.setX8(0);
                                                    detection.setY8(0);
                                                }
                                            } else {
                                                detection.setPolygon(true);
                                                detection.setX1(0);
                                                detection.setY1(0);
                                                detection.setX2(0);
                                                detection.setY2(0);
                                                detection.setX3(0);
                                                detection.setY3(0);
                                                detection.setX4(0);
                                                detection.setY4(0);
                                                detection.setX5(0);
                                                detection.setY5(0);
                                                detection.setX6(0);
                                                detection.setY6(0);
                                                detection.setX7(0);
                                                detection.setY7(0);
                                                detection.setX8(0);
                                                detection.setY8(0);
                                            }
                                        } else {
                                            detection.setPolygon(true);
                                            detection.setX1(0);
                                            detection.setY1(0);
                                            detection.setX2(0);
                                            detection.setY2(0);
                                            detection.setX3(0);
                                            detection.setY3(0);
                                            detection.setX4(0);
                                            detection.setY4(0);
                                            detection.setX5(0);
                                            detection.setY5(0);
                                            detection.setX6(0);
                                            detection.setY6(0);
                                            detection.setX7(0);
                                            detection.setY7(0);
                                            detection.setX8(0);
                                            detection.setY8(0);
                                        }
                                    } else {
                                        // Rectangle entries carry integer corners x1, y1, x2 and
                                        // y2; a missing key stays 0.
                                        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
                                        if (jsonObject1.has("id")) {
                                            int id = jsonObject1.getInt("id");
                                            detection.setId(id);
                                        }

                                        if (jsonObject1.has("name")) {
                                            String name = jsonObject1.getString("name");
                                            detection.setName(name);
                                        }

                                        if (jsonObject1.has("x1")) {
                                            x1 = jsonObject1.getInt("x1");
                                        }
                                        if (jsonObject1.has("y1")) {
                                            y1 = jsonObject1.getInt("y1");
                                        }
                                        if (jsonObject1.has("x2")) {
                                            x2 = jsonObject1.getInt("x2");
                                        }
                                        if (jsonObject1.has("y2")) {
                                            y2 = jsonObject1.getInt("y2");
                                        }

                                        // Both corners go through the same thumbnail scaling as
                                        // the polygon points.
                                        float[] newFloat = getSmallLocationByHW(x1, y1, x2, y2);

                                        detection.setX1(newFloat[0]);
                                        detection.setY1(newFloat[1]);
                                        detection.setX2(newFloat[2]);
                                        detection.setY2(newFloat[3]);
                                    }
                                    detectionList.add(detection);
                                }
                            }
                            // The fetched array, unchanged, is handed to
                            // AddCMDUtils.setPropertyObject under monitor_range; both branches
                            // pass the same data.
                            String keyString = "monitor_range";
                            if (isPolygon) {
                                AddCMDUtils.setPropertyObject(mDevice.getSn(), keyString, jsonArray);
                            } else {
                                AddCMDUtils.setPropertyObject(mDevice.getSn(), keyString, jsonArray);
                            }
                            // drawTopViewByList filters the list and rebuilds it from the overlays
                            // before notifyData sorts and redraws it.
                            drawTopViewByList();
                            notifyData();
                        } catch (Exception e) {
                            detectionList = new ArrayList<>();
                            String keyString = "monitor_range";
                            if (isPolygon) {
                                AddCMDUtils.setPropertyObject(mDevice.getSn(), keyString, new JSONArray());
                            } else {
                                AddCMDUtils.setPropertyObject(mDevice.getSn(), keyString, new JSONArray());
                            }
                            drawTopViewByList();
                            notifyData();
                        }
                    }
                }
            });
        });
    }

    /**
     * Rebuilds detectionList from what the overlays hold. Rectangle mode keeps each area with any
     * of x1, y1, x2 or y2 above 0, shows its view and hides the rest. Polygon mode makes a fresh
     * Detection per kept area with its id, its name and the eight points of its view's first
     * polygon, so checked and selected flags are dropped and entries without an eight-point
     * polygon vanish.
     */
    private void drawTopViewByList() {
        List<Detection> tempList = new ArrayList<>();
        if (detectionList != null && detectionList.size() > 0) {
            for (Detection detection : detectionList) {
                int id = detection.getId();
                String name = detection.getName();
                float x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, x7, y7, x8, y8;
                x1 = detection.getX1();
                y1 = detection.getY1();
                x2 = detection.getX2();
                y2 = detection.getY2();

                if (!isPolygon) {
                    // Only the first two points decide whether an area is set, and the all-zero
                    // entries made on load fail this test.
                    if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                        if (id == 1) {
                            detectionCutView1.setVisibility(View.VISIBLE);
                        } else if (id == 2) {
                            detectionCutView2.setVisibility(View.VISIBLE);
                        } else if (id == 3) {
                            detectionCutView3.setVisibility(View.VISIBLE);
                        }
                        tempList.add(detection);
                    } else {
                        if (id == 1) {
                            detectionCutView1.setVisibility(View.GONE);
                        } else if (id == 2) {
                            detectionCutView2.setVisibility(View.GONE);
                        } else if (id == 3) {
                            detectionCutView3.setVisibility(View.GONE);
                        }
                    }

                } else {
                    if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                        Detection newDetection = new Detection();
                        newDetection.setId(id);
                        newDetection.setName(name);
                        newDetection.setPolygon(true);

                        // An id outside 1 to 3 leaves this array empty, so the entry is dropped
                        // below.
                        PointF[] pointFS = new PointF[0];

                        if (id == 1) {
                            List<DragPolygonView.Polygon> polygonList = dragPolygonView1.getPolygons();
                            if (polygonList != null && polygonList.size() > 0) {
                                pointFS = polygonList.get(0).getPoints();
                            }
                            dragPolygonView1.setVisibility(View.VISIBLE);
                        } else if (id == 2) {
                            List<DragPolygonView.Polygon> polygonList = dragPolygonView2.getPolygons();
                            if (polygonList != null && polygonList.size() > 0) {
                                pointFS = polygonList.get(0).getPoints();
                            }
                            dragPolygonView2.setVisibility(View.VISIBLE);
                        } else if (id == 3) {
                            List<DragPolygonView.Polygon> polygonList = dragPolygonView3.getPolygons();
                            if (polygonList != null && polygonList.size() > 0) {
                                pointFS = polygonList.get(0).getPoints();
                            }
                            dragPolygonView3.setVisibility(View.VISIBLE);
                        }

                        if (pointFS != null && pointFS.length == 8) {
                            x1 = pointFS[0].x;
                            y1 = pointFS[0].y;
                            x2 = pointFS[1].x;
                            y2 = pointFS[1].y;
                            x3 = pointFS[2].x;
                            y3 = pointFS[2].y;
                            x4 = pointFS[3].x;
                            y4 = pointFS[3].y;
                            x5 = pointFS[4].x;
                            y5 = pointFS[4].y;
                            x6 = pointFS[5].x;
                            y6 = pointFS[5].y;
                            x7 = pointFS[6].x;
                            y7 = pointFS[6].y;
                            x8 = pointFS[7].x;
                            y8 = pointFS[7].y;

                            newDetection.setX1(x1);
                            newDetection.setY1(y1);
                            newDetection.setX2(x2);
                            newDetection.setY2(y2);
                            newDetection.setX3(x3);
                            newDetection.setY3(y3);
                            newDetection.setX4(x4);
                            newDetection.setY4(y4);
                            newDetection.setX5(x5);
                            newDetection.setY5(y5);
                            newDetection.setX6(x6);
                            newDetection.setY6(y6);
                            newDetection.setX7(x7);
                            newDetection.setY7(y7);
                            newDetection.setX8(x8);
                            newDetection.setY8(y8);

                            tempList.add(newDetection);
                        }
                    }
                }

            }
        }
        detectionList = tempList;
    }

    /**
     * Wires the list: scrolling closes any open swipe row, the list is sorted by id, and a new
     * MyAdapter over this activity's detectionList is attached.
     */
    private void initDetectionAdapter() {
        detectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isExistUnClosed()) {
                    closeAllSwipeView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Smaller ids come first, the same order notifyData applies on every refresh.
        Collections.sort(detectionList, (o1, o2) -> {
            if (o1.getId() < o2.getId()) {
                return -1;
            }
            return 1;
        });
        detectionAdapter = new MyAdapter(this);
        detectionListView.setAdapter(detectionAdapter);
    }

    /**
     * Shows the device name and decodes the cover from an app cache path built from the device
     * serial number. A missing file uses the default picture; a failed decode leaves the layout's
     * picture in place and imgDetection unset.
     */
    private void displayInfos() {
        mTitle.setText(mDevice.getName());
        String defaultFile = CommentUtils.getAPPCachePath(this)
                + DoorBellConfig.LIVE_VIEW_DEFAULT_COVER + mDevice.getSn() + ".livehome";
        File file = new File(defaultFile);
        if (file.exists()) {
            // the cached cover starts with a "LiveHome" header before the image bytes
            byte[] data = CommentUtils.getContent(defaultFile);
            byte[] headData = "LiveHome".getBytes();
            try {
                // With the 8-byte header and a 5,008-byte file, the decode reads 5,000 bytes
                // starting at offset 8.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, headData.length, data.length - headData.length);
                if (bitmap != null) {
                    imgDetection = bitmap;
                    mPlayBackground.setImageBitmap(bitmap);
                }
            } catch (Exception e) {

            }
        } else {
            mPlayBackground.setImageResource(R.mipmap.view_default);
        }
    }

    /**
     * Removes the title, lays content under transparent status and navigation bars on Lollipop and
     * later, and stores the status bar height.
     */
    private void titleBarSetting() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Read later in initSurface, where it is subtracted when centering the landscape
        // background.
        statusBarHeight = DensityUtils.getStatusBarHeight(this);
    }

    /**
     * Status bar height from titleBarSetting, used only for the landscape centering.
     */
    int statusBarHeight = 0;

    /**
     * Horizontal inset for the landscape icons, set in initLayoutView.
     */
    int screenPadding = 0;

    /**
     * Stores the screen size in DoorbellApplication.pixls, which initSurface and setScreenP read
     * later, and derives the horizontal padding of the landscape icons.
     */
    private void initLayoutView() {
        int[] size = DensityUtils.getScreenSize(this);
        DoorbellApplication.pixls = size;
        phoneW = DoorbellApplication.pixls[0];
        phoneH = DoorbellApplication.pixls[1];
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // Screen height minus the visible frame height; the back icon adds it to its left margin.
        final int statusBar = size[1] - rect.height();

        // Half of the height left over by a 16:9 box as wide as the screen: a 1080x2340 screen
        // gives (2340 - 1920) / 2 = 210. A 1080x1920 screen gives 0, which falls back to 20.
        screenPadding = (size[1] - size[0] * 16 / 9) / 2;

        if (screenPadding <= 0) {
            screenPadding = 20;
        }

        // Posted to the container so the margins are applied after it has been laid out.
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams paraBack = (RelativeLayout.LayoutParams) fullBack.getLayoutParams();
                paraBack.leftMargin = (screenPadding + statusBar);
                fullBack.setLayoutParams(paraBack);

                RelativeLayout.LayoutParams paraSave = (RelativeLayout.LayoutParams) fullSave.getLayoutParams();
                paraSave.rightMargin = (screenPadding);
                fullSave.setLayoutParams(paraSave);

                RelativeLayout.LayoutParams paraDelete = (RelativeLayout.LayoutParams) fullDelete.getLayoutParams();
                paraDelete.rightMargin = (screenPadding);
                fullDelete.setLayoutParams(paraDelete);
            }
        });
    }

    /**
     * Preview size measured in initSurface; the upload and thumbnail conversions divide by these.
     * They stay 0 until then, and float division by 0 yields Infinity or NaN rather than an
     * exception.
     */
    int detectionBigW = 0;
    int detectionBigH = 0;
    /**
     * Thumbnail size read from the first laid-out list row. getSmallLocationByHW multiplies by
     * these, so points scaled before that read come out as 0.
     */
    int detectionSmallW = 0;
    int detectionSmallH = 0;
    /**
     * Grid width measured in initSurface and its 16:9 height as a tall box, reused as the
     * landscape background size.
     */
    int grideViewWidth = 0;
    int grideViewHeight = 0;
    /**
     * Left margin that centers the landscape background along the long side of the screen.
     */
    int space = 0;

    /**
     * Measures the preview and grid after layout, then starts the area fetch. It also registers
     * surface callbacks that keep the Surface once it is created.
     */
    private void initSurface() {
        detectionGrideView1.post(new Runnable() {
            @Override
            public void run() {
                int width = mPlayViews.getWidth();
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                // The preview is 16:9 from the measured width: 1080 gives 1080 * 9 / 16 = 607
                // after integer division.
                int height = width * 9 / 16;
                layoutParams.height = height;
                detectionBigW = width;
                detectionBigH = height;
                detectionCutView1.setViewMeasure(detectionBigW, detectionBigH);
                detectionCutView2.setViewMeasure(detectionBigW, detectionBigH);
                detectionCutView3.setViewMeasure(detectionBigW, detectionBigH);
                mPlayBackground.setLayoutParams(layoutParams);
                grideViewWidth = detectionGrideView1.getWidth();
                // A grid 1080 wide gives a height of 1920. With a 2340 long side and a 63 status
                // bar, space = (2340 - 63 - 1920) / 2 = 178.
                grideViewHeight = grideViewWidth * 16 / 9;
                space = (DoorbellApplication.pixls[1] - statusBarHeight - grideViewHeight) / 2;
                detectionGrideView1.setVisibility(View.GONE);
                // The saved areas are mapped with the sizes measured above.
                initDetectionData();
            }
        });
        holder = mSurfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v(TAG, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(TAG, "surfaceCreated");
                surface = holder.getSurface();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(TAG, "surfaceDestroyed");
            }
        });
    }

    /**
     * Listens only for the monitor-range action; RECEIVER_NOT_EXPORTED keeps broadcasts from other
     * apps out.
     */
    public void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.ACTION_SET_PROPERTY_MONITOR_RANGE);
        ContextCompat.registerReceiver(this, mDeviceStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDeviceStateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the loading overlay so it is not showing when the screen comes back.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenP(newConfig);
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Fits the surface inside the window at the video aspect ratio, then shrinks the side that
     * would overflow. A 1080x2200 portrait window with 1280x720 video gives 1080x607, and a
     * 2340x1080 landscape window gives 1920x1080.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A product of 1 or less means no usable size, so the layout is left unchanged.
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // A wide window in portrait, or a tall one in landscape, has its sides swapped so w is the
        // width for the current orientation.
        if ((w > h && isPort) || (w < h && !isPort)) {
            int popo = w;
            w = h;
            h = popo;
        }
        float aR = (float) mVideoWidth / (float) mVideoHeight;
        if ((float) w / (float) h < aR) {
            h = (int) (w / aR);
        } else {
            w = (int) (h * aR);
        }
        if (null != holder) {
            // The buffer keeps the video size; only the view's layout size follows the window.
            holder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        ViewGroup.LayoutParams lanp = mSurfaceView.getLayoutParams();
        lanp.width = w;
        lanp.height = h;
        mSurfaceView.setLayoutParams(lanp);
        mSurfaceView.invalidate();
    }

    /**
     * Landscape shows the full-screen icons and name bar, hides the portrait panel and title,
     * shows the grid and sizes the background to the rotated grid box. Portrait reverses this,
     * hides the keyboard, restores the system bars and sizes the background to screen width at
     * 16:9 under the info row.
     */
    private void setScreenP(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullBack.setVisibility(View.VISIBLE);
            fullSave.setVisibility(View.VISIBLE);
            fullDelete.setVisibility(View.VISIBLE);
            detectionEditLayout.setVisibility(View.VISIBLE);
            mPlayBackground.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayBackground.getLayoutParams();
                    // Width and height are swapped from the grid's tall box, giving 1920x1080 for
                    // a 1080-wide grid, and the left margin space centers it.
                    layoutParams.height = grideViewWidth;
                    layoutParams.width = grideViewHeight;
                    layoutParams.leftMargin = space;
                    mPlayBackground.setLayoutParams(layoutParams);
                }
            });
            detection_portrait_layout.setVisibility(View.GONE);
            mTitleViews.setVisibility(View.GONE);
            detectionGrideView1.setVisibility(View.VISIBLE);
        } else {
            EUtils.hideSoftKeyboard(this);
            fullBack.setVisibility(View.GONE);
            fullSave.setVisibility(View.GONE);
            fullDelete.setVisibility(View.GONE);
            detectionEditLayout.setVisibility(View.GONE);
            setSystemUIVisible(true);
            isPortrait = true;
            mPlayBackground.post(new Runnable() {
                @Override
                public void run() {
                    // Screen width stored by initLayoutView: 1080 gives a 1080x607 background.
                    int width = DoorbellApplication.pixls[0];
                    int height = width * 9 / 16;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayBackground.getLayoutParams();
                    layoutParams.height = height;
                    layoutParams.width = width;
                    layoutParams.leftMargin = 0;
                    // Portrait places the background below the info row and drops the centering
                    // rule.
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.info_views);
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    mPlayBackground.setLayoutParams(layoutParams);
                }
            });
            mTitleViews.setVisibility(View.VISIBLE);
            detection_portrait_layout.setVisibility(View.VISIBLE);
            detectionGrideView1.setVisibility(View.GONE);
        }
    }

    /**
     * Any orientation other than landscape, including an unset one, switches to landscape.
     */
    private void fullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Id of the area being added or edited alone. addDetections and editDetections set it, and
     * clickItem reads it right after editDetections.
     */
    private int currentDetection = 1;
    /**
     * Last rectangle read by addDetections from a CutTopView.
     */
    private float[] detectionPoint = new float[0];
    int phoneW = 0;
    int phoneH = 0;

    boolean isSelectSingle = false;     //点击单个选中区域

    /**
     * Picks the lowest id from 1 to 3 that is not in the list, shows only that overlay with
     * drawing allowed and appends a Detection built from the overlay's current shape. With ids 1
     * and 3 present it takes 2. contentMap is rebuilt by position, with an empty name for ids
     * outside 1 to 3.
     */
    private void addDetections() {
        boolean isExistOne = false;
        boolean isExistTwo = false;
        boolean isExistThree = false;
        contentMap = new HashMap<>();
        if (detectionList != null && detectionList.size() > 0) {
            int j = 0;
            for (Detection detection : detectionList) {
                if (detection.getId() == 1) {
                    isExistOne = true;
                    contentMap.put(j, detection.getName());
                } else if (detection.getId() == 2) {
                    isExistTwo = true;
                    contentMap.put(j, detection.getName());
                } else if (detection.getId() == 3) {
                    isExistThree = true;
                    contentMap.put(j, detection.getName());
                } else {
                    contentMap.put(j, "");
                }
                j++;
            }
        }

        if (!isPolygon) {
            if (!isExistOne) {
                currentDetection = 1;
                detectionCutView1.setVisibility(View.VISIBLE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(true);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);
                detectionPoint = detectionCutView1.getCutArr();
                // A null rectangle adds nothing, though its overlay stays shown.
                if (detectionPoint != null) {
                    float x1 = detectionPoint[0];
                    float y1 = detectionPoint[1];
                    float x2 = detectionPoint[2];
                    float y2 = detectionPoint[3];
                    Detection detection = new Detection();
                    detection.setChecked(false);
                    detection.setId(1);
                    detection.setX1(x1);
                    detection.setY1(y1);
                    detection.setX2(x2);
                    detection.setY2(y2);
                    detectionList.add(detection);
                }
            } else if (!isExistTwo) {
                currentDetection = 2;
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.VISIBLE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(true);
                detectionCutView3.setAllowDrawDetection(false);
                detectionPoint = detectionCutView2.getCutArr();
                if (detectionPoint != null) {
                    float x1 = detectionPoint[0];
                    float y1 = detectionPoint[1];
                    float x2 = detectionPoint[2];
                    float y2 = detectionPoint[3];
                    Detection detection = new Detection();
                    detection.setChecked(false);
                    detection.setId(2);
                    detection.setX1(x1);
                    detection.setY1(y1);
                    detection.setX2(x2);
                    detection.setY2(y2);
                    detectionList.add(detection);
                }
            } else if (!isExistThree) {
                currentDetection = 3;
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.VISIBLE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(true);
                detectionPoint = detectionCutView3.getCutArr();
                if (detectionPoint != null) {
                    float x1 = detectionPoint[0];
                    float y1 = detectionPoint[1];
                    float x2 = detectionPoint[2];
                    float y2 = detectionPoint[3];
                    Detection detection = new Detection();
                    detection.setChecked(false);
                    detection.setId(3);
                    detection.setX1(x1);
                    detection.setY1(y1);
                    detection.setX2(x2);
                    detection.setY2(y2);
                    detectionList.add(detection);
                }
            } else {
                // All three ids are taken, so nothing is added and the rows are not refreshed.
                return;
            }
        } else {
            PointF[] pointFS = new PointF[0];
            if (!isExistOne) {
                currentDetection = 1;
                dragPolygonView1.setVisibility(View.VISIBLE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(true);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(false);
                List<DragPolygonView.Polygon> polygonList = dragPolygonView1.getPolygons();
                if (polygonList != null && polygonList.size() > 0) {
                    pointFS = polygonList.get(0).getPoints();
                }
            } else if (!isExistTwo) {
                currentDetection = 2;
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.VISIBLE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(true);
                dragPolygonView3.setAllowDrawDetection(false);
                List<DragPolygonView.Polygon> polygonList = dragPolygonView2.getPolygons();
                if (polygonList != null && polygonList.size() > 0) {
                    pointFS = polygonList.get(0).getPoints();
                }
            } else if (!isExistThree) {
                currentDetection = 3;
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.VISIBLE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(true);
                List<DragPolygonView.Polygon> polygonList = dragPolygonView3.getPolygons();
                if (polygonList != null && polygonList.size() > 0) {
                    pointFS = polygonList.get(0).getPoints();
                }
            } else {
                return;
            }

            // The polygon entry is appended only when the chosen overlay holds exactly eight
            // points.
            if (pointFS != null && pointFS.length == 8) {
                float x1 = pointFS[0].x;
                float y1 = pointFS[0].y;
                float x2 = pointFS[1].x;
                float y2 = pointFS[1].y;
                float x3 = pointFS[2].x;
                float y3 = pointFS[2].y;
                float x4 = pointFS[3].x;
                float y4 = pointFS[3].y;
                float x5 = pointFS[4].x;
                float y5 = pointFS[4].y;
                float x6 = pointFS[5].x;
                float y6 = pointFS[5].y;
                float x7 = pointFS[6].x;
                float y7 = pointFS[6].y;
                float x8 = pointFS[7].x;
                float y8 = pointFS[7].y;
                Detection detection = new Detection();
                detection.setChecked(false);
                detection.setPolygon(true);
                detection.setId(currentDetection);
                detection.setX1(x1);
                detection.setY1(y1);

                detection.setX2(x2);
                detection.setY2(y2);

                detection.setX3(x3);
                detection.setY3(y3);

                detection.setX4(x4);
                detection.setY4(y4);

                detection.setX5(x5);
                detection.setY5(y5);

                detection.setX6(x6);
                detection.setY6(y6);

                detection.setX7(x7);
                detection.setY7(y7);

                detection.setX8(x8);
                detection.setY8(y8);
                detectionList.add(detection);
            }
        }
        notifyData();
    }

    /**
     * Sorts by id and redraws the rows. detectionAdapter only exists after initDetectionAdapter,
     * so this must not run before initDetectionData.
     */
    public void notifyData() {
        Collections.sort(detectionList, (o1, o2) -> {
            if (o1.getId() < o2.getId()) {
                return -1;
            }
            return 1;
        });
        detectionAdapter.notifyDataSetChanged();
    }

    /**
     * Single entry point for uploads from the save prompts; it delegates to saveData.
     */
    private void saveDetections() {
        saveData();
    }

    /**
     * Loads a LiveHome-headed cover file into a row image the same way displayInfos does, falling
     * back to the default picture when the file is missing.
     */
    private void setDetectionImage(String path, MyDrawRectView detectionImg) {
        File file = new File(path);
        if (file.exists()) {
            byte[] data = CommentUtils.getContent(path);
            byte[] headData = "LiveHome".getBytes();
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, headData.length, data.length - headData.length);
                if (bitmap != null) {
                    detectionImg.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
            }
        } else {
            detectionImg.setImageResource(R.mipmap.view_default);
        }
    }

    /**
     * Enters single-area mode for the given id. Only that id's overlay is shown and allowed to
     * draw. An id outside 1 to 3 still sets the mode flag and currentDetection but changes no
     * overlay.
     */
    private void editDetections(int postion) {
        isSelectSingle = true;
        currentDetection = postion;
        if (!isPolygon) {
            if (currentDetection == 1) {
                detectionCutView1.setVisibility(View.VISIBLE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(true);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(false);
            } else if (currentDetection == 2) {
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.VISIBLE);
                detectionCutView3.setVisibility(View.GONE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(true);
                detectionCutView3.setAllowDrawDetection(false);
            } else if (currentDetection == 3) {
                detectionCutView1.setVisibility(View.GONE);
                detectionCutView2.setVisibility(View.GONE);
                detectionCutView3.setVisibility(View.VISIBLE);
                detectionCutView1.setAllowDrawDetection(false);
                detectionCutView2.setAllowDrawDetection(false);
                detectionCutView3.setAllowDrawDetection(true);
            }
        } else {
            if (currentDetection == 1) {
                dragPolygonView1.setVisibility(View.VISIBLE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(true);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(false);
            } else if (currentDetection == 2) {
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.VISIBLE);
                dragPolygonView3.setVisibility(View.GONE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(true);
                dragPolygonView3.setAllowDrawDetection(false);
            } else if (currentDetection == 3) {
                dragPolygonView1.setVisibility(View.GONE);
                dragPolygonView2.setVisibility(View.GONE);
                dragPolygonView3.setVisibility(View.VISIBLE);
                dragPolygonView1.setAllowDrawDetection(false);
                dragPolygonView2.setAllowDrawDetection(false);
                dragPolygonView3.setAllowDrawDetection(true);
            }
        }

        // The save icon replaces the edit icon, so the next tap on it leads to the confirm prompt.
        detectionSave.setVisibility(View.VISIBLE);
        detectionEditImg.setVisibility(View.GONE);
    }

    /**
     * Check mode: row taps toggle a check mark instead of opening an area. The parsed save reply
     * and the leave paths reset it.
     */
    boolean isEdit = false;

    /**
     * 点击单个Item   或点击“保存”  保存detectionList中值
     * 1、选择区域和点击单个进入区域时，完成点击“保存”；
     * 2、当点击编辑后，完成点击“保存”，保存所有Item
     */
    private void saveData() {
        try {
            // detectionJsonArray is the array that is uploaded, and it is passed to
            // AddCMDUtils.setPropertyObject after a successful reply.
            JSONArray cutJsonArray = new JSONArray();
            JSONArray detectionJsonArray = new JSONArray();

            if (isPolygon) {
                // Polygon mode sends one entry per listed area with its id, its name and the
                // points of its overlay's first polygon. An overlay without exactly eight points
                // gives an empty points array.
                for (Detection detection : detectionList) {
                    JSONArray jsonArray = new JSONArray();
                    if (detection != null) {
                        int id = detection.getId();
                        PointF[] pointFS = null;
                        String name = detection.getName();
                        if (id == 1) {
                            List<DragPolygonView.Polygon> polygonList = dragPolygonView1.getPolygons();
                            if (polygonList != null && polygonList.size() > 0) {
                                pointFS = polygonList.get(0).getPoints();
                            }
                        } else if (id == 2) {
                            List<DragPolygonView.Polygon> polygonList = dragPolygonView2.getPolygons();
                            if (polygonList != null && polygonList.size() > 0) {
                                pointFS = polygonList.get(0).getPoints();
                            }
                        } else if (id == 3) {
                            List<DragPolygonView.Polygon> polygonList = dragPolygonView3.getPolygons();
                            if (polygonList != null && polygonList.size() > 0) {
                                pointFS = polygonList.get(0).getPoints();
                            }
                        }

                        if (pointFS != null && pointFS.length == 8) {
                            // Each point is divided by the 640x360 grid and then scaled by 640 /
                            // detectionBigW in getUpLoadLocationByHW, which nets out to a fraction
                            // of the preview: x = 540 on a 1080-wide preview gives 540 / 640 * 640
                            // / 1080 = 0.5.
                            float x1 = pointFS[0].x / 640.0f;
                            float y1 = pointFS[0].y / 360.0f;
                            float x2 = pointFS[1].x / 640.0f;
                            float y2 = pointFS[1].y / 360.0f;
                            float x3 = pointFS[2].x / 640.0f;
                            float y3 = pointFS[2].y / 360.0f;
                            float x4 = pointFS[3].x / 640.0f;
                            float y4 = pointFS[3].y / 360.0f;
                            float x5 = pointFS[4].x / 640.0f;
                            float y5 = pointFS[4].y / 360.0f;
                            float x6 = pointFS[5].x / 640.0f;
                            float y6 = pointFS[5].y / 360.0f;
                            float x7 = pointFS[6].x / 640.0f;
                            float y7 = pointFS[6].y / 360.0f;
                            float x8 = pointFS[7].x / 640.0f;
                            float y8 = pointFS[7].y / 360.0f;
                            // An exact 0 left by the division is replaced by one cell of the
                            // 640x360 grid before the upload scaling. No other value is clamped.
                            if (x1 == 0) {
                                x1 = 1 / 640.0f;
                            }
                            if (y1 == 0) {
                                y1 = 1 / 360.0f;
                            }
                            if (x2 == 0) {
                                x2 = 1 / 640.0f;
                            }
                            if (y2 == 0) {
                                y2 = 1 / 360.0f;
                            }
                            if (x3 == 0) {
                                x3 = 1 / 640.0f;
                            }
                            if (y3 == 0) {
                                y3 = 1 / 360.0f;
                            }
                            if (x4 == 0) {
                                x4 = 1 / 640.0f;
                            }
                            if (y4 == 0) {
                                y4 = 1 / 360.0f;
                            }
                            if (x5 == 0) {
                                x5 = 1 / 640.0f;
                            }
                            if (y5 == 0) {
                                y5 = 1 / 360.0f;
                            }
                            if (x6 == 0) {
                                x6 = 1 / 640.0f;
                            }
                            if (y6 == 0) {
                                y6 = 1 / 360.0f;
                            }
                            if (x7 == 0) {
                                x7 = 1 / 640.0f;
                            }
                            if (y7 == 0) {
                                y7 = 1 / 360.0f;
                            }
                            if (x8 == 0) {
                                x8 = 1 / 640.0f;
                            }
                            if (y8 == 0) {
                                y8 = 1 / 360.0f;
                            }

                            JSONObject one = new JSONObject();
                            // Points are written in overlay order, so point one lands first and
                            // the loader reads them back by index.
                            PointF pointF1 = getUpLoadLocationByHW(x1, y1);
                            one.put("x", pointF1.x);
                            one.put("y", pointF1.y);
                            jsonArray.put(one);


                            JSONObject two = new JSONObject();
                            PointF pointF2 = getUpLoadLocationByHW(x2, y2);
                            two.put("x", pointF2.x);
                            two.put("y", pointF2.y);
                            jsonArray.put(two);


                            JSONObject three = new JSONObject();
                            PointF pointF3 = getUpLoadLocationByHW(x3, y3);
                            three.put("x", pointF3.x);
                            three.put("y", pointF3.y);
                            jsonArray.put(three);


                            JSONObject four = new JSONObject();
                            PointF pointF4 = getUpLoadLocationByHW(x4, y4);
                            four.put("x", pointF4.x);
                            four.put("y", pointF4.y);
                            jsonArray.put(four);


                            JSONObject five = new JSONObject();
                            PointF pointF5 = getUpLoadLocationByHW(x5, y5);
                            five.put("x", pointF5.x);
                            five.put("y", pointF5.y);
                            jsonArray.put(five);


                            JSONObject six = new JSONObject();
                            PointF pointF6 = getUpLoadLocationByHW(x6, y6);
                            six.put("x", pointF6.x);
                            six.put("y", pointF6.y);
                            jsonArray.put(six);


                            JSONObject seven = new JSONObject();
                            PointF pointF7 = getUpLoadLocationByHW(x7, y7);
                            seven.put("x", pointF7.x);
                            seven.put("y", pointF7.y);
                            jsonArray.put(seven);

                            JSONObject eight = new JSONObject();
                            PointF pointF8 = getUpLoadLocationByHW(x8, y8);
                            eight.put("x", pointF8.x);
                            eight.put("y", pointF8.y);
                            jsonArray.put(eight);

                        }

                        JSONObject cutJsonObject = new JSONObject();
                        cutJsonObject.put("id", id);
                        cutJsonObject.put("name", name);
                        cutJsonObject.put("points", jsonArray);
                        detectionJsonArray.put(cutJsonObject);
                    }
                }
            } else {
                // Rectangle mode reads each area's two corners from its CutTopView, stores them
                // back into the Detection and sends them scaled to a 640x360 grid.
                if (detectionList != null && detectionList.size() > 0) {
                    for (Detection detection : detectionList) {
                        if (detection != null) {
                            int id = detection.getId();
                            // An id outside 1 to 3 keeps this zero array, so that area is sent as
                            // all zeros.
                            float[] cutArr = new float[4];
                            String name = detection.getName();
                            if (id == 1) {
                                cutArr = detectionCutView1.getCutArr();
                            } else if (id == 2) {
                                cutArr = detectionCutView2.getCutArr();
                            } else if (id == 3) {
                                cutArr = detectionCutView3.getCutArr();
                            }

                            // A corner at x = 540 on a 1080-wide preview becomes 540 * 640 / 1080
                            // = 320.
                            float[] pointArrs = getUpLoadLocationByHW(cutArr[0], cutArr[1], cutArr[2], cutArr[3]);

                            // The raw preview-pixel corners go back into the Detection, so the
                            // list matches what was sent.
                            detection.setX1(cutArr[0]);
                            detection.setY1(cutArr[1]);
                            detection.setX2(cutArr[2]);
                            detection.setY2(cutArr[3]);

                            JSONObject cutJsonObject = new JSONObject();
                            float x1, y1, x2, y2;

                            x1 = pointArrs[0];
                            y1 = pointArrs[1];
                            x2 = pointArrs[2];
                            y2 = pointArrs[3];

                            if (x1 == 0) {
                                x1 = 1;
                            }
                            if (y1 == 0) {
                                y1 = 1;
                            }

                            cutJsonObject.put("x1", (int) x1);
                            cutJsonObject.put("y1", (int) y1);
                            cutJsonObject.put("x2", (int) x2);
                            cutJsonObject.put("y2", (int) y2);
                            cutJsonArray.put(cutJsonObject);

                            JSONObject detectionJsonObjcet = new JSONObject();
                            detectionJsonObjcet.put("id", detection.getId());
                            detectionJsonObjcet.put("name", name);
                            // The int casts truncate: 319.9 is sent as 319.
                            detectionJsonObjcet.put("x1", (int) pointArrs[0]);
                            detectionJsonObjcet.put("y1", (int) pointArrs[1]);
                            detectionJsonObjcet.put("x2", (int) pointArrs[2]);
                            detectionJsonObjcet.put("y2", (int) pointArrs[3]);
                            detectionJsonArray.put(detectionJsonObjcet);
                        }
                    }
                }
            }

            // Marks which of ids 1 to 3 are in the list so the missing ones get empty entries
            // below.
            boolean isExistOne = false;
            boolean isExistTwo = false;
            boolean isExistThree = false;
            if (detectionList != null && detectionList.size() > 0) {
                for (Detection detection : detectionList) {
                    if (detection.getId() == 1) {
                        isExistOne = true;
                    } else if (detection.getId() == 2) {
                        isExistTwo = true;
                    } else if (detection.getId() == 3) {
                        isExistThree = true;
                    }
                }
            }

            // areas that are not set are still sent, with empty values
            if (isPolygon) {
                if (!isExistOne) {
                    JSONObject cutJsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    cutJsonObject.put("id", 1);
                    cutJsonObject.put("name", "");
                    cutJsonObject.put("points", jsonArray);
                    detectionJsonArray.put(cutJsonObject);
                }
                if (!isExistTwo) {
                    JSONObject cutJsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    cutJsonObject.put("id", 2);
                    cutJsonObject.put("name", "");
                    cutJsonObject.put("points", jsonArray);
                    detectionJsonArray.put(cutJsonObject);
                }
                if (!isExistThree) {
                    JSONObject cutJsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    cutJsonObject.put("id", 3);
                    cutJsonObject.put("name", "");
                    cutJsonObject.put("points", jsonArray);
                    detectionJsonArray.put(cutJsonObject);
                }
            } else {
                // A missing rectangle area is sent with its id, an empty name and all-zero
                // corners, the same all-zero form the loader treats as not set.
                if (!isExistOne) {
                    JSONObject cutJsonObject = new JSONObject();
                    cutJsonObject.put("x1", 0);
                    cutJsonObject.put("y1", 0);
                    cutJsonObject.put("x2", 0);
                    cutJsonObject.put("y2", 0);
                    cutJsonArray.put(cutJsonObject);

                    JSONObject detectionJsonObjcet = new JSONObject();
                    detectionJsonObjcet.put("id", 1);
                    detectionJsonObjcet.put("name", "");
                    detectionJsonObjcet.put("x1", 0);
                    detectionJsonObjcet.put("y1", 0);
                    detectionJsonObjcet.put("x2", 0);
                    detectionJsonObjcet.put("y2", 0);
                    detectionJsonArray.put(detectionJsonObjcet);
                }
                if (!isExistTwo) {
                    JSONObject cutJsonObject = new JSONObject();
                    cutJsonObject.put("x1", 0);
                    cutJsonObject.put("y1", 0);
                    cutJsonObject.put("x2", 0);
                    cutJsonObject.put("y2", 0);
                    cutJsonArray.put(cutJsonObject);

                    JSONObject detectionJsonObjcet = new JSONObject();
                    detectionJsonObjcet.put("id", 2);
                    detectionJsonObjcet.put("name", "");
                    detectionJsonObjcet.put("x1", 0);
                    detectionJsonObjcet.put("y1", 0);
                    detectionJsonObjcet.put("x2", 0);
                    detectionJsonObjcet.put("y2", 0);
                    detectionJsonArray.put(detectionJsonObjcet);
                }
                if (!isExistThree) {
                    JSONObject cutJsonObject = new JSONObject();
                    cutJsonObject.put("x1", 0);
                    cutJsonObject.put("y1", 0);
                    cutJsonObject.put("x2", 0);
                    cutJsonObject.put("y2", 0);
                    cutJsonArray.put(cutJsonObject);

                    JSONObject detectionJsonObjcet = new JSONObject();
                    detectionJsonObjcet.put("id", 3);
                    detectionJsonObjcet.put("name", "");
                    detectionJsonObjcet.put("x1", 0);
                    detectionJsonObjcet.put("y1", 0);
                    detectionJsonObjcet.put("x2", 0);
                    detectionJsonObjcet.put("y2", 0);
                    detectionJsonArray.put(detectionJsonObjcet);
                }
            }

            // Both modes send the same detectionJsonArray as a string.
            String objectData;
            if (isPolygon) {
                objectData = detectionJsonArray.toString();
            } else {
                objectData = detectionJsonArray.toString();
            }

            // Uploads the array under the "monitor_range" key. Only a status other than -1
            // together with resultCode 0 mirrors it locally through AddCMDUtils.setPropertyObject.
            // A result that is not a JSONObject fails the cast and closes the progress dialog. On
            // success the dialog is left open for DeviceStateReceiver to close; any other reply
            // brings no broadcast, so it closes the dialog here and shows the failure.
            RequestManager.Companion.getInstance().updateDeviceProperty(this, DoorBellConfig.SERVER_APP_UPDATE_DERECTION_AREA, mDevice.getSn(), "monitor_range", objectData, (status, obj) -> {
                try {
                    JSONObject object = (JSONObject) obj;
                    if (status != -1 && object.getInt("resultCode") == 0) {
                        AddCMDUtils.setPropertyObject(mDevice.getSn(), "monitor_range", detectionJsonArray);
                    } else {
                        runOnUiThread(() -> {
                            ProgressDialog.closeProgressDialog();
                            Toast.makeText(LiveViewForTwoDetectionBak2.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        });
                    }
                    // Both modes end whenever the reply parses, whether the upload succeeded or
                    // not.
                    isEdit = false;
                    isSelectSingle = false;
                } catch (Exception e) {
                    // A reply without resultCode also lands here, closing the dialog and leaving
                    // isEdit and isSelectSingle as they were.
                    ProgressDialog.closeProgressDialog();
                }
            });
        } catch (Exception e) {
            // A failure while building the JSON sends nothing and only closes the dialog.
            ProgressDialog.closeProgressDialog();
        }
    }

    /**
     * 拖拽绘制区域完成，手指点击up调用
     *
     * @param postion 方框序号
     */
    private void updateListViewDataByDetection(int postion) {
        // Syncs one overlay into the list and pushes the stored shapes of the others back into
        // their polygon views. In polygon mode the touched area takes its view's points only when
        // there are exactly eight; in rectangle mode it takes the view's two corners. The refresh
        // at the end runs even when the list is empty.
        if (detectionList != null && detectionList.size() > 0) {
            for (Detection detection : detectionList) {
                if (detection != null) {
                    int id = detection.getId();
                    if (id == postion) {
                        if (!isPolygon) {
                            // An id outside 1 to 3 keeps this zero array and writes zeros into the
                            // area.
                            float[] cutArr = new float[4];
                            if (id == 1) {
                                cutArr = detectionCutView1.getCutArr();
                            } else if (id == 2) {
                                cutArr = detectionCutView2.getCutArr();
                            } else if (id == 3) {
                                cutArr = detectionCutView3.getCutArr();
                            }

                            detection.setX1(cutArr[0]);
                            detection.setY1(cutArr[1]);
                            detection.setX2(cutArr[2]);
                            detection.setY2(cutArr[3]);
                        } else {
                            PointF[] pointFS = new PointF[0];
                            if (id == 1) {
                                List<DragPolygonView.Polygon> polygonList = dragPolygonView1.getPolygons();
                                if (polygonList != null && polygonList.size() > 0) {
                                    pointFS = polygonList.get(0).getPoints();
                                }
                            } else if (id == 2) {
                                List<DragPolygonView.Polygon> polygonList = dragPolygonView2.getPolygons();
                                if (polygonList != null && polygonList.size() > 0) {
                                    pointFS = polygonList.get(0).getPoints();
                                }
                            } else if (id == 3) {
                                List<DragPolygonView.Polygon> polygonList = dragPolygonView3.getPolygons();
                                if (polygonList != null && polygonList.size() > 0) {
                                    pointFS = polygonList.get(0).getPoints();
                                }
                            }

                            if (pointFS != null && pointFS.length == 8) {
                                float x1 = pointFS[0].x;
                                float y1 = pointFS[0].y;
                                float x2 = pointFS[1].x;
                                float y2 = pointFS[1].y;
                                float x3 = pointFS[2].x;
                                float y3 = pointFS[2].y;
                                float x4 = pointFS[3].x;
                                float y4 = pointFS[3].y;
                                float x5 = pointFS[4].x;
                                float y5 = pointFS[4].y;
                                float x6 = pointFS[5].x;
                                float y6 = pointFS[5].y;
                                float x7 = pointFS[6].x;
                                float y7 = pointFS[6].y;
                                float x8 = pointFS[7].x;
                                float y8 = pointFS[7].y;

                                detection.setX1(x1);
                                detection.setY1(y1);
                                detection.setX2(x2);
                                detection.setY2(y2);
                                detection.setX3(x3);
                                detection.setY3(y3);
                                detection.setX4(x4);
                                detection.setY4(y4);
                                detection.setX5(x5);
                                detection.setY5(y5);
                                detection.setX6(x6);
                                detection.setY6(y6);
                                detection.setX7(x7);
                                detection.setY7(y7);
                                detection.setX8(x8);
                                detection.setY8(y8);
                            }
                        }
                    } else {
                        // Every other area rebuilds its overlay from the points stored in the
                        // list, replacing the polygon that view held; this branch runs in
                        // rectangle mode too.
                        float x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, x7, y7, x8, y8;

                        x1 = detection.getX1();
                        y1 = detection.getY1();
                        x2 = detection.getX2();
                        y2 = detection.getY2();
                        x3 = detection.getX3();
                        y3 = detection.getY3();
                        x4 = detection.getX4();
                        y4 = detection.getY4();
                        x5 = detection.getX5();
                        y5 = detection.getY5();
                        x6 = detection.getX6();
                        y6 = detection.getY6();
                        x7 = detection.getX7();
                        y7 = detection.getY7();
                        x8 = detection.getX8();
                        y8 = detection.getY8();

                        DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
                        polygon.setPoints(new PointF(x1, y1)
                                , new PointF(x2, y2)
                                , new PointF(x3, y3)
                                , new PointF(x4, y4)
                                , new PointF(x5, y5)
                                , new PointF(x6, y6)
                                , new PointF(x7, y7)
                                , new PointF(x8, y8));

                        if (id == 1) {
                            dragPolygonView1.removeAllPolygon();
                            dragPolygonView1.addPolygon(polygon);
                        } else if (id == 2) {
                            dragPolygonView2.removeAllPolygon();
                            dragPolygonView2.addPolygon(polygon);
                        } else if (id == 3) {
                            dragPolygonView3.removeAllPolygon();
                            dragPolygonView3.addPolygon(polygon);
                        }
                    }
                }
            }
        }
        notifyData();
    }


    /**
     * Adapter over detectionList. Each row shows a thumbnail of its area drawn over the cover and
     * an editable name, plus a check mark in check mode or a highlight when the area is open
     * alone.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;
        private boolean flag = true;
        int index;

        public MyAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // Reads the activity's current detectionList field, so replacing the list only needs a
            // notify to take effect.
            return detectionList.size();
        }

        @Override
        public Object getItem(int i) {
            return detectionList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return detectionList.size();
        }

        @Override
        public View getView(int position1, View convertView, ViewGroup parent) {
            final MyViewHolder holder;
            final int position = position1;
            View view = convertView;
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_detection_txt, null);
                holder = new MyViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MyViewHolder) view.getTag();
            }
            if (detectionSmallW == 0 || detectionSmallH == 0) {
                // thumbnail size is unknown until the first item is laid out
                holder.detectionImg.post(new Runnable() {
                    @Override
                    public void run() {
                        // The measured size feeds getSmallLocationByHW, and the refresh redraws
                        // every row with its area.
                        detectionSmallW = holder.detectionImg.getWidth();
                        detectionSmallH = holder.detectionImg.getHeight();
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Guards against a position past the end of the list, which would make get throw.
                if (position < detectionList.size()) {
                    Detection detection = detectionList.get(position);
                    String name = detection.getName();
                    if (name != null) {
                        holder.detectionTxt.setText(name);
                    } else {
                        holder.detectionTxt.setText("");
                        name = "";
                    }
                    // The position tag lets the watcher find the row's current position when text
                    // changes.
                    holder.detectionEdit.setTag(position);
                    holder.detectionEdit.clearFocus();

                    // A name held in contentMap wins over the Detection's own name and is copied
                    // into it, so typed text survives a redraw and reaches saveData. Otherwise the
                    // Detection's name seeds contentMap.
                    if (contentMap.get(position) != null) {
                        holder.detectionEdit.setText(contentMap.get(position));
                        detectionList.get(position).setName(contentMap.get(position));
                        holder.detectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    // Puts the cursor after the last character when the field
                                    // gains focus.
                                    holder.detectionEdit.setSelection(contentMap.get(position).length());
                                }
                            }
                        });
                    } else {
                        holder.detectionEdit.setText(name);
                        contentMap.put(position, name);
                    }

                    // Each text change stores the new text under the position read from the tag at
                    // that moment.
                    TextWatcher textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            int position;
                            position = (Integer) holder.detectionEdit.getTag();
                            contentMap.put(position, s.toString());
                        }
                    };
                    holder.detectionEdit.removeTextChangedListener(textWatcher);
                    holder.detectionEdit.addTextChangedListener(textWatcher);

                    float x1, y1, x2, y2;
                    float x3, y3, x4, y4, x5, y5, x6, y6, x7, y7, x8, y8;
                    x1 = detection.getX1();
                    y1 = detection.getY1();
                    x2 = detection.getX2();
                    y2 = detection.getY2();

                    // Polygon areas draw their eight points, scaled to the thumbnail, on the row's
                    // polygon view over the cover. Rectangle areas draw their two corners on the
                    // MyDrawRectView instead.
                    if (detection.isPolygon()) {
                        x3 = detection.getX3();
                        y3 = detection.getY3();
                        x4 = detection.getX4();
                        y4 = detection.getY4();
                        x5 = detection.getX5();
                        y5 = detection.getY5();
                        x6 = detection.getX6();
                        y6 = detection.getY6();
                        x7 = detection.getX7();
                        y7 = detection.getY7();
                        x8 = detection.getX8();
                        y8 = detection.getY8();

                        holder.dragPolygonView.setDrawCircle(false);

                        // Row colors use the same per-id pairs as the large overlays in
                        // initPolygon.
                        int id = detection.getId();
                        if (id == 1) {
                            holder.dragPolygonView.setLineNormalColor(getResources().getColor(R.color.qy_stroke_1_color));
                            holder.dragPolygonView.setFillNormalColor(getResources().getColor(R.color.qy_bg_1_color));
                            holder.dragPolygonView.setLineSelectedColor(getResources().getColor(R.color.qy_bg_1_color));
                            holder.dragPolygonView.setLinePressedColor(getResources().getColor(R.color.qy_bg_1_color));
                        } else if (id == 2) {
                            holder.dragPolygonView.setLineNormalColor(getResources().getColor(R.color.qy_stroke_2_color));
                            holder.dragPolygonView.setFillNormalColor(getResources().getColor(R.color.qy_bg_2_color));
                            holder.dragPolygonView.setLineSelectedColor(getResources().getColor(R.color.qy_bg_2_color));
                            holder.dragPolygonView.setLinePressedColor(getResources().getColor(R.color.qy_bg_2_color));
                        } else if (id == 3) {
                            holder.dragPolygonView.setLineNormalColor(getResources().getColor(R.color.qy_stroke_3_color));
                            holder.dragPolygonView.setFillNormalColor(getResources().getColor(R.color.qy_bg_3_color));
                            holder.dragPolygonView.setLineSelectedColor(getResources().getColor(R.color.qy_bg_3_color));
                            holder.dragPolygonView.setLinePressedColor(getResources().getColor(R.color.qy_bg_3_color));
                        }

                        DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
                        polygon.setPoints(getSmallLocationByHW(x1, y1)
                                , getSmallLocationByHW(x2, y2)
                                , getSmallLocationByHW(x3, y3)
                                , getSmallLocationByHW(x4, y4)
                                , getSmallLocationByHW(x5, y5)
                                , getSmallLocationByHW(x6, y6)
                                , getSmallLocationByHW(x7, y7)
                                , getSmallLocationByHW(x8, y8));

                        holder.dragPolygonView.removeAllPolygon();
                        holder.dragPolygonView.addPolygon(polygon);
                        holder.detectionImg.setVisibility(View.GONE);
                        holder.polygonImg.setVisibility(View.VISIBLE);
                        holder.dragPolygonView.setVisibility(View.VISIBLE);
                        // The polygon thumbnail sits on the decoded cover when there is one, else
                        // on the default picture.
                        if (imgDetection != null) {
                            holder.polygonImg.setImageBitmap(imgDetection);
                        } else {
                            holder.polygonImg.setImageResource(R.mipmap.view_default);
                        }
                    } else {
                        holder.detectionImg.setVisibility(View.VISIBLE);
                        holder.polygonImg.setVisibility(View.GONE);
                        holder.dragPolygonView.setVisibility(View.GONE);
                        float[] point1SmallF = getSmallLocationByHW(x1, y1, x2, y2);
                        holder.detectionImg.invalidateDraw(point1SmallF[0], point1SmallF[1], point1SmallF[2], point1SmallF[3], detection.getId());
                        if (imgDetection != null) {
                            holder.detectionImg.setImageBitmap(imgDetection);
                        } else {
                            holder.detectionImg.setImageResource(R.mipmap.view_default);
                        }
                    }

                    holder.detectionEdit.setBackgroundColor(Color.TRANSPARENT);
                    holder.detectionEdit.setVisibility(View.VISIBLE);
                    // In check mode every row shows a check mark matching isChecked. Otherwise the
                    // selected row is highlighted and its name field takes focus, and the rest get
                    // the plain background with a field that cannot take focus.
                    if (isEdit) {
                        holder.detectionSelectedImg.setVisibility(View.VISIBLE);
                        if (detection.isChecked()) {
                            holder.detectionSelectedImg.setImageResource(R.mipmap.detection_selected_img);
                        } else {
                            holder.detectionSelectedImg.setImageResource(R.mipmap.detection_unselect_img);
                        }
                    } else {
                        holder.detectionSelectedImg.setVisibility(View.GONE);
                        if (detection.isSelected()) {
                            holder.linearLayout.setBackground(getResources().getDrawable(R.drawable.item_detection_selected_color));
                            holder.detectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        if (contentMap.get(position) != null)
                                            holder.detectionEdit.setSelection(contentMap.get(position).length());
                                    }
                                }
                            });
                            holder.detectionEdit.setFocusable(true);
                            holder.detectionEdit.setFocusableInTouchMode(true);
                            // requestFocus moves input focus to the open area's name field on each
                            // redraw.
                            holder.detectionEdit.requestFocus();
                        } else {
                            holder.linearLayout.setBackground(getResources().getDrawable(R.drawable.item_his_round_white));
                            holder.detectionEdit.setVisibility(View.VISIBLE);
                            holder.detectionTxt.setVisibility(View.VISIBLE);
                            holder.detectionEdit.setFocusable(false);
                        }
                    }
                    // Whatever the branches above set, the plain name text ends hidden and the
                    // EditText shows the name.
                    holder.detectionTxt.setVisibility(View.GONE);


                    // Both the row and its name field send taps to clickItem with this row's
                    // Detection.
                    holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickItem(detection);
                        }
                    });

                    holder.detectionEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickItem(detection);
                        }
                    });
                }
            }
            return view;
        }

        /**
         * Closes open swipe rows and then, for the owner only, acts on the area. In check mode it
         * toggles the area's check and updates the select-all icon; otherwise it opens the area
         * alone and highlights its row. The list is refreshed in both cases.
         */
        private void clickItem(Detection detection) {
            if (isExistUnClosed()) {
                closeAllSwipeView();
            }
            if (mDevice.isOwner() == false) {
                Toast.makeText(LiveViewForTwoDetectionBak2.this, R.string.param_no_transfer, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isEdit) {
                detection.setChecked(!detection.isChecked());
                selectedAllState();
            } else {
                editDetections(detection.getId());
                selectedSigneState(currentDetection);
            }
            notifyData();
        }

        /**
         * Holds the row's views and is stored as the row tag so getView can skip the lookups on
         * reuse; it extends the RecyclerView holder although the list is a ListView.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout linearLayout;
            private MyDrawRectView detectionImg;
            private TextView detectionTxt;
            private EditText detectionEdit;
            private ImageView detectionEditImg;
            private ImageView detectionSelectedImg;
            private ImageView polygonImg;
            private DragPolygonView dragPolygonView;

            public MyViewHolder(View view) {
                super(view);
                // setIsRecyclable is a RecyclerView flag; this ListView reuses rows through the
                // view tag regardless.
                this.setIsRecyclable(false);
                linearLayout = (RelativeLayout) view.findViewById(R.id.detection_ll_main);
                detectionImg = (MyDrawRectView) view.findViewById(R.id.detection_img);
                detectionTxt = (TextView) view.findViewById(R.id.detection_txt);
                detectionEdit = (EditText) view.findViewById(R.id.detection_edit);
                detectionEditImg = (ImageView) view.findViewById(R.id.detection_edit_img);
                detectionSelectedImg = (ImageView) view.findViewById(R.id.detection_selected_img);
                polygonImg = (ImageView) view.findViewById(R.id.polygon_img);
                dragPolygonView = (DragPolygonView) view.findViewById(R.id.drag_polygon_view);
            }
        }
    }

    /**
     * Closes the loading UI when the monitor-range broadcast arrives. The save and delete paths
     * leave their progress dialog open for this after a save the server accepted.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so the check passes for every delivery.
            if (intent.getAction().equals(DoorbellApplication.ACTION_SET_PROPERTY_MONITOR_RANGE)) {
                mProgressBar.setVisibility(View.GONE);
                ProgressDialog.closeProgressDialog();
            }
        }
    }

    /**
     * True while at least one swipe row is tracked as open.
     */
    private boolean isExistUnClosed() {
        return unClosedSwipeViews.size() > 0;
    }

    /**
     * Swipe rows currently open, updated by onOpen and onClose.
     */
    private ArrayList<SwipeView> unClosedSwipeViews = new ArrayList<>();

    @Override
    public void onClose(SwipeView swipeView) {
        unClosedSwipeViews.remove(swipeView);
    }

    @Override
    public void onOpen(SwipeView swipeView) {
        if (!unClosedSwipeViews.contains(swipeView)) {
            closeAllSwipeView();
            unClosedSwipeViews.add(swipeView);
        }
    }

    @Override
    public void onSwiping(SwipeView swipeView) {
        if (!unClosedSwipeViews.contains(swipeView)) {
            closeAllSwipeView();
        }
    }

    /**
     * Calls close on each tracked row; entries are removed only in onClose.
     */
    private void closeAllSwipeView() {
        for (SwipeView swipeView : unClosedSwipeViews) {
            swipeView.close();
        }
    }

    /**
     * Shows the select-all icon as selected when every area is checked: 3 checked of 3 gives
     * selected, 2 of 3 unselected. An empty list counts as all checked, since 0 >= 0.
     */
    private void selectedAllState() {
        int j = 0;
        if (detectionList != null && detectionList.size() > 0) {
            for (Detection detection : detectionList) {
                if (detection.isChecked()) {
                    j++;
                }
            }
        }
        if (j >= detectionList.size()) {
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_selected_img);
        } else {
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
        }
    }


    /**
     * Marks the area with the given id as selected and every other area as not selected; the
     * adapter highlights the selected row.
     */
    private void selectedSigneState(int postion) {
        if (detectionList != null && detectionList.size() > 0) {
            for (Detection detection : detectionList) {
                if (detection.getId() == postion) {
                    detection.setSelected(true);
                } else {
                    detection.setSelected(false);
                }
            }
        }
    }

    /**
     * Flips isSelectSingle and gives every area that value as its check mark, with the icon to
     * match. From false it checks all, and from true it clears all.
     */
    private void setSelectAllState() {
        if (isSelectSingle) {
            isSelectSingle = false;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
        } else {
            isSelectSingle = true;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_selected_img);
        }
        if (detectionList != null && detectionList.size() > 0) {
            for (Detection detection : detectionList) {
                detection.setChecked(isSelectSingle);
            }
        }
        notifyData();
    }

    /**
     * Clears every check and highlight and resets the select-all icon; isEdit and isSelectSingle
     * are left as they are.
     */
    private void clearSelectedState() {
        if (detectionList != null && detectionList.size() > 0) {
            for (Detection detection : detectionList) {
                if (detection.isChecked()) {
                    detection.setChecked(false);
                }
                if (detection.isSelected()) {
                    detection.setSelected(false);
                }
            }
        }
        detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
    }

    /**
     * Clears only the highlights, leaving check marks as they are.
     */
    private void clearSelectSingleState() {
        if (detectionList != null && detectionList.size() > 0) {
            for (Detection detection : detectionList) {
                if (detection.isSelected()) {
                    detection.setSelected(false);
                }
            }
        }
    }

    /**
     * Converts two preview-pixel corners to the 640x360 grid: x 540 and y 303 on a 1080x607
     * preview give 320 and about 179.7.
     */
    private float[] getUpLoadLocationByHW(float x1, float y1, float x2, float y2) {
        float[] point = new float[4];
        point[0] = x1 * 640 / detectionBigW;
        point[1] = y1 * 360 / detectionBigH;
        point[2] = x2 * 640 / detectionBigW;
        point[3] = y2 * 360 / detectionBigH;
        return point;
    }

    /**
     * Scales two corners from preview pixels to thumbnail pixels: 540 on a 1080-wide preview with
     * a 300-wide thumbnail gives 150. A thumbnail size still at 0 gives 0.
     */
    private float[] getSmallLocationByHW(float x1, float y1, float x2, float y2) {
        float[] point = new float[4];
        point[0] = x1 * detectionSmallW / detectionBigW;
        point[1] = y1 * detectionSmallH / detectionBigH;
        point[2] = x2 * detectionSmallW / detectionBigW;
        point[3] = y2 * detectionSmallH / detectionBigH;
        return point;
    }

    /**
     * Single-point form of the grid conversion. saveData passes it values already divided by 640
     * and 360, so its output is a fraction of the preview.
     */
    private PointF getUpLoadLocationByHW(float x1, float y1) {
        PointF point = new PointF();
        float x = x1 * 640 / detectionBigW;
        float y = y1 * 360 / detectionBigH;
        point.x = x;
        point.y = y;
        return point;
    }

    /**
     * Single-point form of the thumbnail scaling, used on load and for each polygon row.
     */
    private PointF getSmallLocationByHW(float x1, float y1) {
        PointF point = new PointF();
        float x = x1 * detectionSmallW / detectionBigW;
        float y = y1 * detectionSmallH / detectionBigH;
        point.x = x;
        point.y = y;
        return point;
    }
}
