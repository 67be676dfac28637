import { type ReactElement } from 'react';
import { ReactAdapterElement } from 'Frontend/generated/flow/ReactAdapter';

// NoVideoLayout: shown in the confirm dialog when the register has no camera stream.
class NoVideoLayoutElement extends ReactAdapterElement {
  protected override render(): ReactElement | null {
    return (
      <div
        className="no-video-layout"
        style={{ display: 'flex', flexDirection: 'column', alignItems: 'center', justifyContent: 'center', gap: 'var(--lumo-space-s)', padding: 'var(--lumo-space-l)' }}
      >
        <img src="themes/myapp/icons/camera.svg" alt="" />
        <span>Видео с камеры недоступно</span>
      </div>
    );
  }
}

customElements.define('no-video-layout', NoVideoLayoutElement);
