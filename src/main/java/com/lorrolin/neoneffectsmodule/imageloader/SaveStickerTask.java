/*
 * Bakes the StickerView's stickers into the photo and makes the result the current image.
 * drawOverlay paints each sticker onto the task's bitmap copy. onBitmapSaved then clears the view,
 * hands the bitmap to StoreManager and notifies the optional callback.
 */
package com.lorrolin.neoneffectsmodule.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.lorrolin.common.StoreManager;
import com.lorrolin.neoneffectsmodule.view.StickerItem;
import com.lorrolin.neoneffectsmodule.view.StickerView;

import java.util.LinkedHashMap;

public class SaveStickerTask extends EditorBitmapTask {
    BitmapCallback callback;
    StickerView stickerView;

    public SaveStickerTask(Activity activity, Matrix matrix, StickerView stickerView, BitmapCallback callback) {
        super (activity, matrix);
        this.callback = callback;
        this.stickerView = stickerView;
    }

    @Override
    public void onBitmapSaved(Bitmap bitmap) {
        // The stickers are now part of the bitmap, so they are removed from the view.
        if (stickerView != null) {
            stickerView.clearStickers();
        }
        StoreManager.setCurrentEffecdedBitmap(activity, bitmap);
        StoreManager.setCurrentBitmap(activity, bitmap);
        if (callback != null) {
            callback.onBitmapReady(bitmap);
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix baseToCutomInvMatrix) {
        if (stickerView != null) {
            LinkedHashMap<Integer, StickerItem> stickers = stickerView.getBank();
            for (Integer key : stickers.keySet()) {
                StickerItem sticker = stickers.get(key);
                // postConcat changes the sticker's own matrix so it maps sticker pixels through
                // view coordinates onto the source bitmap; the item stays changed, and the clear
                // in onBitmapSaved discards it.
                sticker.matrix.postConcat(baseToCutomInvMatrix);
                canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
            }
        }
    }
}
