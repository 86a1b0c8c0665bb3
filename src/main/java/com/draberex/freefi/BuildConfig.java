package com.draberex.freefi;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
