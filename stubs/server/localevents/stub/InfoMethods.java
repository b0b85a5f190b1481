/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): local info, Today and people history.
 */
package localevents.stub;

final class InfoMethods {

	private InfoMethods() {}

	static void register(StubServer s) {
	}
}
