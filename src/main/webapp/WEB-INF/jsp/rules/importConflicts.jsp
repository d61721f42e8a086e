<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Import conflicts</h1>
<p>No permission: <bean:write name="privErr" ignore="true"/></p>
<p>Name in use: <bean:write name="uniqErr" ignore="true"/></p>
<p>Version conflict: <bean:write name="versErr" ignore="true"/></p>
<form method="post" action="ImportRules.do">
  <input type="hidden" name="folderId" value="<bean:write name="folderId" ignore="true"/>">
  <input type="submit" value="Import anyway">
</form>
</body></html>
