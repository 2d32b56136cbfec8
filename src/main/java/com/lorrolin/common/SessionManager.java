/*
 * Keeps the app's session data in two named preference stores through ComplexPreferences. The
 * current User object goes in "user_prefs". String values go in "user_ids": the Facebook and
 * Google ids, two registration tokens, language, gender, a key, an image id and two "1" flags.
 * Every method is static and opens its store afresh from the Context it is given, and each setter
 * commits its own write, so no instance setup or call order is needed beyond writing a key before
 * reading it. clearCurrentUser, clearToken and clearUserIds each clear a whole store, and
 * isRegestered builds on getCurrentUser.
 */
package com.lorrolin.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * -- Structure --
 *  user_ids: FB/Google
 *
 *  current_reg_user_iamge_id : Registered User Image ID
 *  current_reg_token: Registered User TOKEN
 *  current_user_facebook_id : Facebook ID
 *  current_user_google_id: Google ID
 *
 *  user_prefs: The Users
 *
 *
 */

public class SessionManager {

    Context _context;
    int PRIVATE_MODE = 0;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private static String TAG = "SessionManager";


    /**
     * Reads the "current_user_value" object that setCurrentUser writes to the "user_prefs"
     * store.
     */
    public static User getCurrentUser(Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_prefs",
                Context.MODE_PRIVATE);

        return cp.getObject("current_user_value", User.class);
    }




    /**
     * Writes the key that getCurrentUser reads; clearCurrentUser clears it with the rest of the
     * "user_prefs" store. The user and the ids ("user_ids") live in separate stores.
     */
    public static void setCurrentUser(User user,Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_prefs",
                Context.MODE_PRIVATE);

        cp.putObject("current_user_value", user);
        cp.commit();
    }

    public static void clearCurrentUser(Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_prefs",
                Context.MODE_PRIVATE);

        // clearObject takes no key, so this call is not limited to "current_user_value"; any other
        // entry written to "user_prefs" goes with it.
        cp.clearObject();
        cp.commit();


    }
    /**
     * Reads the store and key that setFaceBookId writes. The Google id, both tokens, language,
     * gender, key and image id follow the same getter/setter pairing, each with its own fixed key
     * in "user_ids".
     */
    public static String getFaceBookId(Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        return cp.getObject("current_user_facebook_id", String.class);

    }

    /**
     * Each setter calls commit itself, so callers need no separate save step after it.
     */
    public static void setFaceBookId(String id, Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        cp.putObject("current_user_facebook_id", id);
        cp.commit();
    }

    public static String getGoogleId(Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        return cp.getObject("current_user_google_id", String.class);

    }

    public static void setGoogleId(String id, Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        cp.putObject("current_user_google_id", id);
        cp.commit();
    }

    public static void setRegToken(String token, Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        cp.putObject("current_reg_token", token);
        cp.commit();
    }

    public static String getRegToken(Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        return cp.getObject("current_reg_token", String.class);
    }

    /**
     * The key "current_reg_token_user_id" differs from the "current_reg_token" key that
     * setRegToken uses, so the two values sit side by side and neither getter returns the other's
     * value.
     */
    public static void setRegTokenWithUser(String token, Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        cp.putObject("current_reg_token_user_id", token);
        cp.commit();
    }

    public static String getRegTokenWithUser(Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        return cp.getObject("current_reg_token_user_id", String.class);
    }

    public static void setRegUserLang(String lang, Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        cp.putObject("current_reg_user_lang_id", lang);
        cp.commit();
    }

    public static String getRegUserLang(Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        return cp.getObject("current_reg_user_lang_id", String.class);
    }

    public static void setUserGender(String gender, Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        cp.putObject("current_reg_user_gender", gender);
        cp.commit();
    }

    public static String getUserGender(Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        return cp.getObject("current_reg_user_gender", String.class);
    }

    public static void setUserKey(String key, Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        cp.putObject("current_reg_user_key", key);
        cp.commit();
    }

    public static String getUserKey(Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        return cp.getObject("current_reg_user_key", String.class);
    }

    /**
     * Saves the id under "current_reg_user_iamge_id", the key (so spelled) that getImageId reads.
     */
    public static void  setImageId(String imageId, Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);
        cp.putObject("current_reg_user_iamge_id", imageId);
        cp.commit();

    }

    public static String getImageId( Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        return cp.getObject("current_reg_user_iamge_id", String.class);
    }

    /**
     * Same body as clearUserIds. clearObject takes no key, so the call is not
     * limited to the token.
     */
    public static void clearToken(Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        cp.clearObject();
        cp.commit();

    }

    /**
     * Stores the string "1" with putString rather than putObject. isLoveApp checks for exactly
     * that value, and clearisLoveApp overwrites it with null.
     */
    public static void loveApp(Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        cp.putString("current_user_love_app", "1");
        cp.commit();

    }

    /**
     * Works like loveApp but under its own key, "current_user_love_app_dialog". No method here
     * resets that key on its own; only clearToken or clearUserIds, which clear the whole
     * "user_ids" store, remove it.
     */
    public static void showloveAppDialog(Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        cp.putString("current_user_love_app_dialog", "1");
        cp.commit();

    }


    public static boolean isShowloveAppDialogp(Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        String out = cp.getObject("current_user_love_app_dialog", String.class);
        if(out != null)
        {
            // Only the exact string "1" counts. For example "0", "true" or null all lead to false.
            if("1".equals(out))
            {
                return true;
            }

        }

        return false;

    }

    public static boolean isLoveApp(Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        // Reads with getObject a value that loveApp wrote with putString. Both calls use the same
        // key in the same "user_ids" store.
        String out = cp.getObject("current_user_love_app", String.class);
        if(out != null)
        {
            if("1".equals(out))
            {
                return true;
            }

        }

        return false;

    }

    /**
     * Removes only "current_user_love_app"; the rest of the "user_ids" store stays.
     */
    public static void clearisLoveApp(Context context)
    {

        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        // Writing null here makes isLoveApp's null check fail, so it returns false until loveApp
        // is called again.
        cp.putString("current_user_love_app", null);
        cp.commit();


    }

    /**
     * Has the same body as clearToken. The "user_ids" store holds the social ids, tokens,
     * language, gender, key, image id and both flags, so a caller that wants to keep any of them
     * must write them again afterwards.
     */
    public static void clearUserIds(Context context)
    {
        ComplexPreferences cp = ComplexPreferences.getComplexPreferences(context, "user_ids",
                Context.MODE_PRIVATE);

        cp.clearObject();
        cp.commit();

    }

    /**
     * Decides from the stored User alone and never reads the token in "user_ids". No stored user
     * gives false, and an empty username gives false. Any other username gives true, including a
     * null username, because "".equals(null) is false.
     */
    public static boolean isRegestered(Context context)
    {
        //TODO: Check if token is okay

        User user = getCurrentUser(context);
        if(user == null)
        {
            return false;
        }
        else if(  !("".equals(user.username)))
        {
            return true;
        }


        // Reached only when the username equals the empty string.
        return false;
    }
}
