package com.fenvarix.chrome.giftcards;

/**
 * One gift card from the details reply: its code and value, who sent it (name and email), who
 * received it (name and email) and the sender's message.
 */
public class GiftcardObj implements java.io.Serializable {
	String voucherCode;
	String voucherValue;
	String fromName;
	String fromEmail;
	String toName;
	String toEmail;
	String message;

	/**
	 * Arguments are stored as given, in this order; none is checked, so any field may be null.
	 * toName, toEmail and fromEmail have no getters here.
	 */
	public GiftcardObj(String voucherCode, String voucherValue, String fromName, String fromEmail,
			String toName, String toEmail, String message) {
		this.voucherCode = voucherCode;
		this.voucherValue = voucherValue;
		this.fromName = fromName;
		this.fromEmail = fromEmail;
		this.toName = toName;
		this.toEmail = toEmail;
		this.message = message;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public String getVoucherValue() {
		return voucherValue;
	}

	public String getFromName() {
		return fromName;
	}

	public String getMessage() {
		return message;
	}
}
