// Stands in for the salon's web service: loyalty punch cards, the scratch-off lottery, referrals and reviews.
package server;

class Rewards {

	static void register(final SalonServer s) {
	}
}
