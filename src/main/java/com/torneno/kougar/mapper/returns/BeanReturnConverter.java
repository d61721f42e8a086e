package com.torneno.kougar.mapper.returns;

import com.torneno.util.AppianPropertyDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;
import org.apache.log4j.Logger;

/**
 * Converts a bean from the content engine's wire form, a list of {name, value} pairs, by setting
 * each stored property through its setter. A pair without a stored, writable property of that
 * name is skipped, as is a value that does not fit the setter (such as a bean read for an
 * interface type); subclasses fill those in themselves.
 */
public class BeanReturnConverter {
  private static final Logger LOG = Logger.getLogger(BeanReturnConverter.class);

  /**
   * Sets the properties of target, read as an instance of clazz, and returns it.
   */
  public Object convert(Object target, Class<?> clazz, List<Object[]> properties, ReturnConversionMap conversionMap) {
    Map<String, AppianPropertyDescriptor> descriptors = AppianPropertyDescriptor.getPropertyDescriptors(clazz);
    for (Object[] property : properties) {
      AppianPropertyDescriptor pd = descriptors.get(String.valueOf(property[0]));
      if (pd == null || pd.getWriteMethod() == null) {
        continue;
      }
      Object value = convertProperty(target, property, pd, conversionMap);
      Class<?> type = pd.getCachedPropertyType();
      if (value == null ? type.isPrimitive() : !ClassUtils.primitiveToWrapper(type).isInstance(value)) {
        LOG.debug("Skipping property " + property[0] + " of " + clazz.getName() + ": no " + type.getName() + " in " + value);
        continue;
      }
      try {
        pd.getWriteMethod().invoke(target, value);
      } catch (IllegalAccessException e) {
        throw new IllegalStateException("Cannot set " + property[0] + " on " + clazz.getName(), e);
      } catch (InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
          throw (RuntimeException) cause;
        }
        throw new IllegalStateException("Cannot set " + property[0] + " on " + clazz.getName(), cause);
      }
    }
    return target;
  }

  /**
   * Converts the value of one {name, value} pair to the property's type.
   */
  protected Object convertProperty(Object target, Object[] property, AppianPropertyDescriptor propertyDescriptor,
      ReturnConversionMap conversionMap) {
    return conversionMap.convert(propertyDescriptor.getCachedPropertyType(), property[1]);
  }

  /**
   * The class (and its subclasses) that this converter reads.
   */
  public Class getConversionClass() {
    return Object.class;
  }
}
