/*
 * Holds nine floats in a copy made at construction, and getValues returns another copy, so no
 * caller can change an instance. inverseMatrix builds a new matrix from the adjugate divided by
 * the determinant.
 */
package lorrolin.com.editormodulecommon.utils;

/**
 * A 3×3 matrix with its values in android.graphics.Matrix order (row by row).
 */
public class Matrix3 {

    private final float[] data;

    public Matrix3(float[] values) {
        data = values.clone();
    }

    public Matrix3 inverseMatrix() {
        float[] m = data;
        // a, b and c are the cofactors of the first row, so det is expanded along that row. For
        // the identity, a=1, b=0, c=0 and det=1.
        float a = m[4] * m[8] - m[5] * m[7];
        float b = m[5] * m[6] - m[3] * m[8];
        float c = m[3] * m[7] - m[4] * m[6];
        float det = m[0] * a + m[1] * b + m[2] * c;
        // Each row lists a cofactor column, so r is the transposed cofactor matrix over det. A
        // singular matrix has det 0, and float division then gives Infinity or NaN entries instead
        // of throwing.
        float[] r = {
                a / det, (m[2] * m[7] - m[1] * m[8]) / det, (m[1] * m[5] - m[2] * m[4]) / det,
                b / det, (m[0] * m[8] - m[2] * m[6]) / det, (m[2] * m[3] - m[0] * m[5]) / det,
                c / det, (m[1] * m[6] - m[0] * m[7]) / det, (m[0] * m[4] - m[1] * m[3]) / det};
        return new Matrix3(r);
    }

    public float[] getValues() {
        return data.clone();
    }
}
