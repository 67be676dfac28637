// <cash-settings-layout>: registers / islands settings (CashSettingsLayout).
// The Java side puts the shop combo box into shopFilterContainer and the two grids into tabSheet.
import { LitElement, css, html } from 'lit';
import '@vaadin/button/vaadin-button.js';
import '@vaadin/tabsheet/vaadin-tabsheet.js';

class CashSettingsLayout extends LitElement {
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
      .toolbar {
        display: flex;
        align-items: flex-end;
        justify-content: space-between;
        gap: 0.5rem;
        flex-wrap: wrap;
      }
      #tabSheet {
        flex: 1;
        min-height: 24rem;
      }
    `;
  }

  render() {
    return html`
      <div class="toolbar">
        <div id="shopFilterContainer"></div>
        <vaadin-button id="addIslandBtn" theme="primary">Добавить остров</vaadin-button>
      </div>
      <vaadin-tabsheet id="tabSheet"></vaadin-tabsheet>
    `;
  }
}

customElements.define('cash-settings-layout', CashSettingsLayout);
