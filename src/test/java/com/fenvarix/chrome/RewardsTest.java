/*
 * Drives the app's reward screens under Robolectric against the in-process salon server that
 * SalonTestRunner starts, then checks both what the screens show and the rows the server stored.
 * Helpers open a salon's home screen, start each launched screen with Screens.next, and pump the
 * main looper with Screens.waitFor until the app's background requests have answered. Some tests
 * point a Globals URL at a path the server lacks to force a failure, then call
 * Globals.refreshStaticVariables to restore it. ZBarScannerActivity.scanResult is static state
 * shared by every scan path, so clear() resets it before each test.
 */
package com.fenvarix.chrome;

import static com.fenvarix.chrome.Screens.next;
import static com.fenvarix.chrome.Screens.text;
import static com.fenvarix.chrome.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.home.MultiSalonHome;
import com.fenvarix.chrome.loyalty.LoyaltyMain;
import com.fenvarix.chrome.refer.ReferMain;
import com.fenvarix.chrome.refer.ReferedFriendList;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Rewards;
import server.SalonServer;

/** Loyalty sign-up and punch card, scratch-off, referrals (both generations) and reviews. */
@RunWith(SalonTestRunner.class)
public class RewardsTest {

	@Before
	public void clear() {
		// Without this reset, a code set for the scanner by one test would still be there in the
		// next test; tests that scan set it again before punching.
		ZBarScannerActivity.scanResult = null;
	}

	/**
	 * A which of 0 taps the first salon button and any other value taps the second. phonenumber is
	 * nulled before the home screen starts, so the wait below ends only once the newly started
	 * home screen has set it, not on a value left from an earlier test.
	 */
	private static SpaHome home(int which) throws Exception {
		MultiSalonHome chooser = Robolectric.buildActivity(MultiSalonHome.class).setup().get();
		// The chooser's buttons are not there right after setup, so the click waits until the
		// first one exists.
		waitFor(() -> chooser.findViewById(R.id.imageButton0) != null);
		chooser.findViewById(which == 0 ? R.id.imageButton0 : R.id.imageButton1).performClick();
		SpaHome.phonenumber = null;
		SpaHome spa = next(chooser);
		waitFor(() -> SpaHome.phonenumber != null);
		return spa;
	}

	/**
	 * Rows of one kind for the salon in Globals.SALON_ID at the time of the call, each row a map
	 * from field name to string value.
	 */
	private static List<Map<String, String>> records(String kind) {
		return SalonServer.start(SalonTestRunner.PORT).records(kind, Globals.SALON_ID);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * The latest alert's title and message joined by '|', for example "Error|Please try again
	 * later", or "" when no alert has been shown, so tests can match with contains or equals.
	 */
	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
	}

	/**
	 * Idling after the click runs whatever the button's handler posted, such as finishing the
	 * screen, before the test checks the result.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home ic10, sign-up form, then the card; returns the card screen. */
	private static LoyaltyMain signUp(String name, String email, String phone) throws Exception {
		// The fixed five-digit zip passes the form's zip check, which rejects a three-digit value
		// as the next test shows.
		Activity reg = next(clickHome(0, R.id.ic10));
		type(reg, R.id.username, name);
		type(reg, R.id.email, email);
		type(reg, R.id.phone, phone);
		type(reg, R.id.zip, "19064");
		reg.findViewById(R.id.register).performClick();
		// peekNextStartedActivity leaves the intent in place for next(reg) to consume; it appears
		// only after the server has answered the sign-up.
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		LoyaltyMain card = next(reg);
		// The card screen fills its offer text from a request, so this waits until that text is
		// non-empty.
		waitFor(() -> ((TextView) card.findViewById(R.id.offer)).getText().length() > 0);
		return card;
	}

	private static SpaHome clickHome(int which, int id) throws Exception {
		SpaHome spa = home(which);
		spa.findViewById(id).performClick();
		return spa;
	}

