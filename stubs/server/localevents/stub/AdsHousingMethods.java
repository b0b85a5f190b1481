/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): Ads and Housing.
 */
package localevents.stub;

final class AdsHousingMethods {

	private AdsHousingMethods() {}

	static void register(StubServer s) {
	}
}
