/*
 * Holds two permission-name constants: an app-specific push-receive permission and an Android
 * system permission.
 */
package com.renvenia.russula;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.duxue123.android.child.permission.MIPUSH_RECEIVE";
    public static final String SET_PREFERRED_APPLICATIONS = "android.permission.SET_PREFERRED_APPLICATIONS";
  }
}
