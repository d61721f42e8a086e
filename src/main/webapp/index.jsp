<% response.sendRedirect(request.getContextPath() + "/rules/GetRulesRoot.do"); %>
