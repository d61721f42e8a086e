package com.torneno.type;

/**
 * Ids of the built-in types. Every list type has an id of its own: a scalar id plus 100. Ids below
 * 500 are plain values; object types (references to platform objects) are 500 and over. All ids
 * stay below 1000, since a stored return type of 1000 or more is an older encoding of a list.
 */
public final class AppianTypeLong {
  private AppianTypeLong() {
  }

  public static final Long NULL = 0L;
  public static final Long INTEGER = 1L;
  public static final Long DOUBLE = 2L;
  public static final Long STRING = 3L;
  public static final Long BOOLEAN = 4L;
  public static final Long DATE = 7L;
  public static final Long TIME = 8L;
  public static final Long TIMESTAMP = 9L;
  public static final Long EMAIL_ADDRESS = 10L;
  public static final Long EMAIL_RECIPIENT = 11L;
  /** A map from typed value keys to typed values. */
  public static final Long DICTIONARY = 90L;
  /** The type of a value whose type is only known when it is used. */
  public static final Long DEFERRED = 91L;

  public static final Long LIST_OF_INTEGER = 101L;
  public static final Long LIST_OF_DOUBLE = 102L;
  public static final Long LIST_OF_STRING = 103L;
  public static final Long LIST_OF_BOOLEAN = 104L;
  public static final Long LIST_OF_DATE = 107L;
  public static final Long LIST_OF_TIME = 108L;
  public static final Long LIST_OF_TIMESTAMP = 109L;
  public static final Long LIST_OF_EMAIL_ADDRESS = 110L;
  public static final Long LIST_OF_EMAIL_RECIPIENT = 111L;

  public static final Long COMMUNITY = 510L;
  public static final Long FORUM = 511L;
  public static final Long DISCUSSION_THREAD = 512L;
  public static final Long MESSAGE = 513L;
  public static final Long PAGE = 514L;
  public static final Long PROCESS_MODEL = 520L;

  public static final Long LIST_OF_COMMUNITY = 610L;
  public static final Long LIST_OF_FORUM = 611L;
  public static final Long LIST_OF_DISCUSSION_THREAD = 612L;
  public static final Long LIST_OF_MESSAGE = 613L;
  public static final Long LIST_OF_PAGE = 614L;
  public static final Long LIST_OF_PROCESS_MODEL = 620L;
}
