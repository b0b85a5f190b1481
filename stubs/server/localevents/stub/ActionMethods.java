/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): the actions on an item (wishlist, comments, reports).
 */
package localevents.stub;

final class ActionMethods {

	private ActionMethods() {}

	static void register(StubServer s) {
	}
}
