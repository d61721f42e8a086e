package com.torneno.security.auth;

/**
 * The Spring bean handed to the metrics collectors as their source of the security context.
 */
public class SecurityContextProvider {
}
