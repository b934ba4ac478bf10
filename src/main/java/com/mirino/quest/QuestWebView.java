/*
 * A WebView that toggles pull-to-refresh on its parent SwipeRefreshLayout: each finger-down
 * disables the gesture, and it is turned back on only when a scroll is clamped at an edge, so a
 * pull refreshes only once the content has hit a scroll limit.
 */
package com.mirino.quest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class QuestWebView extends WebView {

  public QuestWebView(Context context) {
    super(context);
  }

  public QuestWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public QuestWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public QuestWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

    // Clamping on either axis or edge turns refresh back on; other parents are left untouched.
    if (clampedX || clampedY) {
      ViewParent viewParent = getParent();
      if (viewParent instanceof SwipeRefreshLayout) {
        ((SwipeRefreshLayout) viewParent).setEnabled(true);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      ViewParent viewParent = getParent();
      if (viewParent instanceof SwipeRefreshLayout) {
        ((SwipeRefreshLayout) viewParent).setEnabled(false);
      }
    }
    // Always reports the event as consumed, whatever the base WebView returned.
    return true;
  }
}
