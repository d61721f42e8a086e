/*
 * Converts a partial rule's alternatives map to and from JAXB's bound entry array. Marshalling
 * copies each map entry into a MapEntry. Unmarshalling rebuilds a map from the entries in their
 * order, first binding a raw DOM element through one JAXB context that is built on first use and
 * then shared.
 */
package com.torneno.ix.xml.adapters;

import com.torneno.rules.dt.DecisionTable.ConditionDefinition;
import com.torneno.rules.dt.DecisionTableImpl.ConditionAlternativeImpl;
import com.torneno.rules.dt.DecisionTableImpl.ConditionDefinitionImpl;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Element;

/**
 * Writes a partial rule's alternatives map as an {@code <alternatives>} element holding one
 * {@code <entry>} (condition definition and alternative) per map entry, in map order. The property
 * is an any-element, so on reading the adapter may be handed the DOM element instead of the bound
 * MapEntryArray; it binds the element itself then.
 */
public class DecisionTableAlternativesAdapter
    extends XmlAdapter<Object, Map<ConditionDefinition, ConditionAlternativeImpl>> {

  /**
   * Built on first use by getContext and then shared by every adapter instance; that method's
   * class lock guards it.
   */
  private static JAXBContext context;

  @XmlRootElement(name = "alternatives")
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class MapEntryArray {
    @XmlElement(name = "entry")
    private MapEntry[] entries;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class MapEntry {
    @XmlElement(name = "key", type = ConditionDefinitionImpl.class)
    private ConditionDefinition key;
    @XmlElement(name = "value")
    private ConditionAlternativeImpl value;
  }

  @Override
  public MapEntryArray marshal(Map<ConditionDefinition, ConditionAlternativeImpl> map) {
    if (map == null) {
      return null;
    }
    MapEntryArray array = new MapEntryArray();
    // Sized from the map, so the loop fills every slot; an empty map gives an empty array and no
    // entry elements.
    array.entries = new MapEntry[map.size()];
    int i = 0;
    for (Map.Entry<ConditionDefinition, ConditionAlternativeImpl> e : map.entrySet()) {
      MapEntry entry = new MapEntry();
      entry.key = e.getKey();
      entry.value = e.getValue();
      array.entries[i++] = entry;
    }
    return array;
  }

  @Override
  public Map<ConditionDefinition, ConditionAlternativeImpl> unmarshal(Object value) throws JAXBException {
    if (value == null) {
      return null;
    }
    // A DOM element is bound here as an alternatives element; any other value must already be a
    // MapEntryArray, or the cast throws.
    MapEntryArray array = value instanceof Element
        ? getContext().createUnmarshaller().unmarshal((Element) value, MapEntryArray.class).getValue()
        : (MapEntryArray) value;
    // LinkedHashMap keeps the document order of the entries; when two entries have equal keys, the
    // later one's value wins.
    Map<ConditionDefinition, ConditionAlternativeImpl> map = new LinkedHashMap<ConditionDefinition, ConditionAlternativeImpl>();
    // Entries stay null when the element has no entry children, which yields an empty map rather
    // than null.
    if (array.entries != null) {
      for (MapEntry entry : array.entries) {
        map.put(entry.key, entry.value);
      }
    }
    return map;
  }

  private static synchronized JAXBContext getContext() throws JAXBException {
    if (context == null) {
      context = JAXBContext.newInstance(MapEntryArray.class);
    }
    return context;
  }
}
