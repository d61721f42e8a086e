<%@ include file="/WEB-INF/jsp/header.jspf" %>
<%@ page import="com.torneno.asi.components.securityManager.SecurityManagerForm" %>
<% SecurityManagerForm f = (SecurityManagerForm) request.getAttribute("securityManagerForm");
   boolean creation = "ruleCreationSecurity".equals(f.getSecurityType());
   String type = creation ? "ruleCreationSecurity" : "contentSecurity";
   String grid = "/components/securityManager/SecurityManagerGrid.do?securityType=" + type + "&view="; %>
<h1><%= creation ? "Who may create rules" : "Security of " %><bean:write name="displayName" ignore="true"/></h1>
<logic:messagesNotPresent><% if (!creation && "POST".equals(request.getMethod())) { %><p class="message">The security was saved.</p><% } %></logic:messagesNotPresent>
<form method="post" action="<%= creation ? "RuleCreationSecurityUpdate.do" : "ContentSecurityUpdate.do" %>" onsubmit="return collect(this)">
  <input type="hidden" name="objectId" value="<%= f.getObjectId() %>">
  <input type="hidden" name="securityType" value="<%= type %>">
  <input type="hidden" name="updates">
  <input type="hidden" name="wasCleared" value="true">
  <% if (!creation) { %><h2>Own security</h2><% } %>
  <jsp:include page='<%= grid + "native" %>'/>
  <% if (request.getAttribute("gridParentId") != null) { %>
  <p><label><input type="checkbox" name="doesInherit" value="true"<%= Boolean.TRUE.equals(request.getAttribute("gridInherits")) ? " checked" : "" %>> inherit the parent's security</label></p>
  <% } %>
  <% if (!Boolean.TRUE.equals(f.getReadOnly()) && request.getAttribute("gridRows") != null) { %><p><input type="submit" value="Save"></p><% } %>
</form>
<% if (request.getAttribute("gridParentId") != null) { %>
<h2>Inherited from the parent</h2>
<jsp:include page='<%= grid + "inherited" %>'/>
<% } %>
<script>
// The grid's ticked boxes as updates (roleId:1:actorType:actorId, joined by |); the form clears first.
function collect(f) {
  var u = [], c = f.querySelectorAll('input.cell:checked');
  for (var i = 0; i < c.length; i++) {
    var v = c[i].value.split(':');
    if (v[1] == 'new') {
      if (!f.newId.value) continue;
      v = [v[0], f.newType.value, f.newId.value];
    }
    u.push(v[0] + ':1:' + v[1] + ':' + v.slice(2).join(':'));
  }
  f.updates.value = u.join('|');
  return true;
}
</script>
</body></html>
