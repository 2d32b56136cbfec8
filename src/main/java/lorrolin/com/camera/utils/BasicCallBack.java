/*
 * Single-method callback taking an integer code and an arbitrary object.
 */
package lorrolin.com.camera.utils;

public interface BasicCallBack {
    public void callBack(final int what, final Object obj);
}
