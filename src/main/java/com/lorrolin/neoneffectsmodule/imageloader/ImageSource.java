/*
 * Describes one effect image by optional image, mask and asset paths plus mirrored, animated and
 * frame data, and loads the image and mask on demand. loadBitmaps is the main path: it returns the
 * cached pair if an image is already held, fetches http paths through Glide, or decodes other
 * paths from the app's assets, and reports the pair through a PairBitmapCallback. Decoded bitmaps
 * stay in fields, so later calls reuse them. getFrameUrl spreads an index on a 0..indexRange scale
 * over the frames array.
 */
package com.lorrolin.neoneffectsmodule.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;

public class ImageSource {
    /**
     * Size of the index scale that getFrameUrl divides among the frames; it is static, so changing
     * it affects every instance.
     */
    public static int indexRange = 100;
    public String maskUrl = null;
    public String imageUrl = null;
    public String assetPath = null;
    private Bitmap imageBitmap = null;
    private Bitmap maskBitmap = null;
    private String[] frames = null;
    private boolean mirrored = false;
    private boolean animated = false;
    private boolean loaded = false;

    public ImageSource(String maskUrl, String imageUrl, String assetPath) {
        this.maskUrl = maskUrl;
        this.imageUrl = imageUrl;
        this.assetPath = assetPath;
    }

    public ImageSource(String maskUrl, String imageUrl, String assetPath, boolean mirrored) {
        this.maskUrl = maskUrl;
        this.imageUrl = imageUrl;
        this.assetPath = assetPath;
        this.mirrored = mirrored;
    } // constructor

    public ImageSource(String maskUrl, String imageUrl, String assetPath, boolean mirrored, boolean animated) {
        this.maskUrl = maskUrl;
        this.imageUrl = imageUrl;
        this.assetPath = assetPath;
        this.mirrored = mirrored;
        this.animated = animated;
    } // constructor

    public ImageSource(String maskUrl, String imageUrl, String assetPath, boolean mirrored, boolean animated, String[] frames) {
        this.maskUrl = maskUrl;
        this.imageUrl = imageUrl;
        this.assetPath = assetPath;
        this.mirrored = mirrored;
        this.animated = animated;
        this.frames = frames;
    } // constructor

    /**
     * Returns null for a null path, for an asset that can't be opened, or when memory runs out
     * while decoding, and BitmapFactory also yields null for data it can't decode; the stream is
     * closed in finally even when decoding throws.
     */
    private Bitmap decodeAsset(Context context, String path) {

        if (path == null) {
            return null;
        }

        Bitmap bmp = null;
        try {
            InputStream is;
            is = context.getAssets().open(path);
            try {
                bmp = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
            return bmp;
        } catch (IOException | OutOfMemoryError ioe) {
            return null;
        }
    } // decodeAsset

    public Bitmap loadAsset(Context context) {
        return decodeAsset(context, assetPath);
    }

    public String getFrameUrl(int index) {
        if (frames != null) {
            // Each frame covers indexRange / frames.length indices: with 100 and 4 frames that is
            // 25, so index 60 gives 60 / 25 = 2, the third frame.
            int frameIndex = index / (indexRange / frames.length);
            Log.d("indexindexindeP=", "" + index);
            Log.d("indexindexindex=", "" + frameIndex);

             try
             {
                 // Index 100 gives 4 and is clamped to the last frame; a negative index such as
                 // -30 gives -1, which throws and falls to the catch, also returning the last
                 // frame, while -10 gives 0.
                 if (frameIndex >= frames.length)
                     frameIndex = frames.length - 1;
                 return frames[frameIndex];
             }
             catch (Exception f)
             {
                 return frames[frames.length-1];
             }
        }
        else {
            return null;
        }
    }

    public void loadBitmaps(Context context, final PairBitmapCallback callback) {
        // A cached image short-circuits every load and is returned with whatever mask is cached,
        // possibly null.
        if (this.imageBitmap != null) {
            callback.onBitmapsReady(this.imageBitmap, this.maskBitmap);
            return;
        }
        // With a null imageUrl and nothing cached, neither branch runs and the callback is never
        // called.
        if (this.imageUrl != null) {
            if (this.imageUrl.startsWith("http")) {
                Glide.with(context).load(this.imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageBitmap = resource;
                        // The mask loads only after the image succeeds, so the callback fires once
                        // with both; a mask path without the http prefix is decoded from assets
                        // inside this callback.
                        if (maskUrl != null) {
                            if (maskUrl.startsWith("http")) {
                                Glide.with(context).load(maskUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        maskBitmap = resource;
                                        callback.onBitmapsReady(imageBitmap, maskBitmap);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                                        // A mask failure reports null for both, but imageBitmap
                                        // stays cached, so the next call returns the image with a
                                        // null mask.
                                        callback.onBitmapsReady(null, null);
                                    }
                                });
                            } else {
                                maskBitmap = decodeAsset(context, maskUrl);
                                callback.onBitmapsReady(imageBitmap, maskBitmap);
                            }
                        } else {
                            callback.onBitmapsReady(imageBitmap, null);
                        } // if
                    } // onResourceReady
                    @Override
                    public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                        callback.onBitmapsReady(null, null);
                    } // onLoadFailed
                });
            } else {
                // Non-http paths are decoded synchronously, so the callback runs before
                // loadBitmaps returns; a null maskUrl leaves the mask null.
                if (this.imageBitmap == null) {
                    this.imageBitmap = decodeAsset(context, this.imageUrl);
                }
                if (this.maskBitmap == null) {
                    this.maskBitmap = decodeAsset(context, this.maskUrl);
                }
                callback.onBitmapsReady(this.imageBitmap, this.maskBitmap);
            }
        }
    } // loadBitmaps

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    } // isLoaded

    public String[] getFrames() {
        return frames;
    } // getFrames


    public boolean isMirrored() {
        return mirrored;
    } // isMirrored
} // ImageSource
