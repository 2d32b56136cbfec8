/*
 * Lets the user place a chosen effect image behind and over the cut-out subject of the current
 * photo, then move and pinch-scale it before accepting. On create the original bitmap is loaded,
 * and a crop callback supplies the subject bitmap, its mask and its offset. Effect picks from the
 * adapter load bitmaps that applyEffect paints onto a copy of the original in three layers:
 * effect, then subject, then overlay. Touch gestures on the main image feed translation deltas and
 * a scale back into applyEffect through shared fields such as translateX, imageMatrix and pivotX.
 * Sources that are already loaded go to the sticker panel instead, and accepting hands the result
 * to SaveStickerTask before returning to the main screen.
 */
package com.lorrolin.neoneffectsmodule.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zaldevia.ml.crop.commonmodule.utils.MLCropAsyncTask;
import com.zaldevia.ml.crop.commonmodule.utils.MLOnCropTaskCompleted;
import com.lorrolin.common.LZActivityOnResume;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;
import com.lorrolin.neoneffectsmodule.NeonEffectsR;
import com.lorrolin.neoneffectsmodule.adapter.NeonEffectsAdapter;
import com.lorrolin.neoneffectsmodule.imageloader.BitmapCallback;
import com.lorrolin.neoneffectsmodule.imageloader.ImageSource;
import com.lorrolin.neoneffectsmodule.imageloader.PairBitmapCallback;
import com.lorrolin.neoneffectsmodule.imageloader.SaveStickerTask;
import com.lorrolin.neoneffectsmodule.view.StickerView;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class NeonEffectsActivity extends AppCompatActivity implements LZActivityOnResume {

    public static int requestCode = 1100;
    private static Activity editorActivity;
    private RecyclerView recyclerView;
    private NeonEffectsAdapter adapter;
    private ProgressDialog progressDialog;
    ImageViewTouch centerImageView;
    ImageView mainImage;
    StickerView stickerView;
    RelativeLayout sliderLayout;
    private boolean drawn = false;

    Bitmap originalBitmap;
    /**
     * Color string last applied by applyEffect; looking up the same color again makes applyEffect
     * return early without redrawing.
     */
    String currentColor = "";
    /**
     * Cut-out subject from the crop callback, null until it arrives; it is drawn at cropOffsetX,
     * cropOffsetY in original-bitmap pixels.
     */
    Bitmap cropBitmap = null;
    /**
     * Effect image drawn under the subject and optional overlay drawn above it, both from
     * ImageSource.loadBitmaps; a mirrored effect without overlay is replaced by an upscaled copy.
     */
    Bitmap effectBitmap, effectOverlay;
    /**
     * Follows gestures in view coordinates; its X scale is what applyEffect uses to scale the
     * effect, and a call with scale -1 replaces it with identity.
     */
    Matrix imageMatrix = new Matrix();
    /**
     * Display matrix of centerImageView, captured after the first layout and shared with mainImage
     * and with the accepted result.
     */
    Matrix baseMatrix=null;
    int cropOffsetX, cropOffsetY;

    ImageSource selectedSource=null;
    /**
     * Counts one-second timer ticks; the crop progress bar shows five per tick.
     */
    private int tickCount = 0;
    /**
     * Effect picks are ignored until the crop callback sets this.
     */
    private boolean cropDone = false;
    /**
     * True after the picked source was already loaded, so it went to the sticker panel; gesture
     * calls, which carry no source, then leave the canvas alone.
     */
    private boolean stickerSelected=false;

    /**
     * True when applyEffect was reached from a gesture (no source argument), so translation
     * accumulates instead of resetting to the centred position.
     */
    boolean usingDefaultSource=false;
    /**
     * Latest composite, starting as the original bitmap itself so accepting before any effect
     * keeps the original.
     */
    Bitmap resultBitmap;

    /**
     * Last scale value passed to applyEffect, -1 right after a fresh pick.
     */
    float currentScale=1.0f;

    private SeekBar colorSlider = null;

    // These matrices will be used to scale points of the image
    Matrix savedMatrix = new Matrix();

    // The 3 states (events) which the user is trying to perform
    int touchMode = 0; //0=None, 1=drag,2=pinch

    // these PointF objects are used to record the point(s) the user is touching
    PointF touchDownPoint = new PointF();
    /**
     * Last touch in bitmap pixels after inverse mapping, unlike touchDownPoint which stays in view
     * pixels; effect drag deltas are taken from this one.
     */
    PointF lastTouchPoint = new PointF();
    /**
     * Pinch centre in view coordinates, fixed when the second finger goes down.
     */
    PointF midPoint = new PointF();

    /**
     * Finger distance when the pinch started; the pinch ratio divides by it.
     */
    float startSpacing=1f;
    /**
     * Ratio of current to starting finger spacing for the latest pinch; drags keep passing it, so
     * their scale argument is never -1.
     */
    float scale=1f;
    float lastDeltaX;
    boolean pressed=false;

    /**
     * Effect position that centres it on the subject: the crop offset minus half the size
     * difference between effect and crop.
     */
    private int offsetX, offsetY;

    Bitmap pendingBitmap =null;
    /**
     * Pinch centre mapped into bitmap pixels and used as the pivot for scaling the effect; -1
     * until the first pinch, while the gesture scale is still 1.
     */
    public float pivotX=-1;
    public float pivotY=-1;
    /**
     * Effect translation in result-bitmap pixels, reset to the centred offset on each pick and
     * shifted by drag deltas afterwards.
     */
    int translateX=0;
    int translateY=0;
    float effectScale=1;
    Bitmap cropMaskBitmap = null;
    Drawable mainImageDrawable = null;


    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // For fingers at (0,0) and (30,40) this returns 50.
        return (float)Math.sqrt(x * x + y * y);
    }


    /**
     * Redraws resultBitmap and shows it in mainImage. Called with a source after loading (scale
     * -1, effect centred on the subject), or with a null source from gestures, which reuse
     * selectedSource and add the drag deltas to translateX and translateY. colorIndex -1 skips the
     * color step. An OutOfMemoryError or NullPointerException ends the call before mainImage is
     * updated.
     */
    private void applyEffect(int offsetChangeX, int offsetChangeY, float scaleValue, ImageSource source, int colorIndex) {
        try {
            // A source that was already loaded becomes a sticker over the image instead of being
            // painted into the bitmap.
            if (source!=null && source.isLoaded()) {
                if (stickerView != null && effectBitmap != null)
                    stickerView.addSticker(effectBitmap);
                return;
            }
            // While a sticker is active, gesture calls stop here, so drags do not redraw the
            // composite.
            if ((source==null && stickerSelected)) {
                return;
            }

            // Stickers are cleared before each composite, so a painted effect and a sticker are
            // not shown together.
            stickerView.clearStickers();

            // Each redraw starts from a fresh mutable copy of the original, so earlier composites
            // do not pile up.
            resultBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,true);
            Canvas canvas = new Canvas(resultBitmap);

            if(scaleValue==-1)
                effectScale=1;
            else
                effectScale=scaleValue;

            if(source==null) {
                usingDefaultSource=true;
                if (selectedSource == null)
                    return;
                source = selectedSource;
            } else {
                usingDefaultSource=false;
                effectScale=1;
            }

            // The color lookup runs only for sources with frames and a real index; asking for the
            // current color again stops the redraw here.
            if(source.getFrames()!=null && colorIndex!=-1) {
                String newColor = source.getFrameUrl(colorIndex);
                if (newColor.equals(currentColor))
                    return;
                currentColor = newColor;
                Paint paint=new Paint();
                paint.setColorFilter(new LightingColorFilter(Color.parseColor(newColor), 1));
            }
            // Example: a crop at x 100 that is 200 wide, under a 400 wide effect, gives offsetX =
            // 100 - (400 - 200) / 2 = 0, centring the effect on the subject.
            offsetX = cropOffsetX - (effectBitmap.getWidth() - cropBitmap.getWidth()) / 2;
            offsetY = cropOffsetY - (effectBitmap.getHeight() - cropBitmap.getHeight()) / 2;
            // Gesture calls move the effect by the bitmap-pixel deltas; picks reset it to the
            // centred offset.
            if(usingDefaultSource) {
                source = selectedSource;
                translateX += offsetChangeX;
                translateY += offsetChangeY;
            } else {
                translateX=offsetX;
                translateY=offsetY;
            }

            float[] matrixValues = new float[9];
            imageMatrix.getValues(matrixValues);
            float currentScale=matrixValues[Matrix.MSCALE_X];
            // A fresh pick forgets earlier pinches by resetting the gesture matrix and drawing at
            // scale 1.
            if(scaleValue==-1) {
                currentScale = 1;
                imageMatrix=new Matrix();
            }
            // Translate first, then scale around the pinch pivot, so the effect grows or shrinks
            // about the point between the fingers.
            Matrix localMatrix=new Matrix();
            localMatrix.setTranslate(translateX,translateY);
            localMatrix.postScale(currentScale,currentScale,pivotX,pivotY);
            this.currentScale=scaleValue;
            try {
                if(usingDefaultSource) {
                    Bitmap scaledBitmap = effectBitmap;
                    Bitmap scaledOverlay= effectOverlay;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Mirrored effects without overlay are drawn from the top-left corner of a pick and
            // scaled to cover the whole picture.
            if(effectBitmap!=null && source.isMirrored()) {
                if (effectOverlay == null) {
                    if(!usingDefaultSource) {
                        translateX=0;
                        translateY=0;
                        localMatrix.setTranslate(translateX, translateY);
                    }

                    // in case of mirrored effects without overlay, scale them if needed, to avoid side gaps
                    float effectScaleValue=Math.max((float)resultBitmap.getWidth()/effectBitmap.getWidth(), (float)resultBitmap.getHeight()/effectBitmap.getHeight());
                    // Example: a 1000x800 result and a 500x500 effect give max(2, 1.6) = 2, so the
                    // effect becomes 1000x1000. The copy replaces effectBitmap, so later calls
                    // find a ratio of 1 and keep its size.
                    effectBitmap=Bitmap.createScaledBitmap(effectBitmap, Math.round(effectBitmap.getWidth()*effectScaleValue),  Math.round(effectBitmap.getHeight()*effectScaleValue), true);
                }
                canvas.drawBitmap(effectBitmap, localMatrix, null);
            } else{
                if(effectBitmap!=null && !source.isMirrored())
                    canvas.drawBitmap(effectBitmap, localMatrix, null);
            }

            // Drawn after the effect and before the overlay, so the subject sits between the two
            // layers at the place it had in the original.
            if(cropBitmap!=null) {
                //draw the base cropped bitmap (user)
                canvas.drawBitmap(cropBitmap, cropOffsetX, cropOffsetY, null);
            }

            if(effectOverlay!=null) {
                //draw effect overlay
                canvas.drawBitmap(effectOverlay, localMatrix, null);
            }

            drawn=true;
            // mainImage already carries baseMatrix, so the composite is shown at the same place
            // and size as the original.
            mainImage.setImageBitmap(resultBitmap);
        } catch(OutOfMemoryError | NullPointerException e ){}
    }


    public NeonEffectsActivity() {
    }
    /**
     * Reads the target activity's class name from a string resource, sends the four flags as
     * extras and finishes the caller. If the class cannot be found, the trace is printed and the
     * caller stays open.
     */
    public static void launchMainCore(Activity thisActivity, boolean isCamera, boolean startFirstTab, boolean fromCollage, boolean fromEditImageActivity) {
        Class<?> mainActivity = null;
        try {
            mainActivity = Class.forName(thisActivity.getString(NeonEffectsR.StringIds.main_core_activity));
            Intent intent = new Intent(thisActivity, mainActivity);
            intent.putExtra("from_edit_image_activity", fromEditImageActivity);
            intent.putExtra("from_collage", fromCollage);
            intent.putExtra("arg_is_camera", isCamera);
            intent.putExtra("contain_sticker", startFirstTab);
            thisActivity.startActivity(intent);
            thisActivity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Midpoint of the first two pointers in view coordinates; the pinch maps it to the pivot.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Fingers at (100,200) and (300,400) give (200,300).
        point.set(x / 2, y / 2);
    }

    public static void startFromEditor(IEditorMainPhoto activity) {
        // The editor is held in a static field while it starts this screen and finishes. Only its
        // from_collage and from_edit_image_activity flags are forwarded.
        editorActivity = (Activity) activity;
        Intent intent = new Intent(editorActivity, NeonEffectsActivity.class);
        intent.putExtra("from_collage", editorActivity.getIntent().getBooleanExtra("from_collage", false));
        intent.putExtra("from_edit_image_activity", editorActivity.getIntent().getBooleanExtra("from_edit_image_activity", false));
        editorActivity.startActivity(intent);
        editorActivity.finish();
        editorActivity = null;
    }
    /**
     * Shown by both the back key and the toolbar close button. The negative button only closes the
     * dialog; the positive one goes back to the main screen without passing on anything drawn
     * here.
     */
    private void showSaveDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(
                NeonEffectsR.StringIds.text_common_image_save)).setCancelable(true)
                .setNegativeButton(getResources().getString(
                NeonEffectsR.StringIds.text_common_image_save_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                    }
                }).setPositiveButton(getResources().getString(
                NeonEffectsR.StringIds.text_common_image_save_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        launchMainCore(NeonEffectsActivity.this, false, true,
                                getIntent().getBooleanExtra("from_collage", false),
                                getIntent().getBooleanExtra("from_edit_image_activity", false));
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Shows a dialog that cannot be cancelled while effect bitmaps load; the load callback closes
     * it. The Thread object serves only as a Runnable: runOnUiThread calls its run method on the
     * UI thread, and no new thread is started.
     */
    private void showProgressDialog() {
        runOnUiThread(new Thread(new Runnable() {
            public void run() {
                progressDialog = ProgressDialog.show(
                        NeonEffectsActivity.this,
                        getResources().getString(
                                NeonEffectsR.StringIds.text_dialog_neon_title),
                        getResources()
                                .getString(
                                        NeonEffectsR.StringIds.text_dialog_neon_massage_downloading));
                progressDialog.setCancelable(false);
            }
        }));

    }

    private void dismissProgressDialog() {
            // Dismiss the progress dialog
            runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    // With no dialog, or one already closed, the call does nothing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }));
    }

    /**
     * Looks up the slider once; later calls find colorSlider set and skip. Its row starts hidden,
     * and onEffectSelected shows it for sources with frames.
     */
    public  void initSlider(){
        if(colorSlider==null) {
            colorSlider = findViewById(NeonEffectsR.IdRes.sliderColor);
            sliderLayout = findViewById(NeonEffectsR.IdRes.rSliderColor);
            sliderLayout.setVisibility(View.GONE);
            colorSlider.setMax(ImageSource.indexRange);
            colorSlider.setProgress(0);
            colorSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }
    //touch listener to move & resize the mask
    public boolean onImageTouch(View v, MotionEvent event){
        // Maps the touch into bitmap pixels with the inverse of mainImage's display matrix, so the
        // drag deltas passed to applyEffect share units with translateX. Example: a display scale
        // of 0.5 turns a 10 pixel finger move into 20 bitmap pixels.
        ImageView view = (ImageView) v;
        Matrix inverse=new Matrix();
        mainImage.getImageMatrix().invert(inverse);
        float[]tranFormedCoordinates=new float[]{event.getX(),event.getY()};
        inverse.mapPoints(tranFormedCoordinates);
        int eventX=(int)tranFormedCoordinates[0];
        int eventY=(int)tranFormedCoordinates[1];
        Log.d("hhhhhhhhhhh3=",view.getHeight()+"");
        pressed = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Keep the matrix at the start of the drag
                savedMatrix.set(imageMatrix);

                // touchDownPoint keeps view coordinates for imageMatrix, while lastTouchPoint
                // keeps bitmap coordinates for the effect.
                touchDownPoint.set(event.getX(), event.getY());
                lastTouchPoint.set(eventX, eventY);
                touchMode = 1;
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends both drag and pinch; a fresh ACTION_DOWN is needed to drag
            // again, so the finger left after a pinch does not move the effect.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;


            case MotionEvent.ACTION_POINTER_DOWN:
                // Keep the finger spacing and the matrix at the start of the pinch

                startSpacing = spacing(event);
                lastDeltaX = event.getX(0) - event.getX(1);
                savedMatrix.set(imageMatrix);

                // Store the center of the scale point as the middle point between the two fingers (touchPoints)
                midPoint(midPoint, event);

                touchMode = 2; //pinch
                break;

            case MotionEvent.ACTION_MOVE:

                // Scaling
                if (touchMode == 2) { //pinch action

                    // We want to scale with respect to the actual center of the scale point
                    float newSpacing = spacing(event);
                    // Each move restarts from the matrix saved at pinch start, so within one pinch
                    // the ratio is applied once, not compounded per event. Example: spacing 200 at
                    // start and 300 now gives scale 1.5.
                    imageMatrix.set(savedMatrix);
                    scale = newSpacing / startSpacing;

                    // The pivot is mapped into bitmap pixels like the drag deltas.
                    float[] pivot = {midPoint.x, midPoint.y};
                    inverse.mapPoints(pivot);
                    pivotX=pivot[0];
                    pivotY=pivot[1];
                    // The matrix X scale becomes the saved scale times the ratio, and applyEffect
                    // reads that value; a 1.5 pinch followed by a 2 pinch draws the effect at 3
                    // unless a new pick resets it.
                    imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    float deltaX = event.getX(0) - event.getX(1);
                    applyEffect(0,0,scale,null,-1);
                    lastDeltaX = deltaX;
                }

                // Moving
                else if(touchMode==1) { //single touch
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate((event.getX() - touchDownPoint.x), (event.getY() - touchDownPoint.y));
                    // The effect receives the bitmap-pixel step since the previous event, which
                    // applyEffect adds to translateX and translateY; moving both reference points
                    // to the current touch afterwards keeps each step incremental.
                    applyEffect((int)(eventX-lastTouchPoint.x),(int)(eventY-lastTouchPoint.y),scale,null,-1);
                    touchDownPoint.set(event.getX(), event.getY());
                    lastTouchPoint.set(eventX,eventY);


                }
                break;
        }
        // Consuming every event keeps the later move and up events of the gesture arriving here.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it goes through the same dialog as the toolbar close
        // button.
        showSaveDialog();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NeonEffectsR.LayoutRes.neon_effects_activity);
        Toolbar mToolbar = findViewById(NeonEffectsR.IdRes.black_and_white_toolbar);
        recyclerView = findViewById(NeonEffectsR.IdRes.rvNeonFilters);
        centerImageView=findViewById(NeonEffectsR.IdRes.imageViewCenter);
        mainImage =findViewById(NeonEffectsR.IdRes.mainImage);
        stickerView =findViewById(NeonEffectsR.IdRes.sticker_panel);

        originalBitmap= StoreManager.getCurrentOriginalBitmap(this);
        resultBitmap=originalBitmap;
        centerImageView.setImageBitmap(originalBitmap);
        mainImage.setImageBitmap(originalBitmap);
        final ProgressBar cropProgressBar = findViewById(NeonEffectsR.IdRes.crop_progress_bar);
        cropProgressBar.setVisibility(View.VISIBLE);
        // Advances the crop bar once per second over 21 seconds, setting tickCount * 5 while the
        // bar is at most 90; from this timer alone it stops at 95 after tick 19.
        new CountDownTimer(21000,1000){
            @Override
            public void onTick(long millisUntilFinished){

                tickCount++;
                if(cropProgressBar.getProgress()<=90)
                    cropProgressBar.setProgress(tickCount*5);

            }

            @Override
            public void onFinish() {}
        }.start();
        // The callback stores the subject, its mask and its offset inside the original, then sets
        // cropDone so effect picks are accepted.
        new MLCropAsyncTask(new MLOnCropTaskCompleted() {
            @Override
            public void onTaskCompleted(Bitmap result, Bitmap maskBitmap, int offsetX, int offsetY) {
                cropBitmap = result;
                cropOffsetX = offsetX;
                cropOffsetY = offsetY;
                cropMaskBitmap = maskBitmap;
                cropDone = true;
            }
        }, this, cropProgressBar, null);
        initSlider();

        // Two tabs, passed to the adapter together with the layout manager.
        TabLayout tabs = findViewById(NeonEffectsR.IdRes.tabLayout);
        tabs.addTab(tabs.newTab().setText(this.getText(NeonEffectsR.StringIds.tab_text_auto)));
        tabs.addTab(tabs.newTab().setText(this.getText(NeonEffectsR.StringIds.tab_text_stickers)));


        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        adapter = new NeonEffectsAdapter(new NeonEffectsAdapter.OnEffectClickListener() {
            @Override
            public void onEffectSelected(final ImageSource effectSource) {
                try{
                if (!cropDone)
                    return;
                // The pick is remembered so later gestures, which call applyEffect without a
                // source, redraw with it.
                selectedSource=effectSource;
                if(effectSource.getFrames()!=null)
                    sliderLayout.setVisibility(View.VISIBLE);
                else
                    sliderLayout.setVisibility(View.GONE);
                // Sources with neither image nor mask URL only show the subject over the original
                // and stop here; loaded sources show it too, then still go on to load so their
                // bitmap can become a sticker.
                if (effectSource.imageUrl==null&&effectSource.maskUrl==null || effectSource.isLoaded()) {
                    // draw only the cropped bitmap over the original one
                    resultBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,true);
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawBitmap(cropBitmap,cropOffsetX,cropOffsetY, null );
                    mainImage.setImageBitmap(resultBitmap);
                    if(!effectSource.isLoaded())
                        return;
                }

                // The dialog stays up until the load callback runs.
                showProgressDialog();

                    effectSource.loadBitmaps(getBaseContext(), new PairBitmapCallback() {
                        @Override
                        public void onBitmapsReady(Bitmap imageBitmap, Bitmap overlayBitmap) {
                            try {
                                dismissProgressDialog();
                                // Both bitmaps null is treated as a failed download and reported
                                // as a no-internet toast, leaving the current picture in place.
                                if(imageBitmap==null && overlayBitmap==null) {
                                    Toast toast = Toast.makeText(NeonEffectsActivity.this, getText(NeonEffectsR.StringIds.text_toast_no_internet), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                                // stickerSelected follows isLoaded, so the applyEffect call below
                                // either adds a sticker or paints a composite; a composite pick
                                // also turns sticker mode off for gestures.
                                if(effectSource.isLoaded())
                                stickerSelected=true;
                                else
                                    stickerSelected=false;
                                effectBitmap=imageBitmap;
                                effectOverlay=overlayBitmap;
                                // Scale -1 and no color index: the gesture scale is reset and the
                                // effect is centred on the subject.
                                applyEffect(0,0,-1,effectSource,-1);
                            } catch(OutOfMemoryError | NullPointerException e ){}
                        }
                    });
                } catch (OutOfMemoryError e){}
            }
        }, this, tabs, layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, NeonEffectsR.DrawableIds.ic_close_black_24dp));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d("uuuuuuuuuu", "pppppppppp");
                Utils.isChanged = false;
                showSaveDialog();
            }
        });

        //Add onGlobalLayoutListener in order to have the sizes of the image displayed
        centerImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ensure we call this only once
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself, so the matrix is captured only once, after the
                    // first layout.
                    centerImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // Older API levels only offer the deprecated method name.
                    centerImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // mainImage takes centerImageView's display matrix so both show the bitmap at the
                // same place; the touch listener is attached only now, so its inverse mapping uses
                // this matrix.
                baseMatrix=centerImageView.getImageViewMatrix();
                mainImage.setImageMatrix(baseMatrix);
                mainImage.setImageBitmap(originalBitmap);
                mainImage.invalidate();
                mainImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        onImageTouch(v, event);
                        return true;
                    }
                });
            }
        } );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(NeonEffectsR.MenuRes.accept_neon_module_menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        if (item.getItemId() == NeonEffectsR.IdRes.action_accept_neon) {
            // On accept, the last composite goes into centerImageView with baseMatrix and is
            // handed, together with the sticker panel and the view matrix, to SaveStickerTask; the
            // callback leaves its bitmap aside and only returns to the main screen.
            centerImageView.setImageBitmap(resultBitmap);
            centerImageView.setImageMatrix(baseMatrix);
            new SaveStickerTask(this, centerImageView.getImageViewMatrix(), stickerView, new BitmapCallback() {

                @Override
                public void onBitmapReady(final Bitmap resultBitmap) {
                    launchMainCore(NeonEffectsActivity.this, false, true, getIntent().getBooleanExtra("from_collage",false), getIntent().getBooleanExtra("from_edit_image_activity", false));
                }
            }).execute(resultBitmap);
        }

        // Every item is reported as handled, including ones other than accept.
        return true;
    }

}
