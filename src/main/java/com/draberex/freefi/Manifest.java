/*
 * Holds the custom push-message permission name as one string constant.
 */
package com.draberex.freefi;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.draberex.freefi.permission.JPUSH_MESSAGE";
  }
}
