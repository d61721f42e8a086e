/*
 * Tests how system rules behave. Switching system app editing on and off moves the designer and
 * internal system folders under the rules root and back out to be roots. A rule converted in a
 * system folder is written as an XML file under the system app path and must read back as the same
 * rule, a constant's file follows it into and out of a system folder, and a system rule opens only
 * while editing is on. Editing is forced through the engineering configuration's test override,
 * and the Struts actions run directly with a hand-built mapping and a proxy request.
 */
package com.torneno.rules.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneno.content.forms.GenericContentForm;
import com.torneno.rules.RulesConfig;
import com.torneno.rules.forms.ConstantForm;
import com.torneno.rules.util.AppianEngineeringConfiguration;
import com.torneno.rules.util.RuleSerializer;
import com.torneno.rules.util.SystemRulesHelper;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.rules.RulesFolder;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.AppianTypeLong;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** System rules: the editing toggle, their export to the system apps folder, and hiding them. */
public class SystemRulesTest {
  private static final String TOGGLE = "conf.featuretoggle.ENGINEERING_FEATURES_ENABLED";
  private static final String SETTINGS = "conf.suite.ADMIN_CONSOLE_SETTINGS_FILE";
  private static final ContentService CS = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
  private static final File APP_DIR = ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getSystemAppPath();
  /**
   * True only when start made the directory, so removeAppDir deletes only a directory this class
   * created.
   */
  private static boolean appDirMade;
  private static Long rulesRoot, designerRoot, internalRoot;

  @BeforeClass
  public static void start() throws Exception {
    // mkdirs returns false when the directory already exists.
    appDirMade = APP_DIR.mkdirs();
    // RulesConfig's finish step runs before the three system folders are looked up by their uuids.
    new RulesConfig().finish();
    rulesRoot = CS.getIdByUuid("SYSTEM_RULES_ROOT");
    designerRoot = CS.getIdByUuid("SYSTEM_SYSRULES_DESIGNER_ROOT");
    internalRoot = CS.getIdByUuid("SYSTEM_SYSRULES_INTERNAL_ROOT");
  }

  @AfterClass
  public static void removeAppDir() {
    if (appDirMade) {
      FileUtils.deleteQuietly(APP_DIR);
    }
  }

  @After
  public void editingOff() {
    // Runs after every test, so no override or property set by one test carries into the next.
    AppianEngineeringConfiguration.activateSystemAppsEditingOverrideModeForTests(false);
    System.clearProperty(TOGGLE);
    System.clearProperty(SETTINGS);
  }

  private static void editing(boolean on) {
    // Turns the test override on and sets the value it reports; editingOff undoes both after each
    // test.
    AppianEngineeringConfiguration.activateSystemAppsEditingOverrideModeForTests(true);
    AppianEngineeringConfiguration.setSystemAppsEditingOverrideValue(on);
  }

  /** A rule created in the folder as ImportRulesAction creates it: a system rule in a system folder. */
  private static Long createRule(String name, Long folder) throws Exception {
    FreeformRule rule = new FreeformRule();
    rule.setName(name);
    rule.setDefinition("ri!amount * 2");
    rule.setParams(new NamedTypedValue[] {new NamedTypedValue("amount", AppianTypeLong.DOUBLE)});
    rule.setParent(folder);
    // The rule is handed to SystemRulesHelper before it is created, so the object passed to create
    // already has whatever the helper set for this folder.
    SystemRulesHelper.maybeCreateRuleAsSystemRule(rule, folder, CS);
    return CS.create(rule, ContentConstants.UNIQUE_FOR_TYPE);
  }

  private static File exported(Long id) throws Exception {
    // Each exported rule is expected at content/<uuid>.xml under the system app directory.
    return new File(APP_DIR, "content/" + CS.getContent(id).getUuid() + ".xml");
  }

  @Test
  public void turningEditingOnMovesTheSystemRootsUnderTheRulesRootAndOffMakesThemRoots() throws Exception {
    File settings = File.createTempFile("admin-console", ".properties");
    // Only a unique path is wanted: the file is deleted so the settings file does not yet exist,
    // and the finally removes whatever is written there.
    settings.delete();
    System.setProperty(TOGGLE, "true");
    System.setProperty(SETTINGS, settings.getPath());
    try {
      AppianEngineeringConfiguration.setSystemAppsEditingEnabled(true);
      // With editing on, both system folders are expected to have the rules root as parent; with
      // editing off, no parent at all.
      assertEquals(rulesRoot, CS.getContent(designerRoot).getParent());
      assertEquals(rulesRoot, CS.getContent(internalRoot).getParent());

      AppianEngineeringConfiguration.setSystemAppsEditingEnabled(false);
      assertNull(CS.getContent(designerRoot).getParent());
      assertNull(CS.getContent(internalRoot).getParent());
    } finally {
      settings.delete();
    }
  }

