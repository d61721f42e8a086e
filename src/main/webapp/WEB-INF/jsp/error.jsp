<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>The page could not be shown</h1>
</body></html>
