package com.torneno.common.config;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Completes the container's sign-in: on the first request of a signed-in user's session, sets the
 * session attribute "isSystemAdmin" to whether the user has the administrator role.
 */
public class SignInFilter implements Filter {

  static final String IS_SYSTEM_ADMIN = "isSystemAdmin";
  static final String ADMINISTRATOR_ROLE = "administrator";

  @Override
  public void init(FilterConfig filterConfig) {
  }

  @Override
  public void doFilter(ServletRequest req, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    HttpServletRequest request = (HttpServletRequest) req;
    if (request.getRemoteUser() != null) {
      HttpSession session = request.getSession();
      if (session.getAttribute(IS_SYSTEM_ADMIN) == null) {
        session.setAttribute(IS_SYSTEM_ADMIN, Boolean.valueOf(request.isUserInRole(ADMINISTRATOR_ROLE)));
      }
    }
    chain.doFilter(req, response);
  }

  @Override
  public void destroy() {
  }
}
