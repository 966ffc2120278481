/*
 * A VideoView that takes all the space its parent allows instead of keeping the video's aspect
 * ratio. getDefaultSize with 0 returns the spec size under EXACTLY or AT_MOST and 0 under
 * UNSPECIFIED, so the video stretches to fill that box. The key and prepared-listener overrides
 * only pass through to VideoView.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MyVideoView.getDefaultSize(0, widthMeasureSpec);
        int height = MyVideoView.getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }
}
