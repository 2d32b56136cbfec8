/*
 * Builds each screen headlessly at a fixed 360 by 640 size and records it. The manifest's launch
 * intent opens the home activity, and an editor activity is added when a photo path is given. show
 * then measures, lays out and draws each activity's decor view into a PNG, and printTexts walks
 * the same view tree to print the visible texts.
 */
package com.lorrolin.socialnetwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.lorrolin.socialnetwork.activity.HomeActivity;

import lorrolin.com.editorcore.EditorMainPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The program's start under Robolectric (README): opens the launcher, the home screen, and, given
 * -Dphoto, the editor on that photo file; writes a picture of each screen to target/screens/ and
 * prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        // This plain Activity is built only to reach a package manager and the package name; the
        // launch intent comes from the manifest's launcher entry.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Runs the main-looper tasks posted during setup, so that a finish requested by the home
        // screen has already happened when isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        if (home.isFinishing()) {
            // The home screen restarts itself once on its first resume.
            home = Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        }
        show(home, "home");
        String photo = System.getProperty("photo");
        if (photo != null) {
            // Robolectric records the started activity instead of launching it, so its intent is
            // fetched from the shadow and the editor is built by hand.
            EditorMainPhoto.startFromCamera(home, photo);
            Intent intent = shadowOf(home).getNextStartedActivity();
            show(Robolectric.buildActivity(EditorMainPhoto.class, intent).setup().get(), "editor");
        }
    }

    static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // No real window lays out the decor view, so it is measured and laid out here with EXACTLY
        // 360 by 640, matching the Config qualifier; otherwise draw would paint a zero-size tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap shot = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first screen; later calls find it already there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getName() + " written to " + file);
        printTexts(root);
    }

    static void printTexts(View view) {
        // Both INVISIBLE and GONE views return here, which also skips every view below them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
