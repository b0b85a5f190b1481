/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): settings and contact us.
 */
package localevents.stub;

final class SettingsMethods {

	private SettingsMethods() {}

	static void register(StubServer s) {
	}
}
