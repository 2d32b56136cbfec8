/*
 * Drives the text module from the editor under Robolectric. openText finds the text entry's index
 * in modules_list and clicks the editor view tagged with that index. next then waits for the
 * started intent and builds the target activity. Tests type into text_input and apply, then
 * compare frames drawn from the TextStickerView before and after font, colour, slider, rotation,
 * accept, cancel and remove actions. photo holds what the editor first showed, and shownLast keeps
 * the latest controller so a test can recreate that activity.
 */
package com.zaldevia.textneonmodule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolin.socialnetwork.R;
import com.zaldevia.textneonmodule.activity.TextActivity;
import com.zaldevia.textneonmodule.editor.TextEditorFragment;
import com.zaldevia.textneonmodule.editor.TextStickerFragment;
import com.zaldevia.textneonmodule.view.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.editorcore.EditorMainPhotoTest;

@RunWith(RobolectricTestRunner.class)
public class TextNeonModuleTest {
    /**
     * Set in openEditor, and each return to the editor is compared against it.
     */
    private Bitmap photo;
    /** The controller of the activity that next brought up last. */
    private static ActivityController<?> shownLast;

    /** The editor as the camera opens it on a photo file. */
    private EditorMainPhoto openEditor() throws Exception {
        EditorMainPhoto editor = EditorMainPhotoTest.openOnPhotoFile(300, 200);
        photo = shown(editor.getImageViewCenter());
        return editor;
    }

    /** Taps the text module's icon in the editor's module bar. */
    private TextActivity openText(EditorMainPhoto editor) throws Exception {
        TypedArray modules = editor.getResources().obtainTypedArray(R.array.modules_list);
        int index = 0;
        // Walks modules_list until it reaches the entry that refers to module_text; the editor
        // tags each module icon with its index as a string.
        while (modules.getResourceId(index, 0) != R.array.module_text) {
            index++;
        }
        // A TypedArray has to be recycled once it has been read.
        modules.recycle();
        editor.getWindow().getDecorView().findViewWithTag("" + index).performClick();
        return next(editor, TextActivity.class);
    }

