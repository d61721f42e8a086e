/*
 * Checks that a rule execution metric survives conversion to a typed value and back. The typed
 * value holds a field array indexed by the Field enum. Reading null gives null, and a value of
 * another type is refused.
 */
package com.torneno.rules.xray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.sql.Timestamp;

import org.junit.Test;

public class RuleExecutionMetricTest {

  @Test
  public void typedValueRoundTripKeepsEveryField() {
    RuleExecutionMetric metric = new RuleExecutionMetric("u-1", "discount", "admin", 1500000000000L, 42L);
    TypedValue tv = metric.asTypedValue();

    RuleExecutionMetric read = RuleExecutionMetric.fromTypedValue(tv);
    assertEquals(metric.getId(), read.getId());
    assertEquals(tv, read.asTypedValue());
    Object[] fields = (Object[]) tv.getValue();
    // The epoch-millisecond argument is held as a Timestamp at the timestamp field's position.
    assertEquals(new Timestamp(1500000000000L), fields[RuleExecutionMetric.Field.timestamp.ordinal()]);
    assertEquals(42L, fields[RuleExecutionMetric.Field.durationMs.ordinal()]);
  }

  @Test
  public void otherTypesAreRejectedAndNullReadsAsNull() {
    assertNull(RuleExecutionMetric.fromTypedValue(null));
    assertThrows(IllegalArgumentException.class,
        () -> RuleExecutionMetric.fromTypedValue(new TypedValue(AppianTypeLong.STRING, new Object[6])));
  }
}
