/*
 * Binds one inflated layout of 122 slots (the root plus 121 views) to typed view references held
 * by HistoricalBinding, with no data variables or observed values behind it. A static table gives
 * each layout view ID a slot number. The public constructor hands that table to
 * ViewDataBinding.mapBindings, which fills an Object array by slot, and the private constructor
 * casts each slot to its widget type and passes the views in order to the superclass. The root
 * layout, in slot 0, is the only view kept here. After construction the only state that changes is
 * a long dirty flag, read and written under the instance lock: invalidateAll sets it and requests
 * a rebind, executeBindings clears it, and hasPendingBindings reports it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.doorbell.widget.CountDownView;
import com.garmelix.doorbell.widget.SignCalendar;
import com.garmelix.doorbell.widget.SurfaceViewDrawShape;
import com.garmelix.doorbell.widget.timeruler.ScheduleTimeRulerView;

/**
 * Every view reference except the root is stored by HistoricalBinding and arrives through its
 * constructor, so that constructor's parameter order decides which view lands in which field.
 */
public class VideoPlayerBindingImpl extends HistoricalBinding {

    //region Fields
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a layout view ID to a slot index in the array built by mapBindings. Slots run from 1 to
     * 121 with no gaps or repeats, and slot 0 is left for the root, which is why the constructor
     * asks for an array of 122. Adding a view means taking slot 122, raising that size to 123 and
     * passing the cast slot to the superclass.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1L, and invalidateAll later sets it to 1; any nonzero value counts as dirty, and
     * only executeBindings sets it back to zero.
     */
    private long mDirtyFlags = -1L;
    /**
     * Filled from slot 0 in the private constructor.
     */
    @NonNull
    private final RelativeLayout mRoot;

