/*
 * Turns a typed value into a JAXB bean by building a DOM under a root element named value and
 * unmarshalling that DOM into the bean class. write lays out a record's fields through
 * appendField, which unwraps nested typed values, skips nulls and repeats list items before
 * recursing into write. toText renders leaf values, giving dates their XML Schema forms.
 */
package com.torneno.common.xml;

import java.lang.reflect.Array;
import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

/**
 * Converts typed values to JAXB beans. A record value (an Object[] laid out by its type's fields)
 * is written as XML, one element per field named after it (a list field repeats its element), and
 * unmarshalled into the bean class.
 */
public final class JaxbConverter {

  private JaxbConverter() {
  }

  /**
   * The bean of the given class that the typed value describes, or null for a null value.
   */
  public static <T> T toObject(TypedValue value, Class<T> beanClass, TypeService typeService) throws JaxbConversionException {
    if (value == null || value.getValue() == null) {
      return null;
    }
    // Parser, JAXB and runtime failures all surface as JaxbConversionException, with the value and
    // the class in the message; a record value that is not an Object[] is one such runtime
    // failure.
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElement("value");
      doc.appendChild(root);
      write(root, value.getInstanceType(), value.getValue(), typeService);
      return JAXBContext.newInstance(beanClass).createUnmarshaller().unmarshal(doc, beanClass).getValue();
    } catch (JAXBException | ParserConfigurationException | RuntimeException e) {
      throw new JaxbConversionException("Cannot convert " + value + " to " + beanClass.getName(), e);
    }
  }

  private static void write(Element element, Long typeId, Object value, TypeService typeService) {
    Datatype type = typeService.getType(typeId);
    NamedTypedValue[] fields = type == null ? null : type.getInstanceProperties();
    // A type with instance properties is treated as a record; anything else, including a type id
    // the service does not know, is written as text.
    if (fields != null && fields.length > 0) {
      Object[] values = (Object[]) value;
      // Stops at the shorter of the two arrays; for example, three fields and two values write
      // only the first two fields.
      for (int i = 0; i < fields.length && i < values.length; i++) {
        appendField(element, fields[i].getName(), fields[i].getInstanceType(), values[i], typeService);
      }
    } else {
      element.setTextContent(toText(value));
    }
  }

  private static void appendField(Element parent, String name, Long typeId, Object value, TypeService typeService) {
    if (value instanceof TypedValue) {
      typeId = ((TypedValue) value).getInstanceType();
      value = ((TypedValue) value).getValue();
    }
    // A null field writes no element at all.
    if (value == null) {
      return;
    }
    Datatype type = typeService.getType(typeId);
    // Each array item becomes its own element with the field's name, typed by the list's item
    // type, so {1, 2} in field n gives two n elements.
    if (type != null && type.isListType() && value.getClass().isArray()) {
      for (int i = 0; i < Array.getLength(value); i++) {
        appendField(parent, name, type.getTypeof(), Array.get(value, i), typeService);
      }
      return;
    }
    Element child = parent.getOwnerDocument().createElement(name);
    parent.appendChild(child);
    write(child, typeId, value, typeService);
  }

  private static String toText(Object value) {
    // java.sql.Date and java.sql.Time extend java.util.Date, so they must be tested first or they
    // would print as date-times.
    if (value instanceof java.sql.Date) {
      return DatatypeConverter.printDate(calendar((java.util.Date) value));
    } else if (value instanceof java.sql.Time) {
      return DatatypeConverter.printTime(calendar((java.util.Date) value));
    } else if (value instanceof java.util.Date) {
      return DatatypeConverter.printDateTime(calendar((java.util.Date) value));
    }
    return String.valueOf(value);
  }

  private static Calendar calendar(java.util.Date date) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    return c;
  }
}
