/*
 * Drives the drip module under Robolectric. A drawn photo is opened in the editor, the drip icon
 * is tapped to start DripEffectActivity, and openDrip polls until that activity's cut-out bitmap
 * exists. Tests then tap drip and brush rows, drag and pinch on the preview, and accept or
 * discard. They compare preview bitmaps with earlier snapshots and with what the editor shows once
 * it is back. Touches come from the neon module's touchView, activity hand-offs from
 * EditorMainPhotoTest.next, and one brush is fetched from the backend server.
 */
package com.zaldevia.dripeffectmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.lorrolin.neoneffectsmodule.NeonEffectsActivityTest.touchView;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorrolin.common.AppConfig;
import com.lorrolin.common.StoreManager;
import com.zaldevia.dripeffectmodule.R;
import com.zaldevia.dripeffectmodule.utils.BitmapUtils;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.editorcore.EditorMainPhotoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DripEffectActivityTest {

    /** Opens the editor on a photo file: a dark figure standing on a light background. */
    private static EditorMainPhoto openEditor() throws Exception {
        // The photo is 120 by 160 with a light background. A dark rectangle 40 wide and 120 tall
        // runs from x 40 to 80 and from y 40 to the bottom edge, and the cut-out checks measure
        // against it.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 220, 240));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(120, 40, 20));
        new Canvas(photo).drawRect(40, 40, 80, 160, paint);
        return EditorMainPhotoTest.openOnPhoto(photo);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapDripIcon(EditorMainPhoto editor) {
        // The icon is matched by its label, the first entry of module_drip, rather than by its
        // place in the row.
        String title = editor.getResources().getStringArray(R.array.module_drip)[0];
        ViewGroup row = editor.findViewById(R.id.table_row);
        for (int i = 0; i < row.getChildCount(); i++) {
            View icon = row.getChildAt(i);
            if (title.equals(((TextView) icon.findViewById(R.id.module_icon_text)).getText().toString())) {
                icon.performClick();
            }
        }
    }

    /** Opens the drip screen from the editor and waits for the cut-out. */
    private static DripEffectActivity openDrip() throws Exception {
        EditorMainPhoto editor = openEditor();
        tapDripIcon(editor);
        // Opening a module finishes the editor, so its next started activity is the drip screen.
        assertTrue(editor.isFinishing());
        DripEffectActivity drip = EditorMainPhotoTest.next(editor, DripEffectActivity.class);
        // The cut-out is made in the background, so this polls up to 500 rounds of 10 ms and idles
        // the main looper so that the result can be posted.
        for (int i = 0; i < 500 && drip.croppedBitmap == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return drip;
    }

    private static Bitmap preview(DripEffectActivity drip) {
        return ((BitmapDrawable) drip.mainImageView.getDrawable()).getBitmap();
    }

    private static Bitmap shown(EditorMainPhoto editor) {
        return ((IBitmapDrawable) editor.getImageViewCenter().getDrawable()).getBitmap();
    }

    private static void tapRow(DripEffectActivity drip, int list, int position) {
        RecyclerView rows = drip.findViewById(list);
        // RecyclerView only binds rows near the visible area, so it must scroll and lay out first;
        // otherwise the holder for that position is null.
        rows.scrollToPosition(position);
        idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void dripIconOpensOriginalPhotoAndCutsOutThePerson() throws Exception {
        DripEffectActivity drip = openDrip();
        Bitmap original = StoreManager.getCurrentOriginalBitmap(drip);
        // The background view holds the same original bitmap object, checked by identity rather
        // than by pixels.
        assertSame(original, ((IBitmapDrawable) drip.centerImageView.getDrawable()).getBitmap());
        // The cut-out is the figure alone, trimmed of the background around it.
        assertEquals(40, drip.croppedBitmap.getWidth(), 2);
        assertEquals(120, drip.croppedBitmap.getHeight(), 2);
        // The preview is the cut-out standing on the white base, at the photo's size.
        Bitmap preview = preview(drip);
        assertEquals(original.getWidth(), preview.getWidth());
        // Point (5,5) is background in the photo and must be white here, while (60,100) lies
        // inside the figure and keeps its colour.
        assertEquals(Color.WHITE, preview.getPixel(5, 5));
        assertEquals(original.getPixel(60, 100), preview.getPixel(60, 100));
    }

    @Test
    public void dripColourAndBackgroundsChangeThePreview() throws Exception {
        DripEffectActivity drip = openDrip();
        Bitmap cutOut = preview(drip);
        tapRow(drip, R.id.rvDripFilters, 1);
        // Advancing the main looper's clock by 700 ms lets delayed work from the tap run before
        // the preview is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Bitmap dripped = preview(drip);
        assertFalse(dripped.sameAs(cutOut));
        // The first drip tap also leaves is_show_drip_help set in the stored dialog info.
        assertTrue(StoreManager.getCurrentDialogInfo(drip).is_show_drip_help);

        ((ViewGroup) drip.findViewById(R.id.styles)).getChildAt(2).performClick();
        // Picking the third child of styles must recolour the drip in the preview.
        Bitmap coloured = preview(drip);
        assertFalse(coloured.sameAs(dripped));

        ((TabLayout) drip.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The second tab holds the brush backgrounds; row 1 gives the bundled result that the
        // downloaded brush is compared against.
        tapRow(drip, R.id.rvDripBrushFilters, 1);
        Bitmap bundled = preview(drip);
        assertFalse(bundled.sameAs(coloured));

        // Brush 6 comes from the backend.
        backend.BackendServer.startOnce(URI.create(AppConfig.HOST).getPort());
        // Row 8 is that brush, and its download is polled for up to 3000 rounds of 10 ms until the
        // preview changes.
        tapRow(drip, R.id.rvDripBrushFilters, 8);
        for (int i = 0; i < 3000 && preview(drip).sameAs(bundled); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(preview(drip).sameAs(bundled));
    }

    /** Two fingers down at (x1, y1) and (x2, y2), then moved to the given points. */
    private static void pinch(View view, float x1, float y1, float x2, float y2, float... moved) {
        touchView(view, MotionEvent.ACTION_DOWN, x1, y1);
        // Pointer index 1 is packed into the action, and both pointers' positions are passed, as a
        // real second finger down reports them.
        touchView(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x1, y1, x2, y2);
        touchView(view, MotionEvent.ACTION_MOVE, moved);
    }

    @Test
    public void backgroundStaysWhereTheDragLeftItThroughAPinch() throws Exception {
        DripEffectActivity drip = openDrip();
        ((TabLayout) drip.findViewById(R.id.tabLayout)).getTabAt(1).select();
        tapRow(drip, R.id.rvDripBrushFilters, 1);
        Bitmap placed = preview(drip);
        // A one-finger drag by (10, 20) must shift the background away from where it was placed.
        touchView(drip.mainImageView, MotionEvent.ACTION_DOWN, 100, 100);
        touchView(drip.mainImageView, MotionEvent.ACTION_MOVE, 110, 120);
        touchView(drip.mainImageView, MotionEvent.ACTION_UP, 110, 120);
        Bitmap dragged = preview(drip);
        assertFalse(dragged.sameAs(placed));
        // Fingers that keep their distance neither move nor scale it.
        pinch(drip.mainImageView, 100, 100, 140, 100, 100, 100, 140, 100);
        assertTrue(preview(drip).sameAs(dragged));
    }

    @Test
    public void dripStaysThroughATurningPinch() throws Exception {
        DripEffectActivity drip = openDrip();
        Bitmap cutOut = preview(drip);
        tapRow(drip, R.id.rvDripFilters, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The fingers keep their distance and turn a quarter round their middle.
        pinch(drip.mainImageView, 100, 100, 140, 100, 120, 80, 120, 120);
        // The drip must still show after the turning pinch, so the preview must not fall back to
        // the plain cut-out.
        assertFalse(preview(drip).sameAs(cutOut));
    }

    private static boolean highlighted(RecyclerView.ViewHolder holder) {
        ImageView icon = holder.itemView.findViewById(R.id.drip_image_view_icon);
        // A row counts as highlighted when its icon background has the same pixels as the
        // select_rect bitmap.
        Bitmap selected = ((BitmapDrawable) ContextCompat.getDrawable(icon.getContext(), R.drawable.select_rect)).getBitmap();
        return ((BitmapDrawable) icon.getBackground()).getBitmap().sameAs(selected);
    }

    @Test
    public void aRowShownAgainAfterRecyclingIsClearedByTheNextTap() throws Exception {
        DripEffectActivity drip = openDrip();
        for (int list : new int[] {R.id.rvDripFilters, R.id.rvDripBrushFilters}) {
            RecyclerView rows = drip.findViewById(list);
            RecyclerView.Adapter adapter = rows.getAdapter();
            // Three holders are made and bound by hand, which mimics recycling without any
            // scrolling.
            RecyclerView.ViewHolder first = adapter.createViewHolder(rows, 0);
            RecyclerView.ViewHolder again = adapter.createViewHolder(rows, 0);
            RecyclerView.ViewHolder other = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(first, 1);
            first.itemView.performClick();
            // Row 1 comes back in another holder, and its first holder shows row 3.
            adapter.bindViewHolder(again, 1);
            adapter.bindViewHolder(first, 3);
            adapter.bindViewHolder(other, 2);
            // Tapping row 2 must clear the highlight from the holder now showing row 1, not only
            // from the holder that first showed it.
            other.itemView.performClick();
            assertTrue(highlighted(other));
            assertFalse(highlighted(again));
        }
    }

    @Test
    public void trimKeepsContentOnTheFirstAndLastColumnsAndRows() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The red pixels touch the top row at (6,0) and the first column at (0,2). The lowest is
        // at y 7 and the rightmost at x 6, so the kept box spans x 0 to 6 and y 0 to 7, which is 7
        // wide and 8 high.
        bitmap.setPixel(0, 2, Color.RED);
        bitmap.setPixel(6, 0, Color.RED);
        bitmap.setPixel(6, 7, Color.RED);
        Bitmap trimmed = BitmapUtils.trimTransparentBorders(bitmap);
        assertEquals(7, trimmed.getWidth());
        assertEquals(8, trimmed.getHeight());
        // Nothing is cut from the left or the top, so the pixel keeps its place.
        assertEquals(Color.RED, trimmed.getPixel(0, 2));
    }

    @Test
    public void acceptReturnsToEditorShowingTheResult() throws Exception {
        DripEffectActivity drip = openDrip();
        tapRow(drip, R.id.rvDripFilters, 1);
        Bitmap result = preview(drip);
        // Accept is invoked directly through the options handler with a fake menu item that
        // carries only the id.
        drip.onOptionsItemSelected(new RoboMenuItem(R.id.action_accept));
        assertTrue(drip.isFinishing());
        EditorMainPhoto editor = EditorMainPhotoTest.next(drip, EditorMainPhoto.class);
        // The editor must receive the preview bitmap object itself, as both its current and its
        // effected bitmap.
        assertSame(result, StoreManager.getCurrentBitmap(editor));
        assertSame(result, StoreManager.getCurrentEffecdedBitmap(editor));
        assertTrue(shown(editor).sameAs(result));
    }

    @Test
    public void closeWithRemoveReturnsWithPhotoUnchanged() throws Exception {
        DripEffectActivity drip = openDrip();
        Bitmap photo = StoreManager.getCurrentBitmap(drip);
        tapRow(drip, R.id.rvDripFilters, 1);
        // Back with a drip applied asks for confirmation, and the positive button discards the
        // drip and returns to the editor.
        drip.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        EditorMainPhoto editor = EditorMainPhotoTest.next(drip, EditorMainPhoto.class);
        // The editor gets back the very bitmap it had before the drip.
        assertSame(photo, StoreManager.getCurrentBitmap(editor));
        assertTrue(shown(editor).sameAs(photo));
    }

    @Test
    public void moduleIconWithoutCurrentBitmapOpensNothing() throws Exception {
        EditorMainPhoto editor = openEditor();
        // With no current bitmap, tapping the icon must only show a toast, start nothing and leave
        // the editor open.
        StoreManager.setCurrentBitmap(editor, null);
        tapDripIcon(editor);
        assertEquals(editor.getString(R.string.text_current_bitmap_is_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }
}
