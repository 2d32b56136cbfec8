/*
 * Unit checks of small helpers used by the social screens: how getUserPhoto from this package's
 * AppConfig picks an avatar URL, how Utils.getUserName cuts a name, and the SessionManager flags
 * kept in the stored session. The session tests run on the Robolectric application and read back,
 * through SessionManager, the values they wrote with it.
 */
package com.lorrolin.socialnetwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules every avatar, name and logged-in check of the social screens rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

    @Test
    public void userPhotoPrefersUrlThenStoredNameThenFacebookThenDefault() {
        String host = com.lorrolin.common.AppConfig.HOST;
        // A full http URL is returned as is, with no size suffix added.
        assertEquals("http://x/p.jpg", AppConfig.getUserPhoto("http://x/p.jpg", "5", "tiny"));
        // A stored path gets the host in front and _size.jpg after it, so data/profile/u1_1 with
        // "small" gives HOST + data/profile/u1_1_small.jpg.
        assertEquals(host + "data/profile/u1_1_small.jpg", AppConfig.getUserPhoto("data/profile/u1_1", "5", "small"));
        // The literal string "null" counts as no photo, so with id "5" the result falls to
        // getFaceBookUserPic.
        assertEquals(AppConfig.getFaceBookUserPic("5"), AppConfig.getUserPhoto("null", "5", "tiny"));
        // With no photo and an id of "-1" or "null", the default avatar of the requested size is
        // used.
        assertEquals(host + "data/default/profile/default_tiny.jpg", AppConfig.getUserPhoto("", "-1", "tiny"));
        assertEquals(host + "data/default/profile/default_tiny.jpg", AppConfig.getUserPhoto(null, "null", "tiny"));
    }

    @Test
    public void userNameIsTheTextBeforeTheAt() {
        assertEquals("ann", Utils.getUserName("ann@example.com"));
        // Text without an @ is returned whole.
        assertEquals("ann", Utils.getUserName("ann"));
    }

    @Test
    public void registeredOnlyWithAUserWhoseNameIsNotEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts each test with an empty application store, so the check begins false.
        assertFalse(SessionManager.isRegestered(context));
        User user = new User();
        user.username = "";
        SessionManager.setCurrentUser(user, context);
        // A stored user whose username is empty still counts as not registered.
        assertFalse(SessionManager.isRegestered(context));
        user.username = "ann";
        SessionManager.setCurrentUser(user, context);
        assertTrue(SessionManager.isRegestered(context));
        SessionManager.clearCurrentUser(context);
        assertFalse(SessionManager.isRegestered(context));
    }

    @Test
    public void clearingTheLoveAppFlagKeepsTheRestOfTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager.setRegToken("token", context);
        SessionManager.loveApp(context);
        assertTrue(SessionManager.isLoveApp(context));
        // Only the love-app flag is removed, and the token set earlier stays readable.
        SessionManager.clearisLoveApp(context);
        assertFalse(SessionManager.isLoveApp(context));
        assertEquals("token", SessionManager.getRegToken(context));
    }
}
