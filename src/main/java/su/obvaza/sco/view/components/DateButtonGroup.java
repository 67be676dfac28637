/*
 * Renders a row of date-range buttons from a Lit template and turns clicks into DateSelectionEvent
 * notifications that carry a start date and an end date. Preset buttons select a fixed period
 * ending today. The picker button opens a dialog for a custom range, which must pass validation
 * before it can be applied. Both paths go through setSelectedOption, which records the option,
 * moves the "active" CSS class and drops stored custom dates for presets, and then through
 * fireDateSelectionEvent. getStartDate and getEndDate work out the current range on demand from
 * the same state, so a preset's end date is whatever today is at call time.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.datepicker.DatePicker;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.template.Id;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.EnumMap;
import java.util.Map;

import lombok.Getter;

import su.obvaza.sco.view.util.DateFilterOption;

@Tag("date-button-group")
@JsModule("./views/date-button-group.ts")
public class DateButtonGroup extends LitTemplate {

    /**
     * Shown as the error message on whichever picker fails validation.
     */
    private static final String INVALID_VALUE = "Недопустимое значение";

    @Id
    private Button datePickerButton;
    @Id
    private Button todayButton;
    @Id
    private Button weekButton;
    @Id
    private Button twoWeeksButton;
    @Id
    private Button monthButton;

    /**
     * Links each option to its button so setSelectedOption can find the button to mark active;
     * initButtons must fill it before any selection happens.
     */
    private final Map<DateFilterOption, Button> buttonMap = new EnumMap<>(DateFilterOption.class);

    /**
     * Button that currently carries the "active" class; it is null only until the first selection
     * in the constructor.
     */
    private Button activeButton;

    private DateFilterOption selectedOption = DateFilterOption.TODAY;
    /**
     * Custom range bounds, set only when a custom range is applied and cleared whenever a preset
     * is chosen; they prefill the dialog pickers.
     */
    private transient LocalDate customStartDate;
    private transient LocalDate customEndDate;


    /**
     * Order matters: initButtons calls methods on the template-bound buttons, and resetToToday
     * looks buttons up in buttonMap, so the map must be filled first. The initial TODAY event
     * fires before any listener can be added through addDateSelectionListener.
     */
    public DateButtonGroup() {
        initButtons();
        setupEventHandlers();
        resetToToday();
    }

    private void initButtons() {
        buttonMap.put(DateFilterOption.CUSTOM, datePickerButton);
        buttonMap.put(DateFilterOption.TODAY, todayButton);
        buttonMap.put(DateFilterOption.LAST_7_DAYS, weekButton);
        buttonMap.put(DateFilterOption.LAST_14_DAYS, twoWeeksButton);
        buttonMap.put(DateFilterOption.LAST_30_DAYS, monthButton);

        weekButton.setText(DateFilterOption.LAST_7_DAYS.getName());
        todayButton.setText(DateFilterOption.TODAY.getName());
        twoWeeksButton.setText(DateFilterOption.LAST_14_DAYS.getName());
        monthButton.setText(DateFilterOption.LAST_30_DAYS.getName());
        // The picker button shows only an icon until a custom range is applied, which puts the
        // range text on it.
        datePickerButton.setIcon(new SvgIcon("themes/myapp/icons/date_picker.svg"));
    }

    private void setupEventHandlers() {
        datePickerButton.addClickListener(e -> openDatePickerDialog());
        todayButton.addClickListener(e -> selectPeriod(DateFilterOption.TODAY));
        weekButton.addClickListener(e -> selectPeriod(DateFilterOption.LAST_7_DAYS));
        twoWeeksButton.addClickListener(e -> selectPeriod(DateFilterOption.LAST_14_DAYS));
        monthButton.addClickListener(e -> selectPeriod(DateFilterOption.LAST_30_DAYS));
    }

    /**
     * A preset clears the custom dates through setSelectedOption and fires a range from the
     * option's start date to today. It then restores the picker button to its bare icon so the
     * button no longer shows an old custom range.
     */
    private void selectPeriod(DateFilterOption option) {
        setSelectedOption(option);
        fireDateSelectionEvent(option.getStartDate(), LocalDate.now());
        datePickerButton.setIcon(new SvgIcon("themes/myapp/icons/date_picker.svg"));
        datePickerButton.setText("");
    }

    private void openDatePickerDialog() {
        Dialog dialog = new Dialog();
        dialog.setCloseOnEsc(true);
        dialog.setCloseOnOutsideClick(true);

        VerticalLayout dialogLayout = new VerticalLayout();
        dialogLayout.setPadding(false);
        dialogLayout.setSpacing(true);

        // Заголовок диалога
        H3 title = new H3("Выберите диапазон");
        title.getStyle().set("margin", "0");

        HorizontalLayout buttons = new HorizontalLayout();
        buttons.setSpacing(true);

        // Поле выбора нач даты
        DatePicker datePickerFrom = new DatePicker();
        datePickerFrom.setPlaceholder("Начало диапазона");
        datePickerFrom.setWidthFull();
        // validateDate also rejects any date after today, in either picker.
        datePickerFrom.setMax(LocalDate.now());
        // Prefilled with the last applied custom range; after a preset this is null, so the
        // pickers start empty.
        datePickerFrom.setValue(customStartDate);

        // Поле выбора кон даты
        DatePicker datePickerEnd = new DatePicker();
        datePickerEnd.setPlaceholder("Конец диапазона");
        datePickerEnd.setWidthFull();
        datePickerEnd.setMax(LocalDate.now());
        datePickerEnd.setValue(customEndDate);

        // Кнопка "Применить"
        Button applyButton = new Button("Применить");
        applyButton.addThemeVariants(ButtonVariant.LUMO_PRIMARY);

        // Кнопка "Отменить"
        Button cancelButton = new Button("Отмена", e -> dialog.close());

        // Обработчики событий
        datePickerFrom.addValueChangeListener(e -> {
            if(e.getValue() != null && datePickerEnd.getValue() == null) {
                datePickerEnd.setValue(e.getValue());
            }
            validateDate(datePickerFrom, datePickerEnd, applyButton);
        });

        datePickerEnd.addValueChangeListener(e -> {
            if(e.getValue() != null && datePickerFrom.getValue() == null) {
                datePickerFrom.setValue(e.getValue());
            }
            validateDate(datePickerFrom, datePickerEnd, applyButton);
        });

        // Runs once before any change, so Apply starts disabled while either picker is empty.
        validateDate(datePickerFrom, datePickerEnd, applyButton);
        applyButton.addClickListener(e -> {
            LocalDate selectedDateFrom = datePickerFrom.getValue();
            LocalDate selectedDateTo = datePickerEnd.getValue();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yy");
            // Equal bounds show one dd.MM.yy date; otherwise the text is "start - end" with both
            // dates in that form.
            String dateRangeText = selectedDateFrom.isEqual(selectedDateTo)
                    ? selectedDateFrom.format(formatter)
                    : selectedDateFrom.format(formatter) + " - " + selectedDateTo.format(formatter);
            // The white icon variant marks the button as holding a custom range; selectPeriod
            // switches it back.
            datePickerButton.setIcon(new SvgIcon("themes/myapp/icons/date_picker_white.svg"));
            datePickerButton.setText(dateRangeText);
            handleCustomDateSelection(selectedDateFrom, selectedDateTo);
            dialog.close();
        });

        buttons.add(applyButton, cancelButton);

        dialogLayout.add(title, datePickerFrom, datePickerEnd, buttons);
        dialog.add(dialogLayout);
        dialog.open();
    }

    /**
     * Apply is enabled only when both dates are set, neither is after today and the end is not
     * before the start. For example, a start on the 10th and an end on the 5th fail the order
     * check, so both pickers are marked invalid and Apply stays disabled. When a date is missing,
     * only the button is disabled and the invalid flags keep their previous state.
     */
    private static void validateDate(DatePicker datePickerFrom, DatePicker datePickerEnd, Button applyButton) {
        LocalDate dateFrom = datePickerFrom.getValue();
        LocalDate dateEnd = datePickerEnd.getValue();
        if(dateFrom == null || dateEnd == null) {
            applyButton.setEnabled(false);
            return;
        }
        LocalDate now = LocalDate.now();
        boolean isDateFromValid = !dateFrom.isAfter(now) && !dateEnd.isBefore(dateFrom);
        boolean isDateEndValid = !dateEnd.isAfter(now) && !dateEnd.isBefore(dateFrom);
        datePickerFrom.setInvalid(!isDateFromValid);
        datePickerFrom.setErrorMessage(isDateFromValid ? null : INVALID_VALUE);
        datePickerEnd.setInvalid(!isDateEndValid);
        datePickerEnd.setErrorMessage(isDateEndValid ? null : INVALID_VALUE);
        applyButton.setEnabled(isDateFromValid && isDateEndValid);
    }

    /**
     * The dates are stored before setSelectedOption, which keeps them because the option is
     * CUSTOM.
     */
    private void handleCustomDateSelection(LocalDate selectedDateFrom, LocalDate selectedDateEnd) {
        customStartDate = selectedDateFrom;
        customEndDate = selectedDateEnd;
        setSelectedOption(DateFilterOption.CUSTOM);
        fireDateSelectionEvent(selectedDateFrom, selectedDateEnd);
    }

    /**
     * Switching to any preset discards the custom range, so neither getStartDate nor the dialog
     * sees it afterwards.
     */
    private void setSelectedOption(DateFilterOption option) {
        selectedOption = option;
        updateActiveButton(buttonMap.get(option));
        if (option != DateFilterOption.CUSTOM) {
            customStartDate = null;
            customEndDate = null;
        }
    }

    /**
     * Moves the "active" class from the previous button to the new one, so only one button is
     * highlighted.
     */
    private void updateActiveButton(Button newActiveButton) {
        if (activeButton != null) {
            activeButton.removeClassName("active");
        }
        activeButton = newActiveButton;
        activeButton.addClassName("active");
    }

    private void resetToToday() {
        setSelectedOption(DateFilterOption.TODAY);
        fireDateSelectionEvent(DateFilterOption.TODAY.getStartDate(), LocalDate.now());
    }

    /**
     * A null bound falls back to the stored custom date, and every event is flagged as coming from
     * the client.
     */
    private void fireDateSelectionEvent(LocalDate startDate, LocalDate endDate) {
        fireEvent(new DateSelectionEvent(
                this,
                true,
                startDate == null ? customStartDate : startDate,
                endDate == null ? customEndDate : endDate
        ));
    }

    public void addDateSelectionListener(ComponentEventListener<DateSelectionEvent> listener) {
        addListener(DateSelectionEvent.class, listener);
    }

    /**
     * For a preset, the start date comes from DateFilterOption at call time, not from the last
     * fired event.
     */
    public LocalDate getStartDate() {
        return selectedOption == DateFilterOption.CUSTOM
                ? customStartDate
                : selectedOption.getStartDate();
    }

    public LocalDate getEndDate() {
        return selectedOption == DateFilterOption.CUSTOM
                ? customEndDate
                : LocalDate.now();
    }

    @Getter
    public static class DateSelectionEvent extends ComponentEvent<DateButtonGroup> {

        private final transient LocalDate startDate;
        private final transient LocalDate endDate;

        public DateSelectionEvent(DateButtonGroup source, boolean fromClient, LocalDate startDate, LocalDate endDate) {
            super(source, fromClient);
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }
}
