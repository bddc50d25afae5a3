// Stand-in for card.io's io.card.payment.CreditCard (the card.io SDK can't be had here): the card
// that the CardIOActivity stand-in hands back as its EXTRA_SCAN_RESULT. Only what the app reads.
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {
	public String cardNumber;
	public int expiryMonth;
	public int expiryYear;
	public String cvv;
	public String postalCode;

	public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv, String postalCode) {
		this.cardNumber = cardNumber;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.cvv = cvv;
		this.postalCode = postalCode;
	}

	/** The number in groups of four digits, e.g. "4242 4242 4242 4242". */
	public String getFormattedCardNumber() {
		// Always groups by four; card.io groups by card type, e.g. 4-6-5 for American Express.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cardNumber.length(); i++) {
			if (i > 0 && i % 4 == 0)
				sb.append(' ');
			sb.append(cardNumber.charAt(i));
		}
		return sb.toString();
	}

	/** True when the month is 1-12 and the card has not expired before this month. */
	public boolean isExpiryValid() {
		if (expiryMonth < 1 || expiryMonth > 12)
			return false;
		java.util.Calendar now = java.util.Calendar.getInstance();
		int year = now.get(java.util.Calendar.YEAR), month = now.get(java.util.Calendar.MONTH) + 1;
		return expiryYear > year || (expiryYear == year && expiryMonth >= month);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
		dest.writeInt(expiryMonth);
		dest.writeInt(expiryYear);
		dest.writeString(cvv);
		dest.writeString(postalCode);
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
		public CreditCard createFromParcel(Parcel in) {
			return new CreditCard(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
		}

		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
