/*
 * Checks an uploaded rules file in two steps before it is imported. validate reads one .xml rule
 * or a .zip of rule XML entries into Content objects, rejects bad constants and freeform rules,
 * and stores the list in the session under IMPORT_RULES. For zip uploads, createFolders also
 * queues a RulesFolder for every missing parent path and records each path in a map stored under
 * IMPORT_RULES_FOLDERS. main reads both back from the session and asks the content service to
 * classify each rule. It then moves conflicting rules out of the stored list into permission, name
 * and uuid groups, so it relies on an earlier successful validate in the same session.
 */
package com.torneno.rules.actions;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.common.struts.BaseUpdateAction;
import com.torneno.common.struts.SupportedHttpMethods;
import com.torneno.process.expression.ExpressionFunctionsConfig;
import com.torneno.rules.RulesConfig;
import com.torneno.rules.forms.ImportRuleForm;
import com.torneno.rules.util.RuleSerializer;
import com.torneno.rules.util.RuleValidation;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentAccess;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.rules.Rule;
import com.torneno.suiteapi.rules.RulesFolder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

@SupportedHttpMethods(SupportedHttpMethods.Method.POST)
public class ImportRulesCheckAction extends BaseUpdateAction
{
  private static final Logger LOG = Logger.getLogger(ImportRulesCheckAction.class.getName());
  private static final String FORWARD_CONFLICTS = "conflicts";
  /**
   * Session keys shared with the pages and actions that follow this check: the rule/folder list,
   * the function names an admin import will overwrite, and the zip folder-path map.
   */
  protected static final String IMPORT_RULES = "importRules";
  protected static final String OVERWRITTEN_FUNCTIONS = "overwrittenFunctions";
  protected static final String IMPORT_RULES_FOLDERS = "importRuleFolderIdMap";
  private static final String ZIP_EXT = ".zip";
  private static final String XML_EXT = ".xml";

  /**
   * Main entry point of action. Displays the form from which the XML file for upload will be selected.
   *
   * @param mapping
   *          the ActionMapping utilized to select this action
   * @param actionForm
   *          the ActionForm representing the form submitted by the user
   * @param request
   *          the HttpServletRequest we are processing
   * @param response
   *          the HttpServletResponse we are creating
   * @return the ActionForward to which control should be passed
   */
  protected ActionForward prepare(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    ImportRuleForm form = (ImportRuleForm) actionForm;
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);

    // A launch value of leftnav hides the parent folder link and any other value shows it. With no
    // launch parameter the attribute is left unset.
    if (request.getParameter("launch") != null) {
      if (request.getParameter("launch").equals("leftnav")) {
        request.setAttribute("hasParentFolder", Boolean.FALSE);
      } else {
        request.setAttribute("hasParentFolder", Boolean.TRUE);
      }
    }

    // If the folder lookup fails, the form still renders, just without folderName and folderId.
    try {
      String folderName = cs.getContent(form.getFolderId()).getName();
      request.setAttribute("folderName", folderName);
      request.setAttribute("folderId", form.getFolderId());
    }
    catch (Exception e) {
      /* ignore */
    }

