import { type ReactElement, useEffect } from 'react';
import ReactPlayer from 'react-player';
import Hls from 'hls.js';
import { ReactAdapterElement, type RenderHooks } from 'Frontend/generated/flow/ReactAdapter';

(window as any).Hls = Hls; // react-player would load hls.js from a CDN unless window.Hls is there

// CustomHlsPlayer: plays the HLS stream that RtspToHlsRestreamService writes to
// <video dir>/{cashId}/{cashId}.m3u8; the video web server serves <video dir> as its root.
class HlsPlayerElement extends ReactAdapterElement {
  protected override render(hooks: RenderHooks): ReactElement | null {
    const [host] = hooks.useState<string>('host', '');
    const [port] = hooks.useState<string>('port', '');
    const [cashId] = hooks.useState<string>('cashId', '');
    const [playing] = hooks.useState<boolean>('playing', false);
    const stop = hooks.useCustomEvent('stop');

    // Player closed (element removed from the page, not just moved): tell the server.
    useEffect(() => () => {
      if (!this.isConnected) {
        stop();
      }
    }, []);

    if (!cashId) {
      return null;
    }

    const url = `http://${host || window.location.hostname}${port ? `:${port}` : ''}/${cashId}/${cashId}.m3u8`;
    // ffmpeg writes the first playlist seconds after the player opens (till then it is empty or missing),
    // and hls.js gives such a playlist up: ask for it again while the player is open.
    const retryPlaylist = (_event: unknown, data: any, hls: any) => {
      if (data?.fatal && String(data.details).startsWith('manifest')) {
        setTimeout(() => this.isConnected && hls.loadSource(url), 1000);
      }
    };

    return (
      <ReactPlayer
        className="hls-player"
        url={url}
        playing={playing}
        muted
        controls
        width="100%"
        height="100%"
        onError={retryPlaylist}
      />
    );
  }
}

customElements.define('custom-hls-player', HlsPlayerElement);
