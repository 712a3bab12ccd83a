<%@ taglib prefix="loki" uri="http://www.cyroza.edu/loki" %>
<html>
<head><title>loki</title></head>
<body>
<p>Database: <loki:dbTest/></p>
<h2>Investigators</h2>
<ul>
<loki:investigatorIterator var="row">
<li><loki:investigator><loki:investigatorID/>: <loki:investigatorFirstName/> <loki:investigatorLastName/></loki:investigator></li>
</loki:investigatorIterator>
</ul>
</body>
</html>
