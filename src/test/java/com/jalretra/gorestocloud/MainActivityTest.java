/*
 * Drives MainActivity under Robolectric and checks its WebView behaviour. It covers the settings
 * and first load, which links stay in the view, the error panel and retry, the "Android"
 * JavaScript bridge for printing and stored credentials, one-time automatic login, the file
 * picker, back navigation, saved state and cookie flushing. Four shadows stand in for WebView,
 * PrintManager, FileChooserParams and CookieManager, and they record what the activity hands them
 * in static fields that preparer resets before each test. Bridge calls go through pont, which
 * first loads a page so the activity sees a caller address. Print tests then call finirDocument to
 * end the offscreen load that triggers printing.
 */
package com.jalretra.gorestocloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Un test court par fonction de l'appli, puis les règles et cas d'erreur dont elles dépendent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.OmbreWebView.class, MainActivityTest.OmbreImpression.class,
    MainActivityTest.OmbreChoix.class, MainActivityTest.OmbreCookies.class})
public class MainActivityTest {
  // A page on the portal used as the current page for bridge calls and error tests; the https
  // portal origin is what the bridge accepts.
  private static final String PAGE = BuildConfig.PORTAIL + "/caisse";
  // The login page; connexionAutomatique expects the auto-login script only after a page finishes
  // loading at this address.
  private static final String LOGIN = BuildConfig.PORTAIL + "/login";

  /** WebView de Robolectric qui garde la WebView du document à imprimer et le nom du travail demandé. */
  @Implements(WebView.class)
  public static class OmbreWebView extends ShadowWebView {
    /**
     * The last WebView given data through loadDataWithBaseURL, that is, the offscreen document the
     * activity builds for printing; it stays null if nothing was rendered.
     */
    static WebView document;
    /**
     * The job name the activity passed to createPrintDocumentAdapter.
     */
    static String travail;
    /**
     * A fixed do-nothing adapter, so printHtml can check with assertSame that the adapter from the
     * document reaches PrintManager unchanged.
     */
    static final PrintDocumentAdapter ADAPTATEUR = new PrintDocumentAdapter() {
      @Override public void onLayout(PrintAttributes a, PrintAttributes n, CancellationSignal s, LayoutResultCallback r, Bundle b) {}
      @Override public void onWrite(PageRange[] p, ParcelFileDescriptor f, CancellationSignal s, WriteResultCallback r) {}
    };
    @RealObject WebView reelle;
    /**
     * Keeps the shadow's normal recording, so getLastLoadDataWithBaseURL still works, and also
     * remembers which WebView received the data.
     */
    @Implementation protected void loadDataWithBaseURL(String base, String donnees, String type, String codage, String historique) {
      super.loadDataWithBaseURL(base, donnees, type, codage, historique);
      document = reelle;
    }
    /**
     * Records the name and returns the shared ADAPTATEUR instead of a real adapter.
     */
    @Implementation protected PrintDocumentAdapter createPrintDocumentAdapter(String nom) { travail = nom; return ADAPTATEUR; }
  }

  /** Service d'impression qui note le travail reçu. */
  @Implements(PrintManager.class)
  public static class OmbreImpression {
    static String travail;
    static PrintDocumentAdapter adaptateur;
    /**
     * Records the name and adapter instead of starting a print job; the tests only read these two
     * fields.
     */
    @Implementation protected PrintJob print(String nom, PrintDocumentAdapter a, PrintAttributes attributs) {
      travail = nom;
      adaptateur = a;
      return null;
    }
  }

  /** Lecture du résultat du sélecteur, que la WebView de Robolectric ne fournit pas. */
  @Implements(WebChromeClient.FileChooserParams.class)
  public static class OmbreChoix {
    /**
     * With RESULT_OK and an intent, this returns a one-element array holding the intent's data
     * URI, which may itself be null. Any other code, or a null intent, gives null.
     */
    @Implementation protected static Uri[] parseResult(int code, Intent donnees) {
      return code == Activity.RESULT_OK && donnees != null ? new Uri[] {donnees.getData()} : null;
    }
  }

  /** Gestionnaire de cookies de Robolectric qui compte les écritures sur disque. */
  @Implements(CookieManager.class)
  public static class OmbreCookies {
    static CookieManager instance;
    static int ecritures;
    @Implementation protected static CookieManager getInstance() {
      // The instance is created lazily and reused until preparer clears it, so every getInstance
      // call in one test shares the same flush counter.
      if (instance == null) instance = new RoboCookieManager() { @Override public void flush() { ecritures++; } };
      return instance;
    }
  }

