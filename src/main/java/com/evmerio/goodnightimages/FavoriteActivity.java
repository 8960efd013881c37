/*
 * Shows the user's favorite images as a shuffled list. Each row loads a remote image and has
 * buttons to toggle the favorite, share the image or save it. onCreate reads the favorite ids and
 * page parts from DataBaseHelper, reorders both with one shared index permutation, and passes the
 * copies to the inner adapter. For ads, onCreate builds a native ad loader, then runs the consent
 * check in EUCONSENT_DEMO1, which ends in Req_Admob building the shared adRequest and loading the
 * native ad. The banner loads only if the native ad fails. Save and share both write a JPEG named
 * after the message id to the external storage root before scanning or sending it.
 */
package com.evmerio.goodnightimages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the favorite lists, ad objects and ad-consent preferences that onCreate, the adapter and
 * the ad helpers share.
 */
public class FavoriteActivity extends AppCompatActivity {

	public ImageLoader imageLoader;
	ListView listView;
	/**
	 * Adapter bound to msg_id3 and pg_url3, the shuffled copies, not to the lists read from the
	 * database.
	 */
	new_list adapt;
	DataBaseHelper baseHelper;
	/**
	 * msg_id and pg_url come straight from the database and are paired by index: entry i of one
	 * belongs with entry i of the other.
	 */
	ArrayList<String> msg_id = new ArrayList<String>();
	ArrayList<String> pg_url = new ArrayList<String>();
	ArrayList<String> sec_id = new ArrayList<String>();
	/**
	 * Shuffled copies handed to the adapter; the same permutation is applied to both, so the index
	 * pairing still holds.
	 */
	ArrayList<String> msg_id3 = new ArrayList<String>();
	ArrayList<String> pg_url3 = new ArrayList<String>();
	ArrayList<String> sec_id2 = new ArrayList<String>();
	/**
	 * Permutation of indices 0..n-1 used to reorder both favorite lists together.
	 */
	ArrayList<Integer> numbers = new ArrayList<Integer>();
	ArrayList<Integer> numbers2 = new ArrayList<Integer>();
	ArrayList<Integer> ran_img = new ArrayList<Integer>();
	String secid;
	String pgurl;
	File file;
	/**
	 * Fraction of screen height given to each row image; it is set in onCreate before the adapter
	 * first calls getView.
	 */
	float imagescaling;
	private Tracker mTracker;
	public AdView adView;
	private static final String NATIVE_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";
	private static final String AD_UNIT_ID_BANNER = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * sharedPreferencesAds stores the "googleads_consent_np" flag that EUCONSENT_DEMO1 writes and
	 * Req_Admob reads.
	 */
	public static SharedPreferences sharedPreferences;
	public static SharedPreferences sharedPreferencesAds;
	static SharedPreferences.Editor editorAds;
	String appname = "Good Night Images";
	String sharelink = "https://play.google.com/store/apps/details?id=com.evmerio.goodnightimages";
	ConsentInformation consentInformation;
	/**
	 * Built by Req_Admob and reused by both the native loader and the banner fallback, so it must
	 * be set before either loads.
	 */
	AdRequest adRequest;
	AdLoader adLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		// The preferences and editor are opened first because EUCONSENT_DEMO1, called at the end
		// of onCreate, reads and writes them.
		sharedPreferencesAds = getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
		editorAds = sharedPreferencesAds.edit();
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~2222222222");
		mTracker = ((MyApplication) FavoriteActivity.this.getApplication()).getTracker();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Screen height in pixels; the adapter multiplies it by imagescaling to size each row
		// image.
		int height = metrics.heightPixels;

		LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mCustomView = mInflater.inflate(R.layout.actionitem, null);
		TextView tv_title = (TextView) mCustomView
				.findViewById(R.id.textview1);
		tv_title.setText("Favorite");

