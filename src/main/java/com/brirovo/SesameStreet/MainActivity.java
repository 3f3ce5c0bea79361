/*
 * Hosts a Cordova web app whose asset HTML pages are chosen from intent extras, and bridges those
 * pages to native code through an object registered under the JavaScript name "activity". On
 * create it starts a background scrape of the app's Play Store page to compare versions, asks for
 * storage write permission, and creates the notification table. onCreate and onResume then map the
 * "category" extra to a page URL, and routedIntent records which intent has already been routed so
 * that a plain resume does not reload. The bridge opens native screens, downloads attachments into
 * the app's data directory before showing them, and registers or unregisters the messaging token
 * with the school server through two background tasks that read the userid, fcmid and getfcmid
 * fields.
 */
package com.brirovo.SesameStreet;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirovo.SesameStreet.atomfeepayment.FeePaymentActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CordovaActivity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends CordovaActivity {
	/**
	 * Set by the bridge's Register just before SendFcmToken runs; that task reads it together with
	 * fcmid when it builds its URL.
	 */
	String userid = "";
	String fcmid = "";
	/**
	 * Token read back from preferences by UnRegister, which RemoveFcmToken then places in its URL.
	 */
	String getfcmid = "";
	Context context;
	int dialogLayout, result;
	private static final int STORAGE_PERMISSION_REQUEST_CODE = 1;
	WebView wv;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Intent whose page has already been loaded; onResume compares it by reference with
	 * getIntent() to decide whether to route again.
	 */
	Intent routedIntent;
	private static final String DATABASE_NAME = "NotificationDB";

	// Database path (include the last "/")
	private static final String DATABASE_PATH = "//data//data//com.brirovo.SesameStreet//app_database//";

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init creates appView, so it must run before any loadUrl and before appView.getEngine()
		// is read at the end of this method.
		super.init();
		context = this;
		// Runs asynchronously, so any update dialog appears later on the main thread while the
		// page keeps loading.
		checkNewAppVersion(context, dialogLayout);
		if (!checkPermission()) {
			requestPermission();
		}
		sharedPreferences = getSharedPreferences("CoolgSharedPreferences", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Opened only to make sure the notification table exists, then closed straight away.
		SQLiteDatabase openOrCreateDatabase = openOrCreateDatabase(
				DATABASE_PATH + File.separator + DATABASE_NAME + ".db", Context.MODE_PRIVATE, null);
		openOrCreateDatabase.execSQL(
				"CREATE TABLE IF NOT EXISTS notification (id INTEGER PRIMARY KEY , not_id INTEGER NOT NULL , category TEXT, title TEXT, message TEXT, child_nid TEXT, child_name TEXT, messagecount INTEGER )");
		openOrCreateDatabase.close();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A launch flagged to start in the background sends the task behind other apps at
			// once; the page below is still loaded.
			if (extras.getBoolean("cdvStartInBackground", false)) {
				moveTaskToBack(true);
			}
		}

		String category = getIntent().getStringExtra("category");
		String studentName = getIntent().getStringExtra("studentName");
		// Each category branch below rebuilds this value before loading it.
		String currentUrl = "file:///android_asset/www/diary.html?child_nid=" + getIntent().getStringExtra("child_nid")
				+ "&child_name=" + getIntent().getStringExtra("child_name");
		Log.e("loadUrl",
				"category=====" + category + getIntent().getStringExtra("child_nid") + studentName);
		String myurl = getIntent().getStringExtra("myurl");
		// myurl is appended directly to the album page path, so it has to carry its own "?" query;
		// when a category is also present, that category's page is loaded after this one.
		if (myurl != null) {
			loadUrl("file:///android_asset/www/mmalbums.html" + myurl);
		}

		// Categories are matched exactly and case-sensitively, and an unknown category loads
		// nothing; with neither a category nor myurl, Cordova's launchUrl is loaded. Extras are
		// inserted as given, so category "notice" with child_nid 12 and child_name Ann gives
		// notice.html?child_nid=12&child_name=Ann&diary_tab_name=Notice.
		if (category != null) {

			if (category.equals("diary")) {
				currentUrl = "file:///android_asset/www/diary.html?child_nid=" + getIntent().getStringExtra("child_nid")
						+ "&child_name=" + getIntent().getStringExtra("child_name") + "&diary_tab_name=Diary";

				loadUrl(currentUrl);

			} else if (category.equals("notice")) {
				currentUrl = "file:///android_asset/www/notice.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Notice";

				loadUrl(currentUrl);

			} else if (category.equals("daily_report_sheet")) {
				currentUrl = "file:///android_asset/www/drs.html?child_nid=" + getIntent().getStringExtra("child_nid")
						+ "&child_name=" + getIntent().getStringExtra("child_name") + "&diary_tab_name=Daily Report";

				loadUrl(currentUrl);

			} else if (category.equals("magical_moments")) {
				currentUrl = "file:///android_asset/www/mmalbums.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Magical Moment";

				loadUrl(currentUrl);

			} else if (category.equals("field_institute_event")) {
				currentUrl = "file:///android_asset/www/calendar.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Calender Event";

				loadUrl(currentUrl);

			} else if (category.equals("curriculum")) {
				currentUrl = "file:///android_asset/www/learningplan.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Learning Plan";

				loadUrl(currentUrl);

			} else if (category.equals("class_work")) {
				currentUrl = "file:///android_asset/www/classwork.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Class Work";

				loadUrl(currentUrl);

			} else if (category.equals("dashboard")) {
				// The dashboard takes its name from the studentName extra rather than child_name.
				currentUrl = "file:///android_asset/www/studentdashboard.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name="
						+ getIntent().getStringExtra("studentName");
				loadUrl(currentUrl);
			} else if (category.equals("stdashboard")) {

				loadUrl(launchUrl);
			}
		} else if (myurl == null) {
			loadUrl(launchUrl);
		}
		// Recorded here so that the onResume following onCreate sees the same intent and does not
		// load the page a second time.
		routedIntent = getIntent();
		// The cast relies on the Cordova engine's view being a WebView.
		wv = (WebView) appView.getEngine().getView();
		wv.getSettings().setJavaScriptEnabled(true);
		MyJavaScriptInterface jsInterface = new MyJavaScriptInterface(this);
		// Exposes MyJavaScriptInterface to page scripts as window.activity; only its methods
		// annotated with @JavascriptInterface can be called from there.
		wv.addJavascriptInterface(jsInterface, "activity");
	}

	/**
	 * Scrapes the version text from the app's store page and compares it with the installed
	 * versionName; when they differ, ignoring case and surrounding spaces, it shows a
	 * non-cancelable dialog whose OK opens the store and whose CANCEL closes the activity.
	 */
	private void checkNewAppVersion(Context context, int dialogLayout) {
		String urlParameters = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String newVersion = null;
				try {
					Log.e("startVersion", "start");
					Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName()
							+ "&hl=en").timeout(30000)
							.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
							.referrer("http://www.google.com").get();
					// Picks one node by its position in the page markup; if nothing matches,
					// newVersion stays null and no dialog is shown.
					Elements versionElements = document.select(
							"div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");

					Element newVersionElement = versionElements.first();
					if (newVersionElement != null) {
						newVersion = newVersionElement.ownText();
						Log.e("versionPlaystore", newVersion);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return newVersion;
			}

			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			protected void onPostExecute(String newVersion) {
				super.onPostExecute(newVersion);

				PackageInfo pInfo = null;
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					String version = pInfo.versionName;
					// For example, a store text of "1.4 " and an installed "1.4" match after
					// trimming, so only the log line runs, while "1.5" against "1.4" shows the
					// dialog.
					if (newVersion != null && version != null) {
						Log.e("startVersion", newVersion + "debug==" + version.trim());
						if (!newVersion.trim().equalsIgnoreCase(version.trim())) {
							new AlertDialog.Builder(context).setView(dialogLayout)
									.setTitle("Your App is new Update Please Update").setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

											openPlaystore(context);

										}
									}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Declining the update closes this activity.
											finish();

										}
									}).create().show();
						} else {
							Log.e("startVersion", newVersion + " STOP======" + version);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

		}.execute();

	}

	/**
	 * Prefers the market: scheme when the Play Store package is installed; otherwise the package
	 * lookup throws and the web URL is used instead. The activity finishes afterwards in either
	 * case.
	 */
	private void openPlaystore(Context context) {
		final String appPackageName = getPackageName();
		String playStoreUrl;
		try {

			// Prefer the Play Store app when it is installed
			getPackageManager().getPackageInfo("com.android.vending", 0);
			playStoreUrl = "market://details?id=" + appPackageName;

		} catch (final Exception e) {

			playStoreUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;

		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
		// NEW_TASK lets startActivity work from any context, and NEW_DOCUMENT opens the store as
		// its own entry in recents.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		context.startActivity(intent);
		finish();
	}

	private boolean checkPermission() {
		int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestPermission() {
		// The answer arrives in onRequestPermissionsResult with request code 1.
		ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, STORAGE_PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case STORAGE_PERMISSION_REQUEST_CODE:
			// grantResults can be empty when the request is interrupted, hence the length check
			// before indexing.
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				break;
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Update intent of activity
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// only an intent not yet shown loads its page; a plain resume keeps the user's page
		if (getIntent() == routedIntent) {
			return;
		}
		// Marks this intent as routed before loading, so later resumes with the same intent return
		// early.
		routedIntent = getIntent();

		// Same category routing as onCreate; a change to one copy needs the same change in the
		// other.
		String category = getIntent().getStringExtra("category");
		String studentName = getIntent().getStringExtra("studentName");
		String currentUrl = "file:///android_asset/www/diary.html?child_nid=" + getIntent().getStringExtra("child_nid")
				+ "&child_name=" + getIntent().getStringExtra("child_name");
		Log.e("loadUrl", "category=====" + category);
		String myurl = getIntent().getStringExtra("myurl");
		if (myurl != null) {
			loadUrl("file:///android_asset/www/mmalbums.html" + myurl);
		}
		if (category != null) {
			if (category.equals("diary")) {
				currentUrl = "file:///android_asset/www/diary.html?child_nid=" + getIntent().getStringExtra("child_nid")
						+ "&child_name=" + getIntent().getStringExtra("child_name") + "&diary_tab_name=Diary";

				loadUrl(currentUrl);

			} else if (category.equals("notice")) {
				currentUrl = "file:///android_asset/www/notice.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Notice";

				loadUrl(currentUrl);

			} else if (category.equals("daily_report_sheet")) {
				currentUrl = "file:///android_asset/www/drs.html?child_nid=" + getIntent().getStringExtra("child_nid")
						+ "&child_name=" + getIntent().getStringExtra("child_name") + "&diary_tab_name=Daily Report";

				loadUrl(currentUrl);

			} else if (category.equals("magical_moments")) {
				currentUrl = "file:///android_asset/www/mmalbums.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Magical Moment";

				loadUrl(currentUrl);

			} else if (category.equals("field_institute_event")) {
				currentUrl = "file:///android_asset/www/calendar.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Calender Event";

				loadUrl(currentUrl);

			} else if (category.equals("curriculum")) {
				currentUrl = "file:///android_asset/www/learningplan.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Learning Plan";

				loadUrl(currentUrl);

			} else if (category.equals("class_work")) {
				currentUrl = "file:///android_asset/www/classwork.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name=" + getIntent().getStringExtra("child_name")
						+ "&diary_tab_name=Class Work";

				loadUrl(currentUrl);

			} else if (category.equals("dashboard")) {
				currentUrl = "file:///android_asset/www/studentdashboard.html?child_nid="
						+ getIntent().getStringExtra("child_nid") + "&child_name="
						+ getIntent().getStringExtra("studentName");
				loadUrl(currentUrl);
			} else if (category.equals("stdashboard")) {

				loadUrl(launchUrl);
			}
		} else if (myurl == null) {
			loadUrl(launchUrl);
		}

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back walks the WebView history first, and only when there is no history left does the
		// activity handle back normally.
		if (keycode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
			return true;
		} else {
			return super.onKeyDown(keycode, event);
		}
	}

	/**
	 * Methods called from page JavaScript; WebView invokes them on a background thread, not the
	 * main thread.
	 */
	class MyJavaScriptInterface {

		Context mContext;
		/**
		 * Progress dialog of the current download; each DownloadFileFromURL replaces it in
		 * onPreExecute.
		 */
		private ProgressDialog pDialog;

		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Canonicalises both the app data directory and the joined path, and throws unless the
		 * result lies strictly inside the directory; for example "a.pdf" resolves under it, while
		 * "../x" or the directory itself throws IOException.
		 */
		private File resolveInAppDir(String name) throws IOException {
			File base = new File("/data/data/com.brirovo.SesameStreet/").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			if (!target.getPath().startsWith(base.getPath() + File.separator)) {
				throw new IOException("Invalid file path: " + name);
			}
			return target;
		}

		// the last part of a url, without its extension
		private String fileNameOf(String fileUrl) {
			String name = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
			return name.substring(0, name.contains(".") ? name.lastIndexOf('.') : name.length()).trim();
		}

		@JavascriptInterface
		public void TestMethod(String fileUrl, String extension) {
			String filename = fileNameOf(fileUrl);
			File file;
			try {
				// A name that resolves outside the app directory is logged and ignored.
				file = resolveInAppDir(filename + extension);
			} catch (IOException e) {
				Log.d("DownloadManager", "Error: " + e);
				return;
			}
			if (file.exists()) {
				// The viewer page receives the bare file name as its whole query string.
				final String pdfUrl = "file:///android_asset/www/showPdf.html?" + filename + extension;
				loadUrl(pdfUrl);
				ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setMessage("Loading..");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
				// The loading dialog closes on a four-second timer rather than when the page
				// finishes, and the user cannot cancel it meanwhile.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 4000);

			} else {
				// Passes the original url and the relative name; the task resolves the name
				// against the app directory again when writing.
				new DownloadFileFromURL().execute(fileUrl, filename + extension);
			}
		}

		@JavascriptInterface
		public void diaryNative(String username, String userpwd, String uid, String student_nid, String student_name,
				String diary_nid) {
			Log.e("nativeFeePayment===", username + "===" + uid + "===" + diary_nid);
			Intent diaryIntent = new Intent(mContext, WriteDiaryActivity.class);
			diaryIntent.putExtra("username", username);
			diaryIntent.putExtra("userpwd", userpwd);
			diaryIntent.putExtra("uid", uid);
			diaryIntent.putExtra("student_nid", student_nid);
			diaryIntent.putExtra("student_name", student_name);
			startActivity(diaryIntent);

		}

		@JavascriptInterface
		public void diaryCommentNative(String username, String userpwd, String uid, String student_nid, String diary_nid) {
			Log.e("nativeFeePayment===", username + "===" + uid + "===" + diary_nid);
			Intent commentIntent = new Intent(mContext, PostCommentActivity.class);
			commentIntent.putExtra("username", username);
			commentIntent.putExtra("userpwd", userpwd);
			commentIntent.putExtra("uid", uid);
			commentIntent.putExtra("student_nid", student_nid);
			commentIntent.putExtra("diary_nid", diary_nid);
			startActivity(commentIntent);

		}

		@JavascriptInterface
		public void VideoPlayerNative(String url) {
			Log.e("nativeFeePayment===",
					url + "===");
			Intent videoIntent = new Intent(mContext, VideoPlayerActivity.class);
			videoIntent.putExtra("url", url);
			startActivity(videoIntent);

		}

		@JavascriptInterface
		public void nativeFeePayment(String username, String userpwd, String uid, String student_nid,
				String student_name) {
			Log.e("nativeFeePayment===", username + "===" + uid + "===" + student_name);
			Intent paymentIntent = new Intent(mContext, FeePaymentActivity.class);
			paymentIntent.putExtra("username", username);
			paymentIntent.putExtra("userpwd", userpwd);
			paymentIntent.putExtra("uid", uid);
			paymentIntent.putExtra("student_nid", student_nid);
			paymentIntent.putExtra("student_name", student_name);
			startActivity(paymentIntent);

		}

		@JavascriptInterface
		public void Register(String Id) {
			userid = Id;
			fcmid = FirebaseInstanceId.getInstance().getToken();
			if (fcmid == null) {
				// no token yet: nothing to register
				return;
			}
			editor.putString("fcmid", fcmid);
			// commit writes synchronously, so the saved token is in place before the registration
			// task starts.
			editor.commit();
			new SendFcmToken().execute();
		}

		@JavascriptInterface
		public void UnRegister() {

			// If Register never saved a token, the empty default goes into the removal URL.
			getfcmid = sharedPreferences.getString("fcmid", "");
			new RemoveFcmToken().execute();
		}

		public void showAttachment(final String fileUrl) {
			String filename = fileNameOf(fileUrl);
			final String pdfUrl = "file:///android_asset/www/showPdf.html?" + filename;
			loadUrl(pdfUrl);
			ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Loading..");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			}, 4000);
		}

		/**
		 * Downloads f_url[0] into memory, writes it into the app directory under the relative name
		 * f_url[1], and on success opens the viewer page for that name; the result is null on any
		 * IO failure.
		 */
		class DownloadFileFromURL extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(mContext);
				pDialog.setMessage("Downloading file. Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setMax(100);
				pDialog.setCancelable(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.show();
			}

			@Override
			protected String doInBackground(String... f_url) {
				try {
					URL url = new URL(f_url[0]);
					File file = new File(f_url[1]);
					long startTime = System.currentTimeMillis();

					URLConnection connection = url.openConnection();
					int lengthOfFile = connection.getContentLength();

					InputStream inputStream = connection.getInputStream();

					// download the file
					BufferedInputStream bufferinstream = new BufferedInputStream(inputStream);
					ByteArrayBuffer baf = new ByteArrayBuffer(50);

					long total = 0;
					int bufferinread;
					try {
						// Reads one byte at a time into a growing buffer, so the whole file is
						// held in memory before anything is written.
						while ((bufferinread = bufferinstream.read()) != -1) {
							total += 1;
							// Progress is bytes read times 100 divided by the content length, so
							// 2,500 of 10,000 bytes gives 25; it is sent as text and parsed back
							// in onProgressUpdate.
							publishProgress("" + (int) ((total * 100) / lengthOfFile));
							baf.append((byte) bufferinread);
						}
					} finally {
						bufferinstream.close();
					}

					// Resolving again keeps the write inside the app directory, and
					// try-with-resources closes the file even when the write fails.
					try (FileOutputStream outputStream = new FileOutputStream(resolveInAppDir(file.getPath()))) {
						outputStream.write(baf.toByteArray());
					}
				} catch (IOException e) {
					Log.d("DownloadManager", "Error: " + e);
					return null;
				}
				// The relative name becomes the viewer's query in onPostExecute.
				return f_url[1];
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				super.onProgressUpdate(progress);
				pDialog.setProgress(Integer.parseInt(progress[0]));
			}

			@Override
			protected void onPostExecute(String filenamedownload) {
				// The dialog is dismissed whether or not the download succeeded.
				pDialog.dismiss();
				if (filenamedownload == null) {
					Toast.makeText(mContext, "Download failed", Toast.LENGTH_SHORT).show();
					return;
				}

				final String pdfUrl = "file:///android_asset/www/showPdf.html?" + filenamedownload;
				loadUrl(pdfUrl);
			}
		}

		public final static int progress_bar_type = 0;
	}

	/**
	 * GETs the registration URL built from userid and fcmid and parses the reply as a JSON array
	 * into ds; any exception, including a body that is not an array, is only logged, so the page
	 * never learns of a failure.
	 */
	public class SendFcmToken extends AsyncTask<Void, Void, Void> {
		String result1;
		JSONArray ds;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Both ids are placed in the path as given.
				URL url = new URL("http://app.schoolportal.example/mapp/device_registration/" + userid + "/" + fcmid);

				HttpURLConnection urlConnection;

				urlConnection = (HttpURLConnection) url.openConnection();
				try {
					BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder response1 = new StringBuilder();
					String line;
					while ((line = rd.readLine()) != null) {
						response1.append(line);
						response1.append("\n");
					}
					rd.close();

					result1 = response1.toString();
					ds = new JSONArray(result1);

				} finally {
					// disconnect runs even when reading or parsing throws.
					urlConnection.disconnect();

				}
			} catch (Exception e1) {
				try {
					Log.e("ERROR", e1.getMessage(), e1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


		}
	}

	/**
	 * Same request pattern as SendFcmToken, against the unregistration path with only the saved
	 * token.
	 */
	public class RemoveFcmToken extends AsyncTask<Void, Void, Void> {
		String result1;
		JSONArray ds;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url = new URL("http://app.schoolportal.example/mapp/device_unregistration/" + getfcmid);

				HttpURLConnection urlConnection;

				urlConnection = (HttpURLConnection) url.openConnection();
				try {
					BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder response1 = new StringBuilder();
					String line;
					while ((line = rd.readLine()) != null) {
						response1.append(line);
						response1.append("\n");
					}
					rd.close();

					result1 = response1.toString();
					ds = new JSONArray(result1);

				} finally {
					urlConnection.disconnect();

				}
			} catch (Exception e1) {
				try {
					Log.e("ERROR", e1.getMessage(), e1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


		}
	}

}
