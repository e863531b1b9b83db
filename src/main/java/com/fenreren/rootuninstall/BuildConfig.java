package com.fenreren.rootuninstall;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
