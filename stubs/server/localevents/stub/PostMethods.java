/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): the post store's list, detail and add rules shared by the six post categories (News and Events here).
 */
package localevents.stub;

final class PostMethods {

	private PostMethods() {}

	static void register(StubServer s) {
	}
}
