package com.torneno.security.auth;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import java.util.function.Supplier;

/**
 * Runs work under another security context on the current thread.
 */
public final class SpringSecurityContextHelper {
  private static final ThreadLocal<ServiceContext> CURRENT = new ThreadLocal<ServiceContext>();

  private SpringSecurityContextHelper() {
  }

  /**
   * Runs the action as the administrator and restores the previous context afterwards.
   */
  public static <T> T runAsAdmin(Supplier<T> action) {
    ServiceContext previous = CURRENT.get();
    CURRENT.set(ServiceLocator.getAdministratorServiceContext());
    try {
      return action.get();
    } finally {
      if (previous == null) {
        CURRENT.remove();
      } else {
        CURRENT.set(previous);
      }
    }
  }

  /**
   * The context set by {@link #runAsAdmin} on this thread, or null outside it.
   */
  public static ServiceContext getCurrentServiceContext() {
    return CURRENT.get();
  }
}
