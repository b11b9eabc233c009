#!/bin/sh
# Stand-in for the vendor's servers: makes the backend stand-in's self-signed certificate (one name per
# line of the hosts file) and a trust store holding it. Made by the build, never committed.
# usage: make-certificate.sh OUT_DIR HOSTS_FILE
set -e
out=$1; hosts=$2
[ -f "$out/keystore.p12" ] && [ "$out/keystore.p12" -nt "$hosts" ] && exit 0
mkdir -p "$out"; rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/backend.crt"
san=$(awk 'NF >= 2 && $1 !~ /^#/ { printf "%sdns:%s", sep, $2; sep = "," }' "$hosts")
keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=backend stand-in" -ext "SAN=$san" \
  -storetype PKCS12 -keystore "$out/keystore.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$out/keystore.p12" -storepass changeit -file "$out/backend.crt"
keytool -importcert -noprompt -alias backend -file "$out/backend.crt" \
  -storetype PKCS12 -keystore "$out/truststore.p12" -storepass changeit
