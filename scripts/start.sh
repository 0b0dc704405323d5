#!/usr/bin/env bash
# README's start: the server and camera stand-ins on this machine, then the app in Robolectric.
# Usage: bash scripts/start.sh [clicks], e.g. tv_login_login,tv_start,tv_save,tv_all
set -euo pipefail
cd "$(dirname "$0")/.."
run=target/run; mkdir -p $run
python3 stubs/server.py 8765 demo_user YOUR_PASSWORD $run/uploads > $run/server.log 2>&1 & server=$!
python3 stubs/camera.py $run/dev > $run/camera.log 2>&1 & camera=$!
trap 'kill $server $camera 2>/dev/null' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dclicks="${1:-}" \
  -Dhd.base.url=http://127.0.0.1:8765/ -Dserial.dir=$PWD/$run/dev
echo "screenshot: target/screen.png; uploads: $run/uploads"
