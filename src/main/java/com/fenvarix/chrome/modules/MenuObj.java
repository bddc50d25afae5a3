/*
 * Holds one sub-menu item's title, description, price, file and link strings.
 */
package com.fenvarix.chrome.modules;

public class MenuObj {
	public String title;
	public String desc;
	public String price;
	public String file;
	public String link;
}
