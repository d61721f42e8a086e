package com.appian.dl.repo;

/**
 * How many copies must hold a write before it is acknowledged.
 */
public enum WriteDurabilityLevel {
  ONE
}
