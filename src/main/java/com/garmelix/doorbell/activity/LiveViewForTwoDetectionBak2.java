/*
 * Shows a still preview frame of a doorbell device and lets its owner edit up to three
 * motion-detection zones, with ids 1 to 3, drawn over it either as rectangles (CutTopView) or as
 * eight-point polygons (DragPolygonView). The detections list holds the zones, and each zone's id
 * picks its pair of overlay views. applyDetectionChanges rebuilds that list from what the views
 * currently show. uploadMonitorRange turns the views' geometry into a JSON array, sends it as the
 * device field monitor_range and, on success, forwards the same array to the device. A later
 * monitor-range broadcast clears the loading state. Layout sizes are worked out in runnables
 * posted after the first layout pass, and the coordinate-scaling helpers rely on those runnables
 * having already run.
 */
package com.garmelix.doorbell.activity;

import app.api.ServerApi;
import app.command.DeviceCommands;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.ScreenUtils;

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
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.adapter.SwipeView;
import com.garmelix.doorbell.bean.Detection;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.CutGrideView;
import com.garmelix.doorbell.widget.CutTopView;
import com.garmelix.doorbell.widget.DragPolygonView;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SwipeView.SwipeListener so that list rows opened by swiping are tracked in
 * swipeViews, and opening one row closes any row already open.
 */
public class LiveViewForTwoDetectionBak2 extends BaseActivity implements SwipeView.SwipeListener {

    @BindView(R.id.title_view)
    RelativeLayout mTitleViews;
    @BindView(R.id.play_surface)
    SurfaceView mSurfaceView;
    @BindView(R.id.play_surface_views)
    RelativeLayout mPlayViews;

    @BindView(R.id.detection_gride_view1)
    CutGrideView detectionGrideView1;

    @BindView(R.id.surface_main)
    RelativeLayout surfaceMain;


    @BindView(R.id.full_delete_icon)
    ImageView fullDelete;
    @BindView(R.id.full_save_icon)
    ImageView fullSave;

    @BindView(R.id.full_back_icon)
    ImageView fullBack;

    @BindView(R.id.drag_polygon_view1)
    DragPolygonView dragPolygonView1;
    @BindView(R.id.drag_polygon_view2)
    DragPolygonView dragPolygonView2;
    @BindView(R.id.drag_polygon_view3)
    DragPolygonView dragPolygonView3;

    @BindView(R.id.activity_detection_edit)
    ImageView detectionEditImg;
    @BindView(R.id.activity_detection_save)
    ImageView detectionSave;

    @BindView(R.id.rv_detection)
    ListView detectionListView;

    @BindView(R.id.detection_cut_view1)
    CutTopView detectionCutView1;
    @BindView(R.id.detection_cut_view2)
    CutTopView detectionCutView2;
    @BindView(R.id.detection_cut_view3)
    CutTopView detectionCutView3;

    @BindView(R.id.detection_add_layout)
    RelativeLayout detectionAddLayout;

    @BindView(R.id.detection_all_selected_layout)
    RelativeLayout detectionDeleteLayout;

    @BindView(R.id.detection_selected_all_img)
    ImageView detectionSeletecedAllImg;

    @BindView(R.id.detection_name_edit_layout)
    RelativeLayout detectionEditLayout;

    @BindView(R.id.id_detection_name_edit)
    EditText detectionEdit;

    @BindView(R.id.detection_portrait_layout)
    LinearLayout detection_portrait_layout;

    @BindView(R.id.activity_title)
    TextView mTitle;


    /**
     * Created and registered in onCreate; it ends the loading state started by an upload.
     */
    DeviceStateReceiver deviceReceiver;

    @BindView(R.id.setting_tips)
    TextView settingTips;


    @BindView(R.id.play_default)
    ImageView mPlayBackground;
    @BindView(R.id.progressbar_views)
    RelativeLayout mProgressBar;

    //true - portrait
    //false - landscape
    boolean showPortrait = true;

    /**
     * Obtained in setupPlayerSurface; the callback added there keeps surface in step with
     * surfaceCreated.
     */
    private SurfaceHolder surfaceHolder;
    Surface surface;

    int audioSampleRate = 16000;

    /**
     * Last known video size; onConfigurationChanged passes these back to fitSurfaceToVideo, so the
     * 1280x720 defaults apply until some other size is given.
     */
    int videoWidth = 1280;
    int videoHeight = 720;

    /**
     * Current zones; replaced as a whole by applyDetectionChanges and deleteCheckedDetections, and
     * sorted by id through sortDetections.
     */
    List<Detection> detections = new ArrayList<>();
    /**
     * Chooses between the polygon and rectangle paths in both applyDetectionChanges and
     * uploadMonitorRange; set in onCreate.
     */
    boolean polygonMode = false;

    Device device;
    private boolean playing = false;
    private boolean released = false;

    StopSessionTask stopTask = new StopSessionTask();

    /**
     * Holds the decoded cached preview, set only when decoding returns a bitmap.
     */
    Bitmap background = null;

    /**
     * Read from ScreenUtils in onCreate before setupPlayerSurface posts the runnable that
     * subtracts it when centring the grid.
     */
    int statusBarHeight = 0;
    /**
     * Inset for the landscape buttons, worked out in setupFullscreenButtons with a floor of 20
     * pixels.
     */
    int horizontalMargin = 0;
    //touch view param
    int viewWidth = 0;
    int viewHeight = 0;
    //grid view param
    int gridX = 0;
    int gridY = 0;
    /**
     * Grid size for landscape layout; gridHeight is gridWidth*16/9, and applyOrientationLayout
     * puts the two onto the background with width and height swapped.
     */
    int gridWidth = 0;
    int gridHeight = 0;
    /**
     * Horizontal offset that centres the landscape background, derived from screenSize[1], the
     * status bar height and gridHeight.
     */
    int gridLeftMargin = 0;


    private int mode = 1;

    final String logTag = "VVV";
    final String sessionLogPrefix = ">>>:RDSession:";


