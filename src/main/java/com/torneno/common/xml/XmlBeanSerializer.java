package com.torneno.common.xml;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.lang.ClassUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills beans from XML elements.
 */
public final class XmlBeanSerializer {
  /** The class an XML Schema type name in a {@code type} attribute gives. */
  private static final Map<String, Class<?>> XSD_CLASSES = new HashMap<String, Class<?>>();
  static {
    XSD_CLASSES.put("string", String.class);
    XSD_CLASSES.put("int", Long.class);
    XSD_CLASSES.put("long", Long.class);
    XSD_CLASSES.put("double", Double.class);
    XSD_CLASSES.put("boolean", Boolean.class);
    XSD_CLASSES.put("date", Calendar.class);
    XSD_CLASSES.put("time", Calendar.class);
    XSD_CLASSES.put("dateTime", Calendar.class);
  }

  private XmlBeanSerializer() {
  }

  /**
   * Each child element of the node sets the bean property of its name, through its setter. An
   * element without child elements gives its text, converted to the setter's type (String,
   * numbers, Boolean, enums; empty text gives null). An element with child elements fills an
   * array, one item per child element, or else a new bean of the setter's type. Elements without
   * a matching setter, and empty elements for a primitive, are skipped.
   * For a setter taking Object, the element's {@code type} attribute (string, int, long, double,
   * boolean, date, time, dateTime, in XML Schema's text forms) gives the class of its text, or of
   * each item of its child elements, which then fill an array of that class; without it, text
   * stays a String and child elements fill an Object[] (each item may carry its own type).
   */
  public static void populateObject(Object bean, Node node)
      throws IntrospectionException, ReflectiveOperationException, DatatypeConfigurationException {
    BeanInfo info = Introspector.getBeanInfo(bean.getClass());
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Method setter = findSetter(info, child.getNodeName());
      if (setter != null) {
        Class<?> type = setter.getParameterTypes()[0];
        Object value = toValue(type, child);
        if (value != null || !type.isPrimitive()) {
          setter.invoke(bean, value);
        }
      }
    }
  }

  private static Method findSetter(BeanInfo info, String name) {
    for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
      if (pd.getName().equals(name)) {
        return pd.getWriteMethod();
      }
    }
    return null;
  }

  private static Object toValue(Class<?> type, Node node)
      throws IntrospectionException, ReflectiveOperationException, DatatypeConfigurationException {
    List<Node> children = childElements(node);
    if (type == Object.class) {
      Class<?> hinted = XSD_CLASSES.get(((Element) node).getAttribute("type"));
      if (hinted != null) {
        type = hinted;
      }
      if (!children.isEmpty()) {
        type = Array.newInstance(type, 0).getClass();
      }
    }
    if (children.isEmpty()) {
      return fromText(type, node.getTextContent());
    }
    if (type.isArray()) {
      Object array = Array.newInstance(type.getComponentType(), children.size());
      for (int i = 0; i < children.size(); i++) {
        Array.set(array, i, toValue(type.getComponentType(), children.get(i)));
      }
      return array;
    }
    Object value = type.getDeclaredConstructor().newInstance();
    populateObject(value, node);
    return value;
  }

  private static List<Node> childElements(Node node) {
    List<Node> elements = new ArrayList<Node>();
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        elements.add(child);
      }
    }
    return elements;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Object fromText(Class<?> type, String text) throws DatatypeConfigurationException {
    Class<?> target = ClassUtils.primitiveToWrapper(type);
    if (target == String.class || target == Object.class) {
      return text;
    }
    String trimmed = text.trim();
    if (trimmed.length() == 0) {
      return null;
    }
    if (target == Long.class) {
      return Long.valueOf(trimmed);
    } else if (target == Integer.class) {
      return Integer.valueOf(trimmed);
    } else if (target == Double.class) {
      return Double.valueOf(trimmed);
    } else if (target == Boolean.class) {
      return Boolean.valueOf(trimmed);
    } else if (target == Calendar.class) {
      return DatatypeFactory.newInstance().newXMLGregorianCalendar(trimmed).toGregorianCalendar();
    } else if (target.isEnum()) {
      return Enum.valueOf((Class<Enum>) target, trimmed);
    }
    throw new IllegalArgumentException("Cannot read a " + type.getName() + " from text");
  }
}
