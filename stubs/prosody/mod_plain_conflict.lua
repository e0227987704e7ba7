-- The app's XMPP library (smack 3.2.1) takes a stream error's condition from its last child, so
-- the <text/> that prosody adds after <conflict/> hides that the account logged in elsewhere:
-- send the condition alone.
module:hook("pre-session-close", function (event)
	if type(event.reason) == "table" and event.reason.condition == "conflict" then
		event.reason = "conflict";
	end
end);
