/*
 * Builds an edit form for one ScoCash, with a name field, a video text area, an island combo box
 * and a visibility toggle, all tied to the cash through one Binder. The constructor reads the cash
 * into the fields. Every field change then re-runs validation and passes the result to
 * enableFooter. On save, the field values are written back into the same ScoCash object the caller
 * passed in. The callback then receives the island id captured before editing, together with the
 * edited cash.
 */
package su.obvaza.sco.view.dialog;

import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.checkbox.Checkbox;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextArea;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.data.value.ValueChangeMode;

import java.util.Collection;
import java.util.function.BiConsumer;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;

import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.view.components.ToggleStyledCheckbox;
import su.obvaza.sco.view.control.ErrorNotification;

/**
 * Класс диалогового окна для редактирования данных по кассе
 */
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
@Slf4j
public class ScoEditDialog extends BaseEditDialog {

    /** Сообщение о пустом поле */
    private static final String EMPTY_FIELD_VALIDATION_ERROR = "Поле не должно быть пустым";

    /** Класс коллбэк метод для сохранения состояния ScoCash */
    private final BiConsumer<Integer, ScoCash> saveCallback;
    /** Контейнер содержимого окна */
    private final VerticalLayout content = new VerticalLayout();
    /** Класс для связывания полей ввода окна с сущностью по кассе */
    private final Binder<ScoCash> binder = new Binder<>(ScoCash.class);
    /** Сущность по кассе для редактирования */
    private final ScoCash editableCash;
    /** Идентификатор первоначального острова по кассе */
    private final Integer previousIslandId;

    /**
     * Конструктор класса
     * @param scoCash Сущность по кассе для редактирования
     * @param islands Список доступных островов для выбора
     * @param saveCallback Коллбэк метод для сохранения состояния ScoCash
     */
    public ScoEditDialog(ScoCash scoCash, Collection<CashIsland> islands, BiConsumer<Integer, ScoCash> saveCallback) {
        editableCash = scoCash;
        // Captured before any value is written back, because the island setter below overwrites
        // islandId on the same object; the callback gets the id the cash had when the dialog
        // opened.
        previousIslandId = scoCash.getIslandId();
        this.saveCallback = saveCallback;

        TextField cashName = new TextField("Касса");
        cashName.setRequired(true);
        // EAGER fires a value change on every keystroke, so validation and the footer state follow
        // typing rather than focus loss.
        cashName.setValueChangeMode(ValueChangeMode.EAGER);
        cashName.addClassNames("borderedTextField", "titleTextField");
        cashName.setWidth("100% !important");

        TextArea rtspUrl = new TextArea("Видео");
        rtspUrl.setValueChangeMode(ValueChangeMode.EAGER);
        rtspUrl.setClassName("borderedTextField");
        rtspUrl.getStyle().setPaddingTop("0.5rem");

        ComboBox<CashIsland> cashIslandComboBox = new ComboBox<>("Остров", islands);
        cashIslandComboBox.setItemLabelGenerator(CashIsland::getName);
        cashIslandComboBox.setClassName("borderedTextField");

        final Checkbox showCashToggle = new ToggleStyledCheckbox(false, null);
        HorizontalLayout checkbox = new HorizontalLayout(
                FlexComponent.Alignment.CENTER,
                showCashToggle,
                new Span("Видна консультанту")
        );

        binder.forField(cashName)
                .asRequired((value, context) -> {
                    // Rejects null, empty and whitespace-only names; for example "   " fails
                    // because it is blank, while " A " passes and is saved as "A" by the trimming
                    // setter below.
                    if (StringUtils.isEmpty(value) || StringUtils.isBlank(value)) {
                        return ValidationResult.error(EMPTY_FIELD_VALIDATION_ERROR);
                    }
                    return ValidationResult.ok();
                })
                .bind(
                        ScoCash::getName,
                        (bean, value) -> bean.setName(value.trim())
                );
        // Bound by property name, which Binder resolves through the ScoCash bean class given at
        // construction, so the property must exist on ScoCash for the binding to work.
        binder.bind(rtspUrl, "rtspUrl");
        binder.forField(showCashToggle)
                .bind(ScoCash::isShowCash, ScoCash::setShowCash);
        binder.forField(cashIslandComboBox)
                .bind(
                        ScoCash::getCashIsland,
                        (bean, value) -> {
                            // A cleared combo box yields null, which is ignored, so the cash keeps
                            // its previous island and id; a chosen island sets both the island
                            // object and its id.
                            if (value != null) {
                                bean.setCashIsland(value);
                                bean.setIslandId(value.getId());
                            }
                        }
                );
        binder.addValueChangeListener(valueChangeEvent -> {
            // isValid checks every binding without writing anything to the bean.
            enableFooter(binder.isValid());
        });
        // readBean only copies values into the fields and does not make the cash the binder's
        // bean, so edits reach the object only on save.
        binder.readBean(editableCash);

        content.add(cashName, rtspUrl, cashIslandComboBox, checkbox);
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        binder.removeBean();
    }

    @Override
    protected VerticalLayout setupContent() {
        return this.content;
    }

    @Override
    protected String setupHeader() {
        return "Редактирование кассы";
    }

    @Override
    protected void onSaveEvent() {
        try {
            // Writes each field value that converts and validates into editableCash, skipping
            // fields that fail rather than throwing a validation exception.
            binder.writeBeanAsDraft(editableCash);
            saveCallback.accept(previousIslandId, editableCash);
        } catch (Exception e) {
            ErrorNotification.show("Не удалось сохранить объект");
            log.error("Cannot save island: ", e);
        }
    }

}
