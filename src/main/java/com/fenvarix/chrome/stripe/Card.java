package com.fenvarix.chrome.stripe;

import java.util.Calendar;

/**
 * A payment card as the user typed it: number, expiry month and four-digit year, and CVC.
 * validateCard() decides whether it is worth asking Stripe for a token.
 */
public class Card {
    private static final String AMERICAN_EXPRESS = "American Express";
    private static final String DISCOVER = "Discover";
    private static final String JCB = "JCB";
    private static final String DINERS_CLUB = "Diners Club";
    private static final String VISA = "Visa";
    private static final String MASTERCARD = "MasterCard";
    private static final String UNKNOWN = "Unknown";

    private String number;
    private int expMonth;
    private int expYear;
    private String cvc;

    /**
     * Spaces and dashes typed between the digit groups are dropped from the number.
     */
    public Card(String number, int expMonth, int expYear, String cvc) {
        // For example, "4242 4242-4242 4242" is stored as "4242424242424242". A null number or CVC
        // stays null.
        this.number = number == null ? null : number.trim().replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    /**
     * The brand, from the leading digits of the number.
     */
    private String getType() {
        // Checked top to bottom and the first match wins, so moving a branch can change the brand
        // of a number.
        if (TextUtils.hasAnyPrefix(number, "34", "37")) {
            return AMERICAN_EXPRESS;
        } else if (TextUtils.hasAnyPrefix(number, "6011", "644", "645", "646", "647", "648", "649", "65", "62")) {
            return DISCOVER;
        } else if (TextUtils.hasAnyPrefix(number, "35")) {
            return JCB;
        } else if (TextUtils.hasAnyPrefix(number, "300", "301", "302", "303", "304", "305", "309", "36", "38", "39")) {
            return DINERS_CLUB;
        } else if (TextUtils.hasAnyPrefix(number, "4")) {
            return VISA;
        } else if (TextUtils.hasAnyPrefix(number, "51", "52", "53", "54", "55",
                "2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229",
                "223", "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271", "2720")) {
            return MASTERCARD;
        }
        return UNKNOWN;
    }

    public boolean validateCard() {
        // Short-circuits in this order, so the CVC is only checked once the number has passed.
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    /**
     * Digits only, a known brand, that brand's length, and the Luhn check digit.
     */
    private boolean validateNumber() {
        // Digits only is a precondition of isLuhnValid, because Character.digit returns -1 for any
        // other character.
        if (TextUtils.isBlank(number) || !TextUtils.isWholePositiveNumber(number)) {
            return false;
        }
        String type = getType();
        int length = number.length();
        if (AMERICAN_EXPRESS.equals(type)) {
            if (length != 15) return false;
        } else if (DINERS_CLUB.equals(type)) {
            if (length != 14 && length != 16) return false;
        } else if (VISA.equals(type)) {
            if (length != 13 && length != 16 && length != 19) return false;
        } else if (DISCOVER.equals(type) || JCB.equals(type)) {
            // Any length from 16 to 19, inclusive.
            if (length < 16 || length > 19) return false;
        } else if (MASTERCARD.equals(type)) {
            if (length != 16) return false;
        } else {
            // A number of unknown brand is never accepted.
            return false;
        }
        return isLuhnValid(number);
    }

    /**
     * From the rightmost digit, every second digit is doubled (less 9 when above 9); the sum of all
     * the digits must end in 0.
     */
    private static boolean isLuhnValid(String digits) {
        int sum = 0;
        boolean doubled = false;
        // Walks from the rightmost digit; the check digit itself is not doubled. Example "59": 9,
        // then 5 doubled to 10, less 9 gives 1; 9 + 1 = 10 passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = Character.digit(digits.charAt(i), 10);
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * A card is good through the last day of its expiry month.
     */
    private boolean validateExpiryDate() {
        if (expMonth < 1 || expMonth > 12) {
            return false;
        }
        // Uses the device clock and default time zone. Calendar.MONTH counts from 0, hence the +1.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        // The current month still passes and the month before does not. A two-digit year such as
        // 25 counts as long past.
        return expYear > year || (expYear == year && expMonth >= month);
    }

    /**
     * Four digits for American Express, three for the others.
     */
    private boolean validateCVC() {
        if (TextUtils.isBlank(cvc) || !TextUtils.isWholePositiveNumber(cvc)) {
            return false;
        }
        // The CVC length depends on the brand taken from the number.
        if (AMERICAN_EXPRESS.equals(getType())) {
            return cvc.length() == 4;
        }
        return cvc.length() == 3;
    }
}
