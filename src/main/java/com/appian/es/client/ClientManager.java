package com.appian.es.client;

import com.torneno.common.persistence.search.SearchServer;
import com.torneno.suiteapi.common.ServiceLocator;

/**
 * The connection to the search server that search-backed repos use. The server is the service
 * named {@value #SEARCH_SERVER}.
 */
public class ClientManager {
  static final String SEARCH_SERVER = "search-server";

  private final SearchServer client;

  public ClientManager() {
    this.client = (SearchServer) ServiceLocator.getService(ServiceLocator.getAdministratorServiceContext(), SEARCH_SERVER);
  }

  public SearchServer getClient() {
    return client;
  }
}
