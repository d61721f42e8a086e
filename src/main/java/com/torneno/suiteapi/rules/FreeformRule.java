package com.torneno.suiteapi.rules;

import com.torneno.kougar.mapper.Transient;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.process.AppianTypeCache;
import com.torneno.suiteapi.type.NamedTypedValue;

/**
 * A rule defined by an expression, with named, typed parameters. The definition, parameters and
 * preferred editor are kept in the attributes map.
 */
public class FreeformRule extends Rule {
  private static final long serialVersionUID = 1L;

  private static final String KEY_DEFINITION = "definition";
  private static final String KEY_PARAMETERS = "parameters";
  private static final String KEY_PREFERRED_EDITOR = "preferredEditor";

  public FreeformRule() {
    this(ContentConstants.SUBTYPE_RULE_FREEFORM);
  }

  protected FreeformRule(int subtype) {
    super(subtype);
  }

  @Transient
  public String getDefinition() {
    return (String) getAttributes().get(KEY_DEFINITION);
  }

  public void setDefinition(String definition) {
    getAttributes().put(KEY_DEFINITION, definition);
  }

  @Transient
  public NamedTypedValue[] getParams() {
    return (NamedTypedValue[]) getAttributes().get(KEY_PARAMETERS);
  }

  public void setParams(NamedTypedValue[] params) {
    getAttributes().put(KEY_PARAMETERS, params);
  }

  /** "interface" for a rule edited as an interface, else the expression editor. */
  @Transient
  public String getPreferredEditor() {
    return (String) getAttributes().get(KEY_PREFERRED_EDITOR);
  }

  /** Set from the rules XML format on import. */
  public void setPreferredEditor(String preferredEditor) {
    getAttributes().put(KEY_PREFERRED_EDITOR, preferredEditor);
  }

  /** How designer pages refer to the rule without its numeric id: its uuid. */
  @Transient
  public String getOpaqueId() {
    return getUuid();
  }

  /** Adds the types and values of the parameters to the cache. */
  public void fillInAppianTypes(AppianTypeCache cache) {
    NamedTypedValue[] params = getParams();
    if (params == null) {
      return;
    }
    for (NamedTypedValue param : params) {
      if (param.getInstanceType() != null) {
        Object value = param.getValue();
        cache.addAppianTypeOrTypes(param.getInstanceType().longValue(), value instanceof Object[], value);
      }
    }
  }
}
