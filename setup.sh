#!/usr/bin/env bash
# Installs the Debian packages the build calls (aapt, Android's framework resources, unzip),
# skipped when they are already there.
set -euo pipefail
if [ -x /usr/bin/aapt ] && [ -f /usr/share/android-framework-res/framework-res.apk ] && command -v unzip >/dev/null; then
  exit 0
fi
SUDO=""
[ "$(id -u)" -eq 0 ] || SUDO="sudo"
$SUDO apt-get update -qq
$SUDO apt-get install -y -qq aapt android-framework-res unzip
