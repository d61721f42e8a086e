/*
 * Saves a constant from a POST form, either creating it or writing a new version of an existing
 * one. validate rebuilds a Constant from the form and rejects a missing folder or the rules root
 * as parent. It also checks the name, and checks the typed value both by format and by resolving
 * references. The built constant is put on the request for redisplay. main builds the constant
 * again, creates or versions it, moves it if its folder changed, and on success refreshes the
 * folder hierarchy and returns the folder id to the view.
 */
package com.torneno.rules.actions;

import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.common.I18nUtils;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.i18n.LocaleUtils;
import com.torneno.process.design.validation.Errors;
import com.torneno.rules.RulesConfig;
import com.torneno.rules.forms.ConstantForm;
import com.torneno.rules.util.RuleValidation;
import com.torneno.rules.util.SystemRulesHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.process.AppianTypeCache;
import com.torneno.suiteapi.rules.Constant;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

@SupportedHttpMethods( {SupportedHttpMethods.Method.POST})
public class EditConstantAction extends BaseUpdateAction {

	private static final String LOG_NAME = GetConstantAction.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  private static final String FORWARD_EDIT = "edit";

	// Any exception while loading the constant or its parent folder, such as a null or unknown
	// parent id, is reported as an invalid folder on the parent field.
	public ActionErrors validate(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final String currentStep) {
		final ActionErrors errors = new ActionErrors();

		Constant constant = null;

    final ConstantForm constantForm = (ConstantForm) form;

    final ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request);
    final ContentService contentService = ServiceLocator.getContentService(serviceContext);

    final String name = constantForm.getName();
    final Long id = ContentActionUtils.getId(request, constantForm);

    try {
      if(id == null) {
        constant = new Constant();
        constant.setName(name);

      } else {
        constant = (Constant) contentService.getVersion(id, ContentConstants.VERSION_CURRENT);
      }
      constant.setUuid(constantForm.getUuid());
      constant.setParent(constantForm.getParent());
      constant.setReturnType(constantForm.getReturnType());
      constant.setMultiple(constantForm.getMultiple());
      constant.setDescription(constantForm.getDescription());
      constant.setValue(constantForm.getConstantValue());

      RulesConfig rc = ConfigObjectRepository.getConfigObject(RulesConfig.class);
      Long rulesRoot = rc.getRulesRootId();

      String parentName = contentService.getContent(constantForm.getParent()).getName();
      // Constants must sit in a named folder below the rules root, not in the rules root itself.
      if(parentName == null || rulesRoot.equals(constantForm.getParent())) {
        errors.add("parent", new ActionError("error.import.rule.invalidfolder"));
      }
      constant.setParentName(parentName);

    } catch(Exception e) {
      errors.add("parent", new ActionError("error.import.rule.invalidfolder"));
    }

    boolean isContainingError = false;
    // The if-else chain adds at most one name error, checked in this order: empty, then only
    // digits or special characters, then a clash with an existing function name.
    if(name == null || name.trim().equals("")) {
      errors.add("name", new ActionError("error.save.rule.emptyname"));
      isContainingError = true;

    } else if (RuleValidation.hasOnlyNumbers(name) || RuleValidation.hasSpecialChars(name) && !isContainingError) {
      isContainingError = true;
      errors.add("name", new ActionError("error.save.rule.invalidname"));

    } else if (RuleValidation.isExistingFunctionName(name) && !isContainingError) {
      errors.add("name", new ActionError("error.save.rule.namenotunique"));
    }

    // The request's typeValueInput parameter supplies the property name under which value errors
    // are reported.
    String typeValueInput = request.getParameter("typeValueInput");

    final Locale locale = LocaleUtils.getCurrentLocale(request);
    final char delim = I18nUtils.getUiMultipleValuesDelimiter(locale);
    // Pattern that matches the locale's multiple-value delimiter plus any surrounding whitespace;
    // for a comma delimiter it is \s*,\s*, which matches the " , " in "1 , 2".
    final String regExpDelim = "\\s*" + delim + "\\s*";