  @Test
  public void convertingASystemRuleWritesAFileThatReadsBackAsTheSameRule() throws Exception {
    editing(true);
    Long id = createRule("sysrConverted", designerRoot);
    ConvertToSailRuleAction.convertToSailRule(CS.getVersion(id, ContentConstants.VERSION_CURRENT), CS,
        ServiceLocator.getAdministratorServiceContext());

    FreeformRule saved = (FreeformRule) CS.getContent(id);
    FreeformRule read = (FreeformRule) RuleSerializer.deserialize(FileUtils.readFileToString(exported(id), StandardCharsets.UTF_8));
    // The uuid is "SYSTEM_SYSRULES_" plus the rule's name: for "sysrConverted" it gives
    // SYSTEM_SYSRULES_sysrConverted.
    assertEquals("SYSTEM_SYSRULES_sysrConverted", read.getUuid());
    assertEquals(saved.getName(), read.getName());
    assertEquals(saved.getDefinition(), read.getDefinition());
    assertEquals(saved.getParams()[0], read.getParams()[0]);
    assertEquals("interface", read.getPreferredEditor());
    // Cleaned up for export: no roles beyond security 14, and no longer listed to designers.
    assertEquals(14, read.getSecurity());
    assertEquals(0, read.getVisibility() & 2);
  }

  @Test
  public void movingAConstantIntoAndOutOfASystemRulesFolderWritesAndDeletesItsFile() throws Exception {
    editing(true);
    Class.forName("com.torneno.common.config.PlatformStartListener");  // the start hands GetConstantAction its parser
    // create returns the new folder's id; the folder itself is an ordinary folder under the rules
    // root.
    Long folder = CS.create(folder("sysrPlain"), ContentConstants.UNIQUE_FOR_PARENT);
    Constant constant = new Constant();
    constant.setName("sysrMoved");
    constant.setParent(folder);
    constant.setReturnType(AppianTypeLong.INTEGER);
    constant.setMultiple(0);
    constant.setValue(5L);
    Long id = CS.create(constant, ContentConstants.UNIQUE_FOR_TYPE);
    File file = exported(id);

    // Moving into the internal system folder writes the constant's file, and moving back out
    // deletes it.
    assertEquals("success", moveConstant(id, folder, internalRoot));
    assertTrue(file.isFile());
    assertEquals("success", moveConstant(id, internalRoot, folder));
    assertFalse(file.exists());
    // Moved with others and no source folder: its own folder, not the ones before it, decides.
    moveConstant(id, folder, internalRoot);
    Constant plain = new Constant();
    plain.setParent(folder);
    // Before this call the move just above has written the file again. The two copies of plain sit
    // in the ordinary folder, and the last item's folder is then that folder too, so the file is
    // expected to be deleted.
    SystemRulesHelper.maybeMoveSystemRules(null, folder, new Content[] {plain, plain, CS.getContent(id)}, CS, null);
    assertFalse(file.exists());
  }

  private static RulesFolder folder(String name) {
    RulesFolder folder = new RulesFolder();
    folder.setName(name);
    folder.setParent(rulesRoot);
    return folder;
  }

  /** Saves the constant as the edit page posts it, with another folder chosen. */
  private String moveConstant(Long id, Long from, Long to) {
    ConstantForm form = new ConstantForm();
    form.setId(id);
    form.setParent(to);
    form.setOldParent(from);
    form.setReturnType(AppianTypeLong.INTEGER);
    form.setMultiple(0);
    form.setConstantValue("5");
    ActionMapping mapping = new ActionMapping();
    mapping.addForwardConfig(new ActionForward("success", "/saved.jsp", false));
    // main is called directly with no response; the name of the returned forward is the result
    // compared by the tests.
    return new EditConstantAction().main(mapping, form, request(new HashMap<String, Object>()), null).getName();
  }

  private HttpServletRequest request(Map<String, Object> attributes) {
    // The proxy answers four request methods; every other one returns null, which fails with a
    // NullPointerException for any method whose return type is primitive.
    return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getAttribute": return attributes.get(args[0]);
            // Map.put returns the old value, which the caller of the void setAttribute never sees.
            case "setAttribute": return attributes.put((String) args[0], args[1]);
            case "getRemoteUser": return "administrator";
            case "getLocale": return Locale.ENGLISH;
            default: return null;
          }
        });
  }

  @Test
  public void aSystemRuleOpensOnlyWhileEditingIsOn() throws Exception {
    editing(true);
    Long id = createRule("sysrOpened", designerRoot);
    Map<String, Object> attributes = new HashMap<String, Object>();
    // The id is given as a request attribute, not as a parameter, because the proxy returns null
    // from getParameter.
    attributes.put("id", id);
    HttpServletRequest request = request(attributes);
    ActionMapping mapping = new ActionMapping();
    mapping.addForwardConfig(new ActionForward("error", "/error.jsp", false));
    mapping.addForwardConfig(new ActionForward("expression", "/expression.jsp", false));

    assertEquals("expression", new GetFreeformRuleAction().main(mapping, new GenericContentForm(), request, null).getName());
    editing(false);
    // The same request and mapping open the same rule; with editing off the action is expected to
    // forward to "error" instead.
    assertEquals("error", new GetFreeformRuleAction().main(mapping, new GenericContentForm(), request, null).getName());
  }
}
