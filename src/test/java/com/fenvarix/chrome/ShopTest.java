/*
 * Drives the gift card and shop screens under Robolectric against the in-process salon server,
 * checking both the screens and the server's giftcards, charges and orders rows for salon 161.
 * setUp pins the salon and the static Globals state before each test, and tearDown turns gateway
 * approval back off, so a test that needs a charge approved calls Shop.setApprove or
 * Stripe.setApprove itself while the others get declines. Many screens are built directly from the
 * Intent that a tap would send rather than reached from home, and newProcess nulls named statics
 * to rebuild a screen as it would be after a process restart. The server keeps its rows across
 * tests, so tests compare record counts taken before and after or read the newest row.
 */
package com.fenvarix.chrome;

import static com.fenvarix.chrome.Screens.next;
import static com.fenvarix.chrome.Screens.text;
import static com.fenvarix.chrome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.giftcards.GiftcardGive1;
import com.fenvarix.chrome.giftcards.GiftcardGive2;
import com.fenvarix.chrome.giftcards.GiftcardGlobals;
import com.fenvarix.chrome.giftcards.GiftcardMain;
import com.fenvarix.chrome.integration.BookLogin;
import com.fenvarix.chrome.integration.ConfirmAppts;
import com.fenvarix.chrome.products.CartList;
import com.fenvarix.chrome.products.Categories;
import com.fenvarix.chrome.products.ProductDescription;
import com.fenvarix.chrome.stripe.Stripe;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SalonServer;
import server.Shop;

/** Gift cards (hub, give and pay, my cards) and the shop (browse, cart, checkout, order history). */
@RunWith(SalonTestRunner.class)
public class ShopTest {
	/**
	 * The salon whose statics setUp installs and whose server records records() reads.
	 */
	static final int SALON = 161;

	@Before
	public void setUp() {
		// refreshStaticVariables is called after setting SALON_ID, so the URL statics are rebuilt
		// for this salon and any URL changed by an earlier test is restored.
		Globals.SALON_ID = SALON;
		Globals.refreshStaticVariables();
		// The payment method code that every checkout here runs with, unless a test sets its own;
		// bluefinAndStripeChargeTheFullAmount swaps in others.
		Globals.PAYMENT_METHOD = 1007;
		Globals.LOGIN_TYPE = 1;
		// The cart and the saved activity list are static, so without clearing them, items and
		// screens from one test would carry into the next.
		Globals.cartList.clear();
		Globals.savedActivities.clear();
	}

	@After
	public void tearDown() {
		// Resets approval to declining for both gateways and clears the card that the card scanner
		// returns, so neither leaks into the next test.
		Shop.setApprove(false);
		Stripe.setApprove(false);
		CardIOActivity.cardToReturn = null;
	}

	// ---------------------------------------------------------------- helpers

	private static List<Map<String, String>> records(String kind) {
		return SalonServer.start(SalonTestRunner.PORT).records(kind, SALON);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the dialog on screen ("" when it is a progress dialog or none). */
	private static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it has to be excluded by name; a dismissed dialog
		// also gives "", which is what lets waits pass only while an alert is on screen.
		return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()
				? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
	}

	private static void waitAlert(String part) throws Exception {
		waitFor(() -> alert().contains(part));
	}

	/**
	 * The latest dialog must be an AlertDialog, or the cast throws; idling runs the button's
	 * handler before the test checks.
	 */
	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static int rows(Activity a, int listId) {
		// The count is taken from the adapter, so rows that have not been laid out yet are still
		// counted.
		return ((AdapterView<?>) a.findViewById(listId)).getAdapter().getCount();
	}

	private static void tapRow(Activity a, int listId, int pos) {
		AbsListView l = (AbsListView) a.findViewById(listId);
		// The row view is made fresh with a null convertView and clicked with its position as the
		// id, so listeners that read either the view or the id see that row.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
	}

