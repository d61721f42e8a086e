package com.torneno.common.config;

/**
 * A configuration object of the platform. Each one is registered in {@link ConfigObjectRepository}
 * at start, and {@link #finish()} then completes its set-up.
 */
public abstract class ConfigObject {

  /** Completes the set-up once the object is registered. */
  public abstract void finish() throws Exception;
}
