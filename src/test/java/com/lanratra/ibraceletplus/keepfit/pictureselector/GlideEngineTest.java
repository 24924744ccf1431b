/*
 * Checks the picture-selector image loader built on Glide. Each load method runs against a real
 * PNG or GIF file in the cache directory, and the drawable that lands in the ImageView shows which
 * size, transformation or decoder was applied. Pause and resume are checked against Glide's
 * request manager for the same activity. ImageLoaderUtils.assertValidRequest is expected to accept
 * the application and a live activity, and to reject finishing, wrapped-finishing and destroyed
 * ones.
 */
package com.lanratra.ibraceletplus.keepfit.pictureselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class GlideEngineTest {

    /**
     * JUnit creates a new test instance per test method, so finishing this activity in one test
     * does not affect the others.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The shared shape lets method references to GlideEngine's (context, url, imageView) loaders
     * go through one helper; the sized loader, whose arguments come in a different order, is
     * adapted with a lambda.
     */
    private interface Job {
        void load(GlideEngine engine, Activity activity, String url, ImageView imageView);
    }

    private Drawable load(Job job, File file) throws InterruptedException {
        ImageView imageView = new ImageView(activity);
        // Fixed layout params give Glide a target size even though the view is never laid out.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        job.load(GlideEngine.createGlideEngine(), activity, file.getPath(), imageView);
        // Glide decodes on its own threads and posts the result to the main looper.
        for (int i = 0; i < 300 && imageView.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return imageView.getDrawable();
    }

    @Test
    public void loadsFilesIntoImageViews() throws Exception {
        File png = new File(activity.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The source bitmap is 40 x 20 px, which makes the size checks below informative.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File gif = new File(activity.getCacheDir(), "a.gif");
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));

        assertTrue(load(GlideEngine::loadImage, png) instanceof BitmapDrawable);
        // The source is 40 px wide and the view 100 px, yet 200 px is expected, so the grid loader
        // applies its own size.
        assertEquals(200, load(GlideEngine::loadGridImage, png).getIntrinsicWidth());
        // Folder and album-cover loads are expected to produce rounded bitmaps.
        assertTrue(load(GlideEngine::loadFolderImage, png) instanceof RoundedBitmapDrawable);
        assertTrue(load(GlideEngine::loadAlbumCover, png) instanceof RoundedBitmapDrawable);
        // An explicit 20 x 10 override is expected to set the drawable's intrinsic size exactly.
        Drawable sized = load((engine, context, url, view) -> engine.loadImage(context, view, url, 20, 10), png);
        assertEquals(20, sized.getIntrinsicWidth());
        assertEquals(10, sized.getIntrinsicHeight());
        // The GIF loader must produce a GifDrawable, and this file is expected to have one frame.
        assertEquals(1, ((GifDrawable) load(GlideEngine::loadAsGifImage, gif)).getFrameCount());
    }

    @Test
    public void pausesAndResumesRequests() {
        GlideEngine.createGlideEngine().pauseRequests(activity);
        // Glide.with(activity) returns the request manager the engine paused.
        assertTrue(Glide.with(activity).isPaused());
        GlideEngine.createGlideEngine().resumeRequests(activity);
        assertFalse(Glide.with(activity).isPaused());
    }

    @Test
    public void requestsAreValidOnlyForLiveActivities() {
        assertTrue(ImageLoaderUtils.assertValidRequest(RuntimeEnvironment.getApplication()));
        assertTrue(ImageLoaderUtils.assertValidRequest(activity));
        activity.finish();
        assertFalse(ImageLoaderUtils.assertValidRequest(activity));
        // A ContextWrapper around the finished activity is rejected too.
        assertFalse(ImageLoaderUtils.assertValidRequest(new ContextWrapper(activity)));
        Activity destroyed = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        // A destroyed activity is not finishing, so this case checks that the destroyed state
        // alone causes rejection.
        assertFalse(destroyed.isFinishing());
        assertFalse(ImageLoaderUtils.assertValidRequest(destroyed));
    }
}
