// <sco-cash-status>: the register card (ScoCashStatusComponent).
// Renders every @Id element the Java class binds; the Java side fills actionLayout, acceptAllPosition
// and helpContainer, toggles visibility and classes, and sets the properties below.
import { LitElement, css, html, unsafeCSS } from 'lit';
import '@vaadin/card/vaadin-card.js';
import '@vaadin/button/vaadin-button.js';
import '@vaadin/icon/vaadin-icon.js';
import '@vaadin/vertical-layout/vaadin-vertical-layout.js';
import '@vaadin/horizontal-layout/vaadin-horizontal-layout.js';
// Elements the Java side adds into this shadow root need these rules here (document styles do not reach it).
import spinnerCss from '../themes/myapp/spinner.css?inline';
import verifyButtonsCss from '../themes/myapp/verify-buttons.css?inline';

class ScoCashStatusComponent extends LitElement {
  declare cash_name: string;
  declare current_status: string;
  declare active_purchase: boolean;
  declare check_need_to_be_confirmed: boolean;
  declare visual_verify_needed: boolean;
  declare age_verify_needed: boolean;
  declare weight_verify_needed: boolean;
  declare weight_verify_text: string;
  declare discount_verify_needed: boolean;
  declare customer_edit_verify_needed: boolean;
  declare payment_errors_count: number;
  declare error_message: string;
  declare loyalty_error: boolean;
  declare loyalty_dialog_allowed: boolean;
  declare confirm_dialog_allowed: boolean;
  declare only_view_role: boolean;
  declare $server: { confirmAll(): void; confirmErrorMessage(): void };

  static get properties() {
    return {
      cash_name: { type: String },
      current_status: { type: String },
      active_purchase: { type: Boolean },
      check_need_to_be_confirmed: { type: Boolean },
      visual_verify_needed: { type: Boolean },
      age_verify_needed: { type: Boolean },
      weight_verify_needed: { type: Boolean },
      weight_verify_text: { type: String },
      discount_verify_needed: { type: Boolean },
      customer_edit_verify_needed: { type: Boolean },
      payment_errors_count: { type: Number },
      error_message: { type: String },
      loyalty_error: { type: Boolean },
      loyalty_dialog_allowed: { type: Boolean },
      confirm_dialog_allowed: { type: Boolean },
      only_view_role: { type: Boolean },
    };
  }

  static get styles() {
    return [
      unsafeCSS(spinnerCss),
      unsafeCSS(verifyButtonsCss),
      css`
        :host {
          display: block;
        }
        :host([hidden]) {
          display: none !important;
        }
        #cashFrameRoot {
          width: 100%;
          min-height: 14rem;
          box-sizing: border-box;
          border: 3px solid #d3d3d3;
          border-radius: var(--default-border-radius, 8px);
          cursor: pointer;
        }
        #cashFrameRoot.hide-footer::part(footer) {
          display: none;
        }
        #cashFrameRoot.empty_cash {
          visibility: hidden;
        }
        #cashFrameRoot.possible-drop-zone {
          outline: 2px dashed var(--lumo-primary-color);
        }
        #cashFrameRoot.beginDrag {
          opacity: 0.6;
        }
        #cashFrameRoot.grabCursor {
          cursor: grab;
        }
        #cashFrameRoot.dropped {
          outline: 2px solid var(--basic-green-color, #2e7d32);
        }
        /* each state is told apart by its background */
        #cashFrameRoot[data-status='OFFLINE'],
        #cashFrameRoot[data-status='CLOSED'],
        #cashFrameRoot[data-status='IDLE'],
        #cashFrameRoot[data-status='UNRECOGNIZED'] {
          background: #f3f4f6;
        }
        #cashFrameRoot[data-status='SCO_ERROR'],
        #cashFrameRoot[data-status='PAYMENT_ERROR'],
        #cashFrameRoot[data-status='LOCKED'] {
          background: var(--error-status-background-color, #fdecea);
        }
        #cashFrameRoot[data-status='MESSAGE_TO_CONSULTANT'],
        #cashFrameRoot[data-status='HELP'] {
          background: #fff4e5;
        }
        #cashFrameRoot[need-confirm] {
          border-color: var(--soft-red-color, #e53935);
        }
        .title {
          display: flex;
          align-items: center;
          justify-content: space-between;
          gap: 0.5rem;
          font-weight: 600;
        }
        .status {
          font-size: var(--lumo-font-size-s);
          color: var(--lumo-secondary-text-color);
        }
        .notes {
          color: var(--soft-red-color, #e53935);
          font-size: var(--lumo-font-size-s);
        }
        #actionLayout {
          align-items: center;
          padding: 0;
        }
        #actionLayout vaadin-icon {
          width: 3.5rem;
          height: 3.5rem;
        }
        #positionList vaadin-icon {
          width: 1rem;
          height: 1rem;
        }
        #positionList {
          align-items: stretch;
          padding: 0;
          gap: 0.2rem;
        }
        #errorMessageLayout,
        #loyaltyErrorLayout {
          color: var(--soft-red-color, #e53935);
          align-items: center;
        }
        #scoCashFooter {
          display: flex;
          flex-wrap: wrap;
          gap: 0.5rem;
          align-items: stretch;
          width: 100%;
        }
        #scoCashFooter[hidden],
        #helpContainer[hidden],
        [hidden] {
          display: none !important;
        }
        #acceptAllPosition {
          display: flex;
          min-width: 0;
        }
        #messageLayout {
          align-items: center;
          color: var(--lumo-secondary-text-color);
          font-size: var(--lumo-font-size-s);
        }
        .loyalty {
          display: flex;
          gap: 0.5rem;
          align-items: center;
        }
      `,
    ];
  }

