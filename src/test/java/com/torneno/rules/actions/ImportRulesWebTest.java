/*
 * Uploads rule files to the import pages of the running web app and checks both the page returned
 * and the content the import leaves behind. send writes a multipart body by hand, upload points it
 * at the check page, and constant and freeform supply one-rule XML files. folder makes a target
 * folder under the rules root and can put the designer among its authors. The tests cover XML and
 * ZIP imports, refused forms and files, name and version conflicts for each user, the rules root,
 * and the list of rules shown on a constant's page.
 */
package com.torneno.rules.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torneno.rules.WebTestServer;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.FreeformRule;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Rule import through the project's web.xml and struts-config.xml, with multipart uploads. */
public class ImportRulesWebTest extends WebTestServer {

  /** "status page" of a GET of the path, or of uploading the file into the folder (when given), as the user. */
  private static String send(String user, String path, Long folder, String fileName, byte[] file) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
    signIn(c, user);
    // Without a file the request stays a plain GET of the path, and folder and fileName are
    // ignored.
    if (file != null) {
      // Every part starts with "--XyZ" and the body ends with "--XyZ--"; the file bytes must not
      // contain that line, or the server would split the upload there.
      c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
      c.setDoOutput(true);
      String part = "--XyZ\r\nContent-Disposition: form-data; name=\"";
      // Three parts in this order: folderId, launch set to "folder", and fileInput carrying the
      // file name; the file part sends no Content-Type of its own.
      String head = part + "folderId\"\r\n\r\n" + folder + "\r\n" + part + "launch\"\r\n\r\nfolder\r\n" + part
          + "fileInput\"; filename=\"" + fileName + "\"\r\n\r\n";
      c.getOutputStream().write(head.getBytes(StandardCharsets.UTF_8));
      // The bytes go in unchanged, so a zip can be sent as well as XML.
      c.getOutputStream().write(file);
      c.getOutputStream().write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
    }
    return read(c);
  }

  private static String upload(String user, Long folder, String fileName, byte[] file) throws Exception {
    return send(user, "/rules/ImportRulesCheck.do", folder, fileName, file);
  }

  private static byte[] constant(String name, String uuid) {
    // One constant with the value 25; name and uuid are pasted in without XML escaping, so they
    // must not hold markup characters.
    return ("<rules><rule><subtype>0</subtype><uuid>" + uuid + "</uuid><name>" + name + "</name><returnType>1</returnType>"
        + "<multiple>0</multiple><value type=\"int\">25</value></rule></rules>").getBytes(StandardCharsets.UTF_8);
  }

  private static byte[] freeform(String name, String uuid, String definition) {
    // One expression rule with the single input "a"; the definition is pasted in without escaping,
    // so "<" or "&" in it would break the XML.
    return ("<rules><rule><subtype>1</subtype><uuid>" + uuid + "</uuid><name>" + name + "</name><definition>" + definition
        + "</definition><params><param><name>a</name><instanceType>2</instanceType></param></params></rule></rules>").getBytes(StandardCharsets.UTF_8);
  }

  private static Long folder(String name, boolean designerAuthor) throws Exception {
    Long id = folder(name);
    if (designerAuthor) {
      ContentRoleMap rm = new ContentRoleMap();
      rm.setSecurity(Integer.valueOf(6));
      // Puts the designer among the folder's authors; the version-conflict test needs this so the
      // designer's first import succeeds.
      rm.setActorsInRole("authors", "users", new String[] {"designer"});
      cs.setRoleMap(id, rm, false);
    }
    return id;
  }

  @Test
  public void xmlConstantImportsIntoFolder() throws Exception {
    Long folder = folder("ImpXml", false);
    assertHas(upload("administrator", folder, "c.xml", constant("IMP_LIMIT", "imp-1")), "200 ", "The rules were imported.");
    Constant c = (Constant) cs.getContent(cs.getIdByPath(folder, "IMP_LIMIT"));
    assertEquals("imp-1", c.getUuid());
    assertEquals(Long.valueOf(25), c.getValue());
    // Loading the import page again by GET after the import must still answer 200.
    assertHas(send("administrator", "/rules/ImportRules.do?folderId=" + folder, null, null, null), "200 ");  // a refresh
  }

  @Test
  public void zipKeepsNestedFolders() throws Exception {
    Long folder = folder("ImpZip", false);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(bytes);
    // A directory entry is given for Pricing but none for Pricing/Tax, so the Tax folder has to be
    // made from the file's path alone.
    zip.putNextEntry(new ZipEntry("Pricing/"));
    zip.putNextEntry(new ZipEntry("Pricing/c.xml"));
    // The non-ASCII letter in the name has to survive the upload, the zip and the XML reading.
    zip.write(constant("IMP_RABATT_ü", "imp-2"));
    zip.putNextEntry(new ZipEntry("Pricing/Tax/r.xml"));
    zip.write(freeform("impWithTax", "imp-11", "=ri!a * 1.2"));
    // close writes the zip's central directory; without it the bytes would not read as a zip.
    zip.close();
    // The extension is upper case, so the .zip check must ignore case.
    assertHas(upload("administrator", folder, "rules.ZIP", bytes.toByteArray()), "The rules were imported.");
    assertEquals("IMP_RABATT_ü", cs.getContent(cs.getIdByPath(folder, "Pricing/IMP_RABATT_ü")).getName());
    FreeformRule rule = (FreeformRule) cs.getContent(cs.getIdByPath(folder, "Pricing/Tax/impWithTax"));
    assertEquals("=ri!a * 1.2", rule.getDefinition());
    assertEquals("a", rule.getParams()[0].getName());
  }

  @Test
  public void formAndBadFilesRefusedOnIt() throws Exception {
    Long folder = folder("ImpBad", false);
    String form = "/rules/ImportRulesCheck.do?folderId=" + folder + "&launch=";
    // launch=leftnav gives a form with a text field for the folder id; launch=folder gives a
    // hidden field and names the folder with its id.
    assertHas(send("designer", form + "leftnav", null, null, null), "value=\"leftnav\"", "type=\"text\" name=\"folderId\"");
    assertHas(send("designer", form + "folder", null, null, null), "Into folder ImpBad (" + folder + ")", "type=\"hidden\" name=\"folderId\"");
    // A .txt name and a name with no extension are both refused with the same message, and the
    // form is shown again.
    assertHas(upload("administrator", folder, "c.txt", constant("IMP_TXT", "imp-3")), "Choose an .xml or a .zip file.", "<h1>Import rules");
    assertHas(upload("administrator", folder, "rules", constant("IMP_TXT", "imp-3")), "Choose an .xml or a .zip file.");
    assertHas(upload("administrator", folder, "c.xml", "not xml".getBytes(StandardCharsets.UTF_8)), "could not be read as rules");
    assertHas(upload("administrator", folder, "c.xml", constant("bad name", "imp-4")), "The rule bad name is not valid.");
    // An id 100000 above the rules root stands for a folder that does not exist.
    assertHas(upload("administrator", root + 100000, "c.xml", constant("IMP_NOFOLDER", "imp-5")), "Choose a rules folder that exists");
  }

  @Test
  public void functionNameOverwritesForAdministratorOnly() throws Exception {
    Long folder = folder("ImpFn", false);
    // "sum" is also an expression function's name: the designer gets a name conflict, while the
    // administrator gets a message about replacing the function of that name.
    assertHas(upload("designer", folder, "c.xml", constant("sum", "imp-6")), "Name conflicts", "<li>sum</li>");
    assertHas(upload("administrator", folder, "c.xml", constant("sum", "imp-6")), "replace expression functions of the same name: sum");
  }

  @Test
  public void sameFileTwiceIsVersionConflictForDesignerAndNewVersionForAdministrator() throws Exception {
    Long folder = folder("ImpTwice", true);
    assertHas(upload("designer", folder, "c.xml", constant("IMP_TWICE", "imp-7")), "The rules were imported.");
    // The same uuid imported a second time is a version conflict for the designer.
    assertHas(upload("designer", folder, "c.xml", constant("IMP_TWICE", "imp-7")), "The rule cannot be imported", "Version conflicts", "<li>IMP_TWICE</li>");
    assertHas(upload("administrator", folder, "c.xml", constant("IMP_TWICE", "imp-7")), "The rules were imported.");
    // The administrator's second import of the same uuid adds a version instead, making the
    // current version 2.
    assertEquals(Integer.valueOf(2), cs.getContent(cs.getIdByPath(folder, "IMP_TWICE")).getVersionId());
    // The same name under a different uuid is a name conflict even for the administrator.
    assertHas(upload("administrator", folder, "c.xml", constant("IMP_TWICE", "imp-9")), "Name conflicts", "<li>IMP_TWICE</li>");
  }

  @Test
  public void ruleInRulesRootIsPrivilegeConflict() throws Exception {
    // Even the administrator gets a permission conflict for a rule put straight into the rules
    // root.
    assertHas(upload("administrator", root, "c.xml", constant("IMP_ROOT", "imp-8")), "No permission", "<li>IMP_ROOT</li>");
  }

  @Test
  public void reimportedRuleIsWhatItsConstantPageLists() throws Exception {
    Long folder = folder("ImpRefresh", false);
    upload("administrator", folder, "c.xml", constant("IMP_TAX", "imp-12"));
    String tax = "" + cs.getIdByPath(folder, "IMP_TAX");
    byte[] first = freeform("impNet", "imp-13", "=ri!a / (1 + cons!IMP_TAX)");
    upload("administrator", folder, "r.xml", first);
    // The constant's page lists impNet because the first definition refers to cons!IMP_TAX.
    assertHas(call("administrator", "GET", "/rules/GetConstant.do", "id", tax), "<li>impNet (");
    assertHas(upload("administrator", folder, "r.xml", freeform("impNet", "imp-13", "=ri!a / 1.25")), "The rules were imported.");
    // Reimporting impNet with a definition free of the constant must drop it from that list.
    assertFalse(call("administrator", "GET", "/rules/GetConstant.do", "id", tax).contains("<li>impNet ("));
    upload("administrator", folder, "r.xml", first);
    // Importing the first file again must bring it back, so each import refreshes the references.
    assertHas(call("administrator", "GET", "/rules/GetConstant.do", "id", tax), "<li>impNet (");
  }
}
