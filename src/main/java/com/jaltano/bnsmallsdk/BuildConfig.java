package com.jaltano.bnsmallsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaltano.bnsmallsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1203;
  public static final String VERSION_NAME = "1.2.0.3";
  public static final String SDK_DOMAIN_NAME = "https://api.example";
  public static final String SDK_TJ_DOMAIN_NAME = "https://stats.example";
  public static final String BN_SECRET = "YOUR_BN_SECRET";
  public static final String BN_NUMBER = "00";
  public static final boolean IS_BN_AD_SDK = false;
  /**
   * 是否是异域版本
   */
  public static final boolean IS_OVERSEAS_SDK = false;
  public static final boolean BN_IS_GDT_SDK = false;
  public static final boolean BN_IS_TOU_TIAO_SDK = false;
  public static final boolean BN_IS_XIAO_MI_SDK = false;
  public static final boolean BN_IS_ALL_SDK = true;
  public static final boolean BN_SWITCH_GOOGLE_SDK = false;
  public static final boolean BN_SWITCH_FACEBOOK_SDK = false;
  public static final boolean BN_SWITCH_CSJ_SDK = true;
  public static final boolean BN_SWITCH_GDT_SDK = true;
}
