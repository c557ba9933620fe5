#!/usr/bin/env bash
# Self-signed certificate for open.shop.example and open.ys7.com: server key store + client trust store (PKCS12, password changeit).
set -euo pipefail
D=$1/tls
[ -f "$D/truststore.p12" ] && exit 0
mkdir -p "$D"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=open.shop.example" -ext "SAN=dns:open.shop.example,dns:open.ys7.com" \
  -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$D/server.p12" -storepass changeit -rfc -file "$D/server.pem"
keytool -importcert -noprompt -alias open.shop.example -file "$D/server.pem" \
  -keystore "$D/truststore.p12" -storetype PKCS12 -storepass changeit
