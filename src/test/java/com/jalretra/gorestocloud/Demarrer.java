/*
 * Starts MainActivity once under Robolectric and prints what it set up instead of asserting it:
 * the loaded URL, whether the web view or the error panel is visible, the user agent, and whether
 * the "Android" bridge is registered.
 */
package com.jalretra.gorestocloud;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Démarrage (README) : lance MainActivity sous Robolectric, comme Android, et affiche l'écran. */
@RunWith(RobolectricTestRunner.class)
public class Demarrer {
  @Test public void demarrer() {
    // The fake keystore provider must be installed before setupActivity, because the activity may
    // create its encrypted credential store while it starts.
    AndroidKeyStoreFactice.installer();
    MainActivity a = Robolectric.setupActivity(MainActivity.class);
    WebView web = a.findViewById(R.id.web);
    System.out.println("URL chargée : " + shadowOf(web).getLastLoadedUrl());
    System.out.println("web visible : " + (web.getVisibility() == View.VISIBLE)
        + " ; erreur_view visible : " + (a.findViewById(R.id.erreur_view).getVisibility() == View.VISIBLE));
    System.out.println("Agent utilisateur : " + web.getSettings().getUserAgentString());
    System.out.println("Pont Android enregistré : " + (shadowOf(web).getJavascriptInterface("Android") != null));
  }
}
