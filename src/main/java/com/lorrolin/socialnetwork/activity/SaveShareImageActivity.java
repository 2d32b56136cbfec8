/*
 * Shows the current edited image, writes it to an internal file, and lets the user save it to the
 * device, upload it publicly or privately, or send it to other apps through a FileProvider URI.
 * onCreate compresses StoreManager's current bitmap into share_image.png or share_image.jpg on a
 * background thread, and only after that sets picturePath, which the share actions read. When a
 * rewarded ad unit is configured, a quality dialog offers an ad; the reward builds a desaturated
 * bitmap through Rewarded, and changeQuality swaps it in, rewrites share_image.jpg and clears
 * publishImagePath. Uploads are remembered per visibility and per isRewarded, so a repeat tap
 * opens the existing photo instead of uploading again.
 */
package com.lorrolin.socialnetwork.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorrolin.common.AppConfig;
import com.lorrolin.common.ConvolutionMatrix;
import com.lorrolin.common.Helper;
import com.lorrolin.common.ImageUtility;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.User;
import com.lorrolin.common.Utils;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.utils.NativeHDRFunc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SaveShareImageActivity extends AppCompatActivity implements RewardedVideoAdListener
{
	/**
	 * Intent extra key under which the uploaded photo id is handed to FeedActivity, both after a
	 * fresh public upload and when reopening an earlier one.
	 */
	public static final String ARG_PHOTO_ID = "photo_id";
	/**
	 * Internal file name written by onCreate, share_image.png or share_image.jpg depending on
	 * Utils.isImagePNG.
	 */
	String imageSharePath;
	/**
	 * Internal file name of the reduced copy made by initPublishImagePath for gallery uploads.
	 */
	String imageShareLorroLin;
	private View saveView;
	private View shareView;
	private Bundle bundle;
	private ProgressBar hdrAdProgressBar;
    /**
     * Image currently shown and shared; changeQuality replaces it with the normal or rewarded
     * version, and every save and upload reads it from here.
     */
    Bitmap bitmap;
    /**
     * File name written by changeQuality; it is always share_image.jpg, even in PNG mode.
     */
    String imageSharePath2;
    private ImageView shareImageview;
    ProgressDialog loading;
    /**
     * Absolute path of the last written share file, null until the first background write
     * finishes; the FileProvider share actions build their URI from it.
     */
    private String picturePath;
    /******    Rewarded Video     *****/
    private boolean isRewarded = false;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set once the countdown in showQualityChoseDialog has shown the ad, so later ticks and
     * onFinish do not show it again.
     */
    boolean isShown = false;
    /**
     * Event trail built up during the ad flow and sent to Utils.lorrolinLog when the countdown
     * ends.
     */
    String logText = "null";
    private Dialog dialog;
    private MenuItem itemQuality;
    AlertDialog saveImageAlert = null;
    private CountDownTimer hdTimer;
    private boolean isSavedToDevice = false;
    String  photoPath = null;
    private int isPublic = 1;
    /**
     * Empty string means no upload copy has been written for the current bitmap; publishToGallery
     * then calls initPublishImagePath, and changeQuality resets it after each quality switch.
     */
    private String publishImagePath = "";
    /**
     * Height of the upload copy after scaling, passed to ShareUploadFileAsync; 816 is only the
     * starting value before initPublishImagePath measures the real copy.
     */
    private int publishImageHeight = 816;
    private boolean isSavedToPSPublic = false;
    private boolean isSavedToPSPrivate = false;
    /**
     * Id returned by the last public upload, -1 until one completes; publishToGallery reopens it
     * instead of uploading again.
     */
    private int photoPublicId = -1;
    private int photoPrivateId = -1;
    /**
     * These four flags are -1 until an upload of that visibility (public or private) and quality
     * (rewarded or not) completes, then 1; publishToGallery skips a repeat upload only when the
     * matching flag is 1.
     */
    private int publicSaveRw = -1;
    private int publicSaveNoRw = -1;
    private int privateSaveRw = -1;
    private int privateSaveNoRw = -1;

    /**
     * Cached rewarded result, so a second HDR choice reuses it instead of starting Rewarded again.
     */
    private Bitmap rewardedBitmap = null;
    private Rewarded rewardedThread = null;
	/******   HDR   *******/
	public final int DIM_1800 = 1800;
	public final int DIM_2400 = 2400;
	public final int DIM_3000 = 3000;
	public final int DIM_3600 = 3600;
	/**
	 * Target long side chosen by calculateDim: -1 when the source is under 2400 pixels, else 2400
	 * or 3600; the decode methods set it as a side effect and getBitmapFinal2 reads it afterwards.
	 */
	private int reqBitmapDimension = -1;
	/**
	 * Bitmap handed to Rewarded and to changeQuality on the normal path; bitmapToByteArray2 fills
	 * it when it encodes JPEG outside rewarded mode, and getBitmapFinal2 returns it early once
	 * set.
	 */
	Bitmap originalBitmapFinal = null;
    /**
     * Encodes b as PNG at quality 100 or, for any other format string, as JPEG at 95, and returns
     * the bytes, or null when b is null.
     */
    private byte[] bitmapToByteArray2(Bitmap b, String format)
    {
        byte[] byteArray = null;

        if (b != null)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap.CompressFormat compress;
            int quality;

            if ("png".equals(format)) {
                compress = Bitmap.CompressFormat.PNG;
                quality = 100;
            } else {
                // Side effect of the JPEG path: outside rewarded mode the bitmap being encoded
                // becomes originalBitmapFinal, so the normal-quality image is on hand when the
                // user later declines or leaves HDR; the PNG path never sets it.
                if (!isRewarded) {
                    originalBitmapFinal = b;
                }

                compress = Bitmap.CompressFormat.JPEG;
                quality = 95;
            }

            b.compress(compress, quality, baos);
            byteArray = baos.toByteArray();
        }

        return byteArray;
    }
    /**
     * Returns a new bitmap with the contrast of bmp scaled around mid-grey, and recycles bmp, so
     * the caller must not use the source afterwards.
     */
    public static Bitmap contrast(Bitmap bmp, double value)
    {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, bmp.getConfig());
        Canvas canvas = new Canvas();
        Paint paint;
        int A, R, G, B;
        int pixel;

        canvas.setBitmap(bitmap);
        paint = new Paint(Color.BLACK);
        canvas.drawBitmap(bmp, 0, 0, paint);
        // get contrast value
        value = Math.pow((100 + value) / 100, 2);
        int r, g, b;

        // scan through all pixels
        for(int x = 0; x < width; ++x)
        {
            for(int y = 0; y < height; ++y)
            {
                pixel = bmp.getPixel(x, y);
                A = Color.alpha(pixel);
                // Each channel is moved to the range -0.5..0.5, scaled, and moved back; with
                // multiplier 1.44, red 200 becomes ((0.784 - 0.5) * 1.44 + 0.5) * 255 = 231, while
                // red 20 comes out at -27 and is clamped to 0 below.
                r = (int)(((((Color.red(pixel) / 255.0) - 0.5) * value + 0.5) * 255.0));

                if (r < 0)
                {
                    r = 0;
                }
                else if (r > 255)
                {
                    r = 255;
                }

                double tmp = Color.green(pixel);

                g = (int)(((((tmp / 255.0) - 0.5) * value + 0.5) * 255.0));

                if (g < 0)
                {
                    g = 0;
                }
                else if (g > 255)
                {
                    g = 255;
                }

                tmp = Color.blue(pixel);
                b = (int)(((((tmp / 255.0) - 0.5) * value + 0.5) * 255.0));

                if (b < 0)
                {
                    b = 0;
                }
                else if (b > 255)
                {
                    b = 255;
                }

                // Alpha is copied unchanged; only the three colour channels are stretched.
                bitmap.setPixel(x, y, Color.argb(A, r, g, b));
            }
        }

        bmp.recycle();

        return (bitmap);
    }
    /**
     * Builds a 3x3 sharpening kernel and runs it through ConvolutionMatrix.computeConvolution3x3
     * on src.
     */
    public static Bitmap sharpen(Bitmap src)
    {
        // The weights sum to 11 - 4 * 2 = 3, which is the Factor set below.
        double[][] sharpConfig = new double[][]
        {
                {0, -2, 0},
                {-2, 11, -2},
                {0, -2, 0}
        };

        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
        convMatrix.applyConfig(sharpConfig);
        convMatrix.Factor = 3;

        return ConvolutionMatrix.computeConvolution3x3(src, convMatrix);
    }
    /**
     * Removes a file from the app's internal files directory; a missing file is skipped.
     */
    private void deleteInternalFile(String fileName)
    {
        File file = new File(getFilesDir().getAbsolutePath() + "/" + fileName);

        if (file.exists())
        {
            file.delete();
        }
    }
    /**
     * Compresses b with bitmapToByteArray2 and writes it to file, removing any existing file
     * first; failures are logged and not rethrown.
     */
    private void saveBitmap22(Bitmap b, File file, String format)
    {
        byte[] compressedData = bitmapToByteArray2(b, format);

        if (file.exists())
        {
            file.delete();
        }

        try
        {
            FileOutputStream out = new FileOutputStream(file);
            out.write(compressedData);
            out.close();
            Log.i("TAG", "Image SAVED==========" + file.getAbsolutePath());
            Log.d("TAG", "Image SAVED FILE LENGTH==========" + file.length());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("tagggggggggggggggggg", e.getMessage());
        }
    }
    /**
     * Picks the target long side: for example, 1800 gives -1 (too small), 3000 gives 2400, and
     * 4000 gives 3600; the value is also stored in reqBitmapDimension.
     */
    private int calculateDim(int maxDim)
    {
    	if(maxDim < DIM_2400)
    	{
    		reqBitmapDimension = -1;
    	}
    	else if(maxDim < DIM_3600)
    	{
    		reqBitmapDimension = DIM_2400;
    	}
    	else if(maxDim >= DIM_3600)
    	{
    		reqBitmapDimension = DIM_3600;
    	}

    	return reqBitmapDimension;
    }
    /**
     * Returns the largest power of two that keeps both sides of the decoded image at least the
     * requested size, or 1 when the image is not larger than requested.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
    	// Raw height and width of image
    	final int height = options.outHeight;
    	final int width = options.outWidth;
    	int inSampleSize = 1;

    	// Example: 6000x5000 with 2400 requested halves to 3000x2500; both reach 2400, so the loop
    	// gives 2, and 3000/2 = 1500 stops it. A 4000x3000 image gives 1, because 1500 is already
    	// below 2400.
    	if (height > reqHeight || width > reqWidth)
    	{
    		final int halfHeight = height / 2;
    		final int halfWidth = width / 2;

    		// Keep doubling while both halved dimensions still reach the requested size
    		while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
    		{
    			inSampleSize *= 2;
    		}
    	}

    	return inSampleSize;
	}
    /**
     * Swaps in a new displayed bitmap and rewrites the share file on a background thread; a null
     * newBitmap keeps the current bitmap and only updates isRewarded and the file.
     */
    private void changeQuality(Bitmap newBitmap, boolean bRewarded){
    	new Thread(new Runnable() {
            public void run() {
                if(newBitmap != null){
                	bitmap = newBitmap;
                }
                // isRewarded must be set before bitmapToByteArray2 runs below, so that a rewarded
                // bitmap is not stored into originalBitmapFinal.
                isRewarded = bRewarded;
                // The ImageView may only be touched on the UI thread, so the display update is
                // posted there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        shareImageview.setImageBitmap(bitmap);
                    }
                });
                // Clearing the upload path makes the next publishToGallery write a fresh upload
                // copy from the new bitmap.
                publishImagePath = "";

                imageSharePath2 = "share_image.jpg";

                try
                {
                	FileOutputStream out;

	                out = openFileOutput(imageSharePath2, Context.MODE_PRIVATE);

	                byte[] compressedData = bitmapToByteArray2(bitmap, "jpg");

					if(compressedData != null)
					{
						out.write(compressedData);
					}

	                out.close();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        		// Set only after the write, so share actions that read picturePath after this
        		// point get the new file.
        		picturePath = getFilesDir() + "/" + imageSharePath2;
            }
        }).start();
    }
    /**
     * Returns originalBitmapFinal if it is already set; otherwise decodes the stored source
     * picture, scales it to reqBitmapDimension and combines it with the original and current
     * bitmaps through NativeHDRFunc, caching the result.
     */
    private Bitmap getBitmapFinal2(Activity context)
    {
    	if(originalBitmapFinal != null){
    		return originalBitmapFinal;
    	}

    	Bitmap originalBitmap = StoreManager.getCurrentOriginalBitmap(context);
    	Bitmap currentBitmap = StoreManager.getCurrentBitmap(context);
		Bitmap bitmap;
		Bitmap bigBitmap2 = null;
		
		try
		{
	    	// The source comes from a file path if StoreManager has one, else from a MediaStore
	    	// id; a decode that throws counts as no bitmap.
	    	if(StoreManager.picturePath2 != null)
	    	{
	    		File file = new File(StoreManager.picturePath2); 
	    		bitmap = decodeSampledBitmapFromResource(file);
	    	}
	    	else if(StoreManager.pictureID2 != null)
	    	{
	    		Uri selectedImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(StoreManager.pictureID2));
	    		bitmap = decodeSampledBitmapFromUri(this, selectedImage);
	    	}
	    	else
	    	{
	    		bitmap = null;
	    	}
		}
		catch (Exception e)
		{
			bitmap = null;
		}

		if(bitmap == null)
		{
	    	return null;
		}

		// The decode methods above set reqBitmapDimension; -1 means the source's long side is
		// under 2400, so there is nothing to build.
		if(reqBitmapDimension == -1)
		{
			return null;
		}

		bigBitmap2 = Utils.scaleDown2(bitmap, reqBitmapDimension, true);
		int sampleSize;

		// sampleSize is 2 for a 2400 target and 3 for a 3600 target, and is passed on to
		// fillBitmapPixels.
		if(reqBitmapDimension == DIM_2400)
		{
			sampleSize = 2;
		}
		else if(reqBitmapDimension == DIM_3600)
		{
			sampleSize = 3;
		}
		else
		{
			return null;
		}

		Log.d("jjjjjoriginalBitmapW=", originalBitmap.getWidth() + "");	
		Log.d("jjjjjcurrentBitmapW=", currentBitmap.getWidth() + "");	
		Log.d("jjjjjoriginalBitmapH=", originalBitmap.getHeight() + "");	
		Log.d("jjjjjcurrentBitmapH=", currentBitmap.getHeight() + "");	
		Log.d("jjjjjbigBitmap2W=", bigBitmap2.getWidth() + "");	
		Log.d("jjjjjbigBitmap2H=", bigBitmap2.getHeight() + "");	

		originalBitmapFinal = NativeHDRFunc.fillBitmapPixels(originalBitmap, currentBitmap, bigBitmap2, sampleSize);

		return originalBitmapFinal;
    }
	/**
	 * Decodes the file in two passes: the first reads only its size to choose reqBitmapDimension
	 * and inSampleSize, the second decodes the pixels.
	 */
	public Bitmap decodeSampledBitmapFromResource(File file)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		// Pick the target dimension from the longer side
		final int height = options.outHeight;
		final int width = options.outWidth;

		// The longer side decides the target; for a 3000x4200 portrait image calculateDim(4200)
		// gives 3600.
		if(height <= width)
		{
			reqBitmapDimension = calculateDim(width);
		}
		else
		{
			reqBitmapDimension = calculateDim(height);
		}

		// When the bounds cannot be read, BitmapFactory reports -1 sizes, calculateDim gives -1,
		// and null is returned the same way as for a small image.
		if(reqBitmapDimension == -1)
		{
			return null;
		}

		options.inSampleSize = calculateInSampleSize(options, reqBitmapDimension, reqBitmapDimension);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
	/**
	 * Same two-pass decode as decodeSampledBitmapFromResource, but reading from a content URI; any
	 * exception returns null.
	 */
	public Bitmap decodeSampledBitmapFromUri(Context con, Uri selectedImage)
	{
		try 
		{
			InputStream input = con.getContentResolver().openInputStream(selectedImage);

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, options);

			// Pick the target dimension from the longer side
			final int height = options.outHeight;
			final int width = options.outWidth;

			if(height <= width)
			{
				reqBitmapDimension = calculateDim(width);
			}
			else
			{
				reqBitmapDimension = calculateDim(height);
			}

			if(reqBitmapDimension == -1)
			{
				return null;
			}

			options.inSampleSize = calculateInSampleSize(options, reqBitmapDimension, reqBitmapDimension);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;

			// A new stream is opened because the bounds pass has already read the first one.
			return BitmapFactory.decodeStream(con.getContentResolver().openInputStream(selectedImage), null, options);
		}
		catch(Exception e)
		{
			return null;
		}
    }
    /**
     * Sets up the optional rewarded ad and quality dialog, shows the current bitmap, and writes
     * the share file in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_share_image_activity);

        // A rewarded unit of "0" turns off the ad and the quality dialog entirely; "-1" still
        // creates the ad instance and the dialog, but loadRewardedVideoAd does not load an ad.
        if(!"0".equals(getString(R.string.admobe_rewarded_ad_unit)))
        {
	        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
	        rewardedVideoAd.setRewardedVideoAdListener(this);
	        loadRewardedVideoAd();
	        // The dialog's click handlers use views found further down in onCreate, which is fine
	        // because a click can only come after onCreate returns.
	        showQualityChoseDialog();
        }

        hdrAdProgressBar = (ProgressBar) findViewById(R.id.hdr_ad_progress_bar);
        saveView = findViewById(R.id.saveView);
        shareView = findViewById(R.id.shareView);
        final LinearLayout linearAds = (LinearLayout) findViewById(R.id.linearAds);
        bitmap = StoreManager.getCurrentBitmap(this);
        publishImagePath = "";

        final String imageFormat;

        if(Utils.isImagePNG)
        {
        	imageFormat = "png";
        }
        else
        {
        	imageFormat = "jpg";
        }

        imageSharePath = "share_image." + imageFormat;

    	// Compression can take a while on large images, so it runs off the UI thread; errors,
    	// including running out of memory, are swallowed.
    	new Thread(new Runnable() {
            public void run()
            {
            	FileOutputStream out = null;

                try
                {
    	                out = openFileOutput(imageSharePath, Context.MODE_PRIVATE);

	        			byte[] compressedData = bitmapToByteArray2(bitmap, imageFormat);

	        			if(compressedData != null)
	        			{
	        				out.write(compressedData);
	        			}

	        			out.close();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (RuntimeException e)
                {
                }
                catch (OutOfMemoryError e)
                {
                }
                finally
                {
	                try
	                {
	                	out.close();
					}
					catch (Exception e)
					{
					}
                }

            	// Reached even when the write failed, so picturePath then names a file that may be
            	// missing or stale.
            	picturePath = getFilesDir() + "/" + imageSharePath;
            }
        }).start();
        		
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		final Bitmap realImage = bitmap;
        shareImageview = (ImageView) findViewById(R.id.share_imageView);
        shareImageview.setImageBitmap(bitmap);
        Toolbar toolbar = (Toolbar) findViewById(R.id.share_toolbar);
        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
        setSupportActionBar(toolbar);
        // The toolbar back arrow goes through onBackPressed, so it also asks for confirmation
        // before leaving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("uuuuuuuuuu", "pppppppppp");
				onBackPressed();
			}
		});
    }

    /**
     * Requests an ad only when the unit is neither "0" nor "-1"; it is called at start and again
     * each time an ad closes.
     */
    private void loadRewardedVideoAd()
    {
    	if(!"0".equals(getString(R.string.admobe_rewarded_ad_unit)) &&
    			!"-1".equals(getString(R.string.admobe_rewarded_ad_unit)))
    	{
	        AdRequest adRequest = new AdRequest.Builder()
	                .build();
	        rewardedVideoAd.loadAd(getString(R.string.admobe_rewarded_ad_unit), adRequest);
    	}
    }
    
    /**
     * Releases the ad and closes every dialog and timer this activity may have open, so that none
     * of them outlive the window or call back into a destroyed activity.
     */
    @Override
    public void onDestroy()
    {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }

        if(rewardedThread != null){
        	rewardedThread.hideDialog();
        }

    	if (loading != null) {
    		loading.dismiss();
    	}

        if (hdTimer != null) {
            hdTimer.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (saveImageAlert != null) {
            saveImageAlert.dismiss();
        }

        super.onDestroy();
    }

	/**
	 * Asks the user to confirm leaving, because the image is lost on the way back.
	 */
	private void onClose() 
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.lost_image_back)).setCancelable(true)
        .setNegativeButton(getResources().getString(R.string.text_common_image_save_cancel), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
            }
        }).setPositiveButton(getResources().getString(R.string.text_common_image_save_remove), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		if (dialog != null) {
        			dialog.dismiss();
        		}

        		// Calls the superclass directly; onBackPressed here is overridden to open this
        		// dialog, so calling it would just open the dialog again.
        		SaveShareImageActivity.super.onBackPressed();
            }
        });

        builder.create().show();
    }
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        itemQuality = menu.findItem(R.id.action_change);

        // With a "0" unit onCreate never creates rewardedVideoAd, and the dialog's ad path calls
        // it, so the menu entry that opens the dialog is hidden.
        if("0".equals(getString(R.string.admobe_rewarded_ad_unit)))
        {
        	itemQuality.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Handle item selection
        int id = item.getItemId();

        if(item.getItemId() == R.id.action_change)
        {
        	showQualityChoseDialog();
            return true;
        }

        // Home goes through onBackPressed for the leave confirmation; the call then still falls
        // through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The ad instance needs the activity's resume and pause events passed to it; it is null when
     * ads are turned off.
     */
    @Override
    public void onResume() 
    {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }

        super.onResume();
    }

    @Override
    public void onPause() 
    {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }

        super.onPause();
    }

	/**
	 * Called when the user earns the ad reward; this triggers the rewarded image build.
	 */
	@Override
	public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) 
	{
		Log.d("aaaaaaaaa", "1");
		rewarded();
	}

	/**
	 * Builds the rewarded bitmap once and reuses it afterwards; the first call starts Rewarded on
	 * originalBitmapFinal and finishes in the callback below.
	 */
	private void rewarded()
    {
		if(rewardedBitmap == null){
	        rewardedThread = new Rewarded(originalBitmapFinal, new RewardedOnTaskCompleted() {
	        	@Override
	    		public void onTaskCompleted(Bitmap bitmap)
	        	{
	        		// The copy is mutable and ARGB_8888 so a Canvas can draw on it; the source is
	        		// then drawn over it with saturation 0.7, which leaves colours at 70% of their
	        		// strength.
	        		Bitmap bmOut = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    Canvas c = new Canvas(bmOut);
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.7f);
                    Paint paint = new Paint();
                    ColorFilter filter = new ColorMatrixColorFilter(matrix);
                    paint.setColorFilter(filter);
                    c.drawBitmap(bitmap, 0, 0, paint);
                    // Cached before the swap so that later HDR picks skip the Rewarded work.
                    rewardedBitmap = bmOut;

                    changeQuality(bmOut, true);
	    		}
	        }, this);

	        rewardedThread.start();
		}else{
			changeQuality(rewardedBitmap, true);
		}
    }

	@Override
	public void onRewardedVideoAdLeftApplication()
	{
		Log.d("aaaaaaaaa", "2");
	}

	/**
	 * Loads the next ad as soon as one closes, so a later HDR request has one ready.
	 */
	@Override
	public void onRewardedVideoAdClosed()
	{
		Log.d("aaaaaaaaa", "3");
		logText += "_SHOW_AD_CLOSE";
		loadRewardedVideoAd();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		Log.d("aaaaaaaaa", "4=" + errorCode);
	}

	@Override
	public void onRewardedVideoAdLoaded() 
	{
		Log.d("aaaaaaaaa", "5");
	}

	@Override
	public void onRewardedVideoAdOpened() 
	{
		Log.d("aaaaaaaaa", "6");
	}

	@Override
	public void onRewardedVideoStarted() 
	{
		Log.d("aaaaaaaaa", "7");
	}

	@Override
	public void onRewardedVideoCompleted() 
	{
		Log.d("aaaaaaaaa", "8");
	}

	/**
	 * Every back action goes through the leave confirmation in onClose.
	 */
	@Override
    public void onBackPressed()
    {
        onClose();
    }

	/**
	 * Shows a non-cancelable dialog in which the user picks HDR or normal quality; the OK button
	 * handles the pick.
	 */
	private void showQualityChoseDialog()
	{
		// Reset so the countdown started from this dialog can show a fresh ad.
		isShown = false;
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);
        final RadioGroup radioQualityGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        Button bt = (Button) dialog.findViewById(R.id.dialogOK);

		bt.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v) 
            {
				int radioButtonID = radioQualityGroup.getCheckedRadioButtonId();

				if(radioButtonID == R.id.rdHDR)
				{
					// A "-1" unit grants HDR at once with no ad.
					if("-1".equals(getString(R.string.admobe_rewarded_ad_unit)))
			        {
						rewarded();
						dialog.dismiss();
			        }
					else
			        {
						logText = "NEW_2_HDR_CLICKED";
						if(!Helper.isNetworkAvailable(getApplicationContext()))
						{
							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.hd_need_internet), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							dialog.dismiss();
						}
						else
						{
							dialog.dismiss();

							// With a cached rewarded bitmap the ad is skipped and the earlier
							// result is shown again.
							if(rewardedBitmap == null)
							{
				            	AlertDialog.Builder builder = new AlertDialog.Builder(SaveShareImageActivity.this);
			                    builder.setMessage(SaveShareImageActivity.this.getResources().getString(R.string.hd_quality_dialog_text)).setCancelable(false).setPositiveButton(getResources().getString(R.string.hd_answer_yes), new DialogInterface.OnClickListener()
			                    {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which)
			                        {
			                            if (saveImageAlert != null)
			                            {
			                                saveImageAlert.dismiss();
			                            }
			                            if(Helper.isNetworkAvailable(getApplicationContext())){
			    							hdrAdProgressBar.setVisibility(View.VISIBLE);
			    							// Polls once a second for up to 31 seconds and shows
			    							// the ad on the first tick where it has loaded;
			    							// isShown stops later ticks from showing it again.
			    							hdTimer = new CountDownTimer(31000, 1000) {
			    								public void onTick(long millisUntilFinished) {
			    									if(!isShown && rewardedVideoAd.isLoaded()){
			    										hdrAdProgressBar.setVisibility(View.GONE);
			    										logText += "_SHOW_AD";
			    									    rewardedVideoAd.show();
			    									    isShown = true;
			    									}
			    								}
			    								// One last try when the wait ends. If the ad still
			    								// cannot be shown, the user is told a connection is
			    								// needed, and logText is sent to
			    								// Utils.lorrolinLog in every case.
			    								public void onFinish() {
			    									hdrAdProgressBar.setVisibility(View.GONE);
			    									// Clearing isShown here ends the cycle, so the next
			    									// HDR request starts with it false.
			    									if(isShown){
			    										isShown = false;
			    									}else if (rewardedVideoAd.isLoaded())
			    									{
			    										logText += "_SHOW_AD";
			    									    rewardedVideoAd.show();
			    									}
			    									else
			    									{
			    										Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.hd_need_internet), Toast.LENGTH_LONG);
			    										toast.setGravity(Gravity.CENTER, 0, 0);
			    										toast.show();
			    									}

			    									Utils.lorrolinLog(logText, SaveShareImageActivity.this);
			    								}
			    							}.start();
			    						}
			                            else
			    						{
			    							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.hd_need_internet), Toast.LENGTH_LONG);
			    							toast.setGravity(Gravity.CENTER, 0, 0);
			    							toast.show();
			    						}
			                        }
			                    }).setNegativeButton(getResources().getString(R.string.hd_answer_no), new DialogInterface.OnClickListener()
			                    {
			                        public void onClick(DialogInterface dialog, int id)
			                        {
			                            if (saveImageAlert != null)
			                            {
			                                saveImageAlert.dismiss();
			                            }
			                            // Declining HDR goes back to normal quality; changeQuality
			                            // keeps the current bitmap if originalBitmapFinal is still
			                            // null.
			                            changeQuality(originalBitmapFinal, false);
			                        }
			                    });
			                    saveImageAlert = builder.create();
			                    saveImageAlert.setTitle(R.string.hd_quality_dialog_title);
			                    saveImageAlert.show();
							}
							else
							{
								changeQuality(rewardedBitmap, true);
							}
						}
			        }
				}
				else
				{
					// Picking normal quality takes the same path as declining HDR.
					dialog.dismiss();
					changeQuality(originalBitmapFinal, false);
				}
            }
        });

		dialog.show();
	}
	
	/**
	 * Click dispatcher for the save and share buttons named in the layout; each id is checked on
	 * its own, and a view matches at most one branch.
	 */
	public void myClickHandler(View target)
	{
		int id = target.getId();

		if(id == R.id.saveDevice)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Thread myThread = null;
			// Saving compresses the current bitmap and writes it through Utils.saveImage off the
			// UI thread; photoPath is non-null only after a successful save.
			Runnable myRunnable = new Runnable()
			{
				public void run()
				{
  		          if(bitmap != null)
  		          {
  		        	  String imageFormat;

  		        	  if(Utils.isImagePNG)
  		        	  {
  		        		  imageFormat = "png";
  		        	  }
  		        	  else
  		        	  {
  		        		  imageFormat = "jpg";
  		        	  }

					  byte[] compressedData = bitmapToByteArray2(bitmap, imageFormat);

	 					if(compressedData != null)
	 					{
	 						photoPath = Utils.saveImage(SaveShareImageActivity.this, compressedData, imageFormat);
	 					}

	 					if(photoPath != null)
	 					{
	 						isSavedToDevice = true;
	 					}
  				  }
  		      
  		          runOnUiThread(new Runnable() 
  		          {
  		              public void run() 
  		              {
      		            if (photoPath != null)
      		            {
      		            	// The media scan makes the saved file show up in gallery apps; the
      		            	// toast confirms the save.
      		            	MediaScannerConnection.scanFile(SaveShareImageActivity.this, new String[] {photoPath}, null, new MediaScannerConnection.OnScanCompletedListener() 
      		            	{
      		            		public void onScanCompleted(String path, Uri uri) 
      		            		{
      		            		}
      		            	});

      		            	Toast.makeText(SaveShareImageActivity.this, getString(R.string.saved_image_message), Toast.LENGTH_LONG).show();
      		            }
  		              }
  		          });
				}
			};
  
  		    myThread = new Thread(myRunnable);
  		    myThread.start();
		}

		// Private and public uploads both need a registered user; an unregistered user is sent to
		// RegisterActivity.
		if(id == R.id.savePrivately)
		{
			if(!SessionManager.isRegestered(this))
			{
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else
			{
    			publishToGallery(0);
			}
		}

		if(id == R.id.shareGallery)
		{
			if(!SessionManager.isRegestered(this))
			{
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else
			{
    			publishToGallery(1);
			}
		}

		if(id == R.id.instagramShare)
		{
			// Sends the share file to one fixed app through a read-granted FileProvider URI; the
			// authority must match the provider declared for the package plus ".provider". If the
			// app is missing, or any other step throws, a toast says so.
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.image_share_body_text) + "\n" + AppConfig.GOOGLE_PLAY_URL + getPackageName());
	        	Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(picturePath));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intent.setPackage("com.instagram.android");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(SaveShareImageActivity.this, getString(R.string.no_instagram_app), Toast.LENGTH_SHORT).show();
			}
		}

		if(id == R.id.share_imageView)
		{
			Toast.makeText(SaveShareImageActivity.this, getString(R.string.saved_image_message), Toast.LENGTH_SHORT).show();
		}

		if(id == R.id.whatsup_share)
        {
            try
            {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.image_share_body_text) + "\n" + AppConfig.GOOGLE_PLAY_URL + getPackageName());
				Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(picturePath));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setPackage("com.whatsapp");
				startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();

				Toast.makeText(SaveShareImageActivity.this, getString(R.string.no_whatsapp_app), Toast.LENGTH_SHORT).show();
			}
        }

        if (id == R.id.facebook_share)
        {
			initShareIntent("face");
		}

        // Generic sharing only starts once picturePath exists, that is, after the background write
        // has finished.
        if (id == R.id.more && picturePath != null)
        {
        	Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(picturePath));
			com.lorrolin.socialnetwork.utils.Utils.shareUri(uri, this);
        }
  }

    /**
     * True when at least one activity can handle the intent with MATCH_DEFAULT_ONLY.
     */
    public boolean isAvailable(Intent intent)
    {
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * Toggles the save panel.
     */
    public void onSaveClick(View target)
    {
    	if(saveView.getVisibility() == View.VISIBLE)
    	{
    		slideDown(saveView);
    	}
    	else
    	{
    		slideUp(saveView);
    	}
    }

    /**
     * Closes the save panel first so only one panel is open, then toggles the share panel.
     */
    public void onShareClick(View target)
    {
        if(saveView.getVisibility() == View.VISIBLE)
        {
            slideDown(saveView);
        }

        if(shareView.getVisibility() == View.VISIBLE)
        {
            slideDown(shareView);
        }
        else
        {
            slideUp(shareView);
        }
    }

    /**
     * Tapping the image area closes whichever panels are open.
     */
    public void onViewClick(View target)
    {
    	if(saveView.getVisibility() == View.VISIBLE)
    	{
    		slideDown(saveView);
    	}

        if(shareView.getVisibility() == View.VISIBLE)
        {
            slideDown(shareView);
        }

    }
    
    /**
     * The view is hidden at once; the slide-down animation still plays from the view's last frame.
     */
    public void slideDown(View v)
    {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
		v.startAnimation(animation);
		v.setVisibility(View.GONE);
    }

	public void slideUp(View v)
	{
		// The view must be visible before the animation starts, or the slide-up would not be seen.
		v.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		v.startAnimation(animation);
	}

	/**
	 * Writes a reduced copy for upload, scaled by Utils.scaleDown with 816 as the size, as PNG at
	 * 100 or JPEG at 80, and records its real height in publishImageHeight.
	 */
	private void initPublishImagePath()
	{
    	String imageFormat;

		if(Utils.isImagePNG)
		{
			imageFormat = "png";
		}
		else
		{
			imageFormat = "jpg";
		}

		imageShareLorroLin = "share_image_photo_solutions." + imageFormat;

		try
		{
		    FileOutputStream out = openFileOutput(imageShareLorroLin, Context.MODE_PRIVATE);
		    if(bitmap != null)
		    {
				Bitmap fcbBitmap = Utils.scaleDown(bitmap, 816.0f, true);
				publishImageHeight = fcbBitmap.getHeight();

				if(Utils.isImagePNG)
		    	{
		            fcbBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		    	}
		    	else
		    	{
		            fcbBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		    	}
		    }

		    out.close();
		}
		catch (FileNotFoundException e)
		{
		    e.printStackTrace();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}

		// Set even if the write failed; the non-empty path stops publishToGallery from calling
		// this again until changeQuality clears it.
		publishImagePath = getFilesDir() + "/" + imageShareLorroLin;
	}

	/**
	 * Uploads the image with isPublic 1 for the public feed or any other value for the private
	 * profile, unless the same visibility and quality has already been uploaded; in that case it
	 * opens the existing photo instead.
	 */
	private void publishToGallery(int isPublic)
	{
		if("".equals(publishImagePath))
		{
			initPublishImagePath();
		}

		this.isPublic = isPublic;

		// Example: after a public upload in rewarded quality, publicSaveRw is 1 and photoPublicId
		// is set, so a second public tap opens the feed; after switching to normal quality
		// publicSaveNoRw is still -1, so the image is uploaded again.
		if(isPublic == 1 && isSavedToPSPublic && photoPublicId != -1 && ((isRewarded && publicSaveRw == 1) || (!isRewarded && publicSaveNoRw == 1)))
		{
			Intent intent = new Intent(this, FeedActivity.class);
			intent.putExtra(ARG_PHOTO_ID, photoPublicId);
			startActivity(intent);
		}
		else if(isPublic != 1 && isSavedToPSPrivate && photoPrivateId != -1 && ((isRewarded && privateSaveRw == 1) || (!isRewarded && privateSaveNoRw == 1)))
		{
			User user = SessionManager.getCurrentUser(this);
			int[] location = new int[2];
			saveView.getLocationOnScreen(location);
			// Passes the horizontal centre of the save panel, with its top edge, as the point the
			// profile screen starts from.
			location[0] = location[0] + saveView.getWidth()/2;
			UserProfileActivity.startUserProfileFromPrivateSave(location, SaveShareImageActivity.this, user.id, photoPrivateId);
		}
		else
		{
			// The progress dialog is stored in loading, handed to the upload task, and dismissed
			// in onDestroy if still open.
			loading = ProgressDialog.show(this, getString(R.string.text_saving), getString(R.string.text_wait), false, false);

			new ShareUploadFileAsync(new ShareOnTaskCompleted() {
	          public void onTaskCompleted(int isPublic, int photoId)
	          {
				  // Marks the flag for the quality current when the upload finishes, so it must
				  // not change while the upload runs.
				  if(isPublic == 1)
				  {
					  if(isRewarded)
					  {
						  publicSaveRw = 1;
					  }
					  else
					  {
						  publicSaveNoRw = 1;
					  }
				  }
				  else if(isPublic != 1)
				  {
					  if(isRewarded)
					  {
						  privateSaveRw = 1;
					  }
					  else
					  {
						  privateSaveNoRw = 1;
					  }
				  }

				  if(isPublic == 1)
				  {
					  isSavedToPSPublic = true;
					  photoPublicId = photoId;
					  Intent intent = new Intent(SaveShareImageActivity.this, FeedActivity.class);
					  intent.putExtra(ARG_PHOTO_ID, photoId);
					  startActivity(intent);
				  }
				  else
				  {
					  isSavedToPSPrivate = true;
					  User user = SessionManager.getCurrentUser(SaveShareImageActivity.this);
					  photoPrivateId = photoId;
					  int[] location = new int[2];
					  saveView.getLocationOnScreen(location);
					  location[0] = location[0] + saveView.getWidth()/2;
					  UserProfileActivity.startUserProfileFromPrivateSave(location, SaveShareImageActivity.this, user.id, photoId);
				  }
	          };
	      }, publishImagePath, picturePath, isPublic, publishImageHeight, loading, this).start();
		}
	}
	
	/**
	 * Opens this app's store page, choosing the store URI scheme from ImageUtility.getAmazonMarket
	 * and using the package name in lower case.
	 */
	void rate() 
	{
	    final Intent intent = new Intent(Intent.ACTION_VIEW);

		if(ImageUtility.getAmazonMarket(this))
		{
			intent.setData(Uri.parse("amzn://apps/android?p="+getPackageName().toLowerCase()));
		}
		else
		{
	    	intent.setData(Uri.parse("market://details?id="+getPackageName().toLowerCase()));
		}

	    startActivity(intent);            
	}	
	
	/**
	 * Shares the file with the first ACTION_SEND image handler whose package or activity name, in
	 * lower case, contains type, so type must be lower case to match.
	 */
	private void initShareIntent(String type) 
    {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/*");

        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
                share, 0);
        // When no app can receive images at all, nothing happens and no toast is shown.
        if (!resInfo.isEmpty())
        {
            for (ResolveInfo info : resInfo)
            {
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type))
                {
                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_created));
                    share.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.image_share_body_text) + "\n" + AppConfig.GOOGLE_PLAY_URL + getPackageName());
    	        	Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(picturePath));
                    share.putExtra(Intent.EXTRA_STREAM, uri);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            // Handlers exist but none match type, so a toast tells the user instead of opening a
            // chooser.
            if (!found)
            {
                Toast.makeText(this, getString(R.string.no_facebook_app), Toast.LENGTH_SHORT).show();
                return;
            }

            // The chooser is built around an intent already locked to the matched package.
            startActivity(Intent.createChooser(share, getString(R.string.text_select)));
        }
    }
}
