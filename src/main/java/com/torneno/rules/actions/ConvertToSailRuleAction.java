/*
 * Handles a request to switch a freeform rule to the interface editor. main loads the requested
 * content version. convertToSailRule checks its type, subtype and inputs and, if needed, saves a
 * new version with preferredEditor set to "interface". populateRequestAttributes then points the
 * success view at the rule's parent folder. Each caught service exception maps to its own error
 * code and the error forward, while an IllegalArgumentException from the precondition checks is
 * not caught and leaves main.
 */
package com.torneno.rules.actions;

import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.common.struts.BaseViewAction;
import com.torneno.content.actions.ContentActionUtils;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.rules.util.SystemRulesHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidOperationException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.ContentExpiredException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.NotLockOwnerException;
import com.torneno.suiteapi.content.exceptions.PendingApprovalException;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.AppianTypeLong;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class ConvertToSailRuleAction extends BaseViewAction {

  private static final String MESSAGE_SUCCESS_CONVERSION = "success.convert.rule";
  private static final Logger LOG = Logger.getLogger(ConvertToSailRuleAction.class.getName());

  /**
   * Type ids that a rule input may not have for conversion; a parameter whose type reference id is
   * in this set makes convertToSailRule throw InvalidOperationException.
   */
  @SuppressWarnings("unchecked")
  protected static final Set<Long> INVALID_INPUT_TYPES =
      Sets.newHashSet(AppianTypeLong.DISCUSSION_THREAD, AppianTypeLong.FORUM, AppianTypeLong.MESSAGE, AppianTypeLong.PAGE, AppianTypeLong.EMAIL_ADDRESS,
          AppianTypeLong.EMAIL_RECIPIENT, AppianTypeLong.COMMUNITY, AppianTypeLong.PROCESS_MODEL, AppianTypeLong.LIST_OF_DISCUSSION_THREAD,
          AppianTypeLong.LIST_OF_FORUM, AppianTypeLong.LIST_OF_MESSAGE, AppianTypeLong.LIST_OF_PAGE, AppianTypeLong.LIST_OF_EMAIL_ADDRESS,
          AppianTypeLong.LIST_OF_EMAIL_RECIPIENT, AppianTypeLong.LIST_OF_COMMUNITY, AppianTypeLong.LIST_OF_PROCESS_MODEL);

   @Override
    public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {

        GenericContentForm genericContentForm = (GenericContentForm) form;
        ServiceContext serviceContext = WebServiceContextFactory.getServiceContext(request);
        // Id and version come from the request or the form via ContentActionUtils; a missing item
        // or version surfaces as InvalidContentException or InvalidVersionException from
        // getVersion.
        Long id = ContentActionUtils.getId(request, genericContentForm);
        Integer version = ContentActionUtils.getVersion(request, genericContentForm);

        try {
          ContentService contentService = ServiceLocator.getContentService(serviceContext);
          Content content = contentService.getVersion(id, version);
          convertToSailRule(content, contentService, serviceContext);
          populateRequestAttributes(content, contentService, request);

          // This is also reached when the rule already used the interface editor and nothing was
          // saved.
          addMessage(request, new ActionMessage(MESSAGE_SUCCESS_CONVERSION));
          return mapping.findForward("success");

        } catch (PrivilegeException e) {
          String username = serviceContext.getName();
          LOG.error("The user " + username + " does not have sufficient privileges to update the content", e);
          addError(request, ErrorCode.CONVERT_TO_SAIL_RULE_INSUFFICIENT_PRIVILEGES);
        } catch (InvalidContentException e) {
          LOG.error("The content does not exist or has been deleted.", e);
          addError(request, ErrorCode.CONVERT_TO_SAIL_RULE_INVALID_ID);
        } catch (InvalidVersionException e) {
          LOG.error("The content version does not exist.", e);
          addError(request, ErrorCode.CONVERT_TO_SAIL_RULE_INVALID_VERSION);
        } catch (InvalidOperationException e) {
          LOG.error("The item cannot be converted due to a rule input of an invalid type.", e);
          addError(request, ErrorCode.CONVERT_TO_SAIL_RULE_INVALID_RULE_INPUT);
        } catch (NotLockOwnerException | PendingApprovalException | ContentExpiredException
            | StorageLimitException | InsufficientNameUniquenessException e) {
          LOG.error("An error occurred when attempting to convert.", e);
          addError(request, ErrorCode.CONVERT_TO_SAIL_RULE_INSUFFICIENT_GENERIC);
        }
        // Every caught exception falls through to here after it is logged and its error is added.
        return mapping.findForward("error");
     }

    /**
     * Package-visible static method for tests; it rejects anything other than a freeform rule
     * before it looks at the inputs.
     */
    @VisibleForTesting
    static void convertToSailRule(Content content, ContentService contentService, ServiceContext serviceContext) throws PrivilegeException,
        InvalidContentException, NotLockOwnerException, PendingApprovalException, ContentExpiredException, StorageLimitException,
        InsufficientNameUniquenessException, InvalidOperationException {
      // Only content of the expected rule type and subtype can be converted.
      Preconditions.checkArgument(content.getType().intValue() == ContentConstants.TYPE_RULE, "Unexpected type: %s", content.getType());
      Preconditions.checkArgument(content.getSubtype().intValue() == ContentConstants.SUBTYPE_RULE_FREEFORM, "Unexpected subtype: %s", content.getSubtype());

      Map<String, Object> attr = content.getAttributes();
      // Inputs are stored in the attribute map under "parameters"; a rule without that attribute
      // skips the input check.
      NamedTypedValue[] params = (NamedTypedValue[]) attr.get("parameters");
      if (params != null) {
        for (NamedTypedValue param : params) {
          if (INVALID_INPUT_TYPES.contains(param.getTypeRef().getId())) {
            throw new InvalidOperationException();
          }
        }
      }

      // If preferredEditor already holds "interface", no version is written and no export happens,
      // so a repeated conversion changes nothing.
      boolean alreadySAILRule = "interface".equals(attr.get("preferredEditor"));
      if(!alreadySAILRule) {
        attr.put("preferredEditor", "interface");
        content.setAttributes(attr);
        // Saves the changed attribute map as a new version of the same content id.
        contentService.createVersion(content, ContentConstants.UNIQUE_FOR_TYPE_AND_SUBTYPE_LATEST_VERSION);
        Long ruleId = content.getId();
        // After the save, the rule id is passed to SystemRulesHelper, which may export it as a
        // system rule.
        SystemRulesHelper.maybeExportSystemRule(serviceContext, ruleId);
      }
    }

    /**
     * Sets the request id to the rule's parent folder and the version to current, so the success
     * view shows the folder. Also refreshes the session's content hierarchies for that folder and
     * content type.
     */
    private static void populateRequestAttributes(Content content, ContentService contentService, HttpServletRequest request) {
        HttpSession session = request.getSession();
        Long parent = content.getParent();
        int contentType = content.getType();

        request.setAttribute("id", parent);
        request.setAttribute("version", ContentConstants.VERSION_CURRENT);

        HierarchyUtil.refreshContentHierarchies(session, parent, contentType);
    }
}
