package com.torneno.rules.dt;

import com.torneno.kougar.mapper.returns.BeanReturnConverter;
import com.torneno.kougar.mapper.returns.ReturnConversionMap;
import com.torneno.rules.dt.DecisionTable.ConditionDefinition;
import com.torneno.rules.dt.DecisionTableImpl.AbstractElementList;
import com.torneno.rules.dt.DecisionTableImpl.ConditionAlternativeImpl;
import com.torneno.rules.dt.DecisionTableImpl.ConditionDefinitionImpl;
import com.torneno.rules.dt.DecisionTableImpl.ConditionDefinitionListImpl;
import com.torneno.rules.dt.DecisionTableImpl.PartialRuleImpl;
import com.torneno.rules.dt.DecisionTableImpl.PartialRuleListImpl;
import com.torneno.rules.dt.DecisionTableImpl.RuleInputImpl;
import com.torneno.rules.dt.DecisionTableImpl.RuleInputListImpl;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.util.AppianPropertyDescriptor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Kougar return converter for decision tables.  The attribute map is converted as usual, while the
 * list properties (inputs, partial rules and conditions) are converted here into the element list
 * implementations and set on the DecisionTableImpl.
 */
public class DecisionTableReturnConverter extends BeanReturnConverter {
  private static final Logger LOG = Logger.getLogger(DecisionTableReturnConverter.class);

  /**
   * Maps a property name to the element class of one of the three list properties. Any other name
   * gives null, which the caller takes to mean the property is not a list.
   */
  private Class getDestinationClass(String name) {
    if(DecisionTableImpl.Metadata.INPUTS.toString().equals(name))
      return RuleInputImpl.class;
    if(DecisionTableImpl.Metadata.PARTIAL_RULES.toString().equals(name))
      return PartialRuleImpl.class;
    if(DecisionTableImpl.Metadata.CONDITIONS.toString().equals(name))
      return ConditionDefinitionImpl.class;
    return null;
  }

  /**
   * Provide an empty list implementation given the type of list required.
   */
  private AbstractElementList getListClassInstance(DecisionTableImpl dt, Class clazz) {
    if(RuleInputImpl.class.equals(clazz))
      return new DecisionTableImpl.RuleInputListImpl(dt);
    if(PartialRuleImpl.class.equals(clazz))
      return new DecisionTableImpl.PartialRuleListImpl(dt);
    if(ConditionDefinitionImpl.class.equals(clazz))
      return new DecisionTableImpl.ConditionDefinitionListImpl(dt);
    return null;
  }
  
  /**
   * Every element is built with the owning table, so nested elements stay bound to dt.
   */
  private Object getClassInstance(DecisionTableImpl dt, Class clazz) {
    if(RuleInputImpl.class.equals(clazz))
      return new DecisionTableImpl.RuleInputImpl(dt);
    if(PartialRuleImpl.class.equals(clazz))
      return new DecisionTableImpl.PartialRuleImpl(dt);
    if(ConditionDefinitionImpl.class.equals(clazz))
      return new DecisionTableImpl.ConditionDefinitionImpl(dt);
    return null;
  }

