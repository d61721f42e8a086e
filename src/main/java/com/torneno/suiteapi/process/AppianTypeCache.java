package com.torneno.suiteapi.process;

import com.torneno.process.design.validation.Errors;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * Collects the object references (values of object types, ids 500 and over) held by typed values,
 * and looks up their display names in one pass.
 */
public class AppianTypeCache {
  private static final Logger LOG = Logger.getLogger(AppianTypeCache.class);
  private static final long FIRST_OBJECT_TYPE = 500L;

  /** Object type id to (object id to display name; null until populated). */
  private final Map<Long, Map<Long, String>> names = new LinkedHashMap<Long, Map<Long, String>>();

  /** Adds the object references in the value (an array when multiple) of the given type. */
  public void addAppianTypeOrTypes(long type, boolean multiple, Object value) {
    if (value == null) {
      return;
    }
    Object[] values = multiple && value instanceof Object[] ? (Object[]) value : new Object[] {value};
    for (Object v : values) {
      if (v instanceof LocalObject) {
        LocalObject lo = (LocalObject) v;
        add(lo.getType().longValue(), lo.getId());
      } else if (type >= FIRST_OBJECT_TYPE && v instanceof Number) {
        add(type, Long.valueOf(((Number) v).longValue()));
      }
    }
  }

  private void add(long type, Long id) {
    if (id == null) {
      return;
    }
    Map<Long, String> ofType = names.get(type);
    if (ofType == null) {
      ofType = new LinkedHashMap<Long, String>();
      names.put(type, ofType);
    }
    if (!ofType.containsKey(id)) {
      ofType.put(id, null);
    }
  }

  public Errors populate(ServiceContext sc) {
    return populate(sc, false);
  }

  /**
   * Looks up the display names of the collected references through the content engine, as the
   * user of the context or, when asked, as the administrator. A reference that does not exist or
   * that the user may not see is reported in the errors and shown as its id.
   */
  public Errors populate(ServiceContext sc, boolean asAdministrator) {
    Errors errors = new Errors();
    ContentService cs = null;
    for (Map.Entry<Long, Map<Long, String>> ofType : names.entrySet()) {
      for (Map.Entry<Long, String> entry : ofType.getValue().entrySet()) {
        if (entry.getValue() != null) {
          continue;
        }
        if (cs == null) {
          cs = ServiceLocator.getContentService(asAdministrator ? ServiceLocator.getAdministratorServiceContext() : sc);
        }
        Long id = entry.getKey();
        try {
          entry.setValue(cs.getContent(id).getDisplayName());
        } catch (InvalidContentException | PrivilegeException e) {
          LOG.debug("Cannot resolve reference " + id + " of type " + ofType.getKey(), e);
          errors.add("Invalid reference: " + id + " of type " + ofType.getKey());
          entry.setValue(String.valueOf(id));
        }
      }
    }
    return errors;
  }

  /** Display names by object type id and object id. */
  public Map<Long, Map<Long, String>> getFullMap() {
    return names;
  }

  /** The text shown for each value (one when not multiple): the display name of a reference. */
  public String[] getDisplayNames(Object value, Integer type, boolean multiple) {
    if (value == null) {
      return new String[0];
    }
    Object[] values = multiple && value instanceof Object[] ? (Object[]) value : new Object[] {value};
    String[] result = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      Object v = values[i];
      String name = null;
      if (v instanceof LocalObject) {
        name = lookup(((LocalObject) v).getType().longValue(), ((LocalObject) v).getId());
      } else if (type != null && type.longValue() >= FIRST_OBJECT_TYPE && v instanceof Number) {
        name = lookup(type.longValue(), Long.valueOf(((Number) v).longValue()));
      }
      result[i] = name != null ? name : (v == null ? "" : String.valueOf(v));
    }
    return result;
  }

  private String lookup(long type, Long id) {
    Map<Long, String> ofType = names.get(type);
    return ofType == null ? null : ofType.get(id);
  }
}
