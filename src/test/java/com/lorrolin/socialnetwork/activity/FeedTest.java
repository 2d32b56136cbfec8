/*
 * Tests the feed screen end to end against a local HTTP backend. Each test creates users and
 * photos by calling the backend directly, opens FeedActivity, waits until the adapter holds items,
 * and then taps cards, menus and dialogs. It checks both what the screen shows and what the
 * backend answers afterwards. The helpers share waitFor, logIn and post with the sibling test
 * classes, and card must scroll a position into view before its holder exists. A nanoTime suffix
 * keeps user names unique, because the backend keeps its data across tests.
 */
package com.lorrolin.socialnetwork.activity;

import static android.os.Looper.getMainLooper;
import static com.lorrolin.socialnetwork.activity.ProfileTest.waitFor;
import static com.lorrolin.socialnetwork.activity.SocialHomeTest.logIn;
import static com.lorrolin.socialnetwork.activity.SocialHomeTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorrolin.common.AppConfig;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.adapter.FeedAdapter;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @BeforeClass
    public static void startBackend() {
        // The port is parsed from AppConfig.HOST, so the server listens where the app's requests
        // go.
        backend.BackendServer.startOnce(URI.create(AppConfig.HOST).getPort());
    }

    /** FileProvider keeps its roots in a static cache, which would point into an earlier test's files. */
    @Before
    @After
    public void forgetFileProviderRoots() {
        // The static field is reached by name through reflection. Clearing it both before and
        // after each test keeps an earlier class's roots and this test's own roots away from the
        // next test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static int upload(int userId) throws Exception {
        // Uploads one public (is_public 1) gray JPEG through image_upload.php and returns the
        // photo_id that the backend assigned.
        return ProfileTest.upload("image_upload.php", userId, 1, Color.GRAY).getInt("photo_id");
    }

    /** The feed on a device with a camera. */
    static FeedActivity startFeed() {
        // The camera feature has to be declared on the shadow package manager before setup,
        // because setup runs the activity's onCreate.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        return Robolectric.buildActivity(FeedActivity.class).setup().get();
    }

    /** The feed, once its first page is in. */
    static FeedActivity openFeed() throws Exception {
        FeedActivity feed = startFeed();
        // waitFor returns quietly when it runs out of tries, so a feed that never loads surfaces
        // as a failed assertion later in the test.
        waitFor(() -> items(feed).size() > 0);
        return feed;
    }

    static RecyclerView list(Activity feed) {
        return feed.findViewById(R.id.rvFeed);
    }

    static List<FeedAdapter.FeedItem> items(Activity feed) {
        // The cast assumes the feed's adapter is a FeedAdapter. The returned list is read again on
        // each call, so it shows the pages loaded so far.
        return ((FeedAdapter) list(feed).getAdapter()).getFeedItems();
    }

    static View card(Activity feed, int position, int id) {
        // scrollToPosition only requests a scroll, and the idle runs the layout pass. Without the
        // idle, findViewHolderForAdapterPosition returns null and the itemView access throws.
        list(feed).scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list(feed).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps More on the card at that position; the menu dialog. */
    static AlertDialog more(Activity feed, int position) {
        card(feed, position, R.id.btnMore).performClick();
        // getLatestDialog is the last dialog shown anywhere in the app, so this must run right
        // after the click.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static boolean shows(Activity feed, int photoId) {
        // Looks only at what the adapter holds; inFeed asks the backend instead.
        return items(feed).stream().anyMatch(item -> item.id == photoId);
    }

    static boolean inFeed(int viewer, int photoId) throws Exception {
        // Searches the raw JSON text of the viewer's feed for "id":N followed by a comma, which
        // stops id 12 from matching "id":123.
        return post("image_get.php", "user_id=" + viewer + "&show_png=1").getJSONArray("photos").toString()
                .contains("\"id\":" + photoId + ",");
    }

    @Test
    public void feedShowsPublicPhotosNewestFirstAndLoadsNextPage() throws Exception {
        User u = logIn("feed" + System.nanoTime());
        int[] ids = new int[11];
        // ids[0] is the oldest of the eleven and ids[10] the newest.
        for (int i = 0; i < 11; i++) ids[i] = upload(u.id);
        FeedActivity feed = openFeed();
        // The first page holds 10 items, so ids[0] is left out of it.
        assertEquals(10, items(feed).size());
        // Newest first: for i=0 the card is ids[10], and for i=9 it is ids[1].
        for (int i = 0; i < 10; i++) assertEquals(ids[10 - i], items(feed).get(i).id);
        // Bringing the last card of the first page into view is what makes the feed ask for the
        // next page; the returned view is not used.
        card(feed, 9, R.id.tvUserName);
        waitFor(() -> items(feed).size() > 10);
        // The eleventh photo, ids[0], heads the second page.
        assertEquals(ids[0], items(feed).get(10).id);
    }

    @Test
    public void aPageThatFailsSaysSoAndTheNextOneStillLoads() throws Exception {
        User u = logIn("fail" + System.nanoTime());
        // With 21 photos there are at least three pages of 10, so a page is still left to load
        // after the failed one.
        for (int i = 0; i < 21; i++) upload(u.id);
        FeedActivity feed = openFeed();
        String url = com.lorrolin.socialnetwork.utils.AppConfig.URL_IMAGE_GET;
        // The static URL is swapped only while the scroll starts the next page request, and
        // finally restores it for every later request and test.
        com.lorrolin.socialnetwork.utils.AppConfig.URL_IMAGE_GET = AppConfig.HOST + "missing.php";
        try {
            card(feed, 9, R.id.tvUserName);
        } finally {
            com.lorrolin.socialnetwork.utils.AppConfig.URL_IMAGE_GET = url;
        }
        TextView error = feed.findViewById(R.id.error_text);
        waitFor(() -> error.getText().toString().equals(feed.getString(R.string.no_server_error)));
        assertTrue(error.isShown());
        waitFor(() -> {
            // Each try rebinds position 9, the card this test relies on to ask for the next page,
            // so a request is made again after the failure.
            list(feed).getAdapter().notifyItemChanged(9);
            return items(feed).size() > 10;
        });
        assertTrue(items(feed).size() > 10);
    }

    @Test
    public void feedWithoutPhotosSaysSo() throws Exception {
        User me = logIn("empty" + System.nanoTime());
        // This viewer reports every public photo, so none is left in their feed.
        JSONArray photos;
        // Runs until the viewer's feed answer has no photos or an empty list. One answer covers
        // only one page, so the loop repeats. Each round reports every photo listed, and
        // reportAndDeleteRemoveThePhoto shows that a reported photo leaves the reporter's feed.
        while ((photos = post("image_get.php", "show_png=1&user_id=" + me.id).optJSONArray("photos")) != null
                && photos.length() > 0) {
            for (int i = 0; i < photos.length(); i++) {
                post("report_photo.php", "user_id=" + me.id + "&photo_id=" + photos.getJSONObject(i).getInt("id"));
            }
        }
        FeedActivity feed = startFeed();
        waitFor(() -> feed.findViewById(R.id.noPhotoYet).isShown());
        assertTrue(feed.findViewById(R.id.noPhotoYet).isShown());
        // The empty-feed message appears in the same error_text view that shows server failures.
        assertEquals(feed.getString(R.string.text_no_photos_yet),
                ((TextView) feed.findViewById(R.id.error_text)).getText().toString());
    }

    @Test
    public void tapOnOwnerOpensProfile() throws Exception {
        User u = logIn("owner" + System.nanoTime());
        upload(u.id);
        FeedActivity feed = openFeed();
        // The fresh upload is the newest public photo, so it sits at position 0.
        card(feed, 0, R.id.tvUserName).performClick();
        Intent profile = shadowOf(feed).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison.
        assertEquals(u.id, profile.getIntExtra(UserProfileActivity.ARG_PROFILE_USER_ID, -1));
    }

    /** The photo's like count after a tap on Like in a feed opened by that user. */
    static int like(User liker, int photoId) throws Exception {
        // The session user is set here because the feed it opens acts for whoever is stored as
        // current.
        SessionManager.setCurrentUser(liker, RuntimeEnvironment.getApplication());
        FeedActivity feed = openFeed();
        // The like request answers asynchronously, so the count is taken first and the wait runs
        // until it differs.
        int before = items(feed).get(0).likeCount;
        assertEquals(photoId, items(feed).get(0).id);
        card(feed, 0, R.id.btnLike).performClick();
        waitFor(() -> items(feed).get(0).likeCount != before);
        // The card is fetched again after the wait, so the counter text is checked against the
        // rebound view.
        assertEquals("" + items(feed).get(0).likeCount,
                ((TextView) card(feed, 0, R.id.tvLikesCounter)).getText().toString());
        return items(feed).get(0).likeCount;
    }

    @Test
    public void likeCountsEachUserOnceTakesBackAndTellsTheOwner() throws Exception {
        User owner = logIn("liked" + System.nanoTime()), a = logIn("a" + System.nanoTime());
        User b = logIn("b" + System.nanoTime());
        int id = upload(owner.id);
        // a's like makes 1, b's makes 2, and b's second tap takes it back to 1.
        assertEquals(1, like(a, id));
        assertEquals(2, like(b, id));
        // Without a user_id, the first photo in the backend's list is the newest, which is the one
        // just uploaded.
        assertEquals(2, post("image_get.php", "show_png=1").getJSONArray("photos").getJSONObject(0).getInt("like_count"));
        assertEquals(1, like(b, id));

        SessionManager.setCurrentUser(owner, RuntimeEnvironment.getApplication());
        ListView notes = Robolectric.buildActivity(NotificationActivity.class).setup().get()
                .findViewById(R.id.notListView);
        assertTrue(SocialListsTest.text(SocialListsTest.row(notes, 1, 0), R.id.notText).endsWith("liked your photo"));
    }

    @Test
    public void reportAndDeleteRemoveThePhoto() throws Exception {
        // theirs is uploaded before mine, so mine is newer and sits at position 0, with theirs at
        // position 1.
        int other = logIn("other" + System.nanoTime()).id, theirs = upload(other);
        User me = logIn("me" + System.nanoTime());
        int mine = upload(me.id);
        FeedActivity feed = openFeed();
        assertTrue(inFeed(me.id, theirs));
        AlertDialog menu = more(feed, 1);
        // Delete is hidden on another user's photo and shown on one's own, as checked at the
        // second menu.
        assertEquals(View.GONE, menu.findViewById(R.id.btnDeletePhoto).getVisibility());
        menu.findViewById(R.id.btnReport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> !shows(feed, theirs));
        assertFalse(shows(feed, theirs));
        // The backend confirms that the photo is gone for the reporter, not only on this screen.
        assertFalse(inFeed(me.id, theirs));

        // With theirs removed, mine is still at position 0.
        menu = more(feed, 0);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnDeletePhoto).getVisibility());
        menu.findViewById(R.id.btnDeletePhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !shows(feed, mine));
        assertFalse(shows(feed, mine));
        // The check uses the other user's feed, so the deleted photo is gone for every viewer.
        assertFalse(inFeed(other, mine));
    }

    @Test
    public void shareSendsTheImageFileAndCopyPutsTheUrl() throws Exception {
        int id = upload(logIn("share" + System.nanoTime()).id);
        FeedActivity feed = openFeed();
        more(feed, 0).findViewById(R.id.btnSharePhoto).performClick();
        // Sharing first prepares the file in the background. peek leaves the intent queued, and
        // the next line's get takes it.
        waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        // The started intent is a chooser that carries the actual ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent send = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening the stream proves that the FileProvider URI resolves to a file that exists.
        assertNotNull(feed.getContentResolver().openInputStream(file));

        more(feed, 0).findViewById(R.id.btnCopyShareUrl).performClick();
        ClipboardManager clip = (ClipboardManager) feed.getSystemService(Activity.CLIPBOARD_SERVICE);
        // For a photo with id 42 the copied text would be HOST + "data/photos/p42_android.jpg".
        assertEquals(AppConfig.HOST + "data/photos/p" + id + "_android.jpg",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void photoScreenFromProfileSharesDeletesAndGoesBackToTheTab() throws Exception {
        User u = logIn("photo" + System.nanoTime());
        int id = upload(u.id);
        UserProfileActivity profile = ProfileTest.openProfile(u.id);
        ((TabLayout) profile.findViewById(R.id.tlUserProfileTabs)).getTabAt(1).select();
        RecyclerView grid = profile.findViewById(R.id.rvUserProfile);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // Tapping a grid photo starts ImageActivity and finishes the profile, as the next two
        // lines check.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPhoto).performClick();
        Intent photo = shadowOf(profile).getNextStartedActivity();
        assertTrue(profile.isFinishing());

        ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, photo).setup().get();
        ImageView image = screen.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        screen.findViewById(R.id.btnShare).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.btnBack).performClick();
        // Back starts a new profile activity, whose intent carries the user id and the tab that
        // was open.
        profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(screen).getNextStartedActivity())
                .setup().get();
        assertEquals(u.id, profile.getIntent().getIntExtra(UserProfileActivity.ARG_PROFILE_USER_ID, -1));
        assertEquals(1, ((TabLayout) profile.findViewById(R.id.tlUserProfileTabs)).getSelectedTabPosition());

        // The first photo intent is reused to open a second image screen, this one for the delete
        // path.
        ImageActivity again = Robolectric.buildActivity(ImageActivity.class, photo).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnDelete).getVisibility());
        again.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the delete has been confirmed and has completed.
        waitFor(again::isFinishing);
        assertFalse(inFeed(u.id, id));
    }
}
