<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Import finished</h1>
<p>Folder: <bean:write name="folderId" ignore="true"/></p>
</body></html>
