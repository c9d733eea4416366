-- Prosody module of the MyHappy XMPP server stand-in (conference.chatapp.example): in a group message it puts
-- the room's occupant-id element (XEP-0421, added by prosody's MUC) before the sender's own elements. The app's
-- group listener expects exactly one element from the room first: it reads the chat state or notice at index 1
-- and the user it names at index 2.
local xmlns_occupant_id = "urn:xmpp:occupant-id:0";

module:hook("muc-occupant-groupchat", function (event)
	local stanza = event.stanza;
	local occupant_id = stanza:get_child("occupant-id", xmlns_occupant_id);
	if occupant_id then
		stanza:remove_children("occupant-id", xmlns_occupant_id);
		table.insert(stanza, 1, occupant_id);
		table.insert(stanza.tags, 1, occupant_id);
	end
end, -1);
