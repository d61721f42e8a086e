package com.torneno.rules.query;

import java.util.List;
import java.util.Map;

import com.torneno.kougar.mapper.returns.BeanReturnConverter;
import com.torneno.kougar.mapper.returns.ReturnConversionMap;
import com.torneno.util.AppianPropertyDescriptor;

/**
 * Kougar return converter for query rules. The attribute map is converted as usual, except the
 * query it holds under {@link QueryRule#KEY_QUERY}, which a map value gives no type to read back
 * as: it is converted here into a {@link Query}.
 */
public class QueryRuleReturnConverter extends BeanReturnConverter {

  @Override
  @SuppressWarnings("unchecked")
  protected Object convertProperty(Object target, Object[] property, AppianPropertyDescriptor propertyDescriptor,
      ReturnConversionMap conversionMap) {
    Object value = super.convertProperty(target, property, propertyDescriptor, conversionMap);
    if (value instanceof Map && property[1] instanceof List) {
      for (Object[] pair : (List<Object[]>) property[1]) {
        if (QueryRule.KEY_QUERY.equals(pair[0])) {
          ((Map<Object, Object>) value).put(QueryRule.KEY_QUERY, conversionMap.convert(Query.class, pair[1]));
        }
      }
    }
    return value;
  }

  @Override
  public Class getConversionClass() {
    return QueryRule.class;
  }
}
