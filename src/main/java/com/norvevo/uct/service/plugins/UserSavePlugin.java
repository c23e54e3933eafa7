/*
 * Creates or edits a user account from request parameters, choosing the path by the exeType
 * parameter. Both paths build a User from the parameters, optionally require and de-duplicate
 * email and mobile, then persist through the user manager. A new user also gets an organisation,
 * found or created, a department name, data rights for that organisation and department, grants
 * for each listed subsystem, and an optional role. All persistence goes through the injected
 * managers, so every setter must run before execute.
 */
package com.norvevo.uct.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.tools.StrUtil;
import com.norvevo.uct.common.entity.Act;
import com.norvevo.uct.common.entity.ActGive;
import com.norvevo.uct.common.entity.DataRight;
import com.norvevo.uct.common.entity.Dept;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.common.entity.Role;
import com.norvevo.uct.common.entity.RoleGive;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.manager.ActGiveManager;
import com.norvevo.uct.manager.ActManager;
import com.norvevo.uct.manager.DataRightManager;
import com.norvevo.uct.manager.DeptManager;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.manager.RoleGiveManager;
import com.norvevo.uct.manager.RoleManager;
import com.norvevo.uct.manager.UserManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户保存插件
 */
public class UserSavePlugin implements PluginConnector {

	private Logger log = LoggerFactory.getLogger(UserSavePlugin.class);
	/**
	 * Managers are injected through the setters at the end of the class and shared by every call;
	 * none is checked for null before use.
	 */
	private UserManager userManager;
	private OrgManager orgManager;
	private DeptManager deptManager;
	private DataRightManager dataRightManager;
	private ActManager actManager;
	private ActGiveManager actGiveManager;
	private RoleGiveManager roleGiveManager;
	private RoleManager roleManager;

	@Override
	public Object execute(ParamsVo vo) throws Exception {
		// The result starts as "true" and only an exception flips it to "false", so validation
		// failures come back as "true" with an explanatory message.
		ResultEntity result = new ResultEntity();
		try {
			result.setResult("true");
			String exeType = String.valueOf(vo.getParams("exeType"));
			if ("save".equals(exeType)) {
				saveUser(result, vo);
			} else if ("edit".equals(exeType)) {
				editUser(result, vo);
			} else {
				result.setMessage("没有可用方法被执行！");
			}
		} catch (Exception e) {
			result.setResult("false");
			log.error("执行机构查询失败 ", e);
			result.setMessage("机构查询失败！");
		}
		return result;
	}

	private void saveUser(ResultEntity result, ParamsVo vo) {
		// A missing request parameter becomes the text "null" through String.valueOf, so each read
		// here always yields a non-null String.
		String checkColumn = String.valueOf(vo.getParams("checkColumn"));
		String orgCname = String.valueOf(vo.getParams("orgCname"));
		String actFullEname = String.valueOf(vo.getParams("actFullEname"));
		// 获取用户信息
		User user = buildUserInfo(vo);
		if (Validator.isNull(user.getUserEname())
				|| Validator.isNull(user.getUserPass())) {
			result.setMessage("用户名或密码不能为空");
			return;
		}
		String msg = "";
		// The checkColumn parameter overrides the system-wide mobile_mail_only setting; when both
		// are blank the value becomes "0" and no email or mobile check runs.
		String mobileEmailOnly = SystemTools.getInstance().getValue(
				"mobile_mail_only");
		mobileEmailOnly = Validator.getDefaultStr(mobileEmailOnly, "0");
		checkColumn = Validator.getDefaultStr(checkColumn, mobileEmailOnly);
		if (!"0".equals(checkColumn)) {
			msg = checkUserInfo(checkColumn, user);
		}
		if (Validator.isNull(msg)) {
			// 判断当前数据是否存在
			ParamsVo<User> uvo = new ParamsVo<User>();
			uvo.setKey("checkUserEname");
			uvo.setObj(user);
			// The checkUserEname query answers with a message string, so an empty answer means the
			// account name is free.
			msg = String.valueOf(userManager.execute(uvo));
			if (Validator.isNull(msg)) {
				// 将当前的机构查询出来，放入到用户信息中去
				getOrgId(user, orgCname);
				// 获取到部门信息
				getDeptName(user);
				// 保存当前的用户信息
				uvo.setObj(user);
				uvo.setKey("");
				// An empty id from saveInfo counts as failure, and then no rights, subsystem
				// grants or roles are created.
				String userId = userManager.saveInfo(uvo);
				if (Validator.isNull(userId)) {
					result.setMessage("用户新增失败");
				} else {
					// 保存用户与部门机构之间的关系
					actDataRight(user.getOrgId(), user.getDeptId(), userId);
					// 保存用户与子系统之间的关系
					buildActUser(user.getUserId(), user.getUserEname(),
							actFullEname);
					// 建立用户与角色之间的关系
					buildRoleUser(user.getUserId(), user.getUserEname(),
							String.valueOf(vo.getParams("roleId")));
					result.setEntity(userId);
					result.setMessage("用户新增成功");
				}
			}
			// A non-empty msg here comes from the uniqueness checks or the account name check and
			// replaces any earlier message.
			if (Validator.isNotNull(msg)) {
				result.setMessage(msg);
			}
		}
	}

