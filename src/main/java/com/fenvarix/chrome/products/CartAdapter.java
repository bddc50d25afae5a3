/*
 * Builds one cart row per entry of the list it was given, inflating a fresh row on every call
 * rather than reusing convertView. Each delete button removes its entry through Globals, then
 * redraws the list and CartList's total. The row count drops only if productList is the same list
 * that Globals edits.
 */
package com.fenvarix.chrome.products;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;

import java.util.List;

/**
 * Rows of the cart in CartList: name, quantity and the line price (unit price times quantity).
 * The row's delete button removes the product from the cart and refreshes CartList's total.
 */
public class CartAdapter extends BaseAdapter {
	LayoutInflater li;
	List<ProductObj> productList;

	public CartAdapter(Activity activity, List<ProductObj> productList) {
		li = LayoutInflater.from(activity);
		this.productList = productList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = li.inflate(R.layout.cart_cell, null);
		TextView text = (TextView) view.findViewById(R.id.title);
		TextView desc = (TextView) view.findViewById(R.id.desc);
		TextView price = (TextView) view.findViewById(R.id.price);
		ImageButton del = (ImageButton) view.findViewById(R.id.imageButton1);

		ProductObj product = productList.get(position);
		text.setText(product.getName());
		desc.setText("Quantity: " + product.getQuantity());
		// The line price is the unit price times the quantity, to two decimals: a price of 4.5 and
		// a quantity of 3 show "$ 13.50".
		price.setText("$ " + String.format("%.2f", product.getPrice() * product.getQuantity()));

		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Globals.deleteProductAtIndex(position);
				// The redraw comes after the removal, so the rows are rebuilt from the shortened
				// list.
				notifyDataSetChanged();
				CartList.refreshTotalView();
			}
		});
		return view;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the ProductObj, so the product has to be read from
		// productList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

}
