package com.zalreren.localevents;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
