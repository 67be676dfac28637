import { type ReactElement } from 'react';
import { ReactAdapterElement } from 'Frontend/generated/flow/ReactAdapter';

// RemoteControlEmpty: placeholder when no register is waiting for confirmation.
class RemoteControlEmptyElement extends ReactAdapterElement {
  protected override render(): ReactElement | null {
    return (
      <div
        className="remote-control-empty"
        style={{ display: 'flex', flexDirection: 'column', alignItems: 'center', justifyContent: 'center', gap: 'var(--lumo-space-s)', padding: 'var(--lumo-space-xl)', width: '100%' }}
      >
        <img src="themes/myapp/icons/success.svg" alt="" />
        <span>Нет касс, ожидающих подтверждения</span>
      </div>
    );
  }
}

customElements.define('remote-control-empty-content', RemoteControlEmptyElement);
