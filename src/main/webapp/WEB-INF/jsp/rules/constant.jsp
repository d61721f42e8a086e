<%@ include file="/WEB-INF/jsp/header.jspf" %>
<%@ include file="constantInfo.jspf" %>
<%
  ConstantForm form = (ConstantForm) request.getAttribute("constantForm");
  Long oldParent = form != null && form.getOldParent() != null ? form.getOldParent() : rule.getParent();
%>
<h1><%= rule.getId() == null ? "Add a constant" : "Constant " + h(rule.getName()) + " (" + rule.getId() + ")" %></h1>
<form method="post" action="EditConstant.do">
  <input type="hidden" name="typeValueInput" value="constantValue">
  <input type="hidden" name="uuid" value="<%= h(rule.getUuid()) %>">
  <input type="hidden" name="detailTypes" value="<bean:write name="detailTypes" ignore="true"/>">
  <% if (rule.getId() != null) { %>
    <input type="hidden" name="id" value="<%= rule.getId() %>">
    <input type="hidden" name="oldParent" value="<%= h(oldParent) %>">
    <input type="hidden" name="name" value="<%= h(rule.getName()) %>">
  <% } else { %>
    <p>Name <input name="name" value="<%= h(rule.getName()) %>"></p>
  <% } %>
  <p>Description <input name="description" value="<%= h(rule.getDescription()) %>"></p>
  <p>Folder id <input name="parent" value="<%= h(rule.getParent()) %>"> <%= h(rule.getParentName()) %></p>
  <p>Type <select name="returnType">
    <%-- Boolean is named for imported constants but not offered: RuleValidation accepts no Boolean value. --%>
    <% for (String[] t : types) { if ("4".equals(t[0]) && !t[1].equals(typeName)) continue; %>
      <option value="<%= t[0] %>" <%= t[1].equals(typeName) ? "selected" : "" %>><%= t[1] %></option>
    <% } %>
  </select>
  <select name="multiple">
    <option value="0">one value</option>
    <option value="1" <%= multiple ? "selected" : "" %>>a list</option>
  </select></p>
  <p>Value <input name="constantValue" value="<%= h(rule.getValue()) %>">
    <logic:present name="displayValue">(shown as <bean:write name="displayValue"/>)</logic:present></p>
  <p><input type="submit" value="Save"></p>
</form>
<%@ include file="impactedRules.jspf" %>
</body></html>
