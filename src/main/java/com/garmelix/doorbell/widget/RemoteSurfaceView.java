/*
 * Shows a joystick-style control on a transparent surface: a bitmap drawn in a square around the
 * center, with a translucent red dot that follows the finger. surfaceCreated derives the center,
 * orbit radius and dot size from the view size, loads the bitmap, and starts a thread that calls
 * drawFrame about every 50 ms while running is true. surfaceDestroyed clears the flag and waits
 * for that thread. Touch events on the UI thread only update dotX and dotY, which the drawing
 * thread reads on its next frame; releasing the finger returns the dot to the center.
 */
package com.garmelix.doorbell.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravivia.garmelix.R;

public class RemoteSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable{
    private float density;
    private SurfaceHolder holder;
    private Canvas canvas;
    private Paint paint;
    /**
     * Declared volatile so the draw loop sees the false written on the UI thread and stops.
     */
    private volatile boolean running;// 是否在执行
    private Thread drawThread;

    public RemoteSurfaceView(Context context) {
        super(context);

        density = getResources().getDisplayMetrics().density;

        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Placing the surface above the window and making its format transparent lets the window
        // behind it show through.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public void drawFrame() {
        try {
            // lockCanvas can return null when the surface is not available; the resulting
            // exception skips the frame, and unlocking happens only for a real canvas.
            canvas = holder.lockCanvas();
            canvas.drawColor( getResources().getColor(R.color.white));
            /**
             *
             * 绘制遥控区域
             */
            Rect srcRect = new Rect(0,0,logoBitmap.getWidth(),logoBitmap.getHeight());
            // A square with sides of twice orbitRadius around the center. Example: a
            // 400-pixel-wide view gives center 200, orbit 100, and x from 100 to 300.
            Rect orbitDstRect = new Rect(centerX-orbitRadius,centerY-orbitRadius,
                    centerX+orbitRadius,centerY+orbitRadius);
            renderer.draw(canvas,paint,srcRect,orbitDstRect);

            /**
             * 绘制移动控制按钮
             */
            paint.setColor(0x70ff0000);
            // The dot is drawn after the bitmap so it sits on top; the color is set on every
            // frame.
            canvas.drawCircle(dotX, dotY, dotRadius,paint);
        } catch (Exception e) {
            // a failed frame is skipped
        } finally {
            try {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the direction of the vector from the first point to the second in radians. acos
     * gives a value from 0 to π, and the sign is flipped when the second point is higher on
     * screen. Example: from (200,200) to (200,100), a is 100, acos(0) is π/2, and the result is
     * -π/2. Equal points would make a zero.
     */
    public float angleBetween(float x1, float y1, float x2, float y2)
    {
        double c = Math.pow(x2 - x1, 2);
        double b = Math.pow(y1 - y2, 2);
        float a = (float)Math.sqrt( b + c);
        float r = (float) Math.acos( (x2 - x1) / a );

        if (y2 < y1) {
            r = -r;
        }

        return r;
    }

    /**
     * Converts polar to screen coordinates. Example: -π/2 with an orbit of 100 around (200,200)
     * puts the dot at (200,100).
     */
    public void setDotPosition(float cx, float cy, float orbit, double radians) {
        dotX = cx + (float)(orbit * Math.cos(radians));
        dotY = cy + (float)(orbit * Math.sin(radians));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Uses touch coordinates truncated to int. angleBetween runs only when this distance
            // exceeds orbitRadius, so it never receives the center itself.
            double distance = Math.sqrt(
                    Math.pow(centerX - (int) event.getX(), 2) + Math.pow(centerY - (int) event.getY(), 2) );
            // The angle path runs for a touch beyond orbitRadius and keeps the dot on the orbit.
            // A touch inside the orbit puts the dot under the finger.
            if (distance > orbitRadius) {
                float radians = angleBetween(centerX, centerY, event.getX(), event.getY());
                setDotPosition(centerX, centerY, orbitRadius, radians);
            } else {
                dotX = (int) event.getX();
                dotY = (int) event.getY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            dotX = centerX;
            dotY = centerY;
        }

        // Returning true keeps MOVE and UP events arriving so the dot can follow the finger and
        // then recenter.
        return true;
    }

    private BitmapDrawer renderer;
    private Bitmap logoBitmap;
    private int centerX = 0;
    private int centerY = 0;
    private int orbitRadius = 0;
    private float dotX = 0;
    private float dotY = 0;
    private float dotRadius = 0;

    @Override
    public void run() {
        while(running) {
            drawFrame();
            try {
                // The pause caps drawing at about 20 frames per second, plus the time each frame
                // takes to draw.
                Thread.sleep(50);
            } catch (Exception e) {
             e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int width = getWidth();
        int height = getHeight();

        centerX = width / 2;
        centerY = height / 2;
        // Both the orbit and the dot size come from the width alone. Example: a width of 400 gives
        // an orbit of 100 and a dot radius of 50.
        orbitRadius = centerX/2;

        dotX = centerX;
        dotY = centerY;
        dotRadius = centerX/4;

        logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_login_logo);
        renderer = new BitmapDrawer(logoBitmap);

        // 定义子线程
        drawThread = new Thread(this);
        // 设置循环标记
        running = true;

        // Started only after every field drawFrame reads has been set.
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 设置不执行
        running = false;
        try {
            // Waiting here keeps the thread from drawing after the surface is gone; on
            // interruption the interrupt flag is restored.
            drawThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }


}
