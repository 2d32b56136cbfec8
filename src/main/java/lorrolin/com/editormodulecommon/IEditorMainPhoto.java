/*
 * Module code controls the editor only through these calls. It can swap the bottom and middle
 * fragments, switch the menu between accept and save, show or hide progress, and build loading
 * dialogs. It can also read the centre ImageViewTouch and hand back an edited bitmap with
 * changeMainBitmap. closeFromModule gets the module that is closing.
 */
package lorrolin.com.editormodulecommon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.lorrolin.common.OnResumeListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * What the editor screen offers to its modules. The implementation is always an Activity.
 */
public interface IEditorMainPhoto {

    void closeFromModule(IEditorModule module);

    void acceptFinished();

    ImageViewTouch getImageViewCenter();

    void setInitialFragments();

    void changeBottomFragment(Fragment fragment);

    void changeMiddleFragment(Fragment fragment);

    void changeMenuToAccept();

    void changeMenuToSave();

    void setControlLineVisible();

    void showProgressBar();

    void hideProgressBar();

    boolean isAcceptExist();

    Dialog getLoadingDialog(Context context, int messageId, boolean isExcludeExtraTime);

    boolean isFromCamera();

    void changeMainBitmap(Bitmap changedBitmap);

    void setOnResumeListener(OnResumeListener listener);
}
