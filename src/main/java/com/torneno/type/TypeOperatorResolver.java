/*
 * Static lookup from a type id to one of four fixed operator lists. Callers receive shared
 * unmodifiable lists and must copy one before changing it. The checks go from null, to string, to
 * boolean, to the ordered types. Every other id, including list, dictionary and object type ids,
 * falls through to the equality-and-membership list.
 */
package com.torneno.type;

import static com.torneno.common.query.FilterOperator.ENDS_WITH;
import static com.torneno.common.query.FilterOperator.EQUALS;
import static com.torneno.common.query.FilterOperator.GREATER_THAN;
import static com.torneno.common.query.FilterOperator.GREATER_THAN_OR_EQUAL;
import static com.torneno.common.query.FilterOperator.IN;
import static com.torneno.common.query.FilterOperator.INCLUDES;
import static com.torneno.common.query.FilterOperator.IS_NULL;
import static com.torneno.common.query.FilterOperator.LESS_THAN;
import static com.torneno.common.query.FilterOperator.LESS_THAN_OR_EQUAL;
import static com.torneno.common.query.FilterOperator.NOT_EQUALS;
import static com.torneno.common.query.FilterOperator.NOT_IN;
import static com.torneno.common.query.FilterOperator.NOT_INCLUDES;
import static com.torneno.common.query.FilterOperator.NOT_NULL;
import static com.torneno.common.query.FilterOperator.STARTS_WITH;

import com.torneno.common.query.FilterOperator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The filter operators that can compare a value of a given type. Ordered types (numbers, dates and
 * times) compare by order, text also by its parts, a boolean only by equality; any other type by
 * equality and membership. A null type allows none.
 */
public final class TypeOperatorResolver {
  private TypeOperatorResolver() {
  }

  /**
   * Ordered types get comparisons plus membership and null tests, but no text matching.
   */
  private static final List<FilterOperator> ORDERED = Collections.unmodifiableList(Arrays.asList(
      EQUALS, NOT_EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, IN, NOT_IN, IS_NULL, NOT_NULL));
  /**
   * Text swaps the order comparisons for prefix, suffix and substring tests.
   */
  private static final List<FilterOperator> TEXT = Collections.unmodifiableList(Arrays.asList(
      EQUALS, NOT_EQUALS, STARTS_WITH, ENDS_WITH, INCLUDES, NOT_INCLUDES, IN, NOT_IN, IS_NULL, NOT_NULL));
  /**
   * A boolean gets neither order nor membership, only equality and null tests.
   */
  private static final List<FilterOperator> BOOLEAN = Collections.unmodifiableList(Arrays.asList(
      EQUALS, NOT_EQUALS, IS_NULL, NOT_NULL));
  private static final List<FilterOperator> OTHER = Collections.unmodifiableList(Arrays.asList(
      EQUALS, NOT_EQUALS, IN, NOT_IN, IS_NULL, NOT_NULL));

  public static List<FilterOperator> getValidOperators(Long type) {
    // A null type gives an empty immutable list rather than null, so callers can iterate it
    // without a check.
    if (type == null) {
      return Collections.emptyList();
    }
    if (AppianTypeLong.STRING.equals(type)) {
      return TEXT;
    }
    if (AppianTypeLong.BOOLEAN.equals(type)) {
      return BOOLEAN;
    }
    // Boxed ids are compared with equals, so any Long of value 9 matches TIMESTAMP, while a list
    // id such as 101 matches nothing here and falls to OTHER.
    if (AppianTypeLong.INTEGER.equals(type) || AppianTypeLong.DOUBLE.equals(type) || AppianTypeLong.DATE.equals(type)
        || AppianTypeLong.TIME.equals(type) || AppianTypeLong.TIMESTAMP.equals(type)) {
      return ORDERED;
    }
    return OTHER;
  }
}