	/** Gift card form filled: value, recipient e-mail and delivery as given; then Next. */
	private static GiftcardGive2 give(GiftcardGive1 g1, String value, String rEmail, int delivery) throws Exception {
		// The design grid loads from a request; tapping index 1 picks the second design, whose
		// image the issued card records as gc_thank_you.png.
		waitFor(() -> rows(g1, R.id.gridview) > 0);
		tapRow(g1, R.id.gridview, 1);
		type(g1, R.id.name, "Jamie Carter");
		type(g1, R.id.email, "jamie.carter@mail.example");
		type(g1, R.id.recipientName, "Robin Lee");
		type(g1, R.id.recipientEmail, rEmail);
		type(g1, R.id.message, "Enjoy a day off");
		type(g1, R.id.giftcardValue, value);
		g1.findViewById(delivery).performClick();
		g1.findViewById(R.id.nextLayout).performClick();
		Intent i = shadowOf(g1).peekNextStartedActivity();
		// When the form refuses the input it starts nothing, and the method returns null so the
		// test can read the alert instead.
		return i == null ? null : (GiftcardGive2) next(g1);
	}

	private static void pay(GiftcardGive2 g2, String card, String expiry) {
		// Uses "123" as the card code for the usual three-digit case.
		pay(g2, card, expiry, "123");
	}

	private static void pay(GiftcardGive2 g2, String card, String expiry, String cvv) {
		type(g2, R.id.bName, "Jamie Carter");
		type(g2, R.id.bAddress, "12 Elm St");
		type(g2, R.id.bState, "PA");
		type(g2, R.id.bZip, "19064");
		type(g2, R.id.cardNum, card);
		type(g2, R.id.cardExpiry, expiry);
		type(g2, R.id.cardCode, cvv);
		// The billing fields and card fields are all filled before checkout, so only the card
		// arguments vary between calls.
		g2.findViewById(R.id.checkout_layout).performClick();
	}

