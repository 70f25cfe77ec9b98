package com.lorrefen;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
