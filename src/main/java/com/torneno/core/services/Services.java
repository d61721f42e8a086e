/*
 * Hands out a new CoreAccessDesign bound to the given service context, per call.
 */
package com.torneno.core.services;

import com.torneno.services.ServiceContext;

public final class Services {
  private Services() {
  }

  public static CoreAccessDesign getCoreAccessDesign(ServiceContext sc) {
    return new CoreAccessDesign(sc);
  }
}
