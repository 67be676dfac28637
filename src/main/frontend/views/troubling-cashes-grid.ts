// <troubling-cashes-grid>: route "monitoring", registers in error / locked state (TroublingCashGridView).
// The Java side fills the filters, the grid and countSpan.
import { LitElement, css, html } from 'lit';
import '@vaadin/combo-box/vaadin-combo-box.js';
import '@vaadin/grid/vaadin-grid.js';

class TroublingCashesGrid extends LitElement {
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
        gap: 1rem;
        flex-wrap: wrap;
      }
      #countSpan {
        margin-left: auto;
        color: var(--lumo-secondary-text-color);
      }
      #cashesGrid {
        flex: 1;
        min-height: 20rem;
      }
    `;
  }

  render() {
    return html`
      <div class="filters">
        <vaadin-combo-box id="shopFilter" label="Магазин"></vaadin-combo-box>
        <vaadin-combo-box id="scoStatusFilter" label="Статус"></vaadin-combo-box>
        <span id="countSpan"></span>
      </div>
      <vaadin-grid id="cashesGrid"></vaadin-grid>
    `;
  }
}

customElements.define('troubling-cashes-grid', TroublingCashesGrid);
