/*
 * Connects the calendar dialog layout to CalendarDialogBinding: mapBindings fills a 13-slot array
 * with the root in slot 0 and twelve views found by id. The private constructor passes them up in
 * the order the base class declares, and invalidateAll then schedules a rebind. Because the layout
 * has no variables, executeBindings only clears dirtyBits, which hasPendingBindings and
 * invalidateAll also access under the object's lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivia.garmelix.R;

public class CalendarDialogBindingImpl extends CalendarDialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includeMap = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // The numbers are array slots, not argument order: iv_close lands in slot 1 yet becomes
        // the last constructor argument, ivClose.
        viewIdMap.put(R.id.iv_close, 1);
        viewIdMap.put(R.id.event_month_last, 2);
        viewIdMap.put(R.id.action_date, 3);
        viewIdMap.put(R.id.event_month_next, 4);
        viewIdMap.put(R.id.calendar_views, 5);
        viewIdMap.put(R.id.calendar_title_view, 6);
        viewIdMap.put(R.id.event_month_next2, 7);
        viewIdMap.put(R.id.calendar_date, 8);
        viewIdMap.put(R.id.event_month_last2, 9);
        viewIdMap.put(R.id.calendar_weekdays, 10);
        viewIdMap.put(R.id.calendar, 11);
        viewIdMap.put(R.id.calendar_cancel, 12);
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat rootView;

    public CalendarDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the twelve entries of viewIdMap plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includeMap, viewIdMap));
    }
    private CalendarDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast fixes the class the layout must use in that slot; for example slot 11 must
        // hold a SignCalendar, while slot 12 may be any View.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (com.garmelix.doorbell.widget.SignCalendar) bindings[11]
            , (android.view.View) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageView) bindings[1]
            );
        this.rootView = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        // Clears the tag mapBindings used to find the root; setRootTag then attaches this binding
        // to the root view.
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyBits = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyBits != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value counts as pending in hasPendingBindings until executeBindings sets
            // it back to 0.
            dirtyBits = 1;
        }
        requestRebind();
    }

    //dirty flag
    private  long dirtyBits = -1;

    /**
     * The layout declares no variables, so none is ever set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
