/*
 * Checks that QuestParams.buildQueryString turns the bst.* properties and the stored web-app
 * version into a fixed-order query of UTF-8 bytes, with the given extra appended last.
 */
package com.mirino.quest.query;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.mirino.quest.QuestActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class QuestParamsTest {

  @Test
  public void queryStringKeepsKeyOrderEmptyValuesAppVersionAndUtf8() {
    // The properties are overridden after launch, and the expected bytes show they are read at the
    // time of the call.
    QuestActivity activity = Robolectric.buildActivity(QuestActivity.class).setup().get();
    ShadowSystemProperties.override("bst.oem", "mirino");
    ShadowSystemProperties.override("bst.country", "CÔTE");
    ShadowSystemProperties.override("bst.status.session_id", "s9");
    activity.getSharedPreferences("com.mirino.quest", Context.MODE_PRIVATE).edit().putString("quest_web_app_version", "3.2").commit();

    // Every unset key still appears with an empty value. quest_webapp_version comes from the
    // quest_web_app_version preference, and Ô is compared as its two UTF-8 bytes with no
    // percent-encoding.
    assertArrayEquals(("oem=mirino&player_version=&guid=&locale=&bluestacks_account_id=&country=CÔTE&machine_id="
        + "&version_machine_id=&android_id=&android_image=&instance=&campaign_hash=&install_id="
        + "&quest_webapp_version=3.2&hypervisor=&session_id=s9&a=1").getBytes(StandardCharsets.UTF_8),
        QuestParams.buildQueryString(activity, "a=1"));
  }
}
