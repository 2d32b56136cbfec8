/*
 * Lets the user lay a coloured drip shape and an optional background image over an ML cutout of
 * the current photo, then hands the result back to the main editor. On first layout, onCreate
 * builds a white base the size of the original, copies the display matrix and starts the crop
 * task; when the crop completes, drawing is enabled and a first frame is drawn. Touches go to
 * onDripTouch or onBrushTouch depending on the selected tab. Both update shared matrices, points
 * and deltas and then call drawDrip, which composes a fresh bitmap into mainImageView. drawDrip
 * keeps its last arguments in fields so the brush and adapter callbacks can replay it, and
 * accepting stores resultBitmap through StoreManager.
 */
package com.zaldevia.dripeffectmodule.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.zaldevia.dripeffectmodule.R;
import com.zaldevia.dripeffectmodule.adapter.BrushAdapter;
import com.zaldevia.dripeffectmodule.adapter.DripAdapter;
import com.zaldevia.dripeffectmodule.utils.BitmapUtils;
import com.zaldevia.dripeffectmodule.utils.DrawableUtils;
import com.zaldevia.dripeffectmodule.utils.ResourceColors;
import com.zaldevia.ml.crop.commonmodule.utils.MLCropAsyncTask;
import com.zaldevia.ml.crop.commonmodule.utils.MLOnCropTaskCompleted;
import com.lorrolin.common.DialogInfo;
import com.lorrolin.common.LZActivityOnResume;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * All editing state lives in fields shared by the touch handlers, the adapter callbacks and
 * drawDrip, which is the only place a frame is composed.
 */
public class DripEffectActivity extends AppCompatActivity implements LZActivityOnResume {
    /**
     * Distance above the mask at which the background brush is first placed
     */
    public static int brushTopOffset = 200;

    /**
     * Shows the original fit to the screen; its display matrix is copied once to mainImageView and
     * the help GIFs so all of them line up.
     */
    ImageViewTouch centerImageView;
    /**
     * Shows each composed frame and receives every touch; its image matrix is inverted to map
     * touches into bitmap coordinates.
     */
    ImageView mainImageView;
    /**
     * Help GIF for the drip tab; drawDrip makes it visible while dripHelpShown is false.
     */
    ImageView helpGifView;
    /**
     * Help GIF for the background tab; drawDrip makes it visible while dripBgHelpShown is false.
     */
    ImageView helpBgGifView;

    /**
     * Visible only on the drip tab.
     */
    private HorizontalScrollView colorScroll;

    /**
     * Loaded from a resource array by setupSwatches; swatch tags 0..length-1 index into it.
     */
    int[] eyeLashColors;

    private LinearLayout colorContainer;
    private RecyclerView dripFilterList;
    private  RecyclerView brushFilterList;
    private DripAdapter dripAdapter;
    /**
     * -1 means no colour chosen. As an ARGB int, -1 is 0xFFFFFFFF, opaque white, which is also the
     * value drawDrip substitutes for it.
     */
    int selectedColor = -1;
    /**
     * Counts crop-timer ticks; the bar is set to five times this count.
     */
    private int progressTicks = 0;

    /**
     * Read from StoreManager in onCreate; its width and height set the size of whiteBitmap and so
     * of every composed frame.
     */
    private Bitmap originalBitmap;

    /**
     * Last base and mask passed to drawDrip. onBrushTouch and the brush adapter pass them back in
     * to redraw the same scene.
     */
    Bitmap maskBitmap, baseBitmap;

    /**
     * The display matrix of centerImageView, captured on the first global layout.
     */
    Matrix baseMatrix = null;
    /**
     * Drip transform, built from drags, pinches and rotation. It is null until the first layout,
     * and drawDrip replaces it with identity when scaleFactor is -1.
     */
    private Matrix matrix = null;
    /**
     * Background brush transform; drawDrip reads only its X scale from it.
     */
    private Matrix brushMatrix = null;


    /**
     * White asset scaled to the original's size; colour filters are applied to it to produce
     * workBitmap.
     */
    private Bitmap whiteBitmap = null;
    /**
     * Last composed frame; the accept action stores it only when it is non-null.
     */
    private Bitmap resultBitmap = null;

    /**
     * Base passed to drip draws: whiteBitmap tinted with selectedColor, or whiteBitmap itself
     * before any tint.
     */
    private Bitmap workBitmap = null;

    /**
     * Drip shape asset. While it is null drawDrip builds no drip layer.
     */
    private Bitmap styleBitmap = null;

    /**
     * Set only when the crop task returns an image. Until then drawDrip and onDripTouch return at
     * once.
     */
    private boolean imageReady = false;
    /**
     * 0 for the drip tab and 1 for the background tab; the touch listener routes on it.
     */
    private int selectedTab = 0;

    /**
     * Background image from the brush adapter. While it is set, it is drawn behind the cutout and
     * clipped into the drip, and swatch clicks are refused.
     */
    Bitmap colorBitmap = null;

    /**
     * drawDrip applies pending brush deltas only while this is false, that is, on the background
     * tab.
     */
    boolean dripTabActive = true;

    /**
     * True means the help GIFs stay hidden. Each flag starts from stored dialog info and is set
     * true by the first relevant touch.
     */
    boolean dripHelpShown = false;
    boolean dripBgHelpShown = false;

    /**
     * Snapshots taken when a gesture or pinch starts. Each move restores from them before applying
     * its transform, so the transform stays relative to the gesture start.
     */
    Matrix savedMatrix = new Matrix();
    Matrix savedBrushMatrix = new Matrix();

