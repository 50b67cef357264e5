package com.obsarel.dsp68;

/** Автоматически сгенерировано. НЕ редактировать!
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
}