	/**
	 * 修改用户自己的信息，当前用户可，用户唯一标识不能为空
	 * 
	 * @param result
	 * @param vo
	 */
	private void editUser(ResultEntity result, ParamsVo vo) {
		// Only the userEname parameter identifies the record to edit; any id sent in the request
		// is replaced by the stored one.
		String userEname = String.valueOf(vo.getParams("userEname"));
		if (Validator.isNull(userEname)) {
			result.setMessage("用户账号不能为空");
			return;
		}
		// 获取用户信息
		User user = buildUserInfo(vo);
		String msg = "";
		ParamsVo<User> uvo = new ParamsVo<User>();
		uvo.setParams("userEname", userEname);
		uvo.setKey("byUserEname");
		User uservo = (User) userManager.execute(uvo);
		String mobileEmailOnly = SystemTools.getInstance().getValue(
				"mobile_mail_only");
		mobileEmailOnly = Validator.getDefaultStr(mobileEmailOnly, "0");
		String checkColumn = Validator.getDefaultStr(
				vo.getParams("checkColumn") + "", mobileEmailOnly);
		// Blank email, mobile and orgEname are filled from the stored record first, so the checks
		// below and the update keep existing values the caller did not resend.
		if (!Validator.isEmpty(uservo)) {
			user.setUserId(uservo.getUserId());// 查重时不算用户自己
			if (Validator.isNull(user.getEmail())) {
				user.setEmail(uservo.getEmail());
			}
			if (Validator.isNull(user.getMobile())) {
				user.setMobile(uservo.getMobile());
			}
			if (Validator.isNull(user.getOrgEname())) {
				user.setOrgEname(uservo.getOrgEname());
			}
			// 判断当前手机与邮箱是否符合要求
			if (!"0".equals(checkColumn)) {
				msg = checkUserInfo(checkColumn, user);
			}
			if (Validator.isNull(msg)) {
				// Account name, id and delete status always come from the stored record, so an
				// edit cannot change them.
				user.setUserEname(uservo.getUserEname());
				user.setUserId(uservo.getUserId());
				user.setDelStatus(uservo.getDelStatus());
				String userStatus = (String) vo.getParams("userStatus");
				if (Validator.isNotNull(userStatus)) {
					// A non-numeric userStatus makes parseInt throw, and execute then reports
					// "false"; a blank one keeps the stored status instead of the default 1 set by
					// buildUserInfo.
					user.setUserStatus(Integer.parseInt(userStatus.trim()));
				} else {
					user.setUserStatus(uservo.getUserStatus());
				}
				uvo.setObj(user);
				uvo.setKey("");
				boolean mark = userManager.editInfo(uvo);
				if (mark) {
					result.setEntity("true");
					result.setMessage("用户修改成功");
				} else {
					result.setMessage("用户修改失败");
				}
			}
		} else {
			msg = "修改用户不存在：用户唯一标识未传递或传递的唯一标识不存在";
		}
		if (Validator.isNotNull(msg)) {
			result.setMessage(msg);
		}
	}

