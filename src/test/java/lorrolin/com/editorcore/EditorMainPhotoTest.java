package lorrolin.com.editorcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.lorrolin.common.StoreManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorMainPhotoTest {

    /** A photo of w×h, red on its left half and blue on its right. */
    static Bitmap photo(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        for (int x = w / 2; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, Color.BLUE);
            }
        }
        return b;
    }

    /** Opens the editor the way the home screen does, on a photo file of w×h. */
    public static EditorMainPhoto openOnPhotoFile(int w, int h) throws Exception {
        return openOnPhoto(photo(w, h));
    }

    /** Opens the editor the way the home screen does, on the photo saved as a file. */
    public static EditorMainPhoto openOnPhoto(Bitmap photo) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EditorMainPhoto.startFromCamera(home, file.getAbsolutePath());
        return next(home, EditorMainPhoto.class);
    }

    /** Brings up the activity of the given type that from has just started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Bitmap shown(EditorMainPhoto editor) {
        return ((IBitmapDrawable) editor.getImageViewCenter().getDrawable()).getBitmap();
    }

    @Test
    public void opensPhotoFileScaledAndStoresOriginal() throws Exception {
        EditorMainPhoto editor = openOnPhotoFile(1600, 1000);
        Bitmap shown = shown(editor);
        assertEquals(EditorMainPhoto.IMAGE_SIZE, shown.getWidth());
        assertEquals(750, shown.getHeight());
        assertSame(shown, StoreManager.getCurrentOriginalBitmap(editor));
        assertSame(shown, StoreManager.getCurrentEffecdedBitmap(editor));
    }

    @Test
    public void rotateTurnsCurrentAndOriginal() throws Exception {
        EditorMainPhoto editor = openOnPhotoFile(800, 600);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_rotate));
        Bitmap current = StoreManager.getCurrentBitmap(editor);
        Bitmap original = StoreManager.getCurrentOriginalBitmap(editor);
        assertEquals(600, current.getWidth());
        assertEquals(800, current.getHeight());
        assertEquals(600, original.getWidth());
        assertEquals(800, original.getHeight());
        // Turned counter-clockwise: the blue right half is now on top.
        int top = current.getPixel(300, 10);
        assertTrue(Color.blue(top) > 200 && Color.red(top) < 60);
        assertEquals(600, shown(editor).getWidth());
    }

    @Test
    public void backAsksToSaveNoLeavesCancelStays() throws Exception {
        EditorMainPhoto editor = openOnPhotoFile(400, 300);
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void opensGalleryImageById() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo(500, 400).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes.toByteArray()));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EditorMainPhoto.startFromHome(home, 42L);
        EditorMainPhoto editor = Robolectric.buildActivity(EditorMainPhoto.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Bitmap shown = shown(editor);
        assertNotNull(shown);
        assertEquals(500, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(10, 10));
        assertEquals(Long.valueOf(42), StoreManager.pictureID2);

        // A picture that cannot be read leaves the editor without one, and rotate does nothing.
        EditorMainPhoto.startFromHome(home, 43L);
        EditorMainPhoto empty = Robolectric.buildActivity(EditorMainPhoto.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.action_rotate));
        assertNull(empty.bitmap);
    }
}
