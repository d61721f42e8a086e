/*
 * Drives the security pages with HTTP calls made as named users against the embedded server, using
 * call, folder, assertHas, cs and root from WebTestServer. The tests edit a folder's content
 * security, the root folder's and the rule-creation map, then check the pages shown and what the
 * designer may do with a constant stored in the folder. The last test restores rule creation for
 * all users in finally, so that later tests can still create rules.
 */
package com.torneno.rules.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torneno.rules.WebTestServer;

import org.junit.Test;

/** The security pages and their updates through web.xml and struts-config.xml on an embedded Jetty. */
public class SecurityWebTest extends WebTestServer {
  private static final String SEC = "/rules/security/";

  /**
   * Puts the fixed objectId and securityType pairs first, then the extra name/value pairs, copied
   * into one array.
   */
  private static String save(String user, Long id, String... more) throws Exception {
    String[] params = {"objectId", "" + id, "securityType", "contentSecurity"};
    String[] all = java.util.Arrays.copyOf(params, params.length + more.length);
    System.arraycopy(more, 0, all, params.length, more.length);
    return call(user, "POST", SEC + "ContentSecurityUpdate.do", all);
  }

  @Test
  public void contentSecurityPageAndUpdate() throws Exception {
    Long folder = folder("Secured");
    // Creates SECURED_LIMIT in the folder as administrator, so that access to it shows what the
    // folder's security grants.
    call("administrator", "POST", "/rules/EditConstant.do", "parent", "" + folder, "name", "SECURED_LIMIT", "returnType", "1",
        "multiple", "0", "typeValueInput", "constantValue", "constantValue", "5");
    Long id = cs.getIdByPath(folder, "SECURED_LIMIT");
    String page = call("administrator", "GET", SEC + "GetContentSecurity.do", "objectId", "" + folder);
    // Inheriting: the all-users row shows what the rules root gives (readers), in both views.
    assertHas(page, "Security of Secured", "Own security", "Inherited from the parent", "Parent folder: ", "value=\"1:allUsers:\" checked",
        "name=\"doesInherit\" value=\"true\" checked", "Save");
    // While the folder inherits, the designer can read the constant.
    assertTrue(call("designer", "GET", "/rules/GetConstant.do", "id", "" + id).contains("Value: "));

    // Inheritance off, nothing for all users: the folder's own map, the parent's rows apart.
    page = save("administrator", folder, "wasCleared", "true", "updates", "3:1:groups:1");
    assertHas(page, "The security was saved.", "<td>groups: 1</td>", "name=\"doesInherit\" value=\"true\">");
    assertFalse(page.contains("value=\"1:allUsers:\" checked>"));
    // The parent's section still shows all users as checked, but disabled.
    assertHas(page.substring(page.indexOf("Inherited from the parent")), "value=\"1:allUsers:\" checked disabled");
    assertHas(call("designer", "GET", "/rules/GetConstant.do", "id", "" + id), "permission");
    // The designer is now refused both the constant and the folder's security page.
    assertHas(call("designer", "GET", SEC + "GetContentSecurity.do", "objectId", "" + folder), "could not be shown");

    save("administrator", folder, "updates", "1:1:users:designer");
    String readOnly = call("designer", "GET", "/rules/GetConstant.do", "id", "" + id);
    assertHas(readOnly, "Value: ");
    // After this update, the designer sees the value but gets no submit button.
    assertFalse(readOnly.contains("type=\"submit\""));
    // This update, sent with ok=1, answers "200 " instead of the page.
    assertEquals("200 ", save("administrator", folder, "updates", "2:1:users:designer", "ok", "1"));
    assertHas(call("designer", "GET", "/rules/GetConstant.do", "id", "" + id), "type=\"submit\" value=\"Save\"");
    // The designer now has a Save button on the constant, but may not change the folder's
    // security.
    assertHas(save("designer", folder, "updates", "3:1:users:designer"), "You do not have permission to change the security");
    assertFalse(save("administrator", folder, "updates", "3:1:groups:sales").contains("The security was saved."));
    assertHas(call("administrator", "GET", SEC + "GetContentSecurity.do", "objectId", "" + folder, "readOnly", "true"), "disabled");
    assertHas(call("administrator", "GET", SEC + "GetContentSecurity.do", "objectId", "x1"), "The page could not be shown");
    // PUT is answered with status 405.
    assertTrue(call("administrator", "PUT", SEC + "ContentSecurityUpdate.do").startsWith("405"));
  }

  @Test
  public void rootFolderSecurityGoesBackToRoot() throws Exception {
    String name = cs.getContent(root).getDisplayName();
    assertHas(call("administrator", "GET", SEC + "RootFolderSecurity.do"), "Security of " + name, "value=\"" + root + "\"");
    String page = save("administrator", root, "updates", "1:1:users:designer");
    assertHas(page, "Security of " + name, "The security was saved.", "<td>users: designer</td>");
    // The root folder page has no inherited section.
    assertFalse(page.contains("Inherited from the parent"));
  }

  @Test
  public void ruleCreationSecurityEmptyMapAndUpdate() throws Exception {
    String page = call("administrator", "GET", SEC + "RuleCreationSecurity.do");
    assertHas(page, "Who may create rules", "<th>creators</th>", "value=\"1:allUsers:\" checked");
    assertHas(call("designer", "GET", SEC + "RuleCreationSecurity.do"), "could not be shown");
    String[] update = {"objectId", "" + root, "securityType", "ruleCreationSecurity", "wasCleared", "true", "updates", "1:1:users:designer"};
    // The designer can neither view nor post the rule-creation security.
    assertHas(call("designer", "POST", SEC + "RuleCreationSecurityUpdate.do", update), "The page could not be shown");
    page = call("administrator", "POST", SEC + "RuleCreationSecurityUpdate.do", update);
    assertHas(page, "The rule creation security was saved.", "<td>users: designer</td>", "value=\"1:allUsers:\">");
    assertEquals(0x10, cs.getRestrictionMap(root).getSecurity().intValue());
  }

  @Test
  public void ruleCreationRestrictionOfTheRulesRootHoldsInItsFolders() throws Exception {
    Long folder = folder("Tariffs");
    // The folder lets the designer save, with inheritance on, so only the root's creator list
    // stands in the way below.
    save("administrator", folder, "updates", "2:1:users:designer", "doesInherit", "true");
    String[] creators = {"objectId", "" + root, "securityType", "ruleCreationSecurity", "wasCleared", "true", "updates", "1:1:users:administrator"};
    String[] constant = {"parent", "" + folder, "name", "TARIFF_A", "returnType", "1", "multiple", "0", "typeValueInput", "constantValue", "constantValue", "5"};
    try {
      call("administrator", "POST", SEC + "RuleCreationSecurityUpdate.do", creators);
      // While only administrator is listed as a creator, the designer cannot create in the folder
      // despite the folder's own grant.
      assertHas(call("designer", "POST", "/rules/EditConstant.do", constant), "You do not have permission to save in this folder.");
    } finally {
      // Position 7 holds the updates value, which is set back to all users.
      creators[7] = "1:1:allUsers:";
      call("administrator", "POST", SEC + "RuleCreationSecurityUpdate.do", creators);
    }
    call("designer", "POST", "/rules/EditConstant.do", constant);
    // Once all users may create again, the designer's constant is saved with the designer as
    // creator.
    assertEquals("designer", cs.getContent(cs.getIdByPath(folder, "TARIFF_A")).getCreator());
  }
}
