/*
 * Shows a countdown as a row of cells: a day count, then hours, minutes and seconds split into
 * tens and units cells with colons between them, and a fast-cycling two-digit cell at the end. A
 * caller stores a duration with setDownCountTime, which also stops any running count and zeroes
 * the cells, and then calls startDownCountTimer. That writes the duration into the cells once,
 * then ticks every second on a Handler and works out each borrow from the cells' current digits,
 * so the cells, not totalTime, hold the time left. Once every cell reads zero, the tick stops
 * itself and calls the DownCountTimerListener. Detaching from the window suspends both timers, and
 * attaching again resumes them.
 */
package com.dravivia.timeticker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivia.garmelix.R;

public class MyClockView extends RelativeLayout {
    /**
     * 100 days in milliseconds, 8,640,000,000. The products up to 8,640,000 fit in an int, and the
     * 1000L factor makes the last multiply a long, so the total does not overflow.
     */
    private static final long MAX_DOWN_TIME = 100 * 24 * 60 * 60 * 1000L;

    private TextView dayTextView;
    private FlipClockView hourTextView;
    private FlipClockView minTextView;
    private FlipClockView secTextView;
    /**
     * The cells ending in 1 take the tens digit and sit left of their partner. hourTextView,
     * minTextView and secTextView take the units digit.
     */
    private FlipClockView hourTextView1;
    private FlipClockView minTextView1;
    private FlipClockView secTextView1;
    private FlipClockView msecTextView;
    /**
     * Never shows text, so with its 10 px side margins it only serves as a gap between the day
     * cell and the hour cells.
     */
    private TextView dayColonTextView;
    private TextView colonTextView1;
    private TextView colonTextView2;

    private LayoutParams dayLayoutParams;
    private LayoutParams hourLayoutParams;
    private LayoutParams secLayoutParams;
    private LayoutParams msecLayoutParams;
    private LayoutParams minLayoutParams;

    /**
     * Both Handlers are created in initView, so they post to the looper of the thread that built
     * the view. mHandler drives the one-second tick and msHandler the 20 ms cycle.
     */
    private Handler mHandler;
    private Handler msHandler;
    private int screenW;

    /**
     * Written only by setDownCountTime. Ticks never lower it.
     */
    private long totalTime = 0;
    private Runnable mRunnable;
    private Runnable msRunnable;
    /**
     * isRunning goes false only when the tick finds every cell at zero, and ticking goes false
     * only in pauseDownCountTimer. onAttachedToWindow needs both to be true before it resumes.
     */
    private boolean isRunning = true;
    private boolean ticking = false;
    /**
     * Zero unless setTime2Text was given more than 99 days. The tick decrements it before each
     * check and moves no digit while it stays above zero.
     */
    private long outNumber = 0;

    private float dayTextSize;
    private float hourTextSize;
    private float minTextSize;
    private float secTextSize;

    /**
     * Used as the default for getDimension, which returns it unchanged when an attribute is
     * absent, so the fallback size is 14 px.
     */
    private float txtSizie = 14;
    private int txtColor = 0x00ffffff;

    private DownCountTimerListener mDownCountTimerListener;

    public MyClockView(Context context) {
        this(context, null);
    }

