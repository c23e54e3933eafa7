<%@ tag pageEncoding="UTF-8" trimDirectiveWhitespaces="true" body-content="empty" description="select: n name, l label, v value, o options value:text,value:text"%>
<%@ attribute name="n" required="true"%>
<%@ attribute name="l"%>
<%@ attribute name="v"%>
<%@ attribute name="o" required="true"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<p><label>${l}&nbsp;<select name="${n}"><c:forTokens items="${o}" delims="," var="p"><c:set var="k" value="${p.substring(0, p.indexOf(':'))}"/>
<option value="<c:out value='${k}'/>"${k == v ? ' selected' : ''}><c:out value="${p.substring(p.indexOf(':') + 1)}"/></option></c:forTokens></select></label></p>
