package com.torneno.ix.xml;

import com.torneno.ix.LocalIdMap;
import com.torneno.ix.Type;
import com.torneno.rules.util.SystemRulesHelper;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceManager;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.rules.Rule;
import com.google.common.collect.ImmutableSet;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Array;
import java.sql.Time;
import java.time.Instant;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.ClassUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports the objects queued in {@link #getRemaining()} as XML files into a folder: each rule to
 * {@code content/<uuid>.xml}, in the rules XML format that RuleSerializer reads.
 */
public class XmlFolderExportDriver {
  private static final Logger LOG = Logger.getLogger(XmlFolderExportDriver.class);
  private static final String CONTENT_SERVICE = "content-service";
  /**
   * Properties that only mean something on this system (ids, places, versions, the reader's view)
   * or that the reader cannot set from text.
   */
  private static final Set<String> LOCAL_PROPERTIES = ImmutableSet.of("id", "versionId", "parent", "parentName",
      "creator", "createdTimestamp", "displayName", "roleSet", "attributes", "typedValue");

  private final ServiceManager serviceManager;
  private final ServiceContext serviceContext;
  private final File folder;
  private final LocalIdMap remaining = new LocalIdMap();

  public XmlFolderExportDriver(ServiceManager serviceManager, ServiceContext serviceContext, File folder) {
    this.serviceManager = serviceManager;
    this.serviceContext = serviceContext;
    this.folder = folder;
  }

  /**
   * The objects still to export, by type.
   */
  public LocalIdMap getRemaining() {
    return remaining;
  }

  /**
   * Writes each queued content, at its current version, as {@code <rules><rule>} holding its
   * subtype and its properties as child elements. A system rule is cleaned up for export first.
   * Only constants and freeform rules have this form; other content is skipped. Each id leaves the
   * queue once handled.
   */
  public void runTransport() throws Exception {
    ContentService cs = (ContentService) serviceManager.getService(serviceContext, CONTENT_SERVICE);
    File contentDir = new File(folder, "content");
    for (Iterator<Long> it = remaining.get(Type.CONTENT).iterator(); it.hasNext();) {
      Long id = it.next();
      Content content = cs.getVersion(id, ContentConstants.VERSION_CURRENT);
      if (content instanceof Rule && content.getSubtype().intValue() <= ContentConstants.SUBTYPE_RULE_FREEFORM) {
        ContentRoleMap roleMap = SystemRulesHelper.cleanupForExport(content, cs.getRoleMap(id, Boolean.FALSE));
        content.setSecurity(roleMap.getSecurity().intValue());
        contentDir.mkdirs();
        write(content, new File(contentDir, content.getUuid() + ".xml"));
      } else {
        LOG.warn("Content " + id + " is not a constant or a freeform rule and is not exported");
      }
      it.remove();
    }
  }

  private static void write(Content rule, File file) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element ruleElement = doc.createElement("rule");
    doc.appendChild(doc.createElement("rules")).appendChild(ruleElement);
    append(doc, ruleElement, "subtype", rule.getSubtype(), false);
    appendProperties(doc, ruleElement, rule);

    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    transformer.transform(new DOMSource(doc), new StreamResult(file));
  }

  /**
   * One element per property that has a setter and a value, named after the property.
   */
  private static void appendProperties(Document doc, Element parent, Object bean) throws Exception {
    for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
      if (pd.getReadMethod() != null && pd.getWriteMethod() != null && !LOCAL_PROPERTIES.contains(pd.getName())) {
        Object value = pd.getReadMethod().invoke(bean);
        if (value != null) {
          append(doc, parent, pd.getName(), value, pd.getPropertyType() == Object.class);
        }
      }
    }
  }

  /**
   * A plain value as text; an array as one child element per item (empty for null); a bean as its
   * properties. Where the property is an Object, a {@code type} attribute tells the reader the
   * class of the value, or of the array's items.
   */
  private static void append(Document doc, Element parent, String name, Object value, boolean typed) throws Exception {
    Element e = doc.createElement(name);
    parent.appendChild(e);
    if (value == null) {
      return;
    }
    Class<?> c = value.getClass();
    if (c.isArray()) {
      String itemType = typed ? xsdType(ClassUtils.primitiveToWrapper(c.getComponentType())) : null;
      if (itemType != null) {
        e.setAttribute("type", itemType);
      }
      for (int i = 0; i < Array.getLength(value); i++) {
        append(doc, e, "item", Array.get(value, i), typed && itemType == null);
      }
      return;
    }
    String type = xsdType(c);
    if (type != null || value instanceof Number || value instanceof Enum) {
      if (typed && type != null) {
        e.setAttribute("type", type);
      }
      boolean dateTime = "dateTime".equals(type);
      e.setTextContent(dateTime ? Instant.ofEpochMilli(((Date) value).getTime()).toString() : String.valueOf(value));
    } else {
      appendProperties(doc, e, value);
    }
  }

  /**
   * The XML Schema type name that XmlBeanSerializer reads back to this class, or null.
   */
  private static String xsdType(Class<?> c) {
    if (c == String.class) {
      return "string";
    } else if (c == Long.class || c == Integer.class) {
      return "long";
    } else if (c == Double.class) {
      return "double";
    } else if (c == Boolean.class) {
      return "boolean";
    } else if (c == java.sql.Date.class) {
      return "date";
    } else if (c == Time.class) {
      return "time";
    }
    return Date.class.isAssignableFrom(c) ? "dateTime" : null;
  }
}
