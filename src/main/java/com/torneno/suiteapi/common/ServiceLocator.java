/*
 * Gives static code access to the platform's services. The first call to getServiceManager loads
 * one ServiceManager from the classpath resource, which is then kept for the life of the class.
 * Every lookup goes through that manager, and each typed getter asks for a fixed service name and
 * casts the new object to the service interface.
 */
package com.torneno.suiteapi.common;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.expression.ExpressionService;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.type.TypeService;

/**
 * Static access to the platform's services, found by name through the {@link ServiceManager}.
 */
public final class ServiceLocator {
  private static final String CONTENT_SERVICE = "content-service";
  private static final String TYPE_SERVICE = "type-service";
  private static final String GROUP_SERVICE = "group-service";
  private static final String EXECUTION_EXPRESSION_SERVICE = "execution-expression-service";

  /**
   * Volatile so that a thread that reads a non-null value outside the lock also sees a fully built
   * manager.
   */
  private static volatile ServiceManager serviceManager;

  private ServiceLocator() {
  }

  public static ServiceManager getServiceManager() {
    ServiceManager sm = serviceManager;
    if (sm == null) {
      synchronized (ServiceLocator.class) {
        // This is checked again under the lock, so two threads racing on first use load the
        // resource only once.
        if (serviceManager == null) {
          serviceManager = ServiceManager.load();
        }
        sm = serviceManager;
      }
    }
    return sm;
  }

  public static ServiceContext getAdministratorServiceContext() {
    return getServiceManager().getAdministratorServiceContext();
  }

  public static Object getService(ServiceContext sc, String serviceName) {
    return getServiceManager().getService(sc, serviceName);
  }

  public static ContentService getContentService(ServiceContext sc) {
    return (ContentService) getService(sc, CONTENT_SERVICE);
  }

  public static TypeService getTypeService(ServiceContext sc) {
    return (TypeService) getService(sc, TYPE_SERVICE);
  }

  public static GroupService getGroupService(ServiceContext sc) {
    return (GroupService) getService(sc, GROUP_SERVICE);
  }

  public static ExpressionService getExecutionExpressionService(ServiceContext sc) {
    return (ExpressionService) getService(sc, EXECUTION_EXPRESSION_SERVICE);
  }
}
