/*
 * Request-scoped Spring grid that lists ScoCash entries with columns for type icon and name, SSL
 * certificate state, video URL, island, visibility to the consultant, and an edit button. Saving
 * and certificate work go through consumers set by the owner. checkSslCallback is queried while
 * each row renders, so the callbacks must be set before items are shown. After a change the grid
 * refreshes the affected rows and calls SignalUtil to clear state tied to the changed cash or
 * island.
 */
package su.obvaza.sco.view.settings;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.SvgIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import lombok.Setter;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.sco.domain.CashIsland;
import su.obvaza.sco.domain.ScoCash;
import su.obvaza.sco.view.components.ToggleStyledCheckbox;
import su.obvaza.sco.view.dialog.ScoEditDialog;
import su.obvaza.sco.view.eventbus.SignalUtil;
import su.obvaza.sco.view.util.SvgIconUtil;

@Component
@Scope(value = "request", proxyMode = ScopedProxyMode.NO)
public class ScoCashGridView extends BaseGrid<ScoCash> {

  @Setter
  private Consumer<ScoCash> editCallback;
  @Setter
  private Consumer<String> removeSslCallback;
  @Setter
  private Predicate<String> checkSslCallback;

  /**
   * Read each time an edit dialog opens, so the dialog gets the island list current at that
   * moment.
   */
  @Setter
  private Supplier<Collection<CashIsland>> initialState;

  @Override
  protected void configureColumns() {


    // The component column has no value for default sorting, so sorting by header uses the
    // explicit name comparator.
    addComponentColumn(cash -> {
      SvgIcon icon = SvgIconUtil.getIconByCashType(cash.getType(), 32, 32);
      Span name = new Span(cash.getName());
      return new HorizontalLayout(FlexComponent.Alignment.CENTER, icon, name);
    }).setHeader("Касса").setWidth("250px").setFlexGrow(1).setSortable(true)
        .setComparator(ScoCash::getName);

    addComponentColumn(cash -> {
      // Runs on every render of the row. One lookup decides both the icon and whether the remove
      // button is visible.
      boolean sslExists = checkSslCallback.test(cash.getId());
      SvgIcon sslIcon = SvgIconUtil.getIconBySslIsExists(sslExists);
      Button removeBtn = setupRemoveBtn(cash, sslExists);
      HorizontalLayout result = new HorizontalLayout(FlexComponent.Alignment.CENTER, sslIcon, removeBtn);
      result.addClassName("btnWithIconLayout");
      return result;
    }).setHeader("Сертификат SSL").setWidth("120px");

    addColumn(ScoCash::getRtspUrl)
        .setHeader("Видео")
        .setAutoWidth(true);

    addColumn(scoCash -> {
      // A cash with no island shows "нет" instead of failing on null.
      return Optional.ofNullable(scoCash.getCashIsland()).map(CashIsland::getName).orElse("нет");
    })
        .setHeader("Остров")
        .setAutoWidth(true);

    addComponentColumn(cash -> {
      return new ToggleStyledCheckbox(cash.isShowCash(), v -> {
        // Nothing is saved unless the value really differs. Only a real change updates the item,
        // persists it through editCallback and then clears that cash's state.
        if (!Objects.equals(cash.isShowCash(), v)) {
          cash.setShowCash(v);
          editCallback.accept(cash);
          //TODO зависимость view от eventbus очень плохая идея, в обычных условиях эту проверку(а также обработку нажатия кнопки) следует отправить в контроллер
          SignalUtil.clearCashState(cash.getId());
        }
      });
    })
        .setHeader("Видна консультанту").setWidth("120px");

    addComponentColumn(cash -> {
      Button editCashBtn = new Button(SvgIconUtil.getIconByName("edit"));
      editCashBtn.addClickListener(
          (e) -> {
            ScoEditDialog editScoCashDialog = new ScoEditDialog(cash, initialState.get(),
                (prevIslandId, acceptConsumer) -> {
                  editCallback.accept(cash);
                  // Re-renders only this row, so the edited name, island and visibility appear
                  // without reloading the grid.
                  this.getDataProvider().refreshItem(cash);
                  String islandId = Optional.ofNullable(prevIslandId).map(Object::toString)
                      .orElse("Без острова");
                  SignalUtil.clearOnIslandChange(islandId, Set.of(cash.getId()), Set.of());
                  // A cash that is now hidden from the consultant also has its per-cash state
                  // cleared.
                  if (!cash.isShowCash()) {
                    SignalUtil.clearCashState(cash.getId());
                  }
                });
            editScoCashDialog.open();
          });
      editCashBtn.getStyle().setBackground("transparent");
      HorizontalLayout btnLayout = new HorizontalLayout(FlexComponent.Alignment.CENTER,
          editCashBtn);
      btnLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
      return btnLayout;
    }).setWidth("80px");
  }

  /**
   * Builds the trash button that removes the cash's certificate after confirmation. The button is
   * hidden when no certificate exists.
   */
  private Button setupRemoveBtn(ScoCash cash, boolean sslExists) {
    Button removeBtn = new Button(new SvgIcon("themes/myapp/icons/trash.svg"),
        (buttonClickEvent) -> {
          ConfirmDialog confirmDialog = new ConfirmDialog(
              "Подтверждение действия",
              "Вы действительно хотите удалить защищенное соединение с кассой?",
              "Удалить сертификат",
              (confirmEvent) -> {
                this.removeSslCallback.accept(cash.getId());
                // A full refresh re-renders every row. That re-runs checkSslCallback, so the icon
                // and the button reflect the removal.
                this.getDataProvider().refreshAll();
              },
              "Отменить",
              (cancelEvent) -> cancelEvent.getSource().close());
          confirmDialog.open();
        });
    removeBtn.setVisible(sslExists);
    removeBtn.setThemeName("icon");
    return removeBtn;
  }
}