  constructor() {
    super();
    this.cash_name = '';
    this.current_status = '';
    this.error_message = '';
    this.weight_verify_text = '';
    this.payment_errors_count = 0;
  }

  render() {
    const notes = [
      this.age_verify_needed ? 'Проверка возраста' : '',
      this.visual_verify_needed ? 'Визуальная проверка' : '',
      this.weight_verify_needed ? `Ошибка веса${this.weight_verify_text ? `: ${this.weight_verify_text}` : ''}` : '',
      this.discount_verify_needed ? 'Проверка скидки' : '',
      this.customer_edit_verify_needed ? 'Изменение покупателя' : '',
      this.current_status === 'PAYMENT' && this.payment_errors_count > 0
        ? `Ошибок оплаты: ${this.payment_errors_count}`
        : '',
    ].filter((n) => n);
    return html`
      <vaadin-card
        id="cashFrameRoot"
        data-status=${this.current_status}
        ?need-confirm=${this.check_need_to_be_confirmed}
      >
        <div slot="title" class="title">
          <span>${this.cash_name}</span>
          <vaadin-button id="rtspStream" theme="tertiary icon" title="Видео">
            <vaadin-icon src="themes/myapp/icons/camera.svg"></vaadin-icon>
          </vaadin-button>
        </div>
        <div class="status">${this.active_purchase ? 'Покупка' : ''}</div>
        <vaadin-vertical-layout id="actionLayout"></vaadin-vertical-layout>
        <div class="notes" ?hidden=${notes.length === 0}>${notes.join(', ')}</div>
        <div id="scoCashFooter" slot="footer">
          <div id="acceptAllPosition"></div>
          <div id="helpContainer"></div>
          <max-messenger-badge id="maxMessengerBadge"></max-messenger-badge>
          <div class="loyalty" ?hidden=${!this.loyalty_error}>
            <span ?hidden=${this.only_view_role}>
              <vaadin-button id="acceptLoyaltyErrorBtn" theme="primary" @click=${this.onAcceptLoyaltyError}>
                Подтвердить
              </vaadin-button>
            </span>
            <vaadin-horizontal-layout id="messageLayout">
              <span>Ожидает подтверждения консультанта</span>
            </vaadin-horizontal-layout>
          </div>
        </div>
      </vaadin-card>
    `;
  }

  private onAcceptLoyaltyError() {
    if (!this.loyalty_dialog_allowed || window.confirm('Подтвердить сообщение?')) {
      this.$server.confirmErrorMessage();
    }
  }
}

customElements.define('sco-cash-status', ScoCashStatusComponent);
