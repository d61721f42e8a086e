// Stand-in for the type engine: an in-memory TypeService with the built-in types, their list
// types, the PagingInfo and SortInfo record types, and record types read from the data file that
// the setting conf.type.RECORD_TYPES_FILE names (a class path resource or a file path).
package com.torneno.stubs.type;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.AppianTypeLong;

/**
 * Types by id and qualified name. A list type's id is its item type's id plus 100. Each line of
 * the data file defines one record type: {@code <id>=<{namespace}name> <field>:<typeId> ...}.
 */
public class InMemoryTypeService implements TypeService {
  static final String XSD = "http://www.w3.org/2001/XMLSchema";
  public static final Long SORT_INFO = 530L;
  public static final Long PAGING_INFO = 531L;

  private static final Map<Long, Datatype> BY_ID = new HashMap<Long, Datatype>();
  private static final Map<QName, Datatype> BY_NAME = new HashMap<QName, Datatype>();

  static {
    scalar(AppianTypeLong.NULL, "null");
    scalar(AppianTypeLong.INTEGER, "int");
    scalar(AppianTypeLong.DOUBLE, "double");
    scalar(AppianTypeLong.STRING, "string");
    scalar(AppianTypeLong.BOOLEAN, "boolean");
    scalar(AppianTypeLong.DATE, "date");
    scalar(AppianTypeLong.TIME, "time");
    scalar(AppianTypeLong.TIMESTAMP, "dateTime");
    scalar(AppianTypeLong.EMAIL_ADDRESS, "EmailAddress");
    scalar(AppianTypeLong.EMAIL_RECIPIENT, "EmailRecipient");
    scalar(AppianTypeLong.DICTIONARY, "Dictionary");
    scalar(AppianTypeLong.DEFERRED, "Deferred");
    scalar(AppianTypeLong.COMMUNITY, "Community");
    scalar(AppianTypeLong.FORUM, "Forum");
    scalar(AppianTypeLong.DISCUSSION_THREAD, "Thread");
    scalar(AppianTypeLong.MESSAGE, "Message");
    scalar(AppianTypeLong.PAGE, "Page");
    scalar(AppianTypeLong.PROCESS_MODEL, "ProcessModel");
    QName pagingName = PagingInfo.QNAME;
    record(SORT_INFO, new QName(pagingName.getNamespaceURI(), "SortInfo"), "field:" + AppianTypeLong.STRING,
        "ascending:" + AppianTypeLong.BOOLEAN);
    record(PAGING_INFO, pagingName, "startIndex:" + AppianTypeLong.INTEGER, "batchSize:" + AppianTypeLong.INTEGER,
        "sort:" + (SORT_INFO + 100));
    loadRecordTypes();
  }

  public InMemoryTypeService(ServiceContext sc) {
  }

  @Override
  public Datatype getType(Long id) {
    return BY_ID.get(id);
  }

  @Override
  public Datatype getTypeByQualifiedName(QName qualifiedName) {
    return BY_NAME.get(qualifiedName);
  }

  private static void scalar(Long id, String localName) {
    define(id, new QName(XSD, localName), null);
  }

  private static void record(Long id, QName name, String... fields) {
    List<NamedTypedValue> props = new ArrayList<NamedTypedValue>();
    for (String f : fields) {
      int colon = f.lastIndexOf(':');
      props.add(new NamedTypedValue(f.substring(0, colon), Long.valueOf(f.substring(colon + 1))));
    }
    define(id, name, props.toArray(new NamedTypedValue[props.size()]));
  }

  private static void define(Long id, QName name, NamedTypedValue[] fields) {
    Datatype t = new Datatype();
    t.setId(id);
    t.setQualifiedName(name);
    t.setInstanceProperties(fields);
    Datatype list = new Datatype();
    list.setId(id + 100);
    list.setQualifiedName(new QName(name.getNamespaceURI(), name.getLocalPart() + "?list"));
    list.setTypeof(id);
    for (Datatype d : new Datatype[] { t, list }) {
      BY_ID.put(d.getId(), d);
      BY_NAME.put(d.getQualifiedName(), d);
    }
  }

  private static void loadRecordTypes() {
    String file = new AbstractConfiguration("conf.type") {
      String file() {
        return getString("RECORD_TYPES_FILE", null);
      }
    }.file();
    if (file == null) {
      return;
    }
    Properties p = new Properties();
    try (InputStream in = open(file)) {
      p.load(in);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read record types from " + file, e);
    }
    for (String id : p.stringPropertyNames()) {
      String[] words = p.getProperty(id).trim().split("\\s+");
      String[] fields = new String[words.length - 1];
      System.arraycopy(words, 1, fields, 0, fields.length);
      record(Long.valueOf(id.trim()), QName.valueOf(words[0]), fields);
    }
  }

  private static InputStream open(String file) throws IOException {
    InputStream in = InMemoryTypeService.class.getClassLoader().getResourceAsStream(file);
    return in != null ? in : new FileInputStream(file);
  }
}
