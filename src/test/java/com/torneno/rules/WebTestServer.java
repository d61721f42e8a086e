/*
 * Starts the web application from src/main/webapp on an embedded Jetty once per test class, on a
 * free port with a BASIC login realm, and stops it after the class. start fills the static fields
 * that subclasses share: the base URL, a content service for the administrator and the rules root
 * id. Subclasses build requests with call or their own connections, sign them in with signIn and
 * turn the response into "status body" with read; folder and assertHas are the common setup step
 * and check.
 */
package com.torneno.rules;

import static org.junit.Assert.assertTrue;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The project's web application (web.xml, struts-config.xml, the JSPs) on an embedded Jetty with
 * BASIC sign-in, for the web tests.
 */
public abstract class WebTestServer {
  private static Server server;
  /**
   * Set only in start, so every request helper depends on start having run first.
   */
  protected static String base;
  protected static ContentService cs;
  protected static Long root;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the operating system pick a free port; the real port is read back from the
    // connector after start.
    server = new Server(0);
    server.addBean(new HashLoginService("Rules", "src/main/jetty/realm.properties"));
    WebAppContext app = new WebAppContext("src/main/webapp", "/");
    // Only container jars whose file name begins with "struts-" match this pattern, so those are
    // the container jars Jetty scans for the web app.
    app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
    // Registers Jasper so the JSPs under src/main/webapp can be compiled and served.
    app.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
    // With parent-first loading the app uses the test classpath's classes, and so the same static
    // services the tests reach through ServiceLocator.
    app.setParentLoaderPriority(true);
    // A web app that fails to start makes server.start throw, instead of leaving a server that
    // answers every request with an error.
    app.setThrowUnavailableOnStartupException(true);
    server.setHandler(app);
    server.start();
    base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    cs = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
    // Read after server.start, once the app has loaded its config objects.
    root = ConfigObjectRepository.getConfigObject(RulesConfig.class).getRulesRootId();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  /** Signs the request in as the user, with the password the realm file gives him. */
  protected static void signIn(HttpURLConnection c, String user) {
    // Any user other than "administrator" is given the designer's password.
    String password = "administrator".equals(user) ? "admin123" : "design123";
    c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
  }

  /** "status body" of the connection's response. */
  protected static String read(HttpURLConnection c) throws Exception {
    int status = c.getResponseCode();
    // For status 400 and above HttpURLConnection throws from getInputStream, so the error stream
    // is read instead; it can be null when the response has no body, giving for example "404 ".
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    return status + " " + (in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8));
  }

  /** "status body" of a GET or POST as the user (null: not signed in); params are name, value pairs. */
  protected static String call(String user, String method, String path, String... params) throws Exception {
    StringBuilder q = new StringBuilder();
    for (int i = 0; i < params.length; i += 2) {
      // Only values are URL-encoded; names are appended as given. Example: params "name", "a b",
      // "id", "7" give "name=a+b&id=7". An odd number of params fails on the missing last value.
      q.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
    }
    boolean post = "POST".equals(method);
    // A GET carries the query in the URL; a POST carries it as the body, so its URL has none.
    HttpURLConnection c = (HttpURLConnection) new URL(base + path + (post || q.length() == 0 ? "" : "?" + q)).openConnection();
    c.setRequestMethod(method);
    if (user != null) {
      signIn(c, user);
    }
    if (post) {
      c.setDoOutput(true);
      // The body must be written before read, because getResponseCode sends the request.
      c.getOutputStream().write(q.toString().getBytes(StandardCharsets.UTF_8));
    }
    return read(c);
  }

  /** A new rules folder under the rules root, created on the folder page as the administrator. */
  protected static Long folder(String name) throws Exception {
    String page = call("administrator", "POST", "/rules/CreateRulesFolder.do", "rootNodeId", "" + root, "name", name);
    assertHas(page, "200 ", "created");
    // The id is found by the folder's path under the root, so the page text need not be parsed for
    // it.
    return cs.getIdByPath(root, name);
  }

  protected static void assertHas(String page, String... texts) {
    for (String text : texts) {
      assertTrue("missing \"" + text + "\" in " + page, page.contains(text));
    }
  }
}
