/*
 * Spring MVC controller under uct/user/ that lists, creates, edits, deletes and re-enables users,
 * and changes the logged-in user's password. Each handler fills a ParamsVo with a User, an info
 * id, a key or named params, then hands it to UserManager or the proxy manager. JSON handlers wrap
 * the outcome in a ResultMsg whose flag is T on success, F on failure and H when no id was given.
 * Saving runs buildUserInfo first, so the org and dept ids are settled and their names are copied
 * onto the user before it is written. The org_act_switch value goes to the list views and also
 * decides whether a non-system caller's search is narrowed to their own org and its direct
 * children.
 */
package com.norvevo.uct.controller;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.manager.ProxyManager;
import com.norvevo.api.vo.AouthSecurity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultMsg;
import com.norvevo.api.vo.Token;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.constant.Validator;
import com.norvevo.database.model.Page;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.BaseAction;
import com.norvevo.uct.common.LoginUser;
import com.norvevo.uct.common.PBOSSOTools;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.manager.UserManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

/**
 * 用户管理
 *
 * 管理用户实体用户的行为，包括用户的增删改查，以及密码管理等
 *
 * @see UserManager 用户接口，管理用户服务实现的方法
 * @see User 用户实体
 */
@Controller
@RequestMapping("uct/user/")
public class UserAction extends BaseAction<User> {
	/** 用户管理 */
	@Autowired
	private UserManager userManager;

	/** UCT proxy用户管理 */
	@Autowired
	private ProxyManager uctProxyManager;

	/** UCT 组织机构管理 */
	@Autowired
	private OrgManager orgManager;

	/** UCT 部门管理 */
	@Autowired
	private DeptManager deptManager;

	/**
	 * <p>Title:跳转用户列表</p>
	 * @param request
	 * @return
	 */
	@RequestMapping("list.action")
	public ModelAndView list(HttpServletRequest request) {
		ModelAndView view = new ModelAndView(LIST);
		// Passes the raw org_act_switch value to the view as pluginsSwitch; data() uses the same
		// value to decide on org filtering.
		view.addObject("pluginsSwitch", SystemTools.getInstance().getValue("org_act_switch"));
		return view;
	}

	/**
	 * 跳转公司用户管理界面
	 * @param request
	 * @return 跳转列表页面
	 */
	@RequestMapping("gc_list.action")
	public ModelAndView gcList(HttpServletRequest request) {
		// The view name is getPrefix() plus "hs", which gives "uct/user-hs".
		ModelAndView view = new ModelAndView(getPrefix() + "hs");
		view.addObject("pluginsSwitch", SystemTools.getInstance().getValue("org_act_switch"));
		return view;
	}

	/**
	 * 用户搜索的ajax查询
	 * @param request
	 * @param page
	 * @param rows
	 * @return 用户的列表
	 */
	@RequestMapping("user!data.action")
	@ResponseBody
	protected Object data(HttpServletRequest request, String page, String rows) {
		// 1.查询参数封装
		ParamsVo<User> vo = new ParamsVo<User>();
		// The empty User is the query example, and only the fields set below from request
		// parameters filter the search.
		User user = new User();
		if (Validator.isNotNull(request.getParameter("orgId"))) {
			user.setOrgId(request.getParameter("orgId"));
		}
		// The login user matters only in the org-switch branch, where its sysFlag and orgId decide
		// how the search is narrowed.
		LoginUser loginUser = PBOSSOTools.getLoginUser(request);
		// 组织机构插件化开关
		if ("1".equals(SystemTools.getInstance().getValue("org_act_switch")) && "0".equals(loginUser.getSysFlag())) {
			// Loads the orgs whose fatherId is the caller's org, that is, its direct children.
			ParamsVo<Org> orgVo = new ParamsVo<Org>();
			Org org = new Org();
			org.setFatherId(loginUser.getOrgId());
			orgVo.setObj(org);
			List<Org> orgs = orgManager.getList(orgVo);
			if (!Validator.isEmpty(orgs)) {
				int count = orgs.size();
				// Builds a comma-separated list of single-quoted ids that starts with the caller's
				// own org. For example, org A with children B and C gives 'A','B','C'. The last id
				// gets no trailing comma.
				StringBuffer sb = new StringBuffer("'" + loginUser.getOrgId() + "',");
				for (int i = 0; i < count; i++) {
					if (i == count - 1) {
						sb.append("'" + orgs.get(i).getOrgId() + "'");
					} else {
						sb.append("'" + orgs.get(i).getOrgId() + "',");
					}
				}
				vo.setParams("orgIds", sb.toString());
			} else {
				// With no child orgs the list holds only the caller's org, for example 'A'.
				vo.setParams("orgIds", "'" + loginUser.getOrgId() + "'");
			}
		}

		if (Validator.isNotNull(request.getParameter("userEname"))) {
			user.setUserEname(request.getParameter("userEname"));
		}
		if (Validator.isNotNull(request.getParameter("userCname"))) {
			user.setUserCname(request.getParameter("userCname"));
		}
		if (Validator.isNotNull(request.getParameter("deptId"))) {
			user.setDeptId(request.getParameter("deptId"));

		}

		if (Validator.isNotNull(request.getParameter("userStatus"))) {
			// Integer.valueOf throws NumberFormatException if userStatus is not numeric, so the
			// request fails instead of skipping this filter.
			user.setUserStatus(Integer.valueOf(request.getParameter("userStatus")));
		}

		// 分页设置
		vo.setParams("pageIndex", page);
		// page and rows go to the manager as the raw request strings.
		vo.setParams("pageSize", rows);
		vo.setObj(user);

		// 2.数据列表查询
		Page pageList = userManager.getPageInfo(vo);
		// total holds the overall match count and rows holds the objects of the requested page.
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("total", pageList.getCount());
		mapData.put("rows", pageList.getPageObjects());

		return mapData;
	}

