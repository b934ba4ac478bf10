/*
 * Checks three library pieces. The measurement wrapper must pass each call to its delegate in
 * order. FirebaseException must refuse an empty detail message. l1.a.zza() must match hd.c().
 */
package com.google.android.gms.measurement.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import b.b.a.b.e.d.hd;
import b.b.a.b.e.d.w2;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LibraryFragmentsTest {

  @Test
  public void measurementWrapperForwardsItsCalls() {
    List<Object> calls = new ArrayList<>();
    // The anonymous delegate appends each argument it receives to calls, so the final assertion
    // checks both the values and the order in which they arrived.
    AppMeasurementSdk measurement = new AppMeasurementSdk(new w2() {
      @Override
      public void a(c6 listener) {
        calls.add(listener);
      }

      @Override
      public void a(String category, String action, Bundle value) {
        calls.add(category + "/" + action);
        calls.add(value);
      }

      @Override
      public void a(boolean enabled) {
        calls.add(enabled);
      }
    });
    AppMeasurementSdk.OnEventListener listener = new AppMeasurementSdk.OnEventListener() {
    };
    Bundle value = new Bundle();
    measurement.registerOnMeasurementEventListener(listener);
    measurement.logEvent("quest", "open", value);
    measurement.setMeasurementEnabled(false);

    // logEvent adds two entries, the joined "quest/open" string and then the bundle, so the three
    // calls give four entries.
    assertEquals(List.of(listener, "quest/open", value, false), calls);
  }

  @Test
  public void firebaseExceptionRefusesAnEmptyDetailMessage() {
    assertEquals("bad", new FirebaseException("bad").getMessage());
    // The expected text is the second argument that the constructor hands to checkNotEmpty, which
    // surfaces as an IllegalArgumentException message.
    assertEquals("Detail message must not be empty", assertThrows(IllegalArgumentException.class, () -> new FirebaseException("")).getMessage());
  }

  @Test
  public void flagSupplierGivesTheServerFlag() {
    assertEquals(hd.c(), l1.a.zza());
  }
}
