// <settings-view>: route "settings". Serves control/tabs/SettingsView (binds root, adds CashSettingsLayout)
// and the older 001 view/control/SettingsView (binds scoCashesGrid). Both containers are left empty here.
import { LitElement, css, html } from 'lit';
import '@vaadin/vertical-layout/vaadin-vertical-layout.js';
import '@vaadin/grid/vaadin-grid.js';

class SettingsView extends LitElement {
  static get styles() {
    return css`
      :host {
        display: flex;
        flex-direction: column;
        height: 100%;
        width: 100%;
        box-sizing: border-box;
      }
      #root {
        flex: 1;
        min-height: 0;
        width: 100%;
      }
    `;
  }

  render() {
    return html`
      <vaadin-vertical-layout id="root"></vaadin-vertical-layout>
      <vaadin-grid id="scoCashesGrid" all-rows-visible theme="no-border"></vaadin-grid>
    `;
  }
}

customElements.define('settings-view', SettingsView);
