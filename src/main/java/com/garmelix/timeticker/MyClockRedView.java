/*
 * Shows a red-accented countdown as a row: a day count, a "Days" label, and four flip clocks for
 * hours, minutes, seconds and a fast hundredths digit, separated by colons. The constructors build
 * the row through init. setDownCountTime stores a duration in milliseconds; start renders it with
 * setTime2Text and then posts two repeating runnables on Handlers of the constructing thread. The
 * one-second ticker counts down by reading the digits currently shown and borrowing from minutes,
 * hours and days, so the views themselves hold the countdown state, while the 20 ms ticker only
 * cycles the last digit. Both stop once the shared running flag is cleared at zero, when the
 * optional listener is told, and reset stops them earlier.
 */
package com.garmelix.timeticker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivia.garmelix.R;

public class MyClockRedView extends RelativeLayout {
    private FlipClockView hourClock;
    private FlipClockView minClock;
    private FlipClockView secClock;
    private FlipClockView msecClock;

    private TextView dayText;      // Days 数字
    private TextView dayLabel;     // Days 标签
    private TextView colonText1;   // 第一个冒号
    private TextView colonText2;   // 第二个冒号

    /**
     * Display width in pixels, read once in init; every cell size is derived from it.
     */
    private int     screenWidth;
    /**
     * Duration in milliseconds as split by setTime2Text; it is read only when start runs.
     */
    private long    downCountTime   = 0;
    /**
     * Shared by both tickers: each reposts itself only while this is true. The second ticker
     * clears it at zero and start sets it again.
     */
    private boolean running         = true;
    /**
     * Ticks to absorb before any digit changes; nonzero only when the duration exceeds what 99
     * days can show.
     */
    private long     remainingTicks  = 0;

    /**
     * Both handlers come from the no-argument constructor in init, so they post to the looper of
     * the thread that built the view.
     */
    private Handler  secondHandler;

    private Handler  msHandler;

    // 布局参数
    private  RelativeLayout.LayoutParams dayParams;
    private  RelativeLayout.LayoutParams hourParams;
    private  RelativeLayout.LayoutParams minParams;
    private  RelativeLayout.LayoutParams secParams;
    private  RelativeLayout.LayoutParams msecParams;

    private float defaultTextSize = 14.0f;
    private int   defaultColor    = 0xffffff;
    private float clockTextSize;
    private float hourTextSize;
    private float minTextSize;
    private float secTextSize;

    /**
     * Recreated on each start; reset and start remove them by reference, so these fields must hold
     * the instances currently posted.
     */
    private Runnable secondTicker; // 秒级滚
    private Runnable msTicker;     // 毫秒级滚

    /**
     * Optional; called from the second ticker on the handler's thread when the count runs out.
     */
    private CountFinishedListener downCountListener;


    public interface CountFinishedListener {
        void onFinished();
    }