	/**
	 * 建立用户与部门，用户与各个组织能够查看信息
	 * 
	 * @param orgId
	 * @param deptId
	 * @param userId
	 */
	private void actDataRight(String orgId, String deptId, String userId) {
		// Writes up to two rows: one with dataName "org" keyed by orgId and one with "dept" keyed
		// by deptId. An empty id skips its row, and the same DataRight object is refilled for the
		// second save.
		ParamsVo<DataRight> vo = new ParamsVo<DataRight>();
		DataRight dataRight = new DataRight();
		if (Validator.isNotNull(orgId)) {
			dataRight.setUserId(userId);
			dataRight.setDataKey(orgId);
			dataRight.setDataName("org");
			vo.setObj(dataRight);
			dataRightManager.saveInfo(vo);
		}
		if (Validator.isNotNull(deptId)) {
			dataRight.setUserId(userId);
			dataRight.setDataKey(deptId);
			dataRight.setDataName("dept");
			vo.setObj(dataRight);
			dataRightManager.saveInfo(vo);
		}
	}

	/**
	 * 建立用户与角色之间的关系
	 * 
	 * @param userId
	 * @param userEname
	 * @param roleId
	 */
	private void buildRoleUser(String userId, String userEname, String roleId) {
		if (Validator.isNotNull(roleId)) {
			ParamsVo<RoleGive> vo = new ParamsVo<RoleGive>();
			RoleGive roleGive = new RoleGive();
			roleGive.setRoleId(roleId);
			roleGive.setUserId(userId);
			roleGive.setUserEname(userEname);
			ParamsVo pvo = new ParamsVo();
			pvo.setInfoId(roleId);
			// When the role id matches no role, nothing is saved, because the grant needs the
			// role's ename.
			Role role = (Role) roleManager.getInfoById(pvo);
			if (role == null) {
				return;
			}
			roleGive.setRoleEname(role.getRoleEname());
			vo.setObj(roleGive);
			roleGiveManager.saveInfo(vo);
		}
	}

	/**
	 * 
	 * @param userId
	 * @param userEname
	 * @param actFullEname
	 *            入口，有可能有多个访问系统，则需要进行拆分一下
	 */
	private void buildActUser(String userId, String userEname,
			String actFullEname) {
		if (StrUtil.isNotNull(actFullEname)) {
			// For example "a,b" gives two lookups by fullEname. Names that match no act are
			// skipped silently, and each match saves its own ActGive.
			String[] acts = actFullEname.split(",");
			ParamsVo vo = new ParamsVo();
			ParamsVo<ActGive> avo = new ParamsVo<ActGive>();
			vo.setKey("ByActProperty");
			vo.setParams("propertyName", "fullEname");
			for (int i = 0; i < acts.length; i++) {
				String ac = acts[i];
				vo.setParams("propertyValue", ac);
				Act actObj = (Act) actManager.execute(vo);
				if (actObj != null) {
					ActGive actGive = new ActGive();
					actGive.setGiveType("user");
					// 模块的编码
					actGive.setActId(actObj.getActId());
					// 用户唯一编码
					actGive.setRoleId(userId);
					actGive.setRoleEname(userEname);
					actGive.setCreateTime(System.currentTimeMillis());
					actGive.setActFullEname(actObj.getFullEname());
					actGive.setSysEname(actObj.getSysEname());
					avo.setObj(actGive);
					actGiveManager.saveInfo(avo);
				}
			}
		}
	}

