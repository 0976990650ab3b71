package com.jalretra.gorestocloud;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.jalretra.gorestocloud";
  public static final String BUILD_TYPE     = "release";
  public static final boolean DEBUG         = false;
  /** Portail en ligne chargé par l'appli. */
  public static final String PORTAIL       = "https://portail.example";
  public static final int VERSION_CODE      = 2;
  public static final String VERSION_NAME  = "1.1";
}
