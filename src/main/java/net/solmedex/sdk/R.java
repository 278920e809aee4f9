package net.solmedex.sdk;

public final class R {
  private R() {}

  public static final class string {
    public static final int androidx_startup = 0x7f12003b;
    public static final int blueid_apdu_service_description = 0x7f120040;
    public static final int blueid_aid_description = 0x7f12003f;

    private string() {}
  }

  public static final class xml {
    public static final int apduservice = 0x7f160000;

    private xml() {}
  }

  public static final class id {
    public static final int view_tree_lifecycle_owner = 0x7f0902aa;

    private id() {}
  }
}
