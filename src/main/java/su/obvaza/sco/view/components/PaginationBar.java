/*
 * Server-side half of a Lit template pagination bar: it binds the template's elements by id, fills
 * the page-size combo box and turns user actions into component events. The bar does not compute
 * pages itself. The owner listens for previous, next and page-size events, works out the new page,
 * and feeds the results back through setCurrentPage and setTotalPages. Each setter calls
 * updateState, which redraws the label, the button enablement and the visibility.
 */
package su.obvaza.sco.view.components;

import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.littemplate.LitTemplate;
import com.vaadin.flow.component.template.Id;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

@Tag("pagination-bar")
@JsModule("./views/pagination-bar.ts")
public class PaginationBar extends LitTemplate {

    /**
     * Choices offered in the combo box; the default pageSize of 10 is the first entry, so the
     * initial setValue matches an item.
     */
    private static final List<Integer> PAGE_SIZES = Arrays.asList(10, 20, 30, 50, 100);

    @Id
    private Span pageSizeLabel;
    @Id
    private ComboBox<Integer> pageSizeComboBox;
    @Id
    private Span pageInfo;
    @Id
    private Button prevButton;
    @Id
    private Button nextButton;

    /**
     * Both counters are 1-based and change only through the setters; no clamping is done, so the
     * caller keeps currentPage within 1..totalPages.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    @Getter
    private int pageSize = 10;

    public PaginationBar() {
        // The @Id fields are bound by the LitTemplate constructor before this body runs, so they
        // can be configured here.
        initComponents();
        updateState();
    }

    private void initComponents() {
        pageSizeLabel.setText("Строк на странице");
        pageSizeComboBox.setItems(PAGE_SIZES);
        pageSizeComboBox.setValue(pageSize);
        pageSizeComboBox.setWidth("80px");

        pageSizeComboBox.addValueChangeListener(e -> {
            // Clearing the combo box yields null; that is ignored, so pageSize keeps its last
            // valid value and no event is fired.
            if (e.getValue() != null) {
                pageSize = e.getValue();
                // The event fires before updateState, and currentPage is not reset here; a
                // listener that recalculates pages is expected to call the setters.
                fireEvent(new PageSizeChangeEvent(this, true, this.pageSize));
                updateState();
            }
        });

        prevButton.setIcon(VaadinIcon.ANGLE_LEFT.create());
        prevButton.addThemeVariants(ButtonVariant.LUMO_ICON);
        // The buttons only announce intent; currentPage is unchanged until a listener calls
        // setCurrentPage.
        prevButton.addClickListener(e -> fireEvent(new PreviousPageEvent(this, true)));

        nextButton.setIcon(VaadinIcon.ANGLE_RIGHT.create());
        nextButton.addThemeVariants(ButtonVariant.LUMO_ICON);
        nextButton.addClickListener(e -> fireEvent(new NextPageEvent(this, true)));

        // updateState runs right after this in the constructor and sets visibility from
        // totalPages, which starts at 1, so the bar ends up visible.
        setVisible(false);
    }

    private void updateState() {
        // Example: page 2 of 5 shows "2 из 5" with both buttons enabled; page 1 of 1 disables
        // both.
        pageInfo.setText(String.format("%d из %d", currentPage, totalPages));
        prevButton.setEnabled(currentPage > 1);
        nextButton.setEnabled(currentPage < totalPages);
        // Only a totalPages of 0 or less hides the bar; a single page still shows it with both
        // buttons disabled.
        setVisible(totalPages > 0);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        updateState();
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        updateState();
    }

    public void addPageSizeChangeListener(ComponentEventListener<PageSizeChangeEvent> listener) {
        addListener(PageSizeChangeEvent.class, listener);
    }

    public void addPreviousPageListener(ComponentEventListener<PreviousPageEvent> listener) {
        addListener(PreviousPageEvent.class, listener);
    }

    public void addNextPageListener(ComponentEventListener<NextPageEvent> listener) {
        addListener(NextPageEvent.class, listener);
    }

    /**
     * Carries the newly chosen size, read by listeners through the Lombok getter getPageSize.
     */
    @Getter
    public static class PageSizeChangeEvent extends ComponentEvent<PaginationBar> {
        private final int pageSize;

        public PageSizeChangeEvent(PaginationBar source, boolean fromClient, int pageSize) {
            super(source, fromClient);
            this.pageSize = pageSize;
        }
    }

    public static class PreviousPageEvent extends ComponentEvent<PaginationBar> {
        public PreviousPageEvent(PaginationBar source, boolean fromClient) {
            super(source, fromClient);
        }
    }

    public static class NextPageEvent extends ComponentEvent<PaginationBar> {
        public NextPageEvent(PaginationBar source, boolean fromClient) {
            super(source, fromClient);
        }
    }
}
