/*
 * Serves the lock records of one system as a paged grid, an add or edit form, and save and delete
 * endpoints. The data endpoint builds a probe Lock from optional filters and returns one page of
 * matches. The add form is either loaded by id or prefilled with the owning system. Save either
 * edits or creates, depending on whether lockId is present. All persistence goes through
 * lockManager, which getBaseManager also hands to the inherited BaseAction helpers.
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
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.Lock;
import com.norvevo.uct.common.entity.Sys;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.LockManager;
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
@RequestMapping("uct/lock/")
public class LockAction extends BaseAction<Lock> {

	@Autowired
	private LockManager lockManager;
	@Autowired
	private SysManager sysManager;
	@Autowired
	private ActManager actManager;

	@RequestMapping("list.action")
	public ModelAndView list(HttpServletRequest request){
		// The view carries sysId and sysEname straight from the request, so the page knows which
		// system its grid belongs to.
		ModelAndView view = new ModelAndView(LIST);
		view.addObject("sysId",request.getParameter("sysId"));
		
		view.addObject("sysEname",request.getParameter("sysEname"));
		return view;
	}
	
	@RequestMapping("lock!data.action")
	@ResponseBody
	protected Object data(HttpServletRequest request,String page,String rows){
		ParamsVo<Lock> vo = new ParamsVo<Lock>();
		Lock lock = new Lock();
		// Only non-blank parameters are copied onto the probe Lock, so a missing or empty filter
		// leaves its field unset and does not narrow the query.
		if(Validator.isNotNull(request.getParameter("lockStatus"))){//锁状态
			lock.setLockStatus(request.getParameter("lockStatus"));
		}
		if(Validator.isNotNull(request.getParameter("lockCname"))){//锁名称
			lock.setLockCname(request.getParameter("lockCname"));
		}
		if(Validator.isNotNull(request.getParameter("lockPath"))){//锁资源
			lock.setLockPath(request.getParameter("lockPath"));
		}
		// page and rows are passed as raw strings, and lockManager.getPageInfo decides how to read
		// them.
		vo.setParams("pageIndex", page);
		vo.setParams("pageSize", rows);
		vo.setObj(lock);
		Page pageList = lockManager.getPageInfo(vo);
		// The reply is a two-key map: total is the overall match count from Page.getCount, and
		// rows holds only the current page's objects.
		Map<String,Object> mapData = new HashMap<String, Object>();
		mapData.put("total", pageList.getCount());
		mapData.put("rows", pageList.getPageObjects());
		return mapData;
	}
	
	@Token(save=true)
	@RequestMapping(value="add.action",method=RequestMethod.GET)
	protected ModelAndView add(HttpServletRequest request){
		ModelAndView view = new ModelAndView(ADD);
		Lock lock = new Lock();
		// With an id the form is filled from the stored lock for editing. Without one, a fresh
		// Lock carries only sysId and sysEname, which ties the new lock to that system.
		if(Validator.isNotNull(request.getParameter("id"))){
			ParamsVo<Lock> vo = new ParamsVo<Lock>();
			vo.setInfoId(request.getParameter("id"));
			lock = (Lock) lockManager.getInfoById(vo);
		}else{
			lock.setSysId(request.getParameter("sysId"));
			lock.setSysEname(request.getParameter("sysEname"));
		}
		view.addObject("item",lock);
		return view;
	}
	
	@Override
	@AouthSecurity
	@Token(remove=true)
	@RequestMapping(value="/save.action",method=RequestMethod.POST)
	@ResponseBody
	public ResultMsg save(HttpServletRequest request,HttpServletResponse response,@ModelAttribute Lock item) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		ParamsVo<Lock> vo = getParamsVo(request);
		// A single timestamp is taken here and used as the update time on edit or the create time
		// on add.
		long times = DateUtils.toLong(new Date());
		User user = getSessionUser(request);
		// A non-blank lockId selects edit and a blank one selects create. On edit only updateTime
		// and updateUser are stamped; every other field comes from the bound form.
		if(Validator.isNotNull(item.getLockId())){//修改信息
			item.setUpdateTime(times);
			item.setUpdateUser(user.getUserEname());
			vo.setObj(item);
			boolean flag = getBaseManager().editInfo(vo);
			if(!flag){
				rmsg = this.getResultMsg(request, "信息修改失败！");
			}
		}else{//添加信息
			// On create, the owning Sys is looked up by sysId so its sysCname can be copied onto
			// the lock.
			ParamsVo<Sys> svo = new ParamsVo<Sys>();
			svo.setInfoId(item.getSysId());
			Sys sys = (Sys) sysManager.getInfoById(svo);
			// When the lock is attached to an act, that act's fullEname is copied into
			// actFullEname at creation time.
			if(Validator.isNotNull(item.getActId())){//挂在act下面
				ParamsVo<Act> actVo = new ParamsVo<Act>();
				actVo.setInfoId(item.getActId());
				Act act = (Act) actManager.getInfoById(actVo);
				item.setActFullEname(act.getFullEname());
			}
			item.setSysCname(sys.getSysCname());
			item.setCreateUser(user.getUserEname());
			item.setCreateTime(times);
			vo.setObj(item);
			String id = getBaseManager().saveInfo(vo);
			// saveInfo returns the new id, and a blank id is treated as a failed insert.
			if(Validator.isNull(id)){
				rmsg = this.getResultMsg(request, "信息添加失败！");
			}
		}
		return rmsg;
	}
	
	@AouthSecurity
	@RequestMapping("/del.action")
	@ResponseBody
	public ResultMsg delete(HttpServletRequest request,String id){
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<Lock> vo = getParamsVo(request);
		// A blank id returns flag "H" without calling the manager. A false result from deleteInfo
		// returns flag "F".
		if(isNotNull(id)){
			vo.setInfoId(id);
			boolean flag = getBaseManager().deleteInfo(vo);
			if(!flag){
				rmsg.setFlag("F");
				rmsg.setMsg("删除失败！");
			}
		}else{
			rmsg.setFlag("H");
			rmsg.setMsg("请不要恶意操作！");
		}
		return rmsg;
	}

	@Override
	protected BaseManager<Lock> getBaseManager() {
		// The inherited BaseAction logic works through the same lockManager that the explicit
		// calls in this class use.
		return lockManager;
	}
	
	@Override
	protected String getPrefix() {
		return "uct/lock-";
	}
	
}
