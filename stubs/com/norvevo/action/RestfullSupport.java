// Stand-in for the vendor framework class, written for this project.
package com.norvevo.action;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

import com.norvevo.tools.RequestTools;

public class RestfullSupport<T> {

	protected String getUserIp(HttpServletRequest request) {
		return RequestTools.getIp(request);
	}

	/** 子类声明的泛型实参的类名 */
	protected String getGenType() {
		Type t = getClass().getGenericSuperclass();
		while (t instanceof Class && t != Object.class) {
			t = ((Class<?>) t).getGenericSuperclass();
		}
		if (t instanceof ParameterizedType) {
			return ((ParameterizedType) t).getActualTypeArguments()[0].getTypeName();
		}
		return getClass().getName();
	}
}
