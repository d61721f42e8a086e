/*
 * Rebuilds a Constant or FreeformRule from XML whose rules element holds a rule element with a
 * subtype. The subtype picks the class, XmlBeanSerializer fills its fields from the rule node, and
 * constants then get their date/time values corrected against the local datatype definition.
 */
package com.torneno.rules.util;

import com.torneno.common.xml.XmlBeanSerializer;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.rules.Rule;
import com.torneno.suiteapi.type.DatatypeProperties;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.DateTimeCorrector;
import com.torneno.type.util.DatatypeUtils;
import com.torneno.util.DOMUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RuleSerializer {
  public static Rule deserialize(String rule_) throws Exception {
    Document d = DOMUtils.parseDocument(rule_);
    Node rules = DOMUtils.findFirstChildNamed(d,"rules");
    Node rule = DOMUtils.findFirstChildNamed(rules, "rule");
    Node subtype = DOMUtils.findFirstChildNamed(rule, "subtype");

    Rule myRule = null;
    // Only the constant and freeform subtypes choose a class here.
    switch (DOMUtils.getLongValueOrNull(subtype).intValue())
    {
      case ContentConstants.SUBTYPE_RULE_CONSTANT:
        myRule = new Constant();
        break;
      case ContentConstants.SUBTYPE_RULE_FREEFORM:
        myRule = new FreeformRule();
        break;
    }
    XmlBeanSerializer.populateObject(myRule, rule);

    // Correction runs after population because it reads the typed value that the XML filled in.
    correctDateTime(myRule);

    return myRule;
  }

  /**
   * Corrects date/time values in constants based on the
   * local definition of the type.
   */
  static void correctDateTime(Rule rule) {
    if (rule instanceof Constant) {
      Constant constant = (Constant)rule;
      TypedValue typedValue = constant.getTypedValue();
      if (typedValue != null) {
        // The datatype properties are looked up by the value's instance type, and the corrected
        // typed value replaces the original. Non-constants and constants without a typed value are
        // left unchanged.
        DatatypeProperties typeProperties = DatatypeUtils.getDatatype(typedValue.getInstanceType());
        DateTimeCorrector corrector = new DateTimeCorrector(typedValue, typeProperties);
        corrector.correctDateTime();
        constant.setTypedValue(corrector.getCorrectedType());
      }
    }
  }
}
