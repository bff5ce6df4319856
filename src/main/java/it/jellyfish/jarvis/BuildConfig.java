package it.jellyfish.jarvis;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
