package com.lorrolin.neoneffectsmodule;

import com.lorrolin.neoneffectsmodule.activity.NeonEffectsActivity;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

/**
 * Only the icon click does anything. Close and accept are left empty.
 */
public class NeonEffectsEditorModule implements IEditorModule {
    @Override
    public void onCloseClick(IEditorMainPhoto editorMainPhoto) {
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto editorMainPhoto) {
    }

    @Override
    public void onIconClick(IEditorMainPhoto editorMainPhoto) {
        // Opens the neon effects screen for the editor's original photo.
        NeonEffectsActivity.startFromEditor(editorMainPhoto);
    }
}
