/*
 * Dialog for creating or editing a cash island: a name field bound to the island and a
 * multi-select grid of all cashes, with those already on this island preselected. Each name change
 * or selection change re-runs the binder validators and enables save only when they pass. On save
 * the trimmed name is written into the island, and the callback receives it with the ids of all
 * currently selected cashes and of those that were preselected but are now unselected.
 */
package su.obvaza.sco.view.dialog;

import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.value.ValueChangeMode;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.view.control.ErrorNotification;

@Slf4j
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_REQUEST)
@CssImport(value = "./themes/myapp/common-grid.css", themeFor = "vaadin-grid")
public class CashIslandEditDialog extends BaseEditDialog {

    private static final String NO_ISLAND_TITLE = "Без острова";
    private static final String CREATE_ISLAND_HEADER = "Добавление острова";
    private static final String EDIT_ISLAND_HEADER = "Редактирование острова";
    private static final String CREATE_ISLAND_PLACEHOLDER = "Новый остров";
    private static final String NAME_VALIDATION_ERROR = "Название острова должно быть уникальным";
    private static final String EMPTY_FIELD_VALIDATION_ERROR = "Поле не должно быть пустым";
    private static final String NO_ISLAND_NAME_VALIDATION_ERROR = "Название '" + NO_ISLAND_TITLE + "' зарезервировано системой";

    private final VerticalLayout content = new VerticalLayout();
    private final Grid<ScoCash> cashesGrid;
    private final SaveCallback saveCallback;
    private final Binder<CashIsland> binder;
    private final CashIsland islandToEdit;
    /**
     * Snapshot of the preselection, taken before the selection listener is attached; it is used to
     * work out which cashes were removed.
     */
    private final Set<ScoCash> initialSelectedCashes = new HashSet<>();

    @FunctionalInterface
    public interface SaveCallback {
        /**
         * selectedCashesId holds the whole current selection, including cashes that were already
         * on the island.
         */
        void save(CashIsland cashIsland, Collection<String> selectedCashesId, Collection<String> deselectedCashesId);
    }

    public CashIslandEditDialog(CashIsland cashIsland,
                                List<ScoCash> allCashes,
                                SaveCallback saveCallback,
                                Predicate<String> islandNameValidation) {
        binder = new Binder<>(CashIsland.class);
        // A null island means creation: a fresh bean is edited and, because of the null check in
        // the filter below, no cash is preselected.
        islandToEdit = cashIsland == null ? new CashIsland() : cashIsland;
        this.saveCallback = saveCallback;
        cashesGrid = new Grid<>(allCashes);

        var islandName = new TextField("Остров");
        islandName.setPlaceholder(CREATE_ISLAND_PLACEHOLDER);
        islandName.addClassNames("borderedTextField", "titleTextField");
        islandName.setValueChangeMode(ValueChangeMode.EAGER);

        cashesGrid.setSelectionMode(Grid.SelectionMode.MULTI);
        cashesGrid.addColumn(ScoCash::getName).setHeader("Касса").setFlexGrow(1);
        cashesGrid.addColumn(ScoCash::getCashIslandName).setHeader("Остров").setFlexGrow(1);
        cashesGrid.addThemeVariants(GridVariant.LUMO_NO_BORDER);
        cashesGrid.setClassName("editDialogGrid");
        cashesGrid.addThemeName("commonGridTheme");

        allCashes.stream()
            .filter(cash -> cashIsland != null && Objects.equals(cash.getIslandId(), cashIsland.getId()))
            .forEach(cashesGrid::select);
        initialSelectedCashes.addAll(cashesGrid.getSelectedItems());
        cashesGrid.addSelectionListener(selectionEvent ->
            enableFooter(binder.isValid()));

        // Validators run in chain order and stop at the first error: blank, then the reserved
        // title, then uniqueness. The setter trims, but the validators see the untrimmed text.
        binder.forField(islandName)
            .asRequired((value, context) ->
                emptinessValidator(value, context))
            .withValidator((value, context) ->
                matchWithNoIslandNameValidator(value, context))
            .withValidator((value, context) ->
                uniquenessValidator(islandToEdit.getName(), value, islandNameValidation))
            .bind(CashIsland::getName, (bean, value) ->
                bean.setName(value.trim()));
        binder.addValueChangeListener(valueChangeEvent ->
            enableFooter(binder.isValid()));
        // readBean fills the field without binding the bean, so edits leave islandToEdit untouched
        // until onSaveEvent.
        binder.readBean(islandToEdit);

        content.add(islandName, cashesGrid);
    }

    @Override
    protected VerticalLayout setupContent() {
        return content;
    }

    @Override
    protected String setupHeader() {
        // A null or empty name selects the creation header.
        return StringUtils.isEmpty(islandToEdit.getName()) ? CREATE_ISLAND_HEADER : EDIT_ISLAND_HEADER;
    }

    @Override
    protected void onSaveEvent() {
        try {
            // The draft write copies the name through the trimming setter and does not throw on
            // validation errors.
            binder.writeBeanAsDraft(islandToEdit);

            var selected = cashesGrid.getSelectedItems().stream()
                .map(ScoCash::getId)
                .collect(Collectors.toSet());
            var initialSelected = initialSelectedCashes.stream().map(ScoCash::getId).collect(Collectors.toSet());
            // Example: initially {A, B}, now {B, C}: selected is {B, C} and deselected is {A}.
            var deselected = new HashSet<>(CollectionUtils.subtract(initialSelected, selected));
            saveCallback.save(islandToEdit, selected, deselected);
        } catch (Exception e) {
            ErrorNotification.show("Не удалось сохранить объект");
            log.error("Cannot save island: ", e);
        }
    }

    private static ValidationResult uniquenessValidator(String originalIslandName, String newIslandName, Predicate<String> validationPredicate) {
        // An unchanged name skips the predicate, so editing an island without renaming it does not
        // fail against its own name; the predicate returns true for an acceptable name.
        if (!StringUtils.equals(newIslandName, originalIslandName) && !validationPredicate.test(newIslandName)) {
            return ValidationResult.error(NAME_VALIDATION_ERROR);
        }
        return ValidationResult.ok();
    }

    private static ValidationResult emptinessValidator(String islandName, ValueContext context) {
        // isBlank treats a value made only of spaces as empty.
        return StringUtils.isBlank(islandName) ? ValidationResult.error(EMPTY_FIELD_VALIDATION_ERROR) : ValidationResult.ok();
    }

    private static ValidationResult matchWithNoIslandNameValidator(String islandName, ValueContext context) {
        return NO_ISLAND_TITLE.equals(islandName.trim()) ? ValidationResult.error(NO_ISLAND_NAME_VALIDATION_ERROR) : ValidationResult.ok();
    }
}
