/*
 * Shows one saved favourite: the word name comes from the intent extra "key", the database is
 * opened just around the single getFavDetail call, and the four returned fields fill the text
 * views under a banner ad.
 */
package com.callarix.daysworld;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FavDetail extends Activity {

	TextView tv1,tv2,tv3,tv4 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favdetail);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
		tv1=(TextView)findViewById(R.id.DtextView1);
		tv2=(TextView)findViewById(R.id.DtextView2);
		tv3=(TextView)findViewById(R.id.DtextView3);
		tv4=(TextView)findViewById(R.id.DtextView4);
		
		Typeface font=Typeface.createFromAsset(getAssets(), "erasdust.ttf");
		Typeface font1=Typeface.createFromAsset(getAssets(), "LearningCurve.otf");
			
		tv1.setTypeface(font);
		tv2.setTypeface(font1);
		tv3.setTypeface(font1);
		tv4.setTypeface(font1);
		
		Intent intent=getIntent();
		String name=intent.getExtras().getString("key");
		
		DbWords db = new DbWords(this);
		db.open();
		String[] fav=db.getFavDetail(name);
		db.close();
		
		// Definition and example pass through Html.fromHtml, so stored markup is rendered; fav[1]
		// is def and fav[3] is ex, while tv4 below gets fav[2], the type.
		tv2.setText(Html.fromHtml("<b>Déf : </b>"+fav[1]));
		tv3.setText(Html.fromHtml("<b>Ex : </b>"+fav[3]));
		
		tv1.setText(fav[0]);
		tv4.setText(fav[2]);
		
	}

	
}
