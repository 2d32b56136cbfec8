/*
 * Connects the drip effect to the photo editor: the close and accept clicks do nothing, and an
 * icon click passes the editor to DripEffectActivity.launchFromEditor.
 */
package com.zaldevia.dripeffectmodule;

import com.zaldevia.dripeffectmodule.activity.DripEffectActivity;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

public class DripEffectEditorModule implements IEditorModule {
    @Override
    public void onCloseClick(IEditorMainPhoto editor) {
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto editor) {
    }

    @Override
    public void onIconClick(IEditorMainPhoto editor) {
        DripEffectActivity.launchFromEditor(editor);
    }
}