  // These static fields outlive a single test. Without the reset, a document or print job from an
  // earlier test could satisfy later assertions.
  @Before public void preparer() {
    AndroidKeyStoreFactice.installer();
    OmbreWebView.document = null;
    OmbreWebView.travail = null;
    OmbreImpression.travail = null;
    OmbreImpression.adaptateur = null;
    OmbreCookies.instance = null;
    OmbreCookies.ecritures = 0;
  }

  // setupActivity runs the activity through create, start and resume, so the WebView is configured
  // and the first page has been requested.
  private static MainActivity lancer() { return Robolectric.setupActivity(MainActivity.class); }
  private static WebView web(Activity a) { return a.findViewById(R.id.web); }

  /** Appelle le pont « Android » comme le ferait la page affichée à l'adresse url (null : aucune). */
  private static void pont(MainActivity a, String url, String methode, Object... args) throws Exception {
    // Loading the url first makes the WebView report it as its address, which the bridge checks; a
    // null url stands for no page.
    web(a).loadUrl(url);
    Object pont = shadowOf(web(a)).getJavascriptInterface("Android");
    // Every public method with the given name is invoked. setAccessible lets the call go through
    // even if the bridge's class is not public. An exception thrown by the method comes back
    // wrapped in InvocationTargetException and fails the test.
    for (Method m : pont.getClass().getMethods()) {
      if (m.getName().equals(methode)) { m.setAccessible(true); m.invoke(pont, args); }
    }
  }

  private static boolean autoLoginPending(MainActivity a) throws Exception {
    // The private field is read by reflection, since it has no accessor; renaming it in
    // MainActivity breaks these tests with NoSuchFieldException.
    Field f = MainActivity.class.getDeclaredField("autoLoginPending");
    f.setAccessible(true);
    return f.getBoolean(a);
  }

  private static Map<String, ?> fichierIdentifiants() {
    // "gorestocloud_creds" must match the preferences file the activity writes; under Robolectric,
    // mode 0 is MODE_PRIVATE.
    return RuntimeEnvironment.getApplication().getSharedPreferences("gorestocloud_creds", 0).getAll();
  }

  /** Nombre d'entrées du fichier d'identifiants, hors jeux de clés de Tink. */
  private static long identifiantsStockes() {
    // For example, after one successful login the file holds the two encrypted credential entries
    // plus the keyset entries, and this count gives 2.
    return fichierIdentifiants().keySet().stream().filter(c -> !c.startsWith("__androidx_security_crypto_")).count();
  }

  private static WebResourceRequest requete(String url, boolean principale) {
    // A minimal request. The url and main-frame flag vary per test, while the rest is fixed as a
    // user-initiated GET with no headers.
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return principale; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }

  private static WebChromeClient.FileChooserParams parametres() {
    return new WebChromeClient.FileChooserParams() {
      @Override public int getMode() { return MODE_OPEN; }
      @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
      @Override public boolean isCaptureEnabled() { return false; }
      @Override public CharSequence getTitle() { return null; }
      @Override public String getFilenameHint() { return null; }
      // The picker intent the activity is expected to launch; with checkActivities(true) it
      // resolves to no application.
      @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    };
  }

  /** Termine le chargement du document à imprimer, comme la WebView le ferait. */
  private static void finirDocument() {
    // Robolectric never finishes a load by itself, so this plays the document's own client
    // callback; the print tests expect the job to be sent only after this call.
    shadowOf(OmbreWebView.document).getWebViewClient().onPageFinished(OmbreWebView.document, "about:blank");
  }

