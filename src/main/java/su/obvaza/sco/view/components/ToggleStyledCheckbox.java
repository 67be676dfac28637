package su.obvaza.sco.view.components;

import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.dependency.CssImport;

import java.io.Serializable;
import java.util.function.Consumer;

@CssImport(value = "./themes/myapp/toggle-checkbox.css", themeFor = "vaadin-checkbox")
public class ToggleStyledCheckbox extends Checkbox {

    public ToggleStyledCheckbox(Boolean initial, Consumer<Boolean> valueChangeConsumer) {

        getElement().getThemeList().set(initial ? "toggle-button" : "toggle-button-non-checked", true);

        this.addValueChangeListener((HasValue.ValueChangeListener & Serializable)
                valueChange -> {
                    getElement().getThemeList().clear();
                    getElement().getThemeList().set((Boolean) valueChange.getValue() ? "toggle-button" : "toggle-button-non-checked", true);
                    getElement().setProperty("checked", (Boolean) valueChange.getValue());

                    if (valueChangeConsumer != null) {
                        valueChangeConsumer.accept((Boolean) valueChange.getValue());
                    }
                });

        addClickListener((ComponentEventListener & Serializable) e -> setValue(!getValue()));

        setValue(initial);
    }
}
