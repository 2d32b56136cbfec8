/*
 * Builds a row of editor module icons from a string-array resource. When an icon is clicked, it
 * checks that the host has a current bitmap, creates the matching module by reflection and starts
 * it through the host interface. initModules fills two parallel arrays indexed by each icon's
 * position and tags each clickable layout with that position as a string. onClick and select read
 * the tag back to find the entry and the view. The host, highlight colour and analytics instance
 * must be set by newInstance or onCreate before any click is handled. Selection state lives in
 * currentView and currentModule.
 */
package lorrolin.com.editorcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

public class EditorMainFragment extends Fragment implements View.OnClickListener {
    /**
     * One entry per position in the modules_list array: index 0 is the label, 1 a drawable
     * resource name and 2 the fully qualified class name of the module; positions whose resource
     * id is not positive stay null.
     */
    String[][] moduleListArray;
    /**
     * Icon views at the same positions as moduleListArray, used by select to move the highlight.
     */
    View[] moduleViewListArray;
    /**
     * Assigned only after a module's onIconClick runs in onClick; the accept path in onClick
     * leaves it unchanged.
     */
    IEditorModule currentModule = null;

    public IEditorMainPhoto editorMainPhotoActivity;
    /**
     * Background that select applies to the chosen icon.
     */
    public int colorGrey;

    public FirebaseAnalytics mFirebaseAnalytics;

    public IEditorModule getCurrentModule() {
        return currentModule;
    }

    boolean isForColage = false;

    public void showForCollage(boolean isForColage) {
        this.isForColage = isForColage;
    }

    /**
     * Looks up a string resource by name in this application's package; getIdentifier returns 0
     * for an unknown name, and getString then throws Resources.NotFoundException.
     */
    public static String byIdName(Context context, String idName) {
        /**
         * Note, if your ids where extracted from R.java then don't prefix them with
         * "R.string.".
         *
         * Usage: String idString = byIdName(context, "id_string1");
         */

        Resources res = context.getResources();

        return res.getString(res.getIdentifier(idName, "string", context.getPackageName()));
    }

