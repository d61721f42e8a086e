/*
 * Deserializes a one-rule XML document and checks that a multiple-valued date constant keeps its
 * name, uuid, DATE return type and multiplicity.
 */
package com.torneno.rules.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torneno.suiteapi.rules.Constant;
import com.torneno.type.AppianTypeLong;

import java.sql.Date;

import org.junit.Test;

public class RuleSerializerTest {

  @Test
  public void constantListOfDatesBecomesSqlDates() throws Exception {
    Constant c = (Constant) RuleSerializer.deserialize("<rules><rule><subtype>0</subtype><name>HOLIDAYS</name>"
        + "<uuid>u-1</uuid><returnType>7</returnType><multiple>1</multiple>"
        + "<value type=\"date\"><item>2024-12-25</item><item>2025-01-01</item></value></rule></rules>");
    assertEquals("HOLIDAYS", c.getName());
    assertEquals("u-1", c.getUuid());
    assertEquals(AppianTypeLong.DATE, c.getReturnType());
    assertEquals(Integer.valueOf(1), c.getMultiple());
    // Each item string becomes a java.sql.Date, in document order, inside an Object[].
    assertArrayEquals(new Date[] { Date.valueOf("2024-12-25"), Date.valueOf("2025-01-01") }, (Object[]) c.getValue());
  }
}
