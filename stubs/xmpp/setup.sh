#!/bin/bash
# Sets up and starts the MyHappy XMPP server stand-in: Debian's prosody with stubs/xmpp/prosody.cfg.lua
# (domain chatapp.example, clients on 127.0.0.1:5111 with STARTTLS required, in-band registration,
# group chats at conference.chatapp.example). Run as root; safe to run again (restarts prosody).
# Needs the Debian packages prosody, openssl and a JDK (keytool).
# Makes once, under /var/lib/myhappy-xmpp: a self-signed certificate for chatapp.example,
# api.chatapp.example and conference.chatapp.example; and each run the trust store holding it,
# /var/lib/myhappy-xmpp/truststore.jks (password changeit), for -Djavax.net.ssl.trustStore=...
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
BASE=/var/lib/myhappy-xmpp
CFG=$BASE/prosody.cfg.lua
PORT=5111

mkdir -p $BASE/data $BASE/certs
if [ ! -s $BASE/certs/chatapp.example.crt ] || [ ! -s $BASE/certs/chatapp.example.key ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=chatapp.example" \
    -addext "subjectAltName=DNS:chatapp.example,DNS:api.chatapp.example,DNS:conference.chatapp.example" \
    -keyout $BASE/certs/chatapp.example.key -out $BASE/certs/chatapp.example.crt 2>/dev/null
fi
rm -f $BASE/truststore.jks
keytool -importcert -noprompt -alias chatapp.example -file $BASE/certs/chatapp.example.crt \
  -keystore $BASE/truststore.jks -storetype JKS -storepass changeit >/dev/null 2>&1
chmod 644 $BASE/truststore.jks
install -m 644 "$HERE/prosody.cfg.lua" $CFG
install -D -m 644 "$HERE/mod_muc_occupant_id_first.lua" $BASE/plugins/mod_muc_occupant_id_first.lua
chown -R prosody:prosody $BASE/data
chown root:prosody $BASE $BASE/certs $BASE/certs/*
chmod 775 $BASE
chmod 750 $BASE/certs
chmod 640 $BASE/certs/chatapp.example.key

# Stop the server started by an earlier run.
if [ -s $BASE/prosody.pid ]; then
  OLD=$(cat $BASE/prosody.pid)
  if grep -q prosody /proc/"$OLD"/cmdline 2>/dev/null; then
    kill "$OLD"
    for i in $(seq 50); do kill -0 "$OLD" 2>/dev/null || break; sleep 0.2; done
  fi
  rm -f $BASE/prosody.pid
fi

# Started with no descriptor of the caller left open (no pipe of a CI log held by the daemon).
(for fd in $(ls /proc/$BASHPID/fd); do [ "$fd" -gt 2 ] && eval "exec $fd>&-"; done
 exec runuser -u prosody -- prosody -D --config $CFG) </dev/null >/dev/null 2>&1
for i in $(seq 100); do
  if [ -s $BASE/prosody.pid ] && (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
    echo "prosody listening on 127.0.0.1:$PORT (log $BASE/prosody.log)"
    exit 0
  fi
  sleep 0.2
done
echo "prosody did not start; see $BASE/prosody.log" >&2
tail -20 $BASE/prosody.log >&2
exit 1
