// Stands in for the salon's web service: the client account: sign-in, registration, receipts, confirmed and past appointments, prescriptions, book online.
package server;

class Account {

	static void register(final SalonServer s) {
	}
}
