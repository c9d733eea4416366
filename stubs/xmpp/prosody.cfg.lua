-- Prosody configuration of the MyHappy XMPP server stand-in (the app's chat server at
-- api.chatapp.example:5111, domain chatapp.example). stubs/xmpp/setup.sh copies it next to the
-- data, certificate and log under /var/lib/myhappy-xmpp and starts prosody with it.

data_path = "/var/lib/myhappy-xmpp/data"
plugin_paths = { "/var/lib/myhappy-xmpp/plugins" }
pidfile = "/var/lib/myhappy-xmpp/prosody.pid"
log = { info = "/var/lib/myhappy-xmpp/prosody.log" }

-- Clients only: STARTTLS on port 5111, required before authentication and registration.
c2s_ports = { 5111 }
c2s_interfaces = { "127.0.0.1" }
c2s_require_encryption = true
modules_disabled = { "s2s"; "s2s_auth_certs" }
ssl = {
	certificate = "/var/lib/myhappy-xmpp/certs/chatapp.example.crt";
	key = "/var/lib/myhappy-xmpp/certs/chatapp.example.key";
}

-- The app registers its account in-band (XEP-0077) before each login; PLAIN or SCRAM-SHA-1 over TLS.
allow_registration = true
authentication = "internal_hashed"
storage = "internal"

-- No welcome or announcement messages: the app reads every message body as JSON.
-- offline (XEP-0160) is loaded by prosody itself; receipts (XEP-0184) and chat states pass through.
modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "register";
	"carbons"; "ping"; "time"; "version"; "uptime";
}

VirtualHost "chatapp.example"

-- Group chats: rooms are made by the first join and usable at once (the app never configures them).
Component "conference.chatapp.example" "muc"
	modules_enabled = { "muc_occupant_id_first" }
	muc_room_locking = false
	muc_room_default_public = true
	muc_room_default_persistent = true
	muc_room_default_public_jids = true
	muc_room_default_members_only = false
	muc_room_default_moderated = false
