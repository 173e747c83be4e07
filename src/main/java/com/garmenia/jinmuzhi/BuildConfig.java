package com.garmenia.jinmuzhi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
