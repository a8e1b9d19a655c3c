#!/usr/bin/env bash
# Starts the app: the stand-in backend (stubs/backend) on 127.0.0.1, then the app in Robolectric from its
# launcher intent (src/test/java/com/solrerel/voice/AppStart.java). Each screen reached is saved as
# target/screens/NN-<Class>.png and its class printed ("SCREEN ...").
set -euo pipefail
cd "$(dirname "$0")/.."
${MVN:-mvn} -q -B -ntp test-compile
rm -rf target/screens && mkdir -p target/screens   # only this run's screens (old NN- files stayed beside the new)
port=${BACKEND_PORT:-8080}
java -cp target/classes backend.Backend "$port" "${LINK_PORT:-8978}" > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend' EXIT
sleep 2
${MVN:-mvn} -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dbackend.port="$port" \
  -Dbackend.log="$PWD/target/backend.log" | grep -E 'SCREEN|WALK|Tests run|FAIL|ERROR' || true
ls target/screens
