<%@ include file="/WEB-INF/jsp/header.jspf" %>
<%@ include file="constantInfo.jspf" %>
<h1>Constant <%= h(rule.getName()) %> (<%= rule.getId() %>)</h1>
<p>Description: <%= h(rule.getDescription()) %></p>
<p>Folder: <%= h(rule.getParent()) %></p>
<p>Type: <%= typeName %><%= multiple ? " (a list)" : "" %></p>
<p>Value: <%= h(rule.getValue()) %> <logic:present name="displayValue">(shown as <bean:write name="displayValue"/>)</logic:present></p>
<%@ include file="impactedRules.jspf" %>
</body></html>
