<%@ include file="/WEB-INF/jsp/header.jspf" %>
<logic:present name="singleRule"><h1>The rule cannot be imported</h1></logic:present>
<logic:notPresent name="singleRule"><h1>These rules cannot be imported</h1></logic:notPresent>
<logic:notEmpty name="privErr">
  <h2>No permission</h2>
  <p>Not allowed here: you may not add rules to this folder, and no rule may be put directly in the rules root.</p>
  <ul><logic:iterate id="r" name="privErr"><li><bean:write name="r" property="name"/></li></logic:iterate></ul>
</logic:notEmpty>
<logic:notEmpty name="uniqErr">
  <h2>Name conflicts</h2>
  <p>The name is used by another rule or by an expression function.</p>
  <ul><logic:iterate id="r" name="uniqErr"><li><bean:write name="r" property="name"/></li></logic:iterate></ul>
</logic:notEmpty>
<logic:notEmpty name="versErr">
  <h2>Version conflicts</h2>
  <p>Exists already, and this import may not replace it.</p>
  <ul><logic:iterate id="r" name="versErr"><li><bean:write name="r" property="name"/></li></logic:iterate></ul>
</logic:notEmpty>
<logic:notPresent name="singleRule">
  <form method="post" action="ImportRules.do">
    <input type="hidden" name="folderId" value="<bean:write name="folderId"/>">
    <p><input type="submit" value="Import the other rules"></p>
  </form>
</logic:notPresent>
<p><a href="ImportRulesCheck.do?launch=folder&amp;folderId=<bean:write name="folderId"/>">Choose another file</a></p>
</body></html>
