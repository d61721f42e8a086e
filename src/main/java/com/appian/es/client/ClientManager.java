package com.appian.es.client;

/**
 * The connection to the search server that search-backed repos use.
 */
public class ClientManager {
}
