<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Security saved</h1>
</body></html>
