<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Preview of <bean:write name="ruleFunction" property="name"/></h1>
<p><bean:write name="ruleFunction" property="description" ignore="true"/></p>
<logic:notEmpty name="ruleFunction" property="functionParameters">
<table border="1">
  <tr><th>Input</th><th>Type</th><th>Required</th><th>Description</th></tr>
  <logic:iterate id="p" name="ruleFunction" property="functionParameters">
    <tr><td><bean:write name="p" property="name"/></td><td><bean:write name="p" property="type"/></td>
      <td><bean:write name="p" property="required"/></td><td><bean:write name="p" property="description" ignore="true"/></td></tr>
  </logic:iterate>
</table>
</logic:notEmpty>
<p>Output type: <bean:write name="ruleFunction" property="outputType" ignore="true"/></p>
</body></html>
