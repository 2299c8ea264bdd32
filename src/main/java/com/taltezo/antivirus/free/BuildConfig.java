package com.taltezo.antivirus.free;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
