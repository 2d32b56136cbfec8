/*
 * Plugs the text editor into the editor module interface: an icon click hands the current photo to
 * TextActivity, which opens the text screen and finishes the photo's activity, while accept and
 * close clicks take no action.
 */
package com.zaldevia.textneonmodule;

import com.zaldevia.textneonmodule.activity.TextActivity;
import com.zaldevia.textneonmodule.editor.TextEditorFragment;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

public class TextNeonEditorModule implements IEditorModule{
    TextEditorFragment textFragment = null;

    @Override
    public void onIconClick(IEditorMainPhoto photo) {
        TextActivity.launchWithPhoto(photo);

    }

    @Override
    public void onAcceptClick(IEditorMainPhoto photo) {

    }

    @Override
    public void onCloseClick(IEditorMainPhoto photo) {

    }
}