    private float[] cutBuffer = new float[]{};


    @Override
    public void onSwipeOpened(SwipeView swipeView) {
        // Opening a row that is not yet tracked first closes every tracked row and then adds the
        // new one, so only one row stays open; reopening a tracked row changes nothing.
        if (!swipeViews.contains(swipeView)) {
            closeSwipeViews();
            swipeViews.add(swipeView);
        }
    }

    @Override
    public void onSwipeClosed(SwipeView swipeView) {
        // Removing a view that is not tracked leaves the list unchanged.
        swipeViews.remove(swipeView);
    }

    @Override
    public void onSwipeMoved(SwipeView swipeView) {
        // Dragging an untracked row closes the open ones; the dragged row itself is only tracked
        // once onSwipeOpened fires for it.
        if (!swipeViews.contains(swipeView)) {
            closeSwipeViews();
        }
    }

    private ArrayList<SwipeView> swipeViews = new ArrayList<>();


    /**
     * Gives ascending id order for sortDetections: ids 1 and 3 give -1, and ids 3 and 1 give 1.
     */
    private static int compareById(Detection d1, Detection d2) {
        return d1.getId() < d2.getId() ? -1 : 1;
    }

    /**
     * Calls close on each tracked row; entries leave the list through onSwipeClosed, not here.
     */
    private void closeSwipeViews() {
        for (SwipeView swipeView : swipeViews) {
            swipeView.close();
        }
    }

    /**
     * Sets the title from the device name and shows the cached preview for this serial number, or
     * the default image when no cache file exists.
     */
    private void loadDeviceInfo() {
        mTitle.setText(device.getName());

        String previewFile = AppUtils.getCachePath(this) + ApiUrls.liveViewCoverPath + device.getSn() + ".livehome";
        boolean previewFileExist = new File(previewFile).exists();
        if (previewFileExist) {
            byte[] fileData = AppUtils.readFileBytes(previewFile);
            // The cache file starts with these tag bytes, so decoding begins after them; a
            // 5008-byte file has 5000 bytes decoded from offset 8.
            byte[] fileTag = "LiveHome".getBytes();
            try {
                Bitmap bm = BitmapFactory.decodeByteArray(fileData, fileTag.length,
                        fileData.length - fileTag.length);
                // When the file exists but decoding returns null or throws, neither the cached
                // frame nor the default image is set, so the view keeps whatever image it already
                // had.
                if (bm != null) {
                    background = bm;
                    mPlayBackground.setImageBitmap(bm);
                }
            } catch (Exception ignored) {
            }
        } else {
            mPlayBackground.setImageResource(R.mipmap.view_default);
        }
    }

