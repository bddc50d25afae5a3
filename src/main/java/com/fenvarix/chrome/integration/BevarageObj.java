/*
 * Holds one beverage of the menu as plain strings that are filled through setters, so nothing is
 * parsed or checked.
 */
package com.fenvarix.chrome.integration;

/**
 * One beverage of the salon's beverage menu (BevarageList).
 */
public class BevarageObj {

	/**
	 * All five fields stay null until their setter runs, and the price is kept as text, so any sum
	 * has to parse it first.
	 */
	String beverage_id, beverage_name, description, beverage_price, image;

	public String getBeverage_id() {
		return beverage_id;
	}

	public void setBeverage_id(String beverage_id) {
		this.beverage_id = beverage_id;
	}

	public String getBeverage_name() {
		return beverage_name;
	}

	public void setBeverage_name(String beverage_name) {
		this.beverage_name = beverage_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setBeverage_price(String beverage_price) {
		this.beverage_price = beverage_price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
