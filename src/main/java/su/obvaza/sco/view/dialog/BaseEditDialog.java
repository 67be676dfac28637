/*
 * Base for edit dialogs. The constructor builds a footer whose save button runs the subclass's
 * onSaveEvent and then closes the dialog, and whose cancel button only closes it. Content and
 * header title are requested from the subclass only on attach, so subclass fields set in its own
 * constructor are ready by then.
 */
package su.obvaza.sco.view.dialog;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

/**
 * Базовый диалог
 */
@CssImport(value = "./themes/myapp/edit-dialog.css", themeFor = "vaadin-dialog-overlay")
public abstract class BaseEditDialog extends Dialog {

    private final EditDialogButtonLayout footerLayout;

    public BaseEditDialog() {
        setThemeName("editDialogTheme");
        footerLayout = new EditDialogButtonLayout(
            click -> {
                onSaveEvent();
                close();
            },
            click -> close()
        );
        getFooter().add(footerLayout);
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        var content = setupContent();
        content.setClassName("basicEditDialogLayout");
        add(content);
        setHeaderTitle(setupHeader());
    }

    /**
     * Subclasses call this to follow their validation state, since the save button starts
     * disabled.
     */
    protected void enableFooter(boolean enabled) {
        footerLayout.enableSaveBtn(enabled);
    }

    protected abstract VerticalLayout setupContent();
    protected abstract String setupHeader();
    protected abstract void onSaveEvent();
}
