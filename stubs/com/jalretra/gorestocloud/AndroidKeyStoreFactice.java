/*
 * Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a JCA provider named
 * "AndroidKeyStore" with only what MasterKeys and Tink call of it. Keys are plain in-memory AES
 * keys kept under their alias, so the JDK's AES/GCM/NoPadding encrypts for real. The start and the
 * tests install it with installer(); the app's code does not know it.
 */
package com.jalretra.gorestocloud;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreFactice extends Provider {
  private static final Map<String, SecretKey> CLES = new ConcurrentHashMap<>();

  public AndroidKeyStoreFactice() {
    super("AndroidKeyStore", "1.0", "AndroidKeyStore factice (en mémoire)");
    put("KeyStore.AndroidKeyStore", Magasin.class.getName());
    put("KeyGenerator.AES", Generateur.class.getName());
  }

  public static void installer() {
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreFactice());
  }

  public static final class Generateur extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;
    private SecureRandom alea = new SecureRandom();
    @Override protected void engineInit(AlgorithmParameterSpec p, SecureRandom r) { spec = (KeyGenParameterSpec) p; if (r != null) alea = r; }
    @Override protected void engineInit(SecureRandom r) { throw new UnsupportedOperationException(); }
    @Override protected void engineInit(int taille, SecureRandom r) { throw new UnsupportedOperationException(); }
    /**
     * Only the alias and key size of the KeyGenParameterSpec are used, so purposes, block modes
     * and other limits are not enforced as the AndroidKeyStore enforces them. The key is also a
     * SecretKeySpec whose getEncoded returns its bytes, while a real keystore key returns null.
     */
    @Override protected SecretKey engineGenerateKey() {
      byte[] octets = new byte[spec.getKeySize() / 8];
      alea.nextBytes(octets);
      SecretKey cle = new SecretKeySpec(octets, "AES");
      CLES.put(spec.getKeystoreAlias(), cle);
      return cle;
    }
  }

  public static final class Magasin extends KeyStoreSpi {
    /**
     * Load and store do nothing: keys live only in the static map for the life of the JVM and are
     * never written to a device keystore.
     */
    @Override public void engineLoad(InputStream in, char[] mdp) {}
    @Override public boolean engineContainsAlias(String alias) { return CLES.containsKey(alias); }
    @Override public Key engineGetKey(String alias, char[] mdp) { return CLES.get(alias); }
    @Override public boolean engineIsKeyEntry(String alias) { return CLES.containsKey(alias); }
    @Override public void engineDeleteEntry(String alias) { CLES.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(CLES.keySet()); }
    @Override public int engineSize() { return CLES.size(); }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public void engineSetKeyEntry(String a, Key k, char[] m, Certificate[] c) { throw new UnsupportedOperationException(); }
    @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate c) { return null; }
    @Override public void engineStore(OutputStream out, char[] mdp) {}
  }
}
