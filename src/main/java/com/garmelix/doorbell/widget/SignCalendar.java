/*
 * Shows a month as a 6x7 grid of day cells inside a ViewFlipper that holds two identical pages, so
 * a move can fill the hidden page and slide it in. init builds both grids and fills the first one
 * for today's month. Each later move toggles currentPage to the hidden page, refills it through
 * refreshCalendar and flips to it. refreshCalendar stores every cell's yyyy-MM-dd string in
 * cellDates, which click handling reads back. It also draws counts from markCounts and a highlight
 * for selectedDate, or for the last marked day. Horizontal flings step months, and taps on days
 * after today are ignored.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dravivia.garmelix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SignCalendar extends ViewFlipper implements GestureDetector.OnGestureListener {
    public static final int COLOR_RED = Color.parseColor("#FF0000");
    public static final int COLOR_TEXT_DARK = Color.parseColor("#222222");
    public static final int COLOR_TEXT_GRAY = Color.parseColor("#BDBDBD");
    public static final int COLOR_BLUE = Color.parseColor("#4774F5");
    public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");
    private GestureDetector gestureDetector;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * A horizontal drag of more than 20 px to the left shows the next month, and one to the right
     * shows the previous month. Vertical motion and velocity are not looked at, and every path
     * returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > 20) {
            showNextMonth();
            return false;
        }
        if (e1.getX() - e2.getX() < -20) {
            showPreviousMonth();
            return false;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * row and col index the 6x7 grid. date is that cell's yyyy-MM-dd string.
     */
    public interface OnDayClickListener {
        void onDayClick(int row, int col, String date);
    }

    /**
     * month is 0-based when sent by moveToNextDay and moveToPreviousDay, and 1-based when sent by
     * showNextMonth and showPreviousMonth.
     */
    public interface OnDateChangedListener {
        void onDateChanged(int year, int month, int day);
    }

    private Context context;

    /**
     * Full year plus a 0-based month and a day. The move methods step these and rebuild
     * displayDate from them.
     */
    private int year;
    private int month;
    private int day;

    private String todayText;

    private float cellHeight;

    private String emptyText = "";
    /**
     * The page refreshCalendar writes into. It has to stay in step with the child the flipper
     * shows, which is why every move swaps it before refreshing and then flips.
     */
    private LinearLayout currentPage;

    private LinearLayout pageOne;
    private LinearLayout pageTwo;

    /**
     * First day of the shown month. As with every Date getter used here, getYear() counts years
     * since 1900 and getMonth() is 0-based.
     */
    private Date displayDate;

    private OnDateChangedListener dateChangedListener;
    private OnDayClickListener clickListener;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * The grid has 6 rows of 7 cells. cellDates is sized 6x7, and the first rowCount rows are
     * filled.
     */
    private int rowCount = 6;

    private int columnCount = 7;

    /**
     * Shared by both pages and overwritten on every refresh, so it describes the page filled most
     * recently.
     */
    private String[][] cellDates = new String[6][7];

    /**
     * Reference day for greying out later days and for rejecting clicks on them.
     */
    private Date today = new Date();
    /**
     * Keyed by yyyy-MM-dd. Insertion order matters, because the last key is taken as the default
     * highlighted day. Putting an existing key again keeps its old position.
     */
    private LinkedHashMap<String, Integer> markCounts = new LinkedHashMap<>();
    /**
     * Static, so all calendar instances share one selection. An empty string means nothing is
     * selected, which lets the last marked day be highlighted instead.
     */
    public static String selectedDate = "";

    private Map<String,Integer> dayBgColors = new HashMap<String,Integer>();

    public SignCalendar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SignCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        this.todayText = dateFormat.format(System.currentTimeMillis());
        this.setBackgroundColor(COLOR_WHITE);

        gestureDetector = new GestureDetector(getContext(), this);

        slideLeftIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_left_out);
        slideRightIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_right_in);
        slideRightOut = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_right_out);

        pageOne = new LinearLayout(getContext());
        pageOne.setOrientation(LinearLayout.VERTICAL);
        pageOne.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        pageTwo = new LinearLayout(getContext());
        pageTwo.setOrientation(LinearLayout.VERTICAL);
        pageTwo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // pageOne is added first, so it is the child the flipper shows at the start, which matches
        // currentPage.
        currentPage = pageOne;

        addView(pageOne);
        addView(pageTwo);

        // Both grids must exist before refreshCalendar runs, because it reaches cells through
        // currentPage's children.
        buildGrid(pageOne);
        buildGrid(pageTwo);

        // Date getters give years since 1900 and a 0-based month, so year is made absolute while
        // month stays 0-based.
        year = today.getYear() + 1900;
        month = today.getMonth();
        day = today.getDate();


        displayDate = new Date(year - 1900, month, 1);

        refreshCalendar();
    }

    /**
     * The table gets all the weighted height. Each of the 6 rows has height 0 and weight 1, and
     * each of the 7 cells has width 0 and weight 1, so rows and columns share the space evenly.
     */
    private void buildGrid(LinearLayout parent) {

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);

        LinearLayout lv = new LinearLayout(getContext());
        lv.setBackgroundColor(COLOR_RED);
        lv.setOrientation(LinearLayout.HORIZONTAL);
        lv.setLayoutParams(rowParams);

        LinearLayout tableLayout = new LinearLayout(getContext());
        tableLayout.setOrientation(LinearLayout.VERTICAL);
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 7.0F));
        parent.addView(tableLayout);


        for (int i = 0; i < rowCount; ++i) {

            LinearLayout tableRow = new LinearLayout(getContext());
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            tableRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            tableLayout.addView(tableRow);

            for (int j = 0; j < columnCount; ++j) {

                RelativeLayout cell = new RelativeLayout(getContext());
                cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
                cell.setClickable(false);

                tableRow.addView(cell);


                cell.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        // Row and column are recovered by finding the cell among its row's
                        // children and the row among the table's children.
                        ViewGroup rowLayout = (ViewGroup) v.getParent();

                        int col = 0;
                        for (col = 0; col < rowLayout.getChildCount(); ++col)
                            if (v.equals(rowLayout.getChildAt(col)))
                                break;
                        // Fall back to the first column when the cell is not found
                        if (col == rowLayout.getChildCount())
                            col = 0;

                        ViewGroup table = (ViewGroup) rowLayout.getParent();

                        int row = 0;
                        for (row = 0; row < table.getChildCount(); ++row)
                            if (rowLayout.equals(table.getChildAt(row)))
                                break;
                        // Fall back to the first row when the row is not found
                        if (row == table.getChildCount())
                            row = 0;

                        if (clickListener != null) {

                            // cellDates also holds dates for the blank leading and trailing cells,
                            // so a tap on one of them reports the neighbouring month's date.
                            String date = cellDates[row][col];


                            // The string is yyyy-MM-dd, so the last three parts are year, month
                            // and day. One leading zero is stripped from month and day before
                            // parsing.
                            String[] dateSp = date.split("-");

                            int yearNow = today.getYear() + 1900;
                            int dayNow = today.getDate();
                            int monthNow = today.getMonth();

                            String dateYear = dateSp[dateSp.length - 3];
                            String dateMonth = dateSp[dateSp.length - 2];
                            if (dateMonth.startsWith("0")) {
                                dateMonth = dateMonth.substring(1);
                            }

                            String dateDay = dateSp[dateSp.length - 1];
                            if (dateDay.startsWith("0")) {
                                dateDay = dateDay.substring(1);
                            }

                            // These three checks drop any date after today: a later year, a later
                            // month in this year (+1 because today's month is 0-based), or a later
                            // day in today's month.
                            if (Integer.parseInt(dateYear) > yearNow)
                                return;

                            if (Integer.parseInt(dateYear) == yearNow && Integer.parseInt(dateMonth) > (monthNow+1))
                                return;

                            if (Integer.parseInt(dateYear) == yearNow && Integer.parseInt(dateMonth) == (monthNow+1) && Integer.parseInt(dateDay) > dayNow)
                                return;

                            clickListener.onDayClick(row, col, date);
                        }
                    }

                });
            }
        }
    }

    public OnDayClickListener getOnCalendarClickListener() {
        return clickListener;
    }

    public OnDateChangedListener getOnCalendarDateChangedListener() {
        return dateChangedListener;
    }

    public void setOnCalendarClickListener(OnDayClickListener l) {
        clickListener = l;
    }

    public void setOnCalendarDateChangedListener(OnDateChangedListener l) {
        dateChangedListener = l;
    }

    public Date getToday() {
        return today;
    }

    /**
     * Only replaces the reference day. Nothing is redrawn and year, month and day are left as they
     * are, so the change shows at the next refresh.
     */
    public void setToday(Date today) {
        this.today = today;
    }

    /**
     * Left-pads with zeros to 2 or 4 digits. For example, fillZero(7, 2) gives 07 and fillZero(42,
     * 4) gives 0042. Any other digit count returns the plain number.
     */
    private static String fillZero(int value, int digitCount) {

        String result = "" + value;

        if (digitCount == 2) {
            if (value < 10)
                result = "0" + value;

        } else if (digitCount == 4) {

            if (value < 10)
                result = "000" + value;
            else if (value < 100 && value > 10)
                result = "00" + value;
            else if (value < 1000 && value > 100)
                result = "0" + value;
        }

        return result;
    }

    /**
     * Builds yyyy-MM-dd from a Date, adding 1900 to the year and 1 to the 0-based month.
     */
    private String formatDate(Date date) {
        return fillZero(date.getYear() + 1900, 4) + "-" + fillZero(date.getMonth() + 1, 2) + "-" + fillZero(date.getDate(), 2);
    }

    /**
     * year counts years since 1900, as Date returns it, and month is 0-based. clear() drops the
     * current time, so only year and month decide the count, and Calendar takes care of leap
     * years.
     */
    private int daysInMonth(int year, int month) {

        Calendar cal = Calendar.getInstance();

        cal.clear();
        cal.set(Calendar.YEAR, year + 1900);
        cal.set(Calendar.MONTH, month);

        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Child 0 of the page is the table, and child 0 of a cell is its day label. Index 1, if
     * present, is the count label; it is removed here so updateMarker can add a fresh one.
     */
    private RelativeLayout getCellLayout(int row, int col) {

        LinearLayout layout = (LinearLayout) currentPage.getChildAt(0); //table
        layout = (LinearLayout) layout.getChildAt(row);

        RelativeLayout cell = (RelativeLayout) layout.getChildAt(col);

        if (cell.getChildCount() > 1)
            cell.removeViewAt(1);

        return cell;
    }


    private void refreshCalendar() {

        int dayIndex = 0;

        // getDay() is the weekday of the 1st, 0 for Sunday. That is also the number of row-0 cells
        // that belong to the previous month.
        int dayOfMonth = displayDate.getDay();
        int days = daysInMonth(displayDate.getYear(), displayDate.getMonth());

        // Day number for the trailing cells of the next month, which get 1, 2, 3 and so on.
        int nextMonthDate = 1;

        for (int i = 0; i < rowCount; ++i) {

            for (int j = 0; j < columnCount; ++j) {

                // When the month does not start on Sunday, the first pass fills all of row 0's
                // leading cells at once.
                if (i == 0 && j == 0 && dayOfMonth != 0) {

                    int thisMonthDate;

                    // thisMonthDate is the first previous-month day shown. For a month starting on
                    // Wednesday (3) after a 30-day month, it is 30 - 3 + 1 = 28, so the cells get
                    // 28, 29 and 30. January borrows from December of the year before.
                    if (displayDate.getMonth() == 0)
                        thisMonthDate = daysInMonth(displayDate.getYear() - 1, 11) - dayOfMonth + 1;
                    else
                        thisMonthDate = daysInMonth(displayDate.getYear(), displayDate.getMonth() - 1) - dayOfMonth + 1;


                    for (int p = 0; p < dayOfMonth; ++p) {

                        RelativeLayout cell = getCellLayout(0, p);

                        cell.setGravity(Gravity.TOP);

                        TextView tv = null;

                        if (cell.getChildCount() > 0)
                            tv = (TextView) cell.getChildAt(0);
                        else {
                            LinearLayout.LayoutParams tvDateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            tv = new TextView(getContext());
                            tv.setLayoutParams(tvDateParams);
                            tv.setGravity(Gravity.CENTER);
                            cell.addView(tv);
                        }

                        // Leading cells show no text, but their dates are still stored for clicks.
                        tv.setText("");
                        if (displayDate.getMonth() == 0)
                            cellDates[0][p] = formatDate(new Date(displayDate.getYear() - 1, 11, thisMonthDate + p));
                        else
                            cellDates[0][p] = formatDate(new Date(displayDate.getYear(), displayDate.getMonth() - 1, thisMonthDate + p));


                        tv.setBackgroundColor(Color.TRANSPARENT);
                    }


                    // Skips the cells just filled. The loop's ++j then resumes at column
                    // dayOfMonth.
                    j = dayOfMonth - 1;
                    continue;
                }

                RelativeLayout cell = getCellLayout(i, j);

                cell.setGravity(Gravity.TOP);

                TextView tv = null;

                if (cell.getChildCount() > 0)
                    tv = (TextView) cell.getChildAt(0);
                else {
                    LinearLayout.LayoutParams tvDateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    tv = new TextView(getContext());
                    tv.setLayoutParams(tvDateParams);
                    tv.setGravity(Gravity.CENTER);
                    cell.addView(tv);
                }
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                // The next days cells get this month's days 1 to days. Every cell after them gets
                // a next-month date.
                if (dayIndex < days) {

                    dayIndex = dayIndex + 1;

                    cellDates[i][j] = formatDate(new Date(displayDate.getYear(), displayDate.getMonth(), dayIndex));
                    String cellDate = String.valueOf(dayIndex);
                    int lastDate = today.getDate();
                    int lastMonth = today.getMonth();
                    int lastYear = today.getYear();
                    int currentMonth = displayDate.getMonth();
                    int currentYear = displayDate.getYear();

                    // Highlighted labels switch to these wrap-content centred params, so the
                    // background shape fits the number instead of filling the cell.
                    RelativeLayout.LayoutParams todayParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    todayParam.addRule(RelativeLayout.CENTER_IN_PARENT);

                    tv.setBackgroundResource(0);
                    // Within today's month, days up to today are dark and later ones grey. Earlier
                    // months of this year are dark, and later months are grey.
                    if (lastYear == currentYear) {
                        if (lastMonth == currentMonth) {
                            if (dayIndex <= lastDate) {
                                tv.setTextColor(COLOR_TEXT_DARK);
                                tv.setText(cellDate);
                            } else {
                                tv.setTextColor(COLOR_TEXT_GRAY);
                                tv.setText(cellDate);
                            }


                            // When marks exist and nothing is selected, the last-inserted mark is
                            // highlighted. Otherwise the selected date is.
                            if (markCounts != null && markCounts.size() > 0 && selectedDate.isEmpty()) {
                                String[] values = markCounts.keySet().toArray(new String[0]);
                                String last = values[values.length - 1];
                                if (Objects.equals(cellDates[i][j], last)) {
                                    tv.setLayoutParams(todayParam);
                                    tv.setTextColor(Color.parseColor("#ffffff"));
                                    tv.setBackgroundResource(R.drawable.shape_bg_text_view_calendar);
                                }
                            } else if (selectedDate.equals(cellDates[i][j])) {
                                tv.setLayoutParams(todayParam);
                                tv.setTextColor(Color.parseColor("#ffffff"));
                                tv.setBackgroundResource(R.drawable.shape_bg_text_view_calendar);
                            }
                        } else if (currentMonth < lastMonth) {
                            if (selectedDate.equals(cellDates[i][j])) {
                                tv.setLayoutParams(todayParam);
                                tv.setTextColor(Color.parseColor("#ffffff"));
                                tv.setBackgroundResource(R.drawable.shape_bg_text_view_calendar);
                            } else {
                                tv.setTextColor(COLOR_TEXT_DARK);
                            }
                            tv.setText(cellDate);

                        } else {
                            tv.setTextColor(COLOR_TEXT_GRAY);
                            tv.setText(cellDate);
                        }
                    } else if (currentYear < lastYear) {
                        if (lastMonth == 0 || currentMonth > lastMonth) {
                            lastMonth = currentMonth;
                        }

                        if (lastMonth == currentMonth) {
                            tv.setTextColor(COLOR_TEXT_DARK);
                            tv.setText(cellDate);

                            if (markCounts != null && markCounts.size() > 0 && selectedDate.isEmpty()) {
                                String[] values = markCounts.keySet().toArray(new String[0]);
                                String last = values[values.length - 1];
                                if (Objects.equals(cellDates[i][j], last)) {
                                    tv.setLayoutParams(todayParam);
                                    tv.setTextColor(Color.parseColor("#ffffff"));
                                    tv.setBackgroundResource(R.drawable.shape_bg_text_view_calendar);
                                }
                            } else if (selectedDate.equals(cellDates[i][j])) {
                                tv.setLayoutParams(todayParam);
                                tv.setTextColor(Color.parseColor("#ffffff"));
                                tv.setBackgroundResource(R.drawable.shape_bg_text_view_calendar);
                            }

                        } else if (currentMonth < lastMonth) {
                            if (selectedDate.equals(cellDates[i][j])) {
                                tv.setLayoutParams(todayParam);
                                tv.setTextColor(Color.parseColor("#ffffff"));
                                tv.setBackgroundResource(R.drawable.shape_bg_text_view_calendar);
                            } else {
                                tv.setTextColor(COLOR_TEXT_DARK);
                            }
                            tv.setText(cellDate);

                        } else {
                            tv.setTextColor(COLOR_TEXT_GRAY);
                            tv.setText(cellDate);
                        }

                    } else {
                        // Any later year is shown entirely in grey.
                        tv.setTextColor(COLOR_TEXT_GRAY);
                        tv.setText(cellDate);
                    }


                    // Only this month's own days reach updateMarker, so leading and trailing cells
                    // never show a count.
                    updateMarker(cell, i, j);
                } else {

                    // December's trailing cells roll into January of the next year.
                    if (displayDate.getMonth() == 11)
                        cellDates[i][j] = formatDate(new Date(displayDate.getYear() + 1, 0, nextMonthDate));
                    else
                        cellDates[i][j] = formatDate(new Date(displayDate.getYear(), displayDate.getMonth() + 1, nextMonthDate));
                    tv.setText(emptyText);

                    tv.setBackgroundColor(Color.TRANSPARENT);
                    nextMonthDate++;
                }


            }
        }
    }

    /**
     * For a date with a non-null count, adds a small count label at the bottom of the cell. The
     * label is white when the day is highlighted, so it stays readable on the background, and blue
     * otherwise. For any other date it removes a label at index 1, if one exists.
     */
    private void updateMarker(RelativeLayout cell, int i, int j) {

        int childCount = cell.getChildCount();
        cellHeight = cell.getHeight();
        Integer countObj = markCounts.get(cellDates[i][j]);
        if (countObj != null) {
            // getCellLayout has already removed the old label, so on a refresh this is normally
            // true and a fresh label is added.
            if (childCount < 2) {
                String[] values = markCounts.keySet().toArray(new String[0]);
                String last = values[values.length - 1];
                int count = countObj;
                RelativeLayout.LayoutParams tvCountParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvCountParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tvCountParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The margin is in pixels. setTextSize(float) below uses sp.
                tvCountParams.setMargins(0, 0, 0, 12);
                TextView numbTv = new TextView(getContext());
                numbTv.setLayoutParams(tvCountParams);
                numbTv.setTextSize(8F);
                numbTv.setText(String.valueOf(count));
                String colorTextCount = "#3D5AFD";
                if (selectedDate.equals(cellDates[i][j])) {
                    colorTextCount = "#ffffff";
                } else if (last.equals(cellDates[i][j]) && selectedDate.isEmpty()){
                    colorTextCount = "#ffffff";
                }
                numbTv.setTextColor(Color.parseColor(colorTextCount));

                cell.addView(numbTv);
                cell.invalidate();
            }
        } else {
            View lastChild = cell.getChildAt(1);
            if (lastChild != null) {
                cell.removeView(lastChild);
                cell.invalidate();
            }
        }
    }

    public int getCalendarYear() {
        return displayDate.getYear() + 1900;
    }

    /**
     * Returns a 1-based month, unlike the 0-based month field.
     */
    public int getCalendarMonth() {
        return displayDate.getMonth() + 1;
    }

    /**
     * Sets the 1st of the given month, then steps back one day. The result is the last day of the
     * month before, at 23:59:59.
     */
    public static Date lastDayOfMonth(int year, int month) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);

        // Calendar from getInstance is lenient by default, so month 12 rolls over to January of
        // the next year and the result is the last day of December.
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        cal.add(Calendar.DATE, -1);

        Date lastDay = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return lastDay;
    }

    /**
     * month is 1-based here. Unlike the move methods, this refills the current page in place, with
     * no flip and no listener call, and day keeps its old value.
     */
    public void setYearMonth(int year, int month) {

        this.year = year;
        this.month = month - 1;
        displayDate = new Date(this.year - 1900, this.month, 1);

        refreshCalendar();
    }

    /**
     * Swaps to the hidden page before refreshCalendar, because the refresh writes into currentPage
     * and showNext then slides that page in. With two children, showNext always lands on it.
     */
    public synchronized void moveToNextDay() {

        if (currentPage == pageOne)
            currentPage = pageTwo;
        else
            currentPage = pageOne;

        setInAnimation(slideLeftIn);
        setOutAnimation(slideLeftOut);

        // lastDayOfMonth steps back from the 1st of the month it is given, so passing month + 1
        // gives the last day of this.month. For example, month 1 gives the end of February.
        Date lastDate = lastDayOfMonth(this.year, this.month + 1);

        if (this.day < lastDate.getDate()) {
            this.day = this.day + 1;
        } else {
            this.day = 1;
            if (this.month == 11) {
                this.year = this.year + 1;
                this.month = 0;
            } else
                this.month = this.month + 1;


            this.month = this.month;
        }

        displayDate = new Date(this.year - 1900, this.month, 1);

        refreshCalendar();
        showNext();

        if (dateChangedListener != null) {
            // Here month is 0-based and day is the day after the step.
            dateChangedListener.onDateChanged(this.year, this.month, this.day);
        }
    }

    public synchronized void moveToPreviousDay() {

        if (currentPage == pageOne)
            currentPage = pageTwo;
        else
            currentPage = pageOne;

        setInAnimation(slideRightIn);
        setOutAnimation(slideRightOut);

        if (this.day != 1) {

            this.day = this.day - 1;
        } else {

            if (this.month == 0) {
                this.year = this.year - 1;
                this.month = 11;
            } else
                this.month = this.month - 1;

            this.month = this.month;
            // After stepping back into the previous month, day becomes that month's last day.
            this.day = lastDayOfMonth(this.year, this.month + 1).getDate();

        }

        displayDate = new Date(this.year - 1900, this.month, 1);

        refreshCalendar();
        showPrevious();

        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(this.year, this.month, this.day);
        }
    }

    public void nextMonth() {
        showNextMonth();
    }

    public void previousMonth() {
        showPreviousMonth();
    }

    /**
     * Same page swap and animation as moveToNextDay, but only month and year change, and day keeps
     * its value.
     */
    public synchronized void showNextMonth() {

        if (currentPage == pageOne)
            currentPage = pageTwo;
        else
            currentPage = pageOne;

        setInAnimation(slideLeftIn);
        setOutAnimation(slideLeftOut);


        if (this.month == 11) {
            this.year = this.year + 1;
            this.month = 0;
        } else
            this.month = this.month + 1;


        displayDate = new Date(this.year - 1900, this.month, 1);

        refreshCalendar();
        showNext();

        if (dateChangedListener != null) {
            // Sent with a 1-based month and today's day, not the stored day.
            dateChangedListener.onDateChanged(this.year, this.month + 1, today.getDate());
        }
    }

    public synchronized void showPreviousMonth() {


        if (currentPage == pageOne)
            currentPage = pageTwo;
        else
            currentPage = pageOne;

        setInAnimation(slideRightIn);
        setOutAnimation(slideRightOut);


        if (this.month == 0) {
            this.year = this.year - 1;
            this.month = 11;
        } else
            this.month = this.month - 1;

        displayDate = new Date(this.year - 1900, this.month, 1);

        refreshCalendar();
        showPrevious();

        if (dateChangedListener != null) {
            dateChangedListener.onDateChanged(this.year, this.month + 1, today.getDate());
        }
    }


    public Map<String,Integer> getDayBgColorMap() {
        return this.dayBgColors;
    }


    public void setDayBgColorMap(Map<String,Integer> dayBgColors) {
        this.dayBgColors = dayBgColors;
    }


    /**
     * Gives every listed date the same count and redraws. Dates already present keep their place
     * in the insertion order.
     */
    public void markDays(List<String> dayInfo, int markNum) {
        int infoLen = dayInfo.size();
        for (int i = 0; i < infoLen; i++) {
            markCounts.put(dayInfo.get(i), markNum);
        }
        refreshCalendar();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the gesture detector before the children see it. The event stops
        // here only when the detector reports it handled.
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(ev)) {
                // Gesture handled, return true
                return true;
            }
        }

        // Gesture not handled, call super's implementation
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the flipper itself also go to the detector, and its result decides
        // whether they are consumed.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Pairs dates with counts by index. A date past the end of markNums is stored with a null
     * count, which updateMarker treats as no label, but that date can still be the last key used
     * for highlighting.
     */
    public void markDaysWithCounts(List<String> markInfo, int[] markNums) {

        int infoLen = markInfo.size();
        for (int i = 0; i < infoLen && i <= markInfo.size() - 1; i++) {
            Integer markCount = null;
            markCount = markNums.length > 0 && i <= markNums.length - 1 ? markNums[i] : null;
            markCounts.put(markInfo.get(i), markCount);
        }
        refreshCalendar();
    }

    // The calendar dialog marks days and opens a month under these names
    public void setMarkedDays(List<String> markInfo, int[] markNums) {
        markDaysWithCounts(markInfo, markNums);
    }

    /**
     * month is 1-based, as in setYearMonth.
     */
    public void showMonth(int year, int month) {
        setYearMonth(year, month);
    }

    /**
     * The refresh drops every count label, because getCellLayout removes them and no date has a
     * count any more.
     */
    public void clearMarks() {
        if (markCounts != null && markCounts.size() > 0) {
            markCounts.clear();
        }
        refreshCalendar();
    }
}