    static {
        // Slots follow the order of these puts, not the order of the superclass arguments; slot 6,
        // for example, is the eighth view passed there. Slots 1 to 9 form the title group.
        sViewsWithIds.put(com.dravivia.garmelix.R.id.title_view, 1);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.top_views, 2);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.btn_left, 3);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.fl_img, 4);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.countDownView, 5);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.activity_title, 6);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.btn_right_cloud, 7);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.btn_right_service, 8);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.btn_right, 9);
        // Slots 10 to 17 are the playback group, including the two views in slots 11 and 12 that
        // the constructor casts to SurfaceView and SurfaceViewDrawShape.
        sViewsWithIds.put(com.dravivia.garmelix.R.id.play_views, 10);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.play_surface, 11);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.surface_draw_shape, 12);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.click_view, 13);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.play_default_img, 14);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.play_pause, 15);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.play_back_5, 16);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.play_font_5, 17);
        // Slots 18 to 26 cover the bottom controls, the holder frame, a progress bar in slot 25
        // and a second SurfaceView in slot 26.
        sViewsWithIds.put(com.dravivia.garmelix.R.id.bottom_views, 18);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.progress_tv, 19);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.full_screen, 20);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.download, 21);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.duration_tv, 22);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.progressbar, 23);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.fl_holder, 24);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.ads_loading, 25);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.play_surface2, 26);
        // Slots 27 to 41 are the action row, including the month buttons in slots 31 and 35 and
        // the four type buttons in slots 36 to 39.
        sViewsWithIds.put(com.dravivia.garmelix.R.id.action_views, 27);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.action_device_views, 28);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.action_device, 29);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.action_device_img, 30);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.event_month_last, 31);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.action_date, 32);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.action_date_views, 33);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.action_date_img, 34);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.event_month_next, 35);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.type_all, 36);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.type_phone, 37);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.type_pir, 38);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.type_doorbell, 39);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.ads_vip, 40);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.video_count, 41);
        // Slots 42 to 99 hold two rows of day cells: slot 42 holds days 1 to 7 and slot 71 holds
        // days 8 to 14. Each day takes four slots in a row, in the order container, background,
        // text, dot. Day n of the first row therefore starts at 43 + 4(n - 1), so day 3 starts at
        // 51. The second row starts at 72 for day 8, one past its row container.
        sViewsWithIds.put(com.dravivia.garmelix.R.id.days_views, 42);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_1, 43);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg, 44);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_1, 45);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_1, 46);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_2, 47);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_2, 48);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_2, 49);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_2, 50);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_3, 51);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_3, 52);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_3, 53);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_3, 54);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_4, 55);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_4, 56);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_4, 57);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_4, 58);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_5, 59);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_5, 60);
        // Slots 100 to 107 are the calendar panel; slot 106 is cast to SignCalendar.
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_5, 61);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_5, 62);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_6, 63);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_6, 64);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_6, 65);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_6, 66);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_7, 67);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_7, 68);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_7, 69);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_7, 70);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.days_views2, 71);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_8, 72);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg8, 73);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_8, 74);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_8, 75);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_9, 76);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_9, 77);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_9, 78);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_9, 79);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_10, 80);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_10, 81);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_10, 82);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_10, 83);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_11, 84);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_11, 85);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_11, 86);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_11, 87);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_12, 88);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_12, 89);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_12, 90);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_12, 91);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_13, 92);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_13, 93);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_13, 94);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_13, 95);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_views_14, 96);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_bg_14, 97);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.day_14, 98);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.dot_14, 99);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.calendar_views, 100);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.calendar_title_view, 101);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.event_month_next2, 102);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.calendar_date, 103);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.event_month_last2, 104);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.calendar_weekdays, 105);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.calendar, 106);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.calendar_cancel, 107);
        // Slots 108 to 121 cover the video list with its time ruler (111) and recycler (112), the
        // edit bar (113 to 116), the category panel (117 to 119) and the ad view pair, whose slot
        // 121 is cast to WebView.
        sViewsWithIds.put(com.dravivia.garmelix.R.id.video_layout, 108);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.video_count_views, 109);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.video_date, 110);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.timeRuler, 111);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.recycle_view, 112);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.edit_views, 113);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.select_all, 114);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.delete, 115);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.all_download, 116);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.category_views, 117);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.recycle_view_devices, 118);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.category_cancel, 119);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.ad_bg, 120);
        sViewsWithIds.put(com.dravivia.garmelix.R.id.ad_webview, 121);
    }
    //endregion

    //region Constructors

    public VideoPlayerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // mapBindings walks the view tree and stores each view whose ID is in sViewsWithIds at its
        // slot, so the array must be one longer than the highest slot: 121 + 1 = 122. A slot whose
        // view is absent stays null, and the casts in the private constructor pass that null on
        // unchanged.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 122, sIncludes, sViewsWithIds));
    }
    //endregion

    @Override
    protected void executeBindings() {
        // No variables exist, so nothing is pushed to views; the pass only clears the dirty flag,
        // under the same lock used by hasPendingBindings and invalidateAll.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True after construction and after any invalidateAll, and false once executeBindings
            // has run.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the only value set here; any nonzero value counts as dirty.
            mDirtyFlags = 1;
        }
        // Called after the synchronized block ends, so the lock is not held while ViewDataBinding
        // schedules the rebind, which later reaches executeBindings and clears the flag.
        requestRebind();
    }

    /**
     * Reached only through the public constructor, which supplies the filled array.
     */
    private VideoPlayerBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Views are passed in the superclass's parameter order, not slot order, so each cast must
        // match the widget in that slot, or a ClassCastException is thrown while the binding is
        // built. In the day group, for example, texts come in day order 1, 10, 11, 12, 13, 14, 2,
        // 3 … 9 (slots 45, 82, 86, 90, 94, 98, 49 …). Backgrounds, containers and dots follow that
        // same day order.
        super(bindingComponent, view, 0
                , (TextView) bindings[32]
                , (ImageView) bindings[34]
                , (RelativeLayout) bindings[33]
                , (TextView) bindings[29]
                , (ImageView) bindings[30]
                , (RelativeLayout) bindings[28]
                , (RelativeLayout) bindings[27]
                , (TextView) bindings[6]
                , (View) bindings[120]
                , (WebView) bindings[121]
                , (ProgressBar) bindings[25]
                , (TextView) bindings[40]
                , (Button) bindings[116]
                , (RelativeLayout) bindings[18]
                , (ImageButton) bindings[3]
                , (ImageButton) bindings[9]
                , (ImageButton) bindings[7]
                , (ImageButton) bindings[8]
                , (SignCalendar) bindings[106]
                , (View) bindings[107]
                , (TextView) bindings[103]
                , (RelativeLayout) bindings[101]
                , (LinearLayout) bindings[100]
                , (LinearLayout) bindings[105]
                , (View) bindings[119]
                , (RelativeLayout) bindings[117]
                , (View) bindings[13]
                , (CountDownView) bindings[5]
                //region day
                , (TextView) bindings[45]
                , (TextView) bindings[82]
                , (TextView) bindings[86]
                , (TextView) bindings[90]
                , (TextView) bindings[94]
                , (TextView) bindings[98]
                , (TextView) bindings[49]
                , (TextView) bindings[53]
                , (TextView) bindings[57]
                , (TextView) bindings[61]
                , (TextView) bindings[65]
                , (TextView) bindings[69]
                , (TextView) bindings[74]
                , (TextView) bindings[78]

                , (ImageView) bindings[44]
                , (ImageView) bindings[81]
                , (ImageView) bindings[85]
                , (ImageView) bindings[89]
                , (ImageView) bindings[93]
                , (ImageView) bindings[97]
                , (ImageView) bindings[48]
                , (ImageView) bindings[52]
                , (ImageView) bindings[56]
                , (ImageView) bindings[60]
                , (ImageView) bindings[64]
                , (ImageView) bindings[68]
                , (ImageView) bindings[73]
                , (ImageView) bindings[77]

                , (RelativeLayout) bindings[43]
                , (RelativeLayout) bindings[80]
                , (RelativeLayout) bindings[84]
                , (RelativeLayout) bindings[88]
                , (RelativeLayout) bindings[92]
                , (RelativeLayout) bindings[96]
                , (RelativeLayout) bindings[47]
                , (RelativeLayout) bindings[51]
                , (RelativeLayout) bindings[55]
                , (RelativeLayout) bindings[59]
                , (RelativeLayout) bindings[63]
                , (RelativeLayout) bindings[67]
                , (RelativeLayout) bindings[72]
                , (RelativeLayout) bindings[76]

                , (LinearLayout) bindings[42]
                , (LinearLayout) bindings[71]
                //endregion

                , (ImageButton) bindings[115]
                //region dot
                , (View) bindings[46]
                , (View) bindings[83]
                , (View) bindings[87]
                , (View) bindings[91]
                , (View) bindings[95]
                , (View) bindings[99]

                , (View) bindings[50]
                , (View) bindings[54]
                , (View) bindings[58]
                , (View) bindings[62]
                , (View) bindings[66]
                , (View) bindings[70]
                , (View) bindings[75]
                , (View) bindings[79]
                //endregion

                , (ImageButton) bindings[21]
                , (TextView) bindings[22]
                , (RelativeLayout) bindings[113]
                , (ImageButton) bindings[31]
                , (ImageButton) bindings[104]
                , (ImageButton) bindings[35]
                , (ImageButton) bindings[102]
                , (FrameLayout) bindings[24]
                , (TextView) bindings[4]
                , (ImageButton) bindings[20]
                , (ImageButton) bindings[16]
                , (ImageView) bindings[14]
                , (ImageButton) bindings[17]
                , (ImageButton) bindings[15]
                , (SurfaceView) bindings[11]
                , (SurfaceView) bindings[26]
                , (RelativeLayout) bindings[10]
                , (TextView) bindings[19]
                , (ProgressBar) bindings[23]
                , (RecyclerView) bindings[112]
                , (RecyclerView) bindings[118]
                , (ImageButton) bindings[114]
                , (SurfaceViewDrawShape) bindings[12]
                , (ScheduleTimeRulerView) bindings[111]
                , (RelativeLayout) bindings[1]
                , (RelativeLayout) bindings[2]
                , (ImageButton) bindings[36]
                , (ImageButton) bindings[39]
                , (ImageButton) bindings[37]
                , (ImageButton) bindings[38]

                , (TextView) bindings[41]
                , (RelativeLayout) bindings[109]
                , (TextView) bindings[110]
                , (LinearLayout) bindings[108]);
        // The root is read from slot 0, where mapBindings puts the view the binding was built
        // from.
        this.mRoot = (RelativeLayout) bindings[0];
        // Runs only after mapBindings has finished reading the view tree, and leaves the root with
        // no tag.
        this.mRoot.setTag(null);
        // Stores this binding on the root view, which is how DataBindingUtil.getBinding finds it
        // from that view later.
        setRootTag(view);
        // Runs after all fields are assigned, setting the dirty flag to 1 and requesting the first
        // rebind.
        invalidateAll();
    }

    /**
     * The layout declares no variables, so none is ever set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The false result tells the caller that the variable ID was not recognized, whatever the
        // ID.
        return false;
    }

    /**
     * No observable fields are tracked, so no change is ever reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no reported change ever marks the binding as needing a rebind.
        return false;
    }
}
