/*
 * Runs the app's start screen. It loads a base image URL on a background task, fills three promo
 * slots with shuffled entries from a more-apps feed parser, shows an exit confirmation panel, and
 * checks ad consent, showing an agreement dialog when needed. onCreate binds the views and starts
 * the URL task and the consent check; onResume either redraws cached promo data or starts polling
 * the parser. The polling runnable posts itself again every 200 ms on mHandler until XMLParser
 * reports ready, then reads the parser's static lists and draws them. Static fields on
 * MainActivity such as exitbool are read and reset here to coordinate exiting between the two
 * screens.
 */
package com.evmerio.goodnightimages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorsarex.mabackendlibrary.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SplashActivity extends Activity implements View.OnClickListener {
	Button startbtn, yesbtn, nobtn, rateusbtn;
	TextView titletxt, exittext, moreappstxt;
	String appurl = "https://play.google.com/store/apps/details?id=com.evmerio.goodnightimages";
	LinearLayout exitlayout, moreappsLayout;
	LinearLayout linearLayout1, linearLayout2, linearLayout3;
	Typeface typeface, typeface2;
	int screenWidth, screenHeight, titleStyle;
	ImageButton settingsbtn;
	/**
	 * Three promo slots bound in onCreate from img, textappname and textdesc at the same index;
	 * slot x shows the entry at moreapps.get(x).
	 */
	ImageView[] imageView = new ImageView[3];
	TextView[] textView = new TextView[3];
	TextView[] textView2 = new TextView[3];
	/**
	 * Positions into the parallel lists below; after shuffling, its first three values choose the
	 * displayed apps, and the moreapp1..3 clicks read positions 0..2.
	 */
	ArrayList<Integer> moreapps;
	int[] img = { R.id.img1, R.id.img2, R.id.img3 };
	int[] textappname = { R.id.textappname1, R.id.textappname2,
			R.id.textappname3 };
	int[] textdesc = { R.id.textdesc1, R.id.textdesc2, R.id.textdesc3 };
	private String URL = "http://moreapps-icons.example/android/icon_xml/goodnightmessages.xml";
	/**
	 * Created in startRunnable and closed from onClick when leaving via start, settings or yes.
	 */
	private static XMLParser parser;
	private Handler mHandler = new Handler();
	/**
	 * Becomes true only after polling finds the parser ready; onResume uses it to choose between
	 * redrawing and restarting the poll.
	 */
	private static boolean showIconAds;
	/**
	 * Guards startRunnable and stopRunnable so the poll is never scheduled twice and removal only
	 * runs while it is active.
	 */
	private boolean startbool = false;
	/**
	 * app_name, icon_name, app_link, campaign_name and short_dec are parallel lists indexed by the
	 * same position; MoreAppsMethod points them at the parser's static lists.
	 */
	private ArrayList<String> app_name = new ArrayList<String>();
	private ArrayList<String> icon_name = new ArrayList<String>();
	private ArrayList<String> app_link = new ArrayList<String>();
	private ArrayList<String> campaign_name = new ArrayList<String>();
    private String source="Good_Night_Messages",mediumicon="Moreapps_AppIcons";

	private ArrayList<String> short_dec = new ArrayList<String>();

	private Tracker mTracker;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	String[] publisherIds;
	boolean isEeaLocation;
	ConsentInformation consentInformation;
	Dialog dialogD;
	/**
	 * Written by the background task; readers see the empty string until it first runs.
	 */
	public static String image_url="";
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 111;
	/**
	 * True while the URL task runs; onCreate does not launch another task while it is set.
	 */
	public static boolean  IsInBackground ;
	

	// Polls the parser until the more-apps data is ready, then shows it
	private Runnable changeAdBool = new Runnable() {

		public void run() {
			// Not ready yet: check again in 200 ms and keep the promos marked as unavailable.
			if (!XMLParser.getVAlBool()) {
				mHandler.postDelayed(changeAdBool, 200);
				showIconAds = false;
			} else {
				// Stopping first removes any pending post, so this branch runs once per poll.
				stopRunnable();
				MoreAppsMethod();
				showIconAds = true;
			}

		}
	};

	/**
	 * Reads the parser's lists by reference, so later edits to app_link also land in
	 * XMLParser.applink. Builds moreapps as 0..n-1, for example five apps give [0, 1, 2, 3, 4],
	 * and draws only when n is above zero.
	 */
	private void MoreAppsMethod() {
		try {

			app_name = XMLParser.appname;
			icon_name = XMLParser.icon;
			app_link = XMLParser.applink;
			campaign_name=XMLParser.campaignname;
			short_dec = XMLParser.shortdesc;
			Log.e("AAAAAA", "" + icon_name);
			Log.e("AAAAAA", "app name = " + app_name);
			moreapps = new ArrayList<Integer>();
			for (int x = 0; x < app_name.size(); x++) {
				moreapps.add(x);
			}
			Log.e("AAAAAA", "app name = " + app_name.size() + "     moreapps = "
					+ moreapps.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (moreapps.size() > 0) {
				MoreAppsDisplayMethod();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes two passes: the first tries to decode every icon and counts the results, and the
	 * second fills the three slots only if every icon decoded.
	 */
	private void MoreAppsDisplayMethod() {
		int missingIcons = 0, decodedIcons = 0;
		Bitmap bitmap = null;
		File file;
		FileInputStream in;
		for (int x = 0; x < app_name.size(); x++) {
			try {
				try {
					file = iconFile(icon_name.get(x));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					return;
				}
				in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					decodedIcons += 1;
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				missingIcons += 1;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// At most one miss is counted per entry, so the upper bound always holds and the parser is
		// asked to fetch icons again whenever any were missing.
		if (missingIcons <= app_name.size() && missingIcons > 0) {
			parser.DownloadImageAgain("icon");
			Log.e("AAAAA", "download image again");
		}
		// For example, with five apps and four icons decoded, nothing is filled in and the
		// layout's visibility is left unchanged.
		if (decodedIcons != app_name.size()) {
			Log.e("AAAAA", "Data incomplete");
		} else {
			try {
				// A new shuffle on each call, so every resume can pick a different three.
				Collections.shuffle(moreapps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("AAAAAAAA", "moreapps " + moreapps);
			// Needs at least three entries. With only two, slots 0 and 1 are filled, then
			// moreapps.get(2) throws IndexOutOfBoundsException and the method returns before the
			// layout is made visible.
			for (int x = 0; x < 3; x++) {
				try {
					file = iconFile(icon_name.get(moreapps.get(x)));
					in = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					imageView[x].setImageBitmap(bitmap);

				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				textView[x].setText(app_name.get(moreapps.get(x)));
				textView[x].setTypeface(typeface);
				
				textView2[x].setText(short_dec.get(moreapps.get(x)));
				textView2[x].setTypeface(typeface);
				
				// The referrer is added once; a later resume shows the same links again
				if (!app_link.get(moreapps.get(x)).contains("&referrer=")) {
					app_link.set(moreapps.get(x), app_link.get(moreapps.get(x))
							+ "&referrer=utm_source%3D" + source + "%26utm_medium%3D" + mediumicon + "%26utm_content%3D"+ campaign_name.get(moreapps.get(x)) + "_Icon%26utm_campaign%3D"+campaign_name.get(moreapps.get(x))+"_Icon");
				}
			}
			moreappsLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Resolves a feed-supplied icon name inside the app's files directory. Names whose canonical
	 * path leaves that directory, such as "../x", are reported as FileNotFoundException so callers
	 * count them as missing. The trailing separator on basePath stops a sibling like "files2" from
	 * matching the "files" prefix.
	 */
	private File iconFile(String name) throws FileNotFoundException {
		File base = getApplicationContext().getFilesDir();
		File file = new File(base.getAbsolutePath(), name);
		String basePath;
		String filePath;
		try {
			basePath = base.getCanonicalPath() + File.separator;
			filePath = file.getCanonicalPath();
		} catch (IOException e) {
			throw new FileNotFoundException(name);
		}
		if (!filePath.startsWith(basePath)) {
			throw new FileNotFoundException(name);
		}
		return file;
	}

	/**
	 * No-op unless polling was started, so onDestroy and the click handlers can call it freely.
	 */
	private void stopRunnable() {
		if (startbool) {
			Log.e("AAAAA", "Moreapps getData  stoprunnable   SA");
			mHandler.removeCallbacks(changeAdBool);
			startbool = false;
		}
	}

	/**
	 * Turns off StrictMode thread checks for the UI thread before the parser fetch is started from
	 * it.
	 */
	private void startRunnable() {
		if (!startbool) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			startbool = true;
			// The first check runs at once; while data is not ready it posts itself, so polling
			// continues while the fetch below proceeds.
			changeAdBool.run();
			parser = new XMLParser();
			parser.getXMLString(this, URL, "icon", 1, 0, 0, 0);
			Log.e("AAAAA", "Moreapps getData startrunnable   SA");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
			// The flag is static, so a screen recreated while an earlier task is still running
			// does not start a second one.
			if (!IsInBackground) {
				new Async().execute();
			}
		
		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/FABFELTSCRIPT-BOLD.TTF");
		typeface2 = Typeface.createFromAsset(getAssets(),
				"fonts/JosefinSlab-SemiBold.ttf");
		titleStyle = Typeface.BOLD;
		mTracker = ((MyApplication) getApplication()).getTracker();
		sharedPreferences = getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		showIconAds = false;
		settingsbtn = (ImageButton) findViewById(R.id.settingsbtn);
		settingsbtn.setOnClickListener(this);
		consentInformation = ConsentInformation.getInstance(getApplicationContext());
		publisherIds = new String[] {"pub-0000000000000000"};
		// Cached for the consent logic; the update callback refreshes it.
		isEeaLocation = consentInformation.isRequestLocationInEeaOrUnknown();
		Log.e("AAAAAAAAAAAA", "***********" + isEeaLocation);
		// settingsbtn is bound just above because the consent request and its callback change its
		// visibility.
		EUCONSENT_DEMO1();
	
		for (int x = 0; x < 3; x++) {
			imageView[x] = (ImageView) findViewById(img[x]);
			textView[x] = (TextView) findViewById(textappname[x]);
			textView2[x] = (TextView) findViewById(textdesc[x]);
			imageView[x].setOnClickListener(this);
		}
		// app_name is still the fresh empty list here, so moreapps starts empty until
		// MoreAppsMethod rebuilds it, which keeps onResume off the redraw path.
		moreapps = new ArrayList<Integer>();
		for (int x = 0; x < app_name.size(); x++) {
			moreapps.add(x);
		}
		startbtn = (Button) findViewById(R.id.startbtn);
		startbtn.setOnClickListener(this);
		startbtn.setTypeface(typeface);

		titletxt = (TextView) findViewById(R.id.title);
		titletxt.setTypeface(typeface, titleStyle);

		exittext = (TextView) findViewById(R.id.exitmsg);
		exittext.setTypeface(typeface);
		
		moreappstxt = (TextView) findViewById(R.id.moreappstxt);
		moreappstxt.setTypeface(typeface);
		
		yesbtn = (Button) findViewById(R.id.yesbtn);
		yesbtn.setOnClickListener(this);
		yesbtn.setTypeface(typeface);

		nobtn = (Button) findViewById(R.id.nobtn);
		nobtn.setOnClickListener(this);
		nobtn.setTypeface(typeface);

		rateusbtn = (Button) findViewById(R.id.ratebtn);
		rateusbtn.setOnClickListener(this);
		rateusbtn.setTypeface(typeface);

		exitlayout = (LinearLayout) findViewById(R.id.exitlayout);
		// The exit panel stays hidden until back is pressed or MainActivity asks for exit.
		exitlayout.setVisibility(View.INVISIBLE);
		
		linearLayout1 = (LinearLayout) findViewById(R.id.moreapp1);
		linearLayout2 = (LinearLayout) findViewById(R.id.moreapp2);
		linearLayout3 = (LinearLayout) findViewById(R.id.moreapp3);
		
		linearLayout1.setOnClickListener(this);
		linearLayout2.setOnClickListener(this);
		linearLayout3.setOnClickListener(this);
		moreappsLayout = (LinearLayout) findViewById(R.id.moreappsview);
		// Hidden until MoreAppsDisplayMethod has filled all three slots.
		moreappsLayout.setVisibility(View.INVISIBLE);
		showIconAds = false;
	}

	// Fetches the base image URL from the server, falling back to a fixed one on error
	void ImageUrlString() {
		InputStream in = null;
		boolean error = false;
		try {
			URL url = new URL("http://www.image-host.example/AndroidImageDownload1.php");
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);
			httpURLConnection.connect();
			in = httpURLConnection.getInputStream();
			String response = readStream(in);
			// A failed read becomes an IOException so the fallback below is applied.
			if (response == null) {
				throw new IOException("image URL read failed");
			}
			image_url = response;
			IsInBackground = false;
			
			if(image_url.contains(".com") && !image_url.contains("amazonaws"))
			{
				image_url=image_url+"goodnight/uploads";
			}else
			{
				image_url=image_url+"goodnight";
			}
			Log.e("ZZZZ", response + "      " + image_url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			error = true;
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Any failure replaces the base with a fixed fallback and clears the in-progress flag.
		if (error == true) {
			Log.e("ZZZZZ", "link error");
			image_url="http://graphics-host.example/goodnight";
			IsInBackground = false;
		}
	}

	/**
	 * Copies the stream byte by byte and decodes it with the platform default charset; an empty
	 * stream gives "", and a read error gives null.
	 */
	private String readStream(InputStream in) {
		int checkEnd;
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		try {
			checkEnd = in.read();
			while (checkEnd != -1) {
				bytearrayoutputstream.write(checkEnd);
				checkEnd = in.read();
			}
			return bytearrayoutputstream.toString();
		} catch (IOException ex) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		System.gc();
		Intent i;
		HashMap<String, String> flurryMap;
		switch (v.getId()) {
		// Leaving for the main screen closes the parser and stops polling, so no poll outlives
		// this screen's focus.
		case R.id.startbtn:
			System.gc();
			i = new Intent(this, MainActivity.class);
			startActivity(i);
			if (parser != null) {
				parser.CloseParserMA();
			}
			stopRunnable();
			break;
		case R.id.yesbtn:
			// Confirming exit resets MainActivity's static state and stops its runnable before
			// this screen finishes.
			MainActivity.stopbool = true;
			MainActivity.startbool = false;
			MainActivity.i = 0;
			MainActivity.stopRunnable();
			MainActivity.exitbool = false;
			if (parser != null) {
				parser.CloseParserMA();
			}
			stopRunnable();
			showIconAds = false;
			 this.finish();
			System.gc();
			break;
		case R.id.nobtn:
			// Declining exit hides the panel and brings back the start button and title.
			MainActivity.exitbool=false;
			exitlayout.setVisibility(View.INVISIBLE);
			startbtn.setVisibility(View.VISIBLE);
			titletxt.setVisibility(View.VISIBLE);
			break;
		case R.id.ratebtn:
			FlurryAgent.logEvent("Rate the App Clicked");
			mTracker.send(new HitBuilders.EventBuilder().setCategory(
					"Rate the App Clicked").build());
			Uri otherapp = Uri.parse(appurl);
			i = new Intent(Intent.ACTION_VIEW, otherapp);
			startActivity(i);
				System.gc();
			break;
		case R.id.settingsbtn:
			i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			if (parser != null) {
				parser.CloseParserMA();
			}
			stopRunnable();
			break;

		// Slot k opens the entry at shuffled position k, the same one MoreAppsDisplayMethod drew
		// there, with the referrer already appended.
		case R.id.moreapp1:
			FlurryAgent.logEvent("MoreApps Clicked");
			flurryMap = new HashMap<String, String>();
			flurryMap.put("moreapps", app_name.get(moreapps.get(0)));
			FlurryAgent.logEvent("MoreApps Icon Clicked", flurryMap);
			mTracker.send(new HitBuilders.EventBuilder().setCategory(
					"MoreApps Clicked").build());
			mTracker.send(new HitBuilders.EventBuilder().setCategory(
					"MoreApps Icon Clicked")
					.setAction(app_name.get(moreapps.get(0))).build());
			Uri appLink = Uri.parse(app_link.get(moreapps.get(0)));
			i = new Intent(Intent.ACTION_VIEW, appLink);
			startActivity(i);
				System.gc();
			break;

		case R.id.moreapp2:
			FlurryAgent.logEvent("MoreApps Clicked");
			flurryMap = new HashMap<String, String>();
			flurryMap.put("moreapps", app_name.get(moreapps.get(1)));
			FlurryAgent.logEvent("MoreApps Icon Clicked", flurryMap);
			mTracker.send(new HitBuilders.EventBuilder().setCategory(
					"MoreApps Clicked").build());
			mTracker.send(new HitBuilders.EventBuilder().setCategory(
					"MoreApps Icon Clicked")
					.setAction(app_name.get(moreapps.get(1))).build());
			appLink = Uri.parse(app_link.get(moreapps.get(1)));
			i = new Intent(Intent.ACTION_VIEW, appLink);
			startActivity(i);
				System.gc();
			break;

		case R.id.moreapp3:
			FlurryAgent.logEvent("MoreApps Clicked");
			flurryMap = new HashMap<String, String>();
			flurryMap.put("moreapps", app_name.get(moreapps.get(2)));
			FlurryAgent.logEvent("MoreApps Icon Clicked", flurryMap);
			mTracker.send(new HitBuilders.EventBuilder().setCategory(
					"MoreApps Clicked").build());
			mTracker.send(new HitBuilders.EventBuilder().setCategory(
					"MoreApps Icon Clicked")
					.setAction(app_name.get(moreapps.get(2))).build());
			// Only the third slot also reports campaign parameters parsed from its link.
			mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(app_link.get(moreapps.get(2))).build());

			appLink = Uri.parse(app_link.get(moreapps.get(2)));
			i = new Intent(Intent.ACTION_VIEW, appLink);
			startActivity(i);
				System.gc();
			break;

		default:
			break;
		}
	}

	/**
	 * super is not called, so back never closes the screen directly; leaving goes through the yes
	 * button of the exit panel.
	 */
	@Override
	public void onBackPressed() {
		exitlayout.setVisibility(View.VISIBLE);
		startbtn.setVisibility(View.INVISIBLE);
		titletxt.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		// Set by MainActivity when the user backs out of it: show the exit panel and an
		// interstitial, then clear the flag so it happens once.
		if (MainActivity.exitbool) {
			exitlayout.setVisibility(View.VISIBLE);
			startbtn.setVisibility(View.INVISIBLE);
			titletxt.setVisibility(View.INVISIBLE);
			MainActivity.displayInterstitial2();
			MainActivity.exitbool=false;
		}
		// With cached data, redraw with a new shuffle; with no links yet, start polling; otherwise
		// nothing is drawn.
		if (showIconAds && moreapps.size() > 0) {
			MoreAppsDisplayMethod();
		} else if (app_link.size() <= 0) {
			startRunnable();
		}
		// Consent is checked again on every resume.
		EUCONSENT_DEMO1();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The more-apps polling ends with the screen
		stopRunnable();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// The agent is built before the session starts; onStop ends the same session.
		new FlurryAgent.Builder().build(this, "FLURRY_API_KEY");
		FlurryAgent.onStartSession(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
		
	}

	/**
	 * The consent request is asynchronous, so the check on the stored flag at the end runs before
	 * the callback. With UNKNOWN status inside the EEA or unknown location, the flag is cleared
	 * and the dialog is shown; with UNKNOWN outside, settings are hidden. A known status inside
	 * shows settings and the dialog only if consent was never stored. Failures and known status
	 * outside change nothing.
	 */
	public void EUCONSENT_DEMO1() {

			consentInformation.requestConsentInfoUpdate(publisherIds,
					new ConsentInfoUpdateListener() {

						@Override
						public void onConsentInfoUpdated(ConsentStatus consentStatus) {
							// User's consent status successfully updated.

							Log.e("AAAAAAAAAAAA", "consentStatus = '"
									+ consentStatus + "\n"+ sharedPreferences.getBoolean("googleads_consent_np", false));
							if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
								if (consentInformation
										.isRequestLocationInEeaOrUnknown()) {
									editor.putBoolean("googleads_consent", false);
									editor.commit();
									EUCONSENT_DEMO();
									isEeaLocation = consentInformation
											.isRequestLocationInEeaOrUnknown();
									Log.e("AAAAAAAAAAAA", "***********"
											+ isEeaLocation);
									settingsbtn.setVisibility(View.VISIBLE);
								} else {
									
									settingsbtn.setVisibility(View.GONE);
									editor.putBoolean("googleads_consent_np", false);
									editor.commit();

								}
							} else if (consentInformation
									.isRequestLocationInEeaOrUnknown()
									&& (consentStatus
											.equals(ConsentStatus.PERSONALIZED) || consentStatus
											.equals(ConsentStatus.NON_PERSONALIZED))) {
								isEeaLocation = consentInformation
										.isRequestLocationInEeaOrUnknown();
								Log.e("AAAAAAAAAAAA", "***********"
										+ isEeaLocation);
								settingsbtn.setVisibility(View.VISIBLE);
									if (sharedPreferences
										.getBoolean("googleads_consent",false)) {
								} else {
									editor.putBoolean("googleads_consent", false);
									editor.commit();
									EUCONSENT_DEMO();
								}
							}
						}
						@Override
						public void onFailedToUpdateConsentInfo(String errorDescription) {
							// User's consent status failed to update.
						}
					});

				// Shows settings at once from the stored flag, before any callback arrives.
				if(sharedPreferences.getBoolean("googleads_consent",false))
				{
				settingsbtn.setVisibility(View.VISIBLE);
				}
	}

	/**
	 * Returns early while a dialog is already showing, so repeated resumes and callbacks do not
	 * stack dialogs.
	 */
	public void EUCONSENT_DEMO() {
		if (dialogD != null) {
			if (dialogD.isShowing()) {
				return;
			}
		}
		View layout = View.inflate(this, R.layout.consent_iagree, null);
		dialogD = new Dialog(this);
		dialogD.getWindow();
		dialogD.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogD.setContentView(layout);
		// Not cancelable, so only the agree button closes it.
		dialogD.setCancelable(false);
		TextView dAds_t = (TextView) dialogD.findViewById(R.id.displayads_text);
		dAds_t.setTextColor(Color.BLACK);
		String s = getResources().getString(R.string.privacy_policy);
		dAds_t.setText(s);

		Button dAds_b = (Button) dialogD.findViewById(R.id.btn_agree);
		dAds_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Agreeing stores both flags and sets non-personalized ads as the consent status.
				editor.putBoolean("googleads_consent", true);
				editor.commit();
				editor.putBoolean("googleads_consent_np", true);
				editor.commit();
				consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
				Log.e("AAAAAAAAAAAA", "consentStatus = '"
						+ consentInformation.getConsentStatus());
				dialogD.cancel();
				FlurryAgent.logEvent("I Agree Button Clicked");
			}
		});
		TextView dAds_t2 = (TextView) dialogD.findViewById(R.id.displayads_text2);
		dAds_t2.setTextColor(Color.BLACK);
		dAds_t2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryAgent.logEvent("Read Privacy Policy Clicked");
				Uri ppLink1 = Uri
						.parse("http://www.privacy-host.example/privacy/");
				Intent i = new Intent(Intent.ACTION_VIEW,
						ppLink1);
				startActivity(i);
			}
		});

		// Text sizes and button height scale with screen size class; the button height is a
		// fraction of screenWidth, for example 800 px at normal size gives (int)(800 * 0.15) = 120
		// px.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			dAds_t.setTypeface(typeface2);
			dAds_t.setTextSize(34);
			dAds_t2.setTypeface(typeface2);
			dAds_t2.setTextSize(30);
			dAds_b.setTypeface(typeface2);
			dAds_b.setTextSize(38);
			dAds_b.getLayoutParams().height = (int) (screenWidth * 0.11);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			dAds_t.setTypeface(typeface2);
			dAds_t.setTextSize(30);
			dAds_t2.setTypeface(typeface2);
			dAds_t2.setTextSize(26);
			dAds_b.setTypeface(typeface2);
			dAds_b.setTextSize(32);
			dAds_b.getLayoutParams().height = (int) (screenWidth * 0.13);
		} else {
			dAds_t.setTypeface(typeface2);
			dAds_t.setTextSize(20);
			dAds_t2.setTypeface(typeface2);
			dAds_t2.setTextSize(18);
			dAds_b.setTypeface(typeface2);
			dAds_b.setTextSize(24);
			dAds_b.getLayoutParams().height = (int) (screenWidth * 0.15);
		}
		// The consent callback can arrive after the screen starts finishing, when showing a dialog
		// could throw.
		if (!isFinishing()) dialogD.show();

	}

	/**
	 * Runs the blocking URL fetch off the UI thread; it touches only static fields, not views.
	 */
	private class Async extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			IsInBackground = true;
			// This default is visible to readers only while the fetch runs; ImageUrlString then
			// replaces it on success or with its fallback on failure.
			image_url = "http://graphics-host.example/";
			ImageUrlString();

			return null;
		}
	}

}
