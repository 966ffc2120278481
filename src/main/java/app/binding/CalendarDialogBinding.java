/*
 * Declares the twelve view references of the calendar dialog layout as public final fields, set
 * once by the constructor from arguments a subclass supplies, so callers reach the views directly
 * without findViewById.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.garmelix.doorbell.widget.SignCalendar;

public abstract class CalendarDialogBinding extends ViewDataBinding {
    @NonNull
    public final TextView actionDate;

    @NonNull
    public final SignCalendar calendar;

    /**
     * Typed as plain View, so any view class fits this slot and only View methods apply without a
     * cast.
     */
    @NonNull
    public final View calendarCancel;

    @NonNull
    public final TextView calendarDate;

    @NonNull
    public final RelativeLayout calendarTitleView;

    @NonNull
    public final LinearLayout calendarViews;

    @NonNull
    public final LinearLayout calendarWeekdays;

    @NonNull
    public final ImageButton eventMonthLast;

    @NonNull
    public final ImageButton eventMonthLast2;

    @NonNull
    public final ImageButton eventMonthNext;

    @NonNull
    public final ImageButton eventMonthNext2;

    @NonNull
    public final ImageView ivClose;

    /**
     * Arguments are stored in the same order as the fields. Several share a type (four
     * ImageButtons, two LinearLayouts), so a swapped argument still compiles but binds the wrong
     * view.
     */
    protected CalendarDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView actionDate, SignCalendar calendar, View calendarCancel, TextView calendarDate, RelativeLayout calendarTitleView, LinearLayout calendarViews, LinearLayout calendarWeekdays, ImageButton eventMonthLast, ImageButton eventMonthLast2, ImageButton eventMonthNext, ImageButton eventMonthNext2, ImageView ivClose) {
        // _localFieldCount is the number of observable fields ViewDataBinding tracks;
        // CalendarDialogBindingImpl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionDate = actionDate;
        this.calendar = calendar;
        this.calendarCancel = calendarCancel;
        this.calendarDate = calendarDate;
        this.calendarTitleView = calendarTitleView;
        this.calendarViews = calendarViews;
        this.calendarWeekdays = calendarWeekdays;
        this.eventMonthLast = eventMonthLast;
        this.eventMonthLast2 = eventMonthLast2;
        this.eventMonthNext = eventMonthNext;
        this.eventMonthNext2 = eventMonthNext2;
        this.ivClose = ivClose;
    }
}
