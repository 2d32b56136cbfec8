/*
 * Runs the photo editor screen: static launchers reset shared editing state in Utils and
 * StoreManager and pass the picture source as intent extras, and onCreate loads that picture,
 * scales it and shows it in a zoomable view. Editing modules drive the screen through the
 * interface methods, swapping the bottom and middle fragment containers and switching the toolbar
 * between a main-menu state and a module state. Two markers carry that state: the toolbar tag
 * ("back" or "close") and the title of menu item 0 ("done" or the save text). Saving may first
 * show an interstitial ad, then opens a save activity found by class name.
 */
package lorrolin.com.editorcore;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.InterstitialAd;
import com.lorrolin.common.ADSingleton;
import com.lorrolin.common.LZActivityOnResume;
import com.lorrolin.common.OnResumeListener;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import java.io.File;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Stays in one of two states: the main menu is shown (toolbar tag "back"), or a module is open
 * (tag "close", menu item titled "done"). Back presses, the menu item and module closing all
 * branch on these markers.
 */
public class EditorMainPhoto extends AppCompatActivity implements LZActivityOnResume, IEditorMainPhoto {

    /**
     * Hidden by setInitialFragments and shown again only through setControlLineVisible.
     */
    View controlLine;
    ImageViewTouch imageViewCenter;
    EditorMainFragment mainMenuFragment;
    /**
     * The working picture. Rotation replaces it, and changeMainBitmap recycles the previous one
     * before replacing it.
     */
    public Bitmap bitmap;
    ProgressBar progressBar;
    Toolbar toolbar;
    /**
     * Stays null until onCreateOptionsMenu runs, so each menu-changing method checks it first and
     * does nothing before then.
     */
    private Menu menuG;
    AlertDialog saveImageAlert;
    /**
     * Set by closeFromModule when it is given a module to switch to, and cleared by the "done"
     * menu path. acceptFinished acts only while it is true.
     */
    private boolean callAcceptFinished = false;
    ImageView imageBackground;
    /**
     * Bounds the longest side of the loaded picture. Because the field is static, a change here
     * affects every instance. onCreate and onResume set it to 816 for one package name.
     */
    public static int IMAGE_SIZE = 1200;
    private File photoPath;
    private static String WORKING_IMAGE_NAME = "temp";
    private File photoPathWorking;
    int i = 0;
    /**
     * Anonymous listeners pass this to modules, since inside a listener this would name the
     * listener.
     */
    EditorMainPhoto outer = this;
    OnResumeListener onResumeListener = null;


    /**
     * Unlike startFromHome and startFromCamera, this launcher leaves the isNewImage flags and the
     * stored bitmaps untouched and only passes the path. The caller is finished.
     */
    public static void startFromHome2(Activity targetActivity, String filePath, boolean isCamera) {
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;
        Intent photoIntent = new Intent(targetActivity, EditorMainPhoto.class);
        photoIntent.putExtra("arg_picture_path", filePath);
        photoIntent.putExtra("arg_is_camera", isCamera);
        targetActivity.startActivity(photoIntent);
        targetActivity.finish();
    }
    /**
     * Unlike the other launchers, this one does not finish the caller. It uses CLEAR_TOP, so an
     * editor already in the task is closed with every screen above it and started anew.
     */
    public static void startFromCollage(Activity targetActivity,boolean isCamera, boolean from_collage) {
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;
        Intent photoIntent = new Intent(targetActivity, EditorMainPhoto.class);
        photoIntent.putExtra("arg_is_camera", isCamera);
        // onCreate, acceptForward and onbtnBackClick read this flag to choose the collage paths.
        photoIntent.putExtra("from_collage", from_collage);
        photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        targetActivity.startActivity(photoIntent);
    }
    /**
     * Sends neither a path nor an id. onCreate therefore gets -1 and null and falls back to the
     * stored effected bitmap.
     */
    public static void startFromImageActivity(Activity targetActivity, boolean isCamera, boolean from_edit_image_activity) {
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;
        Intent photoIntent = new Intent(targetActivity, EditorMainPhoto.class);
        photoIntent.putExtra("arg_is_camera", isCamera);
        photoIntent.putExtra("from_edit_image_activity", from_edit_image_activity);
        targetActivity.startActivity(photoIntent);
        targetActivity.finish();
    }
    /**
     * Resets the shared state for a fresh gallery image. Setting isNewImage makes showTakenPicture
     * store the scaled picture as the original once.
     */
    public static void startFromHome(Activity targetActivity,Long filePathID){
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;
        Utils.isNewImage = true;
        Utils.isNewImageForAuto = true;
        Utils.isAddedBackground = false;
        // Only one source is recorded: the id is kept and the path is cleared. startFromCamera
        // does the reverse.
        StoreManager.picturePath2 = null;
        StoreManager.pictureID2 = filePathID;
        StoreManager.setCurrentCropedBitmap(targetActivity, null);
        StoreManager.setCurrentCroppedMaskBitmap(targetActivity, null);
        Utils.isImagePNG = false;

        Intent photoIntent = new Intent(targetActivity,EditorMainPhoto.class);
        photoIntent.putExtra("arg_picture_id",filePathID);
        photoIntent.putExtra("arg_is_camera",false);
        targetActivity.startActivity(photoIntent);
        targetActivity.finish();
    }
    /**
     * Same reset as startFromHome, but the source is a file path and the camera flag is true.
     */
    public static void startFromCamera(Activity targetActivity,String filePath){
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;
        Utils.isNewImage = true;
        Utils.isNewImageForAuto = true;
        Utils.isAddedBackground = false;
        StoreManager.picturePath2 = filePath;
        StoreManager.pictureID2 = null;
        StoreManager.setCurrentCropedBitmap(targetActivity, null);
        StoreManager.setCurrentCroppedMaskBitmap(targetActivity, null);
        Utils.isImagePNG = false;

        Intent photoIntent = new Intent(targetActivity,EditorMainPhoto.class);
        photoIntent.putExtra("arg_picture_path", filePath);
        photoIntent.putExtra("arg_is_camera", true );
        targetActivity.startActivity(photoIntent);
        targetActivity.finish();
    }


