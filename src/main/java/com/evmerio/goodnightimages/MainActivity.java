/*
 * Shows a randomly ordered list of images whose ids and names come from a local database, and lets
 * the user mark favorites, save an image to external storage or share it. It also runs banner,
 * native and two interstitial ads around the list. onCreate reads the database rows, shuffles them
 * through an index permutation and binds the reordered lists to the inner adapter; the adapter's
 * row buttons call back into saveImage, the shared image loader and the database helper. Every ad
 * load passes through EUCONSENT_DEMO1, then Req_Admob, which rebuilds the shared static request
 * and dispatches by code: 1 loads the native ad, 2 both interstitials, 5 the exit interstitial. A
 * static handler runnable with the flags i, startbool and showbool decides when the main
 * interstitial may show.
 */
package com.evmerio.goodnightimages;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity {
	/**
	 * Shared request that Req_Admob rebuilds on every consent pass; each ad load uses whichever
	 * request was built last.
	 */
	static AdRequest adRequest;
	/**
	 * Main interstitial; displayInterstitial shows it only when it is loaded and showbool has been
	 * raised by the timer runnable.
	 */
	public static InterstitialAd interstitial;
	/**
	 * Step counter of changeAdBool: 0 means the next run arms the 45 s delay, 1 means the next run
	 * is the delayed one that allows a show.
	 */
	static int i;
	/**
	 * startbool turns true on the runnable's first step and makes startRunnable do nothing while
	 * it stays true; stopRunnable cancels pending runs only while stopbool is true.
	 */
	public static boolean startbool, stopbool;
	/**
	 * Raised when the 45 s delay ends; cleared when the main interstitial shows and each time
	 * startRunnable starts a new cycle.
	 */
	public static boolean showbool;
	private Tracker mTracker;
	/**
	 * Both preference fields open the same "MYPREFERENCE" file, so the consent flag
	 * "googleads_consent_np" and "firstinstall" share one store through either editor.
	 */
	public static SharedPreferences sharedPreferencesAds;
	public static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editorAds;
	static SharedPreferences.Editor editor;
	new_list adapt;
	/**
	 * msg_id2 and pg_url2 hold the database order; the two lists must stay the same length because
	 * both are indexed by one permutation.
	 */
	ArrayList<String> msg_id2 = new ArrayList<String>();
	ArrayList<String> pg_url2 = new ArrayList<String>();

	/**
	 * Shuffled copies handed to the adapter by reference; onResume clears and refills these same
	 * lists.
	 */
	ArrayList<String> msg_id3 = new ArrayList<String>();
	ArrayList<String> pg_url3 = new ArrayList<String>();

	ArrayList<String> sec_id2 = new ArrayList<String>();
	/**
	 * Index permutation 0..n-1 that maps each list position to a database row.
	 */
	ArrayList<Integer> numbers = new ArrayList<Integer>();

	DataBaseHelper baseHelper;
	ListView listView;
	/**
	 * Fraction of the screen height given to each row image; onCreate picks it from the screen
	 * size class.
	 */
	float imagescaling;
	int sw, sh;
	File file;
	Button btnn, btny;
	RelativeLayout exitrelative;
	TextView exittxt;
	Button ratebtn;
	private static final String AD_UNIT_ID_EXIT = "YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Set by onBackPressed. It is static, so it outlives the finished activity within the process;
	 * while it is true, onResume shows the exit panel and the favorites menu does nothing.
	 */
	public static Boolean exitbool = false;

	public static AdView adView;
	private static final String AD_UNIT_ID_BANNER = "YOUR_BANNER_AD_UNIT_ID";

	private static final String NATIVE_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";
	private static final String AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * When true, onResume reloads the rows from the database and reshuffles them; onCreate and
	 * onResume reset it to false.
	 */
	public static boolean check_paused;
	public ImageLoader imageLoader;
	/**
	 * editor1 and prefs use the separate "bdaymsg" file, which holds only the "dontshowagain" flag
	 * for the rate button.
	 */
	static SharedPreferences.Editor editor1;
	static SharedPreferences prefs;
	/**
	 * Exit interstitial; when it closes, its listener swaps the list for the exit panel.
	 */
	private static InterstitialAd interstitial2;
	static AdLoader adLoader;
	static ConsentInformation consentInformation;
	/**
	 * Application context kept for the static consent and ad calls, which have no activity
	 * instance of their own.
	 */
	static Context activity;
	String sharelink="https://play.google.com/store/apps/details?id=com.evmerio.goodnightimages", appname = "Good Night Images";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any reshuffle request so that onResume, which runs right after creation, does not
		// load and shuffle the rows a second time.
		check_paused = false;
		setContentView(R.layout.activity_main);

		MobileAds.initialize(MainActivity.this, "YOUR_ADMOB_APP_ID");

		// sharedPreferencesAds and editorAds must be set before the first EUCONSENT_DEMO1 call
		// below, which reads the consent flag through them.
		sharedPreferences = getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
		sharedPreferencesAds = getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
		editorAds = sharedPreferencesAds.edit();
		editor = sharedPreferences.edit();
		activity = getApplicationContext();
		// Permits any disk or network access on the main thread, where the save and share handlers
		// fetch bitmaps and write files.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Installs a process-wide cookie store, so the platform's HttpURLConnection keeps cookies
		// from one request to the next.
		CookieHandler.setDefault(new CookieManager());

		check_paused = false;
		imageLoader = new ImageLoader(getApplicationContext());
		sharedPreferences = getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Clears the image cache only once per install; the committed "firstinstall" flag stops
		// the clear on every later launch.
		if (!sharedPreferences.getBoolean("firstinstall", false)) {
			imageLoader.clearCache();
			editor.putBoolean("firstinstall", true);
			editor.commit();
		}
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getTracker();

		// Only the pixel height sh is used later: the adapter receives it and multiplies it by
		// imagescaling for each row.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		sw = displaymetrics.widthPixels;
		sh = displaymetrics.heightPixels;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
		LayoutInflater inflator = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionitem, null);
		// The masked screenLayout gives the size class, and each class sets both the image
		// fraction and the title text size.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			imagescaling = 0.50f;
			((TextView) v.findViewById(R.id.textview1)).setTextSize(28);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			imagescaling = 0.42f;
			((TextView) v.findViewById(R.id.textview1)).setTextSize(23);
		} else {
			imagescaling = 0.38f;
			((TextView) v.findViewById(R.id.textview1)).setTextSize(20);
		}
		// Replaces the action bar title with the inflated custom view whose text size was just
		// set.
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		imageLoader = new ImageLoader(getApplicationContext());
		baseHelper = new DataBaseHelper(getApplicationContext());
		// An IOException here is only logged, so the queries below still run against whatever
		// database is present.
		try {
			baseHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		msg_id2 = baseHelper.getMsgid();
		pg_url2 = baseHelper.getpg_url();

		// Builds the permutation and applies it to both lists together, so ids and names stay
		// paired; e.g. 3 rows with numbers shuffled to [2,0,1] give msg_id3 = [m2,m0,m1] and
		// pg_url3 = [u2,u0,u1].
		numbers.removeAll(numbers);
		for (int k = 0; k < msg_id2.size(); k++) {
			numbers.add(k, k);
		}
		Collections.shuffle(numbers);
		for (int l = 0; l < numbers.size(); l++) {
			msg_id3.add(l, msg_id2.get(numbers.get(l)));
			pg_url3.add(l, pg_url2.get(numbers.get(l)));
		}

		listView = (ListView) findViewById(R.id.listview);
		adapt = new new_list(getApplicationContext(), msg_id3, pg_url3, sh);
		listView.setAdapter(adapt);

		exitrelative = (RelativeLayout) findViewById(R.id.exitrelative);
		exittxt = (TextView) findViewById(R.id.exitmsg);

		btnn = (Button) findViewById(R.id.nobtn);
		btny = (Button) findViewById(R.id.yesbtn);
		ratebtn = (Button) findViewById(R.id.rateusbtn);

		// The list and the exit panel share the screen; exactly one of them is made visible at a
		// time.
		listView.setVisibility(View.VISIBLE);
		exitrelative.setVisibility(View.INVISIBLE);

		// Yes on the exit panel resets the timer step, cancels pending timer runs if stopbool
		// allows it, and closes the activity.
		btny.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				i = 0;
				stopRunnable();
				finish();
			}
		});
		btnn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listView.setVisibility(View.VISIBLE);
				exitrelative.setVisibility(View.INVISIBLE);
			}
		});

		// The store is opened only with a network connection; the button is then hidden for good
		// by storing "dontshowagain". editor1 is assigned further down, but listeners run only
		// after onCreate returns.
		ratebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isNetworkAvailable()) {
					editor1.putBoolean("dontshowagain", true);
					editor1.commit();
					ratebtn.setVisibility(View.GONE);
					Uri uri = Uri.parse(sharelink);
					Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(goMarket);
				} else {
					Toast.makeText(getApplicationContext(), "Check Network Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		prefs = getApplicationContext().getSharedPreferences("bdaymsg", Context.MODE_PRIVATE);
		editor1 = prefs.edit();

		// The rate button shows until the user has opened the store page once through it.
		if (prefs.getBoolean("dontshowagain", false)) {
			ratebtn.setVisibility(View.GONE);
			Log.e("**** IF CREATE", String.valueOf(prefs.getBoolean("dontshowagain", false)));
		} else {
			ratebtn.setVisibility(View.VISIBLE);
			Log.e("****ELSE CREATE", String.valueOf(prefs.getBoolean("dontshowagain", false)));
		}
		// The banner is built now, but it joins its container only if a network was available
		// during onCreate; it is loaded only from the native ad's failure callback.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID_BANNER);

		LinearLayout llay = (LinearLayout) findViewById(R.id.layoutadd);
		if (isNetworkAvailable()) {
			llay.addView(adView);
		}
		llay.setVisibility(View.VISIBLE);
		llay.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		// On success the native ad view is inflated, filled and swapped into the placeholder,
		// replacing any earlier ad.
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layoutNative);
		linearLayout.setVisibility(View.VISIBLE);
		AdLoader.Builder builder = new AdLoader.Builder(this, NATIVE_AD_UNIT_ID);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
				NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
				populateAppInstallAdView(ad, adView);
				frameLayout.removeAllViews();
				frameLayout.addView(adView);
			}
		});
		// The banner is requested only when the native ad fails, and then its container is hidden.
		// This means at most one of the two ad slots is filled. The request is the one Req_Admob
		// built for the consent choice.
		adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				linearLayout.setVisibility(View.GONE);
				adView.loadAd(adRequest);
			}
		}).build();
		// The order matters: when the consent flag is already stored, Req_Admob runs at once, so
		// adLoader and each interstitial must exist before their code (1, 5, then 2) is sent;
		// otherwise the loads wait for the consent callback.
		EUCONSENT_DEMO1(1, activity);
		interstitial2 = new InterstitialAd(this);
		interstitial2.setAdUnitId(AD_UNIT_ID_EXIT);
		EUCONSENT_DEMO1(5, activity);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(AD_UNIT_ID);
		EUCONSENT_DEMO1(2, activity);
		// After the main interstitial closes, the next one is loaded through a new consent pass,
		// and the timer starts again from step 0.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				EUCONSENT_DEMO1(2, activity);
				i = 0;
				startRunnable();
			}
		});

		// Closing the exit interstitial brings up the exit panel; the load and fail callbacks add
		// nothing to the defaults.
		interstitial2.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				listView.setVisibility(View.INVISIBLE);
				exitrelative.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});

		// The dialog appears only while storage write is not granted. Okay requests it with code
		// 111; Cancel closes the dialog and asks nothing, so a later save or share reaches the
		// permission toast in its FileNotFoundException branch.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Request For Permission");
			alert.setMessage("Please allow \"Good Night Images\" to access photos, media and files on your device." +
					" Permission is needed to share messages.");
			alert.setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		} //if

	} //onCreate

	/**
	 * Request code that onRequestPermissionsResult matches against the storage request above.
	 */
	public final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 111;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Neither a grant nor a denial triggers any action here; storage access is simply tried
		// again at the next save or share.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {			}
				return;
			}
		} //switch
	} //onRequestPermissionResult

	/**
	 * Each asset view is registered on the ad view before its text or image is set, and
	 * setNativeAd comes last, after all asset views are bound. A missing price or rating is hidden
	 * with INVISIBLE, so the row keeps its layout space.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
		nativeAppInstallAd.getVideoController();
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		adView.setPriceView(adView.findViewById(R.id.appinstall_price));
		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
		nativeAppInstallAd.getImages();
		if (nativeAppInstallAd.getPrice() == null) {
			adView.getPriceView().setVisibility(View.INVISIBLE);
		} else {
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
		}
		if (nativeAppInstallAd.getStarRating() == null) {
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		} else {
			((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}
		adView.setNativeAd(nativeAppInstallAd);
	}

	@Override
	public void onResume() {
		// The banner is resumed before the superclass call, and paused and destroyed before it in
		// the methods below.
		if (adView != null) {
			adView.resume();
		}
		super.onResume();

		// The target lists are cleared before refilling because add(l, x) on a non-empty list
		// would insert in front of the old entries instead of replacing them; a new adapter is
		// then bound, and the rate button state is read again.
		if (check_paused) {
			msg_id2 = baseHelper.getMsgid();
			pg_url2 = baseHelper.getpg_url();
			numbers.removeAll(numbers);
			for (int k = 0; k < msg_id2.size(); k++) {
				numbers.add(k, k);
			}
			Collections.shuffle(numbers);
			msg_id3.clear();
			pg_url3.clear();
			for (int l = 0; l < numbers.size(); l++) {
				msg_id3.add(l, msg_id2.get(numbers.get(l)));
				pg_url3.add(l, pg_url2.get(numbers.get(l)));
			}
			adapt = new new_list(getApplicationContext(), msg_id3, pg_url3, sh);
			listView.setAdapter(adapt);
			check_paused = false;
			if (prefs.getBoolean("dontshowagain", false)) {
				ratebtn.setVisibility(View.GONE);
				Log.e("**** IF", String.valueOf(prefs.getBoolean("dontshowagain", false)));
			} else {
				ratebtn.setVisibility(View.VISIBLE);
				Log.e("****ELSE", String.valueOf(prefs.getBoolean("dontshowagain", false)));
			}
		}
		// Runs on every resume, but startRunnable only acts while startbool is false.
		startRunnable();
		// Set by a back press, so returning to this activity shows the exit panel instead of the
		// list.
		if (exitbool) {
			listView.setVisibility(View.INVISIBLE);
			exitrelative.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * This also loads the exit interstitial with the same request, the one Req_Admob built for the
	 * consent choice. It runs only when the main interstitial is neither loading nor loaded, which
	 * avoids duplicate loads.
	 */
	public static void loadAdMob() {
		// Does nothing before onCreate has created the main interstitial.
		if (interstitial == null) {
		} else if (!interstitial.isLoading() && !interstitial.isLoaded()) {
			interstitial.loadAd(adRequest);
			interstitial2.loadAd(adRequest);
		}
	}

	/**
	 * Loads only the exit interstitial, with the same guard against a load that is running or
	 * already done.
	 */
	public static void loadAdMob2() {
		if (interstitial2 == null) {
		} else if (!interstitial2.isLoading() && !interstitial2.isLoaded()) {
			interstitial2.loadAd(adRequest);
		}
	}

	/**
	 * Shows the ad only when showbool is set and then clears the flag, so a second show needs
	 * another full timer cycle. If the ad object does not exist yet, it starts a consent pass with
	 * code 2 instead.
	 */
	public static void displayInterstitial() {
		if (interstitial == null) {
			EUCONSENT_DEMO1(2, activity);
		} else if (interstitial.isLoaded() && showbool == true) {
			interstitial.show();
			showbool = false;
		}
	}

	/**
	 * Unlike the main interstitial, this one has no timer gate and shows whenever it has loaded.
	 */
	public static void displayInterstitial2() {
		if (interstitial2 == null) {
			EUCONSENT_DEMO1(5, activity);
		} else if (interstitial2.isLoaded()) {
			interstitial2.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		new FlurryAgent.Builder()
				.build(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent("Good Night Images Launched-google");
		Log.e("aa", "tracker -  launched");
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("App Launched")
				.build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		exitbool = true;
		finish();
	}

	/** Closes the image stream of a save or share, also when writing it failed. */
	static void closeStream(OutputStream fOut) {
		try {
			if (fOut != null) fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no active network or it is not connected; a connected network
	 * does not prove the server is reachable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Writes the bitmap that imageLoader returns for url as a quality-100 JPEG named from value at
	 * the root of external storage, so saving id 42 always overwrites "42.jpg". The success toast
	 * appears only after flush and close succeed. The analytics events are sent whether or not the
	 * write succeeded, but any other exception, such as from compress, skips them and the media
	 * scan.
	 */
	public void saveImage(String url, int value) {
		try {
			Bitmap image = imageLoader.getBitmap(url);
			File sdCard = Environment.getExternalStorageDirectory();
			String name = value + ".jpg";
			file = new File(sdCard, name);
			OutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				try {
					fOut.flush();
					fOut.close();
					Toast.makeText(this, "Image is saved in your gallery", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Go to settings and allow storage permission for this app \"Good Night Messages\"", Toast.LENGTH_LONG).show();
			} finally {
				closeStream(fOut);
			}
			FlurryAgent.logEvent("Image saved-google");
			Log.e("aa", "tracker - save IMAge Button Click");
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action")
					.setAction("Save Button Clicked")
					.build());

			// From KitKat on, only the new file is scanned into the gallery; older versions
			// broadcast a mount of the whole storage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.favmenu:
				// The favorites screen is not opened once the user has chosen to exit.
				if (!exitbool) {
					Intent in = new Intent(MainActivity.this, FavoriteActivity.class);
					startActivity(in);
				}
				break;
			case android.R.id.home:
				onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adapter over the shuffled lists. The holder, messageId and clickedPosition fields are shared
	 * by every row and click handler, so each holds whatever was bound or clicked last.
	 */
	public class new_list extends BaseAdapter {
		LayoutInflater inflater;
		Context cont;
		ImageView image;
		Holder holder;
		int messageId;
		int clickedPosition;
		int imageHeight;
		ArrayList<String> msg_id;
		ArrayList<String> pg_url;
		ArrayList<String> sec_id;
		private int favoriteFlag;
		File shfile;

		/**
		 * The lists are kept by reference and not copied, so their length must not change while
		 * this adapter is bound.
		 */
		public new_list(Context context, ArrayList<String> msg_id,
						ArrayList<String> pg_url, int height) {
			this.cont = context;
			this.msg_id = msg_id;
			this.pg_url = pg_url;
			this.imageHeight = height;
			inflater = (LayoutInflater) cont.getSystemService(cont.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return msg_id.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Recycled row views keep their holder as a tag; only new views are inflated and
			// looked up.
			if (view == null) {
				view = inflater.inflate(R.layout.item1, null);
				holder = new Holder();
				holder.save_img = (ImageView) view.findViewById(R.id.save);
				holder.share_img = (ImageView) view.findViewById(R.id.share);
				holder.fav_img = (ImageView) view.findViewById(R.id.fav);
				holder.love_img = (ImageView) view.findViewById(R.id.myImage);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			// The image URL is the base URL, the urladd string, "/", the numeric id, "-", the name
			// in lower case without spaces, and ".jpg"; e.g. id "7" with name "Sweet Dreams" ends
			// in "/7-sweetdreams.jpg". A non-numeric id throws NumberFormatException.
			messageId = Integer.parseInt(msg_id.get(position));
			String url = SplashActivity.image_url + getResources().getString(R.string.urladd) + "/"
					+ messageId + "-" + pg_url.get(position).toLowerCase().replace(" ", "") + ".jpg";
			imageLoader.DisplayImage(url, holder.love_img);
			holder.share_img.setTag(position);
			// Row image height is the screen height times the size-class fraction, e.g. 1920 px ×
			// 0.38 = 729 px after the int cast.
			holder.love_img.getLayoutParams().height = (int) (imageHeight * imagescaling);

			// The database stores the favorite state as the string "1" for marked; any other value
			// shows the empty star.
			if (baseHelper.getFavorite(Integer.parseInt(msg_id.get(position))).equals("1")) {
				holder.fav_img.setImageResource(R.drawable.star_black);
			} else {
				holder.fav_img.setImageResource(R.drawable.star_border);
			}

			// Each button stores its row position as a tag because the view is recycled; the click
			// handlers read the position back from the tag.
			holder.save_img.setTag(position);
			holder.fav_img.setTag(position);
			holder.love_img.setTag(position);

			// Reads the current state from the database and toggles 0 to 1 or 1 to 0; any other
			// value does nothing. notifyDataSetChanged rebinds the row, so the star drawable set
			// in getView replaces the icon set right after the click.
			holder.fav_img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Object tag = v.getTag();
					int position1 = -1;
					if (tag instanceof Integer) {
						position1 = (Integer) tag;
					}
					ImageView itemClick = (ImageView) v.findViewById(R.id.fav);
					itemClick.setTag(holder.fav_img.getTag());
					favoriteFlag = Integer.parseInt(baseHelper.getFavorite(Integer.parseInt(msg_id.get(position1))));
					if (favoriteFlag == 0) {
						itemClick.setImageResource(R.drawable.fav);
						baseHelper.updateFavorite(1, Integer.parseInt(msg_id.get(position1)));
						Toast.makeText(getApplicationContext(), "Marked as a Favorite", Toast.LENGTH_LONG).show();
						itemClick.invalidate();
						notifyDataSetChanged();
					} else if (favoriteFlag == 1) {
						itemClick.setImageResource(R.drawable.favnot);
						baseHelper.updateFavorite(0, Integer.parseInt(msg_id.get(position1)));
						Toast.makeText(getApplicationContext(), "Favorite Unmarked", Toast.LENGTH_LONG).show();
						itemClick.invalidate();
						notifyDataSetChanged();
					}
				}
			});

			// Sharing needs the image already in the loader's cache and a network connection. The
			// cached bitmap is written as "<id>.jpg" at the storage root and exposed through the
			// FileProvider authority, then offered in a chooser with a subject, link text and the
			// image stream.
			holder.share_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Share Image Clicked-google");
					Log.e("aa", "tracker - share IMAge Button Click");
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Share Button Clicked")
							.build());
					Object tag = v.getTag();
					int position1 = -1;
					if (tag instanceof Integer) {
						// clickedPosition changes only when the tag holds an Integer; otherwise
						// the previous click's row is shared.
						position1 = (Integer) tag;
						clickedPosition = position1;
					}
					messageId = Integer.parseInt(msg_id.get(clickedPosition));
					String url = SplashActivity.image_url + getResources().getString(R.string.urladd) + "/" + messageId + "-"
							+ pg_url.get(clickedPosition).toLowerCase().replace(" ", "") + ".jpg";
					boolean status = imageLoader.getCacheImage(url);
					if (!status) {
						Toast.makeText(getApplicationContext(), "Please try again after few seconds",
								Toast.LENGTH_LONG).show();
					} else if (isNetworkAvailable()) {
						try {
							Bitmap imgbitmap = imageLoader.getBitmap(url);
							File sdCard = Environment.getExternalStorageDirectory();
							String name = msg_id.get(clickedPosition).toString() + ".jpg";
							shfile = new File(sdCard, name);
							OutputStream fOut = null;
							try {
								fOut = new FileOutputStream(shfile);
								imgbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
								try {
									fOut.flush();
									fOut.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										"Go to settings and allow storage permission for this app \"Good Night Messages\"",
										Toast.LENGTH_LONG).show();
								// Nothing was written, so there is nothing to share
								return;
							} finally {
								closeStream(fOut);
							}
							// Html.fromHtml returns styled text, and valueOf turns it into a plain
							// String for EXTRA_TEXT.
							String shareMessage = String.valueOf(Html.fromHtml("Share such beautiful images with this free app from your Android phone and tablet: "
							+ sharelink));
							Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "com.evmerio.goodnightimages.provider", shfile);
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/*");
							intent.putExtra(Intent.EXTRA_SUBJECT, appname);
							intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							intent.putExtra(Intent.EXTRA_STREAM, contentUri);
							startActivity(Intent.createChooser(intent, "Share via..."));
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									"Go to settings and allow storage permission for this app \"Good Night Images\"",
									Toast.LENGTH_LONG).show();
						}
					} else {
						// Without a network a blocking dialog opens; Retry repeats the whole
						// write-and-share sequence for the same url if a connection now exists,
						// and Cancel only closes it.
						AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
						alert.setTitle("Error");
						alert.setMessage("Connection error. You must connect to Wi-Fi or cellular data network.");
						alert.setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (isNetworkAvailable()) {
									try {
										Bitmap imgbitmap = imageLoader.getBitmap(url);
										File sdCard = Environment.getExternalStorageDirectory();
										String name = msg_id.get(clickedPosition).toString() + ".jpg";
										shfile = new File(sdCard, name);
										OutputStream fOut = null;
										try {
											fOut = new FileOutputStream(shfile);
											imgbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
											try {
												fOut.flush();
												fOut.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										} catch (FileNotFoundException e) {
											e.printStackTrace();
											Toast.makeText(getApplicationContext(),
													"Go to settings and allow storage permission for this app \"Good Night Messages\"",
													Toast.LENGTH_LONG).show();
											// Nothing was written, so there is nothing to share
											return;
										} finally {
											closeStream(fOut);
										}
										Uri contentUri = FileProvider.getUriForFile(MainActivity.this,
												"com.evmerio.goodnightimages.provider", shfile);
										Intent intent = new Intent(Intent.ACTION_SEND);
										String shareMessage = String.valueOf(Html.fromHtml("Share such beautiful images with this free app from your Android phone and tablet: "
												+ sharelink));
										intent.setType("image/*");
										intent.putExtra(Intent.EXTRA_SUBJECT, appname);
										intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
										intent.putExtra(Intent.EXTRA_STREAM, contentUri);
										startActivity(Intent.createChooser(intent, "Share via..."));
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(MainActivity.this, "Connection error.", Toast.LENGTH_LONG).show();
								}
							}
						})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										});
						alert.create().show();
					}

				}
			});

			// A position of -1 keeps the previous clickedPosition. A cached image is saved at
			// once; otherwise, with a network, the cache is checked again right away, and without
			// one a Retry dialog rebuilds the URL and tries again.
			holder.save_img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Object tag = v.getTag();
					int position1 = -1;
					if (tag instanceof Integer) {
						position1 = (Integer) tag;
					}
					if (position1 > -1) {
						clickedPosition = position1;
					}
					// Errors from parsing, the cache lookup or saving are only logged, so a failed
					// click has no visible effect unless saveImage showed a toast.
					try {
						messageId = Integer.parseInt(msg_id.get(clickedPosition));
						String url = SplashActivity.image_url + getResources().getString(R.string.urladd) + "/" + messageId + "-"
								+ pg_url.get(clickedPosition).toLowerCase().replace(" ", "") + ".jpg";
						boolean status = imageLoader.getCacheImage(url);
						if (status) {
							saveImage(url, Integer.parseInt(msg_id.get(clickedPosition).toString()));
						} else {
							if (isNetworkAvailable()) {
								boolean status1 = imageLoader.getCacheImage(url);
								if (status1) {
									saveImage(url, Integer.parseInt(msg_id.get(clickedPosition).toString()));
								} else {
									Toast.makeText(getApplicationContext(), "Please try again after few seconds",
											Toast.LENGTH_LONG).show();
								}
							} else {
								AlertDialog.Builder alert1 = new AlertDialog.Builder(MainActivity.this);
								alert1.setTitle("Error");
								alert1.setMessage("Connection error. You must connect to Wi-Fi or cellular data network.");
								alert1.setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (isNetworkAvailable()) {
											messageId = Integer.parseInt(msg_id.get(clickedPosition));
											String url = SplashActivity.image_url
													+ getResources().getString(R.string.urladd) + "/" + messageId + "-"
													+ pg_url.get(clickedPosition).toLowerCase().replace(" ", "") + ".jpg";
											boolean status1 = imageLoader.getCacheImage(url);
											if (status1) {
												saveImage(url,
														Integer.parseInt(msg_id.get(clickedPosition).toString()));
											} else {
												Toast.makeText(getApplicationContext(),
														"Please try again after few seconds", Toast.LENGTH_LONG)
														.show();
											}
										} else {
											Toast.makeText(MainActivity.this, "Connection error.", Toast.LENGTH_LONG)
													.show();
										}
									}
								})
										.setNegativeButton("Cancel",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {

													}
												});
								alert1.create().show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return view;
		}

		/**
		 * View lookups cached per row so getView skips findViewById on recycled rows.
		 */
		public class Holder {
			ImageView save_img;
			ImageView share_img, love_img;
			ImageView fav_img;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getItemViewType(int position) {
			return 1;
		}
	}

	/**
	 * Shared handler that changeAdBool posts its delayed second step to.
	 */
	public static Handler mHandler = new Handler();

	// First run arms a 45 s delay; the delayed run then allows the interstitial to show
	public static Runnable changeAdBool = new Runnable() {
		@Override
		public void run() {
			// Step 0 sets i to 1, raises startbool and posts itself 45000 ms later; that delayed
			// run raises showbool, resets i to 0 and calls stopRunnable.
			if (i == 0) {
				i++;
				startbool = true;
				mHandler.postDelayed(changeAdBool, 45000);
			} else {
				showbool = true;
				i = 0;
				stopRunnable();
			}
		}
	};

	/**
	 * Cancels a pending delayed step, but only while stopbool is true.
	 */
	public static void stopRunnable() {
		if (stopbool == true) {
			mHandler.removeCallbacks(changeAdBool);
		}
	}

	/**
	 * Runs the first step at once on the caller's thread, then clears showbool, so a show waits at
	 * least 45 s from this call.
	 */
	public static void startRunnable() {
		if (startbool == false) {
			changeAdBool.run();
			showbool = false;
		}
	}

	/**
	 * Needs onCreate to have set the preference fields first. If the non-personalized flag is
	 * already stored, the consent request is skipped and Req_Admob runs at once; otherwise the
	 * code val is held until the asynchronous callback arrives.
	 */
	public static void EUCONSENT_DEMO1(final int val, final Context context) {
		MainActivity.consentInformation = ConsentInformation.getInstance(context);
		String[] publisherIds = {"YOUR_PUBLISHER_ID"};
		if (!sharedPreferencesAds.getBoolean("googleads_consent_np", false)) {
			consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
				@Override
				public void onConsentInfoUpdated(ConsentStatus consentStatus) {
					Log.e("AAAAAAAAAAAA", "consentStatus = '" + consentStatus
							+ "\n" + sharedPreferences.getBoolean("googleads_consent_np", false));
					// Only an UNKNOWN status from inside the EEA, or from an unknown location,
					// stores the flag and sets the SDK status to non-personalized before the
					// request is built. Every other status loads with the flag as stored. Once
					// stored, the flag makes every later call skip the consent request.
					if (consentStatus.equals(ConsentStatus.UNKNOWN)) {// NON_PERSONALIZED PERSONALIZED UNKNOWN
						if (consentInformation.isRequestLocationInEeaOrUnknown()) {
							editorAds.putBoolean("googleads_consent_np", true);
							editorAds.commit();
							consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
							Req_Admob(val);
						} else {
							Req_Admob(val);
						}
					} else {
						Req_Admob(val);
					}
				}

				@Override
				public void onFailedToUpdateConsentInfo(String s) {
					// A failed consent update still loads ads, using the flag as stored.
					Req_Admob(val);
				}
			});
		} else {
			Req_Admob(val);
		}
	}

	/**
	 * Uses the loader built in onCreate, whose failure listener falls back to the banner.
	 */
	static void Req_AdmobNative() {
		adLoader.loadAd(adRequest);
	}

	/**
	 * Without the stored flag a plain request is built; with it, the AdMobAdapter extras carry
	 * "npa" set to "1" to ask for non-personalized ads. Codes other than 1, 2 and 5 only rebuild
	 * adRequest.
	 */
	static void Req_Admob(final int val) {
		if (!sharedPreferencesAds.getBoolean("googleads_consent_np", false)) {//this one for general/normal
			adRequest = new AdRequest.Builder().build();
			Log.e("AAAAAAAA", "ADS********************_P");
		} else {//NON_PERSONALIZED -- else part
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			Log.e("AAAAAAAA", "ADS********************NON_P");
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}
		// e.g. code 2 after the main interstitial closes: a new request is built, and loadAdMob
		// loads both interstitials if the main one is idle.
		if (val == 1) {
			Req_AdmobNative();
		} else if (val == 2) {
			loadAdMob();
		} else if (val == 5) {
			loadAdMob2();
		}
	}
}
