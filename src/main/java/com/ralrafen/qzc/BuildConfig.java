package com.ralrafen.qzc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
