/*
 * A flip-clock digit group built from two stacked full-size TextView cards: the card added first
 * sits underneath, and the second sits on top. setClockTime writes both cards and fixes the
 * zero-padded width on its first call. flipDown writes the next value to the lower card, rotates
 * the upper card about its bottom edge, and copies the lower card's text up when the rotation
 * ends. The flipping flag keeps one animation running at a time.
 */
package com.garmelix.timeticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 翻页时钟的一位：两张叠放的卡片，上面一张显示当前值。翻页时下面的卡片先换成新值，
 * 上面的卡片向下翻过去后再换成新值。数字位数取第一次设置的时间（如 "0" 一位，"00" 两位）。
 */
public class FlipClockView extends FrameLayout {
    /**
     * Lower card. During a flip it already holds the target value, which flipDown also reads as
     * its starting point, so quick repeated calls keep counting down.
     */
    private final MyTextView mInvisibleTextView;
    private final MyTextView mVisibleTextView;
    /**
     * Zero until the first setClockTime; for example, "05" sets it to 2 for good.
     */
    private int digits = 0;
    private boolean flipping = false;

    public FlipClockView(Context context) {
        this(context, null);
    }

    public FlipClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInvisibleTextView = new MyTextView(context);
        mVisibleTextView = new MyTextView(context);
        mInvisibleTextView.setGravity(Gravity.CENTER);
        mVisibleTextView.setGravity(Gravity.CENTER);
        addView(mInvisibleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mVisibleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getmVisibleTextView() {
        return mVisibleTextView;
    }

    public TextView getmInvisibleTextView() {
        return mInvisibleTextView;
    }

    public void setClockBackground(Drawable drawable) {
        mVisibleTextView.setBackground(drawable);
        // The lower card gets its own Drawable from the same constant state, since one Drawable
        // instance keeps a single set of bounds for both views.
        mInvisibleTextView.setBackground(drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable() : drawable);
    }

    public void setClockTextSize(float size) {
        mVisibleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mInvisibleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setClockTextColor(int color) {
        mVisibleTextView.setTextColor(color);
        mInvisibleTextView.setTextColor(color);
    }

    public void setClockTime(String time) {
        if (digits == 0) {
            digits = time.length();
        }
        mVisibleTextView.setText(time);
        mInvisibleTextView.setText(time);
    }

    /**
     * Reads the upper card, so until a flip ends it returns the value from before that flip.
     */
    public int getCurrentValue() {
        return valueOf(mVisibleTextView);
    }

    private static int valueOf(TextView card) {
        try {
            return Integer.parseInt(card.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows one less, turning the top card over. A value of 0 stays 0.
     */
    public void flipDown() {
        int next = Math.max(0, valueOf(mInvisibleTextView) - 1);
        // With digits 2 and a lower card of "10", this gives "09". Before any setClockTime, the
        // width falls back to 1.
        final String text = String.format("%0" + Math.max(1, digits) + "d", next);
        mInvisibleTextView.setText(text);
        // A call during a running flip only updates the texts; the running animation's end then
        // copies the same value up.
        if (flipping) {
            mVisibleTextView.setText(text);
            return;
        }
        flipping = true;
        // A pivot at the bottom edge makes the card fold down; the height is 0 until the view is
        // laid out.
        mVisibleTextView.setPivotY(mVisibleTextView.getHeight());
        ObjectAnimator flip = ObjectAnimator.ofFloat(mVisibleTextView, "rotationX", 0f, -90f);
        flip.setDuration(300);
        flip.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mVisibleTextView.setText(mInvisibleTextView.getText());
                // Rotation is reset so the upper card is flat again, now showing the new value.
                mVisibleTextView.setRotationX(0f);
                flipping = false;
            }
        });
        flip.start();
    }
}
