/*
 * Hosts a full-screen web page fetched by POSTing device parameters to a configured cloud
 * endpoint, and exposes a script bridge named gmApi through which that page can close the
 * activity, post notifications, read the advertising id and installed packages, launch or install
 * apps, ask for an account login, and pass URLs or rules to a background service. onCreate reads
 * the debug and query-string settings, binds the views, configures the WebView and then sends the
 * first postUrl; the reload button and the swipe gesture repeat that same POST. QuestWebClient
 * switches between the loading, error and content layouts using the shared loadFailed flag. The
 * login flow sets shouldSendLogin from the bridge and finishes in onResume once an account id
 * exists.
 */
package com.mirino.quest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import common.system.props.SettingsStore;

import com.mirino.quest.query.QuestParams;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestActivity extends Activity {
  private static final String TAG = "com.mirino.quest." + QuestActivity.class.getSimpleName() ;

  QuestWebView webView;
  FrameLayout mainLayout;
  LinearLayout progressLayout;
  RelativeLayout noInternetLayout;
  Button reloadButton;
  SwipeRefreshLayout swipeRefresh;

  /**
   * Set once in onCreate from the "bst.debug.quest" setting; it gates most verbose logging and
   * turns on remote WebView contents debugging.
   */
  boolean debugEnabled = false;
  /**
   * Set by onReceivedError for a main-frame failure and cleared only by the reload button, so
   * while it is true onPageFinished keeps the error layout even when a later page reaches 100%
   * progress.
   */
  boolean loadFailed = false;
  /**
   * Starts true and is not reassigned here, so onNewIntent takes its recreate branch for every new
   * intent.
   */
  boolean recreateOnIntent = true;
  /**
   * Raised when the page asks for a login. The bridge clears it when it delivers the callback at
   * once; otherwise onResume delivers the callback when the user returns from the account screen.
   */
  boolean shouldSendLogin = false;

  /**
   * url is the POST target computed in onCreate and also the host reference for
   * shouldOverrideUrlLoading; queryString stays empty unless the launching intent carries
   * QUERY_STRING; advertisingId is written from a background thread.
   */
  String advertisingId, url, queryString = "";
  /**
   * Rebuilt before every load, so each request body reflects the parameters at that moment.
   */
  byte[] postData;

  private FirebaseAnalytics analytics;

  /**
   * Resolves the advertising id on a background executor because the Play services call blocks. A
   * non-empty result is kept in the field and also written to private preferences, so
   * gmGetGoogleAdId can fall back to an earlier stored value before this finishes. Failures are
   * only printed.
   */
  void fetchAdvertisingId() {
    AsyncTask.execute(() -> {
      try {
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(QuestActivity.this);
        advertisingId = adInfo != null ? adInfo.getId() : null;
        Log.d(TAG, "mAdvertisingId : " + advertisingId);
        // A null or empty id is neither stored nor allowed to overwrite a value persisted by an
        // earlier run.
        if (advertisingId == null || advertisingId.isEmpty()) {
          return;
        }
        getSharedPreferences("com.mirino.quest", Activity.MODE_PRIVATE).edit().putString("advertising_id", advertisingId).apply();
      } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
        e.printStackTrace();
      }
    });
  }

  /**
   * Base URL of the quest backend, read from the settings store, with a built-in default when the
   * key is absent.
   */
  private String getCloudUrl(Context context) {
    return SettingsStore.getString(context, "bst.bluestacks_cloud_url", "https://cloud.mirino.com");
  }

  private static class GmApiBridge {

    QuestActivity activity;

    GmApiBridge(QuestActivity activity) {
      this.activity = activity;
    }

    @JavascriptInterface
    public void gmCloseApp() {
      if (activity.debugEnabled) {
        Log.d(TAG, "gmCloseApp() called");
      }
      activity.finish();
    }

    @JavascriptInterface
    public void gmGenerateNotification(String title, String description, String icon) {
      if (activity.debugEnabled) {
        Log.d(TAG, "gmGenerateNotification() called with: title = [" + title + "], description = [" + description + "], icon = [" + icon + "]");
      }
      activity.showNotification(title, description, icon);
    }

    @JavascriptInterface
    public String gmGetGoogleAdId() {
      // Prefers the in-memory id. If the background fetch has not finished or has failed, it
      // returns the persisted value, or an empty string when nothing was ever stored.
      if (activity.advertisingId != null && !activity.advertisingId.isEmpty()) {
        return activity.advertisingId;
      }
      if (activity.debugEnabled) {
        Log.d(TAG, "gmGetGoogleAdId from sharedPrefs");
      }
      SharedPreferences preferences = activity.getSharedPreferences("com.mirino.quest", Activity.MODE_PRIVATE);
      return preferences.getString("advertising_id", "");
    }

    @JavascriptInterface
    public String gmGetInstalledApps() {
      if (activity.debugEnabled) {
        Log.d(TAG, "gmGetInstalledApps() called");
      }
      return activity.getInstalledApps();
    }

    @JavascriptInterface
    public void gmInstallApk(String packageName, String appName) {
      // An installed and enabled package is opened directly. If it has no launch intent, setFlags
      // on the null result throws, the exception is printed, and control falls through to the
      // install request below.
      if (activity.isAppEnabled(packageName, activity.getPackageManager())) {
        try {
          Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(intent);
          return;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Explicitly targets an activity in another package and passes the package and display name
      // as extras for installation.
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClassName("com.mirino.gamecenter", "com.mirino.gamecenter.AppCenterActivity");
      intent.putExtra("section", "ApkInstallation");
      intent.putExtra("package_name", packageName);
      intent.putExtra("app_name", appName);
      activity.startActivity(intent);
    }

    @JavascriptInterface
    public void gmInstallAppGoogle(String appIcon, final String appName, String playStoreUrl, String packageName) {
      if (activity.debugEnabled) {
        Log.d(TAG, "gmInstallAppGoogle() called with: appIcon = [" + appIcon + "], appName = [" + appName + "], playStoreUrl = [" + playStoreUrl + "], packageName = [" + packageName + "]");
      }
      // Only packageName is used; the icon, name and store URL are just logged. launchApp opens
      // the app or else its store page.
      activity.launchApp(packageName);
    }

    @JavascriptInterface
    public void gmLoginGoogleAccount() {
      if (activity.debugEnabled) {
        Log.d(TAG, "gmLoginGoogleAccount() called");
      }
      // Set before either branch, so that if the account screen is shown, onResume can deliver the
      // callback when the user comes back.
      activity.shouldSendLogin = true;
      String accountId = SettingsStore.getString(activity, "bst.bluestacks_account_id", "");
      // An account id that is already stored is sent straight to the page's onLoginCallback and
      // the pending flag is cleared, with no account screen.
      if (!accountId.equalsIgnoreCase("")) {
        Log.d(TAG, "bluestacks accounts id is not empty hence sending onlogincallback directly " + accountId);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            activity.shouldSendLogin = false;
            activity.webView.evaluateJavascript("onLoginCallback('" + accountId + "');", null);
          }
        });
        return;
      }
      /* Launch google login */
      Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
      // Opens the system add-account screen limited to the Google account type; NEW_TASK is set
      // because the call comes from the bridge thread, not from a UI action.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("account_types", new String[]{"com.google"});
      activity.startActivity(intent);
    }

    @JavascriptInterface
    public void gmMessageLogcat(final String javascriptMessage) {
      // Page messages reach logcat only in debug mode; otherwise they are dropped.
      if (activity.debugEnabled) {
        Log.d(TAG, javascriptMessage);
      }
    }

    @JavascriptInterface
    public void gmOpenGoogleSearch(String query) {
      if (activity.debugEnabled) {
        Log.d(TAG, "gmOpenGoogleSearch() called with: query = [" + query + "]");
      }
      activity.openGoogleSearch(query);
    }

    @JavascriptInterface
    public void gmOpenGuestUrl(String url) {
      if (activity.debugEnabled) {
        Log.d(TAG, "openGuestUrl() called with: url = [" + url + "]");
      }
      activity.openGuestUrl(url);
    }

    @JavascriptInterface
    public void gmOpenHostUrl(String url) {
      if (activity.debugEnabled) {
        Log.d(TAG, "openUrl() called with: url = [" + url + "]");
      }
      activity.openHostUrl(url);
    }

    @JavascriptInterface
    public void gmUpdateQuestRules(String url) {
      if (activity.debugEnabled) {
        Log.d(TAG, "gmUpdateQuestRules() called with: url = [" + url + "]");
      }
      activity.updateQuestRules(url);
    }
  }

  /**
   * The icon argument is ignored; the launcher icon is always used. Tapping replays this
   * activity's current intent through a TaskStackBuilder, so the screen reopens with the same
   * extras. Because every call uses request code 0 with FLAG_UPDATE_CURRENT, all these
   * notifications share one PendingIntent, and its extras are refreshed to the latest.
   */
  private void showNotification(String title, String description, String icon) {
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Current time in milliseconds serves as a unique notification id
    int notificationId = (int) (new Date().getTime() % Integer.MAX_VALUE);
    // The id wraps every 2,147,483,647 ms, about 24.8 days, and two calls in the same millisecond
    // get the same id, so the second replaces the first.
    int importance = NotificationManager.IMPORTANCE_NONE;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      importance = NotificationManager.IMPORTANCE_DEFAULT;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Channels are required from Android O. Recreating a channel with an existing id reuses it
      // rather than adding a duplicate.
      notificationManager.createNotificationChannel(new NotificationChannel("channel-01", "bs5_quest", importance));
    }

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "channel-01");
    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
    mBuilder.setContentTitle(title);
    mBuilder.setContentText(description);
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    stackBuilder.addNextIntent(this.getIntent());
    PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.setContentIntent(pendingIntent);
    notificationManager.notify(notificationId, mBuilder.build());
  }

  /**
   * Returns false both for a package that is not installed and for one that is installed but
   * disabled.
   */
  private boolean isAppEnabled(String packageName, PackageManager packageManager) {
    try {
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
      return applicationInfo.enabled;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  void launchApp(String packageName) {
    // Any failure to launch, including a missing launch intent, is swallowed, and the code falls
    // back to the store page.
    if (isAppEnabled(packageName, getPackageManager())) {
      try {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return;
      } catch (Exception e) {
      }
    }
    openPlayStore(packageName);
  }

  /**
   * An inner class, so it reads and writes the activity's views and loadFailed directly.
   */
  class QuestWebClient extends WebViewClient {
    @SuppressLint("InlinedApi")
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      if (debugEnabled) {
        Log.d(TAG, "view.getProgress() : " + view.getProgress());
      }
      // onPageFinished can fire before all content has loaded. Requiring progress 100 and no
      // earlier main-frame error keeps the content hidden after a failure.
      if (view.getProgress() == 100 && !loadFailed) {
        swipeRefresh.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
      }
      if (debugEnabled) {
        Log.d(TAG, "onPageFinished() called with: view = [" + view + "], url = [" + url + "]");
      }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Same-host links stay in the WebView; all others open externally. For example, a link to a
      // different host goes to openGuestUrl and returns true, so the WebView does not navigate. A
      // link with no host, such as a mailto URI, parses to a null host, fails equals and is opened
      // externally too.
      if (Uri.parse(QuestActivity.this.url).getHost().equals(Uri.parse(url).getHost())) {
        return false;
      }
      openGuestUrl(url);
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      if (debugEnabled) {
        Log.d(TAG, "onPageStarted() called with: view = [" + view + "], url = [" + url + "]" + ", favicon = [" + favicon + "]");
      }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      if (debugEnabled) {
        Log.d(TAG, "onReceivedError() called with: view = [" + view + "], request = [" + request + "], error = [" + error + "]");
      }
      // Failures of images or scripts are ignored; only a main-frame failure replaces the page
      // with the no-internet layout.
      if (!request.isForMainFrame()) {
        return;
      }
      swipeRefresh.setVisibility(View.GONE);
      swipeRefresh.setRefreshing(false);
      webView.setVisibility(View.GONE);
      noInternetLayout.setVisibility(View.VISIBLE);
      progressLayout.setVisibility(View.GONE);
      loadFailed = true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // The base WebViewClient implementation cancels the request, so a certificate error stops
      // that load; this override only adds logging.
      super.onReceivedSslError(view, handler, error);
      if (debugEnabled) {
        Log.d(TAG, "onReceivedSslError() called with: view = [" + view + "], handler = [" + handler + "], error = [" + error + "]");
      }
    }
  }

  /**
   * Starts a service in another package with the app package and a fixed source tag; openPlayStore
   * calls it before each store redirect.
   */
  private void notifyAffiliate(String packageName) {
    Intent intent = new Intent();
    intent.setPackage("com.mirino.home");
    intent.setAction("com.mirino.home.AFFILIATE_HANDLER_HTML");
    intent.putExtra("app_pkg", packageName);
    intent.putExtra("WINDOWS_SOURCE", "AndroidQuest");
    startService(intent);
  }

  private byte[] buildPostData(String queryString) {
    // The returned bytes become the POST body for every load of url.
    return QuestParams.buildQueryString(this, queryString);
  }

  private void openPlayStore(String packageName) {
    try {
      notifyAffiliate(packageName);
      // Tries the store app's market scheme first; if no activity handles it, the catch opens the
      // store's web page with the same package id.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (android.content.ActivityNotFoundException anfe) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
  }

  /**
   * Builds a JSON array string of objects with a single app_package key, one for each application
   * that QuestParams.hasNoSystemFlags accepts. For example, it yields [{"app_package":"a.b"}] for
   * one such app, or "[]" when there is none.
   */
  private String getInstalledApps() {
    final JSONArray jArray = new JSONArray();
    final List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    for (ApplicationInfo packageInfo : packages) {
      JSONObject jsonObject = new JSONObject();
      try {
        if (!QuestParams.hasNoSystemFlags(packageInfo)) {
          continue;
        }
        jsonObject.put("app_package", packageInfo.packageName);
        jArray.put(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if (debugEnabled) {
      Log.d(TAG, "installed apps " + jArray.toString());
    }
    return jArray.toString();
  }

  /**
   * Passes the URL to an external service with the "openUrl" action instead of opening it here.
   */
  private void openHostUrl(String url) {
    Intent intent = new Intent();
    intent.setComponent(new ComponentName("com.mirino.BstCommandProcessor", "com.mirino.BstCommandProcessor.BstCommandProcessorService"));
    intent.setAction("openUrl");
    intent.putExtra("url", url);
    startService(intent);
  }

  @SuppressLint("InlinedApi")
  @SuppressWarnings("deprecation")
  private void configureWebView() {
    webView.setWebViewClient(new QuestWebClient());
    if (debugEnabled) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    webView.addJavascriptInterface(new GmApiBridge(this), "gmApi");
    webView.clearFormData();
    webView.setBackgroundColor(Color.parseColor("#21243B"));

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(false);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setDefaultTextEncodingName("utf-8");
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setLightTouchEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSaveFormData(false);
    webSettings.setSupportZoom(false);
    webSettings.setBuiltInZoomControls(false);
    // Every load, reload or swipe refresh goes to the network instead of the cache.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setAllowFileAccessFromFileURLs(false);
    webSettings.setAllowUniversalAccessFromFileURLs(false);

    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
  }

  /**
   * Launches only when some activity can resolve the URI; otherwise nothing happens, so
   * unsupported schemes do not throw ActivityNotFoundException.
   */
  private void openGuestUrl(String url) {
    Intent intentChooseDefault = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    if (intentChooseDefault.resolveActivity(getPackageManager()) != null) {
      startActivity(intentChooseDefault);
    }
  }

  private void openGoogleSearch(String query) {
    try {
      // Searches the app store, not the web. Uri.encode escapes the query, so "chess games"
      // becomes "chess%20games", and the web fallback adds the apps category.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query)));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (ActivityNotFoundException anfe2) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(query) + "&c=apps"));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
  }

  /**
   * The bridge passes its url argument here, and it is sent as the "rules" extra of the
   * "updateQuestRules" action.
   */
  private void updateQuestRules(String rules) {
    Intent intent = new Intent();
    intent.setComponent(new ComponentName("com.mirino.BstCommandProcessor", "com.mirino.BstCommandProcessor.BstCommandProcessorService"));
    intent.setAction("updateQuestRules");
    intent.putExtra("rules", rules);
    startService(intent);
  }

  @Override
  public void onBackPressed() {
    // Walks back through the page's history first and leaves the activity only when there is none.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Started first so the advertising id has the longest head start before the page asks for it.
    fetchAdvertisingId();
    debugEnabled = SettingsStore.getBoolean(getApplicationContext(), "bst.debug.quest", false);
    if (debugEnabled) {
      Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
    }

    // requestWindowFeature must come before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_main);
    if (getIntent().hasExtra("QUERY_STRING")) {
      queryString = getIntent().getStringExtra("QUERY_STRING");
      Log.d(TAG, "QUERY_STRING :" + queryString);
    }

    webView = findViewById(R.id.appCenterView);
    progressLayout = findViewById(R.id.progressBarLayout);
    mainLayout = findViewById(R.id.mainLayout);
    noInternetLayout = findViewById(R.id.noInternetLayout);
    reloadButton = findViewById(R.id.reloadWebview);
    swipeRefresh = findViewById(R.id.swipeRefreshWidget);

    // The portrait background is set only in portrait; any other orientation keeps the background
    // from the layout.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.background_port));
    }

    // Views must be bound first, because configureWebView and QuestWebClient use webView and the
    // other layouts.
    configureWebView();

    // The endpoint is the configured base plus a fixed path, so a different base in the settings
    // store moves the whole page.
    url = getCloudUrl(this) + "/app_player/get_quest_html";
    postData = buildPostData(queryString);
    if (debugEnabled) {
      Log.d(TAG, "Loading URL :" + url);
    }
    webView.postUrl(url, postData);

    Animation bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
    // Clears loadFailed so that onPageFinished can show the content again once the retried load
    // completes.
    reloadButton.setOnClickListener(v -> {
      loadFailed = false;
      v.startAnimation(bounce);
      postData = buildPostData(queryString);
      webView.postUrl(url, postData);
    });

    // Pull-to-refresh rebuilds the body and sends the same POST again.
    swipeRefresh.setOnRefreshListener(() -> {
      postData = buildPostData(queryString);
      webView.postUrl(url, postData);
    });

    analytics = FirebaseAnalytics.getInstance(this);
    // Analytics events are keyed to the GUID from QuestParams.
    analytics.setUserId(QuestParams.getGuid(this));

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.d(TAG, "onNewIntent");

    // With recreateOnIntent true this branch is always taken. Otherwise it recreates when exactly
    // one of the old and new intents has extras. setIntent comes before recreate so the rebuilt
    // onCreate reads the new QUERY_STRING.
    if (recreateOnIntent || (getIntent().getExtras() == null ? intent.getExtras() != null : intent.getExtras() == null)) {
      setIntent(intent);
      recreate();
    } else if (getIntent().getExtras() != null && intent.getExtras() != null) {
      boolean oldIntentPackagePresent = getIntent().getExtras().containsKey("package_name");
      Log.d(TAG, "oldIntentPackagePresent " + oldIntentPackagePresent);
      boolean newIntentPackagePresent = intent.getExtras().containsKey("package_name");
      Log.d(TAG, "newIntentPackagePresent " + newIntentPackagePresent);
      // When both intents have extras, the activity recreates if only one has package_name or if
      // the values differ case-insensitively. Old "a.b" and new "A.B" keep the current page.
      if (oldIntentPackagePresent != newIntentPackagePresent ||
          !getIntent().getExtras().getString("package_name").equalsIgnoreCase(intent.getExtras().getString("package_name"))) {
        setIntent(intent);
        recreate();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume() called");
    // Delivers a login that was requested before the account screen opened, once an id has been
    // stored; the flag stays set until the bridge clears it.
    if (shouldSendLogin) {
      Log.d(TAG, "mShouldSendLoginToWebview true");
      String accountId = SettingsStore.getString(this, "bst.bluestacks_account_id", "");
      Log.d(TAG, "bluestacksAccountId " + accountId);
      if (!accountId.equalsIgnoreCase("")) {
        Log.d(TAG, "bluestacks accounts id is not empty hence sending onlogincallback onresume " + accountId);
        webView.evaluateJavascript("onLoginCallback('" + accountId + "');", null);
      }
    }
    // The page is asked to refresh its companion data on every resume, including the first.
    webView.evaluateJavascript("refreshCompanionInfo();", null);
  }
}
