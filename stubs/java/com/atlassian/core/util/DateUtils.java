/*
 * Stand-in for com.atlassian.core.util.DateUtils (Atlassian core library), which no package
 * registry here serves. Only the duration units that the code names are kept.
 */
package com.atlassian.core.util;

public class DateUtils {

  public enum Duration {
    DAY(24L * 60 * 60),
    SECOND(1L);

    private final long seconds;

    Duration(long seconds) {
      this.seconds = seconds;
    }

    public long getSeconds() {
      return seconds;
    }
  }
}
