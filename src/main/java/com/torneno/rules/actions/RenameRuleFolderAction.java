package com.torneno.rules.actions;

import com.torneno.ac.CollaborationConstants;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.content.util.ContentUtils;
import com.torneno.km.forms.ContentPropertiesForm;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Edits the name and description of a rules folder. POST only.
 */
@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class RenameRuleFolderAction
extends BaseUpdateAction
{
  private static final Logger LOG = Logger.getLogger(RenameRuleFolderAction.class);

  /**
   * Validates the fields set on the form.
   * @param mapping      The ActionMapping instance for getting ActionForward
   * @param actionForm   The ActionForm that contains the form fields.
   * @param request      The HttpServletRequest
   * @return An ActionErrors instance containing the errors (if any)
   */
  @Override
  protected ActionErrors validate(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, String currentStep) {
    ActionErrors errors = new ActionErrors();
    Map params = decodeParameters(request);

    // The name must arrive as exactly one non-null value of at least the minimum length. A
    // missing, repeated or short value gets the nameTooShort error. Content-name rules are checked
    // only after the length passes, so at most one name error is added.
    String[] names = (String[]) params.get("name");
    if (names != null && names.length == 1 && names[0] != null && names[0].length() >= CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH) {
      if (!ContentUtils.isContentNameValid(names[0])) {
        errors.add("name", new ActionError("error.browse.createfolder.nameInvalid"));
      }
    } else {
      errors.add("name", new ActionError("error.browse.createfolder.nameTooShort", "" + CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH));
    }

    return errors;
  }

  /**
   * @param mapping      the ActionMapping utilized to select this action
   * @param actionForm   the ActionForm we are processing (if any)
   * @param request      the HttpServletRequest we are processing
   * @param response     the HttpServletResponse we are creating
   * @return the ActionForward to which control should be passed
   */
  @Override
  public ActionForward prepare(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    // Get context for services
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);

    // Pull data for populating form
    ContentPropertiesForm form = (ContentPropertiesForm) actionForm;
    Long folderId = form.getFolderId();
    try {
      // The current version is localized before its name and description are copied into the form.
      Folder folder = (Folder) cs.getVersion(folderId, ContentConstants.VERSION_CURRENT);
      cs.localize(folder);
      form.setFolderId(folder.getId());
      form.setContent(folder);
      form.setName(folder.getName());
      form.setDescription(folder.getDescription());
      int accessLevel = cs.getAccessLevel(folder.getId(), ContentConstants.TYPE_FOLDER);
      form.setCanModify(accessLevel == 3 && !folder.visibilityContains(4));
    } catch (InvalidContentException e) {
      LOG.debug("The folder with id=" + folderId + " does not exist or has been deleted.");
      addError(request, ErrorCode.VIEW_FOLDER_PROPS_INVALID_FOLDER, new Object[] {});
      // Failures here go to the error forward, unlike main(), which returns to the form.
      return mapping.findForward("error");
    } catch (PrivilegeException e) {
      LOG.debug("User " + sc.getName() + " does not have enough privileges to view the properties of " + " the folder with id=" + folderId);
      addError(request, ErrorCode.VIEW_FOLDER_PROPS_INSUFFICIENT_PRIVILEGES, new Object[] {});
      return mapping.findForward("error");
    } catch (Exception e) {
      LOG.error("An error occurred while retrieving the properties of the folder with id=" + folderId, e);
      addError(request, ErrorCode.VIEW_FOLDER_PROPS, new Object[] {});
      return mapping.findForward("error");
    }
    return mapping.findForward("prepare");
  }

  /**
   * Main entry point of action.  This action handles renaming/changing the description of a folder.
   * @param mapping      the ActionMapping utilized to select this action
   * @param actionForm   the ActionForm we are processing (if any)
   * @param request      the HttpServletRequest we are processing
   * @param response     the HttpServletResponse we are creating
   * @return the ActionForward to which control should be passed
   */
  @Override
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    // Setup services and locals
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);
    ContentPropertiesForm form = (ContentPropertiesForm) actionForm;

    Long folderId = form.getFolderId();
    try {
      Folder folder = (Folder) cs.getVersion(folderId, ContentConstants.VERSION_CURRENT);
      cs.localize(folder);

      // If the name or description changed, perform the update
      List<Integer> fieldList = new ArrayList<Integer>();
      // Only changed fields are sent. When nothing changed, no update is made, but the action
      // still succeeds and refreshes the tree.
      if (!folder.getName().equals(form.getName())) {
        folder.setName(form.getName());
        fieldList.add(ContentConstants.COLUMN_NAME);
      }
      if (!folder.getDescription().equals(form.getDescription())) {
        folder.setDescription(form.getDescription());
        fieldList.add(ContentConstants.COLUMN_DESCRIPTION);
      }
      if (fieldList.size() > 0) {
        // A name that is not unique under the parent surfaces as
        // InsufficientNameUniquenessException and is reported on the name field.
        cs.updateFields(folder, fieldList.toArray(new Integer[fieldList.size()]), ContentConstants.UNIQUE_FOR_PARENT);
      }

      // Propagate the event so we can update the folder tree
      request.setAttribute("updateHierarchy", Boolean.TRUE);
      // Both values are the parent id, so the tree refresh starts from the folder's parent.
      request.setAttribute("rootNodeId", folder.getParent());
      request.setAttribute("parentId", folder.getParent());

      return mapping.findForward("success");
    } catch (InvalidContentException e) {
      // Errors return to the prepare forward so the form is shown again with the message.
      LOG.debug("The folder with id=" + folderId + " does not exist or has been deleted.");
      addError(request, ErrorCode.VIEW_FOLDER_PROPS_INVALID_FOLDER, new Object[] {});
      return mapping.findForward("prepare");
    } catch (PrivilegeException e) {
      LOG.debug("The user " + sc.getName() + " does not have enough privileges to update the properties of " + "the folder with id " + folderId);
      addError(request, ErrorCode.VIEW_FOLDER_PROPS_UPDATE_PRIVILEGES, new Object[] {});
      return mapping.findForward("prepare");
    } catch (InsufficientNameUniquenessException e) {
      LOG.debug("Folder name " + form.getName() + " was not sufficiently unique");
      addError(request, "name", new ActionError("error.browse.createfolder.nameunique", form.getName()));
      return mapping.findForward("prepare");
    } catch (Exception e) {
      LOG.error("An error occurred while updating the properties of the folder with id " + folderId, e);
      addError(request, ErrorCode.VIEW_FOLDER_PROPS_UPDATE, new Object[] {});
      return mapping.findForward("prepare");
    }
  }
}
