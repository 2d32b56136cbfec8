/*
 * Robolectric tests for the screen that follows Save in the photo editor, covering its preview,
 * device save, HD quality switch, share buttons, uploads and back confirmation. Each test calls
 * open, which builds the editor on a 400 by 300 photo file, replays the intent it starts and waits
 * until the screen's private picturePath is set. Work finishes off the main thread, so checks go
 * through waitFor, which keeps running main-looper tasks until a condition holds. Several tests
 * read process-wide state: the bitmap held by StoreManager, the latest toast and the latest
 * dialog.
 */
package com.lorrolin.socialnetwork.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.lorrolin.common.AppConfig;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.FeedAdapter;
import com.lorrolin.socialnetwork.adapter.UserProfileAdapter;
import com.lorrolin.socialnetwork.utils.NativeHDRFunc;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.editorcore.EditorMainPhotoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveShareImageActivityTest {

    /**
     * Polls at most 500 times with 20 ms sleeps, running queued main-looper tasks each round so
     * callbacks posted by background work can land. The final idle and assert make a timeout fail
     * the test instead of letting it go on with the condition still false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The editor on a photo file, then Save in its menu; returns the screen it opens, its share file written. */
    static SaveShareImageActivity open() throws Exception {
        // FileProvider keeps each authority's root for the process; every test has a data folder of its own.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A 400 by 300 photo; saveToDeviceWritesFileAndTells relies on the 400 as the saved width.
        EditorMainPhoto editor = EditorMainPhotoTest.openOnPhotoFile(400, 300);
        editor.onOptionsItemSelected(new RoboMenuItem(lorrolin.com.editorcore.R.id.action_post));
        // This consumes the intent the editor started, so the screen is built with exactly the
        // extras Save passed.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        SaveShareImageActivity screen = Robolectric.buildActivity(SaveShareImageActivity.class, intent).setup().get();
        // The share file is written in the background, and picturePath stays null until then, so
        // returning earlier would hand callers no file.
        waitFor(() -> path(screen) != null);
        return screen;
    }

    static String path(SaveShareImageActivity screen) {
        // Private field read by reflection; a rename in the activity breaks every test here at run
        // time.
        return ReflectionHelpers.getField(screen, "picturePath");
    }

    static Bitmap preview(SaveShareImageActivity screen) {
        // Assumes the image view holds a BitmapDrawable; any other drawable throws
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.share_imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void saveInEditorOpensScreenWithEditedPhoto() throws Exception {
        SaveShareImageActivity screen = open();
        Bitmap edited = StoreManager.getCurrentBitmap(screen);
        // The same object, not merely equal pixels: the preview shows the bitmap StoreManager
        // holds.
        assertSame(edited, preview(screen));
        Bitmap shared = BitmapFactory.decodeFile(path(screen));
        assertEquals(edited.getWidth(), shared.getWidth());
        // A dialog is up as soon as the screen opens; the HD test uses it as the quality dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveToDeviceWritesFileAndTells() throws Exception {
        SaveShareImageActivity screen = open();
        screen.findViewById(R.id.saveDevice).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.saved_image_message), ShadowToast.getTextOfLatestToast());
        // photoPath is the screen's own field for the device copy, separate from the share file in
        // picturePath.
        Bitmap saved = BitmapFactory.decodeFile(screen.photoPath);
        assertEquals(400, saved.getWidth());
    }

    @Test
    public void hdAfterRewardedAdShowsNativeHdrAndStandardReturns() throws Exception {
        SaveShareImageActivity screen = open();
        // Kept by reference; later waits compare object identity to tell when the preview has been
        // swapped.
        Bitmap plain = preview(screen);
        // File bytes taken now so the wait further down can tell when the share file has been
        // rewritten with the HD image.
        byte[] before = Files.readAllBytes(new File(path(screen)).toPath());
        // The latest dialog here is still the quality dialog shown on open, since nothing else has
        // opened one.
        Dialog quality = ShadowDialog.getLatestDialog();
        quality.findViewById(R.id.rdHDR).performClick();
        quality.findViewById(R.id.dialogOK).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stand-in ad ends at once; the screen's timer that waits for it runs out after 31 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        // Identity, not pixels: the wait ends once the screen sets a new bitmap object.
        waitFor(() -> preview(screen) != plain);
        // The HDR filter, then saturation 0.7.
        Bitmap hd = NativeHDRFunc.changeToHDR(plain).copy(Bitmap.Config.ARGB_8888, true);
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0.7f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        new Canvas(hd).drawBitmap(NativeHDRFunc.changeToHDR(plain), 0, 0, paint);
        // sameAs compares size, config and every pixel, so any change to the filter or its 0.7
        // saturation fails here.
        assertTrue(preview(screen).sameAs(hd));
        // Guards against the HD result equalling the plain image, which would make the check above
        // prove nothing.
        assertFalse(preview(screen).sameAs(plain));
        waitFor(() -> {
            try {
                // Read errors, such as the file being briefly absent while it is rewritten, count
                // as not done yet.
                return !Arrays.equals(before, Files.readAllBytes(new File(path(screen)).toPath()));
            } catch (Exception e) {
                return false;
            }
        });

        // Reopens the quality dialog; pressing OK without touching the choices must bring back the
        // very plain bitmap object, not a recomputed one.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_change));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOK).performClick();
        waitFor(() -> preview(screen) == plain);
    }

    @Test
    public void sharesStartTheirAppsWithTheImageOrTellNoApp() throws Exception {
        SaveShareImageActivity screen = open();
        // The expected Uri uses the same provider authority as the screen, package name plus
        // ".provider"; Uri equality needs both authority and path to match.
        Uri image = FileProvider.getUriForFile(screen, screen.getPackageName() + ".provider", new File(path(screen)));
        ShadowPackageManager pm = shadowOf(screen.getPackageManager());
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        // The last package stands for any other app that can receive an image, so the generic
        // share has a target.
        String[] apps = {"com.instagram.android", "com.whatsapp", "com.facebook.katana", "com.example.mail"};
        for (String app : apps) {
            ComponentName share = new ComponentName(app, app + ".Share");
            pm.addActivityIfNotPresent(share);
            pm.addIntentFilterForActivity(share, send);
        }
        // Same order as apps, so index i pairs a button with its package.
        int[] buttons = {R.id.instagramShare, R.id.whatsup_share, R.id.facebook_share, R.id.more};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // The first two buttons start their share intent directly; Facebook and the generic
            // button send a chooser, so the real intent sits in EXTRA_INTENT.
            Intent share = i < 2 ? started : started.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
            // The three app buttons pin their package; the generic button leaves it null so any
            // app may answer.
            assertEquals(i < 3 ? apps[i] : null, share.getPackage());
        }

        // Only the first three are removed, so the generic share still resolves.
        for (int i = 0; i < 3; i++) {
            pm.removeActivity(new ComponentName(apps[i], apps[i] + ".Share"));
        }
        // With checks on, starting an intent that resolves to nothing throws
        // ActivityNotFoundException, which the screen must turn into a toast.
        shadowOf(screen.getApplication()).checkActivities(true);
        int[] toasts = {R.string.no_instagram_app, R.string.no_whatsapp_app, R.string.no_facebook_app};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(screen.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void publishAndSavePrivatelyUploadThenShowThePhoto() throws Exception {
        // Port taken from AppConfig.HOST so the app's requests reach the server this test starts.
        backend.BackendServer.startOnce(URI.create(AppConfig.HOST).getPort());
        SaveShareImageActivity screen = open();
        // Logged out, both upload buttons must send the user to registration instead of uploading;
        // the loop consumes both started intents.
        screen.findViewById(R.id.shareGallery).performClick();
        screen.findViewById(R.id.savePrivately).performClick();
        for (int i = 0; i < 2; i++) {
            assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        User user = new User();
        // nanoTime keeps names unique, since the backend keeps accounts across tests.
        user.username = "saver" + System.nanoTime();
        user.id = SocialHomeTest.post("register.php", "username=" + user.username + "&password=pw").getInt("id");
        SessionManager.setCurrentUser(user, screen);
        screen.findViewById(R.id.shareGallery).performClick();
        // peek does not consume, so the next line still gets the intent once the upload has
        // answered.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent feedIntent = shadowOf(screen).getNextStartedActivity();
        // -1 only if the extra is missing; the feed check below would then fail.
        int publicId = feedIntent.getIntExtra("photo_id", -1);
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, feedIntent).setup().get();
        RecyclerView rvFeed = feed.findViewById(R.id.rvFeed);
        waitFor(() -> rvFeed.getAdapter() != null && ((FeedAdapter) rvFeed.getAdapter()).getFeedItems().size() > 0);
        // The just-published photo is expected first in the feed.
        assertEquals(publicId, ((FeedAdapter) rvFeed.getAdapter()).getFeedItems().get(0).id);

        screen.findViewById(R.id.savePrivately).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent profileIntent = shadowOf(screen).getNextStartedActivity();
        int privateId = profileIntent.getIntExtra("photo_id", -1);
        // A separate upload, so the private copy gets its own id.
        assertTrue(privateId != publicId);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();
        // The profile opens on its third tab, the one listing the private photo.
        assertEquals(2, ((TabLayout) profile.findViewById(R.id.tlUserProfileTabs)).getSelectedTabPosition());
        RecyclerView rv = profile.findViewById(R.id.rvUserProfile);
        waitFor(() -> rv.getAdapter() != null && ((UserProfileAdapter) rv.getAdapter()).getFeedItems().size() > 0);
        assertEquals(privateId, ((UserProfileAdapter) rv.getAdapter()).getFeedItems().get(0).photoid);
    }

    @Test
    public void backAsksAndRemoveLeaves() throws Exception {
        SaveShareImageActivity screen = open();
        screen.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog warns that the image will be lost.
        assertEquals(screen.getString(R.string.lost_image_back), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the screen open.
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may be posted to the looper, so it is run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
