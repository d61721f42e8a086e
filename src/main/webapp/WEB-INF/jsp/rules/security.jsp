<%@ include file="/WEB-INF/jsp/header.jspf" %>
<%@ page import="com.torneno.asi.components.securityManager.SecurityManagerForm" %>
<h1>Security of <bean:write name="displayName" ignore="true"/></h1>
<logic:present name="securityManagerForm">
<% SecurityManagerForm f = (SecurityManagerForm) request.getAttribute("securityManagerForm");
   boolean creation = "ruleCreationSecurity".equals(f.getSecurityType()); %>
<form method="post" action="<%= creation ? "RuleCreationSecurityUpdate.do" : "ContentSecurityUpdate.do" %>">
  <input type="hidden" name="objectId" value="<%= f.getObjectId() %>">
  <input type="hidden" name="securityType" value="<%= creation ? "ruleCreationSecurity" : "contentSecurity" %>">
  <p>Changes <input name="updates" size="40"> (roleId:1|0:actorType:actorId, separated by |)</p>
  <p><label><input type="checkbox" name="doesInherit" value="true"> inherit</label>
    <label><input type="checkbox" name="wasCleared" value="true"> clear first</label></p>
  <p><input type="submit" value="Save"></p>
</form>
</logic:present>
</body></html>
