<%-- Does the report engine's part for the data sets of a report in WEB-INF/reports: creates each custom
     data set's factory, calls createDataSet with the request's parameters and the session, prints the rows.
     Call: report.jsp?report=items.raq&minQuantity=0 --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.io.File,java.util.*,com.runqian.report4.dataset.*,com.runqian.report4.usermodel.*,com.runqian.report4.util.ReportUtils" %>
<%
	String file = new File(request.getParameter("report")).getName();
	IReport report = ReportUtils.read(application.getResourceAsStream("/WEB-INF/reports/" + file));
	Map<String, Object> params = new HashMap<String, Object>();
	for (Enumeration<?> e = request.getParameterNames(); e.hasMoreElements();) {
		String key = (String) e.nextElement();
		params.put(key, request.getParameter(key));
	}
	Context ctx = new Context();
	ctx.setParamMap(params);
	ctx.setHttpSession(session);
	DataSetMetaData meta = report.getDataSetMetaData();
%>
<html><head><title><%= file %></title></head><body>
<%
	for (int i = 0; i < meta.getDataSetConfigCount(); i++) {
		DataSetConfig dsConfig = meta.getDataSetConfig(i);
		if (!(dsConfig instanceof CustomDataSetConfig)) {
			continue;
		}
		IDataSetFactory factory = (IDataSetFactory) Class.forName(((CustomDataSetConfig) dsConfig).getFactoryClass()).newInstance();
		DataSet ds = factory.createDataSet(ctx, dsConfig, false);
		String[] cols = ds.getColNames();
%>
<h2><%= ds.getName() %></h2>
<table border="1"><tr><% for (String col : cols) { %><th><%= col %></th><% } %></tr>
<% for (int r = 1; r <= ds.getRowCount(); r++) { %><tr><% for (int c = 1; c <= cols.length; c++) { %><td><%= String.valueOf(ds.getRow(r).getData(c)).replace("&", "&amp;").replace("<", "&lt;") %></td><% } %></tr>
<% } %></table>
<% } %>
</body></html>
