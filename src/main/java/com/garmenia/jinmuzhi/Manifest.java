/*
 * Declares the app's custom push-message permission name as a constant.
 */
package com.garmenia.jinmuzhi;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.garmenia.jinmuzhi.permission.JPUSH_MESSAGE";
  }
}
