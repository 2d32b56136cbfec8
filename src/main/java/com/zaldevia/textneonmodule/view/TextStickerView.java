/*
 * Draws multi-line text as a movable sticker with an outlined, glowing copy of each line behind
 * the fill, a border, and three corner buttons, and turns touches into move, rotate, scale and
 * delete gestures. setText stores the string and invalidates; onDraw splits it into lines,
 * drawTextLines measures them to rebuild textRect and contentRect, and drawControls places the
 * button rects from contentRect and rotateAngle. onTouchEvent hit-tests those same rects to pick
 * touchMode on ACTION_DOWN, then on ACTION_MOVE changes posX/posY, rotateAngle or scale and
 * invalidates. Because contentRect and the button rects are rebuilt only while drawing, every hit
 * test uses the geometry of the last frame drawn.
 */
package com.zaldevia.textneonmodule.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zaldevia.textneonmodule.ResourceIds;
import com.zaldevia.textneonmodule.activity.TextActivity;
import com.zaldevia.textneonmodule.editor.EffectSliderFragment;
import com.lorrolin.common.AppConfig;
import com.lorrolin.common.Utils;

import java.util.ArrayList;
import java.util.List;

import lorrolin.com.editormodulecommon.utils.ListUtil;
import lorrolin.com.editormodulecommon.utils.RectUtil;

public class TextStickerView extends View {

    /**
     * Offset in pixels from each border corner to the center of its button, along both axes, so
     * the buttons sit outside the text.
     */
    public static int padding = Utils.dpToPx(15);
    public Activity activity;
    public boolean autoNewline = false;
    public Bitmap deleteIcon;
    public Rect deleteIconRect;
    public RectF deleteButtonRect;
    public EditText editText;
    public boolean needsInit = true;
    public Bitmap resizeIcon;
    public Rect resizeIconRect;
    public RectF resizeButtonRect;


    public float rotateAngle;
    public Bitmap rotateIcon;

    public Rect rotateIconRect;
    public RectF rotateButtonRect;
    public float scale;
    public boolean showControls = true;
    public String text;
    public float touchX;
    public float touchY;
    /**
     * Gesture state set on ACTION_DOWN and read on ACTION_MOVE: 2 idle, 3 dragging the text, 4
     * dragging resizeButtonRect (rotation), 5 delete, 6 dragging rotateButtonRect (scaling).
     */
    public int touchMode = 2;
    public Paint strokePaint = new Paint();
    public TextPaint textPaint = new TextPaint();
    /**
     * Baseline start of the first line in view coordinates; scale and rotation are applied later
     * around the content center, not to this point.
     */
    public int posX = 0;
    public int posY = 0;
    public Rect textRect;
    /**
     * Text bounds plus a 32 px margin, scaled by scale but not rotated; rebuilt in drawTextLines
     * and read by drawControls, the gesture math and the hit tests.
     */
    public RectF contentRect;
    public List<String> lines;
    public Paint borderPaint;

    /**
     * All three constructors set the same defaults; initPaints must run in each because drawing
     * and touch handling dereference the paints, rects and icons it creates.
     */
    public TextStickerView(Context context) {
        super(context);
        textRect = new Rect();
        scale = 1.0f;
        rotateAngle = 0.0f;
        lines = new ArrayList<String>(2);
        initPaints(context);
    }

