// <max-messenger-badge>: "age verified with MAX messenger" badge (MaxVerificationBadge).
// No properties; the Java side may set the attribute variant="reverse" and toggles hidden.
import { LitElement, css, html } from 'lit';

class MaxMessengerBadge extends LitElement {
  static get styles() {
    return css`
      :host {
        display: inline-flex;
        align-items: center;
        padding: 0.1rem 0.5rem;
        border-radius: 1rem;
        background: #0077ff;
        color: #fff;
        font-size: var(--lumo-font-size-xs, 0.75rem);
        white-space: nowrap;
      }
      :host([variant='reverse']) {
        background: #e6f0ff;
        color: #0077ff;
      }
      :host([hidden]) {
        display: none !important;
      }
    `;
  }

  render() {
    return html`<span>Возраст подтверждён через MAX</span>`;
  }
}

customElements.define('max-messenger-badge', MaxMessengerBadge);
