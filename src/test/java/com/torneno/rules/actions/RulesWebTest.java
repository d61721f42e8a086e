/*
 * Drives the rule, constant and folder pages of the running web app over HTTP as the administrator
 * and the designer, checking the page text for each success and each refusal. The tests sign in,
 * create and rename folders, add, edit and move constants through a table of refused inputs, and
 * open, preview and convert rules that the rule helper makes directly through the content service.
 * concat joins the parameter lists sent with each post.
 */
package com.torneno.rules.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torneno.rules.WebTestServer;
import com.torneno.rules.query.QueryRule;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.AppianTypeLong;

import org.junit.Test;

/**
 * The rule, constant and folder pages through the project's web.xml and struts-config.xml, on an
 * embedded Jetty with BASIC sign-in.
 */
public class RulesWebTest extends WebTestServer {

  @Test
  public void startsAndSignsIn() throws Exception {
    // A request with no credentials is stopped by the BASIC realm with 401 before any page runs.
    assertTrue(call(null, "GET", "/rules/GetRulesRoot.do").startsWith("401"));
    assertHas(call("designer", "GET", "/rules/GetRulesRoot.do"), "200 ", "Signed in as designer", "Rules root folder: " + root);
  }

  @Test
  public void createsAndRenamesFolders() throws Exception {
    Long folder = folder("Orders");
    // Unlike CreateRulesFolder, this post sends only a name and no parent folder.
    assertHas(call("administrator", "POST", "/rules/CreateRootFolder.do", "name", "Library"), "200 ", "created");
    folder("Billing");
    String rename = "/rules/RenameRuleFolder.do";
    assertHas(call("administrator", "GET", rename, "folderId", "" + folder), "value=\"Orders\"");
    // The three posts that follow are refused for an empty name, a name with a slash, and the name
    // of a sibling folder.
    assertHas(call("administrator", "POST", rename, "folderId", "" + folder, "name", ""), "at least 1 character");
    assertHas(call("administrator", "POST", rename, "folderId", "" + folder, "name", "a/b"), "name is not valid");
    assertHas(call("administrator", "POST", rename, "folderId", "" + folder, "name", "Billing", "description", ""), "already an item named Billing");
    assertHas(call("administrator", "POST", rename, "folderId", "" + folder, "name", "Sales", "description", "d"), "saved", "Named Sales");
    assertTrue(call("administrator", "GET", "/rules/CreateRulesFolder.do").startsWith("200"));
    // The rename page accepts GET and POST only, so PUT is expected to get 405.
    assertTrue(call("administrator", "PUT", rename).startsWith("405"));
  }

