/*
 * Runs QuestActivity from the command line. main passes its arguments through the quest.start
 * system property to the JUnit test start. start loads stubs/device.properties and applies the
 * overrides. It then launches the activity and prints the POSTs and, for each gm call, the result,
 * started intents, new notifications, scripts and whether the screen finished. The page and call
 * helpers are also how the other tests reach the WebView shadow and the gmApi bridge.
 */
package com.mirino.quest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The start: Robolectric, as the device, launches QuestActivity with the system properties of
 * stubs/device.properties, then the page's gmApi calls are made. Arguments: key=value sets a
 * property (QUERY_STRING=... the intent's extra); gmName|arg|arg is a call.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestStart {

  public static void main(String[] args) {
    // Arguments are joined with newlines so start can split them back, which means an argument
    // containing a newline would become two.
    System.setProperty("quest.start", String.join("\n", args));
    Result result = JUnitCore.runClasses(QuestStart.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    // The exit status is 0 only when the run succeeded; failure traces go to stderr.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  static PageWebView page(QuestActivity activity) {
    return Shadow.extract(activity.webView);
  }

  /** Calls the bridge object that the activity registered as gmApi, as the page does. */
  static Object call(QuestActivity activity, String name, String... args) throws Exception {
    Object bridge = page(activity).getJavascriptInterface("gmApi");
    // Every bridge method is looked up with one String parameter per argument. For example,
    // "gmInstallApk|a|b" finds gmInstallApk(String, String), and a method with other parameter
    // types is not found.
    Class<?>[] types = new Class<?>[args.length];
    Arrays.fill(types, String.class);
    Method method = bridge.getClass().getMethod(name, types);
    // setAccessible lets the reflective call go through even when the bridge's class is not
    // public.
    method.setAccessible(true);
    return method.invoke(bridge, (Object[]) args);
  }

  @Test
  public void start() throws Exception {
    Properties device = new Properties();
    try (Reader reader = new FileReader("stubs/device.properties")) {
      device.load(reader);
    }
    Intent intent = new Intent();
    List<String[]> calls = new ArrayList<>();
    // An argument starting with gm is a call split on "|". "QUERY_STRING=" sets the intent extra.
    // Any other argument with a non-empty key sets a property, keeping later "=" signs in the
    // value, so "a=b=c" sets a to "b=c". Anything else is ignored, including the empty string that
    // no arguments produce.
    for (String arg : System.getProperty("quest.start", "").split("\n")) {
      int eq = arg.indexOf('=');
      if (arg.startsWith("gm")) {
        calls.add(arg.split("\\|"));
      } else if (arg.startsWith("QUERY_STRING=")) {
        intent.putExtra("QUERY_STRING", arg.substring(eq + 1));
      } else if (eq > 0) {
        device.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
      }
    }
    // Every property, from the file or the arguments, is set before launch because the activity
    // reads them during setup.
    device.forEach((key, value) -> ShadowSystemProperties.override((String) key, (String) value));

    QuestActivity activity = Robolectric.buildActivity(QuestActivity.class, intent).setup().get();
    PageWebView page = page(activity);
    page.posts.forEach(post -> System.out.println("POST " + post));
    ShadowApplication app = shadowOf(activity.getApplication());
    ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    for (String[] c : calls) {
      // Scripts are cleared and the current notifications taken before each call, so only that
      // call's effects are printed.
      page.scripts.clear();
      List<Notification> posted = notifications.getAllNotifications();
      Object result = call(activity, c[0], Arrays.copyOfRange(c, 1, c.length));
      // Idling runs work the call posted to the main looper, such as the login callback, before
      // its effects are read.
      ShadowLooper.idleMainLooper();
      System.out.println(String.join("|", c) + " returned " + result);
      // Started activities and services are drained from the shadow's queues, so each one is
      // printed once.
      for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
        System.out.println("  activity " + started.toUri(0));
      }
      for (Intent started; (started = app.getNextStartedService()) != null; ) {
        System.out.println("  service " + started.toUri(0));
      }
      for (Notification n : notifications.getAllNotifications()) {
        if (!posted.contains(n)) {
          System.out.println("  notification on " + n.getChannelId() + ": " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
      }
      page.scripts.forEach(script -> System.out.println("  script " + script));
      if (activity.isFinishing()) {
        System.out.println("  the screen finished");
      }
    }
  }
}
