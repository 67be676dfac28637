// Custom iconset "custom-iconset" for the Java enum su.obvaza.sco.view.components.Iconset,
// whose icons are created as new Icon("custom-iconset", "<name>") -> <vaadin-icon icon="custom-iconset:<name>">.
// Placeholder art: simple 24x24 shapes.
import { Iconset } from '@vaadin/icon/vaadin-iconset.js';

const logo = (c: string) =>
  `<circle cx="12" cy="12" r="11" fill="${c}"/><path d="M7 12l3 3 7-7" fill="none" stroke="#fff" stroke-width="2.5"/>`;
const refresh = (c: string) => `<path fill="${c}" d="M12 4a8 8 0 1 0 8 8h-2a6 6 0 1 1-6-6v3l4-4-4-4z"/>`;
const settings = (c: string) =>
  `<circle cx="12" cy="12" r="7" fill="none" stroke="${c}" stroke-width="4" stroke-dasharray="3 2.5"/><circle cx="12" cy="12" r="3" fill="${c}"/>`;

const icons: Record<string, string> = {
  logout_icon_black: '<path fill="#000" d="M10 4H4v16h6v-2H6V6h4zM15 7l-1.4 1.4 2.6 2.6H8v2h8.2l-2.6 2.6L15 17l5-5z"/>',
  refresh_icon: refresh('currentColor'),
  refresh_icon_black: refresh('#000'),
  app_logo: logo('#e30613'),
  app_logo_white: logo('#fff'),
  app_logo_black: logo('#000'),
  obvaza_logo: '<rect x="2" y="2" width="20" height="20" rx="4" fill="#1e3a5f"/><circle cx="12" cy="12" r="5" fill="#fff"/>',
  settings_icon: settings('currentColor'),
  settings_icon_black: settings('#000'),
  trash: '<path fill="currentColor" d="M8 4V3h8v1h4v2H4V4zM6 8h12l-1 13H7z"/>',
};

const template = document.createElement('template');
template.innerHTML = `<svg xmlns="http://www.w3.org/2000/svg"><defs>${Object.entries(icons)
  .map(([name, body]) => `<g id="custom-iconset:${name}">${body}</g>`)
  .join('')}</defs></svg>`;

Iconset.register('custom-iconset', 24, template);
