/*
 * Lists and caches, per class, the bean properties that are stored. A property is stored when it
 * has a getter that is not marked Transient and there is no public static field named after it
 * with "$TRANSIENT" appended. Each descriptor also keeps its property type.
 */
package com.torneno.util;

import com.torneno.kougar.mapper.Transient;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bean property as the content engine stores it, with its type held for reuse.
 */
public class AppianPropertyDescriptor extends PropertyDescriptor {

  private static final String TRANSIENT_SUFFIX = "$TRANSIENT";
  /**
   * Keyed by class; each value is an unmodifiable, name-ordered map.
   */
  private static final Map<Class<?>, Map<String, AppianPropertyDescriptor>> CACHE =
      new ConcurrentHashMap<Class<?>, Map<String, AppianPropertyDescriptor>>();

  private final Class<?> cachedPropertyType;

  private AppianPropertyDescriptor(PropertyDescriptor pd) throws IntrospectionException {
    super(pd.getName(), pd.getReadMethod(), pd.getWriteMethod());
    this.cachedPropertyType = pd.getPropertyType();
  }

  public Class<?> getCachedPropertyType() {
    return cachedPropertyType;
  }

  /**
   * The stored properties of a class by name, in name order: every property with a getter, except
   * those whose getter is marked {@link Transient} or that have a static
   * {@code <property>$TRANSIENT} field.
   */
  public static Map<String, AppianPropertyDescriptor> getPropertyDescriptors(Class<?> clazz) {
    // Two threads may both miss the cache and build the map; both build equal maps, and the later
    // put replaces the earlier one.
    Map<String, AppianPropertyDescriptor> result = CACHE.get(clazz);
    if (result == null) {
      try {
        // Stopping at Object leaves out getClass, so there is no "class" property.
        BeanInfo info = Introspector.getBeanInfo(clazz, Object.class);
        Map<String, AppianPropertyDescriptor> sorted = new TreeMap<String, AppianPropertyDescriptor>();
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
          // Write-only properties are skipped because they have no read method.
          if (pd.getReadMethod() != null && !pd.getReadMethod().isAnnotationPresent(Transient.class)
              && !hasTransientField(clazz, pd.getName())) {
            sorted.put(pd.getName(), new AppianPropertyDescriptor(pd));
          }
        }
        // The TreeMap sorts by name and the LinkedHashMap keeps that order.
        result = Collections.unmodifiableMap(new LinkedHashMap<String, AppianPropertyDescriptor>(sorted));
      } catch (IntrospectionException e) {
        throw new IllegalArgumentException("Cannot read the properties of " + clazz, e);
      }
      CACHE.put(clazz, result);
    }
    return result;
  }

  private static boolean hasTransientField(Class<?> clazz, String property) {
    try {
      // getField finds only public fields, inherited ones included. For example, dataStoreConfig
      // is excluded by a public static field named dataStoreConfig$TRANSIENT.
      Field f = clazz.getField(property + TRANSIENT_SUFFIX);
      return Modifier.isStatic(f.getModifiers());
    } catch (NoSuchFieldException e) {
      return false;
    }
  }
}
