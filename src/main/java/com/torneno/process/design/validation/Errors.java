package com.torneno.process.design.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation errors found in one pass, as plain messages.
 */
public class Errors {

  private final List<String> messages = new ArrayList<String>();

  public void add(String message) {
    messages.add(message);
  }

  public boolean isEmpty() {
    return messages.isEmpty();
  }
}