	/**
	 * 给当前的用户添加部门名称
	 * 
	 * @param user
	 */
	private void getDeptName(User user) {
		if (Validator.isNotNull(user.getDeptId())) {
			ParamsVo vo = new ParamsVo();
			vo.setInfoId(user.getDeptId());
			Dept dept = (Dept) deptManager.getInfoById(vo);
			if (dept != null) {
				user.setDeptName(dept.getDeptCname());
			}
		}
	}

	/**
	 * 将当前的机构信息查询出来，设置到用户信息中
	 * 
	 * @param user
	 * @param orgCname
	 */
	private void getOrgId(User user, String orgCname) {
		// A caller-supplied orgId wins, and without an orgEname no organisation is looked up or
		// created.
		if (Validator.isNotNull(user.getOrgId())) {
			return;
		}
		if (Validator.isNull(user.getOrgEname())) {
			return;
		}
		Org org = new Org();
		org.setOrgEname(user.getOrgEname());
		org.setOrgCname(orgCname);
		org.setOrgCode(user.getOrgEname());
		org.setSysEname(user.getSysEname());
		org.setOrgStatus(1);
		// For orgEname "abc" and orgCname "X" the new node gets code "abc", fullEname "/abc" and
		// fullCname "/X" under father "0".
		org.setFullEname("/" + user.getOrgEname());
		org.setFullCname("/" + orgCname);
		org.setFatherId("0");// 默认放入到0节点下面
		org.setCreateTime(System.currentTimeMillis());
		ParamsVo<Org> vo = new ParamsVo<Org>();
		vo.setObj(org);
		vo.setKey("findOrgByOrgEname");
		Org orgObj = (Org) orgManager.execute(vo);
		// The organisation is created only when none with this ename exists; otherwise the user
		// joins the existing one.
		if (Validator.isEmpty(orgObj)) {
			vo.setKey("");
			String orgId = orgManager.saveInfo(vo);
			user.setOrgId(orgId);
		} else {
			user.setOrgId(orgObj.getOrgId());
		}
	}

	/**
	 * Returns an empty string when every check passes, else the first failure message. Any value
	 * other than "1" is searched for field names, so "email_1,orgEname" needs a non-blank email
	 * and orgEname and a unique email. Because the required checks are chained with else-if, only
	 * the first missing field is reported.
	 */
	private String checkUserInfo(String checkColumn, User user) {
		if (!"1".equals(checkColumn)) {
			if (checkColumn.contains("email")
					&& Validator.isNull(user.getEmail())) {
				return "邮箱不能为空";
			} else if (checkColumn.contains("mobile")
					&& Validator.isNull(user.getMobile())) {
				return "手机号不能为空";
			} else if (checkColumn.contains("orgEname")
					&& Validator.isNull(user.getOrgEname())) {
				return "机构标识不能为空";
			}
		}
		if ("1".equals(checkColumn)) {
			// The value "1" skips the required block above and becomes "email_1,mobile_1", which
			// needs both fields and checks both for uniqueness.
			checkColumn = "email_1,mobile_1";
		}
		// 判断当前邮箱是否唯一
		if (checkColumn.contains("email_1")) {
			if (Validator.isNull(user.getEmail())) {
				return "邮箱不能为空";
			}
			ParamsVo<User> vo = new ParamsVo<User>();
			User uv = new User();
			uv.setEmail(user.getEmail());
			vo.setObj(uv);
			vo.setKey("userAttr");
			User ruv = (User) userManager.execute(vo);
			// A match clashes only when it belongs to a different user id; during edit the id is
			// copied from the stored record first, so a user's own email does not count as a
			// clash.
			if (!Validator.isEmpty(ruv) && !ruv.getUserId().equals(user.getUserId())) {
				return "该邮箱已被绑定";
			}
		}
		if (checkColumn.contains("mobile_1")) {
			if (Validator.isNull(user.getMobile())) {
				return "手机号不能为空";
			}
			ParamsVo<User> vo = new ParamsVo<User>();
			User uv = new User();
			uv.setMobile(user.getMobile());
			vo.setObj(uv);
			vo.setKey("userAttr");
			User ruv = (User) userManager.execute(vo);
			if (!Validator.isEmpty(ruv) && !ruv.getUserId().equals(user.getUserId())) {
				return "该手机号已被绑定";
			}
		}
		return "";
	}