		// Masks screenLayout down to its size class. For example, an XLARGE screen gets 0.5, so a
		// 1920-pixel-tall display gives 960-pixel row images.
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			imagescaling = 0.5f;
			((TextView) mCustomView.findViewById(R.id.textview1))
					.setTextSize(28f);
		} else {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				imagescaling = 0.42f;
				((TextView) mCustomView.findViewById(R.id.textview1))
						.setTextSize(23f);
			} else {
				imagescaling = 0.38f;
				((TextView) mCustomView.findViewById(R.id.textview1))
						.setTextSize(20f);
			}
		}

		((TextView) mCustomView.findViewById(R.id.textview1))
				.setText("Favorites");
		getSupportActionBar().setCustomView(mCustomView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		imageLoader = new ImageLoader(getApplicationContext());
		baseHelper = new DataBaseHelper(getApplicationContext());

		// The database must exist before the queries below. An IOException is only printed, and
		// the queries still run.
		try {
			baseHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The two queries are read separately, and the shuffle indexes both with the same value,
		// so they must return lists of equal length in matching order.
		msg_id = baseHelper.getFavMsgid();
		pg_url = baseHelper.getFavpg_url();
		listView = (ListView) findViewById(R.id.listview);
		// Empties the permutation list before it is refilled.
		numbers.removeAll(numbers);
		// For 3 favorites this yields [0,1,2]. If the shuffle gives [2,0,1], msg_id3 becomes
		// [id2,id0,id1] and pg_url3 gets the matching parts. With no favorites, both copies stay
		// empty and the list shows nothing.
		for (int i = 0; i < msg_id.size(); i++) {
			numbers.add(i, i);
		}
		Collections.shuffle(numbers);
		for (int i = 0; i < numbers.size(); i++) {
			msg_id3.add(i, msg_id.get(numbers.get(i)));
			pg_url3.add(i, pg_url.get(numbers.get(i)));
		}
		adapt = new new_list(getApplicationContext(), msg_id3, pg_url3, height);
		listView.setAdapter(adapt);

		MainActivity.displayInterstitial();

		// The banner is created here but only attached when a network is available. It is loaded
		// only from the native ad's failure listener.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID_BANNER);
		LinearLayout ads = (LinearLayout) findViewById(R.id.layoutadd);
		if (isNetworkAvailable()) {
			ads.addView(adView);
		}

		ads.setVisibility(View.VISIBLE);
		ads.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layoutNative);
		linearLayout.setVisibility(View.VISIBLE);

		// Builds the native ad loader now; it is not asked to load until Req_AdmobNative runs
		// after the consent check.
		AdLoader.Builder builder = new AdLoader.Builder(this,
				NATIVE_AD_UNIT_ID);
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				// On success, a fresh ad view is inflated and filled, and it replaces anything
				// already in the placeholder.
				FrameLayout frameLayout =
						(FrameLayout) findViewById(R.id.fl_adplaceholder);
				NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
						.inflate(R.layout.ad_app_install, null);
				populateAppInstallAdView(ad, adView);
				frameLayout.removeAllViews();
				frameLayout.addView(adView);
			}
		});

		// The banner is only requested when the native ad fails to load
		adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {

				// The native container is hidden before the banner request. By then Req_Admob has
				// set adRequest, because the native load itself used it.
				linearLayout.setVisibility(View.GONE);
				adView.loadAd(adRequest);
			}
		}).build();

		// Argument 1 makes the consent path end in Req_Admob building the request and loading the
		// native ad.
		EUCONSENT_DEMO1(1);

	}

	/**
	 * Registers each asset view with the ad view, fills them from the ad, and hides the optional
	 * price and rating with INVISIBLE, which keeps their layout space. setNativeAd comes last,
	 * after all views are registered.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
										  NativeAppInstallAdView adView) {

		nativeAppInstallAd.getVideoController();

		// Register the view used for each individual asset.
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		adView.setPriceView(adView.findViewById(R.id.appinstall_price));
		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

		// Some assets are guaranteed to be in every NativeAppInstallAd.
		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(
				nativeAppInstallAd.getIcon().getDrawable());

		nativeAppInstallAd.getImages();

		// These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
		// check before trying to display them.
		if (nativeAppInstallAd.getPrice() == null) {
			adView.getPriceView().setVisibility(View.INVISIBLE);
		} else {
			adView.getPriceView().setVisibility(View.VISIBLE);
			((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
		}

		if (nativeAppInstallAd.getStarRating() == null) {
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		} else {
			((RatingBar) adView.getStarRatingView())
					.setRating(nativeAppInstallAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}

		// Assign native ad object to the native view.
		adView.setNativeAd(nativeAppInstallAd);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (MainActivity.interstitial != null) {
			MainActivity.displayInterstitial();
		}
		MainActivity.check_paused = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		new FlurryAgent.Builder().build(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent("Favorite Activity Launched-google");

		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Favourite Launched")
				.build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		// The banner is resumed before super.onResume; onPause and onDestroy likewise act on the
		// banner before calling super.
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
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
	 * Returns true only when an active network exists and reports itself connected; no active
	 * network gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Fetches the bitmap through imageLoader and writes it as a quality-100 JPEG named index.jpg
	 * in the external storage root, overwriting any earlier file for the same id. It then logs the
	 * save and asks the media scanner to index the file. Other exceptions go to the outer catch,
	 * which skips logging and scanning.
	 */
	public void saveImage(String path, int index) {
		try {
			Bitmap image = imageLoader.getBitmap(path);
			File extStore = Environment.getExternalStorageDirectory();
			// Stored in the field so the media-scan step below uses the same file; for example,
			// index 42 gives "42.jpg".
			file = new File(extStore, index + ".jpg");
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				try {
					fOut.flush();
					fOut.close();
					// The success toast appears only after flush and close have both succeeded.
					Toast.makeText(FavoriteActivity.this, "Image is saved in your gallery", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(
						getApplicationContext(),
						"Go to settings and allow storage permission for this app \"Good Night Messages\"",
						Toast.LENGTH_LONG).show();
			} finally {
				// Runs on every path and hands MainActivity.closeStream the stream, which is still
				// null if opening the file failed.
				MainActivity.closeStream(fOut);
			}

			FlurryAgent.logEvent("Image saved (Favorite)-google");
			Log.e("aa", "tracker - fav Save IMAge Button Click");
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action")
					.setAction("Save Button Clicked - Favourite")
					.build());

			// From KitKat on, only the single new file is scanned; older versions get a
			// MEDIA_MOUNTED broadcast for the whole storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds rows over the two parallel lists. holder, clickedPosition, pageurl and msgNumber are
	 * shared by all rows and click handlers, so each handler takes its position from the clicked
	 * view's tag and rebuilds the URL itself.
	 */
	public class new_list extends BaseAdapter {
		Context cont;
		LayoutInflater inflater;
		ArrayList<String> msg_id;
		String pageurl;
		ArrayList<String> pg_url2;
		int msgNumber;
		Holder holder;
		int clickedPosition;
		int imageHeight;
		ImageView im;
		File shfile;
		private int favoriteFlag;

		/**
		 * Keeps the given list objects themselves, so the adapter sees whatever the activity's
		 * msg_id3 and pg_url3 hold.
		 */
		public new_list(Context cont, ArrayList<String> msg_id2,
						ArrayList<String> pg_url2, int height) {
			this.cont = cont;
			this.msg_id = msg_id2;
			this.pg_url2 = pg_url2;
			this.imageHeight = height;
			inflater = (LayoutInflater) this.cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The row count comes from msg_id alone; pg_url2 must be at least as long, or getView
			// throws.
			return msg_id.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their Holder from the view tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item1, null);
				holder = new Holder();
				holder.save_img = (ImageView) convertView
						.findViewById(R.id.save);
				holder.share_img = (ImageView) convertView
						.findViewById(R.id.share);
				holder.fav_img = ((ImageView) convertView
						.findViewById(R.id.fav));
				holder.love_img = (ImageView) convertView
						.findViewById(R.id.myImage);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			pageurl = pg_url2.get(position);
			// Ids are stored as strings and parsed here; a non-numeric id throws
			// NumberFormatException.
			msgNumber = Integer.parseInt(msg_id.get(position));

			// Example: msgNumber 12 and pageurl "p3" give image_url + the urladd string +
			// "/12-p3.jpg".
			final String url = SplashActivity.image_url
					+ getResources().getString(R.string.urladd) + "/"
					+ msgNumber + "-" + pageurl + ".jpg";
			imageLoader.DisplayImage(url, holder.love_img);

			// Tags are reset on every bind because recycled views arrive carrying an older row's
			// position; the click handlers read these tags.
			holder.share_img.setTag(position);

			// Example: a height of 1280 times 0.38 is 486.4, which the int cast truncates to 486
			// pixels.
			holder.love_img.getLayoutParams().height = (int) (imageHeight * imagescaling);

			// The favorite state is read from the database on each bind, not cached in the
			// adapter, so it always reflects the latest toggle.
			if (baseHelper.getFavorite(Integer.parseInt(msg_id.get(position))).equals("1")) {
				holder.fav_img.setImageResource(R.drawable.star_black);
			} else {
				holder.fav_img.setImageResource(R.drawable.star_border);
			}

			holder.save_img.setTag(position);
			holder.fav_img.setTag(position);
			holder.love_img.setTag(position);

			holder.fav_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {   // FAV

					int holderPosition = -1;

					Object tag = v.getTag();
					if (tag instanceof Integer) {
						holderPosition = (Integer) tag;
					}

					if (holderPosition > -1) {
						Log.i("Favorite On Click", Integer.toString(holderPosition));
					}

					ImageView itemClick = (ImageView) v.findViewById(R.id.fav);
					itemClick.setTag(holder.fav_img.getTag());

					// Reads the stored flag: 0 becomes 1, 1 becomes 0, and any other value changes
					// nothing. notifyDataSetChanged rebinds the rows so the stars are redrawn from
					// the database. An unmarked row stays in the list because msg_id3 is not
					// changed.
					favoriteFlag = Integer.parseInt(baseHelper.getFavorite(Integer.parseInt(msg_id.get(holderPosition))));

					if (favoriteFlag == 0) {
						Log.e("aa", "Aaa 0");
						itemClick.setImageResource(R.drawable.fav);
						baseHelper.updateFavorite(1, Integer.parseInt(msg_id.get(holderPosition)));
						Toast.makeText(getApplicationContext(), "Marked as a Favorite", Toast.LENGTH_LONG).show();
						itemClick.invalidate();
						notifyDataSetChanged();
					} else if (favoriteFlag == 1) {
						Log.e("aa", "Aaa 1");
						itemClick.setImageResource(R.drawable.favnot);
						baseHelper.updateFavorite(0, Integer.parseInt(msg_id.get(holderPosition)));
						Toast.makeText(getApplicationContext(), "Favorite Unmarked", Toast.LENGTH_LONG).show();
						itemClick.invalidate();
						notifyDataSetChanged();
					}
				}
			});

			holder.share_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {  // Share
					FlurryAgent.logEvent("Share Image Clicked (Favorite)-google");
					Log.e("aa", "tracker - fav share IMAge Button Click");
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Action")
							.setAction("Share Button Clicked - Favourite")
							.build());

					// clickedPosition changes only when the tag is an Integer; otherwise the last
					// clicked position is used.
					Object tag = v1.getTag();
					if (tag instanceof Integer) {
						clickedPosition = (Integer) tag;
					}

					pageurl = pg_url2.get(clickedPosition);
					msgNumber = Integer.parseInt(msg_id.get(clickedPosition));
					final String urlforshare = SplashActivity.image_url
							+ getResources().getString(R.string.urladd) + "/"
							+ msgNumber + "-" + pageurl + ".jpg";

					Log.e(" SHARE ! URL---", "-------------  " + urlforshare);

					// Sharing needs the image already cached; if it is not, the user is asked to
					// retry and nothing is written.
					boolean urlcache = imageLoader.getCacheImage(urlforshare);
					if (urlcache == false) {
						Toast.makeText(
								getApplicationContext(),
								"Please try again after few seconds", Toast.LENGTH_LONG)
								.show();
					} else {
						if (isNetworkAvailable()) {
							try {
								Bitmap image = imageLoader.getBitmap(urlforshare);

								File extStore = Environment
										.getExternalStorageDirectory();
								// Named by message id, for example "12.jpg", the same name
								// saveImage uses, so sharing and saving the same image write one
								// file.
								shfile = new File(extStore, msg_id.get(clickedPosition)
										+ ".jpg");
								FileOutputStream fOut = null;
								try {
									fOut = new FileOutputStream(shfile);
									image.compress(Bitmap.CompressFormat.JPEG, 100,
											fOut);
									try {
										fOut.flush();
										fOut.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									Toast.makeText(
											getApplicationContext(),
											"Go to settings and allow storage permission for this app \"Good Night Images\"",
											Toast.LENGTH_LONG).show();
									// Nothing was written, so there is nothing to share
									return;
								} finally {
									MainActivity.closeStream(fOut);
								}

								String shareBody = String.valueOf(Html
										.fromHtml("Share such beautiful images with this free app from your Android phone and tablet: "
												+ sharelink));
								// The authority string must match a FileProvider declared for this
								// app, or getUriForFile throws and the outer catch only prints it.
								Uri image_uri = FileProvider
										.getUriForFile(
												FavoriteActivity.this,
												"com.evmerio.goodnightimages.provider",
												shfile);
								// The chooser gets the image stream, the app name as subject, and
								// a text body containing the store link.
								Intent sharingIntent = new Intent(
										Intent.ACTION_SEND);
								sharingIntent.setType("image/*");
								sharingIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										appname);
								sharingIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										shareBody);
								sharingIntent.putExtra(Intent.EXTRA_STREAM,
										image_uri);
								startActivity(Intent.createChooser(sharingIntent,
										"Share via..."));

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							// When offline, shows a dialog the user cannot dismiss by tapping
							// outside it. Retry repeats the share steps for the current
							// clickedPosition, checking the network but not the cache.
							AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
							builder.setTitle("Error");
							builder.setMessage("Connection error. You must connect to Wi-Fi or cellular data network.");
							builder.setCancelable(false)
									.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (isNetworkAvailable()) {
												try {

													pageurl = pg_url2.get(clickedPosition);
													msgNumber = Integer.parseInt(msg_id.get(clickedPosition));
													final String urlforshare = SplashActivity.image_url
															+ getResources().getString(R.string.urladd) + "/"
															+ msgNumber + "-" + pageurl + ".jpg";

													Log.e("SHARE 2 URL---", "-------------  " + urlforshare);
													Bitmap image = imageLoader.getBitmap(urlforshare);

													File extStore = Environment.getExternalStorageDirectory();
													shfile = new File(extStore, msg_id.get(clickedPosition) + ".jpg");
													FileOutputStream fOut = null;
													try {
														fOut = new FileOutputStream(shfile);
														image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
														try {
															fOut.flush();
															fOut.close();
														} catch (IOException e) {
															e.printStackTrace();
														}
													} catch (FileNotFoundException e) {
														e.printStackTrace();
														Toast.makeText(
																getApplicationContext(),
																"Go to settings and allow storage permission for this app \"Good Night Messages\"",
																Toast.LENGTH_LONG).show();
														// Nothing was written, so there is nothing to share
														return;
													} finally {
														MainActivity.closeStream(fOut);
													}

													String shareBody = String.valueOf(Html
															.fromHtml("Share such beautiful images with this free app from your Android phone and tablet: "
																	+ sharelink));
													Uri image_uri = FileProvider.getUriForFile(FavoriteActivity.this,
															"com.evmerio.goodnightimages.provider", shfile);
													Intent sharingIntent = new Intent(Intent.ACTION_SEND);
													sharingIntent.setType("image/*");
													sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appname);
													sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
													sharingIntent.putExtra(Intent.EXTRA_STREAM, image_uri);
													startActivity(Intent.createChooser(sharingIntent, "Share via..."));

												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												Toast.makeText(FavoriteActivity.this, "Connection error.", Toast.LENGTH_LONG).show();
											}
										}
									})
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
							builder.create().show();
						}
					}
				}
			});

			holder.save_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// As in the favorite handler, -1 marks a missing tag; in that case the
					// previous clickedPosition is kept.
					int holderPosition = -1;
					Object tag = view.getTag();

					if (tag instanceof Integer) {
						holderPosition = (Integer) tag;
					}

					if (holderPosition > -1) {
						clickedPosition = holderPosition;
					}

					try {
						pageurl = pg_url2.get(clickedPosition);
						msgNumber = Integer.parseInt(msg_id.get(clickedPosition));

						final String urlforshare = SplashActivity.image_url
								+ getResources().getString(R.string.urladd) + "/"
								+ msgNumber + "-" + pageurl + ".jpg";

						// A cached image is saved at once. If it is not cached and the device is
						// online, the cache is checked a second time before the user is asked to
						// retry. When offline, a retry dialog is shown.
						boolean cachecheck = imageLoader.getCacheImage(urlforshare);
						if (cachecheck == true) {
							// The parsed message id is the file index, so the saved file has the
							// same name as the shared one.
							saveImage(urlforshare, Integer.parseInt(msg_id.get(clickedPosition).toString()));
						} else {
							if (isNetworkAvailable()) {
								if (imageLoader.getCacheImage(urlforshare)) {
									saveImage(urlforshare, Integer.parseInt(msg_id.get(clickedPosition).toString()));
								} else {
									Toast.makeText(getApplicationContext(), "Please try again after few seconds", Toast.LENGTH_LONG).show();
								}
							} else {

								AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
								builder.setTitle("Error");
								builder.setMessage("Connection error. You must connect to Wi-Fi or cellular data network.");
								// Retry rebuilds the URL for the current clickedPosition and saves
								// only if the image is cached by then; Cancel just closes the
								// dialog.
								builder.setCancelable(false)
										.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (isNetworkAvailable()) {

													pageurl = pg_url2.get(clickedPosition);
													msgNumber = Integer.parseInt(msg_id.get(clickedPosition));
													final String urlforshare = SplashActivity.image_url
															+ getResources().getString(R.string.urladd) + "/"
															+ msgNumber + "-" + pageurl + ".jpg";

													Log.e("SHARE 4 URL---", "-------------  " + urlforshare);

													boolean cachecheck = imageLoader.getCacheImage(urlforshare);
													if (cachecheck == true) {
														saveImage(urlforshare, Integer.parseInt(msg_id.get(clickedPosition).toString()));
													} else {
														Toast.makeText(
																getApplicationContext(),
																"Please try again after few seconds", Toast.LENGTH_LONG)
																.show();
													}
												} else {
													Toast.makeText(FavoriteActivity.this, "Connection error.", Toast.LENGTH_LONG).show();
												}
											}
										})
										.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
								builder.create().show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		/**
		 * Caches the four row views so recycled rows skip the view lookups.
		 */
		public class Holder {
			ImageView save_img, share_img, fav_img, love_img;
		}
	}

	/**
	 * When no consent flag is stored, asks the consent SDK for the status. An UNKNOWN status with
	 * the location in the EEA or unknown stores the flag and sets NON_PERSONALIZED. Every branch,
	 * including an update failure, ends in Req_Admob(adType). Once the flag is stored, the query
	 * is skipped.
	 */
	public void EUCONSENT_DEMO1(int adType) {

		consentInformation = ConsentInformation.getInstance(getApplicationContext());
		String[] publisherIds = {"pub-0000000000000000"};
		if (!sharedPreferencesAds.getBoolean("googleads_consent_np", false)) {
			consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
				@Override
				public void onConsentInfoUpdated(ConsentStatus consentStatus) {

					if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
						if (consentInformation.isRequestLocationInEeaOrUnknown() == true) {
							// commit writes synchronously, so Req_Admob, called right after,
							// already reads true.
							editorAds.putBoolean("googleads_consent_np", true);
							editorAds.commit();
							consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
							Req_Admob(adType);
						} else {
							Req_Admob(adType);
						}
					} else {
						Req_Admob(adType);
					}
				}
				@Override
				public void onFailedToUpdateConsentInfo(String errorDescription) {

					Req_Admob(adType);
				}
			});
		} else {

			Req_Admob(adType);
		}
	}

	/**
	 * Requires onCreate to have built adLoader and Req_Admob to have set adRequest first.
	 */
	void Req_AdmobNative() {
		adLoader.loadAd(adRequest);
	}

	/**
	 * Builds a plain request, or one carrying the npa=1 extra when the flag is set. Only
	 * loadNative 1 goes on to load the native ad; any other value just builds the request.
	 */
	void Req_Admob(int loadNative) {
		boolean nppref = sharedPreferencesAds.getBoolean("googleads_consent_np", false);
		if (!nppref) {

			adRequest = new AdRequest.Builder().build();
			Log.e("AAAAAAAA", "ADS********************_P");
		} else {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			Log.e("AAAAAAAA", "ADS********************NON_P");
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}

		if (loadNative == 1) {
			Req_AdmobNative();
		}
	}
}