  /**
   * Chooses the setter by element class; an unknown class leaves dt unchanged.
   */
  private void update(DecisionTableImpl dt, Class clazz, AbstractElementList list) {
    if(RuleInputImpl.class.equals(clazz))
      dt.setInputs((RuleInputListImpl) list);
    else if(PartialRuleImpl.class.equals(clazz))
      dt.setPartialRules((PartialRuleListImpl) list);
    else if(ConditionDefinitionImpl.class.equals(clazz))
      dt.setConditions((ConditionDefinitionListImpl) list);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Object convertProperty(Object target, Object[] property,
          AppianPropertyDescriptor propertyDescriptor, ReturnConversionMap conversionMap) {
    
    // We will be returning the generic map that has in effect been converted to the right type; with the exception
    // of the list sub-types
    Object result = null;
    
    DecisionTableImpl dt = (DecisionTableImpl)target;
    
    // Each property is a name and raw value pair. Only "attributes" gets list handling; every
    // other property is converted directly.
    if(property[0].equals("attributes"))  {
      // Convert the map; the list entries are replaced below
      Map attributesMap = (Map)conversionMap.convert(propertyDescriptor.getCachedPropertyType(), filterLists((List)property[1]));

      List<Object[]> values = (List<Object[]>)property[1]; // Essentially Map<String, Object>
      // Turn each list property into the matching element list
      for(Object[] value : values) {
        String name = value[0].toString();
        // The default result is read from the already converted map, so the map conversion above
        // must come first.
        if(name.equals(DecisionTableImpl.Metadata.DEFAULT_RESULT.toString()))
          dt.setDefaultResult((TypedValue) attributesMap.get(name));
        // Check for list types
        Class clazz = getDestinationClass(name);
        if(clazz == null)
          continue;
        // Create an empty list
        AbstractElementList list = getListClassInstance(dt, clazz);
        // Populate it
        Object[] properties = (Object[]) ((Object[])((List<Object[]>)value[1]).get(0))[1];
        populateList(list, dt, clazz, properties, conversionMap);
        // Update the map to use it as a list
        attributesMap.put(name, list);
        // Update the real implementation
        update(dt, clazz, list);
      }
      result = attributesMap;
    } else {
      result = conversionMap.convert(propertyDescriptor.getCachedPropertyType(), property[1]);
    }
        
    return result;
  }

  private void populateList(AbstractElementList list, DecisionTableImpl dt, Class clazz, Object[] properties, ReturnConversionMap conversionMap) {
    // Each entry is one element's property list; an empty array yields an empty list.
    for(int i = 0; i < properties.length; i++) {
      // Instantiate the object to convert
      Object instance = getClassInstance(dt, clazz);
      // Convert the properties
      new BeanReturnConverter().convert(instance, clazz, filterLists((List<Object[]>)properties[i]), conversionMap);
      // Apply logic that would happen in the setter (but because setters aren't used we need to do here)
      finishConversion(dt, clazz, instance, (List<Object[]>)properties[i], conversionMap);
      // Update the returned list
      list.addItem(instance);
    }
  }

  /**
   * Do the additional work on the nested elements that the setter methods would otherwise do
   */
  private void finishConversion(DecisionTableImpl dt, Class clazz, Object instance, List<Object[]> properties, ReturnConversionMap conversionMap) {
    // Each list-valued entry is one alternative. Its condition definition is built from its nested
    // properties and finished recursively, so the definition gets its rule input too.
    if(PartialRuleImpl.class.equals(clazz)) {
      PartialRuleImpl pr = (PartialRuleImpl) instance;
      // If no property is list-valued this is null and the loop below throws a
      // NullPointerException.
      List<Object[]> alternativeProperties = findPropertyList(properties);
      // A LinkedHashMap keeps the alternatives in source order, keyed by their definition object.
      LinkedHashMap<ConditionDefinition, ConditionAlternativeImpl> alternatives = new LinkedHashMap<ConditionDefinition, ConditionAlternativeImpl>();
      for(Object[] p : alternativeProperties) {
        List<Object[]> cdProperties = findPropertyList((List<Object[]>)p[1]);
        ConditionDefinitionImpl cd = new ConditionDefinitionImpl(dt);
        new BeanReturnConverter().convert(cd, ConditionDefinitionImpl.class, 
                cdProperties, conversionMap);
        finishConversion(dt, ConditionDefinitionImpl.class, cd, cdProperties, conversionMap);
        ConditionAlternativeImpl ca = new ConditionAlternativeImpl(dt);
        new BeanReturnConverter().convert(ca, ConditionAlternativeImpl.class, (List<Object[]>)p[1], conversionMap);
        // The alternative is linked to the same definition instance that serves as its map key.
        ca.setConditionDefinition(cd);
        alternatives.put(cd, ca);
      }
      pr.setAlternatives(alternatives);
    } else if(ConditionDefinitionImpl.class.equals(clazz)) {
      ConditionDefinitionImpl condition = (ConditionDefinitionImpl) instance;
      // The first list-valued property holds the rule input's properties.
      List<Object[]> riProperties = findPropertyList(properties);
      RuleInputImpl ri = new DecisionTableImpl.RuleInputImpl(dt);
      new BeanReturnConverter().convert(ri, RuleInputImpl.class, 
              riProperties, conversionMap);
      condition.setInput(ri);
    }
  }

  /**
   * Returns the properties unfiltered; list properties are populated later
   */
  private List<Object[]> filterLists(List<Object[]> properties) {
    return properties;
  }

  /**
   * Returns the value of the first property whose value is a List, or null when there is none.
   */
  private List<Object[]> findPropertyList(List<Object[]> properties) {
    for(Object[] property : properties) {
      if(property[1] instanceof List)
        return (List<Object[]>) property[1];
    }
    return null;
  }

  @Override
  public Class getConversionClass() {
    return DecisionTable.class;
  }

}
