// Stands in for the salon's web service: the service menu, specials, galleries, events, videos.
package server;

class Modules {

	static void register(final SalonServer s) {
	}
}
