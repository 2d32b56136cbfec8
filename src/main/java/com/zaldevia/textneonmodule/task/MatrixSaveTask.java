package com.zaldevia.textneonmodule.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;

import com.zaldevia.textneonmodule.ResourceIds;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.utils.Matrix3;

/**
 * Renders overlays onto a copy of a photo off the UI thread. Subclasses supply the drawing and the
 * result handling. The loading dialog exists only when the activity implements IEditorMainPhoto
 * and is not finishing, so each dismiss checks for the dialog.
 */
public abstract class MatrixSaveTask extends AsyncTask<Bitmap, Void, Bitmap> {

    private Activity activity;
    private Dialog dialog;
    private Matrix matrix;

    public MatrixSaveTask(Activity activity, Matrix matrix) {
        this.activity = activity;
        this.matrix = matrix;
    }

    /**
     * Copies the first bitmap and lets drawWithMatrix draw on the copy
     * using the inverse of the matrix
     *
     * @param bitmaps Bitmaps, the first one is copied
     * @return Bitmap The drawn-on copy
     */
    protected Bitmap applyMatrix(Bitmap... bitmaps) {
        Matrix matrix = this.matrix;
        // Canvas needs a mutable bitmap, so the copy is mutable ARGB_8888. The input bitmap is
        // never drawn on.
        Bitmap photo = Bitmap.createBitmap(bitmaps[0]).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(photo);

        float[] values = new float[9];
        matrix.getValues(values);
        Matrix3 matrix3 = new Matrix3(values);
        // The inverse undoes the task's matrix, so items placed in its target space are drawn in
        // the bitmap's own coordinates.
        matrix3 = matrix3.inverseMatrix();

        matrix = new Matrix();
        matrix.setValues(matrix3.getValues());

        drawWithMatrix(canvas, matrix);
        return photo;
    }

    /**
     * Draws the items to the canvas
     *
     * @param canvas The canvas to draw the items to
     * @param matrix The inverse of the task's matrix
     */
    public abstract void drawWithMatrix(Canvas canvas, Matrix matrix);

    /**
     * Called with the result after the task finished
     *
     * @param bitmap The drawn-on bitmap
     */
    public abstract void onSaved(Bitmap bitmap);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void handleCancelled(final Bitmap result) {
        // AsyncTask's default onCancelled(Result) invokes onCancelled(), so the no-argument
        // override also runs.
        super.onCancelled(result);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void handleResult(final Bitmap result) {
        super.onPostExecute(result);
        // onSaved runs before the dialog is dismissed.
        onSaved(result);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        return applyMatrix(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCancelled(final Bitmap result) {
        handleCancelled(result);
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // While the activity is finishing no dialog is created, and dialog stays null.
        if (activity.isFinishing()) {
            return;
        }
        if (activity instanceof IEditorMainPhoto) {
            dialog = ((IEditorMainPhoto) activity).getLoadingDialog(activity, ResourceIds.string.saving_image, false);
            dialog.show();
        }
    }

}
