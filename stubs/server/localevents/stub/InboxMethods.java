/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): wishlist, browsing history and the inbox.
 */
package localevents.stub;

final class InboxMethods {

	private InboxMethods() {}

	static void register(StubServer s) {
	}
}
