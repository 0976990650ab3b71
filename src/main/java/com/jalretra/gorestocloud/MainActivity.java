/*
 * Hosts the cloud portal in a single WebView and keeps navigation on the portal's https host,
 * handing every other link to the system. It switches between the page and an error panel
 * depending on whether the main document loaded. A JavaScript bridge named Android lets portal
 * pages print text or HTML through the system print dialog and report a successful login. Printing
 * and saving credentials are honoured only while the WebView shows that exact host over https. On
 * each /login page a script adds a remember checkbox and wraps fetch, and when encrypted
 * preferences held credentials at a fresh launch, the form is filled and submitted once. File
 * picking, back navigation and saved state all go through the same WebView.
 */
package com.jalretra.gorestocloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * GoResto Cloud : une enveloppe légère autour du portail cloud. L'appli ajoute :
 *  - un pont JS (window.Android) pour l'impression et la mémorisation des identifiants ;
 *  - l'ouverture des liens externes dans le système ;
 *  - le sélecteur de fichiers natif ;
 *  - le bouton retour qui remonte dans l'historique WebView.
 */
public class MainActivity extends AppCompatActivity {
  private static final String PORTAIL = BuildConfig.PORTAIL;
  /**
   * HOTE is derived once from PORTAIL and is the only host allowed both for in-app navigation and
   * for the bridge's origin check.
   */
  private static final String HOTE   = Uri.parse(PORTAIL).getHost();
  /**
   * Request code that ties onActivityResult back to the pending file chooser.
   */
  private static final int REQ_FICHIER = 2001;

  private WebView web;
  private View erreurView;
  private TextView statusText;
  /**
   * Holds the page's pending file chooser callback; at most one is kept, and it is reset to null
   * once answered so WebView gets a single reply.
   */
  private ValueCallback<Uri[]> fichierCallback;
  /**
   * Set when a main-frame load fails, so onPageFinished, which still fires for the failed page,
   * does not hide the error panel again; it is cleared at the start of every new page.
   */
  private boolean erreurPagePrincipale = false;
  /**
   * Keeps the print document's WebView reachable until it has loaded and been handed to the print
   * service; the next print replaces it.
   */
  private WebView impressionWeb;

  // Script injecté sur /login (une seule fois) pour :
  //  1. ajouter une case « Rester connecté sur cet appareil » et un lien « Changer de restaurant » ;
  //  2. envelopper fetch() pour capturer le POST /api/auth/login réussi : les identifiants
  //     sont enregistrés si la case est cochée, effacés sinon.
  private static final String INJECT_LOGIN_JS =
      "(function(){if(window.__restoHook)return;window.__restoHook=true;" +
      "var user=document.getElementById('entUser'),pass=document.getElementById('entPass'),btn=document.getElementById('btnLogin');" +
      "if(!user||!pass||!btn)return;" +
      "if(!document.getElementById('appRememberRow')){var row=document.createElement('label');row.id='appRememberRow';" +
      "row.style.cssText='display:flex;align-items:center;gap:8px;font-size:.8rem;font-weight:600;color:#8C7F6E;margin:10px 0 0;cursor:pointer';" +
      "row.innerHTML='<input type=\"checkbox\" id=\"appRemember\" checked style=\"width:16px;height:16px\"> Rester connecté sur cet appareil';" +
      "btn.parentNode.insertBefore(row,btn);" +
      "var lien=document.createElement('a');lien.href='/changer-restaurant';lien.textContent='Changer de restaurant';" +
      "lien.style.cssText='display:block;text-align:center;margin-top:14px;font-size:.85rem;color:#fe7001';" +
      "lien.onclick=function(){if(window.Android)window.Android.clearCreds();};btn.parentNode.appendChild(lien);}" +
      "if(!window.__restoFetchWrapped&&window.Android){window.__restoFetchWrapped=true;var origFetch=window.fetch;" +
      "window.fetch=function(url,opts){var p=origFetch.apply(this,arguments);try{" +
      "var u=(typeof url==='string')?url:((url&&url.url)||'');" +
      "if(u.indexOf('/api/auth/login')>=0&&opts&&opts.method==='POST'&&opts.body){" +
      "var body=null;try{body=JSON.parse(opts.body);}catch(e){}" +
      "if(body){p.then(function(r){r.clone().json().then(function(res){" +
      "if(res&&(res.ok||res.success)){var cb=document.getElementById('appRemember');" +
      "if(cb&&cb.checked){window.Android.onLoginSuccess(body.username||'',body.password||'');}" +
      "else{window.Android.clearCreds();}" +
      "}}).catch(function(){});}).catch(function(){});}}}catch(e){}return p;};}})();";
  /**
   * True only on a fresh launch that found stored credentials; it is cleared on the first /login
   * injection, so auto-submit runs at most once per launch even if the user lands on /login again.
   */
  private boolean autoLoginPending = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    web = findViewById(R.id.web);
    erreurView = findViewById(R.id.erreur_view);
    statusText = findViewById(R.id.status_text);

