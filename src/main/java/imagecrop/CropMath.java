package imagecrop;

import android.graphics.Rect;

/**
 * Provides utility methods to perform computations while applying crops to an image.
 */
public class CropMath {

    /**
     * Returns the aspect ratio of a rectangle.
     *
     * @param rect A Rect object whose aspect ratio is computed.
     * @return a float representing the aspect ratio, computed as width/height
     */
    public static float aspectRatio(Rect rect) {
        // Both sides are cast to float, so a 400x300 rect gives 1.333 rather than 1; a zero height
        // gives Infinity or NaN instead of throwing.
        return (float) rect.width() / (float) rect.height();
    }

    public static float slope(float x0, float y0, float x1, float y1) {
        // Change in x over change in y; equal y values give Infinity or NaN.
        return (x1 - x0) / (y1 - y0);
    }

    public static float scaleOffset(float s0, float offs0, float s1, float offs1) {
        return (s1 - s0) / offs1 + offs0;
    }

    public static float inverseScale(float s0, float s1, float scaleOffset) {
        return (s1 - s0) / scaleOffset;
    }

    public static float offsetFrom(float a1, float b1, float a2, float mKMinEdgeSlope) {
        return b1 - mKMinEdgeSlope * (a2 - a1);
    }

    public static float scaleFrom(float b1, float p1, float p2, float mKMinEdgeSlope) {
        return mKMinEdgeSlope * (p2 - p1) + b1;
    }

    public static float reverseScale(float b1, float p1, float b2, float mKMinEdgeSlope) {
        return b2 - (p1 - b1) / mKMinEdgeSlope;
    }

    public static float scaleDelta(float f, float i, float scale) {
        return scale * (i - f);
    }
}
