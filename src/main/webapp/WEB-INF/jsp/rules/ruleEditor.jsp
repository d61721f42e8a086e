<%@ include file="/WEB-INF/jsp/header.jspf" %>
<bean:parameter id="editor" name="editor" value="expression"/>
<h1>Rule <bean:write name="ruleForm" property="id"/> in the <bean:write name="editor"/> editor</h1>
<p>Folder: <bean:write name="parentId" ignore="true"/></p>
<p>Opaque id: <bean:write name="opaqueId" ignore="true"/></p>
<ul>
  <li><a href="PreviewRule.do?id=<bean:write name="ruleForm" property="id"/>">Preview</a></li>
  <logic:equal name="editor" value="expression">
    <li><a href="ConvertToSailRule.do?id=<bean:write name="ruleForm" property="id"/>">Convert to the interface editor</a></li>
  </logic:equal>
</ul>
</body></html>
