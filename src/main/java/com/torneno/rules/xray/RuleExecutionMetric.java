/*
 * Holds one rule execution record (uuid, name, username, timestamp, duration) and converts it to
 * and from the platform's typed values. The Field enum fixes both the record datatype built at
 * class load and the slot order of the Object[] value. asTypedValue writes slots by ordinal, and
 * FromTypedValue checks the datatype id before reading them back by the same ordinals.
 * asDictionaryTypedValue gives the same data as a dictionary keyed by field name.
 */
package com.torneno.rules.xray;

import com.appian.dl.cdt.DatatypeBuilder;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.sql.Timestamp;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import javax.xml.namespace.QName;

public class RuleExecutionMetric {

  public static final QName QNAME = new QName("http://www.appian.com/ae/types/2009", "RuleExecutionMetric");

  /**
   * Each id is this random prefix plus a counter, so ids are unique within one loading of the
   * class; for a prefix P, the first two metrics get P1 and P2.
   */
  private static final String UUID_PREFIX = UUID.randomUUID().toString().replaceAll("-", "");
  private static final AtomicLong UUID_COUNTER = new AtomicLong(0);

  /**
   * Declaration order matters: each constant's ordinal is its slot in the record value, so
   * reordering or inserting constants changes the layout that the private constructor reads.
   */
  public enum Field {
    id(AppianTypeLong.STRING),
    uuid(AppianTypeLong.STRING),
    name(AppianTypeLong.STRING),
    username(AppianTypeLong.STRING),
    timestamp(AppianTypeLong.TIMESTAMP),
    durationMs(AppianTypeLong.INTEGER);

    private final long datatypeId;
    /**
     * The Long is null-checked before it is unboxed into the primitive field.
     */
    Field(Long dtId) {
      this.datatypeId = Preconditions.checkNotNull(dtId);
    }

    public static final Function<Field, NamedTypedValue> TO_NTV = new Function<Field, NamedTypedValue>() {
      @Override
      public NamedTypedValue apply(final Field field) {
        return new NamedTypedValue(field.toString(), field.datatypeId);
      }
    };
  }

  /**
   * Built once from the Field constants in declaration order; its id tags every record value and
   * is the only type FromTypedValue accepts.
   */
  private static final Datatype DATATYPE = DatatypeBuilder.newRecordFromEnum(-1L, QNAME, Field.class, Field.TO_NTV);
  public static Datatype getDatatype() {
    return DATATYPE;
  }

  private final String id;
  private final String uuid;
  private final String name;
  private final String username;
  private final Timestamp timestamp;
  private final long durationMs;

  public RuleExecutionMetric(final String uuid, final String name, final String username, final long timestamp, final long durationMs) {
    this.id = UUID_PREFIX + UUID_COUNTER.incrementAndGet();
    this.uuid = Preconditions.checkNotNull(uuid);
    this.name = Preconditions.checkNotNull(name);
    this.username = Preconditions.checkNotNull(username);
    // The epoch-millisecond argument becomes a Timestamp, the type the private constructor casts
    // that slot back to.
    this.timestamp = new Timestamp(timestamp);
    this.durationMs = durationMs;
  }

  /**
   * Rebuilds a metric from a record value and keeps the stored id instead of generating one. Each
   * slot is cast by ordinal, so durationMs must arrive as a Long, not an Integer, or a
   * ClassCastException follows.
   */
  private RuleExecutionMetric(final Object[] values) {
    this.id = (String) values[Field.id.ordinal()];
    this.uuid = (String) values[Field.uuid.ordinal()];
    this.name = (String) values[Field.name.ordinal()];
    this.username = (String) values[Field.username.ordinal()];
    this.timestamp = (Timestamp) values[Field.timestamp.ordinal()];
    this.durationMs = (Long) values[Field.durationMs.ordinal()];
  }

  public String getId() {
    return this.id;
  }

  public TypedValue asTypedValue() {
    final Object[] fieldValues = new Object[Field.values().length];

    fieldValues[Field.id.ordinal()] = this.id;
    fieldValues[Field.uuid.ordinal()] = this.uuid;
    fieldValues[Field.name.ordinal()] = this.name;
    fieldValues[Field.username.ordinal()] = this.username;
    fieldValues[Field.timestamp.ordinal()] = this.timestamp;
    fieldValues[Field.durationMs.ordinal()] = this.durationMs;

    return new TypedValue(getDatatype().getId(), fieldValues);
  }

  public TypedValue asDictionaryTypedValue() {
    // Keys are STRING typed values holding the field names, and each value is typed with its own
    // field's datatype id.
    Map<TypedValue, TypedValue> values = Maps.newHashMapWithExpectedSize(Field.values().length);
    TypedValue tv = new TypedValue(AppianTypeLong.DICTIONARY, values);

    TypedValue key = new TypedValue(AppianTypeLong.STRING, Field.id.toString());
    values.put(key, new TypedValue(Long.valueOf(Field.id.datatypeId), id));

    key = new TypedValue(AppianTypeLong.STRING, Field.uuid.toString());
    values.put(key, new TypedValue(Long.valueOf(Field.uuid.datatypeId), uuid));

    key = new TypedValue(AppianTypeLong.STRING, Field.name.toString());
    values.put(key, new TypedValue(Long.valueOf(Field.name.datatypeId), name));

    key = new TypedValue(AppianTypeLong.STRING, Field.username.toString());
    values.put(key, new TypedValue(Long.valueOf(Field.username.datatypeId), username));

    key = new TypedValue(AppianTypeLong.STRING, Field.timestamp.toString());
    values.put(key, new TypedValue(Long.valueOf(Field.timestamp.datatypeId), timestamp));

    key = new TypedValue(AppianTypeLong.STRING, Field.durationMs.toString());
    values.put(key, new TypedValue(Long.valueOf(Field.durationMs.datatypeId), durationMs));

    return tv;
  }

  public static RuleExecutionMetric fromTypedValue(TypedValue tv) {
    return FromTypedValue.INSTANCE.apply(tv);
  }

  public static class FromTypedValue implements Function<TypedValue, RuleExecutionMetric> {
    public static final FromTypedValue INSTANCE = new FromTypedValue();
    @Override
    @Nullable
    public RuleExecutionMetric apply(@Nullable final TypedValue tv) {
      // A null typed value, or one whose value is null, maps to null instead of throwing.
      if(tv == null || tv.getValue() == null) {
        return null;
      }
      if (!tv.getInstanceType().equals(getDatatype().getId())) {
        throw new IllegalArgumentException("Unexpected type. tv=" + tv + "; expected " + getDatatype().getId());
      }
      return new RuleExecutionMetric((Object[]) tv.getValue());
    }
  }
}
