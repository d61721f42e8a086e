package com.torneno.process.expression;

import com.torneno.common.config.ConfigObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * The names of the expression functions, read from the resource expression-functions.txt beside
 * this class: one name a line; blank lines and lines starting with '#' are skipped.
 */
public class ExpressionFunctionsConfig extends ConfigObject {

  static final String RESOURCE = "expression-functions.txt";

  private List<String> functionNames = Collections.emptyList();

  @Override
  public void finish() throws Exception {
    List<String> names = new ArrayList<String>();
    InputStream in = ExpressionFunctionsConfig.class.getResourceAsStream(RESOURCE);
    if (in == null) {
      throw new IOException("Missing resource " + RESOURCE);
    }
    try {
      for (String line : IOUtils.readLines(in, StandardCharsets.UTF_8)) {
        String name = line.trim();
        if (name.length() > 0 && !name.startsWith("#")) {
          names.add(name);
        }
      }
    } finally {
      in.close();
    }
    functionNames = Collections.unmodifiableList(names);
  }

  /** A new, modifiable list of the names on each call; changes to it are not kept. */
  public List<String> getFunctionNames() {
    return new ArrayList<String>(functionNames);
  }
}