    // ===================== 读取XML + 初始化 =====================
    public void init(Context context, AttributeSet attributeSet) {
        screenWidth = getScreenWidth(context);
        TypedArray ta = context.obtainStyledAttributes(attributeSet, com.garmelix.doorbell.R.styleable.MyClock);
        // Only the text sizes are kept; getDimension returns pixels, or 14 when the attribute is
        // absent or attrs is null. The day-size value is the one later given to all four flip
        // clocks.
        clockTextSize = ta.getDimension(R.styleable.MyClock_dayTextSize, defaultTextSize);
        hourTextSize  = ta.getDimension(R.styleable.MyClock_hourTextSize, defaultTextSize);
        minTextSize   = ta.getDimension(R.styleable.MyClock_minTextSize, defaultTextSize);
        secTextSize   = ta.getDimension(R.styleable.MyClock_secTextSize, defaultTextSize);

        ta.getColor(R.styleable.MyClock_dayTextColor, defaultColor);
        ta.getColor(R.styleable.MyClock_hourTextColor, defaultColor);
        ta.getColor(R.styleable.MyClock_minTextColor, defaultColor);
        ta.getColor(R.styleable.MyClock_secTextColor, defaultColor);

        ta.getDrawable(R.styleable.MyClock_dayBackgroundColor);
        ta.getDrawable(R.styleable.MyClock_hourBackgroundColor);
        ta.getDrawable(R.styleable.MyClock_minBackgroundColor);
        ta.getDrawable(R.styleable.MyClock_secBackgroundColor);
        ta.getDrawable(R.styleable.MyClock_msBackgroundColor);

        // The TypedArray goes back to the pool here, so no attribute may be read after this.
        ta.recycle();

        dayText = new TextView(context);
        
        hourClock = new FlipClockView(context);
        minClock = new FlipClockView(context);
        secClock = new FlipClockView(context);
        msecClock = new FlipClockView(context);

        // Ids must exist before the RIGHT_OF rules below, which find each neighbour by id; the
        // rules chain day text, label, hour, colon, minute, colon, second and hundredths from left
        // to right.
        dayText.setId(R.id.dayTextView);
        hourClock.setId(R.id.hourTextView);
        minClock.setId(R.id.minTextView);
        secClock.setId(R.id.secTextView);
        msecClock.setId(R.id.msecTextView);

        dayLabel = new TextView(context);
        colonText1 = new TextView(context);
        colonText2 = new TextView(context);

        dayLabel.setId(R.id.dayColonTextView);
        colonText1.setId(R.id.colonTextView1);
        colonText2.setId(R.id.colonTextView2);

        // 设置文本
        dayLabel.setText("00");
        dayLabel.setText("Days");
        colonText1.setText(":");
        colonText2.setText(":");

        // 设置加粗
        dayLabel.getPaint().setFakeBoldText(true);
        colonText1.getPaint().setFakeBoldText(true);
        colonText2.getPaint().setFakeBoldText(true);

        // 设置居中
        dayText.setGravity(Gravity.CENTER);

        dayLabel.setGravity(Gravity.CENTER);
        colonText1.setGravity(Gravity.CENTER);
        colonText2.setGravity(Gravity.CENTER);

       // 设置颜色
        dayText.setTextColor(Color.parseColor("#FF0000"));

        dayLabel.setTextColor(Color.parseColor("#FF0000"));
        colonText1.setTextColor(Color.parseColor("#FF0000"));
        colonText2.setTextColor(Color.parseColor("#FF0000"));

        // 设置字号
        dayText    .setTextSize(23.0f);

        dayLabel  .setTextSize(13.0f);
        colonText1.setTextSize(16.0f);
        colonText2.setTextSize(16.0f);

        // All four flip clocks get the same background resource, the day-size attribute value and
        // white digits.
        hourClock.setClockBackground(context.getDrawable(R.drawable.time_bg));
        hourClock.setClockTextSize(clockTextSize);
        hourClock.setClockTextColor(Color.parseColor("#FFFFFF"));

        minClock.setClockBackground(context.getDrawable(R.drawable.time_bg));
        minClock.setClockTextSize(clockTextSize);
        minClock.setClockTextColor(Color.parseColor("#FFFFFF"));

        secClock.setClockBackground(context.getDrawable(R.drawable.time_bg));
        secClock.setClockTextSize(clockTextSize);
        secClock.setClockTextColor(Color.parseColor("#FFFFFF"));

        msecClock.setClockBackground(context.getDrawable(R.drawable.time_bg));
        msecClock.setClockTextSize(clockTextSize);
        msecClock.setClockTextColor(Color.parseColor("#FFFFFF"));

        // 布局参数设置
        int clockSize =  (int)(screenWidth * 0.09);
        // Cells are clockSize high, 9% of the screen width: on a 1080 px wide display this is
        // (int) 97.2 = 97 px. The clocks are square and the margins are raw pixels.
        dayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, clockSize);
        dayParams.setMargins(0, 0, 0, 0);
        addView(dayText, dayParams);

