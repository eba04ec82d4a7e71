package cn.bramerel.util;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
