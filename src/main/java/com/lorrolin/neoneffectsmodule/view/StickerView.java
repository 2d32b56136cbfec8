/*
 * Holds stickers in an insertion-ordered map keyed by increasing ids, draws them in that order and
 * edits them by touch. ACTION_DOWN hit-tests every sticker's Mirror handle rects and frame to
 * choose a mode and the active sticker. Each ACTION_MOVE turns the delta since the last event into
 * translate, rotateAndScale, scaleByResize or scaleFromSide on the active sticker, and ACTION_UP
 * or ACTION_CANCEL resets the mode. SaveStickerTask reads the same map through getBank and clears
 * it after saving.
 */
package com.lorrolin.neoneffectsmodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

public  class StickerView extends View {
    /**
     * Touch modes; touchMode keeps one from ACTION_DOWN until ACTION_UP or ACTION_CANCEL sets it
     * back to MODE_NONE.
     */
    private static int MODE_NONE = 0;
    private static int MODE_MOVE = 1;
    private static int MODE_DELETE = 2;
    private static int MODE_ROTATE = 3;
    private static int MODE_RESIZE = 4;
    private static int MODE_SIDE_RESIZE = 5;

    private StickerItem activeSticker;
    private float lastTouchX;
    private float lastTouchY;
    private int touchMode;
    private Context context;
    private Paint outlinePaint = new Paint();
    private Paint selectPaint = new Paint();

    private LinkedHashMap<Integer, StickerItem> stickers = new LinkedHashMap<Integer, StickerItem>();
    /**
     * Pre-incremented before each put, so the first id is 1 and ids are never reused, which lets
     * ACTION_DOWN use -1 for no delete.
     */
    private int nextStickerId;

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        touchMode = MODE_NONE;
        outlinePaint.setColor(Color.RED);
        outlinePaint.setAlpha(100);
    }

    public void clearStickers()
    {
        stickers.clear();
        invalidate();
    }

    /**
     * attachBitmap needs this view's size, so call this after layout; the new item starts
     * selected, and any previous active sticker is deselected.
     */
    public void addSticker(Bitmap sticker) {
        StickerItem toAdd = new StickerItem(getContext());
        toAdd.attachBitmap(sticker, this);
        if (activeSticker != null) {
            activeSticker.selected = false;
        }
        stickers.put(++nextStickerId, toAdd);

        invalidate();
    } // addSticker

    /**
     * Returns the live map itself; SaveStickerTask changes the items' matrices through it.
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return stickers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insertion order means later stickers paint over earlier ones.
        for (Integer key : stickers.keySet()) {
            StickerItem sticker = stickers.get(key);
            sticker.draw(canvas);
        } // for
    } // onDraw

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    } // onSizeChanged


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handled starts as View's own result, which decides whether a tap on empty space can
        // deselect below.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                int toDelete = -1;
                // Every sticker is checked, testing delete, resize, rotate and then frame; a later
                // sticker that matches overrides an earlier one's mode and selection, in line with
                // later stickers being drawn on top.
                for (Integer key : stickers.keySet()) {
                    StickerItem sticker = stickers.get(key);
                    if (sticker.deleteMirrorRect.contains(x,y)) {
                        // A delete hit skips the shared bookkeeping below and leaves handled
                        // unchanged; it takes effect only if no later sticker claims the touch and
                        // changes touchMode.
                        toDelete = key;
                        touchMode = MODE_DELETE;
                        Log.d("resssssss","delllllllllllll");
                        continue;
                    }
                    else if (sticker.resizeMirrorRect.contains(x,y)) {
                        Log.d("resssssss","ressssss");
                        if (activeSticker != null) {
                            activeSticker.selected = false;
                        } // if
                        activeSticker = sticker;
                        activeSticker.selected = true;
                        touchMode = MODE_RESIZE;
                    }
                    else if (sticker.rotateMirrorRect.contains(x,y)) {
                        if (activeSticker != null) {
                            activeSticker.selected = false;
                        } // if
                        activeSticker = sticker;
                        activeSticker.selected = true;
                        touchMode = MODE_ROTATE;
                    }
                    else if (sticker.frame.contains(x,y)) {
                        if (activeSticker != null) {
                            activeSticker.selected = false;
                        } // if
                        activeSticker = sticker;
                        activeSticker.selected = true;
                        touchMode = MODE_MOVE;
                        invalidate();
                    } else {
                        continue;
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    handled = true;
                }; // foreach

                // A tap that hit nothing, when View itself did not handle it either, drops the
                // selection.
                if (!handled && activeSticker != null && touchMode == MODE_NONE) {
                    activeSticker.selected = false;
                    activeSticker = null;
                    invalidate();
                } // if

                if ((toDelete > 0) && (touchMode == MODE_DELETE)) {
                    stickers.remove(toDelete);
                    touchMode = MODE_NONE;
                    invalidate();
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = MODE_NONE;
                handled = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                if (touchMode == MODE_MOVE) {
                    // Deltas are measured from the previous event and lastTouch is updated after
                    // each step, so every call gets only the movement since the last one; the item
                    // methods get the old position plus that delta.
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    if (activeSticker != null) {
                        activeSticker.translate(dx, dy);
                        invalidate();
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                } // if
                else if (touchMode == MODE_ROTATE) {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    if (activeSticker != null) {
                        activeSticker.rotateAndScale(lastTouchX, lastTouchY, dx, dy);
                        invalidate();
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                } // if
                else if (touchMode == MODE_RESIZE) {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    if (activeSticker != null) {
                        activeSticker.scaleByResize(lastTouchX, lastTouchY, dx, dy);
                        invalidate();
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                } // if
                else if (touchMode == MODE_SIDE_RESIZE) {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    if (activeSticker != null) {
                        activeSticker.scaleFromSide(lastTouchX, lastTouchY, dx, dy);
                        invalidate();
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                } // if
                handled = true;
                break;
            } // move
        }

        // If ACTION_DOWN returns false, as after a delete or a miss View didn't handle, the
        // framework sends this view no more events of that gesture.
        return handled;
    } // onTouch
}