	/** Taps the card's open slot, enters (or scans) the code, submits; returns the code screen. */
	private static Activity punch(LoyaltyMain card, int slot, String typed) throws Exception {
		// Tapping the open slot starts the code screen. With typed null, the intent from the scan
		// button is given to a ZBarScannerActivity built from it, and that activity's result code
		// and intent are fed back to the code screen through receiveResult.
		card.findViewById(slot).performClick();
		Activity auth = next(card);
		if (typed == null) {
			auth.findViewById(R.id.scan).performClick();
			Intent scan = shadowOf(auth).getNextStartedActivityForResult().intent;
			Activity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, scan).setup().get();
			shadowOf(auth).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		} else {
			type(auth, R.id.editText1, typed);
		}
		auth.findViewById(R.id.button1).performClick();
		// A submit either finishes the code screen (approved) or leaves it open with a toast
		// (refused or failed), so the wait ends on whichever comes first.
		waitFor(() -> auth.isFinishing() || ShadowToast.getLatestToast() != null);
		// The card updates its slots only when it receives the finished code screen's result, and
		// these separately built activities get that result only through receiveResult.
		if (auth.isFinishing()) shadowOf(card).receiveResult(new Intent(card, auth.getClass()), shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		return auth;
	}

	@Test
	public void signingUpForLoyaltyOpensAnEmptyCard() throws Exception {
		LoyaltyMain card = signUp("Mia Lopez", "mia.lopez@mail.example", "610-555-0101");
		// The last member row is the one this sign-up just created.
		Map<String, String> m = records("loyalty_members").get(records("loyalty_members").size() - 1);
		assertEquals("mia.lopez@mail.example", m.get("email"));
		// The card keeps the server's user_id in the "loyalty" preferences, which later visits
		// read to skip the form.
		assertEquals(m.get("user_id"), card.getSharedPreferences("loyalty", 0).getString("user_id", ""));
		assertTrue(text(card).contains("Get 8 punches and your 9th haircut is free"));
		// A new card has i1 as its open slot, shows the eighth slot and hides the ninth, which
		// matches the eight-punch offer.
		assertTrue(card.findViewById(R.id.i1).isClickable() && card.findViewById(R.id.i8).isShown() && !card.findViewById(R.id.i9).isShown());
		// A member already signed up goes straight to the card.
		Activity again = next(clickHome(0, R.id.ic10));
		assertEquals(LoyaltyMain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signUpChecksItsFieldsAndTheServerRefusesAnEmailOfAnotherPhone() throws Exception {
		Activity reg = next(clickHome(0, R.id.ic10));
		type(reg, R.id.username, "Jamie");
		// An address with nothing after the domain's dot fails the email check before the phone or
		// zip are looked at.
		type(reg, R.id.email, "jamie.carter@mail");
		reg.findViewById(R.id.register).performClick();
		assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.email, "jamie.carter@mail.example");
		type(reg, R.id.phone, "610-555-0100");
		// A three-digit zip is refused by the form itself, before any request is made.
		type(reg, R.id.zip, "190");
		reg.findViewById(R.id.register).performClick();
		assertEquals("Please enter valid zip code", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.zip, "19064");
		reg.findViewById(R.id.register).performClick();
		// Both local checks now pass, and the server refuses because this email already belongs to
		// a member with a different phone (the seed member of the next test).
		waitFor(() -> ShadowToast.getTextOfLatestToast().contains("another phone"));
		assertNull(shadowOf(reg).getNextStartedActivity());
		// "empty" is only the default passed to getString, so getting it back means no user_id was
		// saved.
		assertEquals("empty", reg.getSharedPreferences("loyalty", 0).getString("user_id", "empty"));
	}

	@Test
	public void scanningTheDeskCodeFillsTheCardAndRedeemsTheOffer() throws Exception {
		// The seed member has 7 of 8 punches.
		LoyaltyMain card = signUp("Jamie Carter", "jamie.carter@mail.example", "610-555-0199");
		// The seed member already holds 7 punches, so once the card has loaded, i8 is the only
		// open slot.
		waitFor(() -> card.findViewById(R.id.i8).isClickable());
		assertFalse(card.findViewById(R.id.i7).isClickable());
		// The scanner returns this code when punch is called with null.
		ZBarScannerActivity.scanResult = "NORTH-DESK-8";
		punch(card, R.id.i8, null);
		assertTrue(dialog().contains("redemption code to your email"));
		Map<String, String> r = records("loyalty_redemptions").get(0);
		assertEquals("Free haircut", r.get("prize"));
		// Redeeming the full card records the free haircut and sets the member's punch count back
		// to 0.
		assertEquals("0", records("loyalty_members").get(0).get("punch"));
	}

	@Test
	public void aWrongCodeIsRefusedAndACardTakesOnePunchADay() throws Exception {
		LoyaltyMain card = signUp("Noah Brown", "noah.brown@mail.example", "610-555-0102");
		// A '|' in place of '-' makes the code invalid; the code screen stays open with the toast.
		Activity auth = punch(card, R.id.i1, "NORTH-DESK|9");
		assertEquals("This authorization code is not valid.", ShadowToast.getTextOfLatestToast());
		assertFalse(auth.isFinishing());
		ShadowToast.reset();
		// The lowercase code is approved, so the code check here does not depend on case.
		punch(card, R.id.i1, "north-desk-8");
		assertEquals("The punch has been approved!", ShadowToast.getTextOfLatestToast());
		// After an approval, the open slot moves to i2 and i1 can no longer be tapped.
		waitFor(() -> card.findViewById(R.id.i2).isClickable());
		assertFalse(card.findViewById(R.id.i1).isClickable());
		// A request that fails after that success is no approval.
		ShadowToast.reset();
		// The punch URL now names a path the server lacks, so the request fails and the screen
		// must not finish as though the punch had been approved.
		Globals.LOYALTY_SET_USER_PUNCH = Globals.BASE_URL + "missing/";
		assertFalse(punch(card, R.id.i2, "NORTH-DESK-8").isFinishing());
		assertEquals("Error occured. Please try again later.", ShadowToast.getTextOfLatestToast());
		// Restores the punch URL for the retry below.
		Globals.refreshStaticVariables();
		ShadowToast.reset();
		punch(card, R.id.i2, "NORTH-DESK-8");
		// The retry reaches the server, which refuses it because i1 was already punched earlier in
		// this same test.
		assertEquals("You have already received a punch today.", ShadowToast.getTextOfLatestToast());
	}

	/** Home ic12 on a device with the given Google account; returns the screen once the server answered. */
	private static Activity scratch(String account, long seed) throws Exception {
		// The scratch screen is opened on a device with a com.google account of this name. The
		// seed fixes the server's lottery draw, and the tests below use 1 for a win and 2 for a
		// loss.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
		Rewards.seedLottery(seed);
		Activity s = next(clickHome(0, R.id.ic12));
		// The screen shows a dialog while it waits for the server; the wait ends once that dialog
		// exists and has been dismissed.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		return s;
	}

	private static void touch(Activity s) {
		// A single ACTION_DOWN at (200, 200) on img1 is the only touch the tests send, and it is
		// enough for the label to show the result.
		s.findViewById(R.id.img1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
	}

	@Test
	public void aWinningScratchIsClaimedWithNameAndEmail() throws Exception {
		Activity s = scratch("lia.winner@mail.example", 1);
		touch(s);
		TextView label = s.findViewById(R.id.label);
		waitFor(() -> label.getText().toString().contains("$10 off any service"));
		// On a win, claim2 opens a popup with name and email fields.
		s.findViewById(R.id.claim2).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) popup.findViewById(R.id.username)).setText("Lia");
		((EditText) popup.findViewById(R.id.emailAddr)).setText("lia.winner@mail.example");
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog().contains("voucher code has been emailed"));
		// The newest lottery play is the one just made; a claim marks it with "1" and stores the
		// entered name.
		Map<String, String> play = records("lottery_plays").get(records("lottery_plays").size() - 1);
		assertEquals("1", play.get("claimed"));
		assertEquals("Lia", play.get("name"));
	}

	@Test
	public void aLossShowsTheMessageAndTheDeviceMayNotPlayAgainToday() throws Exception {
		Activity s = scratch("leo.loser@mail.example", 2);
		touch(s);
		TextView label = s.findViewById(R.id.label);
		waitFor(() -> label.getText().toString().contains("no prize"));
		// After a loss, claim2 opens no claim dialog.
		s.findViewById(R.id.claim2).performClick();
		assertFalse(dialog().contains("Claim"));
		// A second visit by the same account on the same day is refused by the server, and
		// pressing OK on that alert finishes the screen.
		Activity again = next(clickHome(0, R.id.ic12));
		waitFor(() -> dialog().contains("already played today"));
		ok();
		assertTrue(again.isFinishing());
	}

	private static void signIn() {
		// Stores a client as signed in: an slc_id together with a client_id that matches its
		// suffix, both of which the referral screens read.
		Globals.savePreferences(RuntimeEnvironment.getApplication(), "slc_id", "SLC161-3001");
		Globals.savePreferences(RuntimeEnvironment.getApplication(), "client_id", "3001");
	}

	@Test
	public void referringAFriendSharesTheLinkAndListsReferralsAndRewards() throws Exception {
		signIn();
		Activity refer = next(clickHome(0, R.id.ic7));
		waitFor(() -> text(refer).contains("Share the love"));
		assertTrue(text(refer).contains("$10"));
		// The share text's second line is the friend's referral link.
		refer.findViewById(R.id.ref5).performClick();
		String share = shadowOf(refer).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		String link = share.split("\n")[1];
		assertTrue(link.startsWith(Globals.BASE_URL + "getData/referral2_voucherCode/"));
		// The friend opens the link and submits the page's form.
		String page = post(link, "name=Ivy+Chen&email=ivy.chen%40mail.example");
		assertTrue(page.contains("has been e-mailed to ivy.chen@mail.example"));
		refer.findViewById(R.id.referralsusent).performClick();
		Activity sent = next(refer);
		waitFor(() -> text(sent).contains("Ivy Chen"));
		// The sent list shows the new friend and also an earlier referral from the server's data
		// that is marked as redeemed.
		assertTrue(text(sent).contains("Chris Lee\n") && text(sent).contains("Redeemed: Yes"));
		// A referral made through the link page is stored with source "other".
		assertEquals("other", records("referral_referrals").get(records("referral_referrals").size() - 1).get("source"));
		refer.findViewById(R.id.referralrewards).performClick();
		Activity rewards = next(refer);
		waitFor(() -> text(rewards).contains("RWD161-7710"));
		rewards.findViewById(R.id.more).performClick();
		// Tapping "more" on a reward row opens that reward's details.
		assertTrue(text(next(rewards)).contains("Title: $10 referral reward"));
	}

	/**
	 * setDoOutput makes HttpURLConnection send a POST with the form as its body, and
	 * getInputStream throws for an error status, so a refused submit fails the test.
	 */
	private static String post(String url, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void anUnknownClientIsSentBackFromTheReferralScreen() throws Exception {
		// This slc_id belongs to no client the server knows, so the screen asks the user to sign
		// in, and ref1 then gives the retry alert.
		Globals.savePreferences(RuntimeEnvironment.getApplication(), "slc_id", "SLC161-9999");
		Activity refer = next(clickHome(0, R.id.ic7));
		waitFor(() -> dialog().contains("Please sign in"));
		refer.findViewById(R.id.ref1).performClick();
		assertTrue(dialog().contains("Please try again later"));
	}

	@Test
	public void theFirstReferralScreensGetALinkAndKeepVouchers() throws Exception {
		// The first salon's home is opened for its effect on shared state only; ReferMain is then
		// built directly rather than reached through that screen.
		home(0);
		Activity main = Robolectric.buildActivity(ReferMain.class).setup().get();
		main.findViewById(R.id.refer_friend).performClick();
		Activity friend = next(main);
		type(friend, R.id.et_nickname, "Omar Diaz");
		type(friend, R.id.et_email_address, "omar.diaz@mail.example");
		friend.findViewById(R.id.share).performClick();
		waitFor(() -> shadowOf(friend).peekNextStartedActivity() != null);
		String share = shadowOf(friend).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The share text names the nickname and carries a link under Globals.URL_REFERAL_LINK.
		assertTrue(share.contains("by Omar Diaz") && share.contains(Globals.URL_REFERAL_LINK));
		// A friend who follows the link gets a voucher, kept first.
		post(share.substring(share.lastIndexOf('\n') + 1), "name=Zoe+Park&email=zoe.park%40mail.example");
		Map<String, String> zoe = records("referral_referrals").stream().filter(r -> "zoe.park@mail.example".equals(r.get("email"))).findFirst().get();
		// The friend's voucher is saved as the only voucher kept, so it becomes the first row of
		// the rewards list.
		Globals.savePreferences(main, "REFER_VOUCHERS", zoe.get("voucher"));
		// A voucher already redeemed is refused, a valid one (scanned) is kept.
		main.findViewById(R.id.refer_add).performClick();
		Activity add = next(main);
		// The server knows this code as already redeemed, so it is refused.
		type(add, R.id.editText1, "REF161-4821");
		add.findViewById(R.id.button1).performClick();
		waitFor(() -> dialog().contains("invalid or has been redeemed"));
		ZBarScannerActivity.scanResult = "REF161-5934";
		add.findViewById(R.id.scan).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		Activity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, scan).setup().get();
		shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		add.findViewById(R.id.button1).performClick();
		// The scanned code is valid and is added after the saved one.
		waitFor(() -> dialog().contains("successfully added"));
		main.findViewById(R.id.refer_rewards).performClick();
		Activity mine = next(main);
		waitFor(() -> text(mine).contains("$10 off your first visit"));
		// The first row, recycled for the second as on a scroll, opens the second voucher.
		ListView rows = mine.findViewById(R.id.lv_reviews);
		// The list's adapter is asked for position 1 with row 0 passed as convertView, the way
		// ListView reuses rows while scrolling; the reused row's button must open the second
		// voucher, not the first.
		rows.getAdapter().getView(1, rows.getChildAt(0), rows).findViewById(R.id.moreInfo).performClick();
		assertTrue(text(next(mine)).contains("Code: REF161-5934"));
		// A failed list request shows the retry alert.
		Globals.savePreferences(main, "reviewEmail", "jamie.carter@mail.example");
		Globals.URL_REFERED_FRIEND_LIST = Globals.BASE_URL + "missing/";
		main.findViewById(R.id.refer_friendlist).performClick();
		// With the list URL pointing at a missing path, the request fails and shows exactly this
		// title and message.
		waitFor(() -> dialog().equals("Error|Please try again later"));
		Globals.refreshStaticVariables();
		main.findViewById(R.id.refer_friendlist).performClick();
		// Wait for the list screen itself: the scanner's intent above is still the last one started.
		waitFor(() -> shadowOf(main).peekNextStartedActivity().getComponent().getClassName().equals(ReferedFriendList.class.getName()));
		Activity friends = next(main);
		waitFor(() -> text(friends).contains("Name : Chris Lee"));
		String list = text(friends);
		// Each friend row shows a name and the source through which the voucher was redeemed.
		assertTrue(list.contains("Redeemed Source : email") && list.contains("Name : Pat Kim") && list.contains("Redeemed Source : sms"));
	}

	@Test
	public void aReviewWrittenInTheAppShowsInTheList() throws Exception {
		// The second salon's ic11 opens its reviews list, which already holds a review from the
		// server's data.
		Activity list = next(clickHome(1, R.id.ic11));
		waitFor(() -> text(list).contains("So relaxing"));
		assertTrue(text(list).contains("By Helen W. on 03/18/2025"));
		list.findViewById(R.id.submitReview).performClick();
		Activity write = next(list);
		type(write, R.id.et_nickname, "Rosa");
		// The email has no dot-suffix after @, so submitting shows an alert and sends nothing, as
		// the empty reviews records confirm.
		type(write, R.id.et_email_address, "rosa@mail");
		type(write, R.id.et_review_title, "Lovely facial");
		type(write, R.id.et_review_desc, "Calm room, great result.");
		// rate3 is the third rating button, stored below as rating "3".
		write.findViewById(R.id.rate3).performClick();
		write.findViewById(R.id.txtSub).performClick();
		assertTrue(dialog().contains("Please enter valid email address"));
		assertTrue(records("reviews").isEmpty());
		type(write, R.id.et_email_address, "rosa@relax.studio");
		write.findViewById(R.id.txtSub).performClick();
		waitFor(() -> dialog().contains("Thank you!"));
		// Confirming the thank-you alert finishes the write screen.
		ok();
		assertTrue(write.isFinishing());
		assertEquals("3", records("reviews").get(0).get("rating"));
		Activity again = next(clickHome(1, R.id.ic11));
		waitFor(() -> text(again).contains("Lovely facial"));
		// A new review is listed above the older one.
		assertTrue(text(again).indexOf("Lovely facial") < text(again).indexOf("So relaxing"));
	}
}
