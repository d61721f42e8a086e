package com.torneno.rules.forms;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * The rule import form: the uploaded .xml or .zip file and the folder to import into.
 */
public class ImportRuleForm extends ActionForm {

  private Long folderId;
  private FormFile fileInput;

  public Long getFolderId() {
    return folderId;
  }

  public void setFolderId(Long folderId) {
    this.folderId = folderId;
  }

  public FormFile getFileInput() {
    return fileInput;
  }

  public void setFileInput(FormFile fileInput) {
    this.fileInput = fileInput;
  }
}
