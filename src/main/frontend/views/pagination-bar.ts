// <pagination-bar>: page size and page navigation (PaginationBar). The Java side sets all texts,
// icons and items; the host is hidden/shown by the Java side.
import { LitElement, css, html } from 'lit';
import '@vaadin/button/vaadin-button.js';
import '@vaadin/combo-box/vaadin-combo-box.js';

class PaginationBar extends LitElement {
  static get styles() {
    return css`
      :host {
        display: flex;
        align-items: center;
        justify-content: flex-end;
        gap: 0.5rem;
      }
      :host([hidden]) {
        display: none !important;
      }
      #pageSizeLabel,
      #pageInfo {
        color: var(--lumo-secondary-text-color);
        font-size: var(--lumo-font-size-s);
      }
    `;
  }

  render() {
    return html`
      <span id="pageSizeLabel"></span>
      <vaadin-combo-box id="pageSizeComboBox"></vaadin-combo-box>
      <vaadin-button id="prevButton"></vaadin-button>
      <span id="pageInfo"></span>
      <vaadin-button id="nextButton"></vaadin-button>
    `;
  }
}

customElements.define('pagination-bar', PaginationBar);
