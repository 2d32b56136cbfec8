package lorrolin.com.editormodulecommon;

/**
 * A module of the editor's icon bar. It is created by class name, so it needs a public no-arg
 * constructor.
 */
public interface IEditorModule {

    void onIconClick(IEditorMainPhoto editorMainPhoto);

    void onAcceptClick(IEditorMainPhoto editorMainPhoto);

    void onCloseClick(IEditorMainPhoto editorMainPhoto);
}
