package imagecrop;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.handle.Handle;

/**
 * Provides methods to handle touches that modify the position of a crop {@link Handle}.
 */
public class CropHandles {

    /**
     * Returns the Handle that is within the specified x and y target area.
     *
     * @param x        The x-coordinate of the touch point
     * @param y        The y-coordinate of the touch point
     * @param left     The x-coordinate of the left side of the Crop Window
     * @param top      The y-coordinate of the top of the Crop Window
     * @param right    The x-coordinate of the right side of the Crop Window
     * @param bottom   The y-coordinate of the bottom of the Crop Window
     * @param targetRadius The target area radius in pixels around the touch point.
     * @return Returns the Handle that is within the target area; returns null if
     * none is within the target area.
     */
    public static Handle getTouchHandle(float x, float y, float left, float top, float right, float bottom, float targetRadius) {

        final Handle handle;

        // Corners are tested first, so a touch within range of both a corner and an edge picks the
        // corner. Each corner area is a square, e.g. radius 48 px covers 96x96 px.
        if (isWithinCorner(x, y, left, top, targetRadius)) {

            handle = Handle.TOP_LEFT;

        } else if (isWithinCorner(x, y, right, top, targetRadius)) {

            handle = Handle.TOP_RIGHT;

        } else if (isWithinCorner(x, y, left, bottom, targetRadius)) {

            handle = Handle.BOTTOM_LEFT;

        } else if (isWithinCorner(x, y, right, bottom, targetRadius)) {

            handle = Handle.BOTTOM_RIGHT;

        } else if (isInsideRect(x, y, left, top, right, bottom) && isNotFixed()) {

            // When isNotFixed() is true, a touch inside the window becomes CENTER before any edge
            // test, so edges then respond only to touches on or outside the border.
            handle = Handle.CENTER;

        } else if (isWithinTopOrBottomEdge(x, y, left, right, top, targetRadius)) {

            handle = Handle.TOP;

        } else if (isWithinTopOrBottomEdge(x, y, left, right, bottom, targetRadius)) {

            handle = Handle.BOTTOM;

        } else if (isWithinLeftOrRightEdge(x, y, left, top, bottom, targetRadius)) {

            handle = Handle.LEFT;

        } else if (isWithinLeftOrRightEdge(x, y, right, top, bottom, targetRadius)) {

            handle = Handle.RIGHT;

        } else if (isInsideRect(x, y, left, top, right, bottom) && !isNotFixed()) {

            // Reached only when isNotFixed() is false, so an inside touch that is away from every
            // edge still moves the window.
            handle = Handle.CENTER;

        } else {

            // The touch is outside every target area.
            handle = null;
        }

        return handle;
    }

    private static boolean isNotFixed() {
        return !CropOverlayView.showGuidelines();
    }

    /**
     * Returns the offset from the touch point (x, y) to the position of the
     * given Handle.
     *
     * @param handle The selected Handle
     * @param x      The current x-coordinate of the touch point
     * @param y      The current y-coordinate of the touch point
     * @param left   The x-coordinate of the left side of the Crop Window
     * @param top    The y-coordinate of the top of the Crop Window
     * @param right  The x-coordinate of the right side of the Crop Window
     * @param bottom The y-coordinate of the bottom of the Crop Window
     * @return A Pair instance holding the x- and y-offset, or null if the handle is null
     */

    public static Pair<Float, Float> getHandleDelta(Handle handle, float x, float y, float left, float top, float right, float bottom) {

        // A null handle yields null, not a zero pair, so callers must check the result.
        if (handle == null) {
            return null;
        }

        float touchOffsetX = 0;
        float touchOffsetY = 0;
        // Touch point plus offset gives the handle position. Edge handles keep the other axis at
        // zero.
        switch (handle) {
            case TOP_LEFT:
                touchOffsetX = left - x;
                touchOffsetY = top - y;
                break;
            case TOP_RIGHT:
                touchOffsetX = right - x;
                touchOffsetY = top - y;
                break;
            case BOTTOM_LEFT:
                touchOffsetX = left - x;
                touchOffsetY = bottom - y;
                break;
            case BOTTOM_RIGHT:
                touchOffsetX = right - x;
                touchOffsetY = bottom - y;
                break;
            case LEFT:
                touchOffsetX = left - x;
                touchOffsetY = 0;
                break;
            case TOP:
                touchOffsetX = 0;
                touchOffsetY = top - y;
                break;
            case RIGHT:
                touchOffsetX = right - x;
                touchOffsetY = 0;
                break;
            case BOTTOM:
                touchOffsetX = 0;
                touchOffsetY = bottom - y;
                break;
            case CENTER:
                // Window midpoint, e.g. left 100 and right 300 give centerX 200, so a touch at x
                // 250 has offset -50.
                final float centerX = (right + left) / 2;
                final float centerY = (top + bottom) / 2;
                touchOffsetX = centerX - x;
                touchOffsetY = centerY - y;
                break;
        }

        return new Pair<>(touchOffsetX, touchOffsetY);
    }

    /**
     * Check if the given coordinates are inside the specified rectangle.
     */
    private static boolean isInsideRect(float x, float y, float left, float top, float right, float bottom) {
        // Strict comparisons, so a point exactly on a border is not inside.
        return (x > left) && (x < right) && (y > top) && (y < bottom);
    }

    /**
     * Checks if the given coordinates are within the target area of the corner
     * defined by the cx and cy coordinates.
     */
    private static boolean isWithinCorner(float x, float y, float cx, float cy, float targetRadius) {
        // Both axes are checked against the radius inclusively, which gives a square area, not a
        // circle.
        return (Math.abs(x - cx) <= targetRadius) && (Math.abs(y - cy) <= targetRadius);
    }

    /**
     * Checks if the given coordinates are within the target area of the line
     * defined by y.
     */
    private static boolean isWithinTopOrBottomEdge(float x, float y, float left, float right, float lineY, float targetRadius) {
        // x must lie strictly between the sides; the ends are left to the corner tests, which run
        // first.
        return (x > left) && (x < right) && (Math.abs(y - lineY) <= targetRadius);
    }

    /**
     * Checks if the given coordinates are within the target area of the line
     * defined by x.
     */
    private static boolean isWithinLeftOrRightEdge(float x, float y, float lineX, float top, float bottom, float targetRadius) {
        return (Math.abs(x - lineX) <= targetRadius) && (y > top) && (y < bottom);
    }

    /**
     * Returns the touch target radius of a handle in pixels (24dp).
     */
    public static float getTouchRadiusPx(Context context) {
        // At a display density of 3.0, 24 dp becomes 72 px.
        final float dpTargetRadius = 24.0f;

        // Convert the dps to pixels, based on the display metrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpTargetRadius, context.getResources().getDisplayMetrics());
    }

}
