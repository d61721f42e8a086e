/*
 * Builds a record Datatype from an enum by calling toField once per constant and setting the
 * resulting array as the type's instance properties, together with the given id and qualified
 * name.
 */
package com.appian.dl.cdt;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.google.common.base.Function;

import javax.xml.namespace.QName;

public final class DatatypeBuilder {
  private DatatypeBuilder() {
  }

  /**
   * A record type with one field per enum constant, in declaration order, each made by toField.
   */
  public static <E extends Enum<E>> Datatype newRecordFromEnum(Long id, QName qname, Class<E> fieldEnum,
      Function<E, NamedTypedValue> toField) {
    E[] constants = fieldEnum.getEnumConstants();
    NamedTypedValue[] fields = new NamedTypedValue[constants.length];
    for (int i = 0; i < constants.length; i++) {
      // Field i comes from constant i in declaration order, so a field's position matches its
      // constant's ordinal.
      fields[i] = toField.apply(constants[i]);
    }
    Datatype dt = new Datatype();
    dt.setId(id);
    dt.setQualifiedName(qname);
    dt.setInstanceProperties(fields);
    return dt;
  }
}