	/** As in a new process: the named statics of the class are back to null. */
	private static void newProcess(Class<?> c, String... statics) throws Exception {
		// Reflection with setAccessible reaches private fields; set(null, null) works only for
		// static fields of reference type, since an instance field would need an object and a
		// primitive cannot hold null.
		for (String name : statics) {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	// ---------------------------------------------------------------- gift cards

	@Test
	public void giftCardHubAddsOnlyCodesTheSalonIssued() throws Exception {
		// A bare Activity serves as host for the preferences and as the screen from which
		// SpaHome.giftCards starts GiftcardMain.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Globals.savePreferences(home, "giftcard_url", "");
		// Begins with no saved gift cards, so the list checked below holds only what this test
		// adds.
		GiftcardGlobals.saveVouchersToGlobals(home, Arrays.<String>asList());
		SpaHome.giftCards(home);
		GiftcardMain main = next(home);
		// An unknown code is refused. The valid code is then added in lowercase, and the same code
		// again is reported as a duplicate; each pass waits for its own result alert.
		for (String code : new String[] { "GC-NOSUCH1", "gc-t3wx8r5d", "gc-t3wx8r5d" }) {
			main.findViewById(R.id.giftcard_add).performClick();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) shadowOf(d).getView()).setText(code);
			press(AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> alert().contains("invalid") || alert().contains("added"));
		}
		assertEquals("This gift card has already been added", alert());
		// The code is stored once, in the case it was typed.
		assertEquals(Arrays.asList("gc-t3wx8r5d"), GiftcardGlobals.getGiftcards(main));
		main.findViewById(R.id.giftcard_my).performClick();
		assertEquals("com.fenvarix.chrome.giftcards.GiftcardMy", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void givingAGiftCardIssuesItOnceTheCardIsApproved() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		SpaHome.giftCards(home);
		GiftcardMain main = next(home);
		main.findViewById(R.id.giftcard_give).performClick();
		GiftcardGive2 g2 = give((GiftcardGive1) next(main), "40", "robin@mail.example", R.id.deliver_email);
		assertTrue(text(g2).contains("Checkout Amount : $40.00"));
		// Taking the count first makes get(before) the card this purchase issues.
		int before = records("giftcards").size();
		Shop.setApprove(true);
		pay(g2, "4242424242424242", "12/2030");
		// Once the card is approved, the alert gives the new card's number, which must match the
		// code the server stored.
		waitAlert("gift certificate number is GC-");
		Map<String, String> card = records("giftcards").get(before);
		assertTrue(alert().contains(card.get("code")));
		assertEquals("Robin Lee|robin@mail.example|40.00|email|gc_thank_you.png",
				card.get("receiver_name") + "|" + card.get("receiver_email") + "|" + card.get("voucher_value") + "|"
						+ card.get("delivery_method") + "|" + card.get("image"));
	}

	@Test
	public void aDeclinedOrInvalidCardIssuesNothing() throws Exception {
		// Neither a declined nor an invalid attempt may add a gift card or a charge row.
		int cards = records("giftcards").size(), charges = records("charges").size();
		GiftcardGive2 g2 = give(Robolectric.buildActivity(GiftcardGive1.class).setup().get(), "25", "robin@mail.example", R.id.deliver_pickup);
		// Approval is still off from tearDown, so this good card is declined.
		pay(g2, "4242424242424242", "12/2030");
		waitAlert("declined");
		Shop.setApprove(true);
		// This number differs from the approved one only in its last digit and is reported as
		// invalid, even though the gateway now approves.
		pay(g2, "4242424242424241", "12/2030");
		waitAlert("The credit card number is invalid.");
		// A trailing letter in the expiry breaks the MM/YYYY format the form checks for.
		pay(g2, "4242424242424242", "12/2030x");
		waitAlert("MM/YYYY");
		assertEquals(cards, records("giftcards").size());
		assertEquals(charges, records("charges").size());
	}

	@Test
	public void theGiftCardFormChecksRecipientValueAndAddress() throws Exception {
		GiftcardGive1 g1 = Robolectric.buildActivity(GiftcardGive1.class).setup().get();
		// Each call returns null because the form starts nothing, and the alert names the first
		// field it rejected: a missing value, then a recipient email without a domain.
		assertEquals(null, give(g1, "", "robin@mail.example", R.id.deliver_email));
		assertEquals("Please enter the gift card value", alert());
		assertEquals(null, give(g1, "30", "robin@", R.id.deliver_email));
		assertEquals("Please enter a valid recipient email address", alert());
		// For mail delivery with an empty recipient email, the alert the form reports is the one
		// asking for the shipping address.
		assertEquals(null, give(g1, "30", "", R.id.deliver_mail));
		assertEquals("Please enter the shipping address", alert());
	}

	@Test
	public void theCheckoutGoesBackToTheFormInANewProcess() throws Exception {
		GiftcardGive2 g2 = give(Robolectric.buildActivity(GiftcardGive1.class).setup().get(), "25", "robin@mail.example", R.id.deliver_email);
		// Nulls the amounts the checkout screen keeps in statics; rebuilt from the same intent
		// with create() only, the screen finishes itself instead of showing a checkout with no
		// amounts.
		newProcess(GiftcardGive2.class, "discount", "amount", "discountedAmount", "shipping_cost");
		assertTrue(Robolectric.buildActivity(GiftcardGive2.class, g2.getIntent()).create().get().isFinishing());
	}

	@Test
	public void bluefinAndStripeChargeTheFullAmount() throws Exception {
		Shop.setApprove(true);
		Stripe.setApprove(true);
		// Each run holds a payment method code, an expiry in the form that method's fields take,
		// and the gateway name the charge row should show.
		Object[][] runs = { { 1012, "05-2030", "bluefin" }, { 1013, "05/2030", "stripe" } };
		for (Object[] run : runs) {
			Globals.PAYMENT_METHOD = (Integer) run[0];
			GiftcardGive2 g2 = give(Robolectric.buildActivity(GiftcardGive1.class).setup().get(), "19.97", "robin@mail.example", R.id.deliver_email);
			pay(g2, "4242424242424242", (String) run[1]);
			waitAlert("gift certificate number is");
			List<Map<String, String>> charges = records("charges");
			Map<String, String> last = charges.get(charges.size() - 1);
			// The charge row must hold the whole 19.97 with its used flag set to 1.
			assertEquals(run[2] + " 19.97 1", last.get("gateway") + " " + last.get("amount") + " " + last.get("used"));
		}
	}

	@Test
	public void aScannedCardFillsNumberExpiryAndCode() throws Exception {
		GiftcardGive2 g2 = give(Robolectric.buildActivity(GiftcardGive1.class).setup().get(), "25", "robin@mail.example", R.id.deliver_email);
		// The card the card-scan activity returns when it is built; its month 7 must show as
		// "07/2031" in the expiry field.
		CardIOActivity.cardToReturn = new CreditCard("4111111111111111", 7, 2031, "456", null);
		g2.findViewById(R.id.getCardInfo).performClick();
		Intent scan = shadowOf(g2).getNextStartedActivity();
		CardIOActivity io = Robolectric.buildActivity(CardIOActivity.class, scan).setup().get();
		shadowOf(g2).receiveResult(scan, shadowOf(io).getResultCode(), shadowOf(io).getResultIntent());
		assertEquals("4111111111111111 07/2031 456", shown(g2, R.id.cardNum) + " " + shown(g2, R.id.cardExpiry) + " " + shown(g2, R.id.cardCode));
	}

	@Test
	public void myGiftCardsShowsEachCardsValueAndDetails() throws Exception {
		GiftcardMain main = Robolectric.buildActivity(GiftcardMain.class).setup().get();
		GiftcardGlobals.saveVouchersToGlobals(main, Arrays.asList("GC-N7QK4M2P", "GC-T3WX8R5D"));
		main.findViewById(R.id.giftcard_my).performClick();
		Activity my = next(main);
		// Both saved codes are looked up, so the wait ends at two rows.
		waitFor(() -> rows(my, R.id.lv_reviews) == 2);
		ListView l = (ListView) my.findViewById(R.id.lv_reviews);
		android.view.View row = l.getAdapter().getView(1, null, l);
		assertEquals("$25.00", ((TextView) row.findViewById(R.id.value)).getText().toString());
		row.findViewById(R.id.moreInfo).performClick();
		Activity details = next(my);
		// replaceFirst with (?s) lets .*? cross line breaks and drops every line before the first
		// "GC-", so only the card's details are compared.
		assertEquals("GC-T3WX8R5D\nValue: $ 25.00\nFrom: Sam Ortiz\nMessage: Thanks for everything\n", text(details).replaceFirst("(?s)^.*?GC-", "GC-"));
		// Once giftcardObj is nulled, the details screen rebuilt from its own intent must show the
		// same text, so it does not depend on that static.
		newProcess(details.getClass(), "giftcardObj");
		assertEquals(text(details), text(Robolectric.buildActivity(details.getClass(), details.getIntent()).setup().get()));
	}

	// ---------------------------------------------------------------- shop

	private static ProductDescription product(Activity list, int pos) throws Exception {
		tapRow(list, R.id.listView1, pos);
		ProductDescription pd = next(list);
		// The price is filled in by a request, so the product page is returned only once the price
		// starts with "$".
		waitFor(() -> shown(pd, R.id.price).startsWith("$"));
		return pd;
	}

	/** Pays with a good card that the gateways approve, and waits for the order to be placed. */
	private static void placeOrder(Activity checkout, String month, String year) throws Exception {
		// Month and year are taken as given because callers use both one- and two-digit months and
		// two- and four-digit years.
		type(checkout, R.id.cardNum, "4242424242424242");
		type(checkout, R.id.cardExp_month, month);
		type(checkout, R.id.cardExp_year, year);
		type(checkout, R.id.cardCode, "123");
		Shop.setApprove(true);
		Stripe.setApprove(true);
		checkout.findViewById(R.id.checkout).performClick();
		waitAlert("Order placed successfully");
	}

	@Test
	public void buyingFromTheShopPlacesTheOrderAndEmptiesTheCart() throws Exception {
		Categories cats = Robolectric.buildActivity(Categories.class).setup().get();
		// Categories, subcategories and products each load from a request, and each list here has
		// 2 rows.
		waitFor(() -> rows(cats, R.id.listView1) == 2);
		tapRow(cats, R.id.listView1, 0);
		Activity subs = next(cats);
		waitFor(() -> rows(subs, R.id.listView1) == 2);
		tapRow(subs, R.id.listView1, 1);
		Activity prods = next(subs);
		waitFor(() -> rows(prods, R.id.listView1) == 2);
		ProductDescription oil = product(prods, 1);
		// The product row passes a detail URL that carries the category path and the product id.
		assertTrue(oil.getIntent().getStringExtra("url").contains("&path=41_412&product_id=503"));
		// The price field shows the price and, on the next line, the product's code.
		assertEquals("$29.50\nAO-50", shown(oil, R.id.price));
		// Quantity is raised to 2 before adding, so the oil adds 2 × 29.50 = 59.00, and the cart
		// total of 81.0 leaves 22.00 for the mousse.
		oil.findViewById(R.id.increase).performClick();
		oil.findViewById(R.id.addToCart).performClick();
		ProductDescription mousse = product(prods, 0);
		mousse.findViewById(R.id.addToCart).performClick();
		mousse.findViewById(R.id.viewCart).performClick();
		CartList cart = next(mousse);
		assertEquals("$ 81.0", shown(cart, R.id.totalPrice));
		// With a signed-in client, Next goes to the address form; an empty slc_id sends the cart
		// to BookLogin instead, as a later test shows.
		Globals.savePreferences(cart, "slc_id", "SLC161-3001");
		Globals.savePreferences(cart, "client_id", "3001");
		cart.findViewById(R.id.next).performClick();
		Activity guest = next(cart);
		String[] f = { "Jamie", "Carter", "jamie.carter@mail.example", "610-555-0199", "12 Elm St", "Media", "Canada", "19063" };
		int[] ids = { R.id.fname, R.id.lname, R.id.email, R.id.phone, R.id.addr, R.id.city, R.id.country, R.id.zip };
		for (int i = 0; i < ids.length; i++) type(guest, ids[i], f[i]);
		guest.findViewById(R.id.next).performClick();
		Activity checkout = next(guest);
		// 81.00 of goods plus 5.00 flat shipping is 86.00, and the remaining 4.86 brings the total
		// to 90.86.
		waitFor(() -> shown(checkout, R.id.total).contains("90.86"));
		assertEquals("Flat Shipping Rate:  $5.0", shown(checkout, R.id.shippingAmount));
		int orders = records("orders").size();
		placeOrder(checkout, "9", "31");
		// The success alert's neutral button empties the cart and finishes both the checkout
		// screen and the category screen.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, Globals.cartList.size());
		assertTrue(checkout.isFinishing() && cats.isFinishing());
		Map<String, String> o = records("orders").get(orders);
		assertEquals("SLC161-3001 90.86", o.get("slc_id") + " " + o.get("total"));
		// The order keeps the quantity of 2 for the oil and the Canada address entered on the
		// form.
		assertTrue(o.get("products").contains("\"Argan Repair Oil\",\"quantity\":\"2\"") && o.get("shipping_address").contains("Canada"));
	}

	/** The product screen as a product row opens it, once the price shows. */
	private static ProductDescription productPage(String path, String id, String name, String price) throws Exception {
		// Builds the page with the url, product_id and name extras that a product row sends.
		ProductDescription pd = Robolectric.buildActivity(ProductDescription.class, new Intent().putExtra("url",
				Globals.BASE_URL + "store/shop/index.php?route=ws/productdetail&path=" + path + "&product_id=" + id)
				.putExtra("product_id", id).putExtra("name", name)).setup().get();
		waitFor(() -> shown(pd, R.id.price).startsWith(price));
		return pd;
	}

	/** The checkout of one Hydrating Shampoo ($18.00; $24.08 with tax and shipping) for client SLC161-3002. */
	private static Activity shampooCheckout() throws Exception {
		// The preferences are written directly, as the cart and address forms would leave them, so
		// the checkout can be built without going through those screens.
		ProductDescription pd = productPage("41_411", "501", "Hydrating Shampoo", "$18.00");
		pd.findViewById(R.id.addToCart).performClick();
		for (String[] kv : new String[][] { { "slc_id", "SLC161-3002" }, { "fname", "Sam" }, { "email", "sam.ortiz@mail.example" },
				{ "productsobj", "{\"products\":[{\"product_id\":501,\"quantity\":1}]}" } })
			Globals.savePreferences(pd, kv[0], kv[1]);
		Activity checkout = Robolectric.buildActivity(com.fenvarix.chrome.products.CartCheckout.class).setup().get();
		// 18.00 plus 5.00 shipping is 23.00, and the 1.08 left over fits a 6% tax on the subtotal.
		waitFor(() -> shown(checkout, R.id.total).contains("24.08"));
		return checkout;
	}

	@Test
	public void aDeclinedOrInvalidCardPlacesNoOrder() throws Exception {
		Activity checkout = shampooCheckout();
		int orders = records("orders").size();
		type(checkout, R.id.cardExp_month, "09");
		type(checkout, R.id.cardExp_year, "2031");
		type(checkout, R.id.cardCode, "123");
		// A number that fails the card check is refused before any charge is tried.
		type(checkout, R.id.cardNum, "4242424242424241");
		checkout.findViewById(R.id.checkout).performClick();
		waitAlert("Card details are invalid");
		type(checkout, R.id.cardNum, "4242424242424242");
		checkout.findViewById(R.id.checkout).performClick();
		// With both gateways still declining, the card is reported as declined.
		waitAlert("Your card was declined.");
		Stripe.setApprove(true);
		checkout.findViewById(R.id.checkout).performClick();
		// With Stripe approving but Shop still declining, the checkout shows only the general
		// retry message.
		waitAlert("Please try again later");
		type(checkout, R.id.cardCode, "12");
		checkout.findViewById(R.id.checkout).performClick();
		// A two-digit card code is refused with a toast, before any request is made.
		assertEquals("Please enter valid cvv", ShadowToast.getTextOfLatestToast());
		type(checkout, R.id.cardCode, "123");
		Globals.PROD_ORDER = Globals.BASE_URL + "api/prod_order/0/"; // no such location: the order post gets no JSON back
		checkout.findViewById(R.id.checkout).performClick();
		waitAlert("Error occured");
		assertEquals(orders, records("orders").size());
		// No failure places an order, and the cart keeps its one shampoo.
		assertEquals(1, Globals.cartList.size());
	}

	@Test
	public void aFourDigitCardCodeIsTakenAtBothCheckouts() throws Exception {
		// A 15-digit card number with a four-digit code must pass both the gift card payment and
		// the cart checkout.
		String amex = "378282246310005";
		Shop.setApprove(true);
		pay(give(Robolectric.buildActivity(GiftcardGive1.class).setup().get(), "25", "robin@mail.example", R.id.deliver_email), amex, "12/2030", "1234");
		waitAlert("gift certificate number is");
		Activity checkout = shampooCheckout();
		type(checkout, R.id.cardNum, amex);
		type(checkout, R.id.cardExp_month, "09");
		type(checkout, R.id.cardExp_year, "2031");
		type(checkout, R.id.cardCode, "1234");
		Stripe.setApprove(true);
		checkout.findViewById(R.id.checkout).performClick();
		waitAlert("Order placed successfully");
	}

	@Test
	public void aPriceWithAThousandsSeparatorGoesToTheCart() throws Exception {
		ProductDescription pd = productPage("42", "505", "LED Skin Therapy Mask", "$1,200.00");
		pd.findViewById(R.id.addToCart).performClick();
		// The thousands separator is removed before parsing, so the cart holds 1200.
		assertEquals(1200f, Globals.cartList.get(0).getPrice(), 0);
	}

	@Test
	public void aPromoCodeLowersTheTotalAndTheOrderCarriesIt() throws Exception {
		Activity checkout = shampooCheckout();
		TextView status = (TextView) checkout.findViewById(R.id.promocode_status);
		type(checkout, R.id.promoCode, "NOSUCHCODE");
		checkout.findViewById(R.id.apply).performClick();
		waitFor(() -> status.getText().length() > 0);
		// The text and its colour are compared as a single string, so both must match: the red int
		// follows the message.
		assertEquals("Invalid promo code " + android.graphics.Color.RED, status.getText() + " " + status.getCurrentTextColor());
		type(checkout, R.id.promoCode, "FIVEOFF"); // $5 off from $40 on: the $18 cart keeps its total
		checkout.findViewById(R.id.apply).performClick();
		waitFor(() -> status.getText().toString().equals("Promocode applied successfully."));
		assertTrue(shown(checkout, R.id.total).contains("24.08"));
		type(checkout, R.id.promoCode, "SPRING10");
		checkout.findViewById(R.id.apply).performClick();
		waitFor(() -> status.getText().length() > 0);
		// SPRING10 takes 10% off the 18.00 subtotal, leaving 16.2.
		assertEquals("Sub Total:  $16.2", shown(checkout, R.id.cartAmount));
		placeOrder(checkout, "09", "2031");
		Map<String, String> o = records("orders").get(records("orders").size() - 1);
		// 16.20 plus 5.00 shipping plus 0.97 (6% of 16.20, rounded) gives the 22.17 the order
		// stores.
		assertEquals("SLC161-3002 16.20 22.17", o.get("slc_id") + " " + o.get("sub_total") + " " + o.get("total"));
	}

	@Test
	public void theCartKeepsEachAddDeletesOnLongPressAndAsksToSignIn() throws Exception {
		ProductDescription pd = productPage("42", "504", "Daily Moisturiser", "$34.00");
		pd.findViewById(R.id.addToCart).performClick();
		pd.findViewById(R.id.increase).performClick();
		pd.findViewById(R.id.increase).performClick();
		pd.findViewById(R.id.decrease).performClick();
		// Each add makes its own cart entry. The first add puts in 1; the quantity then goes 1 → 3
		// → 2, and the second add puts in 2, so the cart holds 3 × 34.00 = 102.0.
		pd.findViewById(R.id.addToCart).performClick();
		pd.findViewById(R.id.viewCart).performClick();
		CartList cart = next(pd);
		assertEquals("$ 102.0", shown(cart, R.id.totalPrice));
		ListView l = (ListView) cart.findViewById(R.id.list);
		// A long press on row 0 followed by confirming deletes that first entry, leaving the 2 ×
		// 34.00 = 68.0 entry.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("$ 68.0", shown(cart, R.id.totalPrice));
		assertEquals(2, Globals.cartList.get(0).getQuantity());
		// With an empty slc_id, Next starts BookLogin with LOGIN_TYPE 4 and saves the cart as the
		// productsobj JSON.
		Globals.savePreferences(cart, "slc_id", "");
		cart.findViewById(R.id.next).performClick();
		assertEquals(BookLogin.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, Globals.LOGIN_TYPE);
		assertEquals("{\"products\":[{\"product_id\":504,\"quantity\":2}]}", Globals.loadPreferences(cart, "productsobj"));
	}

	@Test
	public void orderHistoryListsTheClientsOrdersAndTheirProducts() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Globals.savePreferences(home, "slc_id", "SLC161-3001");
		Globals.savePreferences(home, "client_id", "3001");
		ConfirmAppts account = Robolectric.buildActivity(ConfirmAppts.class).setup().get();
		ListView l = (ListView) account.findViewById(R.id.myaccountlist);
		// Row 3 of the account list opens the order history.
		l.getAdapter().getView(3, null, l).performClick();
		Activity orders = next(account);
		waitFor(() -> rows(orders, R.id.listView1) > 0);
		ListView ol = (ListView) orders.findViewById(R.id.listView1);
		// The last order row is order 1001, shown with its status.
		android.view.View last = ol.getAdapter().getView(rows(orders, R.id.listView1) - 1, null, ol);
		assertEquals("Order #1001 Status : Complete", shown2(last, R.id.title) + " " + shown2(last, R.id.desc));
		tapRow(orders, R.id.listView1, rows(orders, R.id.listView1) - 1);
		Activity details = next(orders);
		assertTrue(text(details).contains("Hydrating Shampoo\nQuantity: 2, Price: $36.00\nArgan Repair Oil\nQuantity: 1, Price: $29.50"));
	}

	private static String shown2(android.view.View v, int id) {
		// Reads a text from any view, such as a list row, where shown works only on an activity.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
