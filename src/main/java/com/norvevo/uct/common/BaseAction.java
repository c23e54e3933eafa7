package com.norvevo.uct.common;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.AouthSecurity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.constant.Validator;
import com.norvevo.tools.RequestTools;
import com.norvevo.uct.common.entity.User;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 管理页面控制器基类：视图名按 getPrefix() 生成，提供列表页、删除和会话用户等公用方法。
 */
public abstract class BaseAction<T> {

	/** 列表、新增、修改页面的视图名 */
	protected String LIST;
	protected String ADD;
	protected String EDIT;

	public BaseAction() {
		LIST = getPrefix() + "list";
		ADD = getPrefix() + "add";
		EDIT = getPrefix() + "edit";
	}

	protected abstract BaseManager<T> getBaseManager();

	/** 视图名前缀，如 "uct/sys-" */
	protected abstract String getPrefix();

	public abstract ResultMsg save(HttpServletRequest request, HttpServletResponse response, T item);

	@RequestMapping("list.action")
	public ModelAndView list(HttpServletRequest request) {
		return new ModelAndView(LIST);
	}

	@AouthSecurity
	@RequestMapping("del.action")
	@ResponseBody
	public ResultMsg delete(HttpServletRequest request, String id) {
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<T> vo = getParamsVo(request);
		if (isNotNull(id)) {
			vo.setInfoId(id);
			if (!getBaseManager().deleteInfo(vo)) {
				rmsg.setFlag("F");
				rmsg.setMsg("删除失败！");
			}
		} else {
			rmsg.setFlag("H");
			rmsg.setMsg("请选择要删除的记录！");
		}
		return rmsg;
	}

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
		request.getSession().setAttribute("formToken", request.getAttribute("formToken"));
		ResultMsg rmsg = new ResultMsg("F", msg);
		return rmsg;
	}

	protected ParamsVo<T> getParamsVo(HttpServletRequest request) {
		ParamsVo<T> params = new ParamsVo<T>();
		params.setParams("logIp", RequestTools.getIp(request));
		params.setLogClassName(getGenType().trim());
		User user = getSessionUser(request);
		if (null == user) {
			return params;
		}
		params.setUserEname(user.getUserEname());
		params.setUserId(user.getUserId());
		return params;
	}

	protected boolean isNotNull(String str) {
		return Validator.isNotNull(str);
	}

	/** 子类声明的实体类名（如 com.norvevo.uct.common.entity.Sys） */
	private String getGenType() {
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