        RelativeLayout.LayoutParams dayLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, clockSize);
        dayLabelParams.addRule(RelativeLayout.RIGHT_OF, R.id.dayTextView);
        dayLabelParams.setMargins(10, 0, 10, 0);
        addView(dayLabel, dayLabelParams);

        hourParams = new RelativeLayout.LayoutParams(clockSize, clockSize);
        hourParams.addRule(RelativeLayout.RIGHT_OF, R.id.dayColonTextView);
        hourParams.setMargins(0, 0, 0, 0);
        addView(hourClock, hourParams);

        RelativeLayout.LayoutParams colonParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, clockSize);
        colonParams1.addRule(RelativeLayout.RIGHT_OF, R.id.hourTextView);
        colonParams1.setMargins(10, 0, 0, 0);
        addView(colonText1, colonParams1);

        minParams = new RelativeLayout.LayoutParams(clockSize, clockSize);
        minParams.setMargins(10, 0, 0, 0);
        minParams.addRule(RelativeLayout.RIGHT_OF, R.id.colonTextView1);
        addView(minClock, minParams);

        RelativeLayout.LayoutParams colonParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, clockSize);
        colonParams2.addRule(RelativeLayout.RIGHT_OF, R.id.minTextView);
        colonParams2.setMargins(10, 0, 0, 0);
        addView(colonText2, colonParams2);

        secParams = new RelativeLayout.LayoutParams(clockSize, clockSize);
        secParams.addRule(RelativeLayout.RIGHT_OF, R.id.colonTextView2);
        secParams.setMargins(10, 0, 0, 0);
        addView(secClock, secParams);

        msecParams = new RelativeLayout.LayoutParams(clockSize, clockSize);
        msecParams.addRule(RelativeLayout.RIGHT_OF, R.id.secTextView);
        msecParams.setMargins(10, 0, 0, 0);
        addView(msecClock, msecParams);


        // 默认 00
        dayText.setText("00");
        // Every digit starts at 00, so the getters below can parse them before any countdown is
        // set.
        hourClock.setClockTime("00");
        minClock.setClockTime("00");
        secClock.setClockTime("00");
        msecClock.setClockTime("00");

        secondHandler = new Handler();
        msHandler = new Handler();
    }

    /**
     * Splits a millisecond count by subtracting each larger unit, then writes two-digit strings.
     * Example: 90061000 ms gives 1 day, (90061000 - 86400000) / 3600000 = 1 hour, then 1 minute
     * and 1 second, shown as 01 01:01:01. Milliseconds below a whole second are dropped.
     */
    private void setTime2Text(long time) {
        // Unit constants such as 86400000 are int products within int range; multiplying by the
        // long day makes the rest long arithmetic.
        long day  = time / (24 * 60 * 60 * 1000);
        long hour = (time - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        long mini = (time - hour * 60 * 60 * 1000 - day * 24 * 60 * 60 * 1000) / (60 * 1000);

        long sec = (time - mini * 60 * 1000 - hour * 60 * 60 * 1000 - day * 24 * 60 * 60 * 1000) / 1000;

        // A zero is added only below 10, so three-digit day counts keep all their digits and reach
        // the clamp below.
        String day_str  = day  < 10 ? "0" + day  : "" + day;
        String hour_str = hour < 10 ? "0" + hour : "" + hour;
        String mini_str = mini < 10 ? "0" + mini : "" + mini;
        String sec_str  = sec  < 10 ? "0" + sec  : "" + sec;

        if (Integer.parseInt(day_str) >= 100){
            dayText  .setText("99");
            hourClock.setClockTime("23");
            minClock .setClockTime("59");
            secClock .getmInvisibleTextView().setText("59");
            secClock .getmVisibleTextView().setText("59");
            // Past 99 days the digits stay at 99:23:59:59 until the true time has drained down to
            // that shown value; 8640000000 ms is 100 days. Example: 101 days gives
            // (8726400000 - 8640000000) / 1000 + 2 = 86402, so 86401 silent ticks pass before any
            // digit changes.
            remainingTicks = (time - 8640000000L) / 1000 + 2;
        }else{
            dayText  .setText(day_str);
            hourClock.setClockTime(hour_str);
            minClock .setClockTime(mini_str);
            secClock .getmVisibleTextView().setText(sec_str);
            secClock .getmInvisibleTextView().setText(sec_str);
            remainingTicks = 0;
        }
    }

    /**
     * Parses the shown text, so long durations report the clamped 99; parseInt accepts padded text
     * such as 05.
     */
    public  int getClockDayValue(){
        return Integer.parseInt(dayText.getText().toString());
    }

    public  int getClockHourValue(){
        return hourClock.getCurrentValue();
    }

    public  int getClockMinValue(){
        return minClock.getCurrentValue();
    }

    public  int getClockSecValue(){
        return secClock.getCurrentValue();
    }

    /**
     * Values pass through the int getters and lose padding: a display of 02 05:09:00 yields "2",
     * "5", "9", "0".
     */
    public  String[] getClockRestTime(){
        String[] restTimes = {
                String.valueOf(getClockDayValue()),
                String.valueOf(getClockHourValue()),
                String.valueOf(getClockMinValue()),
                String.valueOf(getClockSecValue())
        };
        return restTimes;
    }

    public long getDownCountTime() {
        return downCountTime;
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // ===================== 停表与重置 =====================
    public void reset() {
        // Before the first start both runnables are null and nothing happens; after one, the
        // tickers are removed and every digit is zeroed. running is left unchanged.
        if (secondTicker != null) {
            secondHandler.removeCallbacks(secondTicker);
            msHandler    .removeCallbacks(msTicker);
            dayText  .setText("00");
            hourClock.setClockTime("00");
            minClock .setClockTime("00");
            secClock .setClockTime("00");
            msecClock.setClockTime("00");
        }
        if (msTicker != null) {
            msHandler    .removeCallbacks(msTicker);
            msecClock.setClockTime("00");
        }
    }

    // ===================== 启动倒计时 =====================
    public void start() {
        // Set first so the new tickers repost even after an earlier countdown ended with running
        // false.
        running = true;

        // Removing the previous runnables before the fields are replaced keeps a repeated start
        // from leaving two chains posting at once.
        secondHandler.removeCallbacks(secondTicker);
        msHandler    .removeCallbacks(msTicker);

        // Renders the stored duration and sets remainingTicks before the tickers exist, since the
        // first tick reads both.
        setTime2Text(getDownCountTime()); // 初始显示

        // 秒级滚
        secondTicker = new Runnable() {
            // Each tick lowers the shown time by one second and borrows from the next-larger unit
            // only when every smaller unit shows zero.
            @Override
            public void run() {
                // Read once before any borrowing, so the whole decision uses the seconds shown
                // when this tick began.
                int currentSecond = secClock.getCurrentValue();

                // While the display is clamped at 99 days, this counter absorbs the ticks and the
                // digits stay put.
                remainingTicks--;
                if (remainingTicks <= 0) {
                    if (currentSecond > 0) {
                        secClock.flipDown();
                    } else {
                        // Minus one, so the test asks whether a minute can be borrowed: with
                        // minutes at 00 this is -1.
                        int currentMin = getClockMinValue() - 1;
                        if (currentMin >= 0 && currentSecond == 0) {
                            minClock.flipDown();
                            // The seconds digit is set to 60 before flipDown() is called, so a minute
                            // borrow goes through the 60 value rather than straight to 59.
                            secClock.setClockTime(60 + "");
                            secClock.flipDown();
                        } else {
                            // Example: 00 01:00:00 arrives here with currentMin -1 and currentHour
                            // 0, so the hour is lowered and minutes and seconds are set to 60
                            // before flipping.
                            int currentHour = getClockHourValue() - 1;
                            if (currentHour >= 0 && currentMin < 0 && currentSecond == 0) {
                                hourClock.flipDown();
                                minClock.setClockTime(60+"");
                                minClock.flipDown();
                                secClock.setClockTime(60+"");
                                secClock.flipDown();
                            } else {
                                // The day text is written padded to two digits here, so after a
                                // borrow it reads "05". getClockDayValue still parses it.
                                int currentDay = getClockDayValue() - 1;
                                // Reached only when hours, minutes and seconds all show 00. The
                                // cells are set to 60, 60 and 24 and flipped as in the minute
                                // borrow, and the hundredths cell is flipped with them.
                                if (currentDay >= 0) {
                                    Log.e("day----->", currentDay + "    ");
                                    secClock.setClockTime(60+"");
                                    minClock.setClockTime(60+"");
                                    hourClock.setClockTime(24+"");
                                    dayText.setText(currentDay < 10 ? "0" + currentDay : "" + currentDay);
                                    msecClock.flipDown();
                                    secClock.flipDown();
                                    minClock.flipDown();
                                    hourClock.flipDown();
                                } else {
                                    // 倒计时结束
                                    running = false;
                                    // Reached when every unit shows 00; running is cleared, so
                                    // neither ticker reposts and the listener fires once for this
                                    // start.
                                    if (downCountListener != null) {
                                        downCountListener.onFinished();
                                    }
                                }
                            }
                        }
                    }
                }

                // Each run schedules its successor, so the chain ends as soon as running is false
                // at the end of a run.
                if (running) {
                    secondHandler.postDelayed(this, 1000);
                } else {
                    secondHandler.removeCallbacks(this);
                }
            }

        };

        // 毫秒级滚
        msTicker = new Runnable() {
            // Lowers the hundredths digit every 20 ms and wraps to 99 instead of showing 00: from
            // 01 the value 0 becomes 99, and the initial 00 gives -1, also 99. A pass from 99 to
            // 01 takes 99 × 20 = 1980 ms, not tied to the real remaining milliseconds.
            @Override
            public void run() {
                int currentVal = msecClock.getCurrentValue();
                int nextVal = currentVal - 1;
                if (nextVal <= 0) {
                    nextVal = 99;
                }
                String ms = (nextVal < 10) ? ("0" + nextVal) : ("" + nextVal);
                msecClock.setClockTime(ms);
                // Uses the same flag as the second ticker, so it stops within 20 ms of the
                // countdown ending.
                if (running) {
                    msHandler    .postDelayed(this, 20);
                } else {
                    msHandler    .removeCallbacks(this);
                }
            }
        };

        // Both chains begin after one period, so the initial display stays for a full second.
        secondHandler.postDelayed(secondTicker, 1000);
        msHandler    .postDelayed(msTicker,      20);
    }

    /**
     * Stores without starting; reset stops a running countdown and zeros the digits, so start must
     * run again to show the new duration.
     */
    public void setDownCountTime(long downCountTime) {
        this.downCountTime = downCountTime;
        reset(); // 重新设置时间后重置
    }

    public void setDownCountTimerListener(CountFinishedListener listener) {
        this.downCountListener = listener;
    }

    /**
     * Every constructor path runs init, which adds the child views and handlers; the one-argument
     * form passes null attributes, so every size falls back to its default.
     */
    public MyClockRedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    public MyClockRedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public MyClockRedView(Context context) {
        this(context, null);
    }
}
