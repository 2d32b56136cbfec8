/*
 * Robolectric tests with native graphics drive the neon effects screen end to end. Each test opens
 * the editor on a synthetic photo, taps the neon icon and waits until the background cut-out hides
 * the progress bar. It then taps effect or sticker rows, sends touch gestures, or accepts or
 * cancels. Results are checked by reading pixels of the preview or of the editor that comes back.
 * Rows 29 and 72 load from a local BackendServer started on the port in AppConfig.HOST. The touch
 * helpers map photo pixels to view coordinates through the image matrix.
 */
package com.lorrolin.neoneffectsmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolin.common.AppConfig;
import com.lorrolin.common.StoreManager;
import com.lorrolin.neoneffectsmodule.activity.NeonEffectsActivity;
import com.lorrolin.neoneffectsmodule.view.StickerItem;
import com.lorrolin.neoneffectsmodule.view.StickerView;
import com.lorrolin.socialnetwork.R;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.editorcore.EditorMainPhotoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeonEffectsActivityTest {
    /**
     * Two clearly different colours, so any sampled pixel shows whether it came from the
     * background, the person or an effect layer.
     */
    static final int GREY = Color.rgb(128, 128, 128), PERSON = Color.rgb(20, 200, 40);

    /**
     * Runs the tasks queued on the paused main looper, which is where work posted back from
     * background threads lands.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 3000 times at 10 ms, about 30 seconds, running the looper each round. If the
     * condition is still false, the final assertTrue fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The editor on a 600×600 grey photo with a green person in its middle third. */
    static EditorMainPhoto openEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        Paint paint = new Paint();
        paint.setColor(PERSON);
        // Pixels 200..400 on each axis are the middle third of 600, so (300,300) is person and
        // (20,20) is background.
        new Canvas(photo).drawRect(200, 200, 400, 400, paint);
        return EditorMainPhotoTest.openOnPhoto(photo);
    }

    /** Taps the editor's neon icon and waits for the cut-out. */
    static NeonEffectsActivity openNeon(EditorMainPhoto editor) throws Exception {
        // modules_list: drip, text, neon; each icon is tagged with its index.
        editor.findViewById(R.id.table_row).findViewWithTag("2").performClick();
        NeonEffectsActivity neon = EditorMainPhotoTest.next(editor, NeonEffectsActivity.class);
        // The cut-out runs off the UI thread, and the progress bar going GONE is the sign it has
        // finished.
        waitFor(() -> neon.findViewById(R.id.crop_progress_bar).getVisibility() == View.GONE);
        return neon;
    }

    static void tapRow(NeonEffectsActivity neon, int position) {
        RecyclerView rows = neon.findViewById(R.id.rvNeonFilters);
        // A fresh holder is created and bound rather than taken from the screen, so rows far
        // outside the visible list, such as 29 or 72, can be clicked.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    static Bitmap preview(NeonEffectsActivity neon) {
        return ((BitmapDrawable) ((ImageView) neon.findViewById(R.id.mainImage)).getDrawable()).getBitmap();
    }

    static Bitmap shown(EditorMainPhoto editor) {
        return ((IBitmapDrawable) editor.getImageViewCenter().getDrawable()).getBitmap();
    }

    static int assetColour(String name) throws Exception {
        // Samples the asset's colour at (200,200), which lands on the layer's drawn part once the
        // 400×400 layer is centred on the photo.
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(name)).getPixel(200, 200);
    }

    static Bitmap fetch(String name) throws Exception {
        // Fetches the same backend file the screen loads, so expected and shown colours come from
        // identical pixels.
        try (InputStream in = new URL(AppConfig.HOST + "data/neon/front_back/" + name).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Sends a gesture to the preview; points are in photo pixels, each row one event's pointers. */
    static void touch(NeonEffectsActivity neon, int action, float... xy) {
        ImageView view = neon.findViewById(R.id.mainImage);
        // The copy protects the caller's varargs array, because mapPoints rewrites its argument in
        // place.
        float[] points = xy.clone();
        view.getImageMatrix().mapPoints(points);
        touchView(view, action, points);
    }

    /** Sends a touch to a view at the given view coordinates. */
    public static void touchView(View view, int action, float... points) {
        // Each x,y pair is one pointer, so n is half the number of floats.
        int n = points.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0..n-1 in argument order, matching the pointer index used in
            // ACTION_POINTER_DOWN.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state, button state, device, edge flags,
        // source and flags are 0, with a precision of 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void neonIconOpensOriginalPhotoAndCutsOut() throws Exception {
        NeonEffectsActivity neon = openNeon(openEditor());
        Bitmap original = StoreManager.getCurrentOriginalBitmap(neon);
        ImageView center = neon.findViewById(R.id.imageViewCenter);
        // Both views must hold the very same original bitmap object, not a copy.
        assertSame(original, ((IBitmapDrawable) center.getDrawable()).getBitmap());
        assertSame(original, preview(neon));
        Bitmap cut = StoreManager.getCurrentCropedBitmap(neon);
        // The person pixel survives the cut-out, and the background corner becomes fully
        // transparent.
        assertEquals(PERSON, cut.getPixel(300, 300));
        assertEquals(0, Color.alpha(cut.getPixel(20, 20)));
    }

    @Test
    public void effectDrawsBackLayerPersonFrontLayer() throws Exception {
        NeonEffectsActivity neon = openNeon(openEditor());
        tapRow(neon, 1);
        final Bitmap result = preview(neon);
        // The 400×400 layers are centred: the back disc spans 100..500, the front band rows 260..340.
        assertEquals(assetColour("neon1_back.png"), result.getPixel(300, 150));
        // Row 220 is inside the back disc and the person but above the front band, so the person
        // is drawn over the back layer.
        assertEquals(PERSON, result.getPixel(300, 220));
        assertEquals(assetColour("neon1_front.png"), result.getPixel(300, 300));
        assertEquals(GREY, result.getPixel(20, 20));

        // Row 29: a front and back layer pair from the backend, 800×800, so offset by -100.
        backend.BackendServer.startOnce(URI.create(AppConfig.HOST).getPort());
        tapRow(neon, 29);
        // Remote layers load asynchronously, so the test waits for the preview to differ from row
        // 1's result.
        waitFor(() -> !preview(neon).sameAs(result));
        Bitmap remote = preview(neon);
        // The 800×800 layer is centred on the 600 photo, so photo (300,150) reads layer (400,250)
        // and photo (300,390) reads layer (400,490).
        assertEquals(fetch("back_5.png").getPixel(400, 250), remote.getPixel(300, 150));
        assertEquals(PERSON, remote.getPixel(300, 300));
        assertEquals(fetch("front_5.png").getPixel(400, 490), remote.getPixel(300, 390));

        // Row 0 removes the effect, leaving the grey background and the person.
        tapRow(neon, 0);
        Bitmap none = preview(neon);
        assertEquals(GREY, none.getPixel(300, 150));
        assertEquals(PERSON, none.getPixel(300, 300));
    }

    @Test
    public void dragMovesAndPinchScalesTheEffect() throws Exception {
        NeonEffectsActivity neon = openNeon(openEditor());
        tapRow(neon, 1);
        int back = assetColour("neon1_back.png");
        // 50 px down: the back disc now spans rows 150..550.
        touch(neon, MotionEvent.ACTION_DOWN, 300, 150);
        touch(neon, MotionEvent.ACTION_MOVE, 300, 200);
        touch(neon, MotionEvent.ACTION_UP, 300, 200);
        Bitmap result = preview(neon);
        // Row 120 is now above the disc and shows grey, while row 530 is inside 150..550.
        assertEquals(GREY, result.getPixel(300, 120));
        assertEquals(back, result.getPixel(300, 530));

        // Fingers spread from 100 to 200 px apart about (300, 350): the disc doubles about its centre.
        touch(neon, MotionEvent.ACTION_DOWN, 300, 300);
        // Pointer index 1 is packed into the action's index bits to mark the second finger going
        // down.
        touch(neon, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 300, 300, 400);
        touch(neon, MotionEvent.ACTION_MOVE, 300, 250, 300, 450);
        result = preview(neon);
        assertEquals(back, result.getPixel(20, 200));
        assertEquals(back, result.getPixel(580, 200));
    }

    @Test
    public void stickerFromBackendIsMovedRotatedResizedAndDeleted() throws Exception {
        NeonEffectsActivity neon = openNeon(openEditor());
        backend.BackendServer.startOnce(URI.create(AppConfig.HOST).getPort());
        // Row 72: the first sticker, newSticker2 from the backend.
        tapRow(neon, 72);
        StickerView stickers = neon.findViewById(R.id.sticker_panel);
        // The sticker image arrives from the backend asynchronously, so the test waits until the
        // bank holds it.
        waitFor(() -> stickers.getBank().size() == 1);
        StickerItem sticker = stickers.getBank().values().iterator().next();
        // A copy is taken because the sticker's frame is changed in place by the drag.
        RectF frame = new RectF(sticker.frame);
        drag(stickers, frame.centerX(), frame.centerY(), 20, 10);
        assertEquals(frame.left + 20, sticker.frame.left, 0.01f);
        assertEquals(frame.top + 10, sticker.frame.top, 0.01f);

        drag(stickers, sticker.rotateMirrorRect.centerX(), sticker.rotateMirrorRect.centerY(), 0, 40);
        float[] values = new float[9];
        sticker.matrix.getValues(values);
        // A non-zero MSKEW_Y shows that pulling the rotate handle 40 px down turned the sticker.
        assertTrue(values[Matrix.MSKEW_Y] > 0.1f);
        // A rotate step that ends on the centre turns nothing and leaves the handle where it was.
        RectF rotate = new RectF(sticker.rotateMirrorRect);
        drag(stickers, rotate.centerX(), rotate.centerY(), sticker.frame.centerX() - rotate.centerX(), sticker.frame.centerY() - rotate.centerY());
        sticker.matrix.getValues(values);
        assertTrue(values[Matrix.MSKEW_Y] > 0.1f);
        assertEquals(rotate.centerX(), sticker.rotateMirrorRect.centerX(), 0.01f);
        assertEquals(rotate.centerY(), sticker.rotateMirrorRect.centerY(), 0.01f);

        float width = sticker.frame.width();
        drag(stickers, sticker.resizeMirrorRect.centerX(), sticker.resizeMirrorRect.centerY(), 30, 30);
        // Pulling the resize handle 30 px outward on each axis must grow the width by more than
        // 10%.
        assertTrue(sticker.frame.width() > width * 1.1f);

        // A zero-length drag is a tap on the delete handle, and it empties the bank.
        drag(stickers, sticker.deleteMirrorRect.centerX(), sticker.deleteMirrorRect.centerY(), 0, 0);
        assertTrue(stickers.getBank().isEmpty());
    }

    /**
     * One down, one move and one up, so a gesture has exactly one movement step.
     */
    static void drag(View view, float x, float y, float dx, float dy) {
        touchView(view, MotionEvent.ACTION_DOWN, x, y);
        touchView(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touchView(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void acceptReturnsCompositeCloseLeavesPhoto() throws Exception {
        NeonEffectsActivity neon = openNeon(openEditor());
        tapRow(neon, 1);
        Bitmap result = preview(neon);
        neon.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept_neon));
        // Accepting saves in the background and then starts the editor, so the test waits for that
        // start.
        waitFor(() -> shadowOf(neon).peekNextStartedActivity() != null);
        EditorMainPhoto editor = EditorMainPhotoTest.next(neon, EditorMainPhoto.class);
        assertTrue(neon.isFinishing());
        assertTrue(shown(editor).sameAs(result));
        // After accept, the editor's current bitmap and its effected bitmap are one and the same
        // object.
        assertSame(StoreManager.getCurrentBitmap(editor), StoreManager.getCurrentEffecdedBitmap(editor));

        Bitmap before = shown(editor);
        NeonEffectsActivity again = openNeon(editor);
        tapRow(again, 1);
        // Back with an effect applied opens a confirmation dialog. Its positive button leaves the
        // screen without applying the effect, so the editor still shows the earlier photo.
        again.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor = EditorMainPhotoTest.next(again, EditorMainPhoto.class);
        assertTrue(shown(editor).sameAs(before));
    }
}
