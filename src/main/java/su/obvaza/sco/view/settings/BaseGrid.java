/*
 * Base for the settings grids: on every attach it applies the borderless Lumo variant, the shared
 * grid theme and full height, and has the subclass add its columns.
 */
package su.obvaza.sco.view.settings;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;

@CssImport(value = "./themes/myapp/common-grid.css", themeFor = "vaadin-grid")
public abstract class BaseGrid<T> extends Grid<T> {

  @Override
  protected void onAttach(AttachEvent attachEvent) {
    super.onAttach(attachEvent);

    addThemeVariants(GridVariant.LUMO_NO_BORDER);
    configureColumns();
    addThemeName("commonGridTheme");
    setHeight("100%");
  }

  /**
   * Called from onAttach, not from the constructor.
   */
  abstract void configureColumns();
}
