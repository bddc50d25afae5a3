/*
 * Activity whose onCreate only calls the superclass and sets no layout, so its loader, view and
 * slcId fields are never assigned.
 */
package com.fenvarix.chrome.integration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarix.chrome.imagegallery.ImageLoader;

public class Membership extends Activity {
	
	Context ctx;
	String slcId;
	ImageLoader imageLoader;
	ImageView bar_code;
	TextView card_name, card_number,card_type,card_percent,tos;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
