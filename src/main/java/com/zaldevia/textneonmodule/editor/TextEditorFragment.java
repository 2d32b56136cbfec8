/*
 * Drives the text overlay by forwarding input from the edit field, the color dialog and the style
 * setters to a TextStickerView that lives in the host activity's layout. Instances come from
 * newInstance, which also builds the TextStickerFragment session that replaces this fragment in
 * the controls container once text is applied. startRender runs an ImageRenderTask over the
 * current bitmap using the image view's matrix. Its drawWithMatrix paints the sticker text onto
 * the bitmap, and onSaved stores the result and returns to the main activity. The host must be a
 * TextActivity, and onCreateView must run before onActivityCreated, which looks up views in
 * rootView.
 */
package com.zaldevia.textneonmodule.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaldevia.textneonmodule.ResourceIds;
import com.zaldevia.textneonmodule.activity.TextActivity;
import com.zaldevia.textneonmodule.task.MatrixSaveTask;
import com.zaldevia.textneonmodule.view.TextStickerView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

public class TextEditorFragment extends androidx.fragment.app.Fragment
        implements TextWatcher {
    private View rootView;
    private InputMethodManager inputMethodManager;
    /**
     * Controls shown after applyText, created together with this fragment in newInstance.
     */
    private TextStickerFragment session;

    private TextStickerView stickerView;
    public Activity activity;
    TextEditorFragment self;
    private ImageView colorIcon;
    private EditText textInput;
    private CheckBox autoNewlineCheck;
    private int textColor = Color.WHITE;
    private View applyButton, cancelButton;
    /**
     * Last render started by startRender; applyText cancels it if one is set.
     */
    private ImageRenderTask renderTask;
    /**
     * Trimmed content of the edit field, where empty means there is nothing to apply.
     */
    String text = "";

    /**
     * Caches the current bitmap in Utils.unBlurImage only the first time, keeping any image
     * already stored there. Fields are assigned directly instead of through arguments, so this
     * factory is what fills activity, self and session.
     */
    public static TextEditorFragment newInstance(Activity activity) {
        if (Utils.unBlurImage == null){
            Utils.unBlurImage = StoreManager.getCurrentBitmap(activity);
        }
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.activity = activity;
        fragment.self = fragment;
        fragment.session = TextStickerFragment.newInstance(activity, fragment);
        return fragment;
    }

    /**
     * Keeps the chosen color in textColor and pushes it to the sticker view at once.
     */
    private void applyTextColor(int color) {
        textColor = color;
        this.stickerView.setTextColor(textColor);
    }

    private void showColorPickerDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(ResourceIds.layout.color_piker_accent, null);
        final LineColorPicker colorPickerRec = (LineColorPicker) layout.findViewById(ResourceIds.id.color_picker_accent);
        final TextView accentTitle = (TextView) layout.findViewById(ResourceIds.id.cp_accent_title);

        // Opening the dialog resets the text to white before any pick, so the preview starts from
        // white each time.
        applyTextColor(Color.WHITE);
        colorPickerRec.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int colorCode) {
                colorIcon.setColorFilter(colorCode);
                accentTitle.setBackgroundColor(colorCode);
                applyTextColor(colorPickerRec.getColor());
            }
        });

        dialogBuilder.setView(layout);

        // Cancel restores white rather than the color used before the dialog, because the dialog
        // began by setting white.
        dialogBuilder.setNeutralButton(getString(ResourceIds.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                applyTextColor(Color.WHITE);
                dialog.cancel();
            }
        });
        // OK applies the picker's current color, which matches the last live change.
        dialogBuilder.setPositiveButton(getString(ResourceIds.string.ok_action).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    applyTextColor(colorPickerRec.getColor());
            }
        });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    private void hideStickerView() {
        if (stickerView != null) {
            stickerView.clearText();
            stickerView.setVisibility(View.GONE);
        }
    }

    /**
     * The call is skipped when the fragment has no activity, when no view holds focus or when the
     * input method is not active.
     */
    public void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null && isKeyboardActive()) {
            // A focused view is needed for its window token.
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setStrokeWidth(int width) {
        stickerView.setStrokeWidth(width);
    }

    public void setTextFont(Typeface typeFace) {
        this.stickerView.setTextFont(typeFace);
    }

    /**
     * Trimming turns input such as "  Neon " into "Neon" on the sticker, and whitespace-only input
     * becomes empty, so applyText then does nothing.
     */
    public void afterTextChanged(Editable s) {
        text = s.toString().trim();
        this.stickerView.setText(text);
    }

    public void setStrokeColor(int color) {
        stickerView.setStrokeColor(color);
    }

    /**
     * inputMethodManager is set in onCreateView, so this method and hideKeyboard need the view to
     * have been created first.
     */
    public boolean isKeyboardActive() {
        return inputMethodManager.isActive();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Reloads the stored bitmap into the host's image view and shows the sticker view again. If
     * the image view or a needed view is missing, the NullPointerException is caught and the
     * remaining steps are skipped.
     */
    public void resetEditor() {
        try {
            ((TextActivity) activity).getImageView().setImageBitmap(StoreManager.getCurrentBitmap(getActivity()));
            stickerView.setVisibility(View.VISIBLE);
            textInput.clearFocus();
        } catch (NullPointerException e){

        }
    }

    public void setStickerTextColor(int color) {
        stickerView.setTextColor(color);
    }

    /**
     * Stops on empty text so the current controls stay in place. Otherwise it cancels any pending
     * render, hides the keyboard while this fragment's edit field may still hold focus, and swaps
     * the controls container to the session fragment.
     */
    public void applyText() {
        if ("".equals(this.text)) {
            return;
        }
        if (this.renderTask != null) {
            this.renderTask.cancel(true);
        }
        hideKeyboard();
        ((TextActivity) this.activity).setControlsFragment(this.session);
    }

    public void setTextOpacity(int opacity) {
        this.stickerView.setTextOpacity(opacity);
    }

    /**
     * Takes the image view's matrix at call time, so the text is placed by the zoom and pan the
     * user sees; the task then works on the bitmap held in StoreManager, not on the one in the
     * view.
     */
    public void startRender() {
        this.renderTask = new ImageRenderTask(this.activity, ((TextActivity) this.activity).getImageView().getImageViewMatrix());
        Bitmap currentBitmap = StoreManager.getCurrentBitmap(this.activity);
        renderTask.execute(currentBitmap);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sticker view sits in the activity's layout rather than this fragment's, so it is
        // found through getActivity(), while the other views come from rootView.
        stickerView = getActivity().findViewById(ResourceIds.id.text_sticker_panel);
        stickerView.setEditorMainPhoto(this.activity);
        cancelButton = this.rootView.findViewById(ResourceIds.id.text_cancel);
        applyButton = this.rootView.findViewById(ResourceIds.id.text_apply);
        ((ImageButton)cancelButton).setColorFilter(Color.BLACK);
        ((ImageButton)applyButton).setColorFilter(Color.BLACK);

        this.textInput = this.rootView.findViewById(ResourceIds.id.text_input);
        this.colorIcon = this.rootView.findViewById(ResourceIds.id.text_color);
        // A failure while building the icon is ignored, leaving the layout's own image in place.
        try {
            colorIcon.setImageDrawable(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_format_color_fill).sizeDp(24));
        } catch (NullPointerException e) {

        }

        this.autoNewlineCheck = this.rootView.findViewById(ResourceIds.id.check_auto_newline);
        this.cancelButton.setOnClickListener(new CloseClickListener());
        this.applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyText();
            }
        });
        this.colorIcon.setOnClickListener(new ColorPickerClickListener());
        // The fragment listens to its own edit field, and only afterTextChanged does any work.
        this.textInput.addTextChangedListener(this);
        this.stickerView.setEditText(this.textInput);
        // Runs last so the image and the sticker view are shown once every view is wired.
        resetEditor();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Inflated with a null parent, so the layout params that the XML root declares are not
        // applied.
        this.rootView = inflater.inflate(ResourceIds.layout.fragment_edit_image_add_text, null);

        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    /**
     * Render task tied to this fragment's sticker view and created fresh by each startRender.
     */
    public final class ImageRenderTask extends MatrixSaveTask {
        public ImageRenderTask(Activity activity, Matrix matrix) {
            super(activity, matrix);
        }

        /**
         * The sticker is cleared and hidden before the hand-off so no overlay stays on screen. The
         * rendered bitmap becomes both the current and the effected bitmap, and the main activity
         * opens with containSticker set.
         */
        public void onSaved(Bitmap bitmap) {
            stickerView.clearText();
            stickerView.centerSticker();
            stickerView.setVisibility(View.GONE);
            hideStickerView();
            StoreManager.setCurrentBitmap(activity, bitmap);
            StoreManager.setCurrentEffecdedBitmap(activity, bitmap);
            TextActivity.launchMainActivity(activity, false,true, activity.getIntent().getBooleanExtra("from_collage", false));
        }

        // Applies the image view's translation and scale so the text lands where it is shown on screen
        public void drawWithMatrix(Canvas canvas, Matrix matrix) {
            // Android's 3x3 matrix order puts scale X at index 0, translate X at 2, scale Y at 4
            // and translate Y at 5, and skew and perspective are ignored here. Translation is cut
            // to whole pixels, so scale 0.5 with translation (40.8, 120.3) draws at (40, 120) at
            // half size.
            float[] values = new float[9];
            matrix.getValues(values);
            int translateX = (int) values[2];
            int translateY = (int) values[5];
            float scaleX = values[0];
            float scaleY = values[4];
            // save and restore keep this translate and scale from affecting anything drawn on the
            // canvas afterwards.
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.scale(scaleX, scaleY);
            stickerView.drawTextLines(canvas, stickerView.posX, stickerView.posY, stickerView.scale, stickerView.rotateAngle);
            canvas.restore();
        }
    }

    /**
     * Leaves without rendering: the text is cleared, and the main activity opens with
     * containSticker set and the host's from_collage flag.
     */
    private final class CloseClickListener implements View.OnClickListener {
        public void onClick(View view) {
            stickerView.clearText();
            stickerView.setVisibility(View.GONE);
            TextActivity.launchMainActivity(activity, false,true, activity.getIntent().getBooleanExtra("from_collage", false));
        }
    }

    private final class ColorPickerClickListener implements View.OnClickListener {
        public void onClick(View view) {
            showColorPickerDialog();
        }
    }
}