	/**
	 * 跳转到用户信息添加界面
	 * @param request
	 * @return addPage
	 */
	@Token(save=true)
	@RequestMapping("add.action")
	protected ModelAndView add(HttpServletRequest request) {
		ModelAndView view = new ModelAndView(ADD);
		User user = null;
		// With an id the form is prefilled with the stored user for editing; without one it gets a
		// new User for creating.
		if (Validator.isNotNull(request.getParameter("id"))) {
			ParamsVo<User> vo = new ParamsVo<User>();
			vo.setInfoId(request.getParameter("id"));
			user = (User) userManager.getInfoById(vo);
		} else {
			user = new User();
		}
		view.addObject("item", user);
		view.addObject("pluginsSwitch", SystemTools.getInstance().getValue("org_act_switch"));
		return view;
	}


	/**
	 * <p>Title:保存用户,密码取页面传来的MD5值</p>
	 * <p>Description: </p>
	 * @param item
	 * @param request
	 * @param response
	 * @see BaseAction#save(HttpServletRequest, HttpServletResponse, Object)
	 */
	@Override
	@AouthSecurity
	@Token(remove=true)
	@RequestMapping(value = "/save.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg save(HttpServletRequest request, HttpServletResponse response, @ModelAttribute User item) {
		// Starts as success, and each failure path below replaces rmsg, so the last assignment is
		// what gets returned.
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		ParamsVo<User> vo = getParamsVo(request);
		long times = DateUtils.toLong(new Date());
		// The session user supplies the default org for new users and the createUser name.
		User user = this.getSessionUser(request);
		// Must run before the branch so org and dept names are filled in for both create and edit.
		buildUserInfo(item, request, user.getOrgId());

		// 获取从页面传来的MD5加密数据
		String md5Pass = request.getParameter("md5Pass");

		// A present userId means edit; otherwise a new user is inserted.
		if (Validator.isNotNull(item.getUserId())) {

			item.setUpdateTime(times);
			if (Validator.isNotNull(md5Pass)) {
				// The password changes only when md5Pass is sent, and it is lowercased so upper-
				// and lower-case hex digests store the same way. Otherwise userPass stays as bound
				// from the form.
				item.setUserPass(md5Pass.toLowerCase());
			}
			// 普通用户修改时也不能提交超级管理员标识，保留原值
			if (!"1".equals(getSysFlag(request))) {
				item.setDelStatus(null);
			}

			vo.setObj(item);
			boolean mark = userManager.editInfo(vo);
			if (!mark) {
				rmsg = getResultMsg(request, "用户信息修改失败！");
			}
		} else {
			// ①判断当前用户是否已经存在
			if (Validator.isNotNull(md5Pass)) {
				item.setUserPass(md5Pass.toLowerCase());
			}
			item.setCreateUser(user.getUserEname());
			item.setSysEname("uct");
			item.setUpdateCount(0);
			item.setCreateTime(times);
			vo.setObj(item);
			// The key checkUserEname selects the check that execute runs below.
			vo.setKey("checkUserEname");

			// 2.添加数据操作
			if (Validator.isNull(item.getDelStatus())) {
				// New users default to delStatus "0". A caller whose sysFlag is not "1" is forced
				// to "0" even if the form sent another value.
				item.setDelStatus("0");
			} else {
				// 普通用户即使能跳过前台js校验提交超级管理员标识，后台也会进行判断控制
				if (!"1".equals(getSysFlag(request))) {
					item.setDelStatus("0");
				}
			}
			// A missing userStatus defaults to 1, the same value userReUserd sets to enable a
			// user.
			if(Validator.isEmpty(item.getUserStatus())){
				item.setUserStatus(1);
			}
			vo.setObj(item);
			String msg = userManager.execute(vo) + "";
			// A non-empty message from execute stops the insert and is returned to the caller.
			if (Validator.isNotNull(msg)) {//验证用户名不能重复

				rmsg = getResultMsg(request, msg);

			} else {
				// 4.3添加用户对象
				String id = userManager.saveInfo(vo);
				// saveInfo returns the new id, and an empty id is reported as a failed add.
				if (Validator.isNull(id)) {
					rmsg = getResultMsg(request, "用户信息添加失败！");
				}
			}

		}

		return rmsg;
	}

