#!/bin/sh
# Builds libEvdenexNetLink.so (the native TCP link of network/NetWorkerService) for this machine.
# usage: build.sh [output dir]   (default: target/native under the repo root)
# Load it with -Djava.library.path=<output dir> (System.loadLibrary("EvdenexNetLink")).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
OUT=${1:-$HERE/../../../target/native}
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$OUT"
gcc -O2 -Wall -Wextra -fPIC -shared \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$OUT/libEvdenexNetLink.so" "$HERE/evdenex_netlink.c" -lpthread
echo "$OUT/libEvdenexNetLink.so"
