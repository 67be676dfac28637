/*
 * A Vaadin checkbox styled as a toggle: its theme name follows its value ("toggle-button" when
 * true, "toggle-button-non-checked" when false), and each value change is passed on to an optional
 * consumer.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.dependency.CssImport;

import java.util.function.Consumer;

@CssImport(value = "./themes/myapp/toggle-checkbox.css", themeFor = "vaadin-checkbox")
public class ToggleStyledCheckbox extends Checkbox {

    public ToggleStyledCheckbox(Boolean initial, Consumer<Boolean> valueChangeConsumer) {

        // The initial value must not be null, because unboxing it in the ternary throws.
        getElement().getThemeList().set(initial ? "toggle-button" : "toggle-button-non-checked", true);

        this.addValueChangeListener(
                valueChange -> {
                    getElement().getThemeList().clear();
                    getElement().getThemeList().set(valueChange.getValue() ? "toggle-button" : "toggle-button-non-checked", true);
                    getElement().setProperty("checked", valueChange.getValue());

                    if (valueChangeConsumer != null) {
                        valueChangeConsumer.accept(valueChange.getValue());
                    }
                });

        // Each click inverts the current value, which fires the value-change listener above.
        addClickListener(e -> setValue(!getValue()));

        // This runs after the listener is registered, so an initial value that differs from the
        // default goes through that listener.
        setValue(initial);
    }
}
