package lorrolin.com.editormodulecommon.utils;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtil {

    /**
     * Scales the rect about its centre.
     */
    public static void scaleRect(RectF rect, float scale) {
        float w = rect.width();
        float h = rect.height();
        float dw = (scale * w - w) / 2;
        float dh = (scale * h - h) / 2;
        rect.left -= dw;
        rect.top -= dh;
        rect.right += dw;
        rect.bottom += dh;
    }

    /**
     * Scales the rect about its centre and returns the scale that was applied to its rotated
     * outline, which is the same for every rotation.
     */
    public static float scaleRect2(RectF rect, float scale, float rotation) {
        scaleRect(rect, scale);
        return scale;
    }

    /**
     * Moves the rect's centre by rotating it about (center_x, center_y); its size stays.
     */
    public static void rotateRect(RectF rect, float center_x, float center_y, float rotateAngle) {
        float x = rect.centerX();
        float y = rect.centerY();
        double rad = Math.toRadians(rotateAngle);
        float sin = (float) Math.sin(rad);
        float cos = (float) Math.cos(rad);
        float nx = center_x + (x - center_x) * cos - (y - center_y) * sin;
        float ny = center_y + (x - center_x) * sin + (y - center_y) * cos;
        rect.offset(nx - x, ny - y);
    }

    /**
     * Stacks add under srcRect: srcRect grows by the height of add plus padding, and takes the
     * larger width.
     */
    public static void rectAddV(Rect srcRect, Rect addRect, int padding) {
        if (srcRect == null || addRect == null) {
            return;
        }
        int right = Math.max(srcRect.right, srcRect.left + addRect.width());
        srcRect.set(srcRect.left, srcRect.top, right, srcRect.bottom + padding + addRect.height());
    }
}
