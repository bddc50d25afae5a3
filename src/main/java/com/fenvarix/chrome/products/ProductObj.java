package com.fenvarix.chrome.products;

/**
 * One cart entry: the product id, its name, the unit price and the quantity chosen in
 * ProductDescription. Globals keeps the cart as a list of these.
 */
public class ProductObj {
	String id;
	String name;
	/**
	 * Unit price for one item. The cart's line price is this times quantity.
	 */
	float price;
	/**
	 * Set from ProductDescription. Nothing here keeps it positive.
	 */
	int quantity;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
