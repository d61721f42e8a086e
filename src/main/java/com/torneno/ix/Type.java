package com.torneno.ix;

/**
 * Kinds of object that import and export move.
 */
public enum Type {
  CONTENT
}
