/*
 * Tests UserProfileActivity against a local HTTP backend. The helpers register users and upload
 * JPEGs over raw HTTP, open a profile by user id, and wait for asynchronous answers by running the
 * main looper. They then read back header texts, the contents of each tab, and the centre pixel of
 * the avatar. The paging tests expect pages of 10 and use scroll events to ask for each next page.
 * The failure tests swap a static URL field for the length of one request and restore it in
 * finally.
 */
package com.lorrolin.socialnetwork.activity;

import static android.os.Looper.getMainLooper;
import static com.lorrolin.socialnetwork.activity.SocialHomeTest.logIn;
import static com.lorrolin.socialnetwork.activity.SocialHomeTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorrolin.common.AppConfig;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.UserProfileAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile screen against the backend stand-in: header, photo tabs, follow, edit and avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startBackend() {
        // FeedTest starts the server on the same port, which is parsed from AppConfig.HOST.
        backend.BackendServer.startOnce(URI.create(AppConfig.HOST).getPort());
    }

    /** Waits for a background answer, letting the clock run as it does on a device. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Makes at most 300 tries, and each one moves the looper clock 50 ms and sleeps 20 ms of
        // real time. The clock move lets due tasks run, and the sleep lets background network
        // threads answer. That gives up to 15 s of looper time. On timeout it returns silently, so
        // the caller's next assertion reports the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static byte[] jpeg(int color) {
        // A 40 by 40 solid-colour bitmap compressed at quality 95 stays close to its colour, which
        // avatarIs relies on.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** A multipart POST of user_id, is_public, type=jpg and a solid image to the backend stand-in. */
    static JSONObject upload(String file, int userId, int isPublic, int color) throws Exception {
        // A nanoTime boundary will not appear in the short field values. head collects the text
        // parts before the image part.
        String bd = "b" + System.nanoTime(), head = "";
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.HOST + file).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + bd);
        // Each field gets its own part, framed by CRLFs in the multipart/form-data layout.
        for (String[] f : new String[][]{{"user_id", "" + userId}, {"is_public", "" + isPublic}, {"type", "jpg"}}) {
            head += "--" + bd + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n";
        }
        try (OutputStream out = c.getOutputStream()) {
            // The file part's header comes first, then the raw JPEG bytes, and then the closing
            // boundary, which ends with "--".
            out.write((head + "--" + bd + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\n\r\n").getBytes());
            out.write(jpeg(color));
            out.write(("\r\n--" + bd + "--\r\n").getBytes());
        }
        // HttpURLConnection throws here on an HTTP error status, so a failed upload fails the test
        // instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static int register(String name) throws Exception {
        // Each user is registered with the password "pw"; the id comes from the backend's answer.
        return post("register.php", "username=" + name + "&password=pw").getInt("id");
    }

    static JSONObject info(int id) throws Exception {
        return post("get_profile_info.php", "user_id1=0&user_id2=" + id);
    }

    static UserProfileActivity openProfile(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra(UserProfileActivity.ARG_PROFILE_USER_ID, id);
        return open(intent);
    }

    static UserProfileActivity open(Intent intent) throws Exception {
        UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // A non-empty posts count shows that the profile header has arrived.
        waitFor(() -> text(p, R.id.userPostsCount).length() > 0);
        return p;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The photo ids in the profile's list once it holds count of them (and shows some). */
    static List<Integer> shown(UserProfileActivity p, int count) throws Exception {
        RecyclerView rv = p.findViewById(R.id.rvUserProfile);
        // Waits for at least count items, so the returned list may be longer. The child check
        // makes sure rows were actually laid out.
        waitFor(() -> rv.getAdapter().getItemCount() >= count);
        assertTrue(rv.getChildCount() > 0);
        List<Integer> ids = new ArrayList<>();
        for (UserProfileAdapter.PhotoItem item : ((UserProfileAdapter) rv.getAdapter()).getFeedItems()) ids.add(item.photoid);
        return ids;
    }

    /** The photo ids in the profile's list once scrolling to its end brought in count of them. */
    static List<Integer> scrolled(UserProfileActivity p, int count) throws Exception {
        RecyclerView rv = p.findViewById(R.id.rvUserProfile);
        waitFor(() -> {
            // Every try scrolls to the current last item, so each arriving page leads to another
            // scroll to the new end.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return rv.getAdapter().getItemCount() >= count;
        });
        return shown(p, count);
    }

    /** Moves the list a pixel up and back, as a finger does; each move is a scroll event. */
    static void nudge(RecyclerView rv) {
        // Moving up first still produces two real moves when the list already sits at its bottom,
        // where a downward move alone would do nothing.
        rv.scrollBy(0, -1);
        rv.scrollBy(0, 1);
    }

    /** Whether the avatar shows a loaded picture of about this colour at its centre. */
    static boolean avatarIs(UserProfileActivity p, int color) {
        Drawable d = ((ImageView) p.findViewById(R.id.ivUserProfilePhoto)).getDrawable();
        // Until the picture loads, the drawable may be missing or of another kind, and false keeps
        // waitFor trying.
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The test passes when the three channel differences add up to less than 40. For example,
        // (10,5,240) against pure blue (0,0,255) gives 10+5+15=30, which passes.
        return Math.abs(Color.red(px) - Color.red(color)) + Math.abs(Color.green(px) - Color.green(color))
                + Math.abs(Color.blue(px) - Color.blue(color)) < 40;
    }

    @Test
    public void profileShowsHeaderAndPagesPublicPhotos() throws Exception {
        String name = "prof" + System.nanoTime();
        int other = register(name + "@mail.com");
        List<Integer> expected = new ArrayList<>();
        // add(0, …) prepends each id, so expected ends up newest first.
        for (int i = 0; i < 12; i++) expected.add(0, upload("image_upload.php", other, 1, Color.GRAY).getInt("photo_id"));
        // A private upload, which is left out of the count of 12 and out of both public listings.
        upload("image_upload.php", other, 0, Color.GRAY);
        // The avatar is uploaded through the profile-image endpoint in blue, and it does not count
        // as a post.
        upload("user_profile_image_upload_1.php", other, 1, Color.BLUE);
        User me = logIn("me" + System.nanoTime());

        UserProfileActivity p = openProfile(other);
        assertEquals(name + "@mail.com", text(p, R.id.user_name));
        assertEquals("@" + name, text(p, R.id.username));
        assertEquals("12", text(p, R.id.userPostsCount));
        assertEquals("0", text(p, R.id.userFollowersCount));
        assertEquals("0", text(p, R.id.userFollowingCount));
        waitFor(() -> avatarIs(p, Color.BLUE));
        assertTrue(avatarIs(p, Color.BLUE));
        TabLayout tabs = p.findViewById(R.id.tlUserProfileTabs);
        // A visitor sees 2 tabs, while the owner sees 3, where the third lists private photos.
        assertEquals(2, tabs.getTabCount());
        assertTrue(p.findViewById(R.id.btnFollow).isShown());
        assertTrue(!p.findViewById(R.id.btnEditProfile).isShown());
        // Both visitor tabs list the same 12 public photos, newest first.
        assertEquals(expected, scrolled(p, 12));
        tabs.getTabAt(1).select();
        assertEquals(expected, scrolled(p, 12));

        UserProfileActivity own = openProfile(me.id);
        tabs = own.findViewById(R.id.tlUserProfileTabs);
        assertEquals(3, tabs.getTabCount());
        assertTrue(!own.findViewById(R.id.btnFollow).isShown());
        assertTrue(own.findViewById(R.id.btnEditProfile).isShown());
        tabs.getTabAt(2).select();
        waitFor(() -> own.findViewById(R.id.noPhotoYet).isShown());
        assertTrue(own.findViewById(R.id.noPhotoYet).isShown());
        assertEquals(own.getString(R.string.private_no_photos), text(own, R.id.noPhotoYet));
    }

    @Test
    public void profileThatCannotBeLoadedSaysSo() throws Exception {
        String url = com.lorrolin.socialnetwork.utils.AppConfig.URL_USER_PROFILE_INFO;
        // Only the profile-info request is pointed at a missing path; register uses post and is
        // not affected.
        com.lorrolin.socialnetwork.utils.AppConfig.URL_USER_PROFILE_INFO = AppConfig.HOST + "missing.php";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                    .putExtra(UserProfileActivity.ARG_PROFILE_USER_ID, register("gone" + System.nanoTime()));
            UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
            // The noPhotoYet view also carries the server-error text.
            waitFor(() -> text(p, R.id.noPhotoYet).equals(p.getString(R.string.no_server_error)));
            assertEquals(p.getString(R.string.no_server_error), text(p, R.id.noPhotoYet));
            assertTrue(p.findViewById(R.id.noPhotoYet).isShown());
        } finally {
            com.lorrolin.socialnetwork.utils.AppConfig.URL_USER_PROFILE_INFO = url;
        }
    }

    @Test
    public void eachProfileTabShowsOnlyItsOwnPages() throws Exception {
        User me = logIn("tabs" + System.nanoTime());
        Set<Integer> pub = new HashSet<>(), priv = new HashSet<>();
        // Sets are used because only membership is compared, not order.
        for (int i = 0; i < 35; i++) pub.add(upload("image_upload.php", me.id, 1, Color.GRAY).getInt("photo_id"));
        for (int i = 0; i < 2; i++) priv.add(upload("image_upload.php", me.id, 0, Color.GRAY).getInt("photo_id"));
        UserProfileActivity own = openProfile(me.id);
        TabLayout tabs = own.findViewById(R.id.tlUserProfileTabs);
        scrolled(own, 20);
        tabs.getTabAt(1).select();
        List<Integer> list = scrolled(own, 35);
        assertEquals(35, list.size());
        // The public tab holds exactly the 35 public photos and none of the private ones.
        assertEquals(pub, new HashSet<>(list));
        tabs.getTabAt(2).select();
        // The third tab holds only the 2 private photos.
        List<Integer> mine = shown(own, 2);
        assertEquals(2, mine.size());
        assertEquals(priv, new HashSet<>(mine));
    }

    @Test
    public void scrollingAsksForOnePageAtATimeAndGoesOnAfterOneFails() throws Exception {
        User me = logIn("pages" + System.nanoTime());
        for (int i = 0; i < 35; i++) upload("image_upload.php", me.id, 1, Color.GRAY);
        UserProfileActivity own = openProfile(me.id);
        RecyclerView rv = own.findViewById(R.id.rvUserProfile);
        shown(own, 10);
        // Position 9 is the last card of the first page of 10, and the nudge after the idle gives
        // the scroll event that asks for page 2.
        rv.scrollToPosition(9);
        shadowOf(getMainLooper()).idle();
        nudge(rv);
        shown(own, 20);
        // This condition should stay false. The wait uses up all its tries to show that no third
        // page is asked for without a further scroll.
        waitFor(() -> rv.getAdapter().getItemCount() > 20);
        assertEquals(20, rv.getAdapter().getItemCount());

        // Page 3 fails; the next scroll asks for page 4, the last 5 photos.
        String url = com.lorrolin.socialnetwork.utils.AppConfig.URL_PROFILE_IMAGES_GET;
        com.lorrolin.socialnetwork.utils.AppConfig.URL_PROFILE_IMAGES_GET = AppConfig.HOST + "missing.php";
        try {
            // Scrolling to the end of page 2 while the URL is swapped makes the page-3 request go
            // to missing.php.
            rv.scrollToPosition(19);
            shadowOf(getMainLooper()).idle();
        } finally {
            com.lorrolin.socialnetwork.utils.AppConfig.URL_PROFILE_IMAGES_GET = url;
        }
        // Each try nudges again until the count reaches 25.
        waitFor(() -> {
            nudge(rv);
            return rv.getAdapter().getItemCount() >= 25;
        });
        // Exactly 20 + 5: only page 4 arrived, so page 3's photos were never fetched again.
        assertEquals(25, rv.getAdapter().getItemCount());
    }

    @Test
    public void followAndUnfollowAnotherUser() throws Exception {
        int other = register("star" + System.nanoTime());
        User me = logIn("fan" + System.nanoTime());
        UserProfileActivity p = openProfile(other);
        TextView follow = p.findViewById(R.id.btnFollow);
        assertEquals(p.getString(R.string.button_follow), follow.getText().toString());
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals(p.getString(R.string.button_following)));
        assertEquals(p.getString(R.string.button_following), follow.getText().toString());
        // The backend confirms one follower, not only the button label.
        assertEquals(1, info(other).getInt("followers_count"));
        // The newest notification for the followed user records the follow and names the follower
        // in user_id2.
        JSONObject note = post("get_notification.php", "user_id=" + other).getJSONArray("notification").getJSONObject(0);
        assertEquals("follow", note.getString("action"));
        assertEquals(me.id, note.getInt("user_id2"));

        follow.performClick();
        waitFor(() -> follow.getText().toString().equals(p.getString(R.string.button_follow)));
        assertEquals(p.getString(R.string.button_follow), follow.getText().toString());
        assertEquals(0, info(other).getInt("followers_count"));
        // Unfollowing also removes that notification.
        assertEquals(0, post("get_notification.php", "user_id=" + other).getJSONArray("notification").length());

        // With no user signed in, a tap on Follow opens RegisterActivity instead of following.
        SessionManager.clearCurrentUser(p);
        UserProfileActivity out = openProfile(other);
        out.findViewById(R.id.btnFollow).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileChangesTheName() throws Exception {
        User me = logIn("edit" + System.nanoTime());
        UserProfileActivity p = openProfile(me.id);
        p.findViewById(R.id.btnEditProfile).performClick();
        // Edit finishes the profile and starts the edit screen, which is built by hand from the
        // recorded intent.
        assertTrue(p.isFinishing());
        ActivityEditProfile edit = Robolectric.buildActivity(ActivityEditProfile.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        // The name field is filled asynchronously with the current username.
        waitFor(() -> text(edit, R.id.etName).equals(me.username));
        assertEquals(me.username, text(edit, R.id.etName));
        ((TextView) edit.findViewById(R.id.etName)).setText("New Name");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals("New Name", info(me.id).getString("name"));
        // Saving starts a new profile activity, and open waits for its header.
        p = open(shadowOf(edit).getNextStartedActivity());
        assertEquals("New Name", text(p, R.id.user_name));
    }

    @Test
    public void ownAvatarTapPicksAndUploadsAPhoto() throws Exception {
        User me = logIn("face" + System.nanoTime());
        // The permission is granted before the tap, and the test expects the tap itself to start
        // ACTION_PICK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserProfileActivity p = openProfile(me.id);
        p.findViewById(R.id.ivUserProfilePhoto).performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "green.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Creates a real MediaStore entry and writes a green JPEG into it, so the picked URI
        // points at readable image data.
        Uri picked = p.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = p.getContentResolver().openOutputStream(picked)) {
            out.write(jpeg(Color.GREEN));
        }
        // Delivers the pick result to the profile as if the picker had returned the chosen image.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> avatarIs(p, Color.GREEN));
        assertTrue(avatarIs(p, Color.GREEN));
        String url = info(me.id).getString("photo_url");
        // The backend stores the new avatar path under data/profile/.
        assertTrue(url.startsWith("data/profile/"));
        // The stored session user's photoUrl is updated to the same path, asynchronously.
        waitFor(() -> url.equals(SessionManager.getCurrentUser(p).photoUrl));
        assertEquals(url, SessionManager.getCurrentUser(p).photoUrl);
    }
}