  // Lancement
  @Test public void lancementRegleLaWebViewEtChargeLePortailAvecLePont() {
    // The asserted settings are: JavaScript and DOM storage on, file and content access off, mixed
    // content never allowed, the user agent ending in " GoRestoCloud/" plus the version name, the
    // bridge named "Android", and the first load of the portal root with a trailing slash.
    WebView w = web(lancer());
    WebSettings s = w.getSettings();
    assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled());
    assertFalse(s.getAllowFileAccess() || s.getAllowContentAccess());
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, s.getMixedContentMode());
    assertTrue(s.getUserAgentString().endsWith(" GoRestoCloud/" + BuildConfig.VERSION_NAME));
    assertNotNull(shadowOf(w).getJavascriptInterface("Android"));
    assertEquals(BuildConfig.PORTAIL + "/", shadowOf(w).getLastLoadedUrl());
  }

  // Navigation
  @Test public void navigationGardeLeHoteEnHttpsEtConfieLeResteAuSysteme() {
    MainActivity a = lancer();
    WebViewClient c = shadowOf(web(a)).getWebViewClient();
    // The host comparison is expected to ignore case, because this uppercase portal address stays
    // in the WebView and starts no activity.
    assertFalse(c.shouldOverrideUrlLoading(web(a), requete("https://PORTAIL.example/menu", true)));
    assertNull(shadowOf(a).getNextStartedActivity());
    // Each of these links is handed to the system as an ACTION_VIEW intent: the same host over
    // plain http, another host, and a non-web scheme.
    for (String lien : new String[] {"http://portail.example/menu", "https://autre.example/", "tel:0102030405"}) {
      assertTrue(c.shouldOverrideUrlLoading(web(a), requete(lien, true)));
      Intent i = shadowOf(a).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, i.getAction());
      assertEquals(Uri.parse(lien), i.getData());
    }
    // From here on, starting an activity with no matching application throws. The mailto link must
    // still return true, so the activity is expected to absorb the failure instead of letting the
    // WebView load it.
    shadowOf(a.getApplication()).checkActivities(true);
    assertTrue(c.shouldOverrideUrlLoading(web(a), requete("mailto:chef@autre.example", true)));
  }

  // Panneau d'erreur
  @Test public void erreurPrincipaleAfficheLePanneauEtReessayerRechargeLaPage() {
    MainActivity a = lancer();
    WebView w = web(a);
    WebViewClient c = shadowOf(w).getWebViewClient();
    View panneau = a.findViewById(R.id.erreur_view);
    TextView statut = a.findViewById(R.id.status_text);
    w.loadUrl(PAGE);
    // Only a main-frame error should swap the WebView for the error panel, with this two-line
    // message in status_text.
    c.onReceivedError(w, requete(PAGE, true), null);
    assertEquals(View.VISIBLE, panneau.getVisibility());
    assertEquals(View.GONE, w.getVisibility());
    assertEquals("Pas de connexion au portail GoResto Cloud.\nVérifiez la connexion Internet de la tablette.",
        statut.getText().toString());
    a.findViewById(R.id.btn_reessayer).performClick();
    assertEquals(PAGE, shadowOf(w).getLastLoadedUrl());
    // Retry is expected to reload the failed page and clear the message at once, while the panel
    // stays up until a page finishes cleanly.
    assertEquals("", statut.getText().toString());
    c.onPageStarted(w, PAGE, null);
    c.onPageFinished(w, PAGE);
    assertEquals(View.VISIBLE, w.getVisibility());
    assertEquals(View.GONE, panneau.getVisibility());
  }

  @Test public void erreurDeRessourceEtFinDePageEchoueeGardentLAffichage() {
    MainActivity a = lancer();
    WebView w = web(a);
    WebViewClient c = shadowOf(w).getWebViewClient();
    // A failed sub-resource such as an image (isForMainFrame false) leaves the page shown.
    c.onReceivedError(w, requete(PAGE + "/logo.png", false), null);
    assertEquals(View.VISIBLE, w.getVisibility());
    c.onReceivedError(w, requete(PAGE, true), null);
    // A page that finishes after a main-frame error must not bring the WebView back, so the error
    // panel stays visible.
    c.onPageFinished(w, PAGE);
    assertEquals(View.GONE, w.getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.erreur_view).getVisibility());
  }

  @Test public void reessayerSansUrlRechargeLaRacineDuPortail() {
    // With a saved-state bundle, the test expects the activity to load nothing at creation, so
    // getUrl is null. Retry then falls back to the portal root.
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
    assertNull(web(a).getUrl());
    a.findViewById(R.id.btn_reessayer).performClick();
    assertEquals(BuildConfig.PORTAIL + "/", shadowOf(web(a)).getLastLoadedUrl());
  }

  // printText
  @Test public void printTextImprimeLeTexteEchappeDansUnPre() throws Exception {
    MainActivity a = lancer();
    pont(a, PAGE, "printText", "a<b & c>");
    // Worked example: the text a<b & c> has <, & and > replaced by &lt;, &amp; and &gt; and is
    // wrapped in pre tags.
    assertTrue(shadowOf(OmbreWebView.document).getLastLoadDataWithBaseURL().data.contains("<pre>a&lt;b &amp; c&gt;</pre>"));
    finirDocument();
    assertEquals("Ticket-GoResto", OmbreImpression.travail);
    // The cast passes null as the single argument rather than as a null varargs array; a null text
    // is expected to print an empty pre.
    pont(a, PAGE, "printText", (Object) null);
    assertTrue(shadowOf(OmbreWebView.document).getLastLoadDataWithBaseURL().data.contains("<pre></pre>"));
  }

  // printHtml
  @Test public void printHtmlRendLeDocumentPuisLeConfieAuServiceDImpression() throws Exception {
    pont(lancer(), PAGE, "printHtml", "<p>Note</p>", null);
    WeakReference<WebView> garde = new WeakReference<>(OmbreWebView.document);
    OmbreWebView.document = null;
    // The weak reference is the only reference left in the test, so the document's WebView has to
    // survive on a reference held by the activity until its load ends.
    System.gc();   // la WebView du document doit survivre jusqu'à la fin de son chargement
    WebView document = OmbreWebView.document = garde.get();
    assertNotNull(document);
    assertEquals("<p>Note</p>", shadowOf(document).getLastLoadDataWithBaseURL().data);
    // Nothing is sent to PrintManager before the document finishes loading.
    assertNull(OmbreImpression.travail);
    finirDocument();
    // With a null second argument, the job name is expected to be "GoResto", while printText uses
    // "Ticket-GoResto".
    assertEquals("GoResto", OmbreWebView.travail);
    assertEquals("GoResto", OmbreImpression.travail);
    assertSame(OmbreWebView.ADAPTATEUR, OmbreImpression.adaptateur);
  }

  @Test public void pontRefuseToutAutrePageQueLePortailEnHttps() throws Exception {
    MainActivity a = lancer();
    // These callers are rejected: plain http, a subdomain of the portal, another host, and no page
    // at all. Neither bridge method may act for any of them.
    for (String page : new String[] {"http://portail.example/caisse", "https://sous.portail.example/caisse",
        "https://autre.example/caisse", null}) {
      pont(a, page, "printHtml", "<p>Note</p>", "Note");
      pont(a, page, "onLoginSuccess", "chef", "secret");
    }
    assertNull(OmbreWebView.document);
    assertEquals(0, identifiantsStockes());
  }

  // onLoginSuccess
  @Test public void onLoginSuccessChiffreLesIdentifiantsPourLeProchainLancement() throws Exception {
    pont(lancer(), PAGE, "onLoginSuccess", "chef", "secret");
    // Two entries are expected for a user name and password. Their plaintext must not appear in
    // the file, and the next launch must find an automatic login pending.
    assertEquals(2, identifiantsStockes());
    assertFalse(fichierIdentifiants().toString().contains("secret"));
    assertTrue(autoLoginPending(lancer()));
  }

  @Test public void identifiantVideOuNulEstIgnore() throws Exception {
    MainActivity a = lancer();
    for (String[] paire : new String[][] {{"", "secret"}, {null, "secret"}, {"chef", ""}, {"chef", null}}) {
      // The cast spreads each pair as the two varargs arguments. Any empty or null user name or
      // password must store nothing.
      pont(a, PAGE, "onLoginSuccess", (Object[]) paire);
    }
    assertEquals(0, identifiantsStockes());
  }

  // clearCreds
  @Test public void clearCredsEffaceLesIdentifiants() throws Exception {
    MainActivity a = lancer();
    pont(a, PAGE, "onLoginSuccess", "chef", "secret");
    pont(a, PAGE, "clearCreds");
    assertEquals(0, identifiantsStockes());
    // After clearCreds, a new launch finds nothing to log in with, so no automatic login is
    // pending.
    assertFalse(autoLoginPending(lancer()));
  }

  // Connexion automatique, une fois par lancement, valeurs passées par JSONObject.quote
  @Test public void connexionAutomatiqueRemplitLeFormulaireUneSeuleFois() throws Exception {
    pont(lancer(), PAGE, "onLoginSuccess", "chef", "mot\"de passe");
    WebView w = web(lancer());
    WebViewClient c = shadowOf(w).getWebViewClient();
    // Once the login page finishes, the activity first evaluates a script that checks
    // window.__restoHook. Only its callback, played here with a null result, sends the
    // form-filling script.
    c.onPageFinished(w, LOGIN);
    assertTrue(shadowOf(w).getLastEvaluatedJavascript().startsWith("(function(){if(window.__restoHook)"));
    shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
    // Worked example: the password mot"de passe reaches the script as the JSON string "mot\"de
    // passe", so the quote cannot end the literal early.
    assertTrue(shadowOf(w).getLastEvaluatedJavascript().endsWith("tenterConnexion();})(\"chef\",\"mot\\\"de passe\");"));
    c.onPageFinished(w, LOGIN);
    shadowOf(w).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
    // A second finished login page gets only the check script again; the filling script runs once
    // per launch.
    assertTrue(shadowOf(w).getLastEvaluatedJavascript().startsWith("(function(){if(window.__restoHook)"));
  }

  // Sélecteur de fichiers
  @Test public void selecteurDeFichierRendLeResultatUneSeuleFois() {
    MainActivity a = lancer();
    WebView w = web(a);
    WebChromeClient c = shadowOf(w).getWebChromeClient();
    List<Uri[]> premier = new ArrayList<>();
    List<Uri[]> second = new ArrayList<>();
    // Opening a second picker while one is pending must answer the first callback at once with
    // null, so that callback is never left waiting.
    assertTrue(c.onShowFileChooser(w, premier::add, parametres()));
    assertTrue(c.onShowFileChooser(w, second::add, parametres()));
    assertEquals(1, premier.size());
    assertNull(premier.get(0));
    // The picker is expected to be started for a result with request code 2001, the code the
    // result calls below reuse.
    assertEquals(2001, shadowOf(a).getNextStartedActivityForResult().requestCode);
    Uri fichier = Uri.parse("content://documents/menu.pdf");
    a.onActivityResult(2001, Activity.RESULT_OK, new Intent().setData(fichier));
    // A repeated result with the same code must not reach the callback again, so second holds
    // exactly one array.
    a.onActivityResult(2001, Activity.RESULT_OK, new Intent().setData(fichier));
    assertEquals(1, second.size());
    assertArrayEquals(new Uri[] {fichier}, second.get(0));
  }

  @Test public void selecteurSansApplicationPrevientEtRefuse() {
    MainActivity a = lancer();
    WebView w = web(a);
    shadowOf(a.getApplication()).checkActivities(true);
    List<Uri[]> recus = new ArrayList<>();
    // When no application can pick a file, the activity shows this toast and returns false. A
    // later result must then reach no callback.
    assertFalse(shadowOf(w).getWebChromeClient().onShowFileChooser(w, recus::add, parametres()));
    assertEquals("Aucune application pour choisir un fichier.", ShadowToast.getTextOfLatestToast());
    a.onActivityResult(2001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents/menu.pdf")));
    assertTrue(recus.isEmpty());
  }

  // Retour
  @Test public void retourRemonteLHistoriqueSinonQuitte() {
    MainActivity a = lancer();
    WebView w = web(a);
    shadowOf(w).setCanGoBack(true);
    a.onBackPressed();
    assertEquals(1, shadowOf(w).getGoBackInvocations());
    assertFalse(a.isFinishing());
    // After a main-frame error, back is expected to finish the activity without calling goBack,
    // even though history could still go back.
    shadowOf(w).getWebViewClient().onReceivedError(w, requete(PAGE, true), null);
    a.onBackPressed();
    assertEquals(1, shadowOf(w).getGoBackInvocations());
    assertTrue(a.isFinishing());
    MainActivity b = lancer();
    // A fresh activity with no history left finishes on back.
    b.onBackPressed();
    assertEquals(0, shadowOf(web(b)).getGoBackInvocations());
    assertTrue(b.isFinishing());
  }

  // État sauvegardé
  @Test public void etatRestaureGardeLaPageSansRechargerNiSeConnecter() throws Exception {
    pont(lancer(), PAGE, "onLoginSuccess", "chef", "secret");
    ActivityController<MainActivity> controleur = Robolectric.buildActivity(MainActivity.class).setup();
    // Credentials were stored by the first launch, so this new activity starts with an automatic
    // login pending.
    assertTrue(autoLoginPending(controleur.get()));
    shadowOf(web(controleur.get())).pushEntryToHistory(PAGE);
    // The recreated activity is expected to show the page from the saved history. Its automatic
    // login is cleared even though credentials exist, so a restored login form is not filled
    // again.
    MainActivity recree = controleur.recreate().get();
    assertEquals(PAGE, web(recree).getUrl());
    assertEquals(PAGE, shadowOf(web(recree)).getLastLoadedUrl());
    assertFalse(autoLoginPending(recree));
  }

  // Cookies
  @Test public void cookiesAcceptesEtEcritsApresChaquePageEtEnPause() {
    ActivityController<MainActivity> controleur = Robolectric.buildActivity(MainActivity.class).setup();
    WebView w = web(controleur.get());
    // The count rises by one for each finished page and by one on pause, so the two expected
    // values are 1 and then 2.
    assertTrue(CookieManager.getInstance().acceptCookie());
    shadowOf(w).getWebViewClient().onPageFinished(w, PAGE);
    assertEquals(1, OmbreCookies.ecritures);
    controleur.pause();
    assertEquals(2, OmbreCookies.ecritures);
  }
}
