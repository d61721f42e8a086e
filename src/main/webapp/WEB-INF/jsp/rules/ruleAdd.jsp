<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>New expression rule</h1>
<p>Folder: <bean:write name="rule" property="parent" ignore="true"/></p>
<p>The rule is written and saved in the expression editor.</p>
</body></html>
