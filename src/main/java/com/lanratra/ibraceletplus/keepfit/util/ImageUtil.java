/*
 * Captures an activity's window as a bitmap, draws a second bitmap over a copy of it, and writes
 * bitmaps out as JPEG files.
 */
package com.lanratra.ibraceletplus.keepfit.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** What the activity's window shows now. */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the width or height is 0, which is the case before the
        // window has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The screen with the overlay drawn over it, top pixels below its top edge. */
    public static Bitmap combineBitmap(Bitmap screen, Bitmap overlay, int top) {
        // Drawing needs a mutable bitmap, so the work is done on a copy and screen is left
        // unchanged.
        Bitmap bitmap = screen.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(bitmap).drawBitmap(overlay, 0, top, null);
        return bitmap;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90 has no alpha channel, so transparent pixels are not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failure is only printed; the caller cannot tell whether the file was written.
            e.printStackTrace();
        }
    }
}
