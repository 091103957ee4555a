<%@ page contentType="text/plain;charset=UTF-8" import="com.cj.generic1flt.*" %><%
  // example postprocessor: its output is sent only when the request has the parameter "post"
  PostResponseWrapper pw=(PostResponseWrapper)request.getAttribute(Generic1Const.WRAPPER_CHAIN);
  if(request.getParameter("post")!=null)
    request.setAttribute(Generic1Const.STOP_CHAIN, "yes");
%>Postprocessed <%= request.getAttribute(Generic1Const.ORIGINAL_URI) %> (was <%= pw.getContentType() %>):
<%= new String(pw.getData(), "UTF-8").toUpperCase() %>
