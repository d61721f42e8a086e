package com.torneno.services;

import java.util.TimeZone;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds the service context of a web request from the signed-in user and the request locale.
 */
public final class WebServiceContextFactory {
  private WebServiceContextFactory() {
  }

  public static ServiceContext getServiceContext(HttpServletRequest request) {
    return new ServiceContext(request.getRemoteUser(), request.getLocale(), TimeZone.getDefault());
  }
}
