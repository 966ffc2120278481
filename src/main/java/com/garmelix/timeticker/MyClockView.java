/*
 * Builds a countdown display of days, hours, minutes, seconds and a running hundredths counter out
 * of flip-digit views and text views laid out in one row, then counts it down in place. init reads
 * styled attributes, creates each child view with an id and chains the views left to right with
 * RIGHT_OF rules. setDownCountTime stores a duration in milliseconds and resets the digits. start
 * writes that duration into the digits and posts two repeating tickers on handlers bound to the
 * constructing thread's looper. The second ticker borrows from the next larger unit digit by
 * digit, using the views themselves as its only countdown state, and calls the finish listener
 * when everything is zero; every constructor runs init before any other method can be used.
 */
package com.garmelix.timeticker;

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

    //字体大小
    private float clockTextSize;
    /**
     * Sizes come from the styled attributes, in pixels as getDimension returns them; each of
     * hours, minutes and seconds sizes both of its digit views.
     */
    private float hourTextSize;
    private float minTextSize;
    private float secTextSize;

    //时分秒布局控件
    private FlipClockView hourOnesClock; //小时的个位

    private FlipClockView hourTensClock; //小时的十位

    private FlipClockView minOnesClock; //分钟的个位
    private FlipClockView minTensClock; //分钟的十位

    private FlipClockView secOnesClock; //秒的个位
    private FlipClockView secTensClock; //秒的十位
    private FlipClockView msecClock; //百分秒

    /**
     * getClockDayValue parses this text back, so it must only ever hold digits.
     */
    private TextView dayText;
    private TextView dayColonText;
    private TextView colonText1;
    private TextView colonText2;

    //时分秒位置的参数控制
    private LayoutParams dayLayoutParams;
    private LayoutParams hourOnesLayoutParams;
    private LayoutParams minOnesLayoutParams;
    private LayoutParams secOnesLayoutParams;
    private LayoutParams msecLayoutParams;

    /**
     * Created at the end of init on the constructing thread, so both tickers run on that thread's
     * looper.
     */
    private Handler secondHandler;
    private Handler msecHandler;
    /**
     * Null until the first start; reset relies on that to tell whether there is anything to
     * cancel.
     */
    private Runnable secondTicker;
    private Runnable msecTicker;


    //倒计时时长
    private long downCountTime = 0;

    //倒计时是否在跑
    private boolean running = true;

    //超过100天时剩余的秒数
    private long remainingSeconds = 0;

    //倒计时 结束监听
    private DownCountFinishListener finishListener;

    //默认字体大小尺寸
    private float defaultTextSize = 14;

    //默认字体颜色
    private int defaultTextColor = 0xFFFFFF;

    //屏幕宽度
    private int screenWidth;


    //set倒计时时长
    public void setDownCountTime(long downCountTime) {
        // reset cancels a running countdown and zeroes the digits; the new duration only appears
        // once start is called, since only start writes it into the views.
        this.downCountTime = downCountTime;
        reset();
    }


    //getter
    public long getDownCountTime() {
        return downCountTime;
    }

    //set 时间文本
    private void setTime2Text(long time) {
        // Splits milliseconds into whole days, hours, minutes and seconds, dropping the sub-second
        // rest; for example 90061500 gives 1 day, 1 hour, 1 minute and 1 second.
        long dd2 = 24 * 60 * 60 * 1000;
        long day = time / dd2;
        long rest = time - day * dd2;
        long dd = 60 * 60 * 1000;
        long hour = rest / dd;
        rest = rest - hour * dd;
        dd = 60 * 1000;
        long minute = rest / dd;
        rest = rest - minute * dd;
        long second = rest / 1000;

        String dayStr;
        String hourStr;
        String minuteStr;
        String secondStr;

        dayStr = String.valueOf(day);

        // Each unit needs exactly two characters so its tens and ones digits can be cut out below;
        // 7 becomes "07".
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = "" + hour;
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = "" + minute;
        }
        if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = "" + second;
        }


        String hour1 = hourStr.substring(0, 1);
        String minute1 = minuteStr.substring(0, 1);
        String second1 = secondStr.substring(0, 1);

        String hour2 = hourStr.substring(1, 2);
        String minute2 = minuteStr.substring(1, 2);
        String second2 = secondStr.substring(1, 2);

        // The day box shows at most 99. From 100 days up, the digits hold at 99 days 23:59:59 and
        // remainingSeconds counts the ticks until the time drops below that; for example, 101 days
        // gives 86402. The ticker leaves the digits untouched until that count reaches 0.
        if (Integer.parseInt(dayStr) >= 100) {
            dayText.setText("99");
            hourTensClock.setClockTime("2");
            hourOnesClock.setClockTime("3");
            minTensClock.setClockTime("5");
            minOnesClock.setClockTime("9");
            secTensClock.setClockTime("5");
            // The ones digit of the seconds is written through both of its text views directly
            // rather than through setClockTime, here and wherever the display is set outright.
            secOnesClock.getmVisibleTextView().setText("9");
            secOnesClock.getmInvisibleTextView().setText("9");
            final long dayMax = 100;
            remainingSeconds = (time - dayMax * dd2) / 1000 + 2;
        } else {
            dayText.setText(dayStr);
            hourTensClock.setClockTime(hour1);
            hourOnesClock.setClockTime(hour2);
            minTensClock.setClockTime(minute1);
            minOnesClock.setClockTime(minute2);
            secTensClock.setClockTime(second1);
            secOnesClock.getmVisibleTextView().setText(second2);
            secOnesClock.getmInvisibleTextView().setText(second2);
            // Zero here means every run of the second ticker changes the digits right away.
            remainingSeconds = 0;
        }


    }

    public int getClockDayValue() {
        // Throws NumberFormatException if dayText ever holds non-digits; every writer in this
        // class stores a number.
        return Integer.parseInt(this.dayText.getText().toString());
    }

    public int getClockSecValue() {
        // The second ticker tests this value against zero to decide whether to borrow from the
        // tens digit.
        return this.secOnesClock.getCurrentValue();
    }

    //读取属性并初始化控件
    public void init(Context context, AttributeSet attrs) {
        // Must be read before the layout sizes below, which all scale from this width.
        screenWidth= getScreenWidth(context);
        // clockTextSize, read from dayTextSize, sizes the hundredths.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.garmelix.doorbell.R.styleable.MyClock);
        // When an attribute is missing, defaultTextSize is used as it is, as a pixel value.
        clockTextSize = ta.getDimension(R.styleable.MyClock_dayTextSize, defaultTextSize);
        hourTextSize = ta.getDimension(R.styleable.MyClock_hourTextSize, defaultTextSize);
        minTextSize = ta.getDimension(R.styleable.MyClock_minTextSize, defaultTextSize);
        secTextSize = ta.getDimension(R.styleable.MyClock_secTextSize, defaultTextSize);

        //文字颜色
        int dayColor = ta.getColor(R.styleable.MyClock_dayTextColor, Color.parseColor("#F8E3AF"));
        int hourColor = ta.getColor(R.styleable.MyClock_hourTextColor, Color.parseColor("#FFFFFF"));
        int minColor = ta.getColor(R.styleable.MyClock_minTextColor, Color.parseColor("#FFFFFF"));
        int secColor = ta.getColor(R.styleable.MyClock_secTextColor, Color.parseColor("#FFFFFF"));

        //背景
        Drawable dayBg = ta.getDrawable(R.styleable.MyClock_dayBackgroundColor);
        // The hour, minute and second backgrounds are each read twice, one result for the tens
        // view and one for the ones view.
        Drawable hourBg = ta.getDrawable(R.styleable.MyClock_hourBackgroundColor);
        Drawable hourBg1 = ta.getDrawable(R.styleable.MyClock_hourBackgroundColor);
        Drawable minBg = ta.getDrawable(R.styleable.MyClock_minBackgroundColor);
        Drawable minBg1 = ta.getDrawable(R.styleable.MyClock_minBackgroundColor);
        Drawable secBg = ta.getDrawable(R.styleable.MyClock_secBackgroundColor);
        Drawable secBg1 = ta.getDrawable(R.styleable.MyClock_secBackgroundColor);
        Drawable msBg = ta.getDrawable(R.styleable.MyClock_msBackgroundColor);
        // All reads must happen before recycle; the TypedArray cannot be used after it.
        ta.recycle();//回收
        //初始化控件


        dayText = new TextView(context);

        hourOnesClock = new FlipClockView(context);

        minOnesClock = new FlipClockView(context);

        secOnesClock = new FlipClockView(context);

        hourTensClock = new FlipClockView(context);

        minTensClock = new FlipClockView(context);

        secTensClock = new FlipClockView(context);
        msecClock = new FlipClockView(context);

        // Ids must be in place for the layout params below, whose RIGHT_OF rules name them to
        // chain the row.
        dayText.setId(R.id.dayTextView);
        hourOnesClock.setId(R.id.hourTextView);
        minOnesClock.setId(R.id.minTextView);
        secOnesClock.setId(R.id.secTextView);
        hourTensClock.setId(R.id.hourTextView1);
        minTensClock.setId(R.id.minTextView1);
        secTensClock.setId(R.id.secTextView1);
        msecClock.setId(R.id.msecTextView);

        dayColonText = new TextView(context);
        colonText1 = new TextView(context);
        colonText2 = new TextView(context);
        dayColonText.setId(R.id.dayColonTextView);
        colonText1.setId(R.id.colonTextView1);
        colonText2.setId(R.id.colonTextView2);

        //设置三个点儿TextView显示内容
        dayColonText.setText("0");
        // The first text is overwritten at once, so the day separator shows nothing and only its
        // margins and height take room.
        dayColonText.setText("");

        colonText1.setText(":");
        colonText2.setText(":");

        dayColonText.getPaint().setFakeBoldText(true);
        colonText1.getPaint().setFakeBoldText(true);
        colonText2.getPaint().setFakeBoldText(true);

        //居中显示
        dayText.setGravity(Gravity.CENTER);
        dayColonText.setGravity(Gravity.CENTER);
        colonText1.setGravity(Gravity.CENTER);
        colonText2.setGravity(Gravity.CENTER);

        dayText.setTextColor(dayColor);
        dayText.setBackground(dayBg != null ? dayBg : context.getDrawable(R.mipmap.clock_day_bg_im));
        dayColonText.setTextColor(Color.parseColor("#FFFFFF"));
        colonText1.setTextColor(Color.parseColor("#FFFFFF"));
        colonText2.setTextColor(Color.parseColor("#FFFFFF"));

        // Day and separator sizes are fixed values in sp; no styled attribute reaches them.
        dayText.setTextSize(14);
        dayColonText.setTextSize(13);
        colonText1.setTextSize(16);
        colonText2.setTextSize(16);


        // Each digit view falls back to a bundled drawable when its attribute is absent; the
        // hundredths view falls back to a different one.
        hourOnesClock.setClockBackground(hourBg != null ? hourBg : context.getDrawable(R.drawable.clock_bg));
        hourOnesClock.setClockTextSize(hourTextSize);
        hourOnesClock.setClockTextColor(hourColor);

        minOnesClock.setClockBackground(minBg != null ? minBg : context.getDrawable(R.drawable.clock_bg));
        minOnesClock.setClockTextSize(minTextSize);
        minOnesClock.setClockTextColor(minColor);


        secOnesClock.setClockBackground(secBg != null ? secBg : context.getDrawable(R.drawable.clock_bg));
        secOnesClock.setClockTextSize(secTextSize);
        secOnesClock.setClockTextColor(secColor);


        hourTensClock.setClockBackground(hourBg1 != null ? hourBg1 : context.getDrawable(R.drawable.clock_bg));
        hourTensClock.setClockTextSize(hourTextSize);
        hourTensClock.setClockTextColor(hourColor);


        minTensClock.setClockBackground(minBg1 != null ? minBg1 : context.getDrawable(R.drawable.clock_bg));
        minTensClock.setClockTextSize(minTextSize);
        minTensClock.setClockTextColor(minColor);


        secTensClock.setClockBackground(secBg1 != null ? secBg1 : context.getDrawable(R.drawable.clock_bg));
        secTensClock.setClockTextSize(secTextSize);
        secTensClock.setClockTextColor(secColor);


        msecClock.setClockBackground(msBg != null ? msBg : context.getDrawable(R.drawable.time_bg));
        msecClock.setClockTextSize(clockTextSize);
        msecClock.setClockTextColor(Color.parseColor("#FFFFFF"));

        // Every box scales from 9% of the screen width: at 1080 px, wWidth is 97, the day box is
        // 107 square, each digit is 64 by 97 (97*2/3 in integer math) and the hundredths box is 97
        // square.
        int wWidth = (int) (screenWidth * 0.09 );
        dayLayoutParams = new LayoutParams(wWidth+10, wWidth + 10);
        dayLayoutParams.setMargins(0,0,0,0);
        addView(dayText, dayLayoutParams);

        // Row order, each item RIGHT_OF the one before: day, separator, hour tens and ones, colon,
        // minute tens and ones, colon, second tens and ones, hundredths.
        LayoutParams dayColonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, wWidth);
        dayColonLayoutParams.addRule(RIGHT_OF, R.id.dayTextView);
        dayColonLayoutParams.setMargins(10, 0, 10, 0);
        addView(dayColonText, dayColonLayoutParams);

        LayoutParams hourTensLayoutParams = new LayoutParams(wWidth * 2 / 3, wWidth);
        hourTensLayoutParams.addRule(RIGHT_OF, R.id.dayColonTextView);
        hourTensLayoutParams.setMargins(0, 0, 0, 0);
        addView(hourTensClock, hourTensLayoutParams);


        hourOnesLayoutParams = new LayoutParams(wWidth * 2 / 3, wWidth);
        hourOnesLayoutParams.addRule(RIGHT_OF, R.id.hourTextView1);
        hourOnesLayoutParams.setMargins(10, 0, 0, 0);
        addView(hourOnesClock, hourOnesLayoutParams);

        LayoutParams colonLayoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, wWidth);
        colonLayoutParams1.addRule(RIGHT_OF, R.id.hourTextView);
        colonLayoutParams1.setMargins(10, 0, 0, 0);
        addView(colonText1, colonLayoutParams1);


        LayoutParams minTensLayoutParams = new LayoutParams(wWidth * 2 / 3, wWidth);
        minTensLayoutParams.setMargins(10, 0, 0, 0);
        minTensLayoutParams.addRule(RIGHT_OF, R.id.colonTextView1);
        addView(minTensClock, minTensLayoutParams);


        minOnesLayoutParams = new LayoutParams(wWidth * 2 / 3, wWidth);
        minOnesLayoutParams.setMargins(10, 0, 0, 0);
        minOnesLayoutParams.addRule(RIGHT_OF, R.id.minTextView1);
        addView(minOnesClock, minOnesLayoutParams);

        LayoutParams colonLayoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, wWidth);
        colonLayoutParams2.addRule(RIGHT_OF, R.id.minTextView);
        colonLayoutParams2.setMargins(10, 0, 0, 0);
        addView(colonText2, colonLayoutParams2);

        LayoutParams secTensLayoutParams = new LayoutParams(wWidth * 2 / 3, wWidth);
        secTensLayoutParams.addRule(RIGHT_OF, R.id.colonTextView2);
        secTensLayoutParams.setMargins(10, 0, 0, 0);
        addView(secTensClock, secTensLayoutParams);


        secOnesLayoutParams = new LayoutParams(wWidth * 2 / 3, wWidth);
        secOnesLayoutParams.addRule(RIGHT_OF, R.id.secTextView1);
        secOnesLayoutParams.setMargins(10, 0, 0, 0);
        addView(secOnesClock, secOnesLayoutParams);

        msecLayoutParams = new LayoutParams(wWidth, wWidth);
        msecLayoutParams.addRule(RIGHT_OF, R.id.secTextView);
        msecLayoutParams.setMargins(10, 0, 0, 0);
        addView(msecClock, msecLayoutParams);

        // The starting display is 0 days 00:00:00 with 00 hundredths; reset writes the same
        // values.
        dayText.setText("0");
        hourTensClock.setClockTime("0");
        hourOnesClock.setClockTime("0");
        minTensClock.setClockTime("0");
        minOnesClock.setClockTime("0");
        secTensClock.setClockTime("0");
        secOnesClock.getmVisibleTextView().setText("0");
        secOnesClock.getmInvisibleTextView().setText("0");
        msecClock.setClockTime("00");
        secondHandler = new Handler();
        msecHandler = new Handler();


    }

    //Reset Clock
    public void reset() {
        // Both tickers are null before the first start, and then nothing is cancelled or cleared;
        // after a countdown finishes they stay non-null, so a later reset still zeroes the digits.
        if (null != secondTicker) {

            secondHandler.removeCallbacks(secondTicker);
            msecHandler.removeCallbacks(msecTicker);

            dayText.setText("0");
            hourTensClock.setClockTime("0");
            hourOnesClock.setClockTime("0");
            minTensClock.setClockTime("0");
            minOnesClock.setClockTime("0");
            secTensClock.setClockTime("0");
            secOnesClock.getmVisibleTextView().setText("0");
            secOnesClock.getmInvisibleTextView().setText("0");
            msecClock.setClockTime("00");

        }
        // When secondTicker was set this repeats the removal above, which has no further effect.
        if (null != msecTicker) {
            msecHandler.removeCallbacks(msecTicker);
            msecClock.setClockTime("00");
        }
    }


    //开启时钟
    public void start() {
        // running must be true again before the tickers are posted, because each reposts itself
        // only while it holds, and a finished countdown leaves it false.
        running = true;
        // Cancels tickers left by an earlier start so two loops never step the same digits; on the
        // first call there is nothing to cancel.
        secondHandler.removeCallbacks(secondTicker);

        msecHandler.removeCallbacks(msecTicker);
        // Writes the full duration into the digits and sets remainingSeconds, which the second
        // ticker reads on every run.
        setTime2Text(getDownCountTime());


        // The hundredths counter wraps below 1 to max - 1, that is 99.
        final int max = 100;
        secondTicker = new Runnable() {
            @Override
            public void run() {
                // Each run takes exactly one branch, trying from the ones digit of the seconds
                // upward for the smallest nonzero digit to borrow from.
                int secI = getClockSecValue();
                // In the 100-days-or-more case this counts down the held ticks; otherwise it
                // starts at 0 and goes negative, so every run passes the check.
                remainingSeconds--;
                if (remainingSeconds <= 0) {
                    if (secI > 0) {
                        secOnesClock.flipDown();

                    } else if (secTensClock.getCurrentValue() - 1 >= 0 && secI == 0) {
                        //秒的十位数-1
                        secTensClock.flipDown();
                        //清零
                        secOnesClock.setClockTime("10");
                        // Lower digits that must wrap are set one above the value they should show
                        // and then flipped down, as "10" for a ones digit that should read 9 and
                        // "6" for a tens digit that should read 5.
                        secOnesClock.flipDown();

                    } else if (minOnesClock.getCurrentValue() - 1 >= 0 && (secTensClock.getCurrentValue() - 1) < 0 && secI == 0) {
                        //分的个位数-1
                        minOnesClock.flipDown();
                        secTensClock.setClockTime("6");
                        secTensClock.flipDown();
                        secOnesClock.setClockTime("10");
                        secOnesClock.flipDown();
                    } else if (minTensClock.getCurrentValue() - 1 >= 0 && (minOnesClock.getCurrentValue() - 1) < 0) {
                        //分的十位数-1
                        minTensClock.flipDown();
                        // 00:10:00 reaches this branch: the tens of the minutes goes from 1 to 0
                        // and the lower digits wrap, giving 00:09:59.
                        minOnesClock.setClockTime("10");
                        minOnesClock.flipDown();
                        secTensClock.setClockTime("6");
                        secTensClock.flipDown();
                        secOnesClock.setClockTime("10");
                        secOnesClock.flipDown();
                    } else if (hourOnesClock.getCurrentValue() - 1 >= 0 && (minTensClock.getCurrentValue() - 1) < 0) {
                        //时的个位数-1
                        hourOnesClock.flipDown();
                        minTensClock.setClockTime("6");
                        minTensClock.flipDown();
                        minOnesClock.setClockTime("10");
                        minOnesClock.flipDown();
                        secTensClock.setClockTime("6");
                        secTensClock.flipDown();
                        secOnesClock.setClockTime("10");
                        secOnesClock.flipDown();
                    } else if (hourTensClock.getCurrentValue() - 1 >= 0 && (hourOnesClock.getCurrentValue() - 1) < 0) {
                        //时的十位数-1
                        hourTensClock.flipDown();
                        // 10:00:00 reaches this branch and becomes 09:59:59.
                        hourOnesClock.setClockTime("10");
                        hourOnesClock.flipDown();
                        minTensClock.setClockTime("6");
                        minTensClock.flipDown();
                        minOnesClock.setClockTime("10");
                        minOnesClock.flipDown();
                        secTensClock.setClockTime("6");
                        secTensClock.flipDown();
                        secOnesClock.setClockTime("10");
                        secOnesClock.flipDown();
                    } else if (getClockDayValue() - 1 < 0) {
                        // Reached at 0 days 00:00:00: clearing running stops both tickers at their
                        // next run, and the listener fires if one is set.
                        running = false;
                        if (null != finishListener)
                            finishListener.onFinish();
                    } else {
                        //天数时-1
                        int dayValue = getClockDayValue();
                        Log.e("day----->", (dayValue - 1) + "    ");
                        dayText.setText((dayValue - 1) + "");
                        // Hours are set to 3 and 4 so that flipping down shows 23; for example 1
                        // day 00:00:00 becomes 0 days 23:59:59.
                        hourTensClock.setClockTime("3");
                        hourTensClock.flipDown();
                        hourOnesClock.setClockTime("4");
                        hourOnesClock.flipDown();
                        minTensClock.setClockTime("6");
                        minTensClock.flipDown();
                        minOnesClock.setClockTime("10");
                        minOnesClock.flipDown();
                        secTensClock.setClockTime("6");
                        secTensClock.flipDown();
                        secOnesClock.setClockTime("10");
                        secOnesClock.flipDown();
                    }

                }


                // Reposting one second later keeps the loop going; once running is false the
                // runnable is not posted again.
                if (running)
                    secondHandler.postDelayed(this, 1000);
                else
                    secondHandler.removeCallbacks(this);
            }
        };

        msecTicker = new Runnable() {
            @Override
            public void run() {
                // Counts 99 down to 1 and wraps, so this ticker never shows 00 itself; starting
                // from "00", 0 - 1 wraps straight to 99. One lap is 99 steps of 20 ms, about 1.98
                // s, and runs independently of the seconds.
                int msecI = msecClock.getCurrentValue();
                msecI = msecI - 1;
                if (msecI <= 0) {
                    msecI = max - 1;
                }
                // Pads to two digits: 5 becomes "05".
                String msec = msecI < 10 ? "0" + msecI : msecI + "";
                msecClock.setClockTime(msec);
                // Stops reposting once the second ticker clears running, within one 20 ms step.
                if (running)
                    msecHandler.postDelayed(this, 20);
                else
                    msecHandler.removeCallbacks(this);
            }
        };

        // The first step of each ticker comes one full period after start, so the full duration
        // stays on screen for the first second.
        secondHandler.postDelayed(secondTicker, 1000);
        msecHandler.postDelayed(msecTicker, 20);

    }


    //获取屏幕宽度
    public int getScreenWidth(Context context) {
        // Pixel width from the resources' display metrics; init sizes every box from it.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //时钟结束监听
    public interface DownCountFinishListener {
        /**
         * Called on the handler's thread from the second ticker, right after running turns false.
         */
        void onFinish();
    }

    public void setDownCountTimerListener(DownCountFinishListener listener) {
        // Only one listener is kept; a later call replaces it, and null turns the callback off,
        // since the ticker checks for it.
        this.finishListener = listener;
    }


    public MyClockView(Context context) {
        // Passes null attributes, so init falls back to every default.
        this(context, null);
    }

    public MyClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must follow super, since it adds children to this layout.
        init(context, attrs);
    }

    public MyClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


}
