package it.velreria.vimar.news;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
