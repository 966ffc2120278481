/*
 * Shows a month calendar with marked days in a bottom sheet and reports the user's choices to
 * other screens by broadcast. Callers set the companion's year, month, markedDays and expires;
 * onCreateView reads these into the calendar through bindViews. A month change updates the title,
 * records selectedMonthKey and sends ACTION_UPDATE_CALENDAR_ALL_VIEW with that year and month.
 * Tapping a day sends ACTION_UPDATE_CALENDAR_DATE_VIEW with the date, then closes the sheet. When
 * the view is torn down, the companion's month is broadcast again if the user had moved to another
 * month.
 */
package com.garmelix.doorbell.widget.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.util.DebugLog
import app.binding.CalendarDialogBinding
import com.dravivia.garmelix.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.SimpleDateFormat

class CalendarDialog : BottomSheetDialogFragment() {



    private var dateFormat = SimpleDateFormat("yyyy-MM-dd")


    /**
     * The month the calendar opens on. The companion object is the one shared instance.
     */
    open class DatePickerState {
        var year = 0
        var month = 0
    }

    // Calendar state shared by all instances of the dialog
    companion object : DatePickerState() {

        /**
         * Set back to true whenever the dialog's view is destroyed.
         */
        var firstShow = true

        /**
         * Passed to calendar.setMarkedDays each time the view is bound.
         */
        var markedDays: List<String> = mutableListOf()
        var expires: IntArray = intArrayOf()

        // Set by the playback screen that plays the cloud videos online
        var playOnline = false

    }

    /**
     * Holds year and month joined with no separator, e.g. "20243". It stays empty until the
     * calendar reports a month change, and while empty no broadcast is sent on teardown.
     */
    private var selectedMonthKey = ""

    /**
     * Null until bindViews runs, so updateDays does nothing before the view exists.
     */
    private var binding: CalendarDialogBinding? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only touches outside the sheet are ignored; the back button can still cancel it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = LayoutInflater.from(this.context).inflate(R.layout.dialog_calendar_bottom, null)
        bindViews(view)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        firstShow = true
        // Example: if the companion holds 2024/3 and the user moved to April, "20244" differs from
        // "20243". The broadcast then carries 2024 and 3, which sends receivers back to the
        // companion's month.
        if (selectedMonthKey != "$year" +"$month" && selectedMonthKey.isNotEmpty()) {
            val context = context
            if (context != null) {
                val intent = Intent("ACTION_UPDATE_CALENDAR_ALL_VIEW")
                // Receivers must use this exact extra key, "scrollCurrentMoth", spelled as it
                // stands.
                intent.putExtra("scrollCurrentMoth", intArrayOf(year, month))
                context.sendBroadcast(intent)
            }
        }
        DebugLog.logError("nice", "销毁弹窗==================》")

        clearViewCache()
    }

    /**
     * Updates only the calendar currently shown; the companion values used on the next open stay
     * as they were.
     */
    fun updateDays(markedDays: List<String>, expires:IntArray) {
        binding?.let {
            it.calendar.setMarkedDays(markedDays, expires)
        }
    }
    fun clearViewCache() {
        viewCache.clear()
    }


    private val viewCache = mutableMapOf<Int, View>()


    private fun bindViews(view: View) {
        binding = DataBindingUtil.bind(view)

        //将数据显示在日历控件上
        binding?.apply {
            // Pads months below 10, so 2024 and 3 show as "2024/03".
            actionDate.text = "$year/${if (month < 10) "0$month" else month}"
            calendar.setMarkedDays(markedDays, expires
            )
            calendar.showMonth(year, month)
            //取消按钮
            ivClose.setOnClickListener {
                dismissOnClick(this@CalendarDialog, it)
            }
            eventMonthNext.setOnClickListener {
                nextMonthOnClick(this, it)
            }
            eventMonthLast.setOnClickListener {
                previousMonthOnClick(this, it)
            }
            calendar.setOnCalendarDateChangedListener { y, m, d ->
                onDateChanged(this, this@CalendarDialog, y, m, d)
            }
            calendar.setOnCalendarClickListener { row, col, date ->
                onDayClicked(this@CalendarDialog, row, col, date)
            }
        }

    }


    private fun dismissOnClick(dialog: CalendarDialog,view: View) {
        dialog.dismiss()
    }

    private fun nextMonthOnClick(binding: CalendarDialogBinding, view: View) {
        binding.calendar.nextMonth()

    }

    private fun previousMonthOnClick(binding: CalendarDialogBinding, view: View) {
        binding.calendar.previousMonth()
    }

    private fun onDateChanged(
        binding: CalendarDialogBinding,
        dialog: CalendarDialog,
        year: Int,
        month: Int,
        day: Int
    ) {
        binding.actionDate.text = "$year/${if (month < 10) "0$month" else month}"
        // Recorded for onDestroyView, which compares it with the companion's year and month.
        dialog.selectedMonthKey = "$year$month"
        val context = dialog.context
        if (context != null) {
            val intent = Intent("ACTION_UPDATE_CALENDAR_ALL_VIEW")
            intent.putExtra("scrollCurrentMoth", intArrayOf(year, month))
            context.sendBroadcast(intent)
        }
    }

    private fun onDayClicked(dialog: CalendarDialog, row: Int, col: Int, date: String?) {
        val context = dialog.context
        if (context != null) {
            val intent = Intent("ACTION_UPDATE_CALENDAR_DATE_VIEW")
            intent.putExtra("currentDate", date)
            DebugLog.logError("JJJJJJJJJJJ", "发送日历广播")
            context.sendBroadcast(intent)
        }
        // Dismissing runs onDestroyView, which may send the month broadcast after this date
        // broadcast.
        dialog.dismiss()
    }
}
