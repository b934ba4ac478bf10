/*
 * Robolectric tests of the JavaScript bridge that QuestActivity registers as gmApi. Each test
 * calls a bridge method by name through QuestStart.call, as the page would. It then checks what
 * the shadows recorded: started activities and services, posted notifications, evaluated scripts,
 * log lines and whether the screen finished. The install helpers feed the shadow package manager
 * so that intent resolution has apps to find.
 */
package com.mirino.quest;

import static com.mirino.quest.QuestStart.call;
import static com.mirino.quest.QuestStart.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class GmApiBridgeTest {
  /**
   * JUnit makes a new instance of this class for each test, so every test starts from its own
   * freshly launched activity and its own shadows.
   */
  final QuestActivity activity = QuestActivityTest.launch();
  final ShadowApplication app = shadowOf(activity.getApplication());
  final ShadowPackageManager packages = shadowOf(activity.getPackageManager());

  /** Installs an app with a launcher activity, ApplicationInfo flags and enabled state as given. */
  void install(String packageName, int flags, boolean enabled) throws Exception {
    // Both the PackageInfo and a MAIN/LAUNCHER activity named <package>.Main are registered, so
    // the bridge can resolve a launch intent for the package. The flags and the enabled state are
    // what the bridge tests then vary.
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.flags = flags;
    info.applicationInfo.enabled = enabled;
    packages.installPackage(info);
    addActivity(new ComponentName(packageName, packageName + ".Main"), new IntentFilter(Intent.ACTION_MAIN), Intent.CATEGORY_LAUNCHER);
  }

  void addActivity(ComponentName component, IntentFilter filter, String category) throws Exception {
    // The category is put on the filter before the filter is registered, so intents carrying that
    // category resolve to the activity.
    filter.addCategory(category);
    packages.addActivityIfNotPresent(component);
    packages.addIntentFilterForActivity(component, filter);
  }

  /** A browser that views https pages; no store app is installed. */
  void installBrowser() throws Exception {
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addDataScheme("https");
    addActivity(new ComponentName("com.example.browser", "com.example.browser.Main"), filter, Intent.CATEGORY_DEFAULT);
    // With checkActivities(true), startActivity throws for intents that no registered activity
    // resolves, which makes the bridge take its fallback paths. Before this call every intent is
    // simply recorded as started.
    app.checkActivities(true);
  }

  @Test
  public void closeAppFinishesTheScreen() throws Exception {
    call(activity, "gmCloseApp");
    assertTrue(activity.isFinishing());
  }

  @Test
  public void notificationIsPostedOnItsChannelAndOpensThisScreen() throws Exception {
    // The three arguments are title, text and icon name. The test checks only the channel, the
    // title, the text and where the content intent leads.
    call(activity, "gmGenerateNotification", "New quest", "Win 50 points", "icon");
    Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);

    assertEquals("channel-01", notification.getChannelId());
    assertEquals("New quest", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Win 50 points", notification.extras.getString(Notification.EXTRA_TEXT));
    // The content intent's saved intent must target QuestActivity, so tapping the notification
    // reopens this screen.
    assertEquals(new ComponentName(activity, QuestActivity.class), shadowOf(notification.contentIntent).getSavedIntent().getComponent());
  }

  @Test
  public void googleAdIdIsTheFetchedOneElseTheStoredOne() throws Exception {
    // The id is fetched in the background, so the test first waits until it has been stored before
    // comparing the bridge's answer with the field.
    SharedPreferences preferences = QuestActivityTest.awaitAdvertisingId(activity);
    assertEquals(activity.advertisingId, call(activity, "gmGetGoogleAdId"));

    // Clearing the field makes the bridge fall back to the advertising_id preference. commit
    // writes it at once, so the next call already sees "stored-id".
    activity.advertisingId = null;
    preferences.edit().putString("advertising_id", "stored-id").commit();
    assertEquals("stored-id", call(activity, "gmGetGoogleAdId"));
  }

  @Test
  public void installedAppsAreTheUserApps() throws Exception {
    install("com.example.user", 0, true);
    install("com.example.system", ApplicationInfo.FLAG_SYSTEM, true);
    install("com.example.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, true);
    // FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP each exclude an app. Only the app with flags 0
    // appears, as a JSON object holding just app_package.
    String apps = (String) call(activity, "gmGetInstalledApps");

    // The whole list is passed as the failure message, so a failing run shows what the bridge
    // returned.
    assertTrue(apps, apps.contains("{\"app_package\":\"com.example.user\"}"));
    assertFalse(apps.contains("com.example.system"));
    assertFalse(apps.contains("com.example.updated"));
  }

  @Test
  public void installApkOpensAnEnabledAppElseAsksTheGameCenter() throws Exception {
    // An installed, enabled package is started through its launcher activity.
    install("com.example.game", 0, true);
    install("com.example.off", 0, false);
    call(activity, "gmInstallApk", "com.example.game", "Game");
    assertEquals("com.example.game.Main", app.getNextStartedActivity().getComponent().getClassName());

    // A disabled package is not launched. Instead the game center's AppCenterActivity opens on its
    // ApkInstallation section, with the package and app name as extras.
    call(activity, "gmInstallApk", "com.example.off", "Off");
    Intent intent = app.getNextStartedActivity();
    assertEquals("com.mirino.gamecenter.AppCenterActivity", intent.getComponent().getClassName());
    assertEquals("ApkInstallation", intent.getStringExtra("section"));
    assertEquals("com.example.off", intent.getStringExtra("package_name"));
    assertEquals("Off", intent.getStringExtra("app_name"));
  }

  @Test
  public void installAppGoogleOpensTheAppElseTellsTheAffiliateAndOpensTheStore() throws Exception {
    install("com.example.game", 0, true);
    // With the package installed, its launcher activity starts and no affiliate service is
    // started.
    call(activity, "gmInstallAppGoogle", "icon", "Game", "url", "com.example.game");
    assertEquals("com.example.game.Main", app.getNextStartedActivity().getComponent().getClassName());
    assertNull(app.getNextStartedService());

    call(activity, "gmInstallAppGoogle", "icon", "New", "url", "com.example.new");
    assertEquals(Uri.parse("market://details?id=com.example.new"), app.getNextStartedActivity().getData());
    Intent affiliate = app.getNextStartedService();
    assertEquals("com.mirino.home.AFFILIATE_HANDLER_HTML", affiliate.getAction());
    assertEquals("com.example.new", affiliate.getStringExtra("app_pkg"));

    installBrowser();
    call(activity, "gmInstallAppGoogle", "icon", "New", "url", "com.example.new");
    assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.new"), app.getNextStartedActivity().getData());
  }

  @Test
  public void loginCallsBackAtOnceWhenTheAccountIsSetElseOpensAddAccount() throws Exception {
    // With no bst.bluestacks_account_id set, the bridge opens the add-account settings limited to
    // the com.google account type.
    call(activity, "gmLoginGoogleAccount");
    Intent intent = app.getNextStartedActivity();
    assertEquals("android.settings.ADD_ACCOUNT_SETTINGS", intent.getAction());
    assertArrayEquals(new String[] {"com.google"}, intent.getStringArrayExtra("account_types"));

    // Once the property holds an id, the callback script is posted to the main looper, so the
    // looper must be idled before the scripts are read. The pending-login flag then stays false
    // and no activity starts.
    ShadowSystemProperties.override("bst.bluestacks_account_id", "acc-7");
    call(activity, "gmLoginGoogleAccount");
    ShadowLooper.idleMainLooper();
    assertTrue(page(activity).scripts.contains("onLoginCallback('acc-7');"));
    assertFalse(activity.shouldSendLogin);
    assertNull(app.getNextStartedActivity());
  }

  @Test
  public void messageLogcatLogsInDebugOnly() throws Exception {
    // Messages are logged under the activity's class name only while debugEnabled is true. The
    // filter skips any other lines logged under that tag.
    call(activity, "gmMessageLogcat", "hidden");
    activity.debugEnabled = true;
    call(activity, "gmMessageLogcat", "shown");

    assertEquals(List.of("shown"), ShadowLog.getLogsForTag(QuestActivity.class.getName()).stream()
        .map(log -> log.msg).filter(msg -> msg.equals("shown") || msg.equals("hidden")).collect(Collectors.toList()));
  }

  @Test
  public void googleSearchOpensTheStoreElseTheWeb() throws Exception {
    call(activity, "gmOpenGoogleSearch", "puzzle");
    assertEquals(Uri.parse("market://search?q=puzzle"), app.getNextStartedActivity().getData());

    installBrowser();
    call(activity, "gmOpenGoogleSearch", "puzzle");
    assertEquals(Uri.parse("https://play.google.com/store/search?q=puzzle&c=apps"), app.getNextStartedActivity().getData());
  }

  @Test
  public void guestUrlOpensOnlyWhereAnAppCanViewIt() throws Exception {
    installBrowser();
    call(activity, "gmOpenGuestUrl", "https://example.com/quest");
    assertEquals(Uri.parse("https://example.com/quest"), app.getNextStartedActivity().getData());

    // A scheme that nothing can view resolves to no activity, so the call returns normally and
    // starts nothing.
    call(activity, "gmOpenGuestUrl", "unknown://example");
    assertNull(app.getNextStartedActivity());
  }

  @Test
  public void hostUrlAndQuestRulesGoToTheCommandProcessor() throws Exception {
    call(activity, "gmOpenHostUrl", "https://example.com/host");
    call(activity, "gmUpdateQuestRules", "rules-1");
    // Both calls start a service on this command-processor component, with the action naming the
    // command and the value as an extra. Services are read back in the order they were started.
    ComponentName processor = new ComponentName("com.mirino.BstCommandProcessor", "com.mirino.BstCommandProcessor.BstCommandProcessorService");

    Intent open = app.getNextStartedService();
    assertEquals(processor, open.getComponent());
    assertEquals("openUrl", open.getAction());
    assertEquals("https://example.com/host", open.getStringExtra("url"));
    Intent rules = app.getNextStartedService();
    assertEquals(processor, rules.getComponent());
    assertEquals("updateQuestRules", rules.getAction());
    assertEquals("rules-1", rules.getStringExtra("rules"));
  }
}
