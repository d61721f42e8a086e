/*
 * Picks the converter for a content rule by its runtime class and returns it so the caller can run
 * convert().
 */
package com.torneno.rules.util;

import com.torneno.rules.query.QueryRule;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.rules.Rule;

public class RuleToCoreConverterFactory {
  
  public static RuleToCoreConverter getRuleToCoreConverter(Rule contentRule) {
    return getRuleToCoreConverter(contentRule, false);
  }
  
  public static RuleToCoreConverter getRuleToCoreConverter(Rule contentRule, boolean convertToPublish) {
    if (contentRule instanceof Constant) {
      return new ConstantToCoreConverter((Constant)contentRule);
    } else if (contentRule instanceof FreeformRule) {
      // QueryRule is a kind of FreeformRule, so it is tested inside this branch and gets the
      // paging-aware converter; convertToPublish reaches only that converter.
      if (contentRule instanceof QueryRule) {
        return new QueryRuleToCoreConverter((QueryRule)contentRule, convertToPublish);
      } else {
        return new FreeformRuleToCoreConverter((FreeformRule)contentRule);
      }
    } else {
      // Any other class ends here, and so does a null rule, since instanceof is false for null.
      throw new IllegalArgumentException("Conversion to core is not supported for " + contentRule);
    }
  }
}
