/*
 * Request-scoped Spring grid that lists cash islands with their name, cash count and a
 * right-aligned pair of edit and delete buttons on each row. The grid does not change islands
 * itself. Edit clicks go to editBtnClick, and allowed deletions go to deleteCallback. The owner
 * must set both consumers before a button is clicked, because they are invoked without a null
 * check.
 */
package su.obvaza.sco.view.settings;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import java.util.function.Consumer;

import lombok.Setter;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.sco.domain.CashIsland;

@Component
@Scope(value = "request", proxyMode = ScopedProxyMode.NO)
public class CashIslandGridView extends BaseGrid<CashIsland> {

  /**
   * Receives only the island id, and only after the cash-count check has passed.
   */
  @Setter
  private Consumer<Integer> deleteCallback;
  @Setter
  private Consumer<CashIsland> editBtnClick;

  @Override
  protected void configureColumns() {

    addColumn(CashIsland::getName)
        .setHeader("Остров")
        .setSortable(true);
    addColumn(CashIsland::getCashesCount)
        .setHeader("Количество касс");
    // The edit button hands the whole island to editBtnClick; both buttons have transparent
    // backgrounds and no gap between them.
    addComponentColumn(island -> {
      Button edit = new Button(new SvgIcon("themes/myapp/icons/edit.svg"),
          (e) -> editBtnClick.accept(island));
      edit.getStyle().setBackground("transparent");
      Button delete = setupDeleteBtn(island);
      delete.getStyle().setBackground("transparent");
      HorizontalLayout btnLayout = new HorizontalLayout(FlexComponent.Alignment.CENTER,
          edit, delete);
      btnLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
      btnLayout.getStyle().set("gap", "0");
      return btnLayout;
    });
  }

  private Button setupDeleteBtn(CashIsland island) {
    return new Button(new SvgIcon("themes/myapp/icons/trash.svg"),
        (buttonClickEvent) -> {
          // The count comes from the row's item, so an island showing 2 cashes never reaches
          // deleteCallback. Instead the user sees a five-second error notification at the bottom
          // end.
          if (island.getCashesCount() > 0) {
            Notification notification = new Notification(
                "Невозможно удалить остров, пока к нему привязаны кассы", 5000, Notification.Position.BOTTOM_END,
                false);
            notification.addThemeVariants(NotificationVariant.LUMO_ERROR);
            notification.open();
          } else {
            deleteCallback.accept(island.getId());
          }
        });
  }
}
