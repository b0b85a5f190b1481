/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): the user's own posts and their copies.
 */
package localevents.stub;

final class MyPostsMethods {

	private MyPostsMethods() {}

	static void register(StubServer s) {
	}
}
