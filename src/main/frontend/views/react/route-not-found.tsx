import { type ReactElement } from 'react';
import { ReactAdapterElement } from 'Frontend/generated/flow/ReactAdapter';

// RouteNotFoundView (404).
class RouteNotFoundElement extends ReactAdapterElement {
  protected override render(): ReactElement | null {
    return (
      <div
        className="error-view route-not-found-view"
        style={{ display: 'flex', flexDirection: 'column', alignItems: 'center', padding: 'var(--lumo-space-xl)' }}
      >
        <h2>404</h2>
        <p>Страница не найдена</p>
        <a href="./">На главную</a>
      </div>
    );
  }
}

customElements.define('route-not-found-view', RouteNotFoundElement);
