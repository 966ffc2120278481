/*
 * Plays an animated GIF from a raw resource through android.graphics.Movie, sized and centred
 * inside the view. onMeasure picks one scale that fits the movie to the size limits, and onLayout
 * centres the scaled frame. While not paused, onDraw works out the frame from the uptime clock,
 * draws it and asks for the next frame, but only while the visible flag is set. The screen and
 * visibility callbacks keep that flag current. play also starts a five-tick, one-second countdown,
 * and at its end the three views from setRelatedViews are swapped and the animation pauses.
 */
package com.garmelix.doorbell.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.dravivia.garmelix.R;

public class GifView extends View {

    private Movie movie;
    private int gifResource;
    private volatile boolean paused;
    private boolean visible = true;

    private float scale;
    private int movieWidth;
    private int movieHeight;
    private long movieStart;
    private int movieTime;

    private float offsetX;
    private float offsetY;
    /**
     * Created while the view is constructed, so it posts to the looper of the thread that builds
     * the view.
     */
    Handler handler = new Handler();
    private View doneView;
    private int countdown=5;

    private View promptView;
    private View readyView;

    /**
     * Scaling the canvas also scales the draw position, so the offsets, which are in view pixels,
     * are divided by scale to land in the right place.
     */
    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX/scale, offsetY/scale);
        canvas.restore();
    }

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void refreshFrame() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Forces software rendering for this view, so Movie draws on a software-backed canvas.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                com.garmelix.doorbell.R.styleable.GifView, defStyle, R.style.Widget_GifView);
        // -1 means no GIF was set and movie stays null.
        gifResource = typedArray.getResourceId(R.styleable.GifView_gif, -1);
        paused = typedArray.getBoolean(R.styleable.GifView_paused, false);
        typedArray.recycle();

        if(gifResource != -1) {
            movie = decodeGif(gifResource);
        }
    }

    /**
     * The stream is closed whether or not decoding throws, and a failure while closing is ignored.
     */
    private Movie decodeGif(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A movieStart of 0 marks the first frame. After that, the elapsed time wraps on the movie
     * length. For example, with a start at 1000, now at 3700 and a duration of 1200, movieTime is
     * 2700 % 1200 = 300. A reported duration of 0 is replaced with 500 so the modulo never divides
     * by zero.
     */
    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();

        if (movieStart == 0) {   // first time
            movieStart = now;
        }

        int duration = movie.duration();
        if (duration == 0) {
            duration = 500;
        }
        movieTime = (int) ((now - movieStart) % duration);
    }

    /**
     * Each tick posts the next one a second later, so from countdown 5 the views switch about five
     * seconds after the first call. promptView, doneView and readyView must be set by then.
     */
    public void startCountdown(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                if(countdown>0) {
                    startCountdown();
                }else{
                    promptView.setVisibility(INVISIBLE);
                    doneView.setVisibility(VISIBLE);
                    readyView.setVisibility(INVISIBLE);
                    pause();
                }
            }
        },1000L);
    }

    public int getGifResource() {
        return gifResource;
    }

    public void pause() {
        if(!paused) {
            paused = true;
            invalidate();
        }
    }

    public void play() {
        if (paused) {
            paused = false;
            // Moving the start back by the frozen movieTime resumes from the frame where pause
            // stopped. For example, paused at 300 ms and resumed at uptime 9000, the next frame is
            // computed from a start of 8700.
            movieStart = SystemClock.uptimeMillis() - movieTime;
            invalidate();
            // The countdown only runs once setRelatedViews has been called.
            if(readyView!=null){
                countdown=5;
                startCountdown();
            }
        }
    }
    public void setRelatedViews(View readyView,View doneView,View promptView){
        this.readyView=readyView;
        this.doneView=doneView;
        this.promptView=promptView;
        readyView.setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(movie!=null) {
            if (!paused) {
                updateMovieTime();
                drawMovie(canvas);
                refreshFrame();
            } else {
                drawMovie(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The layout size can exceed the scaled movie when the parent forces it, and these offsets
        // centre the frame. Negative values shift it left or up.
        offsetX = (getWidth() - movieWidth) / 2f;
        offsetY = (getHeight() - movieHeight) / 2f;
        visible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            float scaleH = 1f;
            float scaleW = 1f;
            //measure mode for layout_width and layout_height are different,
            // so we need to handle them separately,
            // then use the larger of scaleH and scaleW.
            int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);

            if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                scaleW = (float) movieWidth / (float) maximumWidth;
            }
            int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
            if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                scaleH = (float) movieHeight / (float) maximumHeight;
            }
            scale = 1f / Math.max(scaleH, scaleW);

            this.movieWidth = (int) (movieWidth * scale);
            this.movieHeight = (int) (movieHeight * scale);
            setMeasuredDimension(this.movieWidth, this.movieHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        refreshFrame();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        refreshFrame();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        refreshFrame();
    }

    /**
     * Decoding happens at once on the calling thread. requestLayout makes onMeasure and onLayout
     * recompute the scale and offsets for the new movie's size.
     */
    public void setGifResource(int gifResource) {
        this.gifResource = gifResource;
        movie = decodeGif(gifResource);
        requestLayout();
    }
}
