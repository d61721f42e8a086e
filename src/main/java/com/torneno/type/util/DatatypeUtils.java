package com.torneno.type.util;

import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;

/**
 * Type lookups through the type service of the administrator.
 */
public final class DatatypeUtils {
  private DatatypeUtils() {
  }

  public static TypeService getAdministratorTypeService() {
    return ServiceLocator.getTypeService(ServiceLocator.getAdministratorServiceContext());
  }

  public static Datatype getDatatype(Long id) {
    return getAdministratorTypeService().getType(id);
  }

  /**
   * The type's name and id for logs and messages. It never throws: a type that cannot be looked
   * up gives its id alone.
   */
  public static String getDatatypeLogStringSafe(Long id) {
    try {
      Datatype dt = getDatatype(id);
      if (dt != null && dt.getQualifiedName() != null) {
        return dt.getQualifiedName().getLocalPart() + " (" + id + ")";
      }
    } catch (RuntimeException e) {
      // fall through to the id alone
    }
    return String.valueOf(id);
  }
}
