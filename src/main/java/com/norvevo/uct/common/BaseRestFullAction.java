/*
 * Base class for REST actions over a BaseEntity type. It gets the logged-in user from the request
 * through PBOSSOTools. getParamsVo builds the per-request ParamsVo: it always holds the caller IP
 * and the generic type name for logging, and it also holds the user's ename and id when
 * getSessionUser finds a login.
 */
package com.norvevo.uct.common;

import com.norvevo.action.RestfullSupport;
import com.norvevo.api.entity.BaseEntity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.constant.Validator;
import com.norvevo.uct.common.entity.User;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseRestFullAction<T extends BaseEntity> extends RestfullSupport<T> {

	protected User getSessionUser(HttpServletRequest request) {
		LoginUser loginUser = PBOSSOTools.getLoginUser(request);
		if (!Validator.isEmpty(loginUser)) {
			return loginUser.getUser();
		}
		return null;
	}

	protected String getSysFlag(HttpServletRequest request) {
		return Validator.getDefaultStr(String.valueOf(request.getSession().getAttribute("sysUser")), "0");
	}

	protected ResultMsg getResultMsg(HttpServletRequest request, String msg) {
		// The request's formToken is copied into the session before the failure result with code
		// "F" is built, so the form can be submitted again.
		request.getSession().setAttribute("formToken", request.getAttribute("formToken"));
		ResultMsg rmsg = new ResultMsg("F", msg);
		return rmsg;
	}

	protected ParamsVo<T> getParamsVo(HttpServletRequest request) {
		ParamsVo<T> params = new ParamsVo<T>();
		params.setParams("logIp", getUserIp(request));
		params.setLogClassName(getGenType().trim());
		User user = getSessionUser(request);
		// With no logged-in user the ParamsVo still carries logIp and the class name, just no user
		// fields.
		if (null == user) {
			return params;
		}
		params.setUserEname(user.getUserEname());
		params.setUserId(user.getUserId());
		return params;
	}
}
