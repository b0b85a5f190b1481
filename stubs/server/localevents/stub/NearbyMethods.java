/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): Nearby places.
 */
package localevents.stub;

final class NearbyMethods {

	private NearbyMethods() {}

	static void register(StubServer s) {
	}
}
