#!/usr/bin/env bash
# STAND-IN for a self-checkout register's camera (an RTSP source), which cannot be had here.
# Serves an H.264 test picture (ffmpeg's lavfi testsrc, made once into a clip, looped) over RTSP
# with VLC (Debian: vlc-bin vlc-plugin-base). Put the printed URL into the register's settings (RTSP URL).
# The clip repeats with --input-repeat: --loop restarts the stream, which ends the RTSP session of ffmpeg.
#   stubs/camera.sh [host=127.0.0.1] [port=8554] [path=camera]   -> rtsp://host:port/path
# RTP goes over UDP (VLC's RTSP server offers no TCP interleaving; ffmpeg's tcp+udp falls back to it).
# VLC refuses to run as root, so as root it runs as the user nobody.
set -euo pipefail
host=${1:-127.0.0.1} port=${2:-8554} path=${3:-camera}
clip=${CAMERA_CLIP:-/tmp/camera-testsrc.mp4}
if [ ! -s "$clip" ]; then
    ffmpeg -hide_banner -loglevel error -y -f lavfi -i testsrc=size=640x360:rate=25 -t 10 \
        -c:v libx264 -profile:v baseline -pix_fmt yuv420p -g 25 -bf 0 "$clip.tmp.mp4"
    chmod 644 "$clip.tmp.mp4" && mv "$clip.tmp.mp4" "$clip"
fi
as=()
[ "$(id -u)" = 0 ] && as=(runuser -u nobody --)
echo "rtsp://$host:$port/$path"
exec "${as[@]}" env HOME=/tmp cvlc -q --no-audio --input-repeat=65535 "$clip" \
    --sout "#rtp{sdp=rtsp://$host:$port/$path}" --sout-keep
