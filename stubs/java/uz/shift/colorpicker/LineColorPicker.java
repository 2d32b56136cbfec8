// Stand-in for the ShiftColorPicker library's LineColorPicker (uz.shift:colorpicker is not served):
// draws the colours of its "colors" attribute (an array resource) as a line of segments; a touch
// selects the segment under it and reports its colour.
package uz.shift.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {
    private final Paint paint = new Paint();
    private int[] colors = new int[0];
    private int selected;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("colors", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int arrayId = a.getResourceId(0, 0);
        a.recycle();
        if (arrayId != 0) {
            TypedArray array = context.getResources().obtainTypedArray(arrayId);
            colors = new int[array.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = array.getColor(i, 0);
            }
            array.recycle();
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return colors.length == 0 ? 0 : colors[selected];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (float) getWidth() / Math.max(1, colors.length);
        int h = getHeight();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // The selected segment is full height, the others leave a band at the top.
            canvas.drawRect(i * w, i == selected ? 0 : h / 4f, (i + 1) * w, h, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return false;
        }
        int i = (int) (event.getX() * colors.length / getWidth());
        i = Math.max(0, Math.min(colors.length - 1, i));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selected = i;
            invalidate();
            if (listener != null) {
                listener.onColorChanged(colors[i]);
            }
        }
        return true;
    }
}
