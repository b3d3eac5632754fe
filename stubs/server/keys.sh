#!/bin/sh
# Makes, if missing, <outdir>/server.jks (the stand-in server's key pair, see StubServer.java) and
# <outdir>/trust.jks (trusting its certificate), both with password changeit.
set -e
out=$1
[ -f "$out/server.jks" ] && [ -f "$out/trust.jks" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.jks" "$out/trust.jks"
keytool -genkeypair -keystore "$out/server.jks" -storepass changeit -alias server -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:more-apps.example,dns:apps-catalog.example,dns:wallpapers.example,dns:localhost,ip:127.0.0.1
keytool -exportcert -rfc -keystore "$out/server.jks" -storepass changeit -alias server -file "$out/server.pem"
keytool -importcert -noprompt -keystore "$out/trust.jks" -storepass changeit -alias server -file "$out/server.pem"
