<%@ include file="/WEB-INF/jsp/header.jspf" %>
<h1>Rules</h1>
<p>Rules root folder: <bean:write name="id" ignore="true"/></p>
<ul>
  <li><a href="CreateRulesFolder.do?rootNodeId=${id}">Create a rules folder</a></li>
  <li><a href="CreateRootFolder.do">Create a root folder</a></li>
  <li><a href="GetConstant.do?parent=${id}">Add a constant</a></li>
  <li><a href="GetFreeformRule.do?parent=${id}">Add an expression rule</a></li>
  <li><a href="ImportRulesCheck.do?launch=leftnav&amp;folderId=${id}">Import rules</a></li>
  <li><a href="security/RootFolderSecurity.do">Rules root security</a>,
    <a href="security/RuleCreationSecurity.do">rule creation security</a></li>
</ul>
<h2>Open by id</h2>
<form action="GetConstant.do">Constant <input name="id" size="6"> <input type="submit" value="Open"></form>
<form action="GetFreeformRule.do">Rule <input name="id" size="6"> <input type="submit" value="Open"></form>
<form action="PreviewRule.do">Rule <input name="id" size="6"> <input type="submit" value="Preview"></form>
<form action="RenameRuleFolder.do">Folder <input name="folderId" size="6"> <input type="submit" value="Rename"></form>
<form action="security/GetContentSecurity.do">Folder or rule <input name="objectId" size="6"> <input type="submit" value="Security"></form>
</body></html>
