// <document-info-grid>: content of the receipt dialog (DocumentInfoDialog).
// Renders every @Id element the Java class binds; the Java side fills title, videoDetails, actionLayout
// and helpDiv, and sets the properties below. Buttons call the @ClientCallable methods.
import { LitElement, css, html, unsafeCSS } from 'lit';
import '@vaadin/button/vaadin-button.js';
import '@vaadin/details/vaadin-details.js';
import '@vaadin/icon/vaadin-icon.js';
import '@vaadin/vertical-layout/vaadin-vertical-layout.js';
import '@vaadin/horizontal-layout/vaadin-horizontal-layout.js';
// The Java side puts <vcf-spinner> into this shadow root (document styles do not reach it).
import spinnerCss from '../themes/myapp/spinner.css?inline';

const ICONS = 'themes/myapp/icons/';

class DocumentInfoGrid extends LitElement {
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
  declare isSslConfirmed: boolean;
  declare confirm_dialog_allowed: boolean;
  declare storno_dialog_allowed: boolean;
  declare loyalty_dialog_allowed: boolean;
  declare $server: { confirmAll(): void; rejectAll(): void; confirmErrorMessage(): void };

  static get properties() {
    return {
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
      isSslConfirmed: { type: Boolean },
      confirm_dialog_allowed: { type: Boolean },
      storno_dialog_allowed: { type: Boolean },
      loyalty_dialog_allowed: { type: Boolean },
    };
  }

  static get styles() {
    return [
      unsafeCSS(spinnerCss),
      css`
        :host {
          display: flex;
          flex-direction: column;
          gap: 0.5rem;
          height: 100%;
          padding: 1rem;
          box-sizing: border-box;
        }
        [hidden] {
          display: none !important;
        }
        .header {
          display: flex;
          align-items: center;
          gap: 0.5rem;
        }
        #title {
          flex: 1;
          margin: 0;
          font-size: var(--lumo-font-size-xl);
        }
        #infoIconLayout vaadin-icon {
          color: var(--soft-red-color, #e53935);
        }
        .notes {
          color: var(--soft-red-color, #e53935);
          font-size: var(--lumo-font-size-s);
        }
        #actionLayout {
          flex: 1;
          min-height: 0;
          padding: 0;
          align-items: center;
        }
        #actionLayout > vaadin-icon {
          width: 6rem;
          height: 6rem;
          margin: auto;
        }
        #positionGrid {
          flex: 1;
          width: 100%;
          min-height: 16rem;
        }
        #footerLayout {
          width: 100%;
          justify-content: space-between;
          align-items: center;
        }
        #itemsCountLayout {
          align-items: center;
        }
        .buttons {
          display: flex;
          gap: 0.5rem;
          justify-content: flex-end;
          flex-wrap: wrap;
        }
      `,
    ];
  }

  constructor() {
    super();
    this.current_status = '';
    this.weight_verify_text = '';
    this.error_message = '';
    this.payment_errors_count = 0;
  }

  render() {
    const notes = [
      this.isSslConfirmed === false ? 'Нет SSL-сертификата кассы: изменение чека недоступно' : '',
      this.weight_verify_needed && this.weight_verify_text ? `Ошибка веса: ${this.weight_verify_text}` : '',
      this.current_status === 'PAYMENT' && this.payment_errors_count > 0
        ? `Ошибок оплаты: ${this.payment_errors_count}`
        : '',
      ['SCO_ERROR', 'MESSAGE_TO_CONSULTANT'].includes(this.current_status) ? this.error_message : '',
    ].filter((n) => n);
    return html`
      <div class="header">
        <h2 id="title"></h2>
        <vaadin-horizontal-layout id="infoIconLayout">
          ${this.age_verify_needed ? html`<vaadin-icon src="${ICONS}age.svg" title="Проверка возраста"></vaadin-icon>` : ''}
          ${this.visual_verify_needed ? html`<vaadin-icon src="${ICONS}eye.svg" title="Визуальная проверка"></vaadin-icon>` : ''}
          ${this.weight_verify_needed ? html`<vaadin-icon src="${ICONS}weight.svg" title="Ошибка веса"></vaadin-icon>` : ''}
          ${this.discount_verify_needed ? html`<vaadin-icon src="${ICONS}discount.svg" title="Проверка скидки"></vaadin-icon>` : ''}
          ${this.customer_edit_verify_needed
            ? html`<vaadin-icon src="${ICONS}exclamation.svg" title="Изменение покупателя"></vaadin-icon>`
            : ''}
        </vaadin-horizontal-layout>
        <vaadin-button id="cancelButton"></vaadin-button>
      </div>
      <div class="notes" ?hidden=${notes.length === 0}>${notes.join('. ')}</div>
      <vaadin-details id="videoDetails"></vaadin-details>
      <vaadin-vertical-layout id="actionLayout"></vaadin-vertical-layout>
      <div id="helpDiv"></div>
      <div class="buttons">
        <span ?hidden=${this.current_status !== 'MESSAGE_TO_CONSULTANT'}>
          <vaadin-button id="acceptLoyaltyErrorBtn" @click=${this.onConfirmErrorMessage}>Подтвердить сообщение</vaadin-button>
        </span>
        <span ?hidden=${!this.active_purchase}>
          <vaadin-button id="rejectAllPositionBtn" theme="error" @click=${this.onRejectAll}>Отменить чек</vaadin-button>
        </span>
        <span ?hidden=${!this.check_need_to_be_confirmed}>
          <vaadin-button id="acceptAllPositionBtn" theme="primary" @click=${this.onConfirmAll}>Подтвердить</vaadin-button>
        </span>
      </div>
    `;
  }

  private onConfirmAll() {
    if (!this.confirm_dialog_allowed || window.confirm('Подтвердить все проверки?')) {
      this.$server.confirmAll();
    }
  }

  private onRejectAll() {
    if (!this.storno_dialog_allowed || window.confirm('Отменить чек?')) {
      this.$server.rejectAll();
    }
  }

  private onConfirmErrorMessage() {
    if (!this.loyalty_dialog_allowed || window.confirm('Подтвердить сообщение?')) {
      this.$server.confirmErrorMessage();
    }
  }
}

customElements.define('document-info-grid', DocumentInfoGrid);