	/**
	 * 用户删除<BR>
	 * @param id 用户ID
	 * @return 删除的消息类
	 */
	@AouthSecurity
	@RequestMapping("userDel.action")
	@ResponseBody
	public ResultMsg deleteUser(HttpServletRequest request, String id) {
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<User> vo = getParamsVo(request);
		// Without an id nothing is deleted, and flag H asks the caller to select a user.
		if (isNotNull(id)) {
			vo.setInfoId(id);
			// 设置用户是否进行物理删除（false为逻辑删除，true为物理删除）
			vo.setParams("isDelete", "false");
			boolean mark = userManager.deleteInfo(vo);
			if (!mark) {
				rmsg = new ResultMsg("F", "删除失败！");
			}
		} else {
			rmsg.setFlag("H");
			rmsg.setMsg("请选择要删除的用户！");
		}

		return rmsg;
	}

	/**
	 * 用户删除【通过代理调用删除】<BR>
	 * @param id 用户ID
	 * @return 删除的消息类
	 */
	@AouthSecurity
	@RequestMapping("del.action")
	@ResponseBody
	public ResultMsg delete(HttpServletRequest request, String id) {
		ResultMsg rmsg = new ResultMsg("T", "删除成功！");
		ParamsVo<User> vo = new ParamsVo<User>();
		if (isNotNull(id)) {
			vo.setInfoId(id);
			// Routes the delete through the proxy with key deleteOrg and infoType user. Any
			// non-empty returned text marks the delete as failed and is shown as the message.
			vo.setKey("deleteOrg");
			vo.setParams("infoType", "user");
			String msg = uctProxyManager.doInvoke(vo) + "";
			if (Validator.isNotNull(msg)) {
				rmsg.setFlag("F");
				rmsg.setMsg(msg);
			}
		} else {
			rmsg.setFlag("H");
			rmsg.setMsg("请选择要删除的用户！");
		}

		return rmsg;
	}

	/**
	 * 用户启用
	 * 将用户状态设为启用
	 * @param request
	 * @param id:用户ID
	 * @return
	 */
	@RequestMapping("user!userReUserd.action")
	@ResponseBody
	public ResultMsg userReUserd(HttpServletRequest request, String id) {
		ResultMsg rmsg = new ResultMsg("T", "启用成功！");
		ParamsVo<User> vo = new ParamsVo<User>();
		if (isNotNull(id)) {
			vo.setInfoId(id);
			// Loads the stored user and changes only userStatus, to 1, so editInfo receives the
			// other fields as they are stored.
			User user = (User) userManager.getInfoById(vo);
			user.setUserStatus(1);
			vo.setObj(user);
			boolean mark = userManager.editInfo(vo);
			if (!mark) {
				rmsg = new ResultMsg("F", "启用失败！");
			}
		} else {
			rmsg.setFlag("H");
			rmsg.setMsg("请选择要启用的用户！");
		}

		return rmsg;
	}


	/**
	 * <p>Title:跳转至用户修改密码界面</p>
	 * <p>Description: </p>(已登陆)
	 * @param request
	 * @return
	 */
	@RequestMapping("update-pwd.action")
	public ModelAndView gotoUpdatePwd(HttpServletRequest request) {
		ModelAndView view = new ModelAndView("uct/update-pwd");
		return  view;
	}



