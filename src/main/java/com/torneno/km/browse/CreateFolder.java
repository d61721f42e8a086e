/*
 * Creates a folder from a posted form in a Struts action. It checks the posted name, builds a
 * folder of the class the subclass names through reflection, and creates it in the content service
 * under the parent id the subclass gives. On success it forwards with request attributes that tell
 * the page to refresh the parent's tree. A name clash or a missing privilege adds an error and
 * redisplays the form through prepare; any other failure is logged and forwards to error.
 */
package com.torneno.km.browse;

import com.torneno.ac.CollaborationConstants;
import com.torneno.asi.components.hierarchy.HierarchyUtil;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.content.util.ContentUtils;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Creates a folder with the posted "name" and "description" under the folder that
 * {@link #getId} gives. The folder is of the class named by {@link #getType}, by default
 * {@link #getFolderClass}. A GET shows the mapping's input page.
 */
public abstract class CreateFolder extends BaseUpdateAction {

  private static final Logger LOG = Logger.getLogger(CreateFolder.class);

  /** The id of the folder to create the new folder in. */
  protected abstract Long getId(HttpServletRequest request);

  /** The class of the new folder, when {@link #getType} is not overridden. */
  protected Class getFolderClass() {
    return Folder.class;
  }

  /** The class name of the new folder. */
  protected String getType(HttpServletRequest request) {
    return getFolderClass().getName();
  }

  @Override
  protected ActionErrors validate(ActionMapping mapping, ActionForm form, HttpServletRequest request, String currentStep) {
    ActionErrors errors = new ActionErrors();
    String name = request.getParameter("name");
    // Length is checked after trimming, so a name made only of spaces counts as empty; the minimum
    // length is passed as the message argument.
    if (name == null || name.trim().length() < CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH) {
      errors.add("name", new ActionError("error.browse.createfolder.nameTooShort", "" + CollaborationConstants.MINIMUM_DOCUMENT_NAME_LENGTH));
    } else if (!ContentUtils.isContentNameValid(name.trim())) {
      errors.add("name", new ActionError("error.browse.createfolder.nameInvalid"));
    }
    return errors;
  }

  @Override
  public ActionForward main(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    // Trimmed the same way as in validate, so the stored name is the one that was checked.
    String name = request.getParameter("name").trim();
    String description = request.getParameter("description");
    try {
      ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
      ContentService cs = ServiceLocator.getContentService(sc);
      Long parentId = getId(request);

      // The class named by getType needs a no-argument constructor and must be a Content;
      // otherwise the exception reaches the generic catch and forwards to error.
      Content folder = (Content) Class.forName(getType(request)).getDeclaredConstructor().newInstance();
      folder.setName(name);
      folder.setDescription(description == null ? "" : description);
      folder.setParent(parentId);
      // UNIQUE_FOR_PARENT makes a name already used under the same parent fail with
      // InsufficientNameUniquenessException, which is handled below.
      Long id = cs.create(folder, ContentConstants.UNIQUE_FOR_PARENT);

      HierarchyUtil.refreshContentHierarchies(request.getSession(), parentId, folder.getType());
      // These attributes let the success page refresh the tree at the parent and point to the new
      // folder's id.
      request.setAttribute("updateHierarchy", Boolean.TRUE);
      request.setAttribute("rootNodeId", parentId);
      request.setAttribute("id", id);
      return mapping.findForward("success");
    } catch (InsufficientNameUniquenessException e) {
      addError(request, "name", new ActionError("error.browse.createfolder.nameunique", name));
    } catch (PrivilegeException e) {
      addError(request, new ActionError("error.browse.createfolder.privileges"));
    } catch (Exception e) {
      LOG.error("Could not create the folder " + name, e);
      return mapping.findForward("error");
    }
    // Reached only after a name clash or a privilege error, to show the input page again with the
    // added error.
    return prepare(mapping, form, request, response);
  }
}
