package com.torneno.services.spring;

import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.WebServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Gives Spring beans the service context of the current thread: the one set by
 * {@link SpringSecurityContextHelper#runAsAdmin}, else the current web request's, else (work
 * outside a request) the administrator's.
 */
public class ServiceContextProvider {

  public ServiceContext get() {
    ServiceContext current = SpringSecurityContextHelper.getCurrentServiceContext();
    if (current != null) {
      return current;
    }
    RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
    if (attrs instanceof ServletRequestAttributes) {
      return WebServiceContextFactory.getServiceContext(((ServletRequestAttributes) attrs).getRequest());
    }
    return ServiceLocator.getAdministratorServiceContext();
  }
}
