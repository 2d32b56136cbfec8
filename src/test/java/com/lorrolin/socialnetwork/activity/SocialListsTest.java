/*
 * Drives the follower, following, search and notification screens under Robolectric against a
 * local backend server. Data is seeded over HTTP through the register, logIn, post and upload
 * helpers shared from the profile and home tests. Each test then opens or clicks into an activity
 * and uses row to wait until the ListView adapter holds the expected count before it reads any
 * rows. The helpers started and profileId both take the next started intent from an activity, so
 * each click is read by exactly one of them before the next click.
 */
package com.lorrolin.socialnetwork.activity;

import static com.lorrolin.socialnetwork.activity.ProfileTest.openProfile;
import static com.lorrolin.socialnetwork.activity.ProfileTest.register;
import static com.lorrolin.socialnetwork.activity.ProfileTest.upload;
import static com.lorrolin.socialnetwork.activity.ProfileTest.waitFor;
import static com.lorrolin.socialnetwork.activity.SocialHomeTest.logIn;
import static com.lorrolin.socialnetwork.activity.SocialHomeTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.lorrolin.common.AppConfig;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;

import java.net.URI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Follow lists, user search and notifications against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialListsTest {

    @BeforeClass
    public static void startBackend() {
        // The port is taken from AppConfig.HOST, so the app's own requests reach the server that
        // this starts.
        backend.BackendServer.startOnce(URI.create(AppConfig.HOST).getPort());
    }

    /** The list's rows, once it holds count of them. */
    static View row(ListView list, int count, int index) throws Exception {
        // Lists load asynchronously, so this waits for the expected count first; if the wait ends
        // without reaching it, the assert then reports the count that was actually there.
        waitFor(() -> list.getAdapter().getCount() == count);
        assertEquals(count, list.getAdapter().getCount());
        // A Robolectric ListView has no child views until it is laid out; populateItems creates
        // them so that getChildAt returns real rows.
        shadowOf(list).populateItems();
        return list.getChildAt(index);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The screen that a click started in from, as that activity. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // start after this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built from the very intent the click produced, so it sees the extras the
        // click put there.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static int profileId(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        // -1 marks a missing extra, so the caller's assertEquals fails instead of matching a
        // default.
        return next.getIntExtra(UserProfileActivity.ARG_PROFILE_USER_ID, -1);
    }

    @Test
    public void followListsShowUsersAndTheirFollowState() throws Exception {
        // The nanoTime suffixes keep names unique across runs against the same server, so rows
        // left by earlier tests do not collide with these.
        String star = "star" + System.nanoTime(), fan = "fan" + System.nanoTime();
        int a = register(star), b = register(fan);
        User me = logIn("me" + System.nanoTime());
        // user_id1 follows user_id2, so both me and fan follow star, which gives star two
        // followers, and me follows only star.
        post("follow_unfollow.php", "action=follow&user_id1=" + me.id + "&user_id2=" + a);
        post("follow_unfollow.php", "action=follow&user_id1=" + b + "&user_id2=" + a);

        UserProfileActivity p = openProfile(a);
        p.findViewById(R.id.userFollowersLinear).performClick();
        ListView list = started(p, FollowersPageActivity.class).findViewById(R.id.notListView);
        // Fan's row is expected first and mine second. Fan's button offers Follow because me does
        // not follow fan, and my own row hides its button.
        View fanRow = row(list, 2, 0), myRow = list.getChildAt(1);
        assertEquals(fan, text(fanRow, R.id.followUserName));
        assertEquals(p.getString(R.string.button_follow), text(fanRow, R.id.btnFollowUser));
        assertEquals(me.username, text(myRow, R.id.followUserName));
        assertEquals(View.GONE, myRow.findViewById(R.id.btnFollowUser).getVisibility());
        fanRow.performClick();
        // The row's context is the followers activity, and the intent it started carries the
        // clicked user's id.
        assertEquals(b, profileId((Activity) list.getContext()));

        p = openProfile(me.id);
        p.findViewById(R.id.userFollowingLinear).performClick();
        // Me follows only star, so the following list has a single row, and its button shows the
        // following state.
        list = started(p, FollowPageActivity.class).findViewById(R.id.notListView);
        View starRow = row(list, 1, 0);
        assertEquals(star, text(starRow, R.id.followUserName));
        assertEquals(p.getString(R.string.button_following), text(starRow, R.id.btnFollowUser));
        starRow.performClick();
        assertEquals(a, profileId((Activity) list.getContext()));
    }

    @Test
    public void searchByNameOrUsernameOpensProfile() throws Exception {
        String q = "q" + System.nanoTime();
        // Three users are made: one whose username contains q, one later given a display name
        // containing q, and one matching neither. A search for q must therefore return exactly two
        // rows.
        register(q + "x@mail.com");
        int byName = register("n" + System.nanoTime());
        register("other" + System.nanoTime());
        // The plus sign is a form-encoded space, so the stored name becomes "Big " followed by q.
        post("get_and_update_profile_info.php", "user_id=" + byName + "&name=Big+" + q);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Toolbar bar = search.findViewById(R.id.srch_toolbar);
        // The SearchView is the action view of the toolbar's menu item, so it is reached through
        // the menu rather than by findViewById.
        SearchView view = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        ListView list = search.findViewById(R.id.srch_list_item_1);

        // The query is not submitted, so the text change alone is expected to start the search.
        view.setQuery(q, false);
        View first = row(list, 2, 0);
        assertEquals(q + "x@mail.com", text(first, R.id.srchUserName));
        assertEquals("Big " + q, text(list.getChildAt(1), R.id.srchUserName));
        // This clicks the second row by position; that row belongs to the byName user.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(byName, profileId(search));

        // An empty query has to empty the list at once, without waiting for the server.
        view.setQuery("", false);
        assertEquals(0, list.getAdapter().getCount());

        // Cleared while its request is out: the late reply does not fill the list again.
        view.setQuery(q, false);
        view.setQuery("", false);
        // This wait should run out without the list filling; it only gives a stale reply time to
        // arrive before the count is checked.
        ProfileTest.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void notificationsOpenSenderAndPhoto() throws Exception {
        User me = logIn("me" + System.nanoTime());
        int b = register("liker" + System.nanoTime());
        // b follows me and then likes my photo, so my notifications hold two entries, with the
        // like expected first.
        post("follow_unfollow.php", "action=follow&user_id1=" + b + "&user_id2=" + me.id);
        // The photo id is read from the upload reply.
        int photo = upload("image_upload.php", me.id, 1, Color.GRAY).getInt("photo_id");
        post("image_like.php", "user_id=" + b + "&photo_id=" + photo);

        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = n.findViewById(R.id.notListView);
        View like = row(list, 2, 0), follow = list.getChildAt(1);
        assertTrue(text(like, R.id.notText).endsWith("liked your photo"));
        // A follow notification has no photo, so its image view is hidden.
        assertEquals(View.GONE, follow.findViewById(R.id.notImage).getVisibility());
        follow.findViewById(R.id.notUserProfile).performClick();
        assertEquals(b, profileId(n));
        // Tapping the like's image must open ImageActivity with the liked photo's id in the
        // photo_id extra.
        like.findViewById(R.id.notImage).performClick();
        ImageActivity image = started(n, ImageActivity.class);
        assertEquals(photo, image.getIntent().getIntExtra("photo_id", -1));
    }
}
