<%@ tag pageEncoding="UTF-8" trimDirectiveWhitespaces="true" body-content="empty" description="form field: n name, l label, v value, t input type"%>
<%@ attribute name="n" required="true"%>
<%@ attribute name="l"%>
<%@ attribute name="v"%>
<%@ attribute name="t"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:choose><c:when test="${t == 'hidden'}"><input type="hidden" name="${n}" value="<c:out value='${v}'/>"></c:when>
<c:otherwise><p><label>${l}&nbsp;<input type="${empty t ? 'text' : t}" name="${n}" value="<c:out value='${v}'/>"></label></p></c:otherwise></c:choose>
