package imagecrop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Fits an image within a container.
 */
public class ImageFit {

    /**
     * Fits an image of given width and height within the bounds of a (rectangular) container and provides the Rect
     * representing where the bitmap would be.
     *
     * @param bitmap    Image to fit
     * @param container Container for image
     * @return {@code android.graphics.Rect Rect} bounding the image (at centre of container)
     */
    public static Rect fitBitmapToView(Bitmap bitmap, View container) {
        return computeFitRect(bitmap.getWidth(), bitmap.getHeight(), container.getWidth(), container.getHeight());
    }

    /**
     * Fits an image of given width and height within the bounds of a (rectangular) container and provides the Rect
     * representing where the bitmap would be.
     *
     * @param imageWidth  Width of image
     * @param imageHeight Height of image
     * @param layoutWidth Width of container
     * @param layoutHeight Height of container
     * @return {@code android.graphics.Rect Rect} bounding the image (at centre of container)
     */
    public static Rect fitRect(int imageWidth, int imageHeight, int layoutWidth, int layoutHeight) {
        return computeFitRect(imageWidth, imageHeight, layoutWidth, layoutHeight);
    }

    /**
     * Only ever shrinks, keeping the aspect ratio. An image that already fits both dimensions
     * keeps its size and is centred.
     */
    private static Rect computeFitRect(int width, int height, int layoutWidth, int layoutHeight) {
        Rect result = null;

        // Infinite scalars to begin with
        double rw = Double.POSITIVE_INFINITY;
        double rh = Double.POSITIVE_INFINITY;

        // See what scalar is needed to reduce image to container dimensions
        if (layoutWidth < width) {
            // rw stays infinite when the width already fits, so it never wins the comparison
            // below.
            rw = layoutWidth / (double) width;
        }
        if (layoutHeight < height) {
            rh = layoutHeight / (double) height;
        }

        double scaledWidth = 0, scaledHeight = 0;

        if (rw == Double.POSITIVE_INFINITY && rh == Double.POSITIVE_INFINITY) {
            // Neither dimension reduced image so image left same size
            scaledWidth = width;
            scaledHeight = height;
        } else if (rw <= rh) {
            // width needs the stronger reduction, so scale it to the container and height by the same factor
            // i.e. scaledWidth/scaledHeight == width/height
            scaledWidth = layoutWidth;
            // e.g. a 2000x1000 image in a 1000x800 container: rw is 0.5 and rh is infinite, so the
            // result is 1000x500.
            scaledHeight = height * scaledWidth / width;
        } else {
            // height needs the stronger reduction, so scale it to the container and width by the same factor
            // i.e. scaledWidth/scaledHeight == width/height
            scaledHeight = layoutHeight;
            scaledWidth = width * scaledHeight / height;
        }

        final int roundedSize;
        final int left;
        final int top;
        final int right;
        final int bottom;

        // Exact double comparison. It matches because the branch above assigned the layout value
        // directly.
        if (scaledWidth == layoutWidth) {
            // fills the width, centred vertically
            left = 0;
            roundedSize = (int) Math.ceil(scaledHeight);
            // For the 1000x500 example, top is round(150) = 150 and bottom is 650. Size is rounded
            // up and the offset rounded, so an edge can pass the container by one pixel.
            top = (int) Math.round((layoutHeight - scaledHeight) / 2.0);
            right = (int) Math.ceil(scaledWidth);
            bottom = top + roundedSize;
            result = new Rect(left, top, right, bottom);
        } else if (scaledHeight == layoutHeight) {
            // fills the height, centred horizontally
            roundedSize = (int) Math.ceil(scaledWidth);
            top = 0;
            left = (int) Math.round((layoutWidth - scaledWidth) / 2.0);
            right = left + roundedSize;
            bottom = (int) Math.ceil(scaledHeight);
            result = new Rect(left, top, right, bottom);
        } else {
            // Neither side fills the container. A 200x100 image in 1000x800 gives Rect(400, 350,
            // 600, 450).
            left = (int) Math.round((layoutWidth - scaledWidth) / 2.0);
            top = (int) Math.round((layoutHeight - scaledHeight) / 2.0);
            roundedSize = (int) Math.ceil(scaledWidth);
            right = left + roundedSize;
            final int roundedHeight = (int) Math.ceil(scaledHeight);
            bottom = top + roundedHeight;
            result = new Rect(left, top, right, bottom);
        }
        return result;
    }
}
