import { type ReactElement } from 'react';
import { ReactAdapterElement, type RenderHooks } from 'Frontend/generated/flow/ReactAdapter';

// RemoteCashControlView (/remote-control): lays out the cards (or the empty
// placeholder) the Java side puts into the "flowContent" slot.
class RemoteControlViewElement extends ReactAdapterElement {
  protected override render(hooks: RenderHooks): ReactElement | null {
    const content = hooks.useContent('flowContent');
    return (
      <div
        className="remote-control-view"
        style={{
          display: 'flex',
          flexWrap: 'wrap',
          alignContent: 'flex-start',
          gap: 'var(--lumo-space-m)',
          padding: 'var(--lumo-space-m)',
          boxSizing: 'border-box',
          width: '100%',
        }}
      >
        {content}
      </div>
    );
  }
}

customElements.define('remote-control-view', RemoteControlViewElement);