    /**
     * Offers three choices. Yes saves through acceptForward, Cancel only dismisses, and No leaves
     * without saving.
     */
    private void backButtonAlertBuilder() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.text_save_image_question))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.answer_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                acceptForward();
                            }
                        }
                ).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                }).setNeutralButton(
                getResources().getString(R.string.answer_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // For this one package name, No opens the home page instead of going back.
                        if("com.zaldevia.whatsapp.sticker.maker.status.video".equals(getPackageName())){
                            Utils.openHomePage(EditorMainPhoto.this);
                        }
                        else{
                            try{
                                // Calls the superclass directly. The overridden onBackPressed
                                // would route back into onbtnBackClick and open this dialog again.
                                // If the state does not allow going back, the home page is opened
                                // instead.
                                EditorMainPhoto.super.onBackPressed();
                            } catch (IllegalStateException e) {
                                Utils.openHomePage(EditorMainPhoto.this);
                            }
                        }
                    }
                });

        saveImageAlert = alertDialogBuilder.create();
        saveImageAlert.show();


    }


    /**
     * Calls the superclass so the override, which would show the save question again, is skipped.
     */
    private void back() {
        super.onBackPressed();

    }

    /**
     * A collage session returns to its caller, which startFromCollage did not finish. Any other
     * session goes to saving, possibly after an interstitial ad.
     */
    private void acceptForward() {
        if (getIntent().getBooleanExtra("from_collage",false)) {
            back();
        } else {
            // An interstitial is tried only when the rewarded ad unit string is "-1" or "0". Any
            // other value saves at once.
            if(("-1").equals(getString(R.string.admobe_rewarded_ad_unit)) || ("0").equals(getString(R.string.admobe_rewarded_ad_unit)) ){
                InterstitialAd mInterstitialAd = ADSingleton.getInstance().getmInterstitialAd();
                if(mInterstitialAd != null) {

                    // The ad is shown only if it is loaded and the singleton records no earlier
                    // showing. It is then marked shown, so later saves skip it.
                    if (mInterstitialAd.isLoaded() && !ADSingleton.getInstance().isShown()) {
                        mInterstitialAd.show();
                        ADSingleton.getInstance().setIsShown(true);
                        // Saving is postponed until the ad closes or reports a load failure, so
                        // the save screen does not open underneath the ad.
                        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                            @Override
                            public void onAdClosed() {
                                startSave();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                startSave();
                            }

                            @Override
                            public void onAdLoaded() {

                            }
                        });


                    } else {
                        startSave();
                    }

                } else {
                    startSave();
                }

            } else {
                startSave();
            }
        }

    }

    /**
     * Reads the target activity's class name from a string resource and loads it by reflection. On
     * ClassNotFoundException the trace is printed and this screen stays open.
     */
    private void startSave() {
        boolean isStickerApp = "com.zaldevia.whatsapp.sticker.maker.status.video".equals(getPackageName());
        try {
            if (!isStickerApp) {
                startActivity(
                        new Intent(this,
                                Class.forName(getResources().getString(R.string.save_share_image_activity_path)))
                );
                finish();
            } else {
                // Sets sticker id 1 before opening the packs list.
                Utils.setStickerId(this, 1);

                startActivity(
                        new Intent(this,
                                Class.forName("com.zaldevia.whatsappcommon.activity.AllPacksActivity"))
                );
                finish();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with null when back is pressed while a module is open, or with the module to open
     * next. It asks whether to keep the open module's changes; either answer closes that module
     * and restores the main menu.
     */
    @Override
    public void closeFromModule(final IEditorModule module) {


        // Records whether a follow-up module is waiting, so that acceptFinished knows whether to
        // open it.
        if(module != null){
            callAcceptFinished = true;
        } else{
            callAcceptFinished = false;
        }
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.text_save_image_question_from_module))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.answer_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // previousModule is read before currentModule changes. Accept or
                                // close therefore runs on the module being left, while
                                // currentModule already points at the next one.
                                IEditorModule previousModule = mainMenuFragment.getCurrentModule();
                                // With no current module, Yes does nothing and the dialog just
                                // closes.
                                if (previousModule != null) {

                                    if(module != null){
                                        mainMenuFragment.currentModule = module;
                                    }
                                    previousModule.onAcceptClick(outer);
                                    // Returns the toolbar to the save state and puts the main menu
                                    // back, so back presses go to onbtnBackClick's "back" branch
                                    // again.
                                    changeMenuToSave();
                                    setInitialFragments();
                                }
                            }
                        }
                ).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                }).setNeutralButton(
                getResources().getString(R.string.answer_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same order as the Yes branch: read the module being left, point
                        // currentModule at the target, then discard the changes.
                        IEditorModule previousModule = mainMenuFragment.getCurrentModule();
                        if (previousModule != null) {

                            if (module != null) {
                                mainMenuFragment.currentModule = module;
                            }
                            previousModule.onCloseClick(outer);
                            changeMenuToSave();
                            setInitialFragments();

                            // Discarding needs no module work, so the waiting module is opened at
                            // once through acceptFinished.
                            if (module != null) {
                                acceptFinished();
                            }
                        }
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * Opens whatever currentModule holds, which closeFromModule already set to the target. When
     * the "done" button cleared the flag, nothing opens after an accept.
     */
    @Override
    public void acceptFinished(){
         if(callAcceptFinished){
            IEditorModule module = mainMenuFragment.getCurrentModule();
            if(module != null){
                module.onIconClick(outer);
            }
        }
    }


    /**
     * Sends the hardware back button down the same path as the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        Log.d("rrrrrrrrrrrrrr","ooooooooooooo");
        onbtnBackClick();
    }

    /**
     * "back" means the main menu is shown: collage sessions return at once, others get the save
     * question. "close" means a module is open, so it is closed through closeFromModule. Any other
     * tag does nothing.
     */
    public void onbtnBackClick() {
        if ("back".equals(toolbar.getTag())) {
            if (getIntent().getBooleanExtra("from_collage",false)) {
                back();

            } else {
                backButtonAlertBuilder();
            }
        } else if ("close".equals(toolbar.getTag())) {
            closeFromModule(null);
        }

    }

    /**
     * A null or recycled bitmap leaves the view unchanged. Otherwise the picture is scaled down to
     * IMAGE_SIZE and shown.
     */
    private void showTakenPicture(Bitmap bitmap) {



        if (bitmap != null && !bitmap.isRecycled()) {
            boolean isFromCamera = getIntent().getBooleanExtra("arg_is_camera",false);
            this.bitmap = Utils.scaleDown2(bitmap,IMAGE_SIZE,true);
            // Only the first display after a launcher set isNewImage stores the original. Clearing
            // the flag stops later displays, such as after a rotation, from overwriting it.
            if(Utils.isNewImage) {
                StoreManager.setCurrentOriginalBitmap(EditorMainPhoto.this, this.bitmap);
                Utils.isNewImage = false;
            }
            imageViewCenter.setImageBitmap(this.bitmap);
        }
    }

    /**
     * Builds the views and the main menu, then picks the picture source in this order: collage,
     * media id, readable file path, and finally the stored effected bitmap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.editor_main_photo);
            imageViewCenter = (ImageViewTouch) findViewById(R.id.imageViewCenter);
            if ("lorrolin.dispersion.pixel.effect".equals(getPackageName())) {
                IMAGE_SIZE = 816;
            }



            // The interstitial starts loading here, so it may be ready by the time the user saves.
            ADSingleton.initInterstitialAd(this);

            controlLine = findViewById(R.id.control_line);
            progressBar = (ProgressBar) findViewById(R.id.progress_bar_edit);
            toolbar = findViewById(R.id.postToolbar);
            imageBackground = findViewById(R.id.imageBackground);


            // Every branch makes the background visible. Only the last one also adds a layout
            // listener.
            if("com.lorrolin.auto.background.changer".equals(getPackageName()) || "com.zaldevia.auto.background.changer.paid".equals(getPackageName())
                    ) {
                imageBackground.setVisibility(View.VISIBLE);
            }  else {
                if(!"com.zaldevia.whatsapp.sticker.maker.status.video".equals(getPackageName())) {
                    imageBackground.setVisibility(View.VISIBLE);
                } else {
                    imageBackground.setVisibility(View.VISIBLE);
                    imageViewCenter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Runs once after the first layout pass, then unregisters itself
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                imageViewCenter.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            else imageViewCenter.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);


                        }

                    });
                }
            }

            toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
            // The initial tag "back" puts the screen in the main-menu state.
            toolbar.setTag("back");
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onbtnBackClick();
                }
            });

            String image_path = getIntent().getStringExtra("arg_picture_path");
            // getLongExtra returns -1 when no id was passed, which the check below treats as no
            // id.
            Long pictureID = getIntent().getLongExtra("arg_picture_id", -1);
            mainMenuFragment = EditorMainFragment.newInstance(this);
            if (getIntent().getBooleanExtra("from_collage",false)) {
                mainMenuFragment.showForCollage(true);
            } else {
                mainMenuFragment.showForCollage(false);
            }


            // The main menu is installed before the picture loads, so the controls appear even if
            // loading returns early.
            setInitialFragments();


            Bitmap bitmap;
            // Collage sessions take the bitmap StoreManager already holds and prepare a new output
            // file.
            if (getIntent().getBooleanExtra("from_collage",false)) {
                photoPath = Utils.getOutputMediaFile();
                bitmap = StoreManager.getCurrentBitmap(this);

            } else {

                if (pictureID.longValue() != -1)
                {
                    // Builds the media content URI from the id. For example, id 42 gives the
                    // external images URI with "/42" appended.
                    Uri pictureUri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            Long.toString(pictureID.longValue()));
// Decode a scaled version from Uri
                    this.bitmap = Utils.decodeSampledBitmapFromUri(this, pictureUri, IMAGE_SIZE, IMAGE_SIZE );
                    // If decoding fails, onCreate stops here and no picture is shown.
                    if (this.bitmap == null) {
                        return;
                    }
                    bitmap = Utils.scaleDown2(this.bitmap,IMAGE_SIZE,true);
                    StoreManager.setCurrentBitmap(this, bitmap);
                    StoreManager.setCurrentEffecdedBitmap(this, bitmap);




                }
                else
                {


                    // Decodes the full file once only to check that the path is readable. The
                    // stored bitmaps are cleared before the new ones are set.
                    if (image_path != null && BitmapFactory.decodeFile(image_path) != null) {
                        StoreManager.setCurrentBitmap(this, null);
                        StoreManager.setCurrentEffecdedBitmap(this, null);

                        photoPath = new File(image_path);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = false;
                        options.inDither = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // The sampled decode is tried first. If it returns null, the whole file is
                        // decoded and scaled down instead.
                        this.bitmap = Utils.decodeSampledBitmapFromResource(photoPath, IMAGE_SIZE, IMAGE_SIZE);
                        if (this.bitmap != null) {

                            bitmap = Utils.scaleDown2(this.bitmap,IMAGE_SIZE,true);

                            StoreManager.setCurrentBitmap(this, bitmap);

                        } else {
                            bitmap = Utils.scaleDown2(BitmapFactory.decodeFile(image_path), IMAGE_SIZE, true);

                            StoreManager.setCurrentBitmap(this, bitmap);
                        }
                        StoreManager.setCurrentEffecdedBitmap(this, bitmap);
                    } else {
                        // With neither a usable id nor a readable path, this falls back to the
                        // last effected bitmap, for example when started from
                        // startFromImageActivity.
                        bitmap = StoreManager.getCurrentEffecdedBitmap(this);

                    }

                }




            }

            // showTakenPicture scales again and replaces this.bitmap with the result it shows.
            showTakenPicture(bitmap);
        } catch (Exception ex) {
        }
    }

    @Override
    public ImageViewTouch getImageViewCenter() {
        return imageViewCenter;
    }

    @Override
    public void setInitialFragments() {
        changeBottomFragment(mainMenuFragment);
        controlLine.setVisibility(View.GONE);
        changeMiddleFragment(new androidx.fragment.app.Fragment());
    }

    @Override
    public void changeBottomFragment(androidx.fragment.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.controls_container, fragment)
                .commit();

    }

    @Override
    public void changeMiddleFragment(androidx.fragment.app.Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.preview_container, fragment)
                .commit();
    }

    @Override
    public void changeMenuToAccept() {
        if (menuG != null) {
            menuG.getItem(0).setIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_done_black_24dp));
            menuG.getItem(0).setTitle("done");

            toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
            toolbar.setTag("close");
        }


    }

    @Override
    public void changeMenuToSave() {
        if (menuG != null) {
            menuG.getItem(0).setIcon(null);
            menuG.getItem(0).setTitle(R.string.text_action_save);
            toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
            toolbar.setTag("back");
        }
    }

    @Override
    public void setControlLineVisible() {
        controlLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post, menu);
        // Kept so the menu-state methods can change item 0 later.
        menuG = menu;
        return true;
    }

    @Override
    public boolean isAcceptExist() {
        if (menuG == null || !"done".equals(menuG.getItem(0).getTitle())) {

            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (!"done".equals(item.getTitle()) && item.getItemId() == R.id.action_post) {
            acceptForward();
        } else if("done".equals(item.getTitle()) && item.getItemId() == R.id.action_post){
            IEditorModule module = mainMenuFragment.getCurrentModule();
            if (module != null ) {
                callAcceptFinished = false;
                module.onAcceptClick(this);
                changeMenuToSave();
                setInitialFragments();

            }
        }
        else if(item.getItemId() == R.id.action_rotate && bitmap != null){

            // Rotates 90° counter-clockwise, which swaps the dimensions: 1200×800 becomes
            // 800×1200. The original, when one is stored, is rotated too so both stay aligned. The
            // crop caches are cleared because they no longer match. Without a picture nothing
            // happens.
            Matrix matrix = new  Matrix();
            matrix.postRotate(-90);
            bitmap = Bitmap.createBitmap(bitmap, 0 ,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Bitmap tempOriginal = StoreManager.getCurrentOriginalBitmap(this);

            if (tempOriginal != null) {
                tempOriginal = Bitmap.createBitmap(tempOriginal, 0 ,0, tempOriginal.getWidth(), tempOriginal.getHeight(), matrix, true);
                StoreManager.setCurrentOriginalBitmap(EditorMainPhoto.this, tempOriginal);
            }
            // The current and effected slots both receive the rotated bitmap, so later edits start
            // from it.
            StoreManager.setCurrentBitmap(this,bitmap);
            StoreManager.setCurrentEffecdedBitmap(this, bitmap);
            StoreManager.setCurrentCropedBitmap(this, null);
            StoreManager.setCurrentCroppedMaskBitmap(this, null);

            // Scales and shows the rotated bitmap.
            showTakenPicture(bitmap);
        }
        return true;
    }


    @Override
    public Dialog getLoadingDialog(Context context,  int messageId,  boolean isExcludeExtraTime) {
        return getLoadingDialog(context, context.getString(messageId), isExcludeExtraTime);
    }

    public Dialog getLoadingDialog(Context context, String message, boolean isExcludeExtraTime) {
        // Returns the dialog without showing it; the caller must show and dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(isExcludeExtraTime);
        dialog.setMessage(message);
        return dialog;
    }

    @Override
    public boolean isFromCamera() {
        return getIntent().getBooleanExtra("arg_is_camera", false);
    }

    @Override
    public void changeMainBitmap(Bitmap changedBitmap) {
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        bitmap = changedBitmap;
        StoreManager.setCurrentBitmap(EditorMainPhoto.this, bitmap);
        StoreManager.setCurrentEffecdedBitmap(EditorMainPhoto.this, bitmap);
        imageViewCenter.setImageBitmap(bitmap);
        imageViewCenter.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("lorrolin.dispersion.pixel.effect".equals(getPackageName())) {
            IMAGE_SIZE = 816;
        }
        if(onResumeListener != null){
            onResumeListener.onResume();
        }
    }

    @Override
    public void setOnResumeListener(OnResumeListener listener){
        onResumeListener = listener;
    }
}
