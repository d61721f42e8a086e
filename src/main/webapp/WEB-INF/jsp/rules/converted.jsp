<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Rule <bean:write name="ruleForm" property="id"/> converted</h1>
<p>It is in folder <bean:write name="id"/>.</p>
<p><a href="GetFreeformRule.do?id=<bean:write name="ruleForm" property="id"/>">Open it</a></p>
</body></html>
