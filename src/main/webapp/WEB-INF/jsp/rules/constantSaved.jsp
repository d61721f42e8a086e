<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Constant saved</h1>
<p>It is in folder <bean:write name="constantFolder"/>.</p>
<ul>
  <logic:notEmpty name="constantForm" property="id">
    <li><a href="GetConstant.do?id=<bean:write name="constantForm" property="id"/>">Open it again</a></li>
  </logic:notEmpty>
  <li><a href="GetConstant.do?parent=${constantFolder}">Add another constant to this folder</a></li>
</ul>
</body></html>
