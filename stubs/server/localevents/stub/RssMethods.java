/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): RSS news.
 */
package localevents.stub;

final class RssMethods {

	private RssMethods() {}

	static void register(StubServer s) {
	}
}
