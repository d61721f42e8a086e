<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Import finished</h1>
<p>Into folder <bean:write name="folderId" ignore="true"/>.</p>
<p><a href="ImportRulesCheck.do?launch=folder&amp;folderId=<bean:write name="folderId" ignore="true"/>">Import more rules into it</a></p>
</body></html>
