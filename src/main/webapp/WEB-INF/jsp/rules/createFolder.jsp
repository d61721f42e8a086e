<%@ include file="/WEB-INF/jsp/header.jspf" %>
<bean:parameter id="rootNodeId" name="rootNodeId" value=""/>
<bean:parameter id="name" name="name" value=""/>
<bean:parameter id="description" name="description" value=""/>
<h1>Create a folder</h1>
<form method="post" action="${pageContext.request.contextPath}${requestScope['javax.servlet.forward.servlet_path']}">
  <input type="hidden" name="rootNodeId" value="<bean:write name="rootNodeId"/>">
  <p>Name <input name="name" value="<bean:write name="name"/>"></p>
  <p>Description <input name="description" value="<bean:write name="description"/>"></p>
  <p><input type="submit" value="Create"></p>
</form>
</body></html>
