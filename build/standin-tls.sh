#!/usr/bin/env bash
# build/standin-tls.sh OUT_DIR HOST... : the HTTPS stand-ins' key and certificate for this test run, made
# anew by keytool (OUT_DIR/standin-tls.p12), and a trust store holding that certificate
# (OUT_DIR/standin-trust.p12), which surefire gives the test JVM from its start.
set -euo pipefail
out=$1; shift
keytool=keytool; command -v keytool >/dev/null || keytool="$JAVA_HOME/bin/keytool"
san=$(printf 'dns:%s,' "$@"); san=${san%,}
mkdir -p "$out"
rm -f "$out/standin-tls.p12" "$out/standin-trust.p12" "$out/standin.crt"
"$keytool" -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 7 -dname CN=standin \
  -ext "SAN=$san" -keystore "$out/standin-tls.p12" -storetype PKCS12 -storepass standin -keypass standin
"$keytool" -exportcert -alias standin -keystore "$out/standin-tls.p12" -storepass standin -file "$out/standin.crt"
"$keytool" -importcert -noprompt -alias standin -file "$out/standin.crt" -keystore "$out/standin-trust.p12" \
  -storetype PKCS12 -storepass standin