    public MyClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MyClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Must run on a thread with a Looper, because it ends by creating the Handlers. It reads the
     * MyClock attributes, builds the cells and chains them left to right, then shows all zeros.
     */
    public void initView(Context context, AttributeSet attrs) {
        screenW = getScreenWidth(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyClock);
        dayTextSize = ta.getDimension(R.styleable.MyClock_dayTextSize, txtSizie);
        hourTextSize = ta.getDimension(R.styleable.MyClock_hourTextSize, txtSizie);
        minTextSize = ta.getDimension(R.styleable.MyClock_minTextSize, txtSizie);
        secTextSize = ta.getDimension(R.styleable.MyClock_secTextSize, txtSizie);

        int dayColor = ta.getColor(R.styleable.MyClock_dayTextColor, Color.parseColor("#F8E3AF"));
        int hourColor = ta.getColor(R.styleable.MyClock_hourTextColor, Color.parseColor("#FFFFFF"));
        int minColor = ta.getColor(R.styleable.MyClock_minTextColor, Color.parseColor("#FFFFFF"));
        int secColor = ta.getColor(R.styleable.MyClock_secTextColor, Color.parseColor("#FFFFFF"));

        Drawable dayBg = ta.getDrawable(R.styleable.MyClock_dayBackgroundColor);
        Drawable hourBg = ta.getDrawable(R.styleable.MyClock_hourBackgroundColor);
        Drawable hourBg1 = ta.getDrawable(R.styleable.MyClock_hourBackgroundColor);
        Drawable minBg = ta.getDrawable(R.styleable.MyClock_minBackgroundColor);
        Drawable minBg1 = ta.getDrawable(R.styleable.MyClock_minBackgroundColor);
        Drawable secBg = ta.getDrawable(R.styleable.MyClock_secBackgroundColor);
        Drawable secBg1 = ta.getDrawable(R.styleable.MyClock_secBackgroundColor);
        Drawable msBg = ta.getDrawable(R.styleable.MyClock_msBackgroundColor);

        // The attributes are all read into locals above, so the TypedArray can be released here.
        // It must not be read after this call.
        ta.recycle();
        dayTextView = new TextView(context);
        hourTextView = new FlipClockView(context);
        minTextView = new FlipClockView(context);
        secTextView = new FlipClockView(context);

        hourTextView1 = new FlipClockView(context);
        minTextView1 = new FlipClockView(context);
        secTextView1 = new FlipClockView(context);

        msecTextView = new FlipClockView(context);

        dayTextView.setId(R.id.dayTextView);
        hourTextView.setId(R.id.hourTextView);
        minTextView.setId(R.id.minTextView);
        secTextView.setId(R.id.secTextView);
        hourTextView1.setId(R.id.hourTextView1);
        minTextView1.setId(R.id.minTextView1);
        secTextView1.setId(R.id.secTextView1);
        msecTextView.setId(R.id.msecTextView);

        dayColonTextView = new TextView(context);
        colonTextView1 = new TextView(context);
        colonTextView2 = new TextView(context);

        dayColonTextView.setId(R.id.dayColonTextView);
        colonTextView1.setId(R.id.colonTextView1);
        colonTextView2.setId(R.id.colonTextView2);

        dayColonTextView.setText("0");
        dayColonTextView.setText("");
        colonTextView1.setText(":");
        colonTextView2.setText(":");

        dayColonTextView.getPaint().setFakeBoldText(true);
        colonTextView1.getPaint().setFakeBoldText(true);
        colonTextView2.getPaint().setFakeBoldText(true);

        dayTextView.setGravity(Gravity.CENTER);
        dayColonTextView.setGravity(Gravity.CENTER);
        colonTextView1.setGravity(Gravity.CENTER);
        colonTextView2.setGravity(Gravity.CENTER);

        dayTextView.setTextColor(dayColor);
        // Each cell falls back to a packaged drawable when its background attribute is absent.
        dayTextView.setBackground(dayBg != null ? dayBg : context.getDrawable(R.mipmap.clock_day_bg_im));

        dayColonTextView.setTextColor(Color.parseColor("#FFFFFF"));
        colonTextView1.setTextColor(Color.parseColor("#FFFFFF"));
        colonTextView2.setTextColor(Color.parseColor("#FFFFFF"));
        // These sizes are fixed in sp. The day cell ignores dayTextSize, which is applied to the
        // ms cell instead.
        dayTextView.setTextSize(14);
        dayColonTextView.setTextSize(13);
        colonTextView1.setTextSize(16);
        colonTextView2.setTextSize(16);

        hourTextView.setClockBackground(hourBg != null ? hourBg : context.getDrawable(R.drawable.clock_bg));
        hourTextView.setClockTextSize(hourTextSize);
        hourTextView.setClockTextColor(hourColor);

        minTextView.setClockBackground(minBg != null ? minBg : context.getDrawable(R.drawable.clock_bg));
        minTextView.setClockTextSize(minTextSize);
        minTextView.setClockTextColor(minColor);

        secTextView.setClockBackground(secBg != null ? secBg : context.getDrawable(R.drawable.clock_bg));
        secTextView.setClockTextSize(secTextSize);
        secTextView.setClockTextColor(secColor);

        hourTextView1.setClockBackground(hourBg1 != null ? hourBg1 : context.getDrawable(R.drawable.clock_bg));
        hourTextView1.setClockTextSize(hourTextSize);
        hourTextView1.setClockTextColor(hourColor);

        minTextView1.setClockBackground(minBg1 != null ? minBg1 : context.getDrawable(R.drawable.clock_bg));
        minTextView1.setClockTextSize(minTextSize);
        minTextView1.setClockTextColor(minColor);

        secTextView1.setClockBackground(secBg1 != null ? secBg1 : context.getDrawable(R.drawable.clock_bg));
        secTextView1.setClockTextSize(secTextSize);
        secTextView1.setClockTextColor(secColor);

        msecTextView.setClockBackground(msBg != null ? msBg : context.getDrawable(R.drawable.time_bg));
        msecTextView.setClockTextSize(dayTextSize);
        msecTextView.setClockTextColor(Color.parseColor("#FFFFFF"));

        // Cell sizes scale with the screen width, not the width this view gets. On a 1080 px
        // screen dayW and dayH are both 97.
        int dayW =  (int) (screenW * 0.09 );
        int dayH =  (int) (screenW * 0.09);

        // Adds 10 px to each side, so on a 1080 px screen the day cell is 107 by 107.
        dayLayoutParams = new LayoutParams(dayW + 2 * 5, dayH + 2 * 5);
        dayLayoutParams.setMargins(0, 0, 0, 0);
        addView(dayTextView, dayLayoutParams);

        LayoutParams  dayColonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dayH);
        // Each child is placed RIGHT_OF the previous one's id, so every setId above must come
        // before these rules and the ids must differ within this layout.
        dayColonLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.dayTextView);
        dayColonLayoutParams.setMargins(10, 0, 10, 0);
        addView(dayColonTextView, dayColonLayoutParams);

        // Digit cells are two thirds as wide as the day size, 64 px on a 1080 px screen. The ms
        // cell further on gets the full dayW.
        int w = dayW * 2 / 3;
        LayoutParams params2 = new LayoutParams(w, dayH);
        params2.addRule(RelativeLayout.RIGHT_OF, R.id.dayColonTextView);
        params2.setMargins(0, 0, 0, 0);
        addView(hourTextView1, params2);


        hourLayoutParams = new LayoutParams(w, dayH);
        hourLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.hourTextView1);
        hourLayoutParams.setMargins(10, 0, 0, 0);
        addView(hourTextView, hourLayoutParams);

        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, dayH);
        params1.addRule(RelativeLayout.RIGHT_OF, R.id.hourTextView);
        params1.setMargins(10, 0, 0, 0);
        addView(colonTextView1, params1);

        LayoutParams params3 = new LayoutParams(w, dayH);
        params3.setMargins(10, 0, 0, 0);
        params3.addRule(RelativeLayout.RIGHT_OF, R.id.colonTextView1);
        addView(minTextView1, params3);

        minLayoutParams = new LayoutParams(w, dayH);
        minLayoutParams.setMargins(10, 0, 0, 0);
        minLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.minTextView1);
        addView(minTextView, minLayoutParams);

        LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, dayH);
        params4.addRule(RelativeLayout.RIGHT_OF, R.id.minTextView);
        params4.setMargins(10, 0, 0, 0);
        addView(colonTextView2, params4);

        LayoutParams params5 = new LayoutParams(w, dayH);
        params5.addRule(RelativeLayout.RIGHT_OF, R.id.colonTextView2);
        params5.setMargins(10, 0, 0, 0);
        addView(secTextView1, params5);

        secLayoutParams = new LayoutParams(w, dayH);
        secLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.secTextView1);
        secLayoutParams.setMargins(10, 0, 0, 0);
        addView(secTextView, secLayoutParams);

        msecLayoutParams = new LayoutParams(dayW, dayH);
        msecLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.secTextView);
        msecLayoutParams.setMargins(10, 0, 0, 0);
        addView(msecTextView, msecLayoutParams);

        dayTextView.setText("0");
        hourTextView1.setClockTime("0");
        hourTextView.setClockTime("0");
        minTextView1.setClockTime("0");
        minTextView.setClockTime("0");
        secTextView1.setClockTime("0");
        // The seconds units cell is written through its two inner text views instead of
        // setClockTime. setTime2Text and pauseDownCountTimer do the same.
        secTextView.getmVisibleTextView().setText("0");
        secTextView.getmInvisibleTextView().setText("0");
        msecTextView.setClockTime("00");
        mHandler = new Handler();
        msHandler = new Handler();
    }

    /**
     * Cancels both timers and puts every cell back to zero, but leaves isRunning as it is.
     * Clearing ticking is what stops onAttachedToWindow from restarting the count.
     */
    public void pauseDownCountTimer() {
        ticking = false;
        // mRunnable stays null until the first startDownCountTimer call, so a pause before then
        // resets nothing. The cells still hold initView's zeros.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            msHandler.removeCallbacks(msRunnable);
            dayTextView.setText("0");
            hourTextView1.setClockTime("0");
            hourTextView.setClockTime("0");
            minTextView1.setClockTime("0");
            minTextView.setClockTime("0");
            secTextView1.setClockTime("0");
            secTextView.getmVisibleTextView().setText("0");
            secTextView.getmInvisibleTextView().setText("0");
            msecTextView.setClockTime("00");
        }
        if (msRunnable != null) {
            msHandler.removeCallbacks(msRunnable);
            msecTextView.setClockTime("00");
        }

    }

    /**
     * The tick calls it once, on mHandler's thread, when it finds every cell at zero. The tick
     * then stops reposting itself.
     */
    public interface DownCountTimerListener {
        void stopDownCountTimer();
    }

    public void setDownCountTimerListener(DownCountTimerListener listener) {
        mDownCountTimerListener = listener;
    }

    /**
     * Returns the stored duration, not the time left. The running count lives only in the cells.
     */
    public long getDownCountTime() {
        return totalTime;
    }

    /**
     * Stores the value and zeroes the display. Nothing shows or counts until startDownCountTimer
     * is called.
     */
    public void setDownCountTime(long totalDownCountTimes) {
        totalTime = totalDownCountTimes;
        pauseDownCountTimer();
    }

    public void setDownCountTime(long startTime, long endTime) {
        // For example, a start of 1,000 and an end of 61,000 store 60,000 ms, which setTime2Text
        // shows as 0 days 00:01:00.
        totalTime = endTime - startTime;
        pauseDownCountTimer();
    }

    /**
     * Splits a duration in ms into days, hours, minutes and seconds by repeated division and
     * subtraction, and writes each two-digit field's tens and units to separate cells.
     */
    private void setTime2Text(long time) {
        long day = 0, hour = 0, minute = 0, second = 0;
        long countTime = time;

        // For example, 90,061,000 ms gives 1 day (86,400,000), leaving 3,661,000. That gives 1
        // hour, leaving 61,000, then 1 minute, leaving 1,000, then 1 second.
        day = countTime / (24 * 60 * 60 * 1000);
        countTime =  countTime - day * (24 * 60 * 60 * 1000);

        hour = countTime / (60 * 60 * 1000);
        countTime = countTime - hour * (60 * 60 * 1000);

        minute = countTime / (60 * 1000);
        countTime = countTime - minute * (60 * 1000);

        // The rest below one second is dropped.
        second = countTime / 1000;

        String dayStr = String.valueOf(day);
        // The zero padding gives each field exactly two characters for the substrings below. After
        // the day split, hours stay below 24, and minutes and seconds below 60.
        String hourStr = hour < 10 ? "0" + hour : "" + hour;
        String minStr = minute < 10 ? "0" + minute : "" + minute;
        String secStr = second < 10 ? "0" + second : "" + second;

        String hour1Str = hourStr.substring(0, 1);
        String min1Str = minStr.substring(0, 1);
        String sec1Str = secStr.substring(0, 1);

        String hour2Str = hourStr.substring(1, 2);
        String min2Str = minStr.substring(1, 2);
        String sec2Str = secStr.substring(1, 2);
        // Past 99 days every cell holds at 99 days 23:59:59, and outNumber holds the ticks until
        // the count drops below that. Example: 100 days plus 5,000 ms gives 7.
        if (Integer.parseInt(dayStr) >= 100) {
            dayTextView.setText("99");
            hourTextView1.setClockTime("2");
            hourTextView.setClockTime("3");
            minTextView1.setClockTime("5");
            minTextView.setClockTime("9");
            secTextView1.setClockTime("5");
            secTextView.getmVisibleTextView().setText("9");
            secTextView.getmInvisibleTextView().setText("9");
            // At exactly MAX_DOWN_TIME this gives 2. The first tick lowers it to 1 and holds the
            // cells, and the second tick lowers it to 0 and flips the seconds.
            outNumber = (time - MAX_DOWN_TIME) / 1000 + 2;
        } else {
            dayTextView.setText(dayStr);
            hourTextView1.setClockTime(hour1Str);
            hourTextView.setClockTime(hour2Str);
            minTextView1.setClockTime(min1Str);
            minTextView.setClockTime(min2Str);
            secTextView1.setClockTime(sec1Str);
            secTextView.getmVisibleTextView().setText(sec2Str);
            secTextView.getmInvisibleTextView().setText(sec2Str);
            outNumber = 0;
        }

    }

    /**
     * Resets isRunning so a count that finished earlier can run again. Shows the stored duration
     * at once, then starts both timer chains.
     */
    public void startDownCountTimer() {
        isRunning = true;
        ticking = true;
        // Clears the chains of an earlier start so that a repeated call does not leave two ticks
        // running at once.
        mHandler.removeCallbacks(mRunnable);
        msHandler.removeCallbacks(msRunnable);
        // The cells show the full duration at once, and the first tick follows a second later.
        setTime2Text(getDownCountTime());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Each branch below handles one borrow level, chosen from the current digits. A
                // level is used only when every lower cell is zero. Each lower cell is then set to
                // one past its top digit, "6" for tens or "10" for units, before its flip.
                int sv = secTextView.getCurrentValue();
                // outNumber is nonzero only when the start time went past the 100-day cap. In that
                // case, ticks pass without flipping any digit until it runs out.
                --outNumber;
                if (outNumber <= 0) {
                    if (sv > 0) { //秒
                        secTextView.smoothFlip();
                    } else { //sv == 0
                        int sv1 =  secTextView1.getCurrentValue() - 1;
                        if (sv1 >= 0 && sv == 0) { //10秒
                            //-01s
                            secTextView1.smoothFlip();
                            secTextView.setClockTime("10");
                            secTextView.smoothFlip();
                        }  else {
                            // Reached only when both second cells are zero. For example, at
                            // 00:01:00 mv is 0 and this branch is skipped. At 01:00:00 mv, mv1 and
                            // hv are -1, -1 and 0, so the hour branch runs.
                            int mv = minTextView.getCurrentValue() - 1;
                            if (mv >= 0 && sv1 < 0 && sv == 0) { //分
                                //-01s , -1m
                                minTextView.smoothFlip();
                                secTextView1.setClockTime("6");
                                secTextView1.smoothFlip();
                                secTextView.setClockTime("10");
                                secTextView.smoothFlip();
                            }  else {
                                int mv1 = minTextView1.getCurrentValue() - 1;
                                if (mv1 >= 0 && mv < 0) { //10分
                                    //-01s , -01m, -1m1
                                    minTextView1.smoothFlip();
                                    minTextView.setClockTime("10");
                                    minTextView.smoothFlip();
                                    secTextView1.setClockTime("6");
                                    secTextView1.smoothFlip();
                                    secTextView.setClockTime("10");
                                    secTextView.smoothFlip();
                                }  else {
                                    int hv = hourTextView.getCurrentValue() - 1;
                                    if (hv >= 0 && mv1 < 0) { // 时
                                        hourTextView.smoothFlip();
                                        minTextView1.setClockTime("6");
                                        minTextView1.smoothFlip();
                                        minTextView.setClockTime("10");
                                        minTextView.smoothFlip();
                                        secTextView1.setClockTime("6");
                                        secTextView1.smoothFlip();
                                        secTextView.setClockTime("10");
                                        secTextView.smoothFlip();
                                    }  else {
                                        int hv1 = hourTextView1.getCurrentValue() - 1;
                                        if (hv1 >= 0 && hv < 0) { // 10时
                                            hourTextView1.smoothFlip();
                                            hourTextView.setClockTime("10");
                                            hourTextView.smoothFlip();
                                            minTextView1.setClockTime("6");
                                            minTextView1.smoothFlip();
                                            minTextView.setClockTime("10");
                                            minTextView.smoothFlip();
                                            secTextView1.setClockTime("6");
                                            secTextView1.smoothFlip();
                                            secTextView.setClockTime("10");
                                            secTextView.smoothFlip();
                                        } else {
                                            // The day count is parsed back from the day cell's
                                            // text, so the day cell is the only record of whole
                                            // days left.
                                            int dv = getClockDayValue() - 1;
                                            if (dv < 0) { //天
                                                // Both runnables check isRunning before reposting,
                                                // so this ends the one-second chain now and the ms
                                                // chain on its next run.
                                                isRunning = false;
                                                if (mDownCountTimerListener != null) {
                                                    mDownCountTimerListener.stopDownCountTimer();
                                                }
                                            } else {
                                                Log.e("day----->", dv + "    ");
                                                dayTextView.setText(dv +"");
                                                //-1d
                                                hourTextView1.setClockTime("3");
                                                hourTextView1.smoothFlip();
                                                hourTextView.setClockTime("4");
                                                hourTextView.smoothFlip();
                                                minTextView1.setClockTime("6");
                                                minTextView1.smoothFlip();
                                                minTextView.setClockTime("10");
                                                minTextView.smoothFlip();
                                                secTextView1.setClockTime("6");
                                                secTextView1.smoothFlip();
                                                secTextView.setClockTime("10");
                                                secTextView.smoothFlip();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                // Each run reposts itself for one second later, measured from the end of this run.
                if (isRunning) {
                    mHandler.postDelayed(this, 1000);
                } else {
                    mHandler.removeCallbacks(this);
                }
            }
        };

        msRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs every 20 ms and changes no other cell. Values 0 and below wrap to 99, so
                // from "00" it shows 99, 98 down to 01, then 99 again. That cycle takes about 1.98
                // s, so it does not follow the seconds.
                int mv = msecTextView.getCurrentValue() - 1;
                mv = mv > 0 ? mv : 99;
                String ms = mv < 10 ? "0" + mv : mv + "";
                msecTextView.setClockTime(ms);
                if (isRunning) {
                    msHandler.postDelayed(this, 20);
                } else {
                    msHandler.removeCallbacks(this);
                }
            }
        };

        mHandler.postDelayed(mRunnable, 1000);
        msHandler.postDelayed(msRunnable, 20);
    }

    /**
     * Uses the display's full pixel width from the current resources.
     */
    public int getScreenWidth(Context mContext) {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The day cell only ever holds digit strings set by this class, so the parse gets "0", a day
     * count, "99" or a decremented day.
     */
    public int getClockDayValue() {
        return Integer.parseInt(dayTextView.getText().toString());
    }

    public int getClockSecValue() {
        return secTextView.getCurrentValue();
    }

    /**
     * A countdown stopped at detach ticks on again when the view comes back, as a list row does
     * when it is scrolled back into view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cells carry on from the digits they held at detach. Time spent detached is not taken
        // off.
        if (ticking && isRunning) {
            // Removing before posting keeps a single chain of each even when this runs while
            // callbacks are still queued.
            mHandler.removeCallbacks(mRunnable);
            msHandler.removeCallbacks(msRunnable);
            mHandler.postDelayed(mRunnable, 1000);
            msHandler.postDelayed(msRunnable, 20);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // ticking and isRunning are left unchanged, so onAttachedToWindow can restart the chains.
        mHandler.removeCallbacks(mRunnable);
        msHandler.removeCallbacks(msRunnable);
    }
}
