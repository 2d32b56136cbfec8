/*
 * Shows one text-styling control chosen by mode: a 0–20 stroke-width slider with a color strip
 * (19), a color strip alone for the sticker text color (20), or a 0–255 opacity slider shown as a
 * percent (21). onCreateView inflates the layout into rootView. onActivityCreated then finds the
 * views, sets the starting values and sends them to the TextEditorFragment listener. Later slider
 * moves and color taps go to the same listener, with the branch chosen by mode.
 */
package com.zaldevia.textneonmodule.editor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevia.textneonmodule.ResourceIds;
import com.zaldevia.textneonmodule.adapter.ColorAdapter;
import com.zaldevia.textneonmodule.adapter.ColorPickerCallbacks;

public class EffectSliderFragment extends Fragment implements SeekBar.OnSeekBarChangeListener{
    View rootView;
    public Activity activity;
    public TextEditorFragment listener;

    public EffectSliderFragment() {

    }
    SeekBar seekBar;
    TextView nameLabel;
    TextView valueLabel;
    /**
     * Picks the control: 19 stroke width and color, 20 sticker text color, 21 text opacity. Any
     * other value leaves a 0–20 slider that makes no listener calls.
     */
    public  int mode ;
    int lastValue = 0;
    /**
     * Starting stroke width for mode 19, inside the slider's 0–20 range. Both defaults are static,
     * so changing one affects every instance.
     */
    public  static  int defaultAmount = 12;
    /**
     * Percent shown in mode 21 at start, matching the full alpha of 255 that the slider starts at.
     */
    public  static  int defaultOpacity = 100;
    /**
     * Values go into plain fields, not the argument bundle, so only instances built here carry
     * mode, activity and listener. One built through the empty constructor has mode 0 and null
     * references.
     */
    public static EffectSliderFragment newInstance(int mode,  Activity activity, TextEditorFragment listener) {
        EffectSliderFragment fragment = new EffectSliderFragment();
        fragment.activity = activity;

        fragment.listener = listener;
        fragment.mode = mode;
        return fragment;
    }
    RecyclerView colorRecycler;

    /**
     * Builds a horizontal color strip. Each tapped color goes to the stroke color in mode 19 or to
     * the sticker text color in mode 20. The item and selection colors are read through the
     * activity field, so that field must already be set.
     */
    private void setupColorList() {
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(linearLayoutManager);

        int itemBackgoundColor = activity.getResources().getColor(ResourceIds.color.view_flipper_bg_color);
        int selectColor = activity.getResources().getColor(ResourceIds.color.footer_button_color_pressed);
        ColorAdapter adapter = new ColorAdapter(new ColorPickerCallbacks.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                if (mode ==  19) // stroke width and color
                {
                    listener.setStrokeColor(color);

                }
                else if (mode == 20)
                {
                    listener.setStickerTextColor(color);
                }
            }
        }, itemBackgoundColor, selectColor);
        colorRecycler.setAdapter(adapter);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nameLabel = rootView.findViewById(ResourceIds.id.name);
        valueLabel = (TextView)rootView.findViewById(ResourceIds.id.progress);
        seekBar = (SeekBar)rootView.findViewById(ResourceIds.id.slider);
        colorRecycler = (RecyclerView)rootView.findViewById(ResourceIds.id.recyclerViewColor);
        // Mode 19 keeps this 0–20 range; mode 21 widens it to 0–255 below.
        seekBar.setMax(20);
        if (mode == 19) { // stroke width and color
            seekBar.setProgress(defaultAmount);
            nameLabel.setText(ResourceIds.string.text_amount);
            valueLabel.setText("" + defaultAmount);
            listener.setStrokeWidth(defaultAmount);
            setupColorList();
        }
        else if (mode == 20)
        {
            RelativeLayout rSlider = (RelativeLayout)rootView.findViewById(ResourceIds.id.rSlider);
            // Mode 20 hides the whole slider row and keeps only the color strip.
            rSlider.setVisibility(View.GONE);
            setupColorList();
        }
        else if (mode == 21) // text alpha
        {
            seekBar.setMax(255);
            seekBar.setProgress(255);
            valueLabel.setText(""+defaultOpacity);
            colorRecycler.setVisibility(View.GONE);
        }

        // The listener is attached only after the starting progress is set, so those setProgress
        // calls raise no callback. Mode 19 therefore sends its starting width explicitly above,
        // and mode 21 sends no starting opacity.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(ResourceIds.layout.text_fragment_editor, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress,boolean fromUser) {
        if (mode ==  19) // stroke width
        {
            valueLabel.setText(""+progress);
            listener.setStrokeWidth(progress);

        }
        else if (mode == 21) // text opacity, shown as a percentage
        {
            // Integer division turns alpha into a percent: progress 128 gives 12800/255 = 50, and
            // 255 gives 100. The listener still receives the raw 0–255 value.
            int pvalue = (progress * 100)/255;
            valueLabel.setText(""+pvalue);
            listener.setTextOpacity(progress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
