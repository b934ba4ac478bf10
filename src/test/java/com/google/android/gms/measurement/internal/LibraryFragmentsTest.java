package com.google.android.gms.measurement.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import b.b.a.b.e.d.hd;
import b.b.a.b.e.d.w2;

import com.google.android.gms.measurement.a.a_2;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LibraryFragmentsTest {

  @Test
  public void measurementWrapperForwardsItsCalls() {
    List<Object> calls = new ArrayList<>();
    a_2 measurement = new a_2(new w2() {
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
    a_2.a_3 listener = new a_2.a_3() {
    };
    Bundle value = new Bundle();
    measurement.a(listener);
    measurement.a("quest", "open", value);
    measurement.a(false);

    assertEquals(List.of(listener, "quest/open", value, false), calls);
  }

  @Test
  public void firebaseExceptionRefusesAnEmptyDetailMessage() {
    assertEquals("bad", new FirebaseException("bad").getMessage());
    assertEquals("Detail message must not be empty", assertThrows(IllegalArgumentException.class, () -> new FirebaseException("")).getMessage());
  }

  @Test
  public void flagSupplierGivesTheServerFlag() {
    assertEquals(hd.c(), l1.a.zza());
  }
}
