package com.torneno.suiteapi.type;

import javax.xml.namespace.QName;

/**
 * The type engine's service: type definitions by id or qualified name.
 */
public interface TypeService {
  Datatype getType(Long id);

  Datatype getTypeByQualifiedName(QName qualifiedName);
}
