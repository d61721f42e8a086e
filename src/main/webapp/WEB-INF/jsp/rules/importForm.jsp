<%@ include file="/WEB-INF/jsp/header.jspf" %>
<bean:parameter id="launch" name="launch" value="folder"/>
<h1>Import rules into <bean:write name="folderName" ignore="true"/></h1>
<html:form action="/rules/ImportRulesCheck" method="post" enctype="multipart/form-data">
  <html:hidden property="folderId"/>
  <input type="hidden" name="launch" value="<bean:write name="launch"/>">
  <p>File (.xml or .zip) <html:file property="fileInput"/></p>
  <p><html:submit value="Import"/></p>
</html:form>
</body></html>
