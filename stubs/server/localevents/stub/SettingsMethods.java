/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): settings and contact us. The settings
 * screens are local to the device and only log their views (logViewPage, in StartMethods); contact us sends
 * a message of a chosen type to the service, which keeps it with the sender.
 */
package localevents.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localevents.stub.StubServer.Fault;

final class SettingsMethods {

	/** The message types of the client's contactus_messge_type_index; 0 is its "choose a subject" row. */
	static final List<String> MESSAGE_TYPES = Arrays.asList("1", "2", "3", "4");

	private SettingsMethods() {}

	static void register(StubServer s) {
		List<Map<String, String>> systemMessages = new ArrayList<>();

		// Only a signed-up user can write; a message needs text and one of the types.
		s.on("addSystemMessage", r -> {
			Map<String, String> user = s.user(r);
			if (user == null || !user.get("EMAIL").equalsIgnoreCase(r.get("pUsername").trim()))
				throw new Fault("ZALREREN_E01_USER_INVALID");
			if (r.get("pMessage").trim().isEmpty() || !MESSAGE_TYPES.contains(r.get("pMessageType").trim()))
				throw new Fault("ZALREREN_E02_ERROR_ADD_RECORD");
			Map<String, String> m = new HashMap<>(r.p);
			m.put("GUID", user.get("GUID"));
			m.put("RECEIVED", new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date()));
			systemMessages.add(m);
			return StubServer.msg("1");
		});
	}
}
