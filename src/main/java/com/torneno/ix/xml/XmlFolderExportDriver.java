package com.torneno.ix.xml;

import com.torneno.ix.LocalIdMap;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceManager;

import java.io.File;

/**
 * Exports the objects queued in {@link #getRemaining()} as XML files into a folder.
 */
public class XmlFolderExportDriver {
  private final ServiceManager serviceManager;
  private final ServiceContext serviceContext;
  private final File folder;
  private final LocalIdMap remaining = new LocalIdMap();

  public XmlFolderExportDriver(ServiceManager serviceManager, ServiceContext serviceContext, File folder) {
    this.serviceManager = serviceManager;
    this.serviceContext = serviceContext;
    this.folder = folder;
  }

  /**
   * The objects still to export, by type.
   */
  public LocalIdMap getRemaining() {
    return remaining;
  }

  public void runTransport() {
    throw new UnsupportedOperationException("[system]");
  }
}
