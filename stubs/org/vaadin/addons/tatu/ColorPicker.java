/*
 * Stand-in for the add-on org.vaadin.addons.tatu:color-picker, which is not available from any
 * reachable registry. A field with a label over the browser's <input type="color">; the presets
 * are offered through a <datalist>. The value is the colour as "#rrggbb".
 */
package org.vaadin.addons.tatu;

import com.vaadin.flow.component.customfield.CustomField;
import com.vaadin.flow.dom.Element;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ColorPicker extends CustomField<String> {

    private final Element input = new Element("input");
    private final Element presets = new Element("datalist");

    public ColorPicker() {
        String presetsId = "color-presets-" + UUID.randomUUID();
        presets.setAttribute("id", presetsId);
        input.setAttribute("type", "color");
        input.setAttribute("list", presetsId);
        input.addPropertyChangeListener("value", "change", event -> {
            if (event.isUserOriginated()) {
                updateValue();
            }
        });
        getElement().appendChild(input, presets);
    }

    public void setPresets(List<ColorPreset> colorPresets) {
        presets.removeAllChildren();
        colorPresets.forEach(preset -> presets.appendChild(new Element("option")
                .setAttribute("value", preset.color())
                .setAttribute("label", preset.caption())));
    }

    @Override
    protected String generateModelValue() {
        return input.getProperty("value");
    }

    @Override
    protected void setPresentationValue(String color) {
        input.setProperty("value", color == null ? "" : color);
    }

    public record ColorPreset(String color, String caption) implements Serializable {
    }
}
