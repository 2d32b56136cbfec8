package com.lorrolin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The backend's address and the app-wide constants. HOST is a setting: the system property
 * "com.lorrolin.host", by default the backend stand-in on this machine.
 */
public class AppConfig {

    public static String HOST = System.getProperty("com.lorrolin.host", "http://127.0.0.1:18080/");
    public static String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";
    public static String URL_REGISTER = HOST + "register.php";
    public static String URL_USER_FOLLOW_UNFOLLOW = HOST + "follow_unfollow.php";
    public static int STICKER_BTN_HALF_SIZE = 30;

    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