    public TextStickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        textRect = new Rect();
        scale = 1.0f;
        rotateAngle = 0.0f;
        lines = new ArrayList<String>(2);
        initPaints(context);
    }

    public TextStickerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        textRect = new Rect();
        scale = 1.0f;
        rotateAngle = 0.0f;
        lines = new ArrayList<String>(2);
        initPaints(context);
    }

    /**
     * 绘制边框以及控制按钮
     *
     * @param canvas 画布
     */
    private void drawControls(Canvas canvas) {
        // bw is half the button width, so each button's center lands padding pixels beyond a
        // border corner; with contentRect.left 100, bw 30 and padding 40, the delete button's left
        // is 30 and its center x is 60.
        int bw = (int) this.deleteButtonRect.width() >> 1;
        this.deleteButtonRect.offsetTo(this.contentRect.left - bw - padding, this.contentRect.top - bw - padding);
        this.resizeButtonRect.offsetTo(this.contentRect.right - bw + padding, this.contentRect.top - bw - padding);
        this.rotateButtonRect.offsetTo(this.contentRect.right - bw + padding, this.contentRect.bottom - bw + padding);
        RectUtil.rotateRect(this.deleteButtonRect, this.contentRect.centerX(), this.contentRect.centerY(), this.rotateAngle);
        RectUtil.rotateRect(this.resizeButtonRect, this.contentRect.centerX(), this.contentRect.centerY(), this.rotateAngle);
        RectUtil.rotateRect(this.rotateButtonRect, this.contentRect.centerX(), this.contentRect.centerY(), this.rotateAngle);

        // The rects are placed before this check, so even with controls hidden onTouchEvent
        // hit-tests buttons at their current positions.
        if (!showControls) {
            return;
        }

        canvas.save();
        // Only the border rotates with the canvas; after restore the icons are drawn upright into
        // the already rotated button rects.
        canvas.rotate(this.rotateAngle, this.contentRect.centerX(), this.contentRect.centerY());
        canvas.drawRect(this.contentRect, this.borderPaint);
        canvas.restore();
        canvas.drawBitmap(this.deleteIcon, this.deleteIconRect, this.deleteButtonRect, null);
        canvas.drawBitmap(this.rotateIcon, this.rotateIconRect, this.resizeButtonRect, null);
        canvas.drawBitmap(this.resizeIcon, this.resizeIconRect, this.rotateButtonRect, null);
    }

    protected void splitLines() {
        lines.clear();
        // Empty text leaves no lines.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // String.split drops trailing empty strings, so "a\n\n" yields one line while "a\n\nb"
        // keeps the blank middle line.
        for (String s : text.split("\n")) {
            lines.add(s);
        }
    }

    /**
     * 处理绕中心点旋转手势
     *
     * @param xMoveOffset 横向移动距离
     * @param yMoveOffset 纵向移动距离
     */
    public void rotateByTouch(float xMoveOffset, float yMoveOffset) {
        float centerX = this.contentRect.centerX();
        float centerY = this.contentRect.centerY();
        float buttonX = this.resizeButtonRect.centerX();
        float buttonY = this.resizeButtonRect.centerY();
        // Vector from the content center to the button before the drag; the next pair is the same
        // vector after adding the finger offset.
        float xMoveOffset0 = buttonX - centerX;
        float yMoveOffset0 = buttonY - centerY;
        float xMoveOffset1 = (buttonX + xMoveOffset) - centerX;
        float yMoveOffset1 = (buttonY + yMoveOffset) - centerY;
        float distance0 = (float) Math.sqrt((xMoveOffset0 * xMoveOffset0) + (yMoveOffset0 * yMoveOffset0));
        float distance1 = (float) Math.sqrt((xMoveOffset1 * xMoveOffset1) + (yMoveOffset1 * yMoveOffset1));

        float scale2 = 1.0f;
        this.scale *= scale2;
        if (this.scale * this.contentRect.width() < 5.0f) {
            this.scale /= scale2;
        }

        // Cosine of the angle between the two vectors; with before (100, 0) and after (100, 100)
        // it is 10000 / (100 × 141.42) ≈ 0.707, giving 45 degrees.
        double cosValue = ((xMoveOffset0 * xMoveOffset1) + (yMoveOffset0 * yMoveOffset1)) / (distance0 * distance1);
        if (cosValue > 1.0d || cosValue < -1.0d) {
            return;
        }
        // The sign of the 2D cross product picks the direction: for the example above 100 × 100 −
        // 100 × 0 > 0, so 45 degrees is added, which the canvas shows as clockwise because y grows
        // downward.
        this.rotateAngle += ((xMoveOffset0 * yMoveOffset1) - (xMoveOffset1 * yMoveOffset0) > 0.0f ? 1 : -1) * ((float) Math.toDegrees(Math.acos(cosValue)));
    }

    /**
     * 初始化各种的画笔
     *
     * @param context 上下文
     */
    public void initPaints(Context context) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(80);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Style.FILL);

        strokePaint.setColor(Color.WHITE);
        strokePaint.setTextAlign(Paint.Align.LEFT);
        strokePaint.setTextSize(80.0f);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeMiter(10.0f);
        strokePaint.setStrokeWidth(0.0f);

        strokePaint = new Paint();
        strokePaint.setTextAlign(Paint.Align.LEFT);
        strokePaint.setARGB(255, 255, 0, 0);
        strokePaint.setTextSize(80.0f);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(EffectSliderFragment.defaultAmount);
        // A 25 px shadow with zero offset spreads evenly around the outlined glyphs as a glow;
        // setStrokeColor recolors it.
        strokePaint.setShadowLayer(25.0f, 0.0f, 0.0f, Color.RED);

        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(80.0f);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);

        borderPaint = new Paint();
        contentRect = new RectF();

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2);

        deleteIconRect = new Rect();
        rotateIconRect = new Rect();
        resizeIconRect = new Rect();
        deleteButtonRect = new RectF();
        resizeButtonRect = new RectF();


        deleteIcon = BitmapFactory.decodeResource(context.getResources(), ResourceIds.drawable.st_delete);
        rotateIcon = BitmapFactory.decodeResource(context.getResources(), ResourceIds.drawable.st_rotate);
        resizeIcon = BitmapFactory.decodeResource(context.getResources(), ResourceIds.drawable.st_resize);

        // Source rects cover the whole icon bitmap, so drawBitmap scales each full icon into its
        // button rect.
        deleteIconRect.set(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
        rotateIconRect.set(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());
        resizeIconRect.set(0, 0, resizeIcon.getWidth(), resizeIcon.getHeight());

        // Buttons are squares of side 2 × STICKER_BTN_HALF_SIZE; only their size matters here
        // since drawControls moves them every frame.
        deleteButtonRect = new RectF(0f, 0f, AppConfig.STICKER_BTN_HALF_SIZE << 1, AppConfig.STICKER_BTN_HALF_SIZE << 1);
        resizeButtonRect = new RectF(0f, 0f, AppConfig.STICKER_BTN_HALF_SIZE << 1, AppConfig.STICKER_BTN_HALF_SIZE << 1);
        rotateButtonRect = new RectF(0f, 0f, AppConfig.STICKER_BTN_HALF_SIZE << 1, AppConfig.STICKER_BTN_HALF_SIZE << 1);
    }

    /**
     * 绘制文字贴纸
     *
     * @param canvas 画布
     */
    public void drawContent(Canvas canvas) {
        drawTextLines(canvas, posX, posY, scale, rotateAngle);
    }

    public void drawTextLines(Canvas canvas, int x, int y, float scale, float angle) {
        // With no lines nothing is drawn and contentRect keeps the bounds of the previous frame.
        if (ListUtil.isEmpty(lines)) {
            return;
        }
        this.textRect.set(0, 0, 0, 0);
        int indexScrY = 0;
        Rect boundsRect = new Rect();
        for (int i = 0; i < lines.size(); i++) {
            String textItem = lines.get(i);
            this.textPaint.getTextBounds(textItem, 0, textItem.length(), boundsRect);
            // Line step is at least 60 px; after the loop it holds the last line's value and is
            // used as the step for every line.
            indexScrY = Math.max(60, boundsRect.height());
            // A line with zero-height bounds, such as an empty one, still reserves indexScrY
            // pixels of height.
            if (boundsRect.height() <= 0) {
                boundsRect.set(0, 0, 0, indexScrY);
            }
            RectUtil.rectAddV(this.textRect, boundsRect, 10);
        }
        // Text is drawn with its baseline at y, so the bounds are shifted up by the line height to
        // sit above the first baseline.
        this.textRect.offset(x, y - indexScrY);
        this.contentRect.set(this.textRect.left - 32, this.textRect.top - 32, this.textRect.right + 32, this.textRect.bottom + 32);
        RectUtil.scaleRect(this.contentRect, scale);
        canvas.save();
        // Scaling and rotating around the content center keeps the sticker centered on the same
        // point as it grows or turns.
        canvas.scale(scale, scale, this.contentRect.centerX(), this.contentRect.centerY());
        canvas.rotate(angle, this.contentRect.centerX(), this.contentRect.centerY());
        int drawY = y;
        // Outline pass runs before the fill pass so the fill covers the inner half of the stroke;
        // both use the same baselines, e.g. y and y + 70 for a 60 px step.
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), x, drawY, strokePaint);
            drawY += indexScrY + 10;
        }
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), x, y, this.textPaint);
            y += indexScrY + 10;
        }
        canvas.restore();
    }

    /**
     * Clears all the text what's drawn to the canvas
     */
    public void clearText() {
        // Clears the bound EditText as well so the input field and the sticker stay in sync;
        // setText(null) makes onDraw skip drawing.
        if (editText != null) {
            editText.setText(null);
        }
        lines.clear();
        setText(null);
    }

    public void scaleByTouch(float xMoveOffset, float yMoveOffset) {
        float centerX = this.contentRect.centerX();
        float centerY = this.contentRect.centerY();
        float buttonX = this.rotateButtonRect.centerX();
        float buttonY = this.rotateButtonRect.centerY();
        float xMoveOffset0 = buttonX - centerX;
        float yMoveOffset0 = buttonY - centerY;
        float xMoveOffset1 = (buttonX + xMoveOffset) - centerX;
        float yMoveOffset1 = (buttonY + yMoveOffset) - centerY;
        float distance0 = (float) Math.sqrt((xMoveOffset0 * xMoveOffset0) + (yMoveOffset0 * yMoveOffset0));
        float distance1 = (float) Math.sqrt((xMoveOffset1 * xMoveOffset1) + (yMoveOffset1 * yMoveOffset1));
        // Ratio of the button's distance from the center after and before the drag: dragging from
        // 100 px to 150 px away multiplies scale by 1.5.
        float newScale = distance1 / distance0;
        this.scale *= newScale;
        // A change that would make the content narrower than 5 px is undone. contentRect.width()
        // comes from the last draw and is already scaled, so only the new factor applies.
        if (newScale * this.contentRect.width() < 5.0f) {
            this.scale /= newScale;
        } else {
            this.rotateAngle += 0.0f;
        }

    }

    /**
     * Moves the text to the view center and resets its rotation and scale.
     */
    public void centerSticker() {
        // Uses measured size, so it must run after measurement; onMeasure calls it once, and later
        // calls recenter the text.
        posX = getMeasuredWidth() / 2;
        posY = getMeasuredHeight() / 2;
        rotateAngle = 0.0f;
        scale = 1.0f;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public float getScale() {
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are rebuilt from text on every frame, so setText only needs to invalidate.
        splitLines();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        drawContent(canvas);
        drawControls(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // needsInit lets centering happen only on the first measure, keeping later moves from
        // being reset by relayouts.
        if (needsInit) {
            needsInit = false;
            centerSticker();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Buttons are tested before the content, so a button overlapping the text wins the
                // touch.
                if (this.deleteButtonRect.contains(x, y)) {
                    showControls = true;
                    touchMode = 5;
                } else if (this.resizeButtonRect.contains(x, y)) {
                    showControls = true;
                    touchMode = 4;
                    // The drag starts from the button center, so the first move offset is the
                    // finger's distance from that center.
                    touchX = this.resizeButtonRect.centerX();
                    touchY = this.resizeButtonRect.centerY();
                    consumed = true;
                } else if (this.rotateButtonRect.contains(x, y)) {
                    showControls = true;
                    touchMode = 6;
                    touchX = this.rotateButtonRect.centerX();
                    touchY = this.rotateButtonRect.centerY();
                    consumed = true;
                } else if (contentRect.contains(x, y)) {
                    showControls = true;
                    touchMode = 3;
                    touchX = x;
                    touchY = y;
                    invalidate();
                    consumed = true;
                } else {
                    // A touch outside the sticker and its buttons hides the controls and is not
                    // consumed.
                    showControls = false;
                    invalidate();
                }
                // Delete acts right on ACTION_DOWN: text and lines are cleared, the mode returns
                // to idle, and the main activity is launched with the from_collage extra of the
                // current intent.
                if (touchMode == 5) {
                    touchMode = 2;
                    clearText();
                    setText("");
                    this.lines.clear();
                    invalidate();
                    TextActivity.launchMainActivity(activity, false, true, this.activity.getIntent().getBooleanExtra("from_collage", false));
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends any gesture; later moves are ignored until the next
                // ACTION_DOWN.
                touchMode = 2;
                consumed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 3) {
                    touchMode = 3;
                    // touchX/touchY are updated after each move, so offsets are per event and
                    // posX/posY accumulate them; the int cast drops fractions of a pixel on each
                    // event.
                    float xMoveOffset = x - touchX;
                    float yMoveOffset = y - touchY;
                    this.posX = (int) (this.posX + xMoveOffset);
                    this.posY = (int) (this.posY + yMoveOffset);
                    invalidate();
                    touchX = x;
                    touchY = y;
                } else if (touchMode == 4) {
                    touchMode = 4;
                    float xMoveOffset = x - touchX;
                    float yMoveOffset = y - touchY;
                    // Dragging the top-right button changes rotateAngle through rotateByTouch.
                    this.rotateByTouch(xMoveOffset, yMoveOffset);
                    invalidate();
                    touchX = x;
                    touchY = y;
                } else if (touchMode == 6) {
                    touchMode = 6;
                    float xMoveOffset = x - touchX;
                    float yMoveOffset = y - touchY;
                    // Dragging the bottom-right button changes scale through scaleByTouch.
                    this.scaleByTouch(xMoveOffset, yMoveOffset);
                    invalidate();
                    touchX = x;
                    touchY = y;
                }
                // Every move is reported as consumed, whatever the mode.
                consumed = true;
        }
        return consumed;
    }

    public void setAutoNewline(boolean autoNewline) {
        // Redraws only when the value actually changes.
        if (this.autoNewline != autoNewline) {
            this.autoNewline = autoNewline;
            postInvalidate();
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setEditorMainPhoto(Activity activity) {
        this.activity = activity;
        try {
            // The asset font is applied to both paints so the outline and fill glyphs have
            // matching shapes.
            Typeface customFont = Typeface.createFromAsset(this.activity.getAssets(), "fonts/abril.ttf");
            textPaint.setTypeface(customFont);
            strokePaint.setTypeface(customFont);
        } catch (NullPointerException e) {
        }
    }

    public void setStrokeColor(int color) {
        // setColor also sets alpha from the color, so the current opacity is saved and restored
        // around it.
        int alpha = strokePaint.getAlpha();
        strokePaint.setColor(color);
        strokePaint.setAlpha(alpha);
        // The glow shadow follows the outline color.
        strokePaint.setShadowLayer(25.0f, 0.0f, 0.0f, color);
        invalidate();
    }

    public void setStrokeWidth(int size) {
        strokePaint.setStrokeWidth(size);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        int alpha = textPaint.getAlpha();
        textPaint.setColor(color);
        textPaint.setAlpha(alpha);
        invalidate();
    }

    public void setTextFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
        strokePaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Fill and outline share one alpha so the text fades as a whole.
     */
    public void setTextOpacity(int alpha) {
        textPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
