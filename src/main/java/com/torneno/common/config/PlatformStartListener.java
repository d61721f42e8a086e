package com.torneno.common.config;

import com.torneno.process.common.util.TypedVariableMethodHandleImpl;
import com.torneno.rules.actions.GetConstantAction;

import javax.servlet.ServletContextEvent;

import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * The start of the web application: hands the servlet context to the web config objects, loads
 * the config objects (ConfigObjectRepository.loadAll), builds the Spring root context from
 * {@link RootSpringConfig} and hands the UI input parser to GetConstantAction. The root context is
 * closed when the application stops.
 */
public class PlatformStartListener extends ContextLoaderListener {

  static {
    // GetConstantAction takes its handle once for the life of the class.
    GetConstantAction.setTypedVariableMethodHandle(new TypedVariableMethodHandleImpl());
  }

  public PlatformStartListener() {
    super(rootContext());
  }

  private static AnnotationConfigWebApplicationContext rootContext() {
    AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
    context.register(RootSpringConfig.class);
    return context;
  }

  @Override
  public void contextInitialized(ServletContextEvent event) {
    WebConfigObject.setServletContext(event.getServletContext());
    try {
      ConfigObjectRepository.loadAll();
    } catch (Exception e) {
      throw new IllegalStateException("The config objects could not be loaded", e);
    }
    super.contextInitialized(event);
  }
}
