#!/usr/bin/env bash
# Stand-in server: makes its TLS key pair (one certificate, a SAN per host in stubs/server/hosts) and the
# trust store the app's JVM is given; usage: certs.sh <out dir>. Kept until the hosts file changes.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$1
pass=changeit
mkdir -p "$out"
if [ -f "$out/truststore.p12" ] && [ "$out/truststore.p12" -nt "$here/hosts" ]; then
  exit 0
fi
rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/stand-in.pem"
san=$(grep -v '^#' "$here/hosts" | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
  -ext "SAN=$san" -keystore "$out/keystore.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" 2>/dev/null
keytool -exportcert -rfc -alias stand-in -keystore "$out/keystore.p12" -storepass "$pass" -file "$out/stand-in.pem" 2>/dev/null
keytool -importcert -noprompt -alias stand-in -file "$out/stand-in.pem" -keystore "$out/truststore.p12.tmp" \
  -storetype PKCS12 -storepass "$pass" 2>/dev/null
mv "$out/truststore.p12.tmp" "$out/truststore.p12"
