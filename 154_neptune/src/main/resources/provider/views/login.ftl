<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Log in</title></head>
<body>
<h1>Log in</h1>
<#if RequestParameters.authentication_error??><p class="error">Invalid user name or password, or the user is locked.</p></#if>
<form method="post" action="${rc.contextPath}/j_spring_security_check">
  <label>User name <input type="text" name="j_username"></label>
  <label>Password <input type="password" name="j_password"></label>
  <button type="submit">Log in</button>
</form>
<#if disclaimer?? && disclaimer?has_content><p class="disclaimer">${disclaimer}</p></#if>
<p class="version">${cmsVersion!""}</p>
</body>
</html>
