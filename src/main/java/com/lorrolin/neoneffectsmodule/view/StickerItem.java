/*
 * Holds one sticker placed on the view: its bitmap, the matrix that draws it, an unrotated frame,
 * an accumulated rotation and the touch handles around it. attachBitmap must run first, since it
 * creates the matrix, the frame and every handle rectangle. translate, rotateAndScale,
 * scaleByResize and scaleFromSide then change the matrix and rebuild the handles, and draw paints
 * the result. Each handle exists twice: the plain rect is drawn under a canvas rotation, while the
 * Mirror copy is rotated through RectUtil after each rotate or scale and is what StickerView
 * hit-tests.
 */
package com.lorrolin.neoneffectsmodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.lorrolin.common.Utils;
import com.lorrolin.neoneffectsmodule.NeonEffectsR;

import lorrolin.com.editormodulecommon.utils.RectUtil;

public class StickerItem {

    /**
     * Decoded on the first construction and shared by every later item.
     */
    private static Bitmap deleteIcon;
    private static Bitmap rotateIcon;
    private static Bitmap resizeIcon;
    private static Bitmap resizeHandleIcon;
    private static Bitmap scaleHandleIcon;

    private static final int handleRadius = Utils.dpToPx(20);
    /**
     * Extra offset that pushes the three corner handles diagonally out past the box corner; side
     * handles don't use it.
     */
    public static int handleMargin = Utils.dpToPx(15);


    /**
     * Sum of all rotation steps in degrees; matrix already contains the rotation, and draw and the
     * Mirror rects reapply it to the unrotated frame and handles.
     */
    private float rotation = 0f;
    /**
     * Axis-aligned box of the sticker before rotation; its centre is the pivot for rotating and
     * resizing.
     */
    public RectF frame;
    public Matrix matrix;
    public RectF deleteRect;
    public RectF rotateRect;
    public RectF resizeRect;
    public RectF sideRightRect;
    public RectF sideLeftRect;
    RectF helpBox;
    private Rect deleteIconSrc;
    public Rect srcRect;
    public Bitmap bitmap;
    boolean selected = false;
    private Paint borderPaint = new Paint();
    private Paint overlayPaint = new Paint();
    private Paint handlePaint = new Paint();
    private Paint helpPaint = new Paint();

    public RectF deleteMirrorRect;
    public RectF rotateMirrorRect;
    public RectF resizeMirrorRect;
    public RectF sideRightMirrorRect;
    public RectF sideLeftMirrorRect;

    /**
     * Frame width at attach time; scaleByResize won't go below 0.15 of it.
     */
    private float initialWidth;

    float lastDeltaRotation = 0.0f;
    float lastTop = 0.0f;
    float lastScaleResult = 0.0f;
    float scaleFactor;

    /**
     * The icons are decoded only while null, so the first item needs a Context holding these
     * drawables and later items reuse them.
     */
    public StickerItem(Context context) {
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2);

        handlePaint = new Paint ();
        handlePaint.setColor(Color.WHITE);
        handlePaint.setAlpha(120);

        helpPaint = new Paint ();
        helpPaint.setColor(Color.WHITE);
        helpPaint.setAlpha(120);

