<%@ page import="com.torneno.asi.components.securityManager.MappedSecurityEntry, com.torneno.asi.components.securityManager.SecurityManagerForm, com.torneno.asi.components.securityManager.config.SecurityRole, org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%! static String h(Object o) { return o == null ? "" : ResponseUtils.filter(String.valueOf(o)); } %>
<%
  Object[] rows = (Object[]) request.getAttribute("gridRows");
  if (rows == null) {
%><div class="errors"><html:errors/></div><%
    return;
  }
  SecurityRole[] roles = (SecurityRole[]) request.getAttribute("gridRoles");
  MappedSecurityEntry parent = (MappedSecurityEntry) request.getAttribute("gridParent");
  SecurityManagerForm form = (SecurityManagerForm) request.getAttribute("securityManagerForm");
  boolean editable = "native".equals(request.getAttribute("gridView")) && !Boolean.TRUE.equals(form.getReadOnly());
  String disabled = editable ? "" : " disabled";
  if (!"native".equals(request.getAttribute("gridView")) && request.getAttribute("gridParentName") != null) {
%><p>Parent folder: <%= h(request.getAttribute("gridParentName")) %> (<%= h(request.getAttribute("gridParentId")) %>)</p><% } %>
<table border="1" class="securityGrid">
  <tr><th>Who</th><% for (SecurityRole role : roles) { %><th><%= h(role.getName()) %></th><% } %></tr>
  <% if (parent != null) { %>
  <tr><td>All users</td><% for (SecurityRole role : roles) { %>
    <td><input type="checkbox" class="cell" value="<%= role.getId() %>:allUsers:"<%= parent.getRoleColumns().contains(role.getId()) ? " checked" : "" %><%= disabled %>></td><% } %></tr>
  <% } %>
  <% for (Object o : rows) { MappedSecurityEntry row = (MappedSecurityEntry) o; %>
  <tr><td><%= h(row.getActorType()) %>: <%= h(row.getActorId()) %><%= row.isInherited() ? " (inherited)" : "" %></td><% for (SecurityRole role : roles) { %>
    <td><input type="checkbox" class="cell" value="<%= role.getId() %>:<%= h(row.getActorType()) %>:<%= h(row.getActorId()) %>"<%= row.getRoleColumns().contains(role.getId()) ? " checked" : "" %><%= disabled %>></td><% } %></tr>
  <% } %>
  <% if (editable) { %>
  <tr><td>Add <select name="newType"><option>users</option><option>groups</option></select> <input name="newId" size="10"></td><% for (SecurityRole role : roles) { %>
    <td><input type="checkbox" class="cell" value="<%= role.getId() %>:new:"></td><% } %></tr>
  <% } %>
</table>
