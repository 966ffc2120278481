/*
 * Builds the binding for a layout with a root and 116 id'd views, including day cells, a calendar,
 * lists and playback controls. mapBindings gathers them into a 117-slot array, and the private
 * constructor casts each slot and passes them to HistoricalMsgsMediaplayerPlayOnlineBinding,
 * keeping the root itself. The layout declares no variables, so rebinding only clears a dirty flag
 * that invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public class VideoPlaybackBinding extends HistoricalMsgsMediaplayerPlayOnlineBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // View ids mapped to their index in the bindings array
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots run from 1 to 116 with no gaps. Slot 0 is the root, which is why mapBindings is
        // given 117.
        sViewsWithIds.put(R.id.title_view, 1);
        sViewsWithIds.put(R.id.top_views, 2);
        sViewsWithIds.put(R.id.btn_left, 3);
        // fl_img is cast to TextView in the constructor, so the view with this id must be a
        // TextView or one of its subclasses.
        sViewsWithIds.put(R.id.fl_img, 4);
        sViewsWithIds.put(R.id.activity_title, 5);
        sViewsWithIds.put(R.id.btn_right_cloud, 6);
        sViewsWithIds.put(R.id.btn_right_service, 7);
        sViewsWithIds.put(R.id.btn_right, 8);
        // Slots 9 to 23 hold the player and control views whose ids also appear in PlayerBinding,
        // but at different slot numbers. Slot numbers therefore cannot be carried from one class
        // to the other.
        sViewsWithIds.put(R.id.play_views, 9);
        sViewsWithIds.put(R.id.play_surface, 10);
        sViewsWithIds.put(R.id.surface_draw_shape, 11);
        sViewsWithIds.put(R.id.click_view, 12);
        sViewsWithIds.put(R.id.play_default_img, 13);
        sViewsWithIds.put(R.id.play_pause, 14);
        sViewsWithIds.put(R.id.play_back_5, 15);
        sViewsWithIds.put(R.id.play_font_5, 16);
        sViewsWithIds.put(R.id.bottom_views, 17);
        sViewsWithIds.put(R.id.progress_tv, 18);
        sViewsWithIds.put(R.id.full_screen, 19);
        sViewsWithIds.put(R.id.download, 20);
        sViewsWithIds.put(R.id.duration_tv, 21);
        sViewsWithIds.put(R.id.progressbar, 22);
        sViewsWithIds.put(R.id.play_surface2, 23);
        sViewsWithIds.put(R.id.action_views, 24);
        sViewsWithIds.put(R.id.action_device_views, 25);
        sViewsWithIds.put(R.id.action_device, 26);
        sViewsWithIds.put(R.id.action_device_img, 27);
        // event_month_last and event_month_next (28 and 32) are separate from event_month_last2
        // and event_month_next2 (101 and 99) in the calendar block; all four are cast to
        // ImageButton.
        sViewsWithIds.put(R.id.event_month_last, 28);
        sViewsWithIds.put(R.id.action_date, 29);
        sViewsWithIds.put(R.id.action_date_views, 30);
        sViewsWithIds.put(R.id.action_date_img, 31);
        sViewsWithIds.put(R.id.event_month_next, 32);
        // The four type ids take slots 33 to 36 but reach the constructor in name order: type_all,
        // type_doorbell, type_phone, type_pir.
        sViewsWithIds.put(R.id.type_all, 33);
        sViewsWithIds.put(R.id.type_phone, 34);
        sViewsWithIds.put(R.id.type_pir, 35);
        sViewsWithIds.put(R.id.type_doorbell, 36);
        sViewsWithIds.put(R.id.ads_vip, 37);
        sViewsWithIds.put(R.id.video_count, 38);
        sViewsWithIds.put(R.id.days_views, 39);
        // Each day cell uses four consecutive slots: container, background, label and dot. Day n
        // starts at 40 + 4(n−1) for n = 1 to 7, so day 3 takes slots 48 to 51.
        sViewsWithIds.put(R.id.day_views_1, 40);
        sViewsWithIds.put(R.id.day_bg, 41);
        sViewsWithIds.put(R.id.day_1, 42);
        sViewsWithIds.put(R.id.dot_1, 43);
        sViewsWithIds.put(R.id.day_views_2, 44);
        sViewsWithIds.put(R.id.day_bg_2, 45);
        sViewsWithIds.put(R.id.day_2, 46);
        sViewsWithIds.put(R.id.dot_2, 47);
        sViewsWithIds.put(R.id.day_views_3, 48);
        sViewsWithIds.put(R.id.day_bg_3, 49);
        sViewsWithIds.put(R.id.day_3, 50);
        sViewsWithIds.put(R.id.dot_3, 51);
        sViewsWithIds.put(R.id.day_views_4, 52);
        sViewsWithIds.put(R.id.day_bg_4, 53);
        sViewsWithIds.put(R.id.day_4, 54);
        sViewsWithIds.put(R.id.dot_4, 55);
        sViewsWithIds.put(R.id.day_views_5, 56);
        sViewsWithIds.put(R.id.day_bg_5, 57);
        sViewsWithIds.put(R.id.day_5, 58);
        sViewsWithIds.put(R.id.dot_5, 59);
        sViewsWithIds.put(R.id.day_views_6, 60);
        sViewsWithIds.put(R.id.day_bg_6, 61);
        sViewsWithIds.put(R.id.day_6, 62);
        sViewsWithIds.put(R.id.dot_6, 63);
        sViewsWithIds.put(R.id.day_views_7, 64);
        sViewsWithIds.put(R.id.day_bg_7, 65);
        sViewsWithIds.put(R.id.day_7, 66);
        sViewsWithIds.put(R.id.dot_7, 67);
        // The second row's container is at 68, so day n for n = 8 to 14 starts at 69 + 4(n−8); day
        // 10 takes slots 77 to 80.
        sViewsWithIds.put(R.id.days_views2, 68);
        sViewsWithIds.put(R.id.day_views_8, 69);
        // Unlike the day_bg_n ids around it, this id is day_bg8, so code that builds ids from the
        // day_bg_n pattern does not reach it. Its slot, 70, is cast to ImageView.
        sViewsWithIds.put(R.id.day_bg8, 70);
        sViewsWithIds.put(R.id.day_8, 71);
        sViewsWithIds.put(R.id.dot_8, 72);
        sViewsWithIds.put(R.id.day_views_9, 73);
        sViewsWithIds.put(R.id.day_bg_9, 74);
        sViewsWithIds.put(R.id.day_9, 75);
        sViewsWithIds.put(R.id.dot_9, 76);
        sViewsWithIds.put(R.id.day_views_10, 77);
        sViewsWithIds.put(R.id.day_bg_10, 78);
        sViewsWithIds.put(R.id.day_10, 79);
        sViewsWithIds.put(R.id.dot_10, 80);
        sViewsWithIds.put(R.id.day_views_11, 81);
        sViewsWithIds.put(R.id.day_bg_11, 82);
        sViewsWithIds.put(R.id.day_11, 83);
        sViewsWithIds.put(R.id.dot_11, 84);
        sViewsWithIds.put(R.id.day_views_12, 85);
        sViewsWithIds.put(R.id.day_bg_12, 86);
        sViewsWithIds.put(R.id.day_12, 87);
        sViewsWithIds.put(R.id.dot_12, 88);
        sViewsWithIds.put(R.id.day_views_13, 89);
        sViewsWithIds.put(R.id.day_bg_13, 90);
        sViewsWithIds.put(R.id.day_13, 91);
        sViewsWithIds.put(R.id.dot_13, 92);
        sViewsWithIds.put(R.id.day_views_14, 93);
        sViewsWithIds.put(R.id.day_bg_14, 94);
        sViewsWithIds.put(R.id.day_14, 95);
        sViewsWithIds.put(R.id.dot_14, 96);
        // Slots 97 to 104 form the calendar block. The calendar at 103 is cast to SignCalendar,
        // and the cancel view at 104 is a plain View.
        sViewsWithIds.put(R.id.calendar_views, 97);
        sViewsWithIds.put(R.id.calendar_title_view, 98);
        sViewsWithIds.put(R.id.event_month_next2, 99);
        sViewsWithIds.put(R.id.calendar_date, 100);
        sViewsWithIds.put(R.id.event_month_last2, 101);
        sViewsWithIds.put(R.id.calendar_weekdays, 102);
        sViewsWithIds.put(R.id.calendar, 103);
        sViewsWithIds.put(R.id.calendar_cancel, 104);
        // Slots 105 to 109 hold the video list area. timeRuler at 108 is cast to
        // ScheduleTimeRulerView and recycle_view at 109 to RecyclerView.
        sViewsWithIds.put(R.id.video_layout, 105);
        sViewsWithIds.put(R.id.video_count_views, 106);
        sViewsWithIds.put(R.id.video_date, 107);
        sViewsWithIds.put(R.id.timeRuler, 108);
        sViewsWithIds.put(R.id.recycle_view, 109);
        // select_all, delete and all_download (111 to 113) are cast to ImageButton, ImageButton
        // and Button.
        sViewsWithIds.put(R.id.edit_views, 110);
        sViewsWithIds.put(R.id.select_all, 111);
        sViewsWithIds.put(R.id.delete, 112);
        sViewsWithIds.put(R.id.all_download, 113);
        // The category views end the table. Slot 116 is the highest, so the array length must stay
        // one more than it.
        sViewsWithIds.put(R.id.category_views, 114);
        sViewsWithIds.put(R.id.recycle_view_devices, 115);
        sViewsWithIds.put(R.id.category_cancel, 116);
    }


    /**
     * Starts with every bit set; the constructor's invalidateAll sets it to 1, and the first
     * executeBindings sets it to 0.
     */
    private long mDirtyFlags = -1L;

    /**
     * Holds the root RelativeLayout from slot 0, since it is not among the views handed to the
     * superclass.
     */
    @NonNull
    private final RelativeLayout mRootView;

    public VideoPlaybackBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an Object array of 117 slots filled through the id table. An id that
        // is missing from the layout leaves its slot null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 117, sIncludes, sViewsWithIds));
    }

    private VideoPlaybackBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are positional and run in text order of view names rather than slot order.
        // action_date (29) comes first, day_10 to day_14 follow day_1 and precede day_2, and
        // video_layout (105) ends the list. A new view must be inserted at its matching position,
        // and each cast throws ClassCastException at construction if the layout's view has another
        // type.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[29]
                , (android.widget.ImageView) bindings[31]
                , (android.widget.RelativeLayout) bindings[30]
                , (android.widget.TextView) bindings[26]
                , (android.widget.ImageView) bindings[27]
                , (android.widget.RelativeLayout) bindings[25]
                , (android.widget.RelativeLayout) bindings[24]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[37]
                , (android.widget.Button) bindings[113]
                , (android.widget.RelativeLayout) bindings[17]
                , (android.widget.ImageButton) bindings[3]
                , (android.widget.ImageButton) bindings[8]
                , (android.widget.ImageButton) bindings[6]
                , (android.widget.ImageButton) bindings[7]
                , (com.garmelix.doorbell.widget.SignCalendar) bindings[103]
                , (android.view.View) bindings[104]
                , (android.widget.TextView) bindings[100]
                , (android.widget.RelativeLayout) bindings[98]
                , (android.widget.LinearLayout) bindings[97]
                , (android.widget.LinearLayout) bindings[102]
                , (android.view.View) bindings[116]
                , (android.widget.RelativeLayout) bindings[114]
                , (android.view.View) bindings[12]
                , (android.widget.TextView) bindings[42]
                , (android.widget.TextView) bindings[79]
                , (android.widget.TextView) bindings[83]
                , (android.widget.TextView) bindings[87]
                , (android.widget.TextView) bindings[91]
                , (android.widget.TextView) bindings[95]
                , (android.widget.TextView) bindings[46]
                , (android.widget.TextView) bindings[50]
                , (android.widget.TextView) bindings[54]
                , (android.widget.TextView) bindings[58]
                , (android.widget.TextView) bindings[62]
                , (android.widget.TextView) bindings[66]
                , (android.widget.TextView) bindings[71]
                , (android.widget.TextView) bindings[75]
                , (android.widget.ImageView) bindings[41]
                , (android.widget.ImageView) bindings[78]
                , (android.widget.ImageView) bindings[82]
                , (android.widget.ImageView) bindings[86]
                , (android.widget.ImageView) bindings[90]
                , (android.widget.ImageView) bindings[94]
                , (android.widget.ImageView) bindings[45]
                , (android.widget.ImageView) bindings[49]
                , (android.widget.ImageView) bindings[53]
                , (android.widget.ImageView) bindings[57]
                , (android.widget.ImageView) bindings[61]
                , (android.widget.ImageView) bindings[65]
                , (android.widget.ImageView) bindings[70]
                , (android.widget.ImageView) bindings[74]
                , (android.widget.RelativeLayout) bindings[40]
                , (android.widget.RelativeLayout) bindings[77]
                , (android.widget.RelativeLayout) bindings[81]
                , (android.widget.RelativeLayout) bindings[85]
                , (android.widget.RelativeLayout) bindings[89]
                , (android.widget.RelativeLayout) bindings[93]
                , (android.widget.RelativeLayout) bindings[44]
                , (android.widget.RelativeLayout) bindings[48]
                , (android.widget.RelativeLayout) bindings[52]
                , (android.widget.RelativeLayout) bindings[56]
                , (android.widget.RelativeLayout) bindings[60]
                , (android.widget.RelativeLayout) bindings[64]
                , (android.widget.RelativeLayout) bindings[69]
                , (android.widget.RelativeLayout) bindings[73]
                , (android.widget.LinearLayout) bindings[39]
                , (android.widget.LinearLayout) bindings[68]
                , (android.widget.ImageButton) bindings[112]
                , (android.view.View) bindings[43]
                , (android.view.View) bindings[80]
                , (android.view.View) bindings[84]
                , (android.view.View) bindings[88]
                , (android.view.View) bindings[92]
                , (android.view.View) bindings[96]
                , (android.view.View) bindings[47]
                , (android.view.View) bindings[51]
                , (android.view.View) bindings[55]
                , (android.view.View) bindings[59]
                , (android.view.View) bindings[63]
                , (android.view.View) bindings[67]
                , (android.view.View) bindings[72]
                , (android.view.View) bindings[76]
                , (android.widget.ImageButton) bindings[20]
                , (android.widget.TextView) bindings[21]
                , (android.widget.RelativeLayout) bindings[110]
                , (android.widget.ImageButton) bindings[28]
                , (android.widget.ImageButton) bindings[101]
                , (android.widget.ImageButton) bindings[32]
                , (android.widget.ImageButton) bindings[99]
                , (android.widget.TextView) bindings[4]
                , (android.widget.ImageButton) bindings[19]
                , (android.widget.ImageButton) bindings[15]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.ImageButton) bindings[16]
                , (android.widget.ImageButton) bindings[14]
                , (android.view.SurfaceView) bindings[10]
                , (android.view.SurfaceView) bindings[23]
                , (android.widget.RelativeLayout) bindings[9]
                , (android.widget.TextView) bindings[18]
                , (android.widget.ProgressBar) bindings[22]
                , (androidx.recyclerview.widget.RecyclerView) bindings[109]
                , (androidx.recyclerview.widget.RecyclerView) bindings[115]
                , (android.widget.ImageButton) bindings[111]
                , (com.garmelix.doorbell.widget.SurfaceViewDrawShape) bindings[11]
                , (com.garmelix.doorbell.widget.timeruler.ScheduleTimeRulerView) bindings[108]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.ImageButton) bindings[33]
                , (android.widget.ImageButton) bindings[36]
                , (android.widget.ImageButton) bindings[34]
                , (android.widget.ImageButton) bindings[35]
                , (android.widget.TextView) bindings[38]
                , (android.widget.RelativeLayout) bindings[106]
                , (android.widget.TextView) bindings[107]
                , (android.widget.LinearLayout) bindings[105]
                );
        // Slot 0 has no entry in the id table; mapBindings puts the layout's root there.
        this.mRootView = (android.widget.RelativeLayout) bindings[0];
        // Clears the marker tag that mapBindings has already read. setRootTag then stores this
        // binding on the root so DataBindingUtil.getBinding can return it from the view.
        this.mRootView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind, so hasPendingBindings returns
        // true from construction until that pass runs.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so executing only resets the flag: a flag of 1 becomes 0,
            // and hasPendingBindings then returns false.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The flag is set under the lock, while requestRebind runs after the lock is released.
            mDirtyFlags = 1L;
        }
        // requestRebind schedules the rebind pass, which ends in executeBindings.
        requestRebind();
    }

    /**
     * The layout declares no variables, so none is ever set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false tells the caller that the given variable id is not handled by this
        // binding.
        return false;
    }

    /**
     * No observable fields are tracked, so no change is ever reported.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
