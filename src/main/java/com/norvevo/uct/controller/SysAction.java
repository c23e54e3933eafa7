/*
 * Serves the pages for registering systems: a paged grid filtered by system English and Chinese
 * name, separate add and edit forms, a save that either updates or inserts, and a static lock list
 * page. Save decides between update and insert by whether the submitted item carries a sysId, and
 * stamps the session user and current time on the record. New systems are inserted only after
 * SysManager's name check allows it. All data access goes through SysManager, which also serves as
 * the base manager for inherited behaviour.
 */
package com.norvevo.uct.controller;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.AouthSecurity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.api.vo.Token;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.tools.DateUtils;
import com.norvevo.uct.common.BaseAction;
import com.norvevo.uct.common.entity.Sys;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.SysManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("uct/sys/")
public class SysAction extends BaseAction<Sys> {
	
	@Autowired
	private SysManager sysManager;
	
	@RequestMapping("sys!data.action")
	@ResponseBody
	protected Object data(HttpServletRequest request, String page, String rows) {
		ParamsVo<Sys> vo = new ParamsVo<Sys>();
		Sys sys = new Sys();
		if(Validator.isNotNull(request.getParameter("sysEname"))){
			sys.setSysEname(request.getParameter("sysEname"));
		}
		if(Validator.isNotNull(request.getParameter("sysCname"))){
			sys.setSysCname(request.getParameter("sysCname"));
		}
		vo.setParams("pageIndex", page);
		vo.setParams("pageSize", rows);
		vo.setObj(sys);
		Page pageList = sysManager.getPageInfo(vo);
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("total", pageList.getCount());
		mapData.put("rows", pageList.getPageObjects());
		return mapData;
	}
	
	@Token(save = true)
	@RequestMapping(value = "add.action", method = RequestMethod.GET)
	protected ModelAndView add(HttpServletRequest request) {
		ModelAndView view = new ModelAndView(ADD);
		return view;
	}
	
	@Token(save = true)
	@RequestMapping("/edit.action")
	public ModelAndView edit(HttpServletRequest request, String id) {
		ParamsVo<Sys> vo = new ParamsVo<Sys>();
		vo.setInfoId(id);
		ModelAndView view = new ModelAndView(EDIT);
		view.addObject("item",getBaseManager().getInfoById(vo));				
		return view;
	}
	
	@Override
	@AouthSecurity
	@Token(remove = true)
	@RequestMapping(value = "/save.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg save(HttpServletRequest request,
			HttpServletResponse response, @ModelAttribute Sys item) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		ParamsVo<Sys> vo = getParamsVo(request);
		long times = DateUtils.toLong(new Date());
		User user = getSessionUser(request);
		if (Validator.isNotNull(item.getSysId())) {
			item.setUpdateTime(times);
			item.setUpdateUser(user.getUserEname());
			vo.setObj(item);
			boolean mark = getBaseManager().editInfo(vo);
			if(!mark){
				rmsg = getResultMsg(request, "系统信息修改失败！");
			}
		} else {
			item.setCreateUser(user.getUserEname());
			item.setCreateTime(times);
			vo.setObj(item);
			// The name check runs before inserting; only the result "true" lets it proceed,
			// anything else reports the identifier as already used.
			vo.setKey("checkSysEname");
			String flag = String.valueOf(sysManager.execute(vo));
			if("true".equals(flag)){
				String id = getBaseManager().saveInfo(vo);
				// An insert that yields no id is reported as a failed add.
				if(Validator.isNull(id)){
					rmsg = getResultMsg(request,"系统信息添加失败！");
				}
			}else{
				rmsg = getResultMsg(request,"该系统标识已经存在，操作失败！");
			}			
		}
		return rmsg;
	}
	
	@RequestMapping("lock-sys-list.action")
	public ModelAndView lockSysList(HttpServletRequest request) {
		// The lock list view is named directly, not built from the uct/sys- prefix.
		ModelAndView view = new ModelAndView("uct/lock-sys-list");
		return view;
	}
	

	@Override
	protected BaseManager<Sys> getBaseManager() {
		return sysManager;
	}

	@Override
	protected String getPrefix() {
		return "uct/sys-";
	}

}
