package com.torneno.suiteapi.common;

import com.torneno.services.ServiceContext;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Finds services by name. The resource {@value #RESOURCE} names, for each service name, the class
 * that implements it; that class has a public constructor taking the caller's
 * {@link ServiceContext}. The key {@value #ADMINISTRATOR_KEY} names the administrator user.
 */
public class ServiceManager {
  static final String RESOURCE = "services.properties";
  static final String ADMINISTRATOR_KEY = "administrator.username";

  private final Properties names;

  ServiceManager(Properties names) {
    this.names = names;
  }

  static ServiceManager load() {
    Properties names = new Properties();
    try (InputStream in = ServiceManager.class.getClassLoader().getResourceAsStream(RESOURCE)) {
      if (in != null) {
        names.load(in);
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read " + RESOURCE, e);
    }
    return new ServiceManager(names);
  }

  public Object getService(ServiceContext sc, String serviceName) {
    String className = names.getProperty(serviceName);
    if (className == null) {
      throw new IllegalArgumentException("No service named " + serviceName + " in " + RESOURCE);
    }
    try {
      Class<?> clazz = Class.forName(className.trim(), true, ServiceManager.class.getClassLoader());
      Constructor<?> ctor = clazz.getConstructor(ServiceContext.class);
      return ctor.newInstance(sc);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create service " + serviceName + " (" + className + ")", e);
    }
  }

  ServiceContext getAdministratorServiceContext() {
    return new ServiceContext(names.getProperty(ADMINISTRATOR_KEY, "administrator"), Locale.getDefault(),
        TimeZone.getDefault());
  }
}
