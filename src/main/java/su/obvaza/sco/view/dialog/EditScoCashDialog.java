/*
 * Edits one cash desk's name, visibility flag and background colour in a dialog, then saves
 * through ScoCashService. The fields start from the given ScoCash and are copied back into that
 * same object only when Save is pressed. After updateCash the caller's callback gets true, which
 * lets the caller redraw the item it passed in. Cancel closes the dialog without touching the
 * object or calling back.
 */
package su.obvaza.sco.view.dialog;

import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;

import java.util.List;
import java.util.function.Consumer;

import org.vaadin.addons.tatu.ColorPicker;

import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.service.ScoCashService;
import su.obvaza.sco.util.ScoCashColor;

public class EditScoCashDialog extends Dialog {

    /**
     * Preset swatches taken from ScoCashColor, with empty labels, so the picker shows only the
     * colours in this fixed order.
     */
    private static final List<ColorPicker.ColorPreset> colors = List.of(
            new ColorPicker.ColorPreset(ScoCashColor.SNOW.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.PINK.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.LILAC.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.LIGHT_STEEL_BLUE.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.SKY_BLUE.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.SKY_BLUE_LIGHT.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.DARK_GREEN_SEA.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.LIGHT_GREEN.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.LEMON_CHIFFON.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.PALE_GOLDENROD.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.MISTY_ROSE.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.SILVER.getHexCode(), ""),
            new ColorPicker.ColorPreset(ScoCashColor.LIGHT_GRAY.getHexCode(), "")
    );

    private final TextField scoCashName;
    private final Checkbox showCash;
    private final ColorPicker colorPicker;

    public EditScoCashDialog(ScoCashService scoCashService, ScoCash scoCash, Consumer<Boolean> acceptConsumer) {
        setHeaderTitle("Редактирование кассы");

        VerticalLayout mainLayout = new VerticalLayout();

        scoCashName = new TextField("Наименование кассы");
        scoCashName.setWidth(100, Unit.PERCENTAGE);
        scoCashName.setValue(scoCash.getName());

        showCash = new Checkbox("Показывать кассу");
        showCash.setValue(scoCash.isShowCash());

        colorPicker = new ColorPicker();
        colorPicker.setLabel("Цвет фона");
        colorPicker.setPresets(colors);
        // Starts from the desk's stored colour; a value outside the presets can still be shown and
        // saved, because the presets only offer shortcuts.
        colorPicker.setValue(scoCash.getColor());

        HorizontalLayout buttonsLayout = new HorizontalLayout();
        // Saving changes the passed-in ScoCash itself, so any grid holding that instance already
        // sees the new values when it refreshes the item.
        Button acceptBtn = new Button("Сохранить", clickEvent -> {
            scoCash.setName(scoCashName.getValue());
            scoCash.setShowCash(showCash.getValue());
            scoCash.setColor(colorPicker.getValue());

            // The object is persisted before the callback, so a caller that reloads the item sees
            // the saved state.
            scoCashService.updateCash(scoCash);

            // The callback argument is always true here; cancel never invokes the callback.
            acceptConsumer.accept(true);
            close();
        });

        Button cancelBtn = new Button("Отменить", clickEvent -> {
            close();
        });

        buttonsLayout.add(acceptBtn, cancelBtn);

        mainLayout.add(scoCashName, showCash, colorPicker);

        mainLayout.setPadding(false);
        mainLayout.setSpacing(false);

        mainLayout.add(buttonsLayout);
        // Keeps the field stack flush with the dialog edges and pushes the Save/Cancel pair to the
        // right.
        mainLayout.setHorizontalComponentAlignment(FlexComponent.Alignment.END, buttonsLayout);

        add(mainLayout);
    }
}
