package com.torneno.type.model;

import com.torneno.services.ServiceContext;

/**
 * The datatype model repositories seen by one user.
 */
public class DatatypeModelRepositoryProviderImpl implements DatatypeModelRepositoryProvider {

  public DatatypeModelRepositoryProviderImpl(ServiceContext serviceContext) {
  }
}