    // Reference resolution runs only once the value has passed the format check.
    if (!RuleValidation.validateTypeValue(constantForm.getReturnType(), constantForm.getMultiple(), constantForm.getConstantValue(), serviceContext, regExpDelim)) {
      errors.add(typeValueInput, new ActionError("error.save.rule.invalidvalue"));
    } else {
      final Object value = GetConstantAction.getTypedObjectsFromString(constantForm, serviceContext, regExpDelim, TypedVariableView.TEMPLATE);
      AppianTypeCache cache = new AppianTypeCache();
      if (constant != null){
        // getMultiple() == 1 marks the value as a list. constant is null only when loading it
        // failed above, which has already added a folder error.
        cache.addAppianTypeOrTypes(constant.getReturnType(), constant.getMultiple() == 1, value);
      }
      final Errors refErrors = cache.populate(serviceContext, false);
      if (!refErrors.isEmpty()) {
        errors.add(typeValueInput, new ActionError("error.save.rule.invalidreference"));
      }
  }
    // Puts the built constant, which may be null, and the form's detail types on the request for
    // the view.
    request.setAttribute("rule", constant);
    request.setAttribute("detailTypes", constantForm.getDetailTypes());

    return errors;
	}

	// Rebuilds the constant from the form, taking the parent through ContentActionUtils.getParent,
	// and saves it.
	public ActionForward main(final ActionMapping mapping, final ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		Constant constant = null;

		try {

      final ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request);
      final ContentService contentService = ServiceLocator.getContentService(serviceContext);

      final ConstantForm constantForm = (ConstantForm) form;
      final Long id = ContentActionUtils.getId(request, constantForm);
      final Long parent = ContentActionUtils.getParent(request, constantForm);

      if (id == null) {
        constant = new Constant();
        constant.setName(constantForm.getName());
      } else {
        constant = (Constant)contentService.getVersion(id, ContentConstants.VERSION_CURRENT);
      }

      constant.setReturnType(constantForm.getReturnType());
      constant.setMultiple(constantForm.getMultiple());
      constant.setDescription(constantForm.getDescription());
      constant.setParent(parent);

      final Locale locale = LocaleUtils.getCurrentLocale(request);
      final char delim = I18nUtils.getUiMultipleValuesDelimiter(locale);
      final String regExpDelim = "\\s*" + delim + "\\s*";
      constant.setValue(GetConstantAction.getTypedObjectsFromString(constantForm, serviceContext, regExpDelim, TypedVariableView.TEMPLATE));

      // A constant without an id is new and is created with the UNIQUE_FOR_TYPE mode.
      if(constant.getId() == null) {
        contentService.create(constant, ContentConstants.UNIQUE_FOR_TYPE);
        addMessage(request, new ActionMessage("success.create.constant", constant.getName()));
      }
      else {
        // The new version is written under the old parent. A change of folder is applied
        // afterwards by move, followed by SystemRulesHelper's matching move and a refresh of the
        // old folder's hierarchy.
        Long newParent = constant.getParent();
        Long oldParent = constantForm.getOldParent();
        constant.setParent(oldParent);
        contentService.createVersion(constant, ContentConstants.UNIQUE_FOR_TYPE);
        if(!newParent.equals(oldParent)) {
          contentService.move(constant.getId(), newParent);
          SystemRulesHelper.maybeMoveSystemRules(oldParent, newParent, new Content[] {constant}, contentService, serviceContext);
          constant.setParent(newParent);
          HierarchyUtil.refreshContentHierarchies(request.getSession(), oldParent, constant.getType());
        }
        addMessage(request, new ActionMessage("success.save.constant", constant.getName()));
      }

    } catch (InsufficientNameUniquenessException inue) {
      // A name clash or a missing folder permission returns to the edit form with a field error;
      // any other exception is logged and sent to the error forward.
      addError(request, "name", new ActionError("error.save.rule.namenotunique"));
      return mapping.findForward(FORWARD_EDIT);

    } catch (PrivilegeException pe) {
      addError(request, "parent", new ActionError("error.save.rule.folderpermissions"));
      return mapping.findForward(FORWARD_EDIT);

    } catch (Exception e) {
      LOG.error(e,e);
      return mapping.findForward("error");

    }

    // Refreshes the hierarchy of the constant's current folder, then sets that folder as both the
    // request id and constantFolder for the success view.
    HierarchyUtil.refreshContentHierarchies(request.getSession(), constant.getParent(), constant.getType());
    request.setAttribute("updateHierarchy", Boolean.TRUE);
    request.setAttribute("constantFolder", constant.getParent());
		request.setAttribute("id", constant.getParent());
		return mapping.findForward("success");
	}
}
