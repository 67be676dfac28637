/*
 * Footer row holding a save button and a cancel button, each running a listener given by its
 * owner. Both buttons share size and corner rounding, and cancel is drawn as an outlined
 * transparent button.
 */
package su.obvaza.sco.view.dialog;

import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import java.util.List;

public class EditDialogButtonLayout extends HorizontalLayout {

    private final Button save = new Button("Сохранить");
    private final Button cancel = new Button("Отмена");

    public EditDialogButtonLayout(ComponentEventListener<ClickEvent<Button>> saveEvent,
                                  ComponentEventListener<ClickEvent<Button>> cancelEvent) {
        setClassName("editDialogButtonLayout");

        save.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
        List.of(save, cancel).forEach(button -> {
            button.getStyle().setWidth("max-content");
            button.getStyle().setHeight("48px");
            button.getStyle().setBorderRadius("var(--default-border-radius)");
        });

        cancel.getStyle().setBorder("1px solid var(--lumo-primary-color)");
        cancel.getStyle().setBackground("transparent");

        save.addClickListener(saveEvent);
        cancel.addClickListener(cancelEvent);

        // Save starts disabled, so the owner must call enableSaveBtn once its input is acceptable.
        save.setEnabled(false);
        add(save, cancel);
    }

    public void enableSaveBtn(boolean condition) {
        save.setEnabled(condition);
    }

    public void enableCancelBtn(boolean condition) {
        cancel.setEnabled(condition);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling the whole row also enables save, regardless of any state set earlier through
        // enableSaveBtn.
        super.setEnabled(enabled);
        enableSaveBtn(enabled);
        enableCancelBtn(enabled);
    }
}