    /**
     * Rebuilds detections from the overlay views. In rectangle mode it keeps drawn zones and shows
     * or hides their cut views. In polygon mode it makes new polygon Detections from the drag
     * views. Zones that fail a check are left out of the result.
     */
    private void applyDetectionChanges() {
        List<Detection> list = new ArrayList<>();
        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {

                int id = detection.getId();
                String name = detection.getName();
                float x1 = detection.getX1();
                float y1 = detection.getY1();
                float x2 = detection.getX2();
                float y2 = detection.getY2();
                // In rectangle mode a zone counts as drawn when any of x1, y1, x2 or y2 is
                // positive; for example (0, 0, 0, 5) is kept and its cut view shown, while (0, 0,
                // 0, 0) is dropped and its view hidden.
                if (!polygonMode) {
                    if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
                        if (id == 1) {
                            detectionCutView1.setVisibility(View.VISIBLE);
                        } else if (id == 2) {
                            detectionCutView2.setVisibility(View.VISIBLE);
                        } else if (id == 3) {
                            detectionCutView3.setVisibility(View.VISIBLE);
                        }
                        // An id outside 1 to 3 that has a positive coordinate is still kept, but
                        // no view is shown for it.
                        list.add(detection);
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
                    // Undrawn zones are skipped in polygon mode without hiding their drag views.
                    if (!(x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0)) {
                        continue;
                    }

                    // A new Detection is built, so checked and selected flags on the old entry are
                    // not carried over.
                    Detection detectionP = new Detection();
                    detectionP.setId(id);
                    detectionP.setName(name);

                    detectionP.setPolygon(true);

                    PointF[] ps = new PointF[]{};

                    // Only the first polygon of the view that matches the id is read, and that
                    // view is made visible; an id outside 1 to 3 leaves ps empty, so the length
                    // check below drops it.
                    if (id == 1) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            DragPolygonView.Polygon polygon = polygons.get(0);
                            ps = polygon.getPoints();
                        }
                        dragPolygonView1.setVisibility(View.VISIBLE);
                    } else if (id == 2) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            DragPolygonView.Polygon polygon = polygons.get(0);
                            ps = polygon.getPoints();
                        }
                        dragPolygonView2.setVisibility(View.VISIBLE);
                    } else if (id == 3) {
                        List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                        if (polygons != null && polygons.size() > 0) {
                            DragPolygonView.Polygon polygon = polygons.get(0);
                            ps = polygon.getPoints();
                        }
                        dragPolygonView3.setVisibility(View.VISIBLE);
                    }

                    // Exactly eight points are required; a missing polygon or any other count
                    // leaves the zone out of the rebuilt list.
                    if (ps == null || ps.length != 8) {
                        continue;
                    }

                    // Points are copied in order into slots 1 to 8 of the new Detection, in the
                    // same coordinates the view reports.
                    float px1 = ps[0].x;
                    float py1 = ps[0].y;
                    float px2 = ps[1].x;
                    float py2 = ps[1].y;
                    float px3 = ps[2].x;
                    float py3 = ps[2].y;
                    float px4 = ps[3].x;
                    float py4 = ps[3].y;
                    float px5 = ps[4].x;
                    float py5 = ps[4].y;
                    float px6 = ps[5].x;
                    float py6 = ps[5].y;
                    float px7 = ps[6].x;
                    float py7 = ps[6].y;
                    float px8 = ps[7].x;
                    float py8 = ps[7].y;

                    detectionP.setX1(px1);
                    detectionP.setY1(py1);
                    detectionP.setX2(px2);
                    detectionP.setY2(py2);
                    detectionP.setX3(px3);
                    detectionP.setY3(py3);
                    detectionP.setX4(px4);
                    detectionP.setY4(py4);
                    detectionP.setX5(px5);
                    detectionP.setY5(py5);
                    detectionP.setX6(px6);
                    detectionP.setY6(py6);
                    detectionP.setX7(px7);
                    detectionP.setY7(py7);
                    detectionP.setX8(px8);
                    detectionP.setY8(py8);

                    list.add(detectionP);
                }
            }
        }
        // The rebuilt list replaces detections, so any entry skipped above is no longer in it.
        detections = list;


    }

    /**
     * True while select-all is on; toggleSelectAll copies it into every detection's checked flag.
     */
    boolean allSelected = false;
    /**
     * Screen size from ScreenUtils, stored by setupFullscreenButtons.
     */
    int screenWidth = 0;
    int screenHeight = 0;


    /**
     * Any requested orientation other than landscape, including unspecified, switches to
     * landscape.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    //view size -> 640*360
    private PointF toViewPoint(float x, float y) {
        PointF p = new PointF();

        // Scales from view pixels to a 640x360 space: with a 1080x607 view, (540, 303.5) becomes
        // (320, 180).
        float pointX = x * 640f / viewWidth;
        float pointY = y * 360f / viewHeight;


        p.x = pointX;
        p.y = pointY;

        return p;
    }


    //view size -> 640*360
    private float[] toCutRect(float x1, float y1, float x2, float y2) {
        float[] arr = new float[4];

        // Scales both corners the same way: with a 1080x607 view, (108, 60.7) and (1080, 607)
        // become (64, 36) and (640, 360).
        float pointX1 = x1 * 640f / viewWidth;
        float pointY1 = y1 * 360f / viewHeight;

        float pointX2 = x2 * 640f / viewWidth;
        float pointY2 = y2 * 360f / viewHeight;


        arr[0] = pointX1;
        arr[1] = pointY1;
        arr[2] = pointX2;
        arr[3] = pointY2;

        return arr;
    }

    /**
     * True while the zone list is in edit mode; set by enterEditMode and cleared by exitEditMode,
     * backOnClick and the upload callback.
     */
    boolean editing = false;

    /**
     * Stores the screen size both in fields and in DoorbellApplication.screenSize, which the
     * runnables posted later by setupPlayerSurface and applyOrientationLayout read, so onCreate
     * calls this first. It then places the landscape back, save and delete buttons.
     */
    private void setupFullscreenButtons() {
        int[] screenSize = ScreenUtils.getScreenSize(this);
        DoorbellApplication.screenSize = screenSize;
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];

        Rect localRect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        // This local hides the field of the same name; it is the screen height minus the visible
        // frame height and is used only for the back button's left margin.
        int statusBarHeight = screenSize[1] - localRect.height();
        // With a 1080x2340 screen, 2340 - 1080*16/9 = 2340 - 1920 = 420, giving a margin of 210; a
        // screen no taller than 16:9 gives zero or less, and the margin falls back to 20.
        int blankWidth = screenSize[1] - screenSize[0] * 16 / 9;
        horizontalMargin = blankWidth / 2;
        if (horizontalMargin <= 0) {
            horizontalMargin = 20;
        }
        // Posted so the change lands on the buttons' layout params after the current layout pass.
        mPlayViews.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) fullBack.getLayoutParams();
                // The back button also shifts by the status bar height on top of the shared inset.
                backParams.leftMargin = horizontalMargin + statusBarHeight;
                fullBack.setLayoutParams(backParams);

                RelativeLayout.LayoutParams saveParams = (RelativeLayout.LayoutParams) fullSave.getLayoutParams();
                saveParams.rightMargin = horizontalMargin;
                fullSave.setLayoutParams(saveParams);

                RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) fullDelete.getLayoutParams();
                deleteParams.rightMargin = horizontalMargin;
                fullDelete.setLayoutParams(deleteParams);

            }
        });
    }

    /**
     * Sizes the preview area and cut views to 16:9 once layout has given widths, measures the grid
     * for landscape, and attaches a SurfaceHolder callback.
     */
    private void setupPlayerSurface() {
        detectionGrideView1.post(new Runnable() {
            @Override
            public void run() {

                // The width is only known after layout, hence the post; a 1080-wide area gets
                // 1080*9/16 = 607 in integer math.
                int width = mPlayViews.getWidth();
                // This is mPlayViews's own params object, changed in place and then also set on
                // mPlayBackground, so the background takes the same 16:9 height.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
                int heightEnough = width * 9 / 16;
                params.height = heightEnough;
                viewWidth = width;
                viewHeight = heightEnough;
                // All three cut views get the same size, and that size also sets viewWidth and
                // viewHeight for the scaling helpers.
                detectionCutView1.setRectSize(width, heightEnough);
                detectionCutView2.setRectSize(viewWidth, viewHeight);
                detectionCutView3.setRectSize(viewWidth, viewHeight);
                mPlayBackground.setLayoutParams(params);


                //grid
                gridWidth = detectionGrideView1.getWidth();
                // A grid 607 wide gets 607*16/9 = 1079 high, and the margin centres that length in
                // screenSize[1] less the status bar: (2340 - 80 - 1079) / 2 = 590.
                gridHeight = gridWidth * 16 / 9;
                gridLeftMargin = (DoorbellApplication.screenSize[1] - statusBarHeight - gridHeight) / 2;
                //grid


                detectionGrideView1.setVisibility(View.GONE);

            }
        });

        surfaceHolder = mSurfaceView.getHolder();
        // The callbacks only log and keep the Surface reference; nothing in this class draws to
        // it.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(logTag, "surfaceCreated");
                surface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v(logTag, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(logTag, "surfaceDestroyed");
            }
        });
    }

    /**
     * Builds the monitor_range JSON from the overlay views' current geometry, using the detections
     * list only for ids and names, and sends it; it returns before the server replies, and the
     * progress dialog is cleared by the callback's error path or by DeviceStateReceiver.
     */
    private void uploadMonitorRange() {
        try {

            JSONArray array = new JSONArray();
            JSONArray detectionArray = new JSONArray();
            if (polygonMode) {

                // Each non-null detection becomes {id, name, points}; points stays empty when its
                // view has no first polygon or that polygon does not have eight points.
                for (Detection detection : detections) {
                    JSONArray pointArray = new JSONArray();
                    if (detection != null) {
                        int id = detection.getId();
                        PointF[] ps = null;
                        String name = detection.getName();
                        if (id == 1) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView1.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                DragPolygonView.Polygon polygon = polygons.get(0);
                                ps = polygon.getPoints();
                            }
                        } else if (id == 2) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView2.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                DragPolygonView.Polygon polygon = polygons.get(0);
                                ps = polygon.getPoints();
                            }
                        } else if (id == 3) {
                            List<DragPolygonView.Polygon> polygons = dragPolygonView3.getPolygons();
                            if (polygons != null && polygons.size() > 0) {
                                DragPolygonView.Polygon polygon = polygons.get(0);
                                ps = polygon.getPoints();
                            }
                        }

                        if (ps != null && ps.length == 8) {
                            // Each coordinate is divided by 640 or 360 and then scaled by
                            // toViewPoint, so the net value is x/viewWidth and y/viewHeight: with
                            // a 1080x607 view, x=540 gives 540/640 = 0.84375, then
                            // 0.84375*640/1080 = 0.5.
                            float px1 = ps[0].x / 640;
                            float py1 = ps[0].y / 360;
                            float px2 = ps[1].x / 640;
                            float py2 = ps[1].y / 360;
                            float px3 = ps[2].x / 640;
                            float py3 = ps[2].y / 360;
                            float px4 = ps[3].x / 640;
                            float py4 = ps[3].y / 360;
                            float px5 = ps[4].x / 640;
                            float py5 = ps[4].y / 360;
                            float px6 = ps[5].x / 640;
                            float py6 = ps[5].y / 360;
                            float px7 = ps[6].x / 640;
                            float py7 = ps[6].y / 360;
                            float px8 = ps[7].x / 640;
                            float py8 = ps[7].y / 360;


                            // A value that is exactly zero after division becomes one cell of
                            // the 640x360 grid, so a point on the left or top edge is sent one
                            // pixel in from the edge; nonzero values pass unchanged.
                            if (px1 == 0) {
                                px1 = 1 / 640f;
                            }
                            if (py1 == 0) {
                                py1 = 1 / 360f;
                            }
                            if (px2 == 0) {
                                px2 = 1 / 640f;
                            }
                            if (py2 == 0) {
                                py2 = 1 / 360f;
                            }
                            if (px3 == 0) {
                                px3 = 1 / 640f;
                            }
                            if (py3 == 0) {
                                py3 = 1 / 360f;
                            }
                            if (px4 == 0) {
                                px4 = 1 / 640f;
                            }
                            if (py4 == 0) {
                                py4 = 1 / 360f;
                            }
                            if (px5 == 0) {
                                px5 = 1 / 640f;
                            }
                            if (py5 == 0) {
                                py5 = 1 / 360f;
                            }
                            if (px6 == 0) {
                                px6 = 1 / 640f;
                            }
                            if (py6 == 0) {
                                py6 = 1 / 360f;
                            }
                            if (px7 == 0) {
                                px7 = 1 / 640f;
                            }
                            if (py7 == 0) {
                                py7 = 1 / 360f;
                            }
                            if (px8 == 0) {
                                px8 = 1 / 640f;
                            }
                            if (py8 == 0) {
                                py8 = 1 / 360f;
                            }


                            JSONObject pointObj1 = new JSONObject();
                            PointF point1 = toViewPoint(px1, py1);
                            pointObj1.put("x", point1.x);
                            pointObj1.put("y", point1.y);
                            pointArray.put(pointObj1);

                            JSONObject pointObj2 = new JSONObject();
                            PointF point2 = toViewPoint(px2, py2);
                            pointObj2.put("x", point2.x);
                            pointObj2.put("y", point2.y);
                            pointArray.put(pointObj2);

                            JSONObject pointObj3 = new JSONObject();
                            PointF point3 = toViewPoint(px3, py3);
                            pointObj3.put("x", point3.x);
                            pointObj3.put("y", point3.y);
                            pointArray.put(pointObj3);

                            JSONObject pointObj4 = new JSONObject();
                            PointF point4 = toViewPoint(px4, py4);
                            pointObj4.put("x", point4.x);
                            pointObj4.put("y", point4.y);
                            pointArray.put(pointObj4);

                            JSONObject pointObj5 = new JSONObject();
                            PointF point5 = toViewPoint(px5, py5);
                            pointObj5.put("x", point5.x);
                            pointObj5.put("y", point5.y);
                            pointArray.put(pointObj5);

                            JSONObject pointObj6 = new JSONObject();
                            PointF point6 = toViewPoint(px6, py6);
                            pointObj6.put("x", point6.x);
                            pointObj6.put("y", point6.y);
                            pointArray.put(pointObj6);

                            JSONObject pointObj7 = new JSONObject();
                            PointF point7 = toViewPoint(px7, py7);
                            pointObj7.put("x", point7.x);
                            pointObj7.put("y", point7.y);
                            pointArray.put(pointObj7);

                            JSONObject pointObj8 = new JSONObject();
                            PointF point8 = toViewPoint(px8, py8);
                            pointObj8.put("x", point8.x);
                            pointObj8.put("y", point8.y);
                            pointArray.put(pointObj8);

                        }

                        // The entry is added even with an empty points array, so every listed id
                        // reaches the server.
                        JSONObject polygonObj = new JSONObject();
                        polygonObj.put("id", id);
                        polygonObj.put("name", name);
                        polygonObj.put("points", pointArray);

                        detectionArray.put(polygonObj);
                    }
                }

            } else {
                // Rectangle mode reads each zone's corners from its cut view and sends them scaled
                // to 640x360 as whole numbers.
                if (detections != null && detections.size() > 0) {
                    for (Detection detection : detections) {
                        if (detection != null) {
                            float[] p = new float[4];
                            int id = detection.getId();
                            String name = detection.getName();
                            if (id == 1) {
                                // Each cut view reports its rectangle as x1, y1, x2, y2; an id
                                // outside 1 to 3 keeps the all-zero array made just above.
                                p = detectionCutView1.getCutArr();
                            } else if (id == 2) {
                                p = detectionCutView2.getCutArr();
                            } else if (id == 3) {
                                p = detectionCutView3.getCutArr();
                            }
                            float x1 = p[0];
                            float y1 = p[1];
                            float x2 = p[2];
                            float y2 = p[3];

                            float[] cutRect = toCutRect(x1, y1, x2, y2);
                            // The raw view values are stored back on the Detection, while the JSON
                            // gets the scaled values.
                            detection.setX1(x1);
                            detection.setY1(y1);
                            detection.setX2(x2);
                            detection.setY2(y2);

                            JSONObject rectObj = new JSONObject();
                            float adaptX1 = cutRect[0];
                            float adaptY1 = cutRect[1];
                            float adaptX2 = cutRect[2];
                            float adaptY2 = cutRect[3];


                            // Only the first corner's zero parts become 1, and these adjusted
                            // values go only into array; detectionObj below reads cutRect
                            // directly.
                            if (adaptX1 == 0) {
                                adaptX1 = 1;
                            }
                            if (adaptY1 == 0) {
                                adaptY1 = 1;
                            }
                            // Casting to int cuts off the fraction, so 319.7 is sent as 319.
                            rectObj.put("x1", (int) adaptX1);
                            rectObj.put("y1", (int) adaptY1);
                            rectObj.put("x2", (int) adaptX2);
                            rectObj.put("y2", (int) adaptY2);

                            array.put(rectObj);


                            JSONObject detectionObj = new JSONObject();
                            detectionObj.put("id", detection.getId());
                            detectionObj.put("name", name);
                            detectionObj.put("x1", (int) cutRect[0]);
                            detectionObj.put("y1", (int) cutRect[1]);
                            detectionObj.put("x2", (int) cutRect[2]);
                            detectionObj.put("y2", (int) cutRect[3]);

                            detectionArray.put(detectionObj);
                        }

                    }
                }
            }


            // Records which of ids 1 to 3 are present so the missing ones can be sent as empty
            // entries.
            boolean detection1Existed = false;
            boolean detection2Existed = false;
            boolean detection3Existed = false;
            if (detections != null && detections.size() > 0) {

                for (Detection detection : detections) {

                    if (detection.getId() == 1) {
                        detection1Existed = true;
                    } else if (detection.getId() == 2) {
                        detection2Existed = true;
                    } else if (detection.getId() == 3) {
                        detection3Existed = true;
                    }

                }
            }


            String value = "";

            // In polygon mode a missing id gets an entry with an empty name and no points, so the
            // upload always covers ids 1, 2 and 3; with only zone 2 present, the array holds zone
            // 2 first, then placeholders for 1 and 3.
            if (polygonMode) {
                if (!detection1Existed) {

                    JSONObject polygonObj = new JSONObject();
                    JSONArray pointArray = new JSONArray();

                    int id = 1;
                    String name = "";

                    polygonObj.put("id", id);
                    polygonObj.put("name", name);
                    polygonObj.put("points", pointArray);

                    detectionArray.put(polygonObj);
                }

                if (!detection2Existed) {
                    JSONObject polygonObj = new JSONObject();
                    JSONArray pointArray = new JSONArray();

                    int id = 2;
                    String name = "";

                    polygonObj.put("id", id);
                    polygonObj.put("name", name);
                    polygonObj.put("points", pointArray);

                    detectionArray.put(polygonObj);
                }

                if (!detection3Existed) {
                    JSONObject polygonObj = new JSONObject();
                    JSONArray pointArray = new JSONArray();

                    int id = 3;
                    String name = "";

                    polygonObj.put("id", id);
                    polygonObj.put("name", name);
                    polygonObj.put("points", pointArray);

                    detectionArray.put(polygonObj);
                }

                value = detectionArray.toString();

            } else {
                // In rectangle mode a missing id is sent with all four coordinates zero, the same
                // all-zero shape that applyDetectionChanges treats as undrawn.
                if (!detection1Existed) {

                    JSONObject pointObj1 = new JSONObject();
                    pointObj1.put("x1", 0);
                    pointObj1.put("y1", 0);
                    pointObj1.put("x2", 0);
                    pointObj1.put("y2", 0);

                    array.put(pointObj1);


                    JSONObject detectionObj = new JSONObject();

                    int id = 1;
                    String name = "";
                    int x1 = 0;
                    int y1 = 0;
                    int x2 = 0;
                    int y2 = 0;

                    detectionObj.put("id", id);
                    detectionObj.put("name", name);
                    detectionObj.put("x1", x1);
                    detectionObj.put("y1", y1);
                    detectionObj.put("x2", x2);
                    detectionObj.put("y2", y2);

                    detectionArray.put(detectionObj);
                }

                if (!detection2Existed) {

                    JSONObject pointObj1 = new JSONObject();
                    pointObj1.put("x1", 0);
                    pointObj1.put("y1", 0);
                    pointObj1.put("x2", 0);
                    pointObj1.put("y2", 0);

                    array.put(pointObj1);


                    JSONObject detectionObj = new JSONObject();

                    int id = 2;
                    String name = "";
                    int x1 = 0;
                    int y1 = 0;
                    int x2 = 0;
                    int y2 = 0;

                    detectionObj.put("id", id);
                    detectionObj.put("name", name);
                    detectionObj.put("x1", x1);
                    detectionObj.put("y1", y1);
                    detectionObj.put("x2", x2);
                    detectionObj.put("y2", y2);

                    detectionArray.put(detectionObj);

                }

                if (!detection3Existed) {

                    JSONObject pointObj1 = new JSONObject();
                    pointObj1.put("x1", 0);
                    pointObj1.put("y1", 0);
                    pointObj1.put("x2", 0);
                    pointObj1.put("y2", 0);

                    array.put(pointObj1);


                    JSONObject detectionObj = new JSONObject();

                    int id = 3;
                    String name = "";
                    int x1 = 0;
                    int y1 = 0;
                    int x2 = 0;
                    int y2 = 0;

                    detectionObj.put("id", id);
                    detectionObj.put("name", name);
                    detectionObj.put("x1", x1);
                    detectionObj.put("y1", y1);
                    detectionObj.put("x2", x2);
                    detectionObj.put("y2", y2);

                    detectionArray.put(detectionObj);

                }
                value = detectionArray.toString();
            }


            String monitorUrl = ApiUrls.detectionAreaUrl;
            // Kept in a final local so the callback can forward the exact JSON that was uploaded.
            final JSONArray finalDetectionArray = detectionArray;
            ServerApi.Companion.getInstance().setDeviceField(this, monitorUrl, device.getSn(),
                    "monitor_range", value, (resultCode, data) -> {
                        try {
                            JSONObject jsonObj = (JSONObject) data;
                            // The array goes to the device only when resultCode is not -1 and the
                            // reply's own resultCode is 0. Otherwise no monitor-range broadcast
                            // follows, so the progress dialog is dismissed here and the failure
                            // shown. editing and allSelected are cleared after any reply that is
                            // read without error. If reading the reply throws, only the progress
                            // dialog is dismissed.
                            if (resultCode != -1 && jsonObj.getInt("resultCode") == 0) {
                                DeviceCommands.setObjectProperty(device.getSn(), "monitor_range", finalDetectionArray);
                            } else {
                                runOnUiThread(() -> {
                                    ProgressDialogs.dismiss();
                                    ToastUtils.showToastById(LiveViewForTwoDetectionBak2.this, R.string.save_failed, Toast.LENGTH_SHORT);
                                });
                            }
                            editing = false;
                            allSelected = false;
                        } catch (Exception ignored) {
                            //hide progress
                            ProgressDialogs.dismiss();
                        }
                    });

        } catch (Exception ignored) {
            //hide progress
            ProgressDialogs.dismiss();
        }


    }

    /**
     * Entry point used by the save and exit dialogs; it only calls uploadMonitorRange.
     */
    private void uploadDetections() {

        uploadMonitorRange();
    }

    /**
     * On the monitor-range property broadcast, hides both the inline progress bar and the progress
     * dialog that an upload leaves showing.
     */
    private class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.setPropertyMonitorRangeAction)) {
                mProgressBar.setVisibility(View.GONE);
                ProgressDialogs.dismiss();
            }
        }
    }

    /**
     * Sends a speak-start command for the current device's serial number when run, so device must
     * already be set.
     */
    class StopSessionTask implements Runnable {
        @Override
        public void run() {
            DeviceCommands.sendSpeakStart(device.getSn());
        }
    }

    /**
     * Switches between the landscape editor, which shows the full-screen buttons, the name editor,
     * the grid and a background sized to the grid, and the portrait layout with the title, zone
     * list and a 16:9 background under info_views.
     */
    private void applyOrientationLayout(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullBack.setVisibility(View.VISIBLE);
            fullSave.setVisibility(View.VISIBLE);
            fullDelete.setVisibility(View.VISIBLE);
            detectionEditLayout.setVisibility(View.VISIBLE);
            mPlayBackground.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams)
                            mPlayBackground.getLayoutParams();
                    // Width and height come from the grid values swapped: a grid 607 wide and 1079
                    // high gives a 1079x607 background, offset by gridLeftMargin.
                    backgroundParams.height = gridWidth;
                    backgroundParams.width = gridHeight;
                    backgroundParams.leftMargin = gridLeftMargin;
                    mPlayBackground.setLayoutParams(backgroundParams);
                }
            });
            detection_portrait_layout.setVisibility(View.GONE);
            mTitleViews.setVisibility(View.GONE);
            detectionGrideView1.setVisibility(View.VISIBLE);
        } else {

            // The name editor is hidden in portrait, so the keyboard is closed first.
            ToastUtils.hideKeyboardForActivity(LiveViewForTwoDetectionBak2.this);

            fullBack.setVisibility(View.GONE);
            fullSave.setVisibility(View.GONE);
            fullDelete.setVisibility(View.GONE);
            detectionEditLayout.setVisibility(View.GONE);
            // In portrait the status bar stays visible but transparent.
            setFullscreen(true);
            showPortrait = true;

            //set background player's margin
            mPlayBackground.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the stored screen width, so a 1080-wide screen gives a 1080x607
                    // background placed below info_views and no longer centred in its parent.
                    int width = DoorbellApplication.screenSize[0];
                    int height = width * 9 / 16;
                    RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams)
                            mPlayBackground.getLayoutParams();
                    parent.height = height;
                    parent.width = width;
                    parent.leftMargin = 0;
                    parent.addRule(RelativeLayout.BELOW, R.id.info_views);
                    parent.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    mPlayBackground.setLayoutParams(parent);
                }
            });
            mTitleViews.setVisibility(View.VISIBLE);
            detection_portrait_layout.setVisibility(View.VISIBLE);
            detectionGrideView1.setVisibility(View.GONE);
        }


    }

    /**
     * Clears a pending select-all first, switches the toolbar from edit and add to save and
     * delete, and calls setAllowDrawDetection(false) on all six overlay views; exitEditMode does
     * not call it again.
     */
    void enterEditMode() {
        editing = true;
        if (allSelected) {
            allSelected = false;
            clearSelection();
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
     * Restores the edit and add buttons and hides the select-all bar; check flags are left for
     * resetCheckState.
     */
    void exitEditMode() {
        editing = false;
        detectionSave.setVisibility(View.GONE);
        detectionEditImg.setVisibility(View.VISIBLE);

        //show add detection button
        detectionAddLayout.setVisibility(View.VISIBLE);

        detectionDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * Flips allSelected, updates the select-all icon to match, copies the new value into every
     * detection's checked flag, then sorts.
     */
    private void toggleSelectAll() {
        if (allSelected) {
            allSelected = false;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
        } else {
            allSelected = true;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_selected_img);
        }

        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
                detection.setChecked(allSelected);
            }
        }

        sortDetections();

    }

    /**
     * adjust surface view size
     *
     * @param w video width
     * @param h video height
     */
    private void fitSurfaceToVideo(int w, int h) {
        videoWidth = w;
        videoHeight = h;
        // A size whose product is 1 or less, such as one with a zero dimension, is stored but
        // leaves the surface unchanged.
        if (videoWidth * videoHeight <= 1) {
            return;
        }

        int screenWidth = this.getWindow().getDecorView().getWidth();
        int screenHeight = this.getWindow().getDecorView().getHeight();
        boolean isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        //Whether is portrait exchange the width and height of screen
        if ((screenWidth > screenHeight && isPortrait) || (screenWidth < screenHeight && !isPortrait)) {
            int tem = screenHeight;
            screenHeight = screenWidth;
            screenWidth = tem;
        }
        float aspectRatio = (float) videoWidth / (float) videoHeight;
        float screenRatio = (float) screenWidth / screenHeight;
        // Fits the video to the tighter side: for 1280x720 on a 1080x2340 portrait screen,
        // 1080/2340 ≈ 0.46 is below 1.78, so the height becomes 1080/1.78 = 607 and the width
        // stays 1080.
        if (screenRatio < aspectRatio) {
            screenHeight = (int) ((float) screenWidth / aspectRatio);
        } else {
            screenWidth = (int) ((float) screenHeight * aspectRatio);
        }
        if (surfaceHolder != null) {
            // The surface buffer keeps the video's own size; only the view's layout size is scaled
            // to the screen.
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.invalidate();
    }

    /**
     * true clears the fullscreen flag and lays content under a transparent, visible status bar;
     * false hides the status bar with sticky immersive mode and adds the fullscreen window flag.
     */
    void setFullscreen(boolean enabled) {
        if (enabled) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {

            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void sortDetections() {
        // Sorts detections in place by ascending id through compareById.
        Collections.sort(detections, (o1, o2) -> compareById(o1, o2));
    }

    @OnClick(R.id.detection_all_selected_layout)
    void goSelectView() {
        // Tapping the select-all bar flips selection for all zones.
        toggleSelectAll();
    }


    /**
     * Requires an owner and an online device, where status 0 counts as offline. While editing, the
     * current overlay geometry is applied locally and edit mode ends with no upload. Otherwise the
     * user is asked to confirm an upload.
     */
    @OnClick(R.id.full_save_icon)
    void goSaveDetection() {
        if (!device.isOwner()) {
            ToastUtils.showToastById(LiveViewForTwoDetectionBak2.this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
            return;
        }
        if (device.getStatus() == 0) {
            ToastUtils.showToastById(LiveViewForTwoDetectionBak2.this, R.string.device_offline, Toast.LENGTH_SHORT);
            return;
        }

        if (editing) {

            applyDetectionChanges();

            exitEditMode();

            //reset check state
            resetCheckState();
            sortDetections();

        } else {
            //save detections
            showSavePrompt();

        }


    }

    /**
     * Clears both the checked and selected flags on every zone and resets the select-all icon;
     * allSelected itself is left as it is.
     */
    private void resetCheckState() {

        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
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
     * The positive button, labelled cancel, closes the screen without saving; the negative button,
     * labelled OK, shows a loading dialog and uploads before updating local state.
     */
    void showExitDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(LiveViewForTwoDetectionBak2.this).create();
        alertDialog.setTitle(R.string.save_detection_message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

                finish();

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

                ProgressDialogs.show(LiveViewForTwoDetectionBak2.this, R.string.loading);
                //save detections to server
                uploadDetections();

                applyDetectionChanges();

                exitEditMode();

                //reset check state
                resetCheckState();
                sortDetections();

            }
        });
        alertDialog.show();
        // Outside taps are ignored, so one of the two buttons has to be chosen.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Same flow as showExitDialog, except that cancel only closes the dialog and the screen stays
     * open.
     */
    void showSavePrompt() {
        AlertDialog alertDialog = new AlertDialog.Builder(LiveViewForTwoDetectionBak2.this).create();
        alertDialog.setTitle(R.string.save_detection_message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

                ProgressDialogs.show(LiveViewForTwoDetectionBak2.this,
                        R.string.loading);
                //save detections to server
                uploadDetections();

                applyDetectionChanges();

                exitEditMode();

                //reset check state
                resetCheckState();
                sortDetections();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @OnClick(R.id.full_back_icon)
    void backOnClick() {
        // With edits or a selection pending, flags are cleared and overlay geometry applied
        // locally before the exit dialog is shown, whose buttons decide whether to save or
        // leave; with nothing pending, it only returns landscape to portrait.
        if (editing || allSelected) {
            editing = false;
            allSelected = false;
            exitEditMode();
            resetCheckState();
            clearSelection();
            applyDetectionChanges();
            sortDetections();

            showExitDialog();
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }


    @OnClick(R.id.imgbtn_back)
    void backScreen() {
        // The title bar's back button only toggles orientation; it does not leave the screen.
        toggleOrientation();
    }

    /**
     * Requires an owner and an online device, then enters edit mode and re-sorts the list.
     */
    @OnClick(R.id.detection_all_selected_img_layout)
    void goEditDetection() {
        if (!device.isOwner()) {
            ToastUtils.showToastById(LiveViewForTwoDetectionBak2.this,
                    R.string.param_no_transfer, 0);
            return;
        }
        if (device.getStatus() == 0) {
            ToastUtils.showToastById(LiveViewForTwoDetectionBak2.this,
                    R.string.device_offline, 0);
            return;
        }
        enterEditMode();
        sortDetections();
    }

    /**
     * Keeps unchecked zones in their order, rebuilding nameMap so key i names the i-th kept zone,
     * and hides both overlay views of each checked zone. It then leaves edit mode, shows a loading
     * dialog and uploads, and the upload fills the removed ids with empty placeholders. With zones
     * 1, 2, 3 and zone 2 checked, the list becomes [1, 3] and nameMap becomes {0: name of 1, 1:
     * name of 3}. Nothing happens when detections is null or empty.
     */
    void deleteCheckedDetections() {
        List<Detection> list = new ArrayList<>();
        nameMap = new HashMap<>();
        if (detections != null && detections.size() > 0) {
            int i = 0;
            for (Detection detection : detections) {
                if (!detection.isChecked()) {
                    list.add(detection);
                    nameMap.put(i, detection.getName());
                    i++;
                } else {
                    //hide the checked detection
                    int id = detection.getId();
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
            if (list.size() > 0) {
                for (Detection detection : list) {
                    if (detection.isChecked()) {
                        detection.setSelected(false);
                    }
                }
            }
            detections = list;
            detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);

            exitEditMode();
            sortDetections();

            ProgressDialogs.show(LiveViewForTwoDetectionBak2.this, R.string.loading);
            uploadMonitorRange();

        }
    }

    @OnClick(R.id.detection_add_layout)
    void addDetection() {
        if (!device.isOwner()) {
            ToastUtils.showToastById(LiveViewForTwoDetectionBak2.this,
                    R.string.param_no_transfer, 0);
            return;
        }

        // Three or more zones already present shows the maximum message; there are only three ids
        // to give out.
        if (detections != null && detections.size() > 2) {
            ToastUtils.showToastById(LiveViewForTwoDetectionBak2.this, R.string.detection_add_max, Toast.LENGTH_SHORT);
            return;
        }
    }

    /**
     * Requires an owner and an online device before asking to confirm deletion of the checked
     * zones.
     */
    @OnClick(R.id.full_delete_icon)
    void deleteMoreDetection() {
        if (!device.isOwner()) {
            ToastUtils.showToastById(LiveViewForTwoDetectionBak2.this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
            return;
        }
        if (device.getStatus() == 0) {
            ToastUtils.showToastById(LiveViewForTwoDetectionBak2.this,
                    R.string.device_offline, 0);
            return;
        }

        showDeleteDialog();


    }

    /**
     * Cancel only closes the dialog; OK deletes the checked zones and uploads the result right
     * away.
     */
    void showDeleteDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(LiveViewForTwoDetectionBak2.this).create();
        alertDialog.setTitle(R.string.delete_message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

                deleteCheckedDetections();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Maps list position to zone name for the zones left by deleteCheckedDetections.
     */
    private HashMap<Integer, String> nameMap = new HashMap<>();

    /**
     * Clears only the selected flag; checked flags stay as they are.
     */
    private void clearSelection() {
        if (detections != null && detections.size() > 0) {
            for (Detection detection : detections) {
                if (detection.isSelected()) {
                    detection.setSelected(false);
                }
            }
        }
    }

    /**
     * Handles rotation without recreating the activity: it lays out for the new orientation, then
     * refits the surface using the last known video size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyOrientationLayout(newConfig);

        //surface size
        fitSurfaceToVideo(videoWidth, videoHeight);

    }

    /**
     * The receiver is registered as not exported on every API level (below 33 through
     * ContextCompat), so only this app's monitor-range broadcasts reach it.
     */
    public void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.setPropertyMonitorRangeAction);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(deviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, deviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Sets up window flags before the content view, binds views, reads the device, runs layout
     * setup, registers the receiver, then loads device data and hides all overlays.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lays content under a transparent status bar and behind the navigation bar before the
            // content view is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Must be read before setupPlayerSurface, whose posted runnable subtracts it from the
        // grid's centring margin.
        statusBarHeight = ScreenUtils.getStatusBarHeight(this);

        setContentView(R.layout.activity_live_view_for_detection_gride);

        ButterKnife.bind(this);

        //get device
        Intent intent = getIntent();
        if (intent.hasExtra("DEVICE_EXTRA")) {
            // The device comes only from the DEVICE_EXTRA parcelable; without it device stays null
            // and the screen closes below.
            device = intent.getParcelableExtra("DEVICE_EXTRA");
        }

        //full button
        setupFullscreenButtons();

        //player surface view
        setupPlayerSurface();

        // The receiver is registered before the device check, so it is already registered when the
        // screen closes for a missing device.
        deviceReceiver = new DeviceStateReceiver();
        registerDeviceReceiver();

        if (device == null) {
            finish();
            return;
        }

        // Each branch turns polygon mode on, whether the firmware string is missing, equal to
        // 2.0.3 or anything else.
        if (device.getCurrentFirmwareVer() != null) {

            if (device.getCurrentFirmwareVer().trim().equals("2.0.3")) {
                polygonMode = true;
            } else {
                polygonMode = true;
            }
        } else {
            polygonMode = true;
        }

        loadDeviceInfo();

        // Non-owners see the settings tip; the edit, save, add and delete handlers also turn them
        // away with a toast.
        if (!device.isOwner()) {
            settingTips.setVisibility(View.VISIBLE);
        }

        //hide progress
        mProgressBar.setVisibility(View.GONE);

        // All six overlays start hidden; applyDetectionChanges later shows those whose zones are
        // drawn.
        detectionCutView1.setVisibility(View.GONE);
        detectionCutView2.setVisibility(View.GONE);
        detectionCutView3.setVisibility(View.GONE);

        dragPolygonView1.setVisibility(View.GONE);
        dragPolygonView2.setVisibility(View.GONE);
        dragPolygonView3.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deviceReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The inline progress bar is hidden whenever the screen stops, even if an upload is still
        // waiting for its broadcast.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
