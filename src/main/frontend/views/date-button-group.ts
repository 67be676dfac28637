// <date-button-group>: period buttons of the audit view (DateButtonGroup). The Java side sets the
// texts and the date picker icon, and marks the selected button with the class "active".
import { LitElement, css, html } from 'lit';
import '@vaadin/button/vaadin-button.js';

class DateButtonGroup extends LitElement {
  static get styles() {
    return css`
      :host {
        display: flex;
        flex-wrap: wrap;
        gap: 0.25rem;
      }
      vaadin-button {
        margin: 0;
      }
      vaadin-button.active {
        background: var(--lumo-primary-color);
        color: var(--lumo-primary-contrast-color);
      }
    `;
  }

  render() {
    return html`
      <vaadin-button id="datePickerButton"></vaadin-button>
      <vaadin-button id="todayButton"></vaadin-button>
      <vaadin-button id="weekButton"></vaadin-button>
      <vaadin-button id="twoWeeksButton"></vaadin-button>
      <vaadin-button id="monthButton"></vaadin-button>
    `;
  }
}

customElements.define('date-button-group', DateButtonGroup);
