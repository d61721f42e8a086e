package com.torneno.suiteapi.expression;

import java.io.Serializable;

/**
 * Description of an expression function as shown to designers: name, description, parameters,
 * output type id (as text) and the domain it is called in.
 */
public class Function implements Serializable {
  private static final long serialVersionUID = 1L;

  private String name;
  private String description;
  private FunctionParameter[] functionParameters;
  private String outputType;
  private String domain;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public FunctionParameter[] getFunctionParameters() {
    return functionParameters;
  }

  public void setFunctionParameters(FunctionParameter[] functionParameters) {
    this.functionParameters = functionParameters;
  }

  public String getOutputType() {
    return outputType;
  }

  public void setOutputType(String outputType) {
    this.outputType = outputType;
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }
}
