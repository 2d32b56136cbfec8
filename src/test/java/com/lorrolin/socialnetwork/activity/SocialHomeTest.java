/*
 * Robolectric tests for the launcher, its drawer, registration, login and the camera and gallery
 * paths into the editor, all against a local HTTP backend started once for the class. post sends a
 * form-encoded POST and parses the JSON answer; tests use it both to create accounts and to ask
 * the backend for the exact error text the app should show, so no message is hard-coded. Usernames
 * carry System.nanoTime because the backend keeps accounts across tests. Logged-in state lives in
 * SessionManager, set either through the app's own screens or directly by logIn.
 */
package com.lorrolin.socialnetwork.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.lorrolin.common.AppConfig;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import lorrolin.com.editorcore.EditorMainPhoto;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialHomeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The port comes from AppConfig.HOST, so the app and this class reach the same server.
        backend.BackendServer.startOnce(URI.create(AppConfig.HOST).getPort());
    }

    /**
     * Unlike SaveShareImageActivityTest.waitFor, this one does not assert: it stops after at most
     * 400 rounds of about 20 ms and leaves the check to the caller.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** A POST to the backend stand-in; its JSON answer. */
    static JSONObject post(String file, String form) throws Exception {
        // The file name is appended directly, so AppConfig.HOST must end with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.HOST + file).openConnection();
        // Turning on output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for HTTP error codes, so the backend must answer with a success
        // status even when the JSON carries error_msg.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Opens the launcher; when it restarts itself on its first resume, the restarted one. */
    static HomeActivity openHome() {
        // setup runs create, start and resume; the idle runs anything the activity posted on its
        // first resume, such as finishing and restarting itself.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        if (home.isFinishing()) {
            // The restart intent is replayed so the returned activity gets the same extras the app
            // passed.
            Intent restart = shadowOf(home).getNextStartedActivity();
            home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        }
        return home;
    }

    static View header(HomeActivity home) {
        // The drawer has a single header view at index 0, holding both the logged-out and the
        // logged-in layouts.
        return ((NavigationView) home.findViewById(R.id.vNavigation)).getHeaderView(0);
    }

    static Menu menu(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.vNavigation)).getMenu();
    }

    static User logIn(String name) throws Exception {
        // Registering doubles as login; the new id from the backend goes into the session.
        JSONObject reg = post("register.php", "username=" + name + "&password=pw");
        User user = new User();
        user.id = reg.getInt("id");
        user.username = name;
        // The application context is used so the session is in place before any activity exists.
        SessionManager.setCurrentUser(user, RuntimeEnvironment.getApplication());
        return user;
    }

    @Test
    public void homeOpensWithDrawerLoggedOut() {
        HomeActivity home = openHome();
        assertFalse(home.isFinishing());
        // Logged out, the plain header shows and the logged-in one is gone.
        assertEquals(View.VISIBLE, header(home).findViewById(R.id.vMenuHeader).getVisibility());
        assertEquals(View.GONE, header(home).findViewById(R.id.vloginedMenuHeader).getVisibility());
        // Notification and logout items are hidden without a session, while sharing the app stays
        // available.
        assertFalse(menu(home).findItem(R.id.menu_notification).isVisible());
        assertFalse(menu(home).findItem(R.id.menu_logout).isVisible());
        assertTrue(menu(home).findItem(R.id.share_friends).isVisible());
    }

    @Test
    public void registerCreatesAccountAndDrawerShowsName() throws Exception {
        HomeActivity home = openHome();
        // Tapping the logged-out header leads to registration.
        header(home).findViewById(R.id.vMenuHeader).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        String name = "reg" + System.nanoTime();
        ((TextView) register.findViewById(R.id.rTextInputEditTextEmail)).setText(name);
        ((TextView) register.findViewById(R.id.rTextInputEditTextPassword)).setText("secret");
        register.findViewById(R.id.appCompatButtonRegister).performClick();
        // The request is asynchronous; the session appears only after the backend answers.
        waitFor(() -> SessionManager.getCurrentUser(register) != null);

        User user = SessionManager.getCurrentUser(register);
        assertEquals(name, user.username);
        assertTrue(user.id > 0);
        // On success the register screen closes itself.
        assertTrue(register.isFinishing());
        // A fresh home is opened because the drawer reads the session only when it is built.
        home = openHome();
        assertEquals(name, ((TextView) header(home).findViewById(R.id.ivMenuUserProfileName)).getText().toString());
        assertTrue(menu(home).findItem(R.id.menu_logout).isVisible());
    }

    @Test
    public void registerWithEmptyFieldsOrTakenNameShowsWhy() throws Exception {
        String name = "taken" + System.nanoTime();
        post("register.php", "username=" + name + "&password=pw");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With both fields empty, validation rejects the form locally, and the toast shows at once
        // without a request.
        register.findViewById(R.id.appCompatButtonRegister).performClick();
        assertEquals(register.getString(R.string.text_reg_detail), ShadowToast.getTextOfLatestToast());

        ((TextView) register.findViewById(R.id.rTextInputEditTextEmail)).setText(name);
        ((TextView) register.findViewById(R.id.rTextInputEditTextPassword)).setText("other");
        register.findViewById(R.id.appCompatButtonRegister).performClick();
        // Two toasts: the empty-field one, then the backend's reply for the taken name.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // The name is already taken, so any password gets the same error; asking again gives the
        // exact text to expect.
        String expected = post("register.php", "username=" + name + "&password=x").getString("error_msg");
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // A failed registration must not leave a session behind.
        assertNull(SessionManager.getCurrentUser(register));
    }

    @Test
    public void logInWithRightAndWrongPassword() throws Exception {
        String name = "log" + System.nanoTime();
        int id = post("register.php", "username=" + name + "&password=right").getInt("id");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.textInputEditTextEmail)).setText(name);
        ((TextView) login.findViewById(R.id.textInputEditTextPassword)).setText("wrong");
        login.findViewById(R.id.appCompatButtonLogin).performClick();
        // The first toast comes from the backend rejecting the wrong password.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // The same failing request is repeated to learn the backend's exact message.
        String expected = post("login.php", "username=" + name + "&password=wrong").getString("error_msg");
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getCurrentUser(login));

        ((TextView) login.findViewById(R.id.textInputEditTextPassword)).setText("right");
        login.findViewById(R.id.appCompatButtonLogin).performClick();
        waitFor(() -> SessionManager.getCurrentUser(login) != null);
        // The session carries the id the backend gave at registration.
        assertEquals(id, SessionManager.getCurrentUser(login).id);
        assertEquals(name, SessionManager.getCurrentUser(login).username);
        // A successful login closes the screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void logOutFromDrawerClearsSession() throws Exception {
        logIn("out" + System.nanoTime());
        HomeActivity home = openHome();
        assertEquals(View.VISIBLE, header(home).findViewById(R.id.vloginedMenuHeader).getVisibility());
        // Runs the logout item as if tapped in the drawer.
        menu(home).performIdentifierAction(R.id.menu_logout, 0);
        assertNull(SessionManager.getCurrentUser(home));
        // Logout clears the session and restarts home, which the next line replays.
        assertTrue(home.isFinishing());
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, header(home).findViewById(R.id.vMenuHeader).getVisibility());
        assertFalse(menu(home).findItem(R.id.menu_logout).isVisible());
    }

    @Test
    public void cameraPhotoAndGalleryPickOpenTheEditor() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent must name a file for the camera app to write to.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Writes a 300 by 200 JPEG where the camera would have, so the editor has a real image to
        // load.
        try (FileOutputStream out = new FileOutputStream(home.cameraFilePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null result intent, since a camera writing to EXTRA_OUTPUT returns no data.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorMainPhoto.class.getName(), edit.getComponent().getClassName());
        // The camera path reaches the editor by file path, while the gallery path below reaches it
        // by media id.
        assertEquals(home.cameraFilePath.getAbsolutePath(), edit.getStringExtra("arg_picture_path"));
        EditorMainPhoto editor = Robolectric.buildActivity(EditorMainPhoto.class, edit).setup().get();
        shadowOf(getMainLooper()).idle();
        // 300 traces the written photo's width through the editor's loading into StoreManager.
        assertEquals(300, StoreManager.getCurrentOriginalBitmap(editor).getWidth());

        home = openHome();
        home.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A media Uri ending in 7; the editor should get 7 as the picture id, taken from that last
        // segment.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorMainPhoto.class.getName(), edit.getComponent().getClassName());
        assertEquals(7L, edit.getLongExtra("arg_picture_id", -1));
    }

    @Test
    public void drawerShareRateAndNotifications() throws Exception {
        // Logging in first makes the notification item visible, since it is hidden otherwise.
        logIn("menu" + System.nanoTime());
        HomeActivity home = openHome();
        menu(home).performIdentifierAction(R.id.share_friends, 0);
        // The share goes through a chooser, so the actual ACTION_SEND is in EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(AppConfig.GOOGLE_PLAY_URL + home.getPackageName()));

        menu(home).performIdentifierAction(R.id.rate_us, 0);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the market details page for this package.
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());

        menu(home).performIdentifierAction(R.id.menu_notification, 0);
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