	/**
	 * Every field is read through getParamStr, so absent parameters reach the setters as strings
	 * rather than null, and createTime is set to the current time.
	 */
	private User buildUserInfo(ParamsVo vo) {
		User user = new User();
		user.setUserEname(getParamStr(vo, "userEname"));
		user.setUserPass(getParamStr(vo, "userPass"));
		user.setUserCname(getParamStr(vo, "userCname"));
		user.setEmail(getParamStr(vo, "email"));
		user.setMobile(getParamStr(vo, "mobile"));
		user.setSysEname(getParamStr(vo, "sysEname"));
		user.setOrgId(getParamStr(vo, "orgId"));
		user.setOrgEname(getParamStr(vo, "orgEname"));
		user.setDeptId(getParamStr(vo, "deptId"));
		user.setDeptName(getParamStr(vo, "deptName"));
		user.setUserType(getParamStr(vo, "userType"));
		user.setUserStatus(1);// 用于注册，默认注册即可使用
		user.setCity(getParamStr(vo, "city"));
		user.setPhone(getParamStr(vo, "phone"));
		user.setCompany(getParamStr(vo, "company"));
		user.setProvince(getParamStr(vo, "province"));
		user.setUserSex(getParamStr(vo, "userSex"));
		user.setAddress(getParamStr(vo, "address"));
		user.setPosition(getParamStr(vo, "position"));
		user.setSpecField(getParamStr(vo, "specField"));
		user.setGraduate(getParamStr(vo, "graduate"));
		user.setSchool(getParamStr(vo, "school"));
		user.setEducation(getParamStr(vo, "education"));
		user.setBirthday(getParamStr(vo, "birthday"));
		user.setCardType(getParamStr(vo, "cardType"));
		user.setCardNum(getParamStr(vo, "cardNum"));
		user.setFax(getParamStr(vo, "fax"));
		user.setUserRemark(getParamStr(vo, "userRemark"));
		user.setCreateTime(System.currentTimeMillis());
		if (Validator.isNull(getParamStr(vo, "delStatus"))) {
			user.setDelStatus("0");
		} else if (!"1".equals(StrUtil.doNull(vo.getParams("nowSysUser")
				+ "", "0"))
				&& "1".equals(getParamStr(vo, "delStatus"))) {
			user.setDelStatus(StrUtil.doNull(user.getDelStatus(), "2"));
		}
		user.setDelStatus("0");
		user.setBjcaUserid(getParamStr(vo, "bjcaUserid"));
		return user;
	}

	/**
	 * Wraps String.valueOf with Validator.getDefaultStr, falling back to an empty string whenever
	 * Validator treats the value as blank.
	 */
	private String getParamStr(ParamsVo vo, String attrName) {
		return Validator.getDefaultStr(String.valueOf(vo.getParams(attrName)),
				"");
	}

	/**
	 * Each of these setters fills one shared manager field and must be called before execute,
	 * since none of the methods above can run without its manager.
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setDeptManager(DeptManager deptManager) {
		this.deptManager = deptManager;
	}

	public void setDataRightManager(DataRightManager dataRightManager) {
		this.dataRightManager = dataRightManager;
	}

	public void setActManager(ActManager actManager) {
		this.actManager = actManager;
	}

	public void setActGiveManager(ActGiveManager actGiveManager) {
		this.actGiveManager = actGiveManager;
	}

	public void setRoleGiveManager(RoleGiveManager roleGiveManager) {
		this.roleGiveManager = roleGiveManager;
	}

	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}

}
