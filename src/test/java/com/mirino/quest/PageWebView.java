package com.mirino.quest;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The renderer's part of a WebView under Robolectric: keeps each POST and each script, and reports
 * the progress that the run sets.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
  static boolean contentsDebugging;
  final List<String> posts = new ArrayList<>();
  final List<String> scripts = new ArrayList<>();
  int progress;

  @Implementation
  protected void postUrl(String url, byte[] postData) {
    posts.add(url + " " + new String(postData, StandardCharsets.UTF_8));
  }

  @Implementation
  protected int getProgress() {
    return progress;
  }

  @Implementation
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    scripts.add(script);
  }

  @Implementation
  public static void setWebContentsDebuggingEnabled(boolean enabled) {
    contentsDebugging = enabled;
  }
}
