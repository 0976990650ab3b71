package com.jalretra.gorestocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test public void lancementChargeLePortailAvecLePont() {
    AndroidKeyStoreFactice.installer();
    WebView web = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.web);
    assertEquals(BuildConfig.PORTAIL + "/", shadowOf(web).getLastLoadedUrl());
    assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
  }
}