    /**
     * Shows a one-button dialog whose button listener is empty, so clicking it only dismisses the
     * dialog.
     */
    private void cannotAddText(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.cant_add_text))
                .setPositiveButton(getResources().getString(R.string.cant_add_text_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void initModules(LayoutInflater inflater, View view) {
        Resources resources = getResources();

        int nResId = 0;
        TableRow row = (TableRow) view.findViewById(R.id.table_row);
        row.setGravity(Gravity.CENTER_HORIZONTAL); // необходимо, чтоб графтчные объекты всегда были по центру
        TypedArray modulesList = resources.obtainTypedArray(R.array.modules_list);


        int nModulesNumber = modulesList.length();
        moduleListArray = new String[nModulesNumber][];
        moduleViewListArray = new View[nModulesNumber];

        LinearLayout lView = null;

        // For example, a three-entry array whose second item has no resource id yields icons for
        // positions 0 and 2 only, tagged "0" and "2", with null slots at position 1 in both
        // arrays.
        for (int i = 0; i < nModulesNumber; i++) {

            nResId = modulesList.getResourceId(i, 0);

            if (nResId <= 0) {
                continue;
            }

            String[] moduleEntry = resources.getStringArray(nResId);
            moduleListArray[i] = moduleEntry;

            View vIcon = inflater.inflate(R.layout.module_icon, row, false);
            moduleViewListArray[i] = vIcon;

            TextView text = (TextView) vIcon.findViewById(R.id.module_icon_text);

            LinearLayout linearLayout = (LinearLayout) vIcon.findViewById(R.id.module_menu_id);
            // The position is stored as a string tag because select and onClick parse it back with
            // Integer.parseInt to index both arrays.
            linearLayout.setTag("" + i);

            // For these package names the first module's clickable layout is remembered so it can
            // be opened automatically after the loop; lView stays null if position 0 has no
            // resource.
            if ("com.lorrolin.auto.background.changer".equals(getActivity().getPackageName()) && i == 0)
                lView = linearLayout;

            if ("com.zaldevia.auto.background.changer.paid".equals(getActivity().getPackageName()) && i == 0)
                lView = linearLayout;

            if ("com.zaldevia.whatsapp.sticker.maker.status.video".equals(getActivity().getPackageName()) && i == 0)
                lView = linearLayout;

            text.setText(moduleEntry[0]); // название

            ImageView icon = (ImageView) vIcon.findViewById(R.id.module_icon);
            // иконка
            int srcImg = getResources().getIdentifier(moduleEntry[1], "drawable", getActivity().getPackageName());

            icon.setImageResource(srcImg);

            row.addView(vIcon);

            // The fragment itself handles every icon click in onClick.
            linearLayout.setOnClickListener(this);
        }
        // The TypedArray must be recycled once read; its string arrays are already held in
        // moduleListArray.
        modulesList.recycle();

        // When the shared flag marks a new image, it is cleared before the simulated click so that
        // recreating the view does not open the first module again; callOnClick runs onClick
        // directly with that layout.
        if ("com.lorrolin.auto.background.changer".equals(getActivity().getPackageName()) && lView != null) {
            if (Utils.isNewImageForAuto) {

                Utils.isNewImageForAuto = false;

                lView.callOnClick();
            }
        }
        if ("com.zaldevia.auto.background.changer.paid".equals(getActivity().getPackageName()) && lView != null) {
            if (Utils.isNewImageForAuto) {

                Utils.isNewImageForAuto = false;

                lView.callOnClick();
            }
        }
        if ("com.zaldevia.whatsapp.sticker.maker.status.video".equals(getActivity().getPackageName()) && lView != null) {
            if (Utils.isNewImageForAuto) {

                Utils.isNewImageForAuto = false;

                lView.callOnClick();
            }
        }

    }

    boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates through the empty constructor takes these from its
        // activity, as newInstance does.
        editorMainPhotoActivity = (IEditorMainPhoto) getActivity();
        colorGrey = androidx.core.content.ContextCompat.getColor(getActivity(), R.color.md_grey_200);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_module_icons, container, false);

        initModules(inflater, view);

        return view;
    }

    /**
     * The host must be an Activity, because it is cast to one here for the colour and analytics
     * lookups; onCreate repeats these assignments from getActivity.
     */
    public static EditorMainFragment newInstance(IEditorMainPhoto editorMainPhotoActivity) {

        EditorMainFragment editorMainFragment = new EditorMainFragment();
        editorMainFragment.editorMainPhotoActivity = editorMainPhotoActivity;

        Activity activity = (Activity) editorMainPhotoActivity;
        editorMainFragment.colorGrey = androidx.core.content.ContextCompat.getColor(activity, R.color.md_grey_200);
        editorMainFragment.mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        return editorMainFragment;
    }

    /**
     * Clears the previous highlight and greys the icon at the tag's position; currentView keeps
     * its old value if that slot is null.
     */
    private void select(View view) {

        int numModule = Integer.parseInt((String) view.getTag());
        View newSelectedView = moduleViewListArray[numModule];

        if (currentView != null)
            currentView.setBackgroundColor(Color.TRANSPARENT);

        if (newSelectedView != null) {

            newSelectedView.setBackgroundColor(colorGrey);
            currentView = newSelectedView;
        }
    }

    View currentView = null;

    @Override
    public void onClick(View view) {

        // Guard: no module starts without a current bitmap, and a failure is shown to the user and
        // logged to analytics along with whether the image came from the camera.
        Bitmap currentBitmap = StoreManager.getCurrentBitmap((Activity) editorMainPhotoActivity);


        if (currentBitmap == null) {
            Toast.makeText(getActivity(), getString(R.string.text_current_bitmap_is_null), Toast.LENGTH_LONG).show();

            boolean isCamera = editorMainPhotoActivity.isFromCamera();

            Bundle bundle = new Bundle();
            bundle.putString("Camera", "isCamera=" + (isCamera ? 1 : 0));
            mFirebaseAnalytics.logEvent("current_bitmap_is_null", bundle);
            return;
        } else {
            // Reading the width and making a throwaway 3x3 scaled copy probe the bitmap; a
            // NullPointerException from either is treated like a missing bitmap but logged with a
            // different parameter value.
            try {
                currentBitmap.getWidth();

                Bitmap.createScaledBitmap(currentBitmap, 3, 3, true);
            } catch (NullPointerException e) {
                Toast.makeText(getActivity(), getString(R.string.text_current_bitmap_is_null), Toast.LENGTH_LONG).show();

                boolean isCamera = editorMainPhotoActivity.isFromCamera();

                Bundle bundle = new Bundle();
                bundle.putString("Camera", "NullPointerException=" + (isCamera ? 1 : 0));
                mFirebaseAnalytics.logEvent("current_bitmap_is_null", bundle);
                return;
            }
        }

        // обработка выбор модуля
        int numModule = Integer.parseInt((String) view.getTag());

        String[] moduleStringArray = moduleListArray[numModule];

        String module = moduleStringArray[2];
        // Null if the class cannot be loaded or instantiated.
        IEditorModule editorModule = getFromString(module);

        // While the host reports an accept state, the click only highlights the icon and passes
        // the new module to the host; currentModule and the centre image are not changed.
        if (this.editorMainPhotoActivity.isAcceptExist()) {
            select(view);
            isFirst = false;
            editorMainPhotoActivity.closeFromModule(editorModule);
            return;
        }


        // For these two package names the text module is refused until a background has been
        // added, before any highlight changes.
        if ("com.lorrolin.auto.background.changer".equals(getActivity().getPackageName()) && "lorrolin.com.text.TextEditorModule".equals(module)) {
            if (!Utils.isAddedBackground) {
                cannotAddText(getActivity());
                return;
            }
        }

        if ("com.zaldevia.auto.background.changer.paid".equals(getActivity().getPackageName()) && "lorrolin.com.text.TextEditorModule".equals(module)) {
            if (!Utils.isAddedBackground) {
                cannotAddText(getActivity());
                return;
            }
        }

        // Order matters here: the centre image is reset to the current bitmap before the module's
        // onIconClick, and currentModule is updated only after that call returns.
        select(view);

        editorMainPhotoActivity.getImageViewCenter().setImageBitmap(currentBitmap);

        isFirst = false;

        editorModule.onIconClick(editorMainPhotoActivity);

        currentModule = editorModule;

        editorMainPhotoActivity.setControlLineVisible();
    }

    /**
     * Instantiates the named class through its public no-argument constructor; any failure,
     * including a missing class or one that is not an IEditorModule, is logged and yields null.
     */
    public static IEditorModule getFromString(String module) {

        IEditorModule editorModule = null;

        Log.d("mmmm22=", "" + module);

        try {

            Class moduleClass = Class.forName(module); // full name with package
            editorModule = (IEditorModule) moduleClass.getConstructor().newInstance();
        } catch (Exception e) {
            Log.d("mmmm=", "" + e.getMessage());
        }
        return editorModule;
    }

}
