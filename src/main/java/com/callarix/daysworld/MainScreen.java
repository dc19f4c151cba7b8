/*
 * Shows a daily French word fetched from a server and lets the user page back through earlier
 * words. onCreate hides the word views, schedules a repeating daily alarm that starts
 * NotificationService, and launches LongOperation. Its background step checks connectivity and
 * calls select, which posts today's date and parses the JSON reply into wordsList. onPostExecute
 * copies that list into wordArray, shows the last entry and reveals the controls. Swipes and the
 * previous and next buttons share the count index into wordArray and redraw the same five text
 * views, and save stores the current word through DbWords.
 */
package com.callarix.daysworld;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainScreen extends Activity {

	/**
	 * Static so the alarm and its PendingIntent are held per process rather than per activity
	 * instance.
	 */
	static AlarmManager alarmManager;
	static PendingIntent pendingIntent;
	/**
	 * Reused as the base of the PendingIntent; setClass points it at NotificationService before
	 * each use.
	 */
	static Intent intent = new Intent();
	TextToSpeech tts;
	ImageButton ibp, ibn, fav, save, share;
	ImageView voice;
	TextView tv1, tv2, tv3, tv4, tv5, conline;
	ScrollView scrollView;
	SharedPreferences wmbPreference;
	/**
	 * Stays null until onPostExecute fills it from wordsList; count indexes into it.
	 */
	words wordArray[];
	InputStream inputStream = null;
	String result = null;
	String line = null;
	ArrayList<words> wordsList = new ArrayList<words>();
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread.
	 */
	boolean gots;
	/**
	 * Index of the word on screen, set to the last index after loading and moved by one on each
	 * swipe or button press.
	 */
	int count = 0;
	String url;
	private ProgressBar progressBar;
	/**
	 * Ends false when the JSON step in select throws; onPostExecute then shows the connection
	 * message instead of words.
	 */
	boolean go = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);
		url = getString(R.string.url);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		wmbPreference = PreferenceManager.getDefaultSharedPreferences(this);
		wmbPreference.getBoolean("FIRSTRUN", true);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes any notification posted under id 6840 when this screen opens.
		notificationManager.cancel(6840);
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv5 = (TextView) findViewById(R.id.textView4);
		tv4 = (TextView) findViewById(R.id.tvd);
		conline = (TextView) findViewById(R.id.conline);
		ibp = (ImageButton) findViewById(R.id.ibPrev);
		ibn = (ImageButton) findViewById(R.id.ibnext);
		fav = (ImageButton) findViewById(R.id.ibFav);
		save = (ImageButton) findViewById(R.id.ib3);
		voice = (ImageView) findViewById(R.id.ivVoice);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		progressBar = (ProgressBar) findViewById(R.id.progBar);
		progressBar.setMax(200);
		share = (ImageButton) findViewById(R.id.ibShare);

		// The word views and most controls stay hidden until onPostExecute reveals them after a
		// successful load.
		tv1.setVisibility(View.INVISIBLE);
		tv2.setVisibility(View.INVISIBLE);
		tv3.setVisibility(View.INVISIBLE);
		tv4.setVisibility(View.INVISIBLE);
		ibp.setVisibility(View.INVISIBLE);
		ibn.setVisibility(View.INVISIBLE);
		conline.setVisibility(View.INVISIBLE);
		save.setVisibility(View.INVISIBLE);
		voice.setVisibility(View.INVISIBLE);
		share.setVisibility(View.INVISIBLE);

		Log.e("isFirstRun", "First run");

		Calendar calendar = Calendar.getInstance();
		// Schedule the daily alarm for 00:01 tomorrow
		calendar.set(Calendar.SECOND, 0);
		// Example: run at 14:30, the fields become 00:01:00 of today and the added day moves it to
		// 00:01:00 tomorrow. HOUR_OF_DAY is set last, so it wins over the AM_PM setting.
		calendar.set(Calendar.MINUTE, 1);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.add(Calendar.DAY_OF_YEAR, 1);

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The fixed request code 2589 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
		// every onCreate, so setRepeating replaces the earlier alarm rather than adding another.
		pendingIntent = PendingIntent
				.getService(this, 2589,
						intent.setClass(this, NotificationService.class),
						PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pendingIntent);
		// Stops the service while this screen is in front; onResume does the same each time the
		// screen returns.
		stopService(new Intent(MainScreen.this, NotificationService.class));

		SharedPreferences.Editor editor = wmbPreference.edit();
		editor.putBoolean("FIRSTRUN", false);
		editor.apply();

		Typeface myfont1 = Typeface.createFromAsset(getAssets(),
				"erasdust.ttf");
		Typeface myfont2 = Typeface.createFromAsset(getAssets(),
				"LearningCurve.otf");

		tv1.setTypeface(myfont1);
		tv2.setTypeface(myfont2);
		tv3.setTypeface(myfont2);
		tv4.setTypeface(myfont2);
		tv5.setTypeface(myfont2);
		// onPostExecute runs on the UI thread only after onCreate returns, so the listeners below
		// are in place before any word appears.
		LongOperation op = new LongOperation();
		op.execute();

		// Horizontal swipes switch to the previous or next word
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			int downX, downY, upX, upY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
					downY = (int) event.getX();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = (int) event.getX();
					upY = (int) event.getY();

					// Example: down at x=400 and up at x=600 gives moveLeft 200, above the
					// 150-pixel threshold, so the previous word shows. Up at x=200 gives moveRight
					// 200, so the next word shows.
					int moveLeft = upX - downX;
					int moveRight = downX - upX;

					if (moveLeft > 150) {
						// count rises above zero only after onPostExecute has set wordArray.
						if (count > 0) {
							count--;
							// The previous arrow hides on the first word and the next arrow hides
							// on the last. Every navigation path repeats this same visibility
							// rule.
							if (count == 0) {
								ibp.setVisibility(View.INVISIBLE);
							} else {
								ibp.setVisibility(View.VISIBLE);
							}
							if (count == wordArray.length - 1) {
								ibn.setVisibility(View.INVISIBLE);
							} else {
								ibn.setVisibility(View.VISIBLE);
							}
							tv1.setText(wordArray[count].getWord());
							tv5.setText(wordArray[count].getType());
							tv2.setText(Html.fromHtml("<b>Déf : </b>"
									+ wordArray[count].getDef()));
							tv3.setText(Html.fromHtml("<b>Ex : </b>"
									+ wordArray[count].getEx()));
							tv4.setText("Mot du "
									+ wordArray[count].getDatew());

						}
					} else if (moveRight > 150 && wordArray != null
							&& count < wordArray.length - 1) {

						count++;
						if (count == 0) {
							ibp.setVisibility(View.INVISIBLE);
						} else {
							ibp.setVisibility(View.VISIBLE);
						}
						if (count == wordArray.length - 1) {
							ibn.setVisibility(View.INVISIBLE);
						} else {
							ibn.setVisibility(View.VISIBLE);
						}
						tv1.setText(wordArray[count].getWord());
						tv5.setText(wordArray[count].getType());
						tv2.setText(Html.fromHtml("<b>Déf : </b>"
								+ wordArray[count].getDef()));
						tv3.setText(Html.fromHtml("<b>Ex : </b>"
								+ wordArray[count].getEx()));
						tv4.setText("Mot du "
								+ wordArray[count].getDatew());
					}

				}
				// Returning false leaves the event to the ScrollView, so vertical scrolling still
				// works alongside the swipe check.
				return false;
			}
		});

		voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tts is created in onPostExecute, which is also where the voice icon becomes
				// visible.
				tts.speak(tv1.getText().toString(), TextToSpeech.QUEUE_FLUSH,
						null);

			}
		});

		ibn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same step as the swipe path: move count by one, update the arrows, then redraw
				// the five fields.
				if (count < wordArray.length - 1) {
					count++;
					if (count == 0) {
						ibp.setVisibility(View.INVISIBLE);
					} else {
						ibp.setVisibility(View.VISIBLE);
					}
					if (count == wordArray.length - 1) {
						ibn.setVisibility(View.INVISIBLE);
					} else {
						ibn.setVisibility(View.VISIBLE);
					}
					tv1.setText(wordArray[count].getWord());
					tv5.setText(wordArray[count].getType());
					tv2.setText(Html.fromHtml("<b>Déf : </b>"
							+ wordArray[count].getDef()));
					tv3.setText(Html.fromHtml("<b>Ex : </b>"
							+ wordArray[count].getEx()));
					tv4.setText("Mot du " + wordArray[count].getDatew());
				}

			}
		});

		ibp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (count > 0) {
					count--;
					if (count == 0) {
						ibp.setVisibility(View.INVISIBLE);
					} else {
						ibp.setVisibility(View.VISIBLE);
					}
					if (count == wordArray.length - 1) {
						ibn.setVisibility(View.INVISIBLE);
					} else {
						ibn.setVisibility(View.VISIBLE);
					}
					tv1.setText(wordArray[count].getWord());
					tv5.setText(wordArray[count].getType());
					tv2.setText(Html.fromHtml("<b>Déf : </b>"
							+ wordArray[count].getDef()));
					tv3.setText(Html.fromHtml("<b>Ex : </b>"
							+ wordArray[count].getEx()));
					tv4.setText("Mot du " + wordArray[count].getDatew());
				}

			}
		});

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		// Prints today's date in the yyyy-MM-dd pattern that select also posts to the server.
		System.out.println(dateFormat.format(date));

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the database for each click, stores the word on screen with arguments in
				// the order name, definition, type, example, and then closes it.
				DbWords db2 = new DbWords(MainScreen.this);
				db2.open();
				String namefav = wordArray[count].getWord();
				String deffav = wordArray[count].getDef();
				String exfav = wordArray[count].getEx();
				String typefav = wordArray[count].getType();
				db2.putFav(namefav, deffav, typefav, exfav);
				db2.close();
				Toast.makeText(MainScreen.this, "Sauvegardé", Toast.LENGTH_SHORT)
						.show();
			}

		});
		fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ourIntent = new Intent(MainScreen.this, FavList.class);
				startActivity(ourIntent);

			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareIt();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopService(new Intent(MainScreen.this, NotificationService.class));
	}

	/**
	 * Runs the network fetch off the UI thread and updates the views from onPostExecute.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// When there is no active network, select is skipped and gots stays false, which
				// leads to the connection message.
				if (isOnline()) {
					select();
					gots = true;
					Log.e("check", "online");
				}
				else {
					gots = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.INVISIBLE);
			if (gots==true) {
				if (go == true) {
					conline.setVisibility(View.INVISIBLE);
					// The list keeps the server's order and the screen starts on its last entry,
					// so earlier entries are reached with the previous arrow.
					wordArray = wordsList.toArray(new words[wordsList.size()]);
					count = wordArray.length - 1;
					tv1.setText(wordArray[count].getWord());
					tv5.setText(wordArray[count].getType());
					tv2.setText(Html.fromHtml("<b>Déf : </b>"
							+ wordArray[count].getDef()));
					tv3.setText(Html.fromHtml("<b>Ex : </b>"
							+ wordArray[count].getEx()));
					tv4.setText("Mot du " + wordArray[count].getDatew());
					tv1.setVisibility(View.VISIBLE);
					tv2.setVisibility(View.VISIBLE);
					tv3.setVisibility(View.VISIBLE);
					tv4.setVisibility(View.VISIBLE);
					ibp.setVisibility(View.VISIBLE);
					ibn.setVisibility(View.VISIBLE);
					fav.setVisibility(View.VISIBLE);
					save.setVisibility(View.VISIBLE);
					voice.setVisibility(View.VISIBLE);
					share.setVisibility(View.VISIBLE);
					if (count == 0) {
						ibp.setVisibility(View.INVISIBLE);
					} else {
						ibp.setVisibility(View.VISIBLE);
					}
					if (count == wordArray.length - 1) {
						ibn.setVisibility(View.INVISIBLE);
					} else {
						ibn.setVisibility(View.VISIBLE);
					}

					// The speech engine is created only after words are loaded; it uses French as
					// spoken in France unless initialisation reports ERROR.
					tts = new TextToSpeech(MainScreen.this,
							new TextToSpeech.OnInitListener() {
								@Override
								public void onInit(int status) {
									if (status != TextToSpeech.ERROR) {
										tts.setLanguage(Locale.FRANCE);
									}
								}
							});
				} else {
					conline.setVisibility(View.VISIBLE);
					conline.setText("Cette application nécessite une connexion internet");
					Log.e("check", "offline");
				}
			}  else {
				conline.setVisibility(View.VISIBLE);
				conline.setText("Cette application nécessite une connexion internet");
				Log.e("check", "offline");
			}

			if (isFinishing()) {
				return;
			} else {

			}
		}

	}

	/**
	 * Builds the shared text from what is displayed. tv2 holds the rendered definition, so its
	 * "Déf : " prefix is included.
	 */
	private void shareIt() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Mot du jour: " + tv1.getText().toString() + ", "
				+ tv2.getText().toString() + " [android app : Mot Du Jour]";

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Mot du jour");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Returns true while a connection is still being set up as well as when it is up, and false
	 * when there is no active network at all.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_screen, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.rate:
			// Tries the store app's market scheme first and falls back to the web store page when
			// no app can open it.
			Uri uri = Uri.parse("market://details?id="
					+ getApplicationContext().getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getApplicationContext().getPackageName())));
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Works in three steps, each with its own catch and log tag: post the request, read the reply
	 * into result, then parse it. The fields result, line and inputStream carry data between the
	 * steps.
	 */
	public void select() {

		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Sends today's date as form field datenow to url plus "wordsfr.php".
			nameValuePairs.add(new BasicNameValuePair("datenow", dateFormat
					.format(date)));
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url + "wordsfr.php");
			// Post the query string
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();
			Log.e("pass 1", "connection success ");
		} catch (Exception e) {
			Log.e("Fail 1", e.toString());
			go = false;

		}
		try {
			go = true;
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			// Each line gets a "\n" appended, so result keeps the reply's line breaks.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			result = sb.toString();
			Log.e("pass 2", "connection success ");
		} catch (Exception e) {
			Log.e("Fail 2", e.toString());
			go = false;

		}
		try {

			// Expects an object with a "resultlist" array whose items carry dateshow, word, def,
			// ex and type strings. A missing key throws and sets go to false.
			JSONObject jsonObj = new JSONObject(result);
			JSONArray jsonlist = jsonObj.getJSONArray("resultlist");
			go = true;
			for (int i = 0; i < jsonlist.length(); i++) {
				JSONObject catObj = (JSONObject) jsonlist.get(i);
				String dateStr = catObj.getString("dateshow");
				Date date;

				DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd");
				// dateshow is read as yyyy-MM-dd and rewritten as day, full French month name and
				// year, the text that follows "Mot du " on screen.
				date = srcDf.parse(dateStr);
				DateFormat destDf = new SimpleDateFormat("dd MMMM yyyy",
						new Locale("fr", "FR"));
				dateStr = destDf.format(date);

				words cat = new words(catObj.getString("word"),
						catObj.getString("def"), catObj.getString("ex"),
						catObj.getString("type"), dateStr);

				// wordsList is never cleared here, so entries append in server order.
				wordsList.add(cat);
			}
		} catch (Exception e) {
			Log.e("Fail 3", e.toString() + result);
			go = false;

		}

	}

	@Override
	protected void onDestroy() {
		// tts stays null when no words were loaded; otherwise the engine is stopped and released
		// before the activity goes.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

}
