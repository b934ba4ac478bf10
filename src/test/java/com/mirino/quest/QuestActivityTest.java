/*
 * Robolectric tests of QuestActivity's screen and page. They cover the launch flags and layout,
 * the settings query POSTed to the quest URL, debug switching, and the web client's handling of
 * progress, errors and foreign links. They also cover reload, pull-to-refresh, back navigation,
 * new intents, the login callback on resume and the advertising-id fetch. System properties are
 * overridden before a launch or reload because the activity reads them each time it builds a POST.
 * launch, request, OFFLINE and awaitAdvertisingId are shared with GmApiBridgeTest.
 */
package com.mirino.quest;

import static com.mirino.quest.QuestStart.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuestActivityTest {
  /**
   * This is the default target. Setting bst.bluestacks_cloud_url replaces the scheme and host
   * while the /app_player/get_quest_html path stays the same.
   */
  static final String URL = "https://cloud.mirino.com/app_player/get_quest_html";

  /** A request of the page (main frame) or of one of its sub-resources, and the error it failed with. */
  static WebResourceRequest request(boolean mainFrame) {
    // The dynamic proxy answers getUrl with URL and every other method with the mainFrame flag, so
    // isForMainFrame reports it.
    return (WebResourceRequest) Proxy.newProxyInstance(QuestActivityTest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
        (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(URL) : mainFrame);
  }

  /**
   * The same failure is used for every failed load in these tests: code ERROR_HOST_LOOKUP with the
   * description "offline".
   */
  static final WebResourceError OFFLINE = new WebResourceError() {
    @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
    @Override public CharSequence getDescription() { return "offline"; }
  };

  static ActivityController<QuestActivity> launch(Intent intent) {
    // setup() runs create, start, postCreate, resume and visible, so the first POST has already
    // been made when the controller is returned.
    return Robolectric.buildActivity(QuestActivity.class, intent).setup();
  }

  static QuestActivity launch() {
    return launch(new Intent()).get();
  }

  @Test
  public void launchSetsUpTheScreenAndPostsTheSettings() {
    // The guid must be set before launch because the query is built during setup.
    ShadowSystemProperties.override("bst.guid", "g-1");
    QuestActivity activity = launch(new Intent().putExtra("QUERY_STRING", "source=tray")).get();

    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertNotNull(activity.mainLayout.getBackground());
    assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
    assertEquals(Color.parseColor("#21243B"), page(activity).getBackgroundColor());
    assertNotNull(page(activity).getJavascriptInterface("gmApi"));
    List<String> posts = page(activity).posts;
    assertEquals(1, posts.size());
    // Unset properties give empty values, so the body starts "oem=&player_version=&guid=g-1&". The
    // QUERY_STRING extra comes last, after session_id.
    assertTrue(posts.get(0), posts.get(0).startsWith(URL + " oem=&player_version=&guid=g-1&"));
    assertTrue(posts.get(0).endsWith("&session_id=&source=tray"));

    // Only the host of the next launch's POST target changes.
    ShadowSystemProperties.override("bst.bluestacks_cloud_url", "http://localhost:8080");
    assertTrue(page(launch()).posts.get(0).startsWith("http://localhost:8080/app_player/get_quest_html "));
  }

  @Test
  public void debugSettingTurnsOnLogsAndContentsDebugging() {
    // The static flag outlives each activity, so it is reset to keep an earlier launch from
    // deciding the outcome.
    PageWebView.contentsDebugging = false;
    launch();
    assertFalse(PageWebView.contentsDebugging);
    assertTrue(ShadowLog.getLogsForTag(QuestActivity.class.getName()).stream().noneMatch(l -> l.msg.startsWith("Loading URL")));

    // With bst.debug.quest set to true, the launch turns on WebView contents debugging and logs
    // "Loading URL :" followed by the target.
    ShadowSystemProperties.override("bst.debug.quest", "true");
    launch();
    assertTrue(PageWebView.contentsDebugging);
    assertTrue(ShadowLog.getLogsForTag(QuestActivity.class.getName()).stream().anyMatch(l -> l.msg.equals("Loading URL :" + URL)));
  }

  @Test
  public void pageStateFollowsFinishedLoadAndErrorAndOtherSitesLeaveThePage() {
    QuestActivity activity = launch();
    QuestActivity.QuestWebClient client = activity.new QuestWebClient();
    // At progress 50 a finished load keeps the page INVISIBLE behind the VISIBLE progress layout.
    // At 100 the page shows and both overlays are GONE.
    page(activity).progress = 50;
    client.onPageFinished(activity.webView, URL);
    assertEquals(View.INVISIBLE, activity.swipeRefresh.getVisibility());
    assertEquals(View.VISIBLE, activity.progressLayout.getVisibility());

    page(activity).progress = 100;
    client.onPageFinished(activity.webView, URL);
    assertEquals(View.VISIBLE, activity.swipeRefresh.getVisibility());
    assertEquals(View.GONE, activity.progressLayout.getVisibility());
    assertEquals(View.GONE, activity.noInternetLayout.getVisibility());

    // An error on a sub-resource (not the main frame) leaves the page visible.
    client.onReceivedError(activity.webView, request(false), OFFLINE);
    assertEquals(View.VISIBLE, activity.swipeRefresh.getVisibility());
    // Addresses starting with URL, here with a query added, stay in the WebView. Any other site
    // returns true, so the WebView does not load it.
    assertFalse(client.shouldOverrideUrlLoading(activity.webView, URL + "?page=2"));
    assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://example.com/elsewhere"));

    // Only a main-frame error switches to the no-internet layout. After that, even a finished load
    // keeps the page hidden.
    client.onReceivedError(activity.webView, request(true), OFFLINE);
    assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
    assertEquals(View.GONE, activity.swipeRefresh.getVisibility());
    client.onPageFinished(activity.webView, URL);
    assertEquals(View.GONE, activity.swipeRefresh.getVisibility());
  }

  @Test
  public void reloadButtonBouncesAndPostsFreshData() {
    QuestActivity activity = launch();
    // The main-frame error sets loadFailed. The reload click clears it, animates the button and
    // POSTs again with the properties read anew, so g-2 appears in the second POST.
    activity.new QuestWebClient().onReceivedError(activity.webView, request(true), OFFLINE);
    ShadowSystemProperties.override("bst.guid", "g-2");
    activity.reloadButton.performClick();

    assertFalse(activity.loadFailed);
    assertNotNull(activity.reloadButton.getAnimation());
    assertEquals(2, page(activity).posts.size());
    assertTrue(page(activity).posts.get(1).contains("&guid=g-2&"));
  }

  @Test
  public void pullToRefreshPostsFreshDataAndTouchTogglesIt() {
    QuestActivity activity = launch();
    ShadowSystemProperties.override("bst.guid", "g-3");
    // The listener has no public getter in SwipeRefreshLayout, so it is read by reflection and
    // called as a pull gesture would call it.
    ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.swipeRefresh, "mListener").onRefresh();
    assertTrue(page(activity).posts.get(1).contains("&guid=g-3&"));

    // Touching the page disables pull-to-refresh. An over-scroll with clampedY true enables it
    // again.
    activity.webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    assertFalse(activity.swipeRefresh.isEnabled());
    activity.webView.onOverScrolled(0, 0, false, true);
    assertTrue(activity.swipeRefresh.isEnabled());
  }

  @Test
  public void backGoesBackInThePageElseCloses() {
    QuestActivity activity = launch();
    // setCanGoBack drives the shadow's history. With history, back calls goBack once and the
    // screen stays; without it, back finishes the screen.
    page(activity).setCanGoBack(true);
    activity.onBackPressed();
    assertEquals(1, page(activity).getGoBackInvocations());
    assertFalse(activity.isFinishing());

    page(activity).setCanGoBack(false);
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void newIntentRecreatesTheScreenWithIt() {
    ActivityController<QuestActivity> controller = launch(new Intent());
    QuestActivity first = controller.get();
    Intent next = new Intent().putExtra("package_name", "com.example.game");
    // The looper is idled so that the recreation completes. The old instance then holds the new
    // intent and the controller returns a different instance.
    controller.newIntent(next);
    ShadowLooper.idleMainLooper();

    assertSame(next, first.getIntent());
    assertNotSame(first, controller.get());
  }

  @Test
  public void resumeSendsLoginCallbackOnceAccountIsSetAndRefreshesCompanion() throws Exception {
    ActivityController<QuestActivity> controller = launch(new Intent());
    QuestActivity activity = controller.get();
    // Asking for login with no account sets the pending flag. The id set before the resume makes
    // it send the callback. Each resume runs refreshCompanionInfo(), so the launch and this resume
    // give the outer entries and the callback comes between them.
    QuestStart.call(activity, "gmLoginGoogleAccount");
    ShadowSystemProperties.override("bst.bluestacks_account_id", "acc-7");
    controller.pause().resume();

    assertEquals(List.of("refreshCompanionInfo();", "onLoginCallback('acc-7');", "refreshCompanionInfo();"), page(activity).scripts);
  }

  /** Waits for the background fetch of the advertising id to store it; gives the preferences. */
  static SharedPreferences awaitAdvertisingId(QuestActivity activity) throws InterruptedException {
    // Uses the same preference file and key as the activity. It polls every 10 ms for up to 200
    // tries, about two seconds, and returns even if the id never arrived, leaving the caller's
    // assertion to fail.
    SharedPreferences preferences = activity.getSharedPreferences("com.mirino.quest", Activity.MODE_PRIVATE);
    for (int i = 0; i < 200 && !preferences.contains("advertising_id"); i++) {
      Thread.sleep(10);
    }
    return preferences;
  }

  @Test
  public void advertisingIdIsFetchedAndStored() throws Exception {
    QuestActivity activity = launch();
    SharedPreferences preferences = awaitAdvertisingId(activity);
    assertNotNull(activity.advertisingId);
    // The field and the stored preference must hold the same fetched id.
    assertEquals(activity.advertisingId, preferences.getString("advertising_id", null));
  }
}
