<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Import rules</h1>
<html:form action="/rules/ImportRulesCheck" method="post" enctype="multipart/form-data">
  <logic:equal name="hasParentFolder" value="false">
    <input type="hidden" name="launch" value="leftnav">
    <p>Into folder (id) <html:text property="folderId" size="6"/> <bean:write name="folderName" ignore="true"/></p>
  </logic:equal>
  <logic:notEqual name="hasParentFolder" value="false">
    <input type="hidden" name="launch" value="folder">
    <p>Into folder <bean:write name="folderName" ignore="true"/> (<bean:write name="importRuleForm" property="folderId"/>)</p>
    <html:hidden property="folderId"/>
  </logic:notEqual>
  <p>File: a rule's .xml, or a .zip of rules in folders <html:file property="fileInput"/></p>
  <p><html:submit value="Check and import"/></p>
</html:form>
</body></html>
