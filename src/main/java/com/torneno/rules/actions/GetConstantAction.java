/*
 * Prepares the request for the constant rule page and chooses which view to forward to. With no id
 * and a constant already in the request, main converts the submitted text into typed values just
 * long enough to compute its display names, then returns to the add page. With no id and no
 * constant, it starts a blank Constant. That constant takes the requesting folder as parent when
 * the user can edit that folder. With an id, it loads the stored constant, renders its value as
 * delimited text, and gathers the rules it impacts. It then picks the edit or read-only view from
 * the user's roles. Text-to-value conversion goes through a static handle that must be set before
 * getTypedObjectsFromString runs.
 */
package com.torneno.rules.actions;

import com.torneno.common.I18nUtils;
import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.services.CoreAccessDesign;
import com.torneno.core.services.Services;
import com.torneno.i18n.LocaleUtils;
import com.torneno.ix.analysis.SearchServerIaRelationshipsVerifier;
import com.torneno.rules.RulesConfig;
import com.torneno.rules.forms.ConstantForm;
import com.torneno.rules.util.RuleVisibility;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.LocalObject;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentRoleSet;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.process.AppianTypeCache;
import com.torneno.suiteapi.process.TypedVariable;
import com.torneno.suiteapi.rules.Constant;
import com.google.common.annotations.VisibleForTesting;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetConstantAction extends BaseViewAction {
  private static final String LOG_NAME = GetConstantAction.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  // Forwards
  private static final String FORWARD_ADD = "add";
  @VisibleForTesting
  static final String FORWARD_EDIT = "edit";
  private static final String FORWARD_READ_ONLY = "readOnly";

  // Jsp parameters
  private static final String CREATOR = "creator";
  private static final String TIME_CREATED = "timeCreated";
  private static final String MODIFIER = "modifier";
  private static final String TIME_MODIFIED = "timeModified";

  /**
   * Static and shared by every request. It is set through setTypedVariableMethodHandle and read
   * only by getTypedObjectsFromString, which throws NullPointerException if it is still unset.
   */
  private static TypedVariableMethodHandle TYPED_VARIABLE_METHOD_HANDLE;

  /**
   * Sets the handle used to convert UI input into typed values. May only be set once.
   * @param tvmh the handle to use
   */
  public static void setTypedVariableMethodHandle(TypedVariableMethodHandle tvmh) {
    // A second call throws Error instead of replacing the handle, so the handle cannot change once
    // it is set.
    if (TYPED_VARIABLE_METHOD_HANDLE != null) {
      throw new Error("TYPED_VARIABLE_METHOD_HANDLE may only be set once, currently=" + TYPED_VARIABLE_METHOD_HANDLE);
    }

    TYPED_VARIABLE_METHOD_HANDLE = tvmh;

  }

  public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    GenericContentForm gcf = (GenericContentForm) form;
    Constant c = (Constant) request.getAttribute("rule");

    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      ContentService cs = ServiceLocator.getContentService(sc);
      CoreAccessDesign cad = Services.getCoreAccessDesign(sc);
      Long id = ContentActionUtils.getId(request, gcf);
      if (id == null) {
        if (c != null) {
          ConstantForm cf = (ConstantForm) form;
          Locale locale = LocaleUtils.getCurrentLocale(request);
          char delim = I18nUtils.getUiMultipleValuesDelimiter(locale);
          // Splits on the locale's delimiter plus any whitespace around it. With ',' as the
          // delimiter, "1 , 2" splits into "1" and "2".
          String regExpDelim = "\\s*" + delim + "\\s*";
          Object value = getTypedObjectsFromString(cf, sc, regExpDelim);
          // The constant's own value is saved and restored around the conversion. Only
          // displayValue reflects the submitted input, and the rule attribute keeps its original
          // value.
          Object valueTemp = c.getValue();
          c.setValue(value);
          String displayValue = getDisplayValues(c, sc, delim);
          request.setAttribute("displayValue", displayValue);
          c.setValue(valueTemp);
          return mapping.findForward(FORWARD_ADD);
        }
        c = new Constant();

        // Use the requesting folder as parent if the user can edit it
        Long parent = ContentActionUtils.getParent(request, gcf);
        if (parent != null) {
          try {
            RulesConfig rc = ConfigObjectRepository.getConfigObject(RulesConfig.class);
            Long rulesRoot = rc.getRulesRootId();
            // The rules root itself is never used as the parent. Any failure reading the config or
            // the roles is swallowed, and the new constant simply has no parent.
            if (parent != null && !rulesRoot.equals(parent)) {
              ContentRoleSet folderRoles = cs.getRoleSet(parent);
              Content parentContent = cs.getContent(parent);
              if (folderRoles.getCanEdit()) {
                c.setParent(parentContent.getId());
                c.setParentName(parentContent.getName());
              }
            }
          } catch (Exception e) {
          }
        }

        request.setAttribute("rule", c);
        return mapping.findForward(FORWARD_ADD);
      } else {
        // rule already in the request, no need to query for content
        if (c != null) {
          // we still need to show the last modified info
          Content orig = cs.getVersion(c.getId(), ContentConstants.VERSION_ORIGINAL);
          // The constant from the request is shown again unchanged, so only the modification info
          // is computed. The original version supplies the creator and creation time.
          setLastModifiedInfo(request, cs, c, orig);
          return mapping.findForward(FORWARD_EDIT);
        } else {
          // Roles are read before loading so they can decide the forward below. They are also
          // attached to the constant for the page to use.
          ContentRoleSet ruleRoles = cs.getRoleSet(id);

          c = (Constant) ContentActionUtils.getContent(request, cs, id);
          c.setRoleSet(ruleRoles);

          Locale locale = LocaleUtils.getCurrentLocale(request);
          char delim = I18nUtils.getUiMultipleValuesDelimiter(locale);

          String displayValue = getDisplayValues(c, sc, delim);
          request.setAttribute("displayValue", displayValue);

          // A single value is wrapped in a one-element array so renderArrayAsString and the
          // LocalObject check below treat both cases alike.
          Object[] val = c.getValue() instanceof Object[] ? (Object[]) c.getValue()
              : new Object[] { c.getValue() };
          // The typed value is replaced by its delimited text for the form field. displayValue was
          // computed first because it needs the typed value.
          c.setValue(TypedVariable.renderArrayAsString(val, false, false,
              c.getReturnType().intValue(), sc, "" + delim, c.getMultiple()));
          request.setAttribute("rule", c);

          // Only the first element is tested. getDetailTypesAsCsv casts every element to
          // LocalObject, so this relies on the array holding one kind of element.
          if (!ArrayUtils.isEmpty(val) && val[0] instanceof LocalObject) {
            String detailTypes = getDetailTypesAsCsv(val, delim);
            request.setAttribute("detailTypes", detailTypes);
          }

          Content orig = cs.getVersion(c.getId(), ContentConstants.VERSION_ORIGINAL);
          // Impacted rules are looked up by the original version's id. They are then filtered by
          // visibility into the request and checked against the search server relationships.
          Rule[] impactedRules = cad.getImpactedRules(orig.getId());
          RuleVisibility.populateVisibleRules(request, cs, impactedRules, RuleVisibility.ReferenceType.IMPACTED);
          SearchServerIaRelationshipsVerifier relationshipsVerifier = ApplicationContextHolder.getBean(SearchServerIaRelationshipsVerifier.class);
          relationshipsVerifier.verifyImpacts(c, impactedRules);

          // Edit rights win over view rights. A user with neither gets the permissions error.
          if (ruleRoles.getCanEdit()) {
            setLastModifiedInfo(request, cs, c, orig);
            return mapping.findForward(FORWARD_EDIT);
          } else if (ruleRoles.getCanView()) {
            return mapping.findForward(FORWARD_READ_ONLY);
          } else {
            // probably shouldn't ever get here
            addError(request, new ActionError("error.view.rule.permissions"));
            return mapping.findForward("error");
          }
        }
      }
    } catch (PrivilegeException pe) {
      addError(request, new ActionError("error.view.rule.permissions"));
      LOG.error(pe, pe);
    } catch (InvalidContentException ice) {
      addError(request, new ActionError("error.view.rule.noexist"));
      LOG.error(ice, ice);
    } catch (Exception e) {
      LOG.error(e, e);
    }
    // Reached after any caught exception. A general exception only logs, so no user-facing message
    // is added.
    return mapping.findForward("error");
  }

  /**
   * Depending on whether or not the list of values is set to multiple or not, return either
   * a single object or an array of objects
   */
  protected static Object getTypedObjectsFromString(ConstantForm constantForm, ServiceContext serviceContext,
      String regExpDelim) {
    return getTypedObjectsFromString(constantForm, serviceContext, regExpDelim, TypedVariableView.DEFAULT);
  }

  protected static Object getTypedObjectsFromString(ConstantForm constantForm, ServiceContext serviceContext,
      String regExpDelim, TypedVariableView view) {
    // A multiple value of 1 means a list. The text and the detail types are split with the same
    // pattern and converted element by element, so "5, 7" with a comma delimiter yields "5" and
    // "7".
    if (constantForm.getMultiple().intValue() == 1) {
      String[] vals = constantForm.getConstantValue().split(regExpDelim);
      int[] dt = getDetailTypesArray(constantForm.getDetailTypes(), regExpDelim);
      return TYPED_VARIABLE_METHOD_HANDLE.getTypedObjectsFromUiInput(vals, constantForm
              .getReturnType(), dt, serviceContext, view);
    } else {
      // For a single value, the detail types text is parsed as one number. Blank or non-numeric
      // text leaves it null instead of failing.
      Long dt = null;
      try {
        dt = new Long(constantForm.getDetailTypes());
      } catch (Exception e) {
        // do nothing
      }
      return TYPED_VARIABLE_METHOD_HANDLE.getTypedObjectFromUiInput(constantForm.getConstantValue(),
              constantForm.getReturnType(), dt,
              serviceContext, view);
    }
  }

  private void setLastModifiedInfo(HttpServletRequest request, ContentService cs, Constant c, Content orig)
      throws Exception {
    // The current version's creator and timestamp are exposed as modifier and modification time.
    // The original version's become creator and creation time.
    request.setAttribute(MODIFIER, c.getCreator());
    request.setAttribute(TIME_MODIFIED, c.getCreatedTimestamp());
    request.setAttribute(CREATOR, orig.getCreator());
    request.setAttribute(TIME_CREATED, orig.getCreatedTimestamp());
  }

  /**
   * Find the display values associated with the constant value.
   *
   * @param constant
   *          The constant whose display values we are trying to find.
   */
  public static String getDisplayValues(Constant constant, ServiceContext serviceContext, char delim) {
    AppianTypeCache cache = new AppianTypeCache();
    int returnType = constant.getReturnType().intValue();
    boolean isMultiple = constant.getMultiple().intValue() == 1;
    Object value = constant.getValue();

    if (value == null) {
      // A null value with a return type below 500 returns an empty string without touching the
      // cache. Types of 500 and above go through the cache even when the value is null.
      if (returnType < 500) {
        return "";
      }
    }

    // The type and value must be registered and populate called before getDisplayNames can return
    // names for them.
    cache.addAppianTypeOrTypes(returnType, isMultiple, value);
    cache.populate(serviceContext, false);

    String displayValue = "";
    String[] displayValueList = cache.getDisplayNames(value, new Integer(returnType),
        isMultiple);
    // Names are joined with the bare delimiter and no spaces. For example, "A" and "B" with ';'
    // give "A;B".
    for (int i = 0; i < displayValueList.length; i++) {
      if (i > 0) {
        displayValue += delim;
      }
      displayValue += displayValueList[i];
    }
    return displayValue;
  }

  /**
   * Returns null for null or empty input. Otherwise every piece must parse as an int, or
   * NumberFormatException propagates. "3, 4" with a comma pattern gives {3, 4}.
   */
  static int[] getDetailTypesArray(String detailTypes, String regExpDelim) {
    if (detailTypes == null || detailTypes.equals("")) {
      return null;
    }

    String[] dtArray = detailTypes.split(regExpDelim);
    int[] ret = new int[dtArray.length];
    for (int i = 0; i < dtArray.length; i++) {
      ret[i] = Integer.parseInt(dtArray[i]);
    }
    return ret;
  }

  /**
   * Each element's type is mapped through TypedVariable and joined with the bare delimiter.
   * getDetailTypesArray's split pattern accepts that format when the page sends it back.
   */
  public static String getDetailTypesAsCsv(Object[] vals, char delim) {
    String detailTypes = "";
    for (int i = 0; i < vals.length; ++i) {
      if (i != 0) {
        detailTypes += delim;
      }
      LocalObject lo = (LocalObject) vals[i];
      detailTypes += TypedVariable.getTypeFromObjectTypeMappingType(lo.getType().intValue());
    }
    return detailTypes;
  }

}