        if (deleteIcon == null)
        {
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), NeonEffectsR.DrawableIds.st_delete);
        } // if
        if (resizeIcon == null) {
            resizeIcon = BitmapFactory.decodeResource(context.getResources(), NeonEffectsR.DrawableIds.st_resize);
        }
        if (rotateIcon == null) {
            rotateIcon = BitmapFactory.decodeResource(context.getResources(), NeonEffectsR.DrawableIds.st_rotate);
        }
        if (resizeHandleIcon == null) {
            resizeHandleIcon = BitmapFactory.decodeResource(context.getResources(), NeonEffectsR.DrawableIds.resize_width_height);
        }
        if (scaleHandleIcon == null) {
            scaleHandleIcon = BitmapFactory.decodeResource(context.getResources(), NeonEffectsR.DrawableIds.resize_width_height);
        }
    }

    private void padHelpBox() {
        helpBox.left -= 0f;
        helpBox.right += 0f;
        helpBox.top -= 0f;
        helpBox.bottom += 0f;
    } // padHelpBox
    /**
     * Each offsetTo moves a rect's top-left corner and keeps its size of twice handleRadius. With
     * handleRadius 40 and handleMargin 30, a helpBox ending at (300, 200) puts resizeRect at
     * 290..370 by 190..270, centred 30 px beyond the corner. The Mirror rects get the same
     * unrotated places here, so each caller that applies rotation rotates them afterwards.
     */
    private void layoutHandles() {
        resizeRect.offsetTo(helpBox.right - handleRadius + handleMargin, helpBox.bottom - handleRadius + handleMargin);
        deleteRect.offsetTo(helpBox.left - handleRadius - handleMargin, helpBox.top - handleRadius - handleMargin);
        rotateRect.offsetTo(helpBox.right - handleRadius + handleMargin, helpBox.top - handleRadius - handleMargin);
        sideRightRect.offsetTo(helpBox.right - handleRadius , helpBox.top + (helpBox.bottom - helpBox.top) / 2f - handleRadius);
        sideLeftRect.offsetTo(helpBox.left - handleRadius, helpBox.top + (helpBox.bottom - helpBox.top) / 2f - handleRadius);

        rotateMirrorRect.offsetTo(helpBox.right - handleRadius + handleMargin, helpBox.top - handleRadius - handleMargin);
        deleteMirrorRect.offsetTo(helpBox.left - handleRadius - handleMargin, helpBox.top - handleRadius - handleMargin);
        resizeMirrorRect.offsetTo(helpBox.right - handleRadius + handleMargin, helpBox.bottom - handleRadius + handleMargin);
        sideRightMirrorRect.offsetTo(helpBox.right - handleRadius , helpBox.top + (helpBox.bottom - helpBox.top) / 2f - handleRadius);
        sideLeftMirrorRect.offsetTo(helpBox.left - handleRadius, helpBox.top + (helpBox.bottom - helpBox.top) / 2f - handleRadius);

    } // layoutHandles

    /**
     * Moving only shifts everything, so the already rotated Mirror rects stay correct without
     * being rotated again, and rotation is unchanged.
     */
    public void translate(float dx, float dy) {
        this.matrix.postTranslate(dx, dy);
        this.frame.offset(dx, dy);
        this.helpBox.offset(dx, dy);
        this.deleteRect.offset(dx, dy);
        this.rotateRect.offset(dx, dy);
        this.resizeRect.offset(dx, dy);
        this.sideRightRect.offset(dx, dy);
        this.sideLeftRect.offset(dx, dy);
        this.rotateMirrorRect.offset(dx, dy);
        this.deleteMirrorRect.offset(dx, dy);
        this.resizeMirrorRect.offset(dx, dy);
        this.sideRightMirrorRect.offset(dx, dy);
        this.sideLeftMirrorRect.offset(dx, dy);
    }

    public void rotateAndScale(float x, float y, float dx, float dy)
    {
        float shiftX = frame.centerX();
        float shiftY = frame.centerY();
        // Angles are measured around the frame centre: start is the rotate handle's on-screen
        // centre and end is that point moved by the drag delta, both as vectors from the centre.
        float startX = rotateMirrorRect.centerX();
        float startY = rotateMirrorRect.centerY();
        float endX = dx + startX;
        float endY = dy + startY;
        startX -= shiftX;
        startY -= shiftY;
        endX -= shiftX;
        endY -= shiftY;

        // c is the cosine of the angle between the vectors, and sign comes from their cross
        // product. With centre (200, 150), handle at (330, 70) and a drag of (0, 80): start (130,
        // -80), end (130, 0), c = 16900 / (152.6 times 130), about 0.852, and the cross product is
        // 10400 > 0, so the step is about +31.6 degrees, clockwise on screen.
        float r1 = (float) Math.sqrt((startX * startX + startY * startY));
        float r2 = (float) Math.sqrt((endX * endX + endY * endY));
        float c = (startX * endX + startY * endY) / (r1 * r2);
        float sign = (startX * endY - endX * startY) > 0 ? 1f : -1f;
        float scale = 1f;

        matrix.postScale(scale, 1f, frame.centerX(), frame.centerY());
        RectUtil.scaleRect(frame, scale);
        helpBox.set(frame);
        padHelpBox();
        // layoutHandles resets the Mirror rects to unrotated places, so below they are rotated by
        // the whole rotation, not by the step, to reach their current spot.
        layoutHandles();

        // Rounding can push c just outside [-1, 1], and an end point on the centre makes it NaN;
        // acos can't take either, so such a step turns nothing, though the handles still go back
        // to their rotated places below.
        if (!((c <= 1.0f) && (c >= -1.0f)))
        {
            c = 1.0f;
        }
        lastDeltaRotation = sign * (float) (Math.toDegrees(Math.acos(c)));
        rotation += lastDeltaRotation;

        matrix.postRotate(lastDeltaRotation, frame.centerX(), frame.centerY());

        RectUtil.rotateRect(rotateMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(deleteMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(resizeMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(sideRightMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(sideLeftMirrorRect, frame.centerX(), frame.centerY(), rotation);

        float cx = frame.left;
        float cy = frame.top + (frame.bottom - frame.top) / 2f;

        Log.d("cccccccxx=", ""+cx);
        Log.d("cccccccyy=", ""+cy);

        float ax = sideRightMirrorRect.right - handleRadius;
        float ay = sideRightMirrorRect.centerY();
        Log.d("aaaaaaaxx=", ""+ax);
        Log.d("aaaaaaayy=", ""+ay);

        Log.d("helpBox.left=", "" + helpBox.left);
        Log.d("helpBox.top=", "" + helpBox.top);
        Log.d("helpBox.right=", "" + helpBox.right);
        Log.d("helpBox.bottom=", "" + helpBox.bottom);
        lastTop = frame.top;
    }

    /**
     * Fits the bitmap to at most half the parent's width, keeps its aspect and centres it. An 800
     * x 400 bitmap in a 1080 x 1920 parent gives bw 540, bh 270 and frame (270, 825, 810, 1095);
     * the matrix moves pixel (0, 0) to (270, 825) and scales by 0.675 about that point. The parent
     * must be laid out: width 0 makes bw and bh 0.
     */
    public void attachBitmap(Bitmap bitmap, View parent) {
        this.bitmap = bitmap;
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int bw = Math.min(bitmap.getWidth(), parent.getWidth() >> 1);
        int bh = bitmap.getHeight() * bw / bitmap.getWidth();
        int referenceX = (parent.getWidth() >> 1) - (bw >> 1);
        int referenceY = (parent.getHeight() >> 1) - (bh >> 1);
        this.frame = new RectF(referenceX, referenceY, referenceX + bw, referenceY + bh);

        matrix = new Matrix();
        matrix.postTranslate(this.frame.left, this.frame.top);

        float ratioW = ((float) bw / bitmap.getWidth());
        float ratioH = ((float) bh / bitmap.getHeight());
        matrix.postScale(ratioW, ratioH, this.frame.left, this.frame.top);

        this.initialWidth = this.frame.width();
        this.selected = true;

        this.helpBox = new RectF(frame);
        padHelpBox();

        // deleteIconSrc, the delete icon's full bounds, is the source rect for all three icons in
        // draw.
        deleteIconSrc = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());

        // These start centred on the box corners and edge midpoints; layoutHandles below then
        // moves the corner ones out by handleMargin.
        deleteRect = new RectF(helpBox.left - handleRadius, helpBox.top - handleRadius, helpBox.left + handleRadius, helpBox.top + handleRadius);
        resizeRect = new RectF(helpBox.right - handleRadius, helpBox.bottom - handleRadius, helpBox.right + handleRadius, helpBox.bottom + handleRadius);
        rotateRect = new RectF(helpBox.right - handleRadius, helpBox.top - handleRadius, helpBox.right + handleRadius, helpBox.top + handleRadius);
        sideRightRect = new RectF(helpBox.right - handleRadius, helpBox.top + (helpBox.bottom - helpBox.top) / 2 - handleRadius,
                helpBox.right + handleRadius , helpBox.top +  (helpBox.bottom - helpBox.top)/ 2 + handleRadius);
        sideLeftRect = new RectF(helpBox.left - handleRadius, helpBox.top + (helpBox.bottom - helpBox.top) / 2 - handleRadius,
                helpBox.left + handleRadius , helpBox.top +  (helpBox.bottom - helpBox.top)/ 2 + handleRadius);

        rotateMirrorRect = new RectF(rotateRect);
        deleteMirrorRect = new RectF(deleteRect);
        resizeMirrorRect = new RectF(resizeRect);
        sideRightMirrorRect = new RectF(sideRightRect);
        sideLeftMirrorRect = new RectF(sideLeftRect);

        layoutHandles();
    }

    public void draw(Canvas canvas) {
        // matrix already holds translation, scale and rotation, so the bitmap is drawn outside the
        // rotated canvas.
        canvas.drawBitmap(bitmap, matrix, null);
        if (selected) {
            // The border and icons use unrotated rects, so the canvas is rotated about the box
            // centre for them and then restored so the next sticker is not rotated.
            canvas.save();
            canvas.rotate(rotation, helpBox.centerX(), helpBox.centerY());
            canvas.drawRect(helpBox, borderPaint);


            canvas.drawBitmap(deleteIcon, deleteIconSrc, deleteRect, null);
            canvas.drawBitmap(rotateIcon, deleteIconSrc, rotateRect, null);
            canvas.drawBitmap(resizeIcon, deleteIconSrc, resizeRect, null);

            canvas.restore();
        } // if
    } // draw

    public void scaleByResize(float x, float y, float dx, float dy)
    {
        Log.d("resssssss","ressssss222222222a="+dx);
        float shiftX = frame.centerX();
        float shiftY = frame.centerY();

        // The factor is the handle's new distance from the frame centre over its old one. With
        // centre (200, 150), handle (330, 230) and a drag of (26, 16), the lengths are 183.2 and
        // 152.6, giving 1.2; dragging toward the centre shrinks the sticker.
        float startX = resizeMirrorRect.centerX();
        float startY = resizeMirrorRect.centerY();
        float endX = dx + startX;
        float endY = dy + startY;
        startX -= shiftX;
        startY -= shiftY;
        endX -= shiftX;
        endY -= shiftY;

        scaleFactor = (float) Math.sqrt(endX * endX + endY * endY) / (float) Math.sqrt(startX * startX + startY * startY);
        Log.d("scale1=", ""+scaleFactor);

        float newScale = frame.width() * scaleFactor / initialWidth;
        // A step that would make the width under 0.15 of initialWidth is dropped whole: at
        // initialWidth 540 and width 80, a 0.9 step gives 72 / 540, about 0.133, and nothing
        // changes.
        if (newScale < 0.15f)
        {
            return;
        }
        // The matrix scales about the frame centre and RectUtil.scaleRect updates frame by the
        // same factor; the handles are then rebuilt and the Mirror rects rotated by the full
        // rotation.
        matrix.postScale(scaleFactor, scaleFactor, frame.centerX(), frame.centerY());
        RectUtil.scaleRect(frame, scaleFactor);
        helpBox.set(frame);
        padHelpBox();
        layoutHandles();

        RectUtil.rotateRect(rotateMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(deleteMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(resizeMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(sideRightMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(sideLeftMirrorRect, frame.centerX(), frame.centerY(), rotation);
    }

    public void scaleFromSide(float x, float y, float dx, float dy)
    {
        Log.d("resssssss","ressssss222222222b="+dx);
        // The pivot is the left side handle's on-screen centre, and the factor stretches the
        // distance from it to frame.right by the drag's x delta. At rotation 0 that centre lies on
        // frame.left, so a 540-wide frame with dx 54 gives (540 + 54) / 540 = 1.1.
        float begX = sideLeftMirrorRect.centerX();
        float begY = sideLeftMirrorRect.centerY();

        float midX=  frame.right;
        float midY = frame.top;

        float frameCenterX = frame.centerX();
        float frameCenterY = frame.centerY();
        float lineY1 = (float) (frameCenterY + (midX - frameCenterX) * Math.sin(Math.toRadians(rotation)));
        float lineX1 = (float) (frameCenterX + (midX - frameCenterX) * Math.cos(Math.toRadians(rotation)));

        float distanceToRight = midX - begX;
        Log.d("scalex=", ""+midX);
        Log.d("scalec_x=", ""+begX);
        Log.d("scalec_BUTTON_WIDTH=", ""+handleRadius);

        // The distance is truncated to int, so any value under 1 px skips the step instead of
        // dividing by zero or by a tiny number.
        if ((int)distanceToRight<=0)
        {
            Log.d("aaaaaaaaaaaaa","bbbbbbbbbbb");
            return;
        }

        scaleFactor = (distanceToRight+dx)/(distanceToRight);

        Log.d("scale=", ""+scaleFactor);

        float width = frame.width();

        float scale1 = scaleFactor;
        float baseWidth = initialWidth;
        // RectUtil.scaleRect2 also receives the rotation, and its return value is kept in
        // lastScaleResult; the matrix scales about the pivot so that point stays put.
        lastScaleResult = RectUtil.scaleRect2(frame, scaleFactor, rotation);

        float korWidth = (float) Math.tan(Math.toRadians(rotation));

        matrix.postScale(scaleFactor, scaleFactor, begX, begY);

        helpBox.set(frame);
        padHelpBox();
        layoutHandles();

        RectUtil.rotateRect(rotateMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(deleteMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(resizeMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(sideRightMirrorRect, frame.centerX(), frame.centerY(), rotation);
        RectUtil.rotateRect(sideLeftMirrorRect, frame.centerX(), frame.centerY(), rotation);
    } // scaleFromSide
} // StickerItem
