/*
 * Drives MainScreen end to end under Robolectric against a WordServer that is started before and
 * stopped after every test, on the port the app's url string names, so each test sees the same
 * dated list of four words. Each test opens the screen through StartApp.open, which waits for the
 * word download. It then reads labels, clicks buttons, menu items or list rows, and checks the
 * resulting intents, alarms, notifications, toasts and DbWords rows. The favourites tests follow
 * the intent started by the star into FavList, and from there into FavDetail, so they also depend
 * on the save button and DbWords.
 */
package com.callarix.daysworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import wordserver.WordServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The one message MainScreen puts in conline when it cannot show words; three different
	 * failures below all expect exactly this text.
	 */
	private static final String NO_CONNECTION = "Cette application nécessite une connexion internet";
	private final String url = RuntimeEnvironment.getApplication().getString(R.string.url);
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		server = WordServer.start(url);
	}

	@After
	public void stopServer() {
		// Some tests replace server with their own; stopping whichever is current frees the port
		// for the next test's WordServer.
		server.stop(0);
	}

	private static String text(Activity activity, int id) {
		// toString turns the label's CharSequence into a String, so equality with the expected
		// text does not depend on a span type.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheNewestWordUpToToday() {
		MainScreen screen = StartApp.open();
		assertEquals("pérenne", text(screen, R.id.textView1));
		assertEquals("adjectif", text(screen, R.id.textView4));
		assertEquals("Déf : Qui dure longtemps, qui est permanent.", text(screen, R.id.textView2));
		assertEquals("Ex : L'association cherche un financement pérenne.", text(screen, R.id.textView3));
		assertEquals("Mot du 13 janvier 2026", text(screen, R.id.tvd));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ibPrev).getVisibility());
		// The shown word is the newest one served, so there is nothing to step forward to.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ibnext).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progBar).getVisibility());
	}

	@Test
	public void asksForAConnectionWithoutNetworkServerOrWordList() throws IOException {
		// First failure: with no server on the port, the request itself fails.
		server.stop(0);
		assertEquals(NO_CONNECTION, text(StartApp.open(), R.id.conline));

		// Second failure: a server on the same port that answers only {}, a body with no
		// resultlist.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
		server.createContext("/", exchange -> {
			// The length 2 matches the two bytes of "{}".
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		});
		server.start();
		assertEquals(NO_CONNECTION, text(StartApp.open(), R.id.conline));

		// Third failure: the device reports no active network, and the word views also stay
		// hidden.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainScreen screen = StartApp.open();
		assertEquals(NO_CONNECTION, text(screen, R.id.conline));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void buttonsStepThroughTheWordsAndHideAtEachEnd() {
		MainScreen screen = StartApp.open();
		View prev = screen.findViewById(R.id.ibPrev), next = screen.findViewById(R.id.ibnext);
		// Four words are served, so three steps back from the newest reach the first, where prev
		// hides; one step forward then reaches the second word.
		for (int i = 0; i < 3; i++) {
			prev.performClick();
		}
		assertEquals("éphémère", text(screen, R.id.textView1));
		assertEquals("Mot du 10 janvier 2026", text(screen, R.id.tvd));
		assertEquals(View.INVISIBLE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertEquals("gourmandise", text(screen, R.id.textView1));
		assertEquals("Déf : Goût pour la bonne chère ; friandise.", text(screen, R.id.textView2));
		assertEquals(View.VISIBLE, prev.getVisibility());
	}

	private static void swipe(View view, float fromX, float toX) {
		// The down and up events share their time and y, so only their x positions differ, and no
		// move event comes between them.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void swipingRightShowsThePreviousWordAndLeftTheNext() {
		MainScreen screen = StartApp.open();
		View scroll = screen.findViewById(R.id.scrollView);
		// A move 200 to the right goes back one word, to the one before the newest.
		swipe(scroll, 200, 400);
		assertEquals("flâner", text(screen, R.id.textView1));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ibnext).getVisibility());
		// A move of only 100 to the left leaves the word unchanged, so that short a move is not
		// taken as a swipe.
		swipe(scroll, 400, 300);
		assertEquals("flâner", text(screen, R.id.textView1));
		// A move 200 to the left goes forward again, back to the newest word, and next hides.
		swipe(scroll, 400, 200);
		assertEquals("pérenne", text(screen, R.id.textView1));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ibnext).getVisibility());

		// With no network, a fresh screen still shows only the connection message after a swipe.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainScreen offline = StartApp.open();
		swipe(offline.findViewById(R.id.scrollView), 400, 200);
		assertEquals(NO_CONNECTION, text(offline, R.id.conline));
	}

	@Test
	public void voiceSpeaksTheShownWordInFrench() {
		// addLanguageAvailability lets Locale.FRANCE count as available in the shadow. onInit is
		// then called by hand, so MainScreen's speech setup has run before the voice button is
		// tapped.
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
		MainScreen screen = StartApp.open();
		shadowOf(screen.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		screen.findViewById(R.id.ibPrev).performClick();
		screen.findViewById(R.id.ivVoice).performClick();
		assertEquals("flâner", shadowOf(screen.tts).getLastSpokenText());
		assertEquals(Locale.FRANCE, shadowOf(screen.tts).getCurrentLanguage());
	}

	@Test
	public void shareSendsTheWordAndItsDefinition() {
		MainScreen screen = StartApp.open();
		screen.findViewById(R.id.ibShare).performClick();
		// The started intent wraps the SEND intent in EXTRA_INTENT, as a chooser does, so the text
		// is read from the inner intent.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Mot du jour: pérenne, Déf : Qui dure longtemps, qui est permanent. [android app : Mot Du Jour]",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensTheStoreOrElseItsWebPage() {
		MainScreen screen = StartApp.open();
		shadowOf(screen).clickMenuItem(R.id.rate);
		assertEquals("market://details?id=com.callarix.daysworld", shadowOf(screen).getNextStartedActivity().getDataString());

		String web = "http://play.google.com/store/apps/details?id=com.callarix.daysworld";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// With activity checks on, the market: intent has no handler and starting it fails, so
		// MainScreen's fallback to the web address is taken. The browser entry added above lets
		// that second start resolve.
		shadowOf(screen.getApplication()).checkActivities(true);
		shadowOf(screen).clickMenuItem(R.id.rate);
		assertEquals(web, shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void saveStoresTheShownWordOnce() {
		MainScreen screen = StartApp.open();
		screen.findViewById(R.id.ib3).performClick();
		// A second tap on the same word must still leave a single saved row, while the toast still
		// reports the save.
		screen.findViewById(R.id.ib3).performClick();
		assertEquals("Sauvegardé", ShadowToast.getTextOfLatestToast());
		DbWords db = new DbWords(screen).open();
		assertEquals(Arrays.asList("pérenne"), db.getFav());
		db.close();
	}

	/** Saves the newest word and the one before it, then opens the favourites from the star. */
	private static FavList saveTwoAndOpenFavourites() {
		MainScreen screen = StartApp.open();
		screen.findViewById(R.id.ib3).performClick();
		screen.findViewById(R.id.ibPrev).performClick();
		screen.findViewById(R.id.ib3).performClick();
		screen.findViewById(R.id.ibFav).performClick();
		// The intent started by the star is replayed into a real FavList build, so the list reads
		// the two rows just saved.
		return Robolectric.buildActivity(FavList.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	@Test
	public void favouritesListTheSavedWordsAndATapShowsOne() {
		FavList list = saveTwoAndOpenFavourites();
		ListView names = list.getListView();
		assertEquals(2, names.getCount());
		// The word saved first is listed first; position 1 holds flâner, the word before it.
		assertEquals("pérenne", names.getItemAtPosition(0));
		shadowOf(names).performItemClick(1);
		FavDetail detail = Robolectric.buildActivity(FavDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("flâner", text(detail, R.id.DtextView1));
		assertEquals("Déf : Se promener sans but, au hasard.", text(detail, R.id.DtextView2));
		assertEquals("Ex : Le dimanche, nous aimons flâner le long des quais.", text(detail, R.id.DtextView3));
		assertEquals("verbe", text(detail, R.id.DtextView4));
	}

	@Test
	public void aLongPressRemovesAFavourite() {
		FavList list = saveTwoAndOpenFavourites();
		ListView names = list.getListView();
		// The listener is called directly with a null view, which FavList's handler never reads,
		// since it uses only the parent and position.
		names.getOnItemLongClickListener().onItemLongClick(names, null, 0, 0);
		assertEquals(1, names.getCount());
		assertEquals("flâner", names.getItemAtPosition(0));
		DbWords db = new DbWords(list).open();
		assertEquals(Arrays.asList("flâner"), db.getFav());
		db.close();
	}

	@Test
	public void dailyAlarmStartsTheReminderThatOpensTheScreen() {
		MainScreen screen = StartApp.open();
		ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 1);
		tomorrow.set(Calendar.SECOND, 0);
		// The expected trigger is 00:01:00 tomorrow in the default time zone. Calendar.getInstance
		// keeps the milliseconds of now, which are not reset here, so both sides are compared in
		// whole seconds.
		assertEquals(tomorrow.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// The alarm's pending intent must target NotificationService; the test then runs one start
		// command by hand, as the alarm would.
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reminder = shadowOf(notifications).getNotification(6840);
		assertEquals(MainScreen.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

		// Opening the screen again must clear notification 6840.
		StartApp.open();
		assertNull(shadowOf(notifications).getNotification(6840));
	}
}
