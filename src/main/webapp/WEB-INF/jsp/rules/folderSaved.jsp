<%@ include file="/WEB-INF/jsp/header.jspf" %>
<logic:present name="id">
  <h1>Folder <bean:write name="id"/> created</h1>
  <p>In folder <bean:write name="rootNodeId"/>.</p>
  <ul>
    <li><a href="GetConstant.do?parent=${id}">Add a constant to it</a></li>
    <li><a href="GetFreeformRule.do?parent=${id}">Add an expression rule to it</a></li>
    <li><a href="CreateRulesFolder.do?rootNodeId=${id}">Create a folder in it</a></li>
    <li><a href="RenameRuleFolder.do?folderId=${id}">Rename it</a></li>
    <li><a href="ImportRulesCheck.do?launch=folder&amp;folderId=${id}">Import rules into it</a></li>
    <li><a href="security/GetContentSecurity.do?objectId=${id}&amp;securityType=contentSecurity">Its security</a></li>
  </ul>
</logic:present>
<logic:notPresent name="id">
  <h1>Folder <bean:write name="contentPropertiesForm" property="folderId"/> saved</h1>
  <p>Named <bean:write name="contentPropertiesForm" property="name"/>, in folder <bean:write name="parentId" ignore="true"/>.</p>
</logic:notPresent>
</body></html>