    /**
     * start is in view pixels and startInBitmap in bitmap pixels. Both are reset after each drag
     * move, so each move yields only its own increment.
     */
    PointF start = new PointF();
    PointF startInBitmap = new PointF();
    PointF mid = new PointF();
    /**
     * oldDist is the finger spacing when the second finger went down, and the pinch ratio is
     * measured against it.
     */
    float oldDist = 1f, deltaAngle = -1.0f;
    /**
     * Last drip pinch ratio, passed to drawDrip as scaleFactor.
     */
    float dripScale = 1.0f;

    /**
     * Pivot of the last drip pinch in view pixels; -1 until the first pinch.
     */
    public float mPivotX = -1.0f;
    public float mPivotY = -1.0f;
    /**
     * A 30 dp square with 5 dp margins, shared by every swatch view.
     */
    static final LinearLayout.LayoutParams swatchLayoutParams;

    static {
        final int margin = Utils.dpToPx(5);
        swatchLayoutParams = new LinearLayout.LayoutParams(Utils.dpToPx(30), Utils.dpToPx(30));
        swatchLayoutParams.setMargins(margin, margin, margin, margin);
    }

    private View whiteAreaView;
    private static Activity launchingActivity = null;


    @Override
    public void onBackPressed() {

        // Back never finishes the activity directly; only the dialog's positive button or the
        // accept action leaves.
        showSaveDialog();
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; for example (0,0) and (30,40) give 50. The
        // event must carry two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * scaleFactor, actionCode, moving, dropX and dropY hold drawDrip's last arguments. brushDeltaX
     * and brushDeltaY hold the brush drag in bitmap pixels that drawDrip has not yet applied.
     */
    float scaleFactor;
    int brushDeltaX = 0, brushDeltaY = 0;
    int actionCode;
    boolean moving;

    float startAngle, lastSpan;
    /**
     * Null until the first two-finger touch on the drip tab; once set, drip pinches also rotate.
     */
    float[] angles;
    float calculatedAngle;

    /**
     * Top-left of the background image in bitmap pixels, set on the first draw with a background
     * and moved by brush drags.
     */
    int brushX = 0, brushY;
    int dropX, dropY;

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midpoint(PointF point, MotionEvent event) {
        // Average of pointers 0 and 1; for example (100,200) and (300,400) give (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * atan2 of pointer 0 minus pointer 1, in degrees from -180 to 180; for example dx 10 and dy 10
     * give 45.
     */
    private float angleBetween(MotionEvent event) {
        final float deltaX = event.getX(0) - event.getX(1);
        final float deltaY = event.getY(0) - event.getY(1);
        final double angleRadian = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(angleRadian);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drip_effect_layout);

        colorContainer = (LinearLayout) findViewById(R.id.styles);
        colorScroll = (HorizontalScrollView) findViewById(R.id.colorHorizontal);

        whiteAreaView = findViewById(R.id.whiteArea);
        dripFilterList = (RecyclerView) findViewById(R.id.rvDripFilters);
        brushFilterList = (RecyclerView) findViewById(R.id.rvDripBrushFilters);


        final ProgressBar cropProgressBar = (ProgressBar) findViewById(R.id.crop_progress_bar);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.drip_effect_toolbar);
        // May be null. In that case both help flags start false, so the help GIFs will show.
        final DialogInfo dialogInfo = StoreManager.getCurrentDialogInfo(this);

        if (dialogInfo != null && dialogInfo.is_show_drip_help) {
            dripHelpShown = true;
        } else {
            dripHelpShown = false;
        }
        if (dialogInfo != null && dialogInfo.is_show_drip_help_bg) {
            dripBgHelpShown = true;
        } else {
            dripBgHelpShown = false;
        }

        //Initialize Main Tab Layout
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Both tabs are added before getTabAt(0) and getTabAt(1) are read, so neither lookup
        // returns null.
        TabLayout.Tab tabItem = tabLayout.newTab();
        tabLayout.addTab(tabItem);

        TabLayout.Tab tabItem1 = tabLayout.newTab();
        tabLayout.addTab(tabItem1);

        LinearLayout tabContent = (LinearLayout) LayoutInflater.from(DripEffectActivity.this).inflate(R.layout.custom_tab_1, null);
        TextView textViewTab = (TextView) tabContent.findViewById(R.id.label);
        textViewTab.setText(getText(R.string.tab_text_drip));
        ImageView imageTab = (ImageView) tabContent.findViewById(R.id.icon);
        imageTab.setImageResource(R.drawable.drip_tab_icon);
        TabLayout.Tab t = tabLayout.getTabAt(0);
        t.setCustomView(tabContent);

        //Initialize Background Tab Layout
        LinearLayout tabContent1 = (LinearLayout) LayoutInflater.from(DripEffectActivity.this).inflate(R.layout.custom_tab_1, null);
        TextView textViewTab1 = (TextView) tabContent1.findViewById(R.id.label);
        textViewTab1.setText(getText(R.string.tab_text_background));
        ImageView imageTab1 = (ImageView) tabContent1.findViewById(R.id.icon);
        imageTab1.setImageResource(R.drawable.drip_background_tab_icon);

        TabLayout.Tab t2 = tabLayout.getTabAt(1);
        t2.setCustomView(tabContent1);

        //Configured Main Tab Listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Position 0 is the drip tab and position 1 the background tab. Only visibility
                // and dripTabActive change here; selectedTab alone decides where touches go.
                selectedTab = tab.getPosition();
                if (selectedTab == 0) { //Drip
                    dripTabActive = true;
                    brushFilterList.setVisibility(View.GONE);
                    dripFilterList.setVisibility(View.VISIBLE);
                    colorScroll.setVisibility(View.VISIBLE);
                    whiteAreaView.setVisibility(View.GONE);

                } else {  //Brush


                    brushFilterList.setVisibility(View.VISIBLE);
                    dripFilterList.setVisibility(View.GONE);
                    colorScroll.setVisibility(View.GONE);
                    whiteAreaView.setVisibility(View.VISIBLE);
                    dripTabActive = false;

                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("uuuuuuuuuu", "pppppppppp");
                // Cleared before the discard dialog opens.
                Utils.isChanged = false;


                showSaveDialog();
            }
        });

        centerImageView = (ImageViewTouch) findViewById(R.id.imageViewCenter);

        mainImageView = (ImageView) findViewById(R.id.mainImage);
        helpGifView = (ImageView) findViewById(R.id.helpGif);
        helpBgGifView = (ImageView) findViewById(R.id.helpBGGif);

        originalBitmap = StoreManager.getCurrentOriginalBitmap(this);
        centerImageView.setImageBitmap(originalBitmap);
        centerImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);






        // Three cases. A view with no bitmap means the download failed, so only a toast is shown.
        // Both null clears the background and replays the last draw. Otherwise the background is
        // set and the frame is redrawn.
        final BrushAdapter brushAdapter = new BrushAdapter(new BrushAdapter.OnImageSelectedListener() {
            @Override
            public void onImageSelected(ImageView image, Bitmap colorBitmap) {

                if (image != null && colorBitmap == null) // in case of no internet connection
                {
                    Toast toast = Toast.makeText(DripEffectActivity.this, getText(R.string.text_toast_no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // Replays drawDrip with its stored arguments, so the drip stays where it was.
                if (image == null && colorBitmap == null) {
                    DripEffectActivity.this.colorBitmap = null;
                    drawDrip(dropX, dropY, moving, scaleFactor, actionCode, baseBitmap, maskBitmap);

                } else {
                    DripEffectActivity.this.colorBitmap = colorBitmap;
                    // With a background set, the colour is forced back to white and workBitmap is
                    // rebuilt. Swatch clicks are refused while a background is present.
                    selectedColor = getResources().getColor(android.R.color.white);
                    workBitmap = BitmapUtils.applyColorFilter(whiteBitmap, selectedColor);
                    drawDrip(dropX, dropY, moving, scaleFactor, actionCode, workBitmap, maskBitmap);
                }
            }
        }, this);

        // Set the adapter for the items section
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        brushFilterList.setLayoutManager(layoutManager2);
        brushFilterList.setAdapter(brushAdapter);


        // Loads fileName plus ".png" from assets; "none" clears the drip shape.
        this.dripAdapter = new DripAdapter(new DripAdapter.OnDripSelectedListener() {
            @Override
            public void onItemSelected(ImageView image, String fileName) {
                Bitmap newImage = BitmapUtils.loadAsset(DripEffectActivity.this, fileName + ".png");
                if (!"none".equals(fileName)) {

                    styleBitmap = newImage;


                    // scaleFactor -1 resets the drip matrix and moving false resets newX, so the
                    // new shape starts at the default position. Code -4 draws the green guide
                    // line.
                    drawDrip(0, 0, false, -1.0f, -4, workBitmap, croppedBitmap);
                    // 600 ms later the frame is redrawn with -5 and zero deltas, which skips the
                    // guide line, so the line appears only briefly after a pick.
                    new CountDownTimer(600, 100) {

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            drawDrip(0, 0, false, -1.0f, -5, workBitmap, croppedBitmap);
                        }

                    }.start();


                } else {


                    styleBitmap = null;

                    // With styleBitmap null no drip layer is built, so this frame shows only the
                    // cutout on the base.
                    drawDrip(0, 0, false, -1.0f, -3, workBitmap, croppedBitmap);
                }
            }
        }, this);
        // Set the adapter for the items section

        layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        dripFilterList.setLayoutManager(layoutManager2);
        dripFilterList.setAdapter(dripAdapter);


        setupSwatches();

        // Runs once: the listener removes itself on its first call, and initCount guards the body
        // as well.
        centerImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    centerImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    centerImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (initCount == 0) {
                    Bitmap whiteAsset = BitmapUtils.loadAsset(DripEffectActivity.this, "white.png");
                    // Scaled to the original's exact size, so the composed frame has the
                    // original's dimensions and takes the same display matrix.
                    whiteBitmap = Bitmap.createScaledBitmap(whiteAsset, originalBitmap.getWidth(), originalBitmap.getHeight(), true);

                    workBitmap = whiteBitmap;

                    mainImageView.setImageBitmap(workBitmap);

                    mainImageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Returning true consumes every touch, so the view keeps receiving the
                            // later events of the gesture.
                            if (selectedTab == 0) {
                                onDripTouch(view, motionEvent);
                            } else {
                               onBrushTouch(view, motionEvent);
                            }
                            return true;
                        }
                    });

                    // Reused for mainImageView and both GIF views so the composed frame lines up
                    // with the original underneath.
                    baseMatrix = centerImageView.getImageViewMatrix();

                    initCount++;


                    mainImageView.setImageMatrix(baseMatrix);

                    com.bumptech.glide.request.target.GlideDrawableImageViewTarget imageViewTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(helpGifView);

                    Glide.with(DripEffectActivity.this)
                            .load(R.raw.zoom_help)
                            .into(imageViewTarget);


                    com.bumptech.glide.request.target.GlideDrawableImageViewTarget imageViewTarget2 = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(helpBgGifView);

                    Glide.with(DripEffectActivity.this)
                            .load(R.raw.bg3)
                            .into(imageViewTarget2);
                    helpGifView.setImageMatrix(baseMatrix);
                    helpBgGifView.setImageMatrix(baseMatrix);
                    // The drip matrix starts from the display matrix only if a touch has not
                    // already set it; the brush matrix starts at scale 1, as only its pinch scale
                    // is read.
                    if (matrix == null) {
                        matrix = baseMatrix;
                    }

                    if (brushMatrix == null) {
                        brushMatrix = new Matrix();
                    }


                    cropProgressBar.setVisibility(View.VISIBLE);


                    // Fakes crop progress for up to 21 s. Each 1 s tick sets five times the tick
                    // count only while the bar reads 90 or less: tick 19 moves it from 90 to 95,
                    // and from tick 20 on the timer no longer changes it.
                    CountDownTimer cropTimer = new CountDownTimer(21000, 1000) {

                        public void onTick(long millisUntilFinished) {

                            progressTicks++;
                            if (cropProgressBar.getProgress() <= 90) {
                                cropProgressBar.setProgress(progressTicks * 5);
                            }
                        }

                        public void onFinish() {
                        }

                    }.start();
                    // If the task returns a null image nothing is set, imageReady stays false, and
                    // touches and draws keep being ignored.
                    new MLCropAsyncTask(new MLOnCropTaskCompleted() {
                        @Override
                        public void onTaskCompleted(Bitmap image, Bitmap maskBitmap, int cropX, int cropY) {
                            if (image != null) {
                                // Transparent borders are trimmed so the cutout's own bottom edge
                                // sits on the base's bottom when drawDrip bottom-aligns it.
                                croppedBitmap = BitmapUtils.trimTransparentBorders(image);
                                DripEffectActivity.this.cropX = cropX;
                                DripEffectActivity.this.cropY = cropY;
                                imageReady = true;

                                //set default filter
                                String fileName = dripAdapter.getDefaultItem();
                                Bitmap defaultDripBitmap = BitmapUtils.loadAsset(DripEffectActivity.this, fileName + ".png");
                                if (!"none".equals(fileName)) {
                                    styleBitmap = defaultDripBitmap;
                                }

                                drawDrip(0, 0, false, -1.0f, -3, workBitmap, croppedBitmap);
                            }

                        }
                    }, DripEffectActivity.this, cropProgressBar, null);
                }
            }
        });
    }


    /**
     * Brush gestures keep their own mode, points and matrix, so they never disturb the drip
     * transform. drawDrip still ignores them until the crop is ready.
     */
    public boolean onBrushTouch(View v, MotionEvent event) {
        // Touching the background tab marks both help GIFs as seen, so the next draw hides them.
        dripBgHelpShown = true;
        dripHelpShown = true;
        Matrix inverse = new Matrix();
        // Maps the touch from view pixels into bitmap pixels. For example, with a matrix that
        // scales by 2 and shifts by 100, a touch at (300,300) maps to (100,100).
        mainImageView.getImageMatrix().invert(inverse);
        float[] eventXY = new float[]{event.getX(), event.getY()};
        inverse.mapPoints(eventXY);
        int x = (int) eventXY[0];
        int y = (int) eventXY[1];

        int topImageHeight;

        topImageHeight = v.getHeight();

        Log.d("hhhhhhhhhhh3=", "" + topImageHeight);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:   // first finger down only
                // Only the first finger starts a drag.
                savedBrushMatrix.set(brushMatrix);

                brushStart.set(event.getX(), event.getY());
                brushStartInBitmap.set(x, y);

                brushTouchMode = DRAG;

                break;

            case MotionEvent.ACTION_UP: // first finger lifted

            // Lifting either finger ends the gesture. A finger left down after a pinch does
            // nothing until a new first-finger down.
            case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                brushTouchMode = NONE;

                break;

            case MotionEvent.ACTION_MOVE:

                if (brushTouchMode == DRAG) { // movement of first finger
                    brushMatrix.set(savedBrushMatrix);
                    // The matrix moves in view pixels, but drawDrip positions the background from
                    // brushDeltaX and brushDeltaY, which are in bitmap pixels.
                    brushMatrix.postTranslate(event.getX() - brushStart.x, event.getY() - brushStart.y); // create the transformation in the matrix of points

                    brushDeltaX = (int) (x - brushStartInBitmap.x);
                    brushDeltaY = (int) (y - brushStartInBitmap.y);

                    // Replays the last drip arguments so only the background moves; drawDrip adds
                    // the brush deltas and zeroes them.
                    drawDrip(dropX, dropY, moving, scaleFactor, actionCode, baseBitmap, maskBitmap);
                    brushStart.set(event.getX(), event.getY());
                    brushStartInBitmap.set(x, y);
                } else if (brushTouchMode == ZOOM) { // pinch zooming
                    float newDist = spacing(event);

                    brushMatrix.set(savedBrushMatrix);

                    // The scale is relative to the spacing at the second finger down, because
                    // brushMatrix is restored from savedBrushMatrix first.
                    brushScale = (newDist / brushOldDist); // setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                    // The pivot is the midpoint recorded at the second finger down.
                    brushPivotX = brushMid.x;
                    brushPivotY = brushMid.y;
                    brushMatrix.postScale(brushScale, brushScale, brushMid.x, brushMid.y);
                    // From now on drawDrip scales the background by the X scale of brushMatrix.
                    isScaled = true;
                    drawDrip(dropX, dropY, moving, scaleFactor, actionCode, baseBitmap, maskBitmap);

                    lastSpan = (event.getX(0) - event.getX(1));

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the spacing and midpoint the pinch ratio is measured against, and
                // snapshots the matrix to restore on each move.
                brushOldDist = spacing(event);
                // get delta on x-scaleAxis of bounding points of dx-span
                brushLastSpan = (event.getX(0) - event.getX(1));
                savedBrushMatrix.set(brushMatrix);
                midpoint(brushMid, event);
                brushTouchMode = ZOOM;
                break;

        }
        return true;
    }

    public boolean onDripTouch(View v, MotionEvent event) {
        // Drip gestures are ignored until the cutout exists.
        if (!imageReady) {
            return true;
        }
        dripHelpShown = true;

        Matrix inverse = new Matrix();
        mainImageView.getImageMatrix().invert(inverse);
        float[] eventXY = new float[]{event.getX(), event.getY()};
        inverse.mapPoints(eventXY);
        int x = (int) eventXY[0];
        int y = (int) eventXY[1];

        int topImageHeight;
        topImageHeight = v.getHeight();
        Log.d("hhhhhhhhhhh3=", "" + topImageHeight);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:   // first finger down only
                savedMatrix.set(matrix);

                start.set(event.getX(), event.getY());
                startInBitmap.set(x, y);

                mode = DRAG;

                break;

            case MotionEvent.ACTION_UP: // first finger lifted

            case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                mode = NONE;

                // Redraws with code -5 and zero deltas, which drops the guide line. Because
                // -dripScale is passed, an untouched scale of 1 becomes -1.0, and drawDrip then
                // resets the drip matrix to identity at scale 1.
                drawDrip(0, 0, true, -dripScale, -5, workBitmap, croppedBitmap);
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) { // movement of first finger
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points

                    // Bitmap-pixel movement since the previous move. For example, moving from
                    // (100,200) to (110,205) gives (10,5), which drawDrip adds to newX and newY.
                    int deltaX = x - (int) startInBitmap.x;
                    int deltaY = y - (int) startInBitmap.y;

                    drawDrip(deltaX, deltaY, true, dripScale, -4, workBitmap, croppedBitmap);
                    start.set(event.getX(), event.getY());
                    startInBitmap.set(x, y);
                } else if (mode == ZOOM) { // pinch zooming
                    float newDist = spacing(event);

                    // Moves with fingers 10 px apart or less are skipped, so ratios from nearly
                    // touching fingers are not applied.
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);

                        // The ratio is taken against the spacing at the second finger down; for
                        // example, 100 px growing to 150 px gives 1.5. The matrix is restored
                        // first, so the scale is absolute for this pinch.
                        dripScale = (newDist / oldDist); // setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
                        mPivotX = mid.x;
                        mPivotY = mid.y;
                        matrix.postScale(dripScale, dripScale, mid.x, mid.y);
                        // Rotation is the change in finger angle since the pinch began, applied
                        // about the view's centre.
                        if (angles != null) {
                            calculatedAngle = angleBetween(event);
                            deltaAngle = calculatedAngle - startAngle;
                            matrix.postRotate(deltaAngle, v.getMeasuredWidth() / 2, v.getMeasuredHeight() / 2);
                        }
                        float currentSpan = (event.getX(0) - event.getX(1));


                        drawDrip(0, 0, true, dripScale, -4, workBitmap, croppedBitmap);
                        lastSpan = currentSpan;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the baseline spacing, midpoint and angle, and snapshots the matrix,
                // before the ZOOM moves that use them.
                oldDist = spacing(event);
                // get delta on x-scaleAxis of bounding points of dx-span
                lastSpan = (event.getX(0) - event.getX(1));
                savedMatrix.set(matrix);
                midpoint(mid, event);
                mode = ZOOM;

                angles = new float[4];
                angles[0] = event.getX(0);
                angles[1] = event.getX(1);
                angles[2] = event.getY(0);
                angles[3] = event.getY(1);

                startAngle = angleBetween(event);
                break;

        }
        return true;

    }

    /**
     * Touch mode, ZOOM when pinch zooming with two fingers
     */
    private static final int ZOOM = 2;

    /**
     * Touch mode, DRAG when moved by one finger
     */
    private static final int DRAG = 1;


    /**
     * Touch mode, NONE when not pinching or dragging
     */
    private static final int NONE = 0;

    /**
     * Holds current touch mode, NONE/DRAG/ZOOM
     */
    int mode = NONE;
    /**
     * Separate from mode so a brush gesture never changes the drip gesture state.
     */
    int brushTouchMode = NONE;

    /**
     * Ratio of the current finger spacing to brushOldDist, the spacing when the second finger went
     * down on the background tab.
     */
    float brushScale = 1f, brushOldDist = 1f;

    /**
     * False until the first brush pinch; until then the background is only translated.
     */
    boolean isScaled = false;
    /**
     * True until the first draw that has a background image, which sets the starting brush
     * position.
     */
    boolean firstBrushDraw = true;

    PointF brushStart = new PointF();
    PointF brushStartInBitmap = new PointF();
    PointF brushMid = new PointF();

    float brushLastSpan;

    public float brushPivotX = -1.0f;
    public float brushPivotY = -1.0f;

    /**
     * Top-left of the drip shape in bitmap pixels. Move deltas accumulate into it, a non-moving
     * draw resets newX to 0, and at scale 1 it also resets newY.
     */
    float newX = 0, newY = 0;
    /**
     * Trimmed cutout from the crop task. It is passed as drawDrip's mask and drawn bottom-centred
     * on the base.
     */
    Bitmap croppedBitmap = null;
    int cropX, cropY;
    /**
     * Counts completed first-layout setups; the body runs only while it is 0.
     */
    int initCount = 0;

    /**
     * Builds a new frame in layers: a mutable copy of the base, then the background image, then
     * the mask bottom-centred, then a drip layer. The drip layer is the tinted shape plus solid
     * fills below it, with the background clipped into it. Of scaleFactor only the value -1 is
     * read; the drip scale itself comes from the matrix.
     */
    private void drawDrip(int deltaX, int deltaY, boolean moving, float scaleFactor, int actionCode, Bitmap baseBitmap, Bitmap maskBitmap) {
        if (!imageReady) {
            return;
        }

        try {
            // Stored so the brush touch and adapter callbacks can replay this exact draw.
            this.dropX = deltaX;
            this.dropY = deltaY;
            this.moving = moving;
            this.scaleFactor = scaleFactor;
            this.actionCode = actionCode;

            this.baseBitmap = baseBitmap;
            this.maskBitmap = maskBitmap;

            int topImageWidth, topImageHeith;
            // A mutable ARGB_8888 copy is needed for a Canvas, and it leaves the base untouched
            // for later redraws.
            Bitmap finalBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas mCanvas = new Canvas(finalBitmap);

            topImageHeith = finalBitmap.getHeight();
            int maskHeight = maskBitmap.getHeight();
            topImageWidth = finalBitmap.getWidth();
            int maskWidth = maskBitmap.getWidth();

            // Centres the mask horizontally and aligns it to the bottom. For example, a 1000x1500
            // base with a 600x800 mask gives ix 200 and iy 700.
            int ix = (topImageWidth - maskWidth) / 2;
            int iy = topImageHeith - maskHeight;

            Matrix brushLocation = new Matrix();

            if (colorBitmap != null) {

                // Only the persisted flag is set here; the field stays false until a brush touch,
                // so the GIF keeps showing until then.
                if (!dripBgHelpShown) {
                    helpBgGifView.setVisibility(View.VISIBLE);
                    DialogInfo dInfo = StoreManager.getCurrentDialogInfo((this));
                    if (dInfo == null) {
                        dInfo = new DialogInfo();
                    }
                    dInfo.is_show_drip_help_bg = true;
                    StoreManager.setCurrentDialogInfo(dInfo, (this));
                } else {
                    helpBgGifView.setVisibility(View.GONE);
                }

                // The first draw with a background places it brushTopOffset above the mask top (iy
                // 700 gives brushY 500). Later draws add the brush drag since the last draw, once,
                // only while the background tab is active.
                if (firstBrushDraw) {
                    brushX = 0;
                    brushY = iy - brushTopOffset;
                    firstBrushDraw = false;
                } else {
                    if (!dripTabActive) {
                        brushX += brushDeltaX;
                        brushY += brushDeltaY;
                        brushDeltaX = 0;
                        brushDeltaY = 0;
                    }
                }
                Log.d("brushax=", "" + brushX);
                Log.d("brushay=", "" + brushY);
                // The background is translated to (brushX, brushY) and then scaled about the brush
                // pivot. For example, at (0,500) with scale 2 and pivot (0,0), it lands at
                // (0,1000).
                float[] values = new float[9];
                if(isScaled==true) {
                    brushMatrix.getValues(values);
                    float scalee = values[Matrix.MSCALE_X];
                    brushLocation.setTranslate(brushX, brushY);
                    brushLocation.postScale(scalee, scalee, brushPivotX, brushPivotY);
                }else{
                    brushLocation.setTranslate(brushX, brushY);
                }


                mCanvas.drawBitmap(colorBitmap, brushLocation, null);

            }

            // Drawn after the background so the cutout covers it.
            mCanvas.drawBitmap(maskBitmap, ix, iy, null);


            if (selectedColor == -1) {
                //is none, show white
                selectedColor = Color.parseColor("#FFFFFF");
            }

            Paint paint = new Paint();
            // SRC_IN keeps the drip shape's alpha but replaces its colours with selectedColor,
            // giving a solid tint in the shape's outline.
            paint.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN));


            float[] v = new float[9];
            matrix.getValues(v);
            // Taking the hypot of the X scale and Y skew gives the scale independent of rotation.
            // For example, scale 2 rotated 90 degrees stores 0 and 2, which still gives 2.
            float scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
            float skewX = v[Matrix.MSKEW_X];
            double radianAngle = Math.atan2(skewX, v[Matrix.MSCALE_X]);
            long degree = Math.round(radianAngle * (180 / Math.PI));

            if (scaleFactor == -1.0f) {
                matrix = new Matrix();
                scale = 1;
            }


            Bitmap firstDrip = null;
            // The shape is as wide as the base times scale and as tall as 30% of the mask's height
            // times scale, and is built only when both exceed 10 dp. For example, a 1000 px base
            // with an 800 px mask at scale 1 gives 1000x240.
            if (styleBitmap != null
                    && topImageWidth * scale > Utils.dpToPx(10)
                    && maskHeight * 0.3 * scale > Utils.dpToPx(10)) {
                firstDrip = Bitmap.createScaledBitmap(styleBitmap, (int) (topImageWidth * scale), (int) (maskHeight * 0.3 * scale), true);
            }

            if (moving) {
                // aDX and aDY accumulate every move since the last non-moving draw; aDX also
                // widens the right fill.
                newX += deltaX;
                newY += deltaY;
                aDX += deltaX;
                aDY += deltaY;
                Log.d("dxx==", "" + deltaX);

                // a vertical move without a drip shape leaves the current image unchanged
                if (Math.abs(aDY) != 0 && firstDrip == null) {
                    return;
                }
            } else {
                // A non-moving draw puts the shape at the left edge, and at scale 1 at the top of
                // the mask's bottom 30%. For example, base height 1500 and mask 800 give 1500 -
                // 240 = 1260.
                newX = 0;
                if (scale == 1) {
                    newY = topImageHeith - (int) (maskHeight * 0.3);
                }
                aDY = 0;
                aDX = 0;
            }


            // Code -3 always skips the drip layer, as does a null shape.
            if (firstDrip != null && actionCode != -3) {

                if (!dripHelpShown) {
                    helpGifView.setVisibility(View.VISIBLE);
                    DialogInfo dInfo = StoreManager.getCurrentDialogInfo((this));
                    if (dInfo == null) {
                        dInfo = new DialogInfo();
                    }
                    dInfo.is_show_drip_help = true;
                    StoreManager.setCurrentDialogInfo(dInfo, (this));
                } else {
                    helpGifView.setVisibility(View.GONE);
                }

                Log.d("wwwwwwwidth", "=" + firstDrip.getWidth());
                int dripWidth = firstDrip.getWidth();
                Log.d("wwwwwwwidth2scale2", "=" + scale);

                Path pathTop=new Path();
                pathTop.reset();
                // The drip layer is drawn into its own transparent bitmap so the background can
                // then be clipped to it alone.
                Bitmap finalbmp = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);// creates the bitmap used for drawing
                Canvas Cover = new Canvas(finalbmp);
                Cover.drawBitmap(firstDrip, newX, newY, paint);


                float dripHeight = firstDrip.getHeight();
                // The three rectangles fill everything from the drip's row down to the bottom:
                // pathTop lies below the shape, pathLeft to its left and pathRight to its right.
                // The shape thus forms a dripping top edge over solid colour.
                pathTop.moveTo(newX, newY + dripHeight);
                pathTop.lineTo(baseBitmap.getWidth(), newY + dripHeight);
                pathTop.lineTo(baseBitmap.getWidth(), baseBitmap.getHeight());
                pathTop.lineTo(newX, baseBitmap.getHeight());
                pathTop.lineTo(newX, newY + dripHeight);

                Matrix mtopPath = new Matrix();
                RectF rectF = new RectF();

                mtopPath.setScale(scale,scale,mPivotX,mPivotY);

                Path pathLeft=new Path();
                pathLeft.reset();
                pathLeft.moveTo(0, newY);
                pathLeft.lineTo(newX, newY);
                pathLeft.lineTo(newX, baseBitmap.getHeight());
                pathLeft.lineTo(0, baseBitmap.getHeight());
                pathLeft.lineTo(0, newY);

                Matrix mleftPath = new Matrix();
                RectF rectF2 = new RectF();

                mleftPath.setScale(scale,scale,mPivotX,mPivotY);

                Path pathRight=new Path();
                pathRight.reset();
                pathRight.moveTo(newX+firstDrip.getWidth(), newY);
                // Reaches past the right edge by the accumulated horizontal drag.
                pathRight.lineTo(baseBitmap.getWidth() + Math.abs(aDX), newY);
                pathRight.lineTo(baseBitmap.getWidth() + Math.abs(aDX), baseBitmap.getHeight());
                pathRight.lineTo(newX+firstDrip.getWidth(), baseBitmap.getHeight());
                pathRight.lineTo(newX+firstDrip.getWidth(), newY);

                Matrix mrightPath = new Matrix();
                RectF rectF3 = new RectF();

                mrightPath.setScale(scale,scale,mPivotX,mPivotY);


                Paint fillPaint = new Paint();
                fillPaint.setColor(selectedColor); // solid color
                fillPaint.setStyle(Paint.Style.FILL);
                // guide line at the top of the drip while it is being moved or scaled
                if (actionCode == -4 || deltaX != 0 || deltaY != 0 || actionCode != -5) {
                    // Skipped only when actionCode is -5 with both deltas 0. It is drawn on the
                    // frame itself, so the drip layer drawn afterwards covers it below the drip.
                    Paint pnt = new Paint();
                    pnt.setColor(Color.GREEN);
                    pnt.setStrokeWidth(5);
                    mCanvas.drawLine(0,newY,baseBitmap.getWidth(),newY,pnt);
                }

                Cover.drawPath(pathTop, fillPaint);
                Cover.drawPath(pathLeft, fillPaint);
                Cover.drawPath(pathRight,fillPaint);

                Paint pt2 = new Paint();
                // SRC_ATOP draws the background only where the drip layer already has pixels, so
                // the drip and its fills show the background instead of plain colour.
                pt2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                Bitmap covBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);// creates the bitmap used for drawing
                Canvas Cover2 = new Canvas(covBitmap);
                Cover2.drawBitmap(finalbmp, 0, 0, new Paint());
                if (colorBitmap != null) {
                    Cover2.drawBitmap(colorBitmap, brushLocation, pt2);
                }
                // Drawn last, so the drip layer covers the lower part of the cutout.
                mCanvas.drawBitmap(covBitmap, 0, 0, null);

            }
            resultBitmap = finalBitmap;



            // Every successful draw replaces the shown frame; nothing is shown while imageReady is
            // false.
            mainImageView.setImageBitmap(resultBitmap);

        } catch (IllegalArgumentException | OutOfMemoryError e) {
            // drawing is skipped when the bitmaps cannot be created
        }
    }


    /**
     * aDY is the vertical drag accumulated since the last non-moving draw. A moving draw with no
     * drip shape returns early once it is non-zero.
     */
    int aDY=0;

    int aDX=0;

    /**
     * The target class is looked up by the name in a string resource, and the flags are passed as
     * extras before the caller finishes. If the class is not found, only a stack trace is printed
     * and the caller stays open.
     */
    public static void openMainActivity(Activity caller, boolean isBlank, boolean containSticker, boolean fromCollage, boolean fromEditImageActivity) {
        Intent mainActivity;
        try {
            mainActivity = new Intent(caller, Class.forName(caller.getString(R.string.main_core_activity)));
            mainActivity.putExtra("from_edit_image_activity", fromEditImageActivity);

            mainActivity.putExtra("from_collage", fromCollage);

            mainActivity.putExtra("arg_is_camera", isBlank);
            mainActivity.putExtra("contain_sticker", containSticker);
            caller.startActivity(mainActivity);
            caller.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The editor must be an Activity, because it is cast. Its two origin flags are copied forward
     * so this screen can pass them back to openMainActivity. launchingActivity is set and cleared
     * within this same call.
     */
    public static void launchFromEditor(IEditorMainPhoto editor) {
        final Activity current = (Activity) editor;

        launchingActivity = current;
        final Intent dripActivity = new Intent(current, DripEffectActivity.class);
        boolean fromCollage = current.getIntent().getBooleanExtra("from_collage", false);
        boolean fromEditImageActivity = current.getIntent().getBooleanExtra("from_edit_image_activity", false);

        dripActivity.putExtra("from_collage", fromCollage);
        dripActivity.putExtra("from_edit_image_activity", fromEditImageActivity);

        current.startActivity(dripActivity);
        current.finish();
        launchingActivity = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept_drip_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no frame drawn yet, StoreManager is left unchanged and the main activity still
        // opens. The method returns true for every item.
        if (item.getItemId() == R.id.action_accept) {
            if (resultBitmap != null) {
                StoreManager.setCurrentBitmap(this, resultBitmap);
                StoreManager.setCurrentEffecdedBitmap(this, resultBitmap);
            }
            openMainActivity(DripEffectActivity.this, false, true,
                    getIntent().getBooleanExtra("from_collage", false),
                    getIntent().getBooleanExtra("from_edit_image_activity", false));
        }
        return true;
    }

    /**
     * The negative button only dismisses the dialog. The positive button returns to the main
     * activity without storing resultBitmap, discarding the edit.
     */
    private void showSaveDialog() {
        final AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage(this.getResources().getString(R.string.text_blur_image_save)).setCancelable(true).setNegativeButton(DripEffectActivity.this.getResources().getString(R.string.text_blur_image_save_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(DripEffectActivity.this.getResources().getString(R.string.text_blur_image_save_remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DripEffectActivity.openMainActivity(DripEffectActivity.this, false, true,
                        DripEffectActivity.this.getIntent().getBooleanExtra("from_collage", false),
                        DripEffectActivity.this.getIntent().getBooleanExtra("from_edit_image_activity", false));
            }
        });
        d.create().show();
    }

    private void setupSwatches() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = Utils.dpToPx(5);

        lp.setMargins(margin, margin, margin, margin);

        final Drawable circle = DrawableUtils.getDrawable(this, R.drawable.circle);

        eyeLashColors = ResourceColors.loadColors(getResources(), R.array.eye_lash_colors2);
        ImageView tempImage = new ImageView(this);
        // The first swatch has tag "-2" and stands for no colour. The others are tagged with their
        // index into eyeLashColors.
        tempImage.setLayoutParams(swatchLayoutParams);
        tempImage.setImageResource(R.drawable.color_default);
        tempImage.setTag(String.valueOf(-2));
        colorContainer.addView(tempImage);
        tempImage.setOnClickListener(swatchClickListener);

        for (int i = 0; i < eyeLashColors.length; ++i) {
            // A new drawable from the constant state is made for each swatch, so each colour
            // filter goes on its own instance.
            final Drawable tinted = circle.mutate().getConstantState().newDrawable();
            tinted.setColorFilter(eyeLashColors[i], PorterDuff.Mode.SRC_ATOP);
            tempImage = new ImageView(this);
            tempImage.setLayoutParams(swatchLayoutParams);
            tempImage.setImageDrawable(tinted);
            tempImage.setTag(Integer.valueOf(i));
            colorContainer.addView(tempImage);
            tempImage.setOnClickListener(swatchClickListener);
        }
    }

    View selectedSwatch = null;
    private final View.OnClickListener swatchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            // Colours are refused while a background image is set, because drawDrip then draws on
            // the white base.
            if (colorBitmap != null) {
                Toast.makeText(DripEffectActivity.this, getText(R.string.text_no_color_title), Toast.LENGTH_LONG).show();
                return;
            }


            // Tags are either the String "-2" or an Integer index; toString then parseInt handles
            // both.
            final int i = Integer.parseInt(view.getTag().toString());
            int newColor;

            if (i == -2) {
                newColor = -1;
            } else {
                newColor = eyeLashColors[i];
            }

            selectedColor = newColor;


            // The previously selected swatch is reset to the transparent ring before the new one
            // gets the highlight.
            if (selectedSwatch != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    selectedSwatch.setBackgroundDrawable(ContextCompat.getDrawable(DripEffectActivity.this, R.drawable.select_circle_trans));
                } else {
                    selectedSwatch.setBackground(ContextCompat.getDrawable(DripEffectActivity.this, R.drawable.select_circle_trans));
                }
            }

            // background for the selected color
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(DripEffectActivity.this, R.drawable.select_circle));
            } else {
                view.setBackground(ContextCompat.getDrawable(DripEffectActivity.this, R.drawable.select_circle));
            }

            // Rebuilds the tinted base and redraws. Code -5 with zero deltas skips the guide line,
            // and moving true keeps the drip's position.
            workBitmap = BitmapUtils.applyColorFilter(whiteBitmap, selectedColor);
            drawDrip(0, 0, true, dripScale, -5, workBitmap, croppedBitmap);
            selectedSwatch = view;
        }
    };

}
