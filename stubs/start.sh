#!/bin/bash
# Starts the servers the app talks to (run as root; safe to run again): the REST backend stand-in of
# stubs/backend (HTTP :80, HTTPS :443 for every name in stubs/hosts) and, when present, the XMPP server of
# stubs/xmpp/setup.sh. Both certificates go into one trust store for the test JVM:
#   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=/var/lib/myhappy-stubs/truststore.jks
#   -Djavax.net.ssl.trustStorePassword=changeit
# Backend data: /var/lib/myhappy-stubs/backend (state.json and uploaded files); log with the SMS lines
# ("SMS to +40722123456: code 123456"): /var/lib/myhappy-stubs/backend.log. "--fresh" wipes the backend data and the XMPP accounts first.
set -e
cd "$(dirname "$0")/.."
S=/var/lib/myhappy-stubs
TS=$S/truststore.jks
mkdir -p $S
[ "$1" = "--fresh" ] && rm -rf $S/backend /var/lib/myhappy-xmpp/data

# Stand-in for the device's connectivity check (utils.InternetConnection pings 8.8.8.8 with /system/bin/ping): the
# address is put on this machine's loopback, so the ping never leaves it, and only then is /system/bin/ping made.
ip route get 8.8.8.8 | grep -q '^local' || ip addr add 8.8.8.8/32 dev lo || true
if ip route get 8.8.8.8 | grep -q '^local'; then mkdir -p /system/bin && ln -sf "$(command -v ping)" /system/bin/ping; fi

# Stop the backend started by an earlier run.
if [ -s $S/backend.pid ]; then
  OLD=$(cat $S/backend.pid)
  if kill -0 "$OLD" 2>/dev/null && grep -q Backend /proc/$OLD/cmdline; then
    kill "$OLD"
    for i in $(seq 50); do kill -0 "$OLD" 2>/dev/null || break; sleep 0.2; done
  fi
  rm -f $S/backend.pid
fi

# Certificate for every host name of stubs/hosts, made once (again when the names change).
SAN=$(awk '!/^#/ {for (i = 2; i <= NF; i++) if ($i != "localhost") printf "dns:%s,", $i}' stubs/hosts)
SAN=${SAN%,}
if [ ! -s $S/backend.p12 ] || [ "$(cat $S/backend.san 2>/dev/null)" != "$SAN" ]; then
  rm -f $S/backend.p12
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.chatapp.example, O=MyHappy stubs" \
    -ext "SAN=$SAN" -keystore $S/backend.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  echo "$SAN" > $S/backend.san
fi
keytool -exportcert -rfc -alias backend -keystore $S/backend.p12 -storepass changeit -file $S/backend.crt >/dev/null 2>&1

rm -rf $S/backend-classes
javac -nowarn -encoding UTF-8 -d $S/backend-classes stubs/backend/*.java
nohup java -cp $S/backend-classes Backend $S/backend stubs/backend/seed.json $S/backend.p12 changeit > $S/backend.log 2>&1 &
echo $! > $S/backend.pid
for i in $(seq 100); do
  if curl -s -o /dev/null http://127.0.0.1/api/v1/settings && curl -s -o /dev/null --cacert $S/backend.crt \
       --resolve api.chatapp.example:443:127.0.0.1 https://api.chatapp.example/api/v1/settings; then
    echo "backend listening on :80 and :443 (log $S/backend.log)"
    break
  fi
  if [ $i = 100 ] || ! kill -0 "$(cat $S/backend.pid)" 2>/dev/null; then
    echo "backend did not start; see $S/backend.log" >&2; tail -20 $S/backend.log >&2; exit 1
  fi
  sleep 0.2
done

# The one trust store: alias backend, and alias xmpp for the XMPP server's certificate. Both are (re-)imported after
# stubs/xmpp/setup.sh has run, so it does not matter which script touches the store first.
trust() {
  keytool -delete -alias $1 -keystore $TS -storepass changeit >/dev/null 2>&1 || true
  keytool -importcert -noprompt -alias $1 -file $2 -keystore $TS -storetype JKS -storepass changeit >/dev/null 2>&1
}
XMPP=0
[ -f stubs/xmpp/setup.sh ] && { bash stubs/xmpp/setup.sh || XMPP=$?; }
trust backend $S/backend.crt
XCRT=/var/lib/myhappy-xmpp/certs/chatapp.example.crt
[ -s $XCRT ] && trust xmpp $XCRT
chmod 644 $TS
echo "trust store $TS: $(keytool -list -keystore $TS -storepass changeit 2>/dev/null | grep -c trustedCertEntry) certificates"
exit $XMPP
