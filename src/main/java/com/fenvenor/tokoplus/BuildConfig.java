package com.fenvenor.tokoplus;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