	/**
	 * <p>Title: 修改当前用户密码</p>
	 * <p>Description: </p>
	 * @param request
	 * @return
	 */
	@RequestMapping("user!update-pwd.action")
	@ResponseBody
	public ResultMsg updatePwd(HttpServletRequest request) {
		ResultMsg rmsg = new ResultMsg("T", "启用成功！");
		User user = this.getSessionUser(request);
		ParamsVo<User> vo = getParamsVo(request);
		vo.setInfoId(user.getUserId());
		// Reloads the user by the session user's id, so the old-password check uses the stored
		// value rather than the session copy.
		user = (User) userManager.getInfoById(vo);
		//判断原始密码是否正确
		String oldPass = request.getParameter("oldPass");
		// oldPass is compared as sent with the stored userPass; this method applies no hashing.
		if(false == oldPass.equals(user.getUserPass())){
			return new ResultMsg("F", "旧密码错误，请重新输入！");
		}
		//验证新密码不能为空,否则返回错误信息
		String newPass = request.getParameter("newPass");
		if(StrUtil.isNull(newPass)){
			return new ResultMsg("F", "新密码不能为空！");
		}
		//用户两次输入结果
		String newPass2 = request.getParameter("newPass2");
		// All three checks return before anything is written.
		if(false == newPass.equals(newPass2)){
			return new ResultMsg("F", "新密码两次输入不一致！");
		}

		vo.setObj(user);
		// vo already holds this same user object, so setting the password after setObj still
		// reaches editInfo.
		user.setUserPass(newPass);
		boolean mark = userManager.editInfo(vo);
		if (!mark) {
			rmsg = new ResultMsg("F", "启用失败！");
		}
		return rmsg;
	}


	/**
	 * Settles orgId and deptId on the item and copies the org ename and dept cname onto it. A new
	 * user with no org gets the caller's org. An edited user with an empty dept falls back to the
	 * oldDeptId parameter. An empty org falls back to oldOrgId only for sysFlag "1" callers or
	 * when org_act_switch is not "1". Example: a non-system user editing with the switch on and an
	 * empty orgId leaves it empty, so no org name is set.
	 */
	private void buildUserInfo(User item, HttpServletRequest request,
			String orgId) {
		// 添加用户时，获取当前登录用户添加至默认组织机构
		// 修改用户时  需要判断该用户是否存在 组织机构
		if (Validator.isNull(item.getUserId()) && Validator.isNull(item.getOrgId())) {
			// 分配默认组织机构为当前登录用户的orgId
			item.setOrgId(orgId);
		}
		if(Validator.isNotNull(item.getUserId())){
			if(("1".equals(getSysFlag(request)) || !"1".equals(SystemTools.getInstance().getValue("org_act_switch")))
					&& Validator.isNull(item.getOrgId())){
				item.setOrgId(request.getParameter("oldOrgId"));
			}
		}
		// 设置用户组织机构 名称
		if (Validator.isNotNull(item.getOrgId())) {
			ParamsVo ovo = new ParamsVo();
			ovo.setInfoId(item.getOrgId());
			// The lookup result is used directly, so a set orgId must name an existing org.
			Org org = (Org) orgManager.getInfoById(ovo);
			item.setOrgEname(org.getOrgEname());
		}
		// 设置部门
		if (Validator.isNotNull(item.getUserId()) && Validator.isNull(item.getDeptId())) {
			item.setDeptId(request.getParameter("oldDeptId"));
		}

		if (Validator.isNotNull(item.getDeptId())) {
			ParamsVo dvo = new ParamsVo();
			dvo.setInfoId(item.getDeptId());
			// Likewise, a set deptId must name an existing dept.
			Dept dept = (Dept) deptManager.getInfoById(dvo);
			item.setDeptName(dept.getDeptCname());
		}
	}

	@Override
	protected BaseManager<User> getBaseManager() {
		// Lets BaseAction's generic handlers work on users through userManager.
		return this.userManager;
	}

	@Override
	protected String getPrefix() {
		// Prefix for view names; gcList appends "hs" to it.
		return "uct/user-";
	}

	/**
	 * 根据Id查询用户信息
	 * @param request
	 * @param id
	 * @return
	 */
	@RequestMapping("getById.action")
	@ResponseBody
	public Object getById(HttpServletRequest request, String id){
		ParamsVo<User> vo = new ParamsVo<User>();
		User user = null;
		// Returns null when no id is given.
		if (Validator.isNotNull(id)) {
			vo.setInfoId(id);
			user = (User) this.getBaseManager().getInfoById(vo);
		}
		return user;
	}
}
