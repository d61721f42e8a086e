<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Folder <bean:write name="contentPropertiesForm" property="folderId"/></h1>
<html:form action="/rules/RenameRuleFolder">
  <html:hidden property="folderId"/>
  <p>Name <html:text property="name"/></p>
  <p>Description <html:text property="description"/></p>
  <logic:equal name="contentPropertiesForm" property="canModify" value="true"><p><html:submit value="Save"/></p></logic:equal>
</html:form>
</body></html>
