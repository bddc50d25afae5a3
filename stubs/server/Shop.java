// Stands in for the salon's web service: gift cards, the shop, orders and the payment gateways.
package server;

class Shop {

	static void register(final SalonServer s) {
	}
}
