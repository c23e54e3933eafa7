/*
 * Gives admin page controllers a shared list page and delete endpoint, while each subclass
 * supplies the manager, the view prefix and save. The constructor builds the three view names from
 * getPrefix, list returns the LIST view, and delete puts the id into the ParamsVo it gets from the
 * inherited getParamsVo before asking the manager to delete.
 */
package com.norvevo.uct.common;

import com.norvevo.api.entity.BaseEntity;
import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.AouthSecurity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.constant.Validator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 管理页面控制器基类：视图名按 getPrefix() 生成，提供列表页和删除；会话用户等公用方法继承自 BaseRestFullAction。
 */
public abstract class BaseAction<T extends BaseEntity> extends BaseRestFullAction<T> {

	/** 列表、新增、修改页面的视图名 */
	protected String LIST;
	protected String ADD;
	protected String EDIT;

	/**
	 * getPrefix runs here, during superclass construction and before any subclass field
	 * initializers, so it must return a value that does not rely on subclass instance fields. A
	 * prefix of "uct/sys-" gives "uct/sys-list", "uct/sys-add" and "uct/sys-edit".
	 */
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

	protected boolean isNotNull(String str) {
		return Validator.isNotNull(str);
	}
}
