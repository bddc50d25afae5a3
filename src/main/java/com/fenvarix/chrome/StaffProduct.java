/*
 * Shows one product's picture under a titled header. onCreate reads the product name and the image
 * address from the launching intent, uses the title "Product" when the name is missing or empty,
 * and has Picasso load the picture into the product image view.
 */
package com.fenvarix.chrome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fenvarix.chrome.header.Header;

public class StaffProduct extends Activity {
    ImageView staffProduct;

    String url;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_product_desc);
        ctx=this;
        String title = getIntent().getStringExtra("prod_name");

        if(title==null||title.length()==0){
            title = "Product";
        }

        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, title);

        url = getIntent().getStringExtra("image");
        staffProduct = (ImageView) findViewById(R.id.product_image);
        Picasso.with(ctx).load(url).into(staffProduct);
    }
}
