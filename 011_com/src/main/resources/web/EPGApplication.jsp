<!doctype html>
<!-- Host page of the EPG manager screens (GWT module cms_epgmgmt_ui); the portal opens it in an
     iframe with the screen's history token, e.g. EPGApplication.jsp#pg.programGuide. -->
<html>
<head>
<meta charset="UTF-8">
<title>EPG Manager</title>
<script type="text/javascript" src="cms_epgmgmt_ui/cms_epgmgmt_ui.nocache.js"></script>
</head>
<body>
<iframe src="javascript:''" id="__gwt_historyFrame" tabIndex="-1" style="position:absolute;width:0;height:0;border:0"></iframe>
<noscript><div>The EPG manager needs JavaScript.</div></noscript>
</body>
</html>
