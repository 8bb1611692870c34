package com.weldaro.app;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int icon = 2131165512;
    public static int logo = 2131165533;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int pushicon = 2131623957;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131820573;
  }

  public static final class style {
    private style() {}

    public static int DCloudActivityTheme = 2131886376;
    public static int DCloudTranslucentTheme = 2131886379;
    public static int HooliganActivityStyle = 2131886387;
  }
}