    return mapping.findForward("prepare");
  }

  /**
   * Validates the fields set on the form.
   *
   * @param mapping
   *          The <code>ActionMapping</code> instance for getting <code>ActionForward</code>
   * @param actionForm
   *          The <code>ActionForm</code> that contains the form fields.
   * @param request
   *          The <code>HttpServletRequest</code>
   * @return An <code>ActionErrors</code> instance containing the errors (if any)
   */
  public ActionErrors validate(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, String currentStep) {
    ActionErrors errors = new ActionErrors();

    ImportRuleForm form = (ImportRuleForm) actionForm;
    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);

    // Here launch is read without a presence check, unlike in prepare.
    if (request.getParameter("launch").equals("leftnav")) {
      request.setAttribute("hasParentFolder", Boolean.FALSE);
    } else {
      request.setAttribute("hasParentFolder", Boolean.TRUE);
    }
    String folderName = "";

    // An unknown folder is reported, but parsing still goes ahead with an empty folderName, so
    // file errors can be reported in the same pass.
    try {
      folderName = cs.getContent(form.getFolderId()).getName();
    }
    catch (Exception e) {
      errors.add("folderId", new ActionError("error.import.rule.invalidfolder"));
    }

    // The extension keeps its dot and is compared case-insensitively, so "rules.ZIP" gives ".ZIP"
    // and is read as a zip. A name without a dot has no extension.
    String fName = form.getFileInput().getFileName();
    // The extension keeps its dot: "a.b.XML" gives ".XML", which matches XML_EXT because the
    // comparison ignores case.
    String ext = fName.lastIndexOf(".") < 0 ? "" : fName.substring(fName.lastIndexOf("."));

    ArrayList rules = null;
    // Parse failures are only logged; rules stays null and is reported below as an invalid file.
    try {
      if (ZIP_EXT.equalsIgnoreCase(ext)) {
        rules = unzipRules(form.getFileInput(), form.getFolderId(), folderName, cs, request.getSession());
      }
      else if (XML_EXT.equalsIgnoreCase(ext)) {
        rules = readXml(form.getFileInput(), form.getFolderId(), folderName);
      }
      else {
        errors.add("fileInput", new ActionError("error.import.rule.invalidfiletype"));
        // Returning early skips parsing and leaves the session untouched.
        return errors;
      }
    }
    catch (Exception e) {
      LOG.warn(e,e);
    }

    if (rules == null || rules.size() == 0) {
      errors.add("fileInput", new ActionError("error.import.rule.invalidfile"));
    }
    else {
      boolean validRules = true;
      String ruleName = null;
      // Stops at the first bad rule, so only that name is reported. A constant fails on a null
      // value or an invalid name, and a freeform rule fails if ContentAccess.validate returns any
      // entry. Queued folders and other subtypes pass unchecked.
      for (int i = 0; i < rules.size(); i++) {
        Content c = (Content) rules.get(i);
        if (c.getType().intValue() == ContentConstants.TYPE_RULE) {
          if (c.getSubtype().intValue() == ContentConstants.SUBTYPE_RULE_CONSTANT) {
            if (((Constant) c).getValue() == null || !RuleValidation.isValidName(c.getName())) {
              validRules = false;
              ruleName = c.getName();
              break;
            }
          }
          else if (c.getSubtype().intValue() == ContentConstants.SUBTYPE_RULE_FREEFORM) {
            HashMap errMap = ContentAccess.validate((FreeformRule) c, request.getSession(), false);
            if (errMap.size() > 0) {
              ruleName = c.getName();
              validRules = false;
              break;
            }
          }
        }
      }
      if (!validRules) {
          errors.add("fileInput", new ActionError("error.import.rule.invalidrule", ruleName));
      }
    }

    // The list is stored only on full success, so a failed upload leaves any earlier list in the
    // session as it was.
    if (errors.size() == 0) {
      request.getSession().setAttribute(IMPORT_RULES, rules);
    }

    return errors;
  }

  /**
   * Processes the incoming request and interrogates the data included in the <code>ActionForm</code> instance, then returns an <code>ActionForward</code> that
   * directs the application server on to the next view.
   *
   * @param mapping
   *          the ActionMapping which when coupled with the return string -- <code>success</code>, <code>conflicts</code> or <code>error</code> -- will direct the application server onto the next appropriate JSP
   * @param actionForm
   *          the ActionForm which represents the user's form data
   * @param request
   *          the HttpServletRequest
   * @param response
   *          the HttpServletResponse
   * @return the ActionForward which redirects the application server on to the appropriate JSP
   */
  public ActionForward main(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    ImportRuleForm form = (ImportRuleForm) actionForm;

    ServiceContext sc = WebServiceContextFactory.getServiceContext(request);
    ContentService cs = ServiceLocator.getContentService(sc);

    // This is the session list object itself, so the removals below change what later steps read
    // from IMPORT_RULES.
    ArrayList contentArray = (ArrayList) request.getSession().getAttribute(IMPORT_RULES);
    HashMap folderIdMap = (HashMap) request.getSession().getAttribute(IMPORT_RULES_FOLDERS);

    ArrayList overwrittenFunctions = new ArrayList();
    ArrayList ruleArray = new ArrayList();
    ArrayList tempParent = new ArrayList();

    // Only rule entries are checked; entries of any other type stay in contentArray unchecked.
    Iterator iter = contentArray.iterator();
    while (iter.hasNext()) {
      Content c = (Content) iter.next();
      if (c.getType().intValue() == ContentConstants.TYPE_RULE) {
        // A rule under a folder that does not exist yet has a null parent. It is given the nearest
        // existing ancestor only for importValidate and is remembered in tempParent so its parent
        // can be cleared again afterwards.
        if (c.getParent() == null) {
          Long parentId = getClosestParentId(c.getParentName(), folderIdMap, form.getFolderId());
          c.setParent(parentId);
          tempParent.add(c);
        }
        ruleArray.add(c);
      }
    }

    Rule[] rules = (Rule[]) ruleArray.toArray(new Rule[0]);
    try {
      Integer[] importCodes = cs.importValidate(rules);

      // Restores the null parents, so the stored rules go on pointing only at the folders queued
      // for creation.
      for (int i = 0; i < tempParent.size(); i++) {
        ((Content)tempParent.get(i)).setParent(null);
      }

      ArrayList privConflict = new ArrayList();
      ArrayList nameConflict = new ArrayList();
      ArrayList uuidConflict = new ArrayList();

      RulesConfig rc = ConfigObjectRepository.getConfigObject(RulesConfig.class);
      Long rulesRoot = rc.getRulesRootId();
      ExpressionFunctionsConfig efc = ConfigObjectRepository.getConfigObject(ExpressionFunctionsConfig.class);
      List<String> existingNames = efc.getFunctionNames();
      ArrayList uuids = new ArrayList();
      // importCodes lines up with rules by index. Codes 1 and 2 mean a name conflict, 3 a uuid
      // conflict and 4 a permission conflict. Code 5 counts as a uuid conflict only for a rule
      // with no parent. Any other code passes.
      for (int i = 0; i < importCodes.length; i++) {
        int curCode = importCodes[i].intValue();
        Rule rule = rules[i];
        // A name that matches an expression function lets a system admin overwrite it, recording
        // the name for the next step. For anyone else it becomes a name conflict. A new name is
        // appended to existingNames, so later rules in this loop are checked against it too.
        if (RuleValidation.isExistingFunctionName(existingNames, rule.getName())) {
          Boolean isAdmin = (Boolean) request.getSession().getAttribute("isSystemAdmin");
          if (isAdmin) {
            overwrittenFunctions.add(rule.getName());
          } else {
            curCode = 1;
          }
        } else {
          existingNames.add(rule.getName());
        }

        // A uuid already seen in this upload overrides the earlier code. Later checks win, so a
        // duplicate placed at the rules root ends up as code 4.
        if (uuids.contains(rule.getUuid())) {
          curCode = 3;
        } else if (rule.getUuid() != null) {
          uuids.add(rule.getUuid());
        }

        // If the rule is at the top level of the rules folder, we treat as a permission conflict
        if (rulesRoot.equals(rule.getParent())) {
          curCode = 4;
        }

        // Each conflicting rule is taken out of contentArray; rules with any code not listed stay
        // in the list to be imported.
        switch (curCode) {
          case 1: 
          case 2: 
            nameConflict.add(rule);
            contentArray.remove(rule);
            break;

          case 3: 
            uuidConflict.add(rule);
            contentArray.remove(rule);
            break;

          case 4: 
            privConflict.add(rule);
            contentArray.remove(rule);
            break;

          case 5: 
            if (rule.getParent() == null) {
              uuidConflict.add(rule);
              contentArray.remove(rule);
            }
            break;
        }

      }

      // Stored even when empty, so no earlier upload's list survives.
      request.getSession().setAttribute(OVERWRITTEN_FUNCTIONS, overwrittenFunctions);

      if (privConflict.size() > 0 || nameConflict.size() > 0 || uuidConflict.size() > 0) {
        // rules.length counts only rules, not queued folders, so a zip holding one rule in a new
        // folder still sets singleRule.
        if (rules.length == 1) {
          request.setAttribute("singleRule", Boolean.TRUE);
        }
        request.setAttribute("privErr", privConflict);
        request.setAttribute("uniqErr", nameConflict);
        request.setAttribute("versErr", uuidConflict);
        request.setAttribute("folderId", form.getFolderId());

        return mapping.findForward(FORWARD_CONFLICTS);
      }

      return mapping.findForward("success");
    }
    catch (Exception e) {
      LOG.error(e,e);
    }

    return mapping.findForward("error");
  }

  /**
   * Walks up the path until a segment maps to a real folder id. Absent paths and -1 (a folder
   * queued for creation) are skipped. For example, with map {"D/a": 42, "D/a/b": -1}, "D/a/b/c"
   * gives 42. The destination name itself is never in the map, so a path with no slash left
   * returns top.
   */
  private Long getClosestParentId(String path, HashMap map, Long top) {
    Long id = (Long) map.get(path);
    if (id == null || id.intValue() == -1) {
      int index = path.lastIndexOf("/");
      if (index < 0) {
        return top;
      } else {
        return getClosestParentId(path.substring(0,index), map, top);
      }
    } else {
      return (Long) map.get(path);
    }
  }

  /**
   * Returns root for the destination itself, a real id for an existing folder, and null for a
   * folder that is only queued. A failed lookup counts as missing. The method then recurses on the
   * parent path before adding the new RulesFolder, so parents always come before children in
   * ruleList. A parent that is also new gives a null parent id, resolved by name through
   * parentName.
   */
  private Long createFolders(String path, HashMap map, ContentService contentService, Long root, String rootName, ArrayList ruleList) {
    if (rootName.equals(path)) {
      return root;
    }

    Long id = (Long) map.get(path);
    if (id == null) {
      try {
        // This strips the root name and its slash: rootName "D" and path "D/a/b" give "a/b" for
        // the lookup.
        String relativePath = path.substring(rootName.length() + 1);
        id = contentService.getIdByPath(root, relativePath);
        map.put(path, id);
      } catch (Exception e) {
        int nameIndex = path.lastIndexOf("/");
        String name = path.substring(nameIndex + 1);
        String parentName = path.substring(0, nameIndex);
        Long parentId = createFolders(parentName, map, contentService, root, rootName, ruleList);
        RulesFolder newFolder = new RulesFolder();
        newFolder.setName(name);
        newFolder.setParent(parentId);
        newFolder.setParentName(parentName);

        ruleList.add(newFolder);
        // -1 marks a planned folder, so later entries in the same path neither query the service
        // again nor queue a duplicate.
        map.put(path, new Long(-1));
      }
    } else if (id.intValue() == -1) {
      // This cannot be a valid folder
      return null;
    }

    return id;
  }

  private ArrayList unzipRules(FormFile zipFile, Long dest, String destName, ContentService contentService, HttpSession session) throws Exception {
    ArrayList ret = new ArrayList();

    ZipInputStream zis = new ZipInputStream(zipFile.getInputStream());
    try {
      ZipEntry ze = null;
      HashMap folderIdMap = new HashMap();
      while ((ze = zis.getNextEntry()) != null) {
        // Prefixing with the destination name makes every path absolute within the import. A
        // directory entry "x/" becomes "D/x", whose parent is "D".
        String fullName = destName + "/" + ze.getName();
        if (fullName.endsWith("/")) {
          fullName = fullName.substring(0, fullName.length() - 1);
        }
        int nameIndex = fullName.lastIndexOf("/");
        String parentName = fullName.substring(0, nameIndex);
        // For directory entries this only ensures the parent chain. The directory itself is queued
        // only when some entry lies inside it.
        Long parentId = createFolders(parentName, folderIdMap, contentService, dest, destName, ret);

        if (!ze.isDirectory()) {
          // write the contents to a string and then create the xml rule from that
          StringWriter sw = new StringWriter();
          int ch;
          // The reader is not closed, because that would close the zip stream; read returns -1 at
          // the end of the current entry.
          InputStreamReader entry = new InputStreamReader(zis, "UTF-8");
          while ((ch = entry.read()) != -1) { sw.write(ch); }
          String ruleXml = sw.toString();

          Rule rule = RuleSerializer.deserialize(ruleXml);
          // parentId is null when the folder is still to be created, and main later resolves that
          // through parentName.
          rule.setParent(parentId);
          rule.setParentName(parentName);
          ret.add(rule);
        }
      }
      // The map goes into the session because main needs it to resolve parents for rules in new
      // folders.
      session.setAttribute(IMPORT_RULES_FOLDERS, folderIdMap);
    } finally {
      zis.close();
    }

    return ret;
  }

  private ArrayList readXml(FormFile xmlFile, Long dest, String destName) throws Exception {
    InputStream in = xmlFile.getInputStream();
    InputStreamReader isr = new InputStreamReader(in, "UTF-8");

    try {
      StringWriter sw = new StringWriter();
      int ch;
      while ((ch = isr.read()) != -1) { sw.write(ch); }

      Rule rule = RuleSerializer.deserialize(sw.toString());
      // A null deserialize result makes validate report an invalid file.
      if (rule == null) {
        return null;
      }
  
      // A single XML rule goes straight into the chosen folder, so main never needs the folder map
      // for it.
      rule.setParent(dest);
      rule.setParentName(destName);
      ArrayList rules = new ArrayList();
      rules.add(rule);
 
      return rules;
    } finally {
      in.close();
    }
  }

}
