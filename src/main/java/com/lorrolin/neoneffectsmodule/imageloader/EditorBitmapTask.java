/*
 * Renders an overlay onto a copy of a bitmap off the main thread and hands the result back,
 * showing an optional progress dialog meanwhile. onPreExecute may show the dialog. doInBackground
 * copies the input and calls the subclass's drawOverlay with a matrix derived from the one given
 * to the constructor. onPostExecute passes the result to onBitmapSaved, and completion and both
 * cancel paths dismiss the dialog if it exists. Subclasses supply only drawOverlay and
 * onBitmapSaved, and execute needs the source bitmap as its first argument.
 */
package com.lorrolin.neoneffectsmodule.imageloader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;

import com.lorrolin.neoneffectsmodule.NeonEffectsR;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.utils.Matrix3;

public abstract class EditorBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {

    public Activity activity;
    private Matrix matrix;
    private Dialog progressDialog;

    public EditorBitmapTask(Activity activity, Matrix matrix) {
        this.activity = activity;
        this.matrix = matrix;
    }

    protected Bitmap renderToBitmap(Bitmap... params)
    {
        // matrix from base bitmap to custom view
        Matrix matrixFromSrcBitmapToCustomView = matrix;

        // A Canvas needs a mutable bitmap, so the input is copied as ARGB_8888; only that copy is
        // drawn on.
        Bitmap workingBitmap = Bitmap.createBitmap(params[0]);
        Bitmap mutableBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        float[] matrixValues = new float[9];
        // The nine values go through Matrix3.inverseMatrix and back into an android Matrix, which
        // drawOverlay receives to map view positions onto the copy.
        matrixFromSrcBitmapToCustomView.getValues(matrixValues);
        Matrix3 matrix3 = new Matrix3(matrixValues);
        matrix3 = matrix3.inverseMatrix();

        Matrix baseToCutomInvMatrix = new Matrix();
        baseToCutomInvMatrix.setValues(matrix3.getValues());
        drawOverlay(canvas, baseToCutomInvMatrix);

        return mutableBitmap;
    }

    public abstract void onBitmapSaved(Bitmap bitmap);

    public abstract void drawOverlay(Canvas canvas, Matrix baseToCutomInvMatrix);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void handleCancelled(Bitmap bmp) {
        super.onCancelled(bmp);
        // The dialog exists only when onPreExecute created it for an IEditorMainPhoto that was not
        // finishing, so each dismiss checks for the dialog itself.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    } // handleCancelled

    /**
     * onBitmapSaved runs before the dialog is dismissed, so any work a subclass does there happens
     * while the dialog is still showing.
     */
    protected void handlePostExecute(Bitmap bmp) {
        super.onPostExecute(bmp);
        onBitmapSaved(bmp);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    } // handlePostExecute

    @Override
    protected Bitmap doInBackground(Bitmap[] params) {
        return renderToBitmap(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * From API 11 the framework calls this overload with the result instead of onCancelled().
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(Bitmap bmp) {
        handleCancelled(bmp);
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        handlePostExecute(bmp);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A finishing activity gets no dialog; the task still runs, and the later dismiss calls
        // skip the null dialog.
        if (activity.isFinishing()) {
            return;
        }

        if (activity instanceof IEditorMainPhoto) {
            progressDialog = ((IEditorMainPhoto) activity).getLoadingDialog(activity, NeonEffectsR.StringIds.saving_image, false);
            progressDialog.show();
        }
    } // onPreExecute
} // EditorBitmapTask
