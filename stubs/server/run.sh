#!/usr/bin/env bash
# Stand-in server: builds and starts it on 127.0.0.1:443 and :80 (needs root); `bash stubs/server/run.sh` runs it
# in the foreground. The build calls the steps one by one: prepare (key stores, compile), serve, wait (for "ready").
# The app's JVM then gets: -Djdk.net.hosts.file=stubs/server/hosts
#   -Djavax.net.ssl.trustStore=target/stub-server/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$(cd "$here/../.." && pwd)/target/stub-server

prepare() {
  bash "$here/certs.sh" "$out"
  rm -rf "$out/classes" "$out/ready"
  javac -nowarn -d "$out/classes" "$here"/src/*.java
}

serve() {
  exec java -cp "$out/classes" StubServer "$here/data" "$out"
}

wait_ready() {
  for _ in $(seq 300); do
    [ -f "$out/ready" ] && return 0
    sleep 0.1
  done
  echo "stand-in server did not start (is something else on ports 443/80? see its output above)" >&2
  return 1
}

case "${1:-all}" in
  prepare) prepare ;;
  serve) serve ;;
  wait) wait_ready ;;
  all) prepare && serve ;;
  *) echo "usage: $0 [prepare|serve|wait]" >&2; exit 2 ;;
esac
