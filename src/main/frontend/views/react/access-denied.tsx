import { type ReactElement } from 'react';
import { ReactAdapterElement } from 'Frontend/generated/flow/ReactAdapter';

// AccessDeniedView (403).
class AccessDeniedElement extends ReactAdapterElement {
  protected override render(): ReactElement | null {
    return (
      <div
        className="error-view access-denied-view"
        style={{ display: 'flex', flexDirection: 'column', alignItems: 'center', padding: 'var(--lumo-space-xl)' }}
      >
        <h2>403</h2>
        <p>Доступ запрещён</p>
        <p>У вас нет прав для просмотра этой страницы.</p>
        <a href="./">На главную</a>
      </div>
    );
  }
}

customElements.define('access-denied-view', AccessDeniedElement);