  @Test
  public void addsOpensEditsAndMovesConstant() throws Exception {
    Long folder = folder("Limits");
    Long other = folder("Limits2");
    assertHas(call("administrator", "GET", "/rules/GetConstant.do", "parent", "" + folder), "Add a constant", "value=\"" + folder + "\"");
    // The fields every constant post shares; each row below holds the fields of one refused post,
    // with the text expected on the page as its last element.
    String[] form = {"parent", "" + folder, "returnType", "1", "multiple", "0", "typeValueInput", "constantValue"};
    String[][] refused = {
        {"name", "", "constantValue", "5", "Enter a name"},
        {"name", "123", "constantValue", "5", "may not be a number"},
        {"name", "max items", "constantValue", "5", "may only hold letters"},
        {"name", "sum", "constantValue", "5", "used by another rule or by an expression function"},
        {"name", "MAX_ITEMS", "constantValue", "x", "not valid for the chosen type"},
        {"name", "MAX_ITEMS", "constantValue", "5", "parent", "" + root, "other than the rules root"},
        {"name", "MAX_ITEMS", "constantValue", "99999", "returnType", "510", "does not exist or that you may not see"}};
    for (String[] r : refused) {
      // The expected text is cut off and the shared fields appended after the row's. Where a row
      // repeats "parent" or "returnType", both values are sent, the row's first. Example: the
      // first row sends name=, constantValue=5, then parent, returnType=1, multiple=0 and
      // typeValueInput.
      String[] params = concat(java.util.Arrays.copyOf(r, r.length - 1), form);
      assertHas(call("administrator", "POST", "/rules/EditConstant.do", params), "Add a constant", r[r.length - 1]);
    }
    assertHas(call("administrator", "POST", "/rules/EditConstant.do", concat(form, new String[] {"name", "MAX_ITEMS", "constantValue", "5"})),
        "The constant MAX_ITEMS was created", "folder " + folder);
    // Saving refused by the content engine: a name taken by another constant, a folder the designer may only read.
    assertHas(call("administrator", "POST", "/rules/EditConstant.do", concat(form, new String[] {"name", "MAX_ITEMS", "constantValue", "5"})),
        "Add a constant", "already used by another rule");
    assertHas(call("designer", "POST", "/rules/EditConstant.do", concat(form, new String[] {"name", "MIN_ITEMS", "constantValue", "5"})),
        "Add a constant", "permission to save in this folder");
    Long id = cs.getIdByPath(folder, "MAX_ITEMS");
    // The administrator gets an editable value and a Save button, while the designer gets the
    // value as read-only text.
    assertHas(call("administrator", "GET", "/rules/GetConstant.do", "id", "" + id), "Constant MAX_ITEMS (" + id + ")", "value=\"5\"", "Save");
    assertHas(call("designer", "GET", "/rules/GetConstant.do", "id", "" + id), "Constant MAX_ITEMS (" + id + ")", "Value: 5");
    // Sending oldParent with another parent moves the constant, and multiple=1 with "6, 7" makes
    // its value a list, checked as [6, 7] at the end.
    assertHas(call("administrator", "POST", "/rules/EditConstant.do", "id", "" + id, "name", "MAX_ITEMS", "parent", "" + other, "oldParent",
        "" + folder, "returnType", "1", "multiple", "1", "constantValue", "6, 7"), "The constant MAX_ITEMS was saved", "folder " + other);
    // The row comes first here, so its name and returnType are sent before the shared fields; the
    // result is not checked, only the stored date is read back below.
    call("administrator", "POST", "/rules/EditConstant.do", concat(new String[] {"name", "START_DAY", "returnType", "7", "constantValue", "2024-03-05"}, form));
    assertHas(call("administrator", "GET", "/rules/GetConstant.do", "id", "" + cs.getIdByPath(folder, "START_DAY")), "value=\"2024-03-05\"");
    Constant saved = (Constant) cs.getVersion(id, ContentConstants.VERSION_CURRENT);
    assertEquals(other, saved.getParent());
    // The value of a multiple constant is an array, hence the cast before printing it.
    assertEquals("[6, 7]", java.util.Arrays.toString((Object[]) saved.getValue()));
  }

  private static String[] concat(String[] a, String[] b) {
    // copyOf leaves room at the end of a's copy, which arraycopy then fills with b.
    String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }

  private static Long rule(Long folder, String name, Long inputType) throws Exception {
    // The name "orders" alone gets a QueryRule; every other name gets a FreeformRule. Each has one
    // input x of the given type and the definition "=ri!x".
    FreeformRule rule = "orders".equals(name) ? new QueryRule() : new FreeformRule();
    rule.setName(name);
    rule.setParent(folder);
    rule.setDefinition("=ri!x");
    rule.setParams(new NamedTypedValue[] {new NamedTypedValue("x", inputType)});
    return cs.create(rule, ContentConstants.UNIQUE_FOR_TYPE);
  }

  @Test
  public void opensPreviewsAndConvertsRules() throws Exception {
    Long folder = folder("Exprs");
    assertHas(call("administrator", "GET", "/rules/GetFreeformRule.do", "parent", "" + folder), "New expression rule", "Folder: " + folder);
    Long id = rule(folder, "double", AppianTypeLong.INTEGER);
    assertHas(call("designer", "GET", "/rules/GetFreeformRule.do", "id", "" + id), "in the expression editor", "Folder: " + folder);
    // The preview lists each input with its type and whether it is required, and the rule's output
    // type.
    assertHas(call("designer", "GET", "/rules/PreviewRule.do", "id", "" + id), "Preview of double", "<td>x</td><td>1</td>", "<td>true</td>", "Output type: 197");
    assertHas(call("administrator", "GET", "/rules/ConvertToSailRule.do", "id", "" + id), "now opens in the interface editor");
    assertHas(call("administrator", "GET", "/rules/GetFreeformRule.do", "id", "" + id), "in the interface editor");
    Long query = rule(folder, "orders", AppianTypeLong.STRING);
    // The query's preview also lists pagingInfo, expected as optional, after its own input x.
    assertHas(call("designer", "GET", "/rules/PreviewRule.do", "id", "" + query), "Preview of orders", "<td>x</td><td>3</td>",
        "<td>pagingInfo</td>", "<td>false</td><td>Optional. The start index");
    // With an input of the FORUM type the conversion to the interface editor is refused with a
    // message.
    Long blocked = rule(folder, "post", AppianTypeLong.FORUM);
    assertHas(call("administrator", "GET", "/rules/ConvertToSailRule.do", "id", "" + blocked), "type the interface editor does not support");
  }
}
