package com.torneno.suiteapi.common;

import java.io.Serializable;

/**
 * The identity a service acts for, as the personalization engine hands it out.
 */
public class Credentials implements Serializable {
  private static final long serialVersionUID = 1L;
}
