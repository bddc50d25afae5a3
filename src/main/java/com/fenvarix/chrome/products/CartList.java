/*
 * Shows the cart held in Globals.cartList and lets the user delete an item by long-pressing it. On
 * Next it turns the cart into a products JSON, saves it to preferences, and moves on. A user with
 * a saved slc_id goes to guest details, and any other user goes to login with LOGIN_TYPE set to 4.
 * An empty cart closes the screen with an alert, whether on entry or on Next.
 */
package com.fenvarix.chrome.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.chrome.R;
import com.fenvarix.chrome.constants.Globals;
import com.fenvarix.chrome.header.Header;
import com.fenvarix.chrome.integration.BookLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartList extends Activity{
	Context ctx;
	String id;
	ListView list;
	Button next;
	CartAdapter adapter;
	/**
	 * totalPrice is static so the static refreshTotalView can update it. It is assigned only when
	 * the cart is non-empty on entry.
	 */
	static TextView totalPrice;
	Button notes;
	public static int stateOfCylinderAndBrush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_list);
		ctx = this;

		// The screen registers itself so that a successful checkout can finish it.
		Globals.savedActivities.add(this);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Cart");
		id = getIntent().getStringExtra("id");

		// With no cart items the screen closes with an alert, and none of the views or listeners
		// below are set up.
		if(Globals.cartList==null || Globals.cartList.size()==0){
			Globals.showAlertAndGoBack(this, "Empty", "The cart is empty");
		} else{

			totalPrice = (TextView) findViewById(R.id.totalPrice);
			totalPrice.setText("$ "+Globals.getTotalPrice());
			notes = (Button) findViewById(R.id.notes);
			next = (Button) findViewById(R.id.next);
			list = (ListView) findViewById(R.id.list);
			adapter = new CartAdapter(this, Globals.cartList);
			list.setAdapter(adapter);

			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CartList.this);
					alert.setTitle("Delete from cart");
					alert.setMessage("Are you sure you want to delete this product from the cart?");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The item is removed from the shared list first. Then the adapter,
							// which is backed by that same list, is refreshed, and the total is
							// recalculated.
							Globals.deleteProductAtIndex(position);
							adapter.notifyDataSetChanged();
							refreshTotalView();
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
					return true;
				}
			});

			notes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Globals.showAlert(CartList.this, "Notes",
							"Long press on an item to delete the item from the cart.");
				}
			});

			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cart is checked again because items can be deleted after the screen
					// opens.
					if(Globals.cartList==null || Globals.cartList.size()==0){
						Globals.showAlertAndGoBack(ctx, "Empty", "The cart is empty");
					} else{
						JSONArray prodArray =  new JSONArray();
						try{
							for (int i=0;i<Globals.cartList.size();i++){
								JSONObject proditemObj = new JSONObject();
								// Each product id is stored as a string and must parse as an
								// integer. Quantity is copied as is, giving for example
								// {"products":[{"product_id":12,"quantity":2}]}.
								proditemObj.put("product_id", Integer.parseInt(Globals.cartList.get(i).getId()));
								proditemObj.put("quantity",Globals.cartList.get(i).getQuantity());
								prodArray.put(proditemObj);
							}
							JSONObject prodsObj = new JSONObject();

							prodsObj.put("products",prodArray);
							// CartCheckout later reads this payload from the "productsobj"
							// preference.
							Globals.savePreferences(ctx,"productsobj",prodsObj.toString());
							String slcStr = Globals.loadPreferences(ctx, "slc_id");
							// A non-empty slc_id counts as already signed in, so the login screen
							// is skipped.
							if (slcStr.length()>0){
								startActivity(new Intent(CartList.this,GuestDetails.class));
							} else {
								Globals.LOGIN_TYPE = 4;
								startActivity(new Intent(CartList.this,BookLogin.class));
							}

						} catch(JSONException e){
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * This reads the shared cart total, so it must only be called after onCreate has assigned
	 * totalPrice.
	 */
	public static void refreshTotalView(){
    	totalPrice.setText("$ "+Globals.getTotalPrice());
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();
    }

}
