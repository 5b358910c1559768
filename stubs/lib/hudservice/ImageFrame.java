// Stand-in for the camera frame of the glasses' USB service app.
package lib.hudservice;

import android.graphics.Bitmap;

public class ImageFrame {
    private final Bitmap imageBitmap;

    public ImageFrame(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }
}
