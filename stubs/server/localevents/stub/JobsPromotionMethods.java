/*
 * Part of the stand-in for the app's SOAP backend (see StubServer): Jobs and Promotions.
 */
package localevents.stub;

final class JobsPromotionMethods {

	private JobsPromotionMethods() {}

	static void register(StubServer s) {
	}
}
