package com.torneno.kougar.mapper.returns;

import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ClassUtils;

/**
 * Converts values from the content engine's wire form to a Java type. In the wire form a bean is
 * a list of {name, value} pairs, a map a list of {key, value} pairs, an array or collection of
 * beans an Object[]; anything else is the value itself. An array read for a type that is not an
 * array keeps its own component type. A bean is read by the converter registered for
 * its class, or by a {@link BeanReturnConverter}. Where the Java type does not name a concrete
 * class (Object, an interface), a list of pairs is read as a map.
 */
public class ReturnConversionMap {

  private final Map<Class<?>, BeanReturnConverter> converters = new LinkedHashMap<Class<?>, BeanReturnConverter>();
  private final BeanReturnConverter beanConverter = new BeanReturnConverter();

  /**
   * Registers a converter for its conversion class and the subclasses of it.
   */
  public ReturnConversionMap register(BeanReturnConverter converter) {
    converters.put(converter.getConversionClass(), converter);
    return this;
  }

  @SuppressWarnings("unchecked")
  public Object convert(Class type, Object value) {
    if (value == null) {
      return null;
    }
    Class<?> target = ClassUtils.primitiveToWrapper(type);
    if (value instanceof Object[]) {
      Object[] items = (Object[]) value;
      if (Collection.class.isAssignableFrom(target)) {
        Collection<Object> collection = newCollection(target);
        for (Object item : items) {
          collection.add(convert(Object.class, item));
        }
        return collection;
      }
      Class<?> component = target.isArray() ? target.getComponentType() : value.getClass().getComponentType();
      Object array = Array.newInstance(component, items.length);
      for (int i = 0; i < items.length; i++) {
        Array.set(array, i, convert(component, items[i]));
      }
      return array;
    }
    if (value instanceof List) {
      List<Object[]> pairs = (List<Object[]>) value;
      boolean concrete = target != Object.class && !target.isInterface() && !Modifier.isAbstract(target.getModifiers());
      if (!concrete || Map.class.isAssignableFrom(target)) {
        Map<Object, Object> map = concrete ? (Map<Object, Object>) newInstance(target) : new LinkedHashMap<Object, Object>();
        for (Object[] pair : pairs) {
          map.put(convert(Object.class, pair[0]), convert(Object.class, pair[1]));
        }
        return map;
      }
      return converterFor(target).convert(newInstance(target), target, pairs, this);
    }
    return value;
  }

  private BeanReturnConverter converterFor(Class<?> type) {
    for (Map.Entry<Class<?>, BeanReturnConverter> e : converters.entrySet()) {
      if (e.getKey().isAssignableFrom(type)) {
        return e.getValue();
      }
    }
    return beanConverter;
  }

  @SuppressWarnings("unchecked")
  private static Collection<Object> newCollection(Class<?> type) {
    if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
      return (Collection<Object>) newInstance(type);
    }
    return Set.class.isAssignableFrom(type) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
  }

  private static Object newInstance(Class<?> type) {
    try {
      return type.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot create an instance of " + type.getName(), e);
    }
  }
}