    Button retry = findViewById(R.id.btn_reessayer);
    // Retries the URL WebView kept, which is the one that failed, or the portal root when there is
    // none.
    retry.setOnClickListener(v -> charger(web.getUrl() != null ? web.getUrl() : PORTAIL + "/"));

    WebSettings s = web.getSettings();
    s.setJavaScriptEnabled(true);
    s.setDomStorageEnabled(true);
    // Pages can reach neither local files nor content providers, and https pages may not load http
    // resources.
    s.setAllowFileAccess(false);
    s.setAllowContentAccess(false);
    s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    s.setMediaPlaybackRequiresUserGesture(false);
    // Suffixe reconnaissable ajouté à l'agent utilisateur.
    s.setUserAgentString(s.getUserAgentString() + " GoRestoCloud/" + BuildConfig.VERSION_NAME);
    // Cookies carry the portal session; they are flushed to disk after each page and on pause, so
    // a restart keeps the login.
    CookieManager.getInstance().setAcceptCookie(true);

    web.setWebViewClient(new WebViewClient() {
      @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest req) {
        Uri uri = req.getUrl();
        String scheme = uri.getScheme();
        // Example: an https link on HOTE, matched without regard to case, stays in the WebView,
        // while http on the same host, another host, tel: or mailto: leaves it.
        if ("https".equals(scheme) && HOTE.equalsIgnoreCase(uri.getHost())) return false; // reste dans l'appli
        // Tout lien externe (web, tel:, mailto:, …) → navigateur/appli du système.
        try { startActivity(new Intent(Intent.ACTION_VIEW, uri)); } catch (Exception ignore) {}
        // Returning true cancels the load in the WebView even when no app could open the link.
        return true;
      }
      @Override public void onPageStarted(WebView v, String url, Bitmap icon) {
        erreurPagePrincipale = false;   // nouveau document
        super.onPageStarted(v, url, icon);
      }
      @Override public void onReceivedError(WebView v, WebResourceRequest req, WebResourceError err) {
        // Erreur sur la page principale uniquement (les ressources manquantes ne bloquent pas).
        if (req.isForMainFrame()) {
          erreurPagePrincipale = true;
          // Only main-frame failures switch to the error panel; a missing image or script leaves
          // the page shown.
          afficherErreur("Pas de connexion au portail GoResto Cloud.\nVérifiez la connexion Internet de la tablette.");
        }
      }
      @Override public void onPageFinished(WebView v, String url) {
        super.onPageFinished(v, url);
        if (!erreurPagePrincipale) afficherWeb();
        // Force l'écriture des cookies sur disque.
        CookieManager.getInstance().flush();
        // Page /login : injecter le script, puis remplir le formulaire et valider
        // tout seul si des identifiants sont enregistrés.
        if (url != null && Uri.parse(url).getPath() != null
            && Uri.parse(url).getPath().startsWith("/login")) {
          // Injection happens on every /login load, and the script guards itself with window
          // flags. Auto-fill runs in the callback, so the checkbox it ticks already exists.
          v.evaluateJavascript(INJECT_LOGIN_JS, r -> {
            if (autoLoginPending) { autoLoginPending = false; autoRemplirEtEnvoyer(); }
          });
        }
      }
    });

    web.setWebChromeClient(new WebChromeClient() {
      @Override public boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> cb,
                                                 FileChooserParams params) {
        // A chooser still open from before is answered with null, which WebView takes as a cancel,
        // before the new one replaces it.
        if (fichierCallback != null) fichierCallback.onReceiveValue(null);
        fichierCallback = cb;
        try {
          startActivityForResult(params.createIntent(), REQ_FICHIER);
        } catch (Exception e) {
          fichierCallback = null;
          toast("Aucune application pour choisir un fichier.");
          // Returning false tells WebView no chooser was shown, so the page's file input is not
          // left waiting.
          return false;
        }
        return true;
      }
    });

    // Bridge methods are invoked on a WebView background thread, not the UI thread.
    web.addJavascriptInterface(new Pont(), "Android");

    if (savedInstanceState != null) {
      web.restoreState(savedInstanceState);
    } else {
      // Stored credentials are read only on a fresh start; after restoreState the flag stays false
      // and nothing is auto-submitted.
      autoLoginPending = identifiantsEnregistres() != null;
      charger(PORTAIL + "/");
    }
  }

  private void charger(String url) { statusText.setText(""); web.loadUrl(url); }
  private void afficherErreur(String msg) { statusText.setText(msg); erreurView.setVisibility(View.VISIBLE); web.setVisibility(View.GONE); }
  private void afficherWeb() { erreurView.setVisibility(View.GONE); web.setVisibility(View.VISIBLE); }

  @Override protected void onActivityResult(int req, int res, Intent data) {
    if (req == REQ_FICHIER) {
      if (fichierCallback != null) {
        // parseResult turns the picker's result code and intent into URIs, or null when the picker
        // was cancelled.
        fichierCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(res, data));
        fichierCallback = null;
      }
      return;
    }
    super.onActivityResult(req, res, data);
  }

  @Override protected void onPause() {
    super.onPause();
    // Persiste les cookies avant la mise en arrière-plan.
    CookieManager.getInstance().flush();
  }

  @Override public void onBackPressed() {
    // Back walks the page history only while the page is visible; on the error panel it leaves the
    // activity.
    if (web.getVisibility() == View.VISIBLE && web.canGoBack()) web.goBack();
    else super.onBackPressed();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The saved history is read back by restoreState in onCreate, which then skips the initial
    // load and auto-login.
    web.saveState(outState);
  }

  private void toast(String msg) { runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_LONG).show()); }

  /** Pont appelé par le portail via window.Android.* */
  private class Pont {
    /**
     * Vérifie que la WebView affiche bien le portail : schéma https et hôte exact
     * (ni http, ni sous-domaines).
     */
    private boolean pageDuPortail() {
      // The one-element array lets the UI-thread lambda hand the URL back to this bridge thread.
      final String[] url = {null};
      try {
        CountDownLatch attendu = new CountDownLatch(1);
        runOnUiThread(() -> {                                   // les appels du pont arrivent hors du thread UI
          url[0] = web.getUrl();
          attendu.countDown();
        });
        // Waits at most one second; if the UI thread has not answered by then, url[0] is still
        // null and the check fails.
        attendu.await(1, TimeUnit.SECONDS);
      } catch (Exception ignore) {}
      String u = url[0];
      if (u == null) return false;
      Uri parsed = Uri.parse(u);
      // For example, the same host over http, or a subdomain of HOTE over https, is refused.
      if (!"https".equals(parsed.getScheme())) return false;
      if (!HOTE.equalsIgnoreCase(parsed.getHost())) return false;  // hôte exact uniquement
      return true;
    }

    /** Ticket texte : encapsulé dans un <pre> puis imprimé. */
    @JavascriptInterface
    public void printText(String texte) {
      // Escaping & first keeps the entities added for < and > from being escaped twice; for
      // example, "a<b & c" becomes "a&lt;b &amp; c". Null text prints an empty ticket.
      String html = "<html><head><meta charset=\"utf-8\"><style>body{margin:0;padding:0}"
          + "pre{font-family:monospace;font-size:11px;margin:0;white-space:pre-wrap;"
          + "word-wrap:break-word}</style></head><body><pre>"
          + (texte == null ? "" : texte)
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
          + "</pre></body></html>";
      printHtml(html, "Ticket-GoResto");
    }

    /** Impression d'un document HTML via PrintDocumentAdapter : dialogue d'impression du système. */
    @JavascriptInterface
    public void printHtml(String html, String nomTravail) {
      // printText also ends up here, so both print paths are gated by this origin check.
      if (!pageDuPortail()) return;
      final String job = (nomTravail == null || nomTravail.isEmpty()) ? "GoResto" : nomTravail;
      runOnUiThread(() -> {
        try {
          PrintManager pm = (PrintManager) getSystemService(PRINT_SERVICE);
          if (pm == null) { toast("Aucun service d'impression sur cet appareil."); return; }
          // A separate WebView with JavaScript off renders the document so the portal page is left
          // untouched. Printing starts only in its onPageFinished, once the HTML has loaded; the
          // impressionWeb field holds it until then.
          WebView pw = impressionWeb = new WebView(MainActivity.this);
          pw.getSettings().setDefaultTextEncodingName("utf-8");
          pw.getSettings().setJavaScriptEnabled(false);
          pw.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView v, String u) {
              try {
                PrintDocumentAdapter adapter = v.createPrintDocumentAdapter(job);
                pm.print(job, adapter, new PrintAttributes.Builder().build());
              } catch (Exception e) {
                toast("Impression impossible sur cet appareil.");
              }
            }
          });
          // The HTML is loaded from a string with no base URL, so relative links in it do not
          // resolve against the portal.
          pw.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } catch (Exception e) {
          toast("Impression impossible sur cet appareil.");
        }
      });
    }

    @JavascriptInterface
    public void onLoginSuccess(String username, String password) {
      if (!pageDuPortail()) return;   // origine exacte du portail
      // An empty username or password is ignored, so a partial form never replaces stored
      // credentials.
      if (username == null || username.isEmpty() || password == null || password.isEmpty()) return;
      enregistrerIdentifiants(username, password);
    }

    /**
     * Called by the injected link and by a successful login with the box unticked; it wipes the
     * whole credential file.
     */
    @JavascriptInterface
    public void clearCreds() { effacerIdentifiants(); }
  }

  private SharedPreferences prefsIdentifiants() {
    try {
      // Keys and values are encrypted under a keystore master key. Any failure yields null, and
      // every caller then does nothing.
      return EncryptedSharedPreferences.create("gorestocloud_creds",
          MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), this,
          EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
          EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    } catch (Exception e) {
      return null;   // keystore indisponible : pas de connexion auto
    }
  }

  private String[] identifiantsEnregistres() {
    SharedPreferences sp = prefsIdentifiants();
    if (sp == null) return null;
    String u = sp.getString("username", "");
    String p = sp.getString("password", "");
    // A missing or empty username or password counts as no credentials; for example, a stored
    // username with an empty password returns null.
    return (u.isEmpty() || p.isEmpty()) ? null : new String[]{ u, p };
  }

  private void enregistrerIdentifiants(String username, String password) {
    SharedPreferences sp = prefsIdentifiants();
    // apply writes in the background, so the call returns before the pair reaches disk.
    if (sp != null) sp.edit().putString("username", username).putString("password", password).apply();
  }

  private void effacerIdentifiants() {
    SharedPreferences sp = prefsIdentifiants();
    if (sp != null) sp.edit().clear().apply();
  }

  /** Remplit le formulaire de connexion avec les identifiants enregistrés, coche
   *  « Rester connecté » et appelle tenterConnexion() du portail. */
  private void autoRemplirEtEnvoyer() {
    String[] creds = identifiantsEnregistres();
    if (creds == null) return;
    // JSONObject.quote turns each credential into a quoted, escaped JavaScript string literal, so
    // a password like a"b arrives as "a\"b" instead of breaking the script. The script gives up if
    // the fields or the portal's tenterConnexion function are missing.
    String js = "(function(u,p){var user=document.getElementById('entUser'),"
        + "pass=document.getElementById('entPass');"
        + "if(!user||!pass||typeof tenterConnexion!=='function')return;"
        + "user.value=u;pass.value=p;var cb=document.getElementById('appRemember');"
        + "if(cb)cb.checked=true;tenterConnexion();})("
        + JSONObject.quote(creds[0]) + "," + JSONObject.quote(creds[1]) + ");";
    web.evaluateJavascript(js, null);
  }
}
