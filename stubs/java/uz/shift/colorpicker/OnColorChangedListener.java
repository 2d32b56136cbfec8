// Stand-in for the ShiftColorPicker library's listener (uz.shift:colorpicker is not served).
package uz.shift.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
