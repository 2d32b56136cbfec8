/*
 * Holds the server endpoint URLs, each built by appending a script name to the shared HOST, plus
 * helpers that choose which picture URL to show for a user. getUserPhoto tries a full URL first,
 * then a stored photo name resolved through Helper.getProfilePicPath, then a Facebook profile
 * picture, and finally the default photo at the requested size. RESULT_PER_PAGE holds a page size
 * of 10.
 */
package com.lorrolin.socialnetwork.utils;

public class AppConfig {
    public static int RESULT_PER_PAGE = 10;
     /**
      * HOST is copied from the common AppConfig when this class initializes, and the URLs below
      * are built from that copy, so reassigning HOST afterwards does not change them.
      */
     public static String HOST = com.lorrolin.common.AppConfig.HOST;

    public static String URL_USER_UPDATE_PROFILE_INFO = HOST + "get_and_update_profile_info.php";

    public static String URL_USER_DEFAULT_PHOTO = HOST + "data/default/profile/default";
    public static String URL_IMAGE__PROFILE_UPLOAD = HOST + "user_profile_image_upload_1.php";
    public static String URL_USER_PROFILE_INFO = HOST + "get_profile_info.php";
    public static String URL_PROFILE_IMAGES_GET = HOST + "user_profile_images_get.php?t=6446";

    public static String URL_USER_SEARCH = HOST + "search_user.php";
    public static String URL_USER_NOTIFICATION_INFO = HOST + "get_notification.php";
    public static String URL_LOGIN = HOST + "login.php?afsdfas=12121";
    public static String URL_IMAGE_LIKE = HOST + "image_like.php?t=6446";
    public static String URL_USER_FOLLOWERS_INFO = HOST + "get_followers.php";
    public static String URL_USER_FOLLOW_INFO = HOST + "get_follow.php";
    public static String URL_IMAGE_GET = HOST + "image_get.php?t=6446";
    public static String URL_IMAGE_REPORT = HOST + "report_photo.php?t=6446";
    public static String URL_IMAGE_DELETE = HOST + "delete_photo.php?t=6446";
    public static String URL_TOKEN = HOST + "save_token.php?afsdfas=12121";

    public static String getFaceBookUserPic(String facebookUserId) {
        return "https://graph.facebook.com/" + facebookUserId + "/picture?type=small";
    }

    public static String getUrlUserDefaultPhoto(String size){
        // Example: size "small" gives HOST + "data/default/profile/default_small.jpg".
        return URL_USER_DEFAULT_PHOTO + "_" + size + ".jpg";
    }
    /**
     * Precedence: a photo starting with "http" is returned as is, then a stored name, then the
     * Facebook picture, else the default photo (a stored or default picture at the given size).
     */
    public static String getUserPhoto(String photo, String facebook_id, String size) {
        if(
                photo !=null &&
                        (
                                photo.startsWith("http")
                        )
                ){
            return photo;
        }

        // A photo stored as the text "null", or one of two characters or fewer, is not treated as
        // a stored name and falls through to the Facebook check.
        if(
                photo !=null &&
                        (!photo.equals("null") && photo.length()>2
                        )
                ){
            photo = Helper.getProfilePicPath(photo, size);

            return photo;
        }

        // A facebook_id of null, "-1", an empty string or "null" counts as no account. For
        // example, photo "ab", facebook_id "-1" and size "small" end at the default path ending in
        // "default_small.jpg".
        if ((facebook_id != null && !facebook_id.equals("-1"))
                && !"".equals(facebook_id) && !"null".equals(facebook_id)) {

            photo = getFaceBookUserPic(facebook_id);

        } else if (photo != null && photo.startsWith("http")
                && !photo.equals("null") && !"".equals(photo)){
            // already a full URL, keep it
        }else {
            photo = URL_USER_DEFAULT_PHOTO + "_" + size + ".jpg";
        }

        return photo;
    }
}
