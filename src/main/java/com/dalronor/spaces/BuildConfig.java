package com.dalronor.spaces;

public final class BuildConfig {
  public static final String TEST_SPACE_FILTER_BY_ID = null;
}
