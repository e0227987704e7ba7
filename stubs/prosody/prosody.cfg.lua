-- XMPP server for the app's chat (Debian's prosody), started by stubs/start, not as the system service.
-- stubs/start sets XMPP_IP (the address server.example resolves to) and XMPP_ROOT (the project).
-- Accounts (plain passwords) and chat rooms are written into target/prosody by the backend stand-in
-- (stubs/backend/api_xmpp.py), which prosody's internal storage reads when they are used.
run_as_root = true
interfaces = { ENV_XMPP_IP }
c2s_ports = { 5222 }
data_path = ENV_XMPP_ROOT .. "/target/prosody"
certificates = ENV_XMPP_ROOT .. "/target/prosody"   -- no TLS: no certificates there
plugin_paths = { ENV_XMPP_ROOT .. "/stubs/prosody" }
log = { { levels = { min = "info" }, to = "console" } }

modules_enabled = { "roster", "saslauth", "disco", "vcard", "ping", "private", "plain_conflict" }
modules_disabled = { "s2s", "s2s_auth_certs" }
authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "server.example"

Component "conference.server.example" "muc"
