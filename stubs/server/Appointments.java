// Stands in for the salon's web service: appointment requests, their status and responses, last-minute bookings.
package server;

class Appointments {

	static void register(final SalonServer s) {
	}
}
