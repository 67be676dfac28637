// <licence-settings-layout>: route "licence" (LicenceSettingsLayout).
// The Java side configures upload and shopsWithFeaturesGrid, adds its save/cancel buttons to root,
// and calls setLicenceInfo(hardwareId, featuresCount, expirationDate, lastBuildDate, featureEndDate, shops).
import { LitElement, css, html } from 'lit';
import '@vaadin/vertical-layout/vaadin-vertical-layout.js';
import '@vaadin/upload/vaadin-upload.js';
import '@vaadin/grid/vaadin-grid.js';

class LicenceSettingsLayout extends LitElement {
  declare hardwareId: string;
  declare featuresCount: string;
  declare expirationDate: string;
  declare lastBuildDate: string;
  declare featureEndDate: string;
  declare availableShops: string;

  static get properties() {
    return {
      hardwareId: { type: String },
      featuresCount: { type: String },
      expirationDate: { type: String },
      lastBuildDate: { type: String },
      featureEndDate: { type: String },
      availableShops: { type: String },
    };
  }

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
      .info {
        display: grid;
        grid-template-columns: max-content 1fr;
        gap: 0.25rem 1rem;
      }
      .info span:nth-child(odd) {
        color: var(--lumo-secondary-text-color);
      }
      #shopsWithFeaturesGrid {
        flex: 1;
        min-height: 20rem;
      }
      #root {
        padding: 0;
      }
    `;
  }

  constructor() {
    super();
    this.hardwareId = '';
    this.featuresCount = '';
    this.expirationDate = '';
    this.lastBuildDate = '';
    this.featureEndDate = '';
    this.availableShops = '';
  }

  setLicenceInfo(
    hardwareId: string,
    featuresCount: string,
    expirationDate: string,
    lastBuildDate: string,
    featureEndDate: string,
    availableShops: string,
  ) {
    this.hardwareId = hardwareId;
    this.featuresCount = featuresCount;
    this.expirationDate = expirationDate;
    this.lastBuildDate = lastBuildDate;
    this.featureEndDate = featureEndDate;
    this.availableShops = availableShops;
  }

  render() {
    return html`
      <div class="info">
        <span>Идентификатор оборудования</span><span>${this.hardwareId}</span>
        <span>Всего лицензий</span><span>${this.featuresCount}</span>
        <span>Срок действия файла лицензии</span><span>${this.expirationDate}</span>
        <span>Дата последней сборки</span><span>${this.lastBuildDate}</span>
        <span>Окончание лицензий</span><span>${this.featureEndDate}</span>
        <span>Магазины с лицензией</span><span>${this.availableShops}</span>
      </div>
      <vaadin-upload id="upload" max-files="1"></vaadin-upload>
      <vaadin-grid id="shopsWithFeaturesGrid"></vaadin-grid>
      <vaadin-vertical-layout id="root"></vaadin-vertical-layout>
    `;
  }
}

customElements.define('licence-settings-layout', LicenceSettingsLayout);
