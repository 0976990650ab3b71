package com.jalretra.gorestocloud;

public final class R {
  private R() {}
  public static final class layout {
    private layout() {}
    public static int activity_main = 0x7f0b001c;
  }
  public static final class id {
    private id() {}
    public static int web = 0x7f0800b2;
    public static int erreur_view = 0x7f080052;
    public static int status_text = 0x7f08008e;
    public static int btn_reessayer = 0x7f080041;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f0c0000;
    public static int ic_launcher_round = 0x7f0c0001;
  }
  public static final class string {
    private string() {}
    public static int app_name = 0x7f0d001c;
  }
  public static final class drawable {
    private drawable() {}
    public static int logo = 0x7f070057;
    public static int splash = 0x7f070064;
  }
  public static final class xml {
    private xml() {}
    public static int network_security_config = 0x7f100000;
  }
  public static final class color {
    private color() {}
    public static int bg = 0x7f050021;
  }
  public static final class style {
    private style() {}
    public static int Theme_GoRestoMobile = 0x7f0e010a;
  }
}