    /** Waits for the activity that `from` starts and finishes with, and brings it up. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = null;
        // Polls up to 500 times, idling the main looper and sleeping 10 ms after each empty look,
        // because the start can be posted from background work.
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(getMainLooper()).idle();
            // The intent is read from the application's shadow, so a start made by any activity is
            // seen.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(intent == null ? 10 : 0);
        }
        assertNotNull(intent);
        assertTrue(from.isFinishing());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so that a test can recreate this activity the way a rotation does.
        shownLast = controller;
        T activity = controller.get();
        // Lets work posted during setup finish before the test touches any views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Bitmap shown(ImageViewTouch view) {
        return ((IBitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static TextStickerView typeAndApply(TextActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.text_input)).setText(text);
        screen.findViewById(R.id.text_apply).performClick();
        shadowOf(getMainLooper()).idle();
        TextStickerView sticker = screen.findViewById(R.id.text_sticker_panel);
        drawn(sticker); // a frame on screen, as the device draws it
        return sticker;
    }

    private static Bitmap drawn(View view) {
        // Draws the view into a new bitmap of its current size, the way it would appear on screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void assertRedrawn(TextStickerView sticker, Runnable change) {
        Bitmap before = drawn(sticker);
        change.run();
        shadowOf(getMainLooper()).idle();
        // sameAs compares pixels, so this fails unless the change altered what the view draws.
        assertFalse(before.sameAs(drawn(sticker)));
    }

    private static <T extends View> T control(TextActivity screen, int container, int id) {
        return screen.findViewById(container).findViewById(id);
    }

    @Test
    public void typedTextAppliedAppearsAsStickerOnThePhoto() throws Exception {
        TextActivity screen = openText(openEditor());
        assertTrue(shown(screen.getImageView()).sameAs(photo));
        TextStickerView sticker = screen.findViewById(R.id.text_sticker_panel);
        assertRedrawn(sticker, () -> typeAndApply(screen, "Hi"));
        // After applying, the controls area must hold the sticker fragment.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.controls_container) instanceof TextStickerFragment);
    }

    @Test
    public void fontColourAndSliderChangeTheText() throws Exception {
        TextActivity screen = openText(openEditor());
        ((EditText) screen.findViewById(R.id.text_input)).setText("Hi");
        TextStickerView sticker = screen.findViewById(R.id.text_sticker_panel);
        screen.findViewById(R.id.text_color).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(R.id.color_picker_accent);
        // An ACTION_UP a third of the way across the accent picker picks the colour there, and it
        // must redraw the sticker straight away.
        assertRedrawn(sticker, () -> picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.getWidth() / 3f, 5, 0)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        typeAndApply(screen, "Hi");

        RecyclerView tools = control(screen, R.id.controls_container, R.id.editor_recyclerview);
        // Tool 0 opens the font list in preview_container.
        tools.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        Typeface font = sticker.textPaint.getTypeface();
        RecyclerView fonts = control(screen, R.id.preview_container, R.id.editor_recyclerview);
        // The fling scrolls the font list, which is expected to select a font as it goes, so the
        // sticker's Typeface object must change.
        fonts.fling(8000, 0);
        assertNotSame(font, sticker.textPaint.getTypeface());
        // Exactly one visible font title may be black, the one marking the selection.
        int black = 0;
        for (int i = 0; i < fonts.getChildCount(); i++) {
            TextView title = fonts.getChildAt(i).findViewById(R.id.editor_item_title);
            black += title.getCurrentTextColor() == Color.BLACK ? 1 : 0;
        }
        assertEquals(1, black);

        // Tool 1 shows a slider and a colour list, and each of them must change the drawn sticker.
        tools.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertRedrawn(sticker, () -> ((SeekBar) control(screen, R.id.preview_container, R.id.slider)).setProgress(3));
        RecyclerView colours = control(screen, R.id.preview_container, R.id.recyclerViewColor);
        assertRedrawn(sticker, () -> colours.getChildAt(2).performClick());
    }

    @Test
    public void fontListStillWorksAfterARotation() throws Exception {
        TextActivity screen = openText(openEditor());
        typeAndApply(screen, "Hi");
        RecyclerView tools = control(screen, R.id.controls_container, R.id.editor_recyclerview);
        tools.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        // recreate rebuilds the activity the way a configuration change does, so the font list
        // must work with the new sticker view.
        TextActivity rotated = (TextActivity) shownLast.recreate().get();
        shadowOf(getMainLooper()).idle();
        TextStickerView sticker = rotated.findViewById(R.id.text_sticker_panel);
        Typeface font = sticker.textPaint.getTypeface();
        RecyclerView fonts = control(rotated, R.id.preview_container, R.id.editor_recyclerview);
        fonts.fling(8000, 0);
        assertNotSame(font, sticker.textPaint.getTypeface());
    }

    @Test
    public void acceptDrawsTheTextIntoTheEditorsPhoto() throws Exception {
        TextActivity screen = openText(openEditor());
        typeAndApply(screen, "Hi");
        shadowOf(screen).clickMenuItem(R.id.action_text_post);
        EditorMainPhoto editor = next(screen, EditorMainPhoto.class);
        Bitmap result = shown(editor.getImageViewCenter());
        assertEquals(photo.getWidth(), result.getWidth());
        // The text must change the result somewhere, while the size stays the same and corner
        // (5,5) keeps the photo's own pixel.
        assertFalse(result.sameAs(photo));
        assertEquals(photo.getPixel(5, 5), result.getPixel(5, 5));
    }

    @Test
    public void emptyTextCancelOrRemoveLeaveThePhoto() throws Exception {
        TextActivity screen = openText(openEditor());
        ((EditText) screen.findViewById(R.id.text_input)).setText("Hi");
        // A frame is drawn first, as the device would draw it, before the blank text is applied.
        drawn(screen.findViewById(R.id.text_sticker_panel));
        // Text made only of spaces is not applied, so the editor fragment stays in
        // controls_container.
        typeAndApply(screen, "  ");
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.controls_container) instanceof TextEditorFragment);
        // Posting with no applied text must return the photo unchanged.
        shadowOf(screen).clickMenuItem(R.id.action_text_post);
        EditorMainPhoto editor = next(screen, EditorMainPhoto.class);
        assertTrue(shown(editor.getImageViewCenter()).sameAs(photo));

        screen = openText(editor);
        ((EditText) screen.findViewById(R.id.text_input)).setText("Hi");
        // Cancelling before any text is applied also leaves the photo as it was.
        screen.findViewById(R.id.text_cancel).performClick();
        editor = next(screen, EditorMainPhoto.class);
        assertTrue(shown(editor.getImageViewCenter()).sameAs(photo));

        screen = openText(editor);
        typeAndApply(screen, "Hi");
        // Back with a sticker on screen asks for confirmation, and the positive button drops the
        // text and returns with the photo unchanged.
        screen.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown(next(screen, EditorMainPhoto.class).getImageViewCenter()).sameAs(photo));
    }
}
