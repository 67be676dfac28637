// <audit-view>: route "audit" (AuditView). The Java side fills the filters, grid and pagination bar.
// <date-button-group> and <pagination-bar> are defined by their own modules (DateButtonGroup, PaginationBar).
import { LitElement, css, html } from 'lit';
import '@vaadin/button/vaadin-button.js';
import '@vaadin/combo-box/vaadin-combo-box.js';
import '@vaadin/text-field/vaadin-text-field.js';
import '@vaadin/grid/vaadin-grid.js';

class AuditView extends LitElement {
  static get styles() {
    return css`
      :host {
        display: flex;
        flex-direction: column;
        gap: 0.5rem;
        height: 100%;
        width: 100%;
        padding: 0.5rem 1rem;
        box-sizing: border-box;
      }
      .filters {
        display: flex;
        align-items: flex-end;
        gap: 0.5rem;
        flex-wrap: wrap;
      }
      #auditGrid {
        flex: 1;
        min-height: 20rem;
      }
    `;
  }

  render() {
    return html`
      <date-button-group id="dateButtonGroup"></date-button-group>
      <div class="filters">
        <vaadin-combo-box id="actionTypeFilter" label="Тип действия"></vaadin-combo-box>
        <vaadin-combo-box id="shopFilter" label="Магазин"></vaadin-combo-box>
        <vaadin-text-field id="userNameFilter" label="Пользователь"></vaadin-text-field>
        <vaadin-text-field id="cashCodeFilter" label="Касса"></vaadin-text-field>
        <vaadin-text-field id="cashIdFilter" label="ID кассы"></vaadin-text-field>
        <vaadin-button id="clearFiltersButton" theme="tertiary">Сбросить фильтры</vaadin-button>
      </div>
      <vaadin-grid id="auditGrid"></vaadin-grid>
      <pagination-bar id="paginationBar"></pagination-bar>
    `;
  }
}

customElements.define('audit-view', AuditView);
