/*
 * Creates, edits, deletes, looks up and queries users through an injected IDao. Every call packs a
 * statement key, query text, entity class name and bound parameters into a MethodParam before
 * handing it to the DAO. The DAO and the list plugin arrive through setters and must be set before
 * any operation runs. getPageInfo, getList and countInfo all build their query in setMethodParams,
 * which appends one bound 'and' condition per non-empty User field, so they share the same filter
 * rules. execute dispatches extra operations by key string, and deleteInfo can flag a record,
 * remove it, or remove it and keep a UserBack copy.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.User;
import com.norvevo.uct.common.entity.UserBack;
import com.norvevo.uct.manager.UserManager;
import com.norvevo.uct.util.UctStringUtil;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * 用户业务类
 */
public class UserManagerImpl implements UserManager {

	/** 持久层操作接口 */
	protected IDao userDao;

	/** 实体类名 */
	protected final String entityName = "com.norvevo.uct.common.entity.User";

	/** 插件执行接口 */
	private PluginConnector userListPlugin;

	/**
	 * Every operation dereferences userDao, so this must be called before any of them.
	 */
	public void setUserDao(IDao userDao) {
		this.userDao = userDao;
	}

	/**
	 * Only the "userList" branch of execute uses this plugin, and it casts the plugin's result to
	 * ResultEntity.
	 */
	public void setUserListPlugin(PluginConnector userListPlugin) {
		this.userListPlugin = userListPlugin;
	}

	/**
	 * Uses the caller's infoId as the new userId when Validator accepts it, otherwise generates
	 * one with Validator.generate. Returns that id when the insert succeeds, else an empty string.
	 */
	@Override
	public String saveInfo(ParamsVo<User> paramsVo) throws BusinessException {
		final User user = paramsVo.getObj();
		String infoId = String.valueOf(paramsVo.getInfoId());
		final String cacheKey = "";
		if (Validator.isNotNull(infoId)) {
			user.setUserId(infoId);
		} else {
			infoId = Validator.generate();
			user.setUserId(infoId);
		}
		MethodParam methodParam = new MethodParam("User", cacheKey, "",
				entityName);
		methodParam.setVaule(user);
		if (userDao.insert(methodParam))
			return infoId;
		return "";
	}

	/**
	 * Updates only when the User carries a userId; without one it returns false without calling
	 * the DAO. It uses the same "User" key as saveInfo.
	 */
	@Override
	public boolean editInfo(ParamsVo<User> paramsVo) throws BusinessException {
		final User user = paramsVo.getObj();
		if (Validator.isNotNull(user.getUserId())) {
			final String cacheKey = "";
			MethodParam methodParam = new MethodParam("User", cacheKey, "",
					entityName);
			methodParam.setVaule(user);
			return userDao.edit(methodParam);
		} else {
			return false;
		}
	}

	/**
	 * Loads the record first, so a missing id or a missing row returns false. Soft deletion
	 * happens only when isDelete is exactly "false": the row is edited with status -1. Any other
	 * value, including the "true" default, deletes the row. When that succeeds and isBack is "T",
	 * the loaded user is copied into a UserBack and inserted.
	 */
	@Override
	public boolean deleteInfo(ParamsVo<User> paramsVo) throws BusinessException {
		String infoId = paramsVo.getInfoId();
		boolean result = false;
		if (Validator.isNull(infoId))
			return result;
		final String cacheKey = "";
		String isDelete = Validator.getDefaultStr(
				String.valueOf(paramsVo.getParams("isDelete")), "true");
		// 获取目标对象
		MethodParam methodParam = new MethodParam("ById", cacheKey, "",
				entityName);
		methodParam.setInfoId(infoId);
		User target = (User) userDao.selectById(methodParam);
		if (Validator.isEmpty(target))
			return result;
		// Status is set before the branch, so both the soft-deleted row and the UserBack copy (if
		// it has a matching property) carry -1.
		target.setUserStatus(-1);
		// 设置被修改数据
		methodParam.setVaule(target);
		if ("false".equals(isDelete)) { // 软删除
			// The MethodParam was built with the "ById" key for the lookup; switching to "User"
			// makes the edit use the same key as editInfo.
			methodParam.setKey("User");
			result = userDao.edit(methodParam);
		} else { // 直接删除
			// Hard delete reuses the same MethodParam, which still holds the loaded target, and
			// adds the userId binding and the delete flag.
			methodParam.setParams("userId", infoId);
			methodParam.setDelete(true);
			result = userDao.delete(methodParam);
			// The backup runs only after a successful delete, and its insert result is not
			// checked, so the returned value reflects the delete alone.
			if (result && "T".equals(paramsVo.getParams("isBack"))) {
				methodParam = new MethodParam("UserBack", cacheKey, "",
						UserBack.class.getName());
				UserBack back = new UserBack();
				// Spring's copyProperties copies from source to target, here from the loaded user
				// into the new UserBack.
				BeanUtils.copyProperties(target, back);
				methodParam.setVaule(back);
				// 保存被删除用户数据
				userDao.insert(methodParam);
			}
		}
		return result;
	}
	
	/**
	 * Returns null for a missing id without querying; otherwise returns whatever selectById yields
	 * under the "ById" key.
	 */
	@Override
	public Object getInfoById(ParamsVo<User> paramsVo) {
		String infoId = paramsVo.getInfoId();
		final String cacheKey = "";
		if (Validator.isNull(infoId))
			return null;
		MethodParam methodParam = new MethodParam("ById", cacheKey, "",
				entityName);
		methodParam.setInfoId(infoId);
		return userDao.selectById(methodParam);
	}
	/**
	 * Dispatches on the paramsVo key. "byUserEname" reads the userEname parameter, while
	 * "checkUserEname" and "userAttr" read fields from the User object. "userList" delegates to
	 * the plugin and unwraps its entity. Unknown keys and any exception, such as a null User,
	 * return null, so a null result covers failure, no match and unknown key alike.
	 */
	@Override
	public Object execute(ParamsVo<User> paramsVo) {
		final String key = paramsVo.getKey();
		try {
			if ("byUserEname".equals(key)) {
				final String userEname = String.valueOf(paramsVo
						.getParams("userEname"));
				return getUserByUserEname(userEname);
			} else if ("checkUserEname".equals(key)) {
				String userEname = paramsVo.getObj().getUserEname();
				String email = paramsVo.getObj().getEmail();
				String mobile = paramsVo.getObj().getMobile();
				String info = checkUserEname(userEname, email, mobile);
				return info;
			} else if ("userList".equals(key)) {
				final ResultEntity re = (ResultEntity) userListPlugin
						.execute(paramsVo);
				return re.getEntity();
			} else if ("userAttr".equals(key)) {
				User user = getUserByUserIdOrUserEname(paramsVo.getObj());
				return user;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	 /**
     * 根据用户账号获取用户信息；如果启用了 mobile_mail_only，
     * 也可以用邮箱或手机号查询
     * @param userEname
     */
    private User getUserByUserEname(String userEname) {
        if (Validator.isNull(userEname))
            return null;
    
        // When mobile_mail_only is "1", the one input value is compared with userEname, email and
        // mobile. For example, a mobile number typed as the account can then find the row holding
        // it.
        String sql = " and userEname=:userEname";
        boolean mark = "1".equals(SystemTools.getInstance().getValue("mobile_mail_only"));
        if (mark) {
            sql = " and (userEname=:userEname or email=:userEname or mobile=:userEname)";
        }
        // The condition is appended after the DAO's sqlType 2 base statement, the same base that
        // getPageInfo and getList start from.
        final String hql = userDao.getSql(2) + sql;
        final MethodParam methodParam = new MethodParam("ByUserEname", "", hql, entityName);
        methodParam.setParams("userEname", userEname);
        if (mark) {
            methodParam.setParams("email", userEname);
            methodParam.setParams("mobile", userEname);
        }
        User user = (User) userDao.selectSingle(methodParam);
        return user;
    }
    
    /**
     * Adds one 'and' condition for each of userEname, userId, email and mobile that is set, so all
     * given fields must match the same row. For example, only userId "u1" yields ' and userId
     * =:userId' bound to "u1". With none set, the query is skipped and null is returned.
     */
    private User getUserByUserIdOrUserEname(User user){
        final MethodParam methodParam = new MethodParam("ByUserAttr", "", "", entityName);
        StringBuffer sb = new StringBuffer();
        if(Validator.isNotNull(user.getUserEname()) ){
        	 sb.append(" and userEname =:userEname");
             methodParam.setParams("userEname", user.getUserEname());
        }
        if(Validator.isNotNull(user.getUserId()) ){
        	 sb.append(" and userId =:userId");
             methodParam.setParams("userId", user.getUserId());
        }
        if(Validator.isNotNull(user.getEmail()) ){
        	 sb.append(" and email =:email");
        	 methodParam.setParams("email", user.getEmail());
        }
        if(Validator.isNotNull(user.getMobile()) ){
        	 sb.append(" and mobile =:mobile");
        	 methodParam.setParams("mobile", user.getMobile());
        }
        if(!Validator.isNull(sb.toString())){
        	 methodParam.setSqlStr(userDao.getSql(2)+sb.toString());
        	 User u = (User) userDao.selectSingle(methodParam);
             return u;
        }
       
        return null;
    }
    
   
    /**
     * Returns an empty string when the account may be used, and a message otherwise. A null
     * account is rejected first. With mobile_mail_only on, email and mobile are both required and
     * added to the lookup. The message names the first field of the found user that equals the
     * input, checked in the order account, email, mobile.
     */
    private String  checkUserEname(String userEname,String email,String mobile) {
        if (Validator.isNull(userEname))
             return "用户账号为空";              
        String hql = userDao.getSql(2) + " and userEname=:userEname";
        final MethodParam methodParam = new MethodParam("ByUserEname", "", hql, entityName);
        methodParam.setParams("userEname", userEname);
        if("1".equals(SystemTools.getInstance().getValue("mobile_mail_only"))){//如果启用了邮箱手机双重登录验证
        	// The email check returns before mobile is examined, so a request missing both reports
        	// only the email.
        	if(Validator.isNull(email)){
        		return "请填写用户Email信息";
        	}
        	hql += " or email=:email";
        	methodParam.setParams("email", email);
        	
        	if(Validator.isNull(mobile)){
        		return "请填写用户手机号码";
        	}
        	hql += " or mobile=:mobile";
        	methodParam.setParams("mobile", mobile);
        }
        methodParam.setSqlStr(hql);
        User user = (User) userDao.selectSingle(methodParam);
        // If a row is found but none of the compared fields equals the input, the result is still
        // the empty string.
        if(!Validator.isEmpty(user)){
        	if(userEname.equals(user.getUserEname())){
        		return "用户账号["+user.getUserEname()+"]已存在,请重新输入";
        	}
        	if("1".equals(SystemTools.getInstance().getValue("mobile_mail_only"))){//如果启用了邮箱手机双重登录验证
	            if(email.equals(user.getEmail())){
	        		return "用户Email:["+email+"]已存在,请重新输入";
	        	}
	        	if(mobile.equals(user.getMobile())){
	        		return "用户手机号:["+mobile+"]已存在,请重新输入";
	        	}
        	}
        }
        return "";
    }
	/**
	 * The key doubles as the sort column. Anything failing isColumnName falls back to create_time;
	 * for example, "user_name desc" contains a space and is replaced. pageSize and pageIndex
	 * default to 10 and 1. Integer.valueOf throws NumberFormatException for non-numeric text.
	 */
	@Override
	public Page getPageInfo(ParamsVo<User> paramsVo) {
		String orderBy = paramsVo.getKey();
		if (Validator.isNull(orderBy) || !isColumnName(orderBy)) {
			orderBy = "create_time";
		}
		MethodParam methodParam = setMethodParams(paramsVo, 2, orderBy);
		int pageSize = Integer.valueOf(Validator.getDefaultStr(
				String.valueOf(paramsVo.getParams("pageSize")), "10"));
		int currentPage = Integer.valueOf(Validator.getDefaultStr(
				String.valueOf(paramsVo.getParams("pageIndex")), "1"));
		methodParam.setPageIndex(currentPage);
		methodParam.setPageSize(pageSize);
		methodParam.setOrderby(orderBy + " desc");
		Page page = userDao.pageSelect(methodParam);
		return page;
	}

	/**
	 * Uses the same filter and sort handling as getPageInfo but without paging, returning every
	 * matching row.
	 */
	@Override
	public List<User> getList(ParamsVo<User> paramsVo) {
		String orderBy = paramsVo.getKey();
		if (Validator.isNull(orderBy) || !isColumnName(orderBy)) {
			orderBy = "create_time";
		}
		MethodParam methodParam = setMethodParams(paramsVo, 2, orderBy);
		methodParam.setOrderby(orderBy + " desc");
		List<User> list = userDao.select(methodParam);
		return list;
	}

	/**
	 * Passes an empty orderBy so no order by clause is appended, and uses the DAO's sqlType 1 base
	 * statement instead of 2.
	 */
	@Override
	public long countInfo(ParamsVo<User> paramsVo) {
		MethodParam methodParam = setMethodParams(paramsVo, 1, "");
		return userDao.count(methodParam);
	}

	/**
	 * Accepts a letter or underscore followed by letters, digits, underscores or dots. For
	 * example, "create_time" and "u.create_time" pass, while "create_time;x" fails. Callers test
	 * isNull first, so null never reaches matches.
	 */
	private boolean isColumnName(String name) {
		return name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	/**
	 * Starts from the DAO base statement for sqlType, with methodKey defaulting to "ByProperty".
	 * It binds orgIds when given, then adds one named condition per non-empty User field: like for
	 * the two name fields and equality for the rest. When the User is empty it returns early, so
	 * sqlStr is never set and no order by clause is added.
	 */
	private MethodParam setMethodParams(ParamsVo<User> paramsVo, int sqlType,
			String orderBy) {
		String methodKey = Validator.getDefaultStr(paramsVo.getMethodKey(),
				"ByProperty");
		StringBuffer sb = new StringBuffer(userDao.getSql(sqlType));
		MethodParam methodParam = new MethodParam(methodKey, "", "", entityName);

		User user = paramsVo.getObj();
		if (Validator.isNotNull(String.valueOf(paramsVo.getParams("orgIds")))) {
			// 机构ID串('a','b')拆成列表绑定, 只查这些机构的用户
			sb.append(" and orgId in (:orgIds)");
			// For example, orgIds "'a','b'" loses its quotes to become "a,b", and the list [a, b]
			// is bound to the in clause.
			methodParam.setParams("orgIds", Arrays.asList(paramsVo.getParams("orgIds")
					.toString().replace("'", "").split(",")));
		}
		if (Validator.isEmpty(user)) {
			return methodParam;
		}
		if (Validator.isNotNull(user.getUserEname())) {
			// like 条件以参数绑定，防止拼接语句被注入
			sb.append(" and userEname like :userEname");
			// The value is wrapped in % on both sides, so "abc" matches any account containing
			// abc.
			methodParam.setParams("userEname", "%" + user.getUserEname() + "%");
		}
		if (Validator.isNotNull(user.getUserCname())) {
			sb.append(" and userCname like :userCname");
			methodParam.setParams("userCname", "%" + user.getUserCname() + "%");
		}
		// Only status -1 is filtered on, bound as the string "-1"; any other status adds no
		// condition.
		if (!Validator.isEmpty(user.getUserStatus())
				&& user.getUserStatus() == -1) {
			sb.append(" and userStatus =:userStatus");
			methodParam.setParams("userStatus",
					String.valueOf(user.getUserStatus()));
		}
		if (Validator.isNotNull(user.getSysEname())) {
			sb.append(" and sysEname =:sysEname");
			methodParam.setParams("sysEname", user.getSysEname());
		}
		if (Validator.isNotNull(user.getOrgId())) {
			sb.append(" and orgId =:orgId");
			methodParam.setParams("orgId", user.getOrgId());
		}
		if (Validator.isNotNull(user.getOrgEname())) {
			sb.append(" and orgEname =:orgEname");
			methodParam.setParams("orgEname", user.getOrgEname());
		}
		if (Validator.isNotNull(user.getDeptId())) {
			sb.append(" and deptId =:deptId");
			methodParam.setParams("deptId", user.getDeptId());
		}
		if (Validator.isNotNull(user.getAppUid())) {
			sb.append(" and appUid =:appUid");
			methodParam.setParams("appUid", user.getAppUid());
		}
		if (Validator.isNotNull(user.getAppUname())) {
			sb.append(" and appUname =:appUname");
			methodParam.setParams("appUname", user.getAppUname());
		}
		if (Validator.isNotNull(user.getUserType())) {
			sb.append(" and userType =:userType");
			methodParam.setParams("userType", user.getUserType());
		}
		if (Validator.isNotNull(user.getUsbKey())) {
			sb.append(" and usbKey =:usbKey");
			methodParam.setParams("usbKey", user.getUsbKey());
		}
		if (Validator.isNotNull(user.getProvince())) {
			sb.append(" and province =:province");
			methodParam.setParams("province", user.getProvince());
		}
		if (Validator.isNotNull(user.getCity())) {
			sb.append(" and city =:city");
			methodParam.setParams("city", user.getCity());
		}
		if (Validator.isNotNull(user.getAddress())) {
			sb.append(" and address =:address");
			methodParam.setParams("address", user.getAddress());
		}
		if (Validator.isNotNull(user.getCompany())) {
			sb.append(" and company =:company");
			methodParam.setParams("company", user.getCompany());
		}
		if (Validator.isNotNull(user.getPosition())) {
			sb.append(" and position =:position");
			methodParam.setParams("position", user.getPosition());
		}
		if (Validator.isNotNull(user.getUserTitle())) {
			sb.append(" and userTitle =:userTitle");
			methodParam.setParams("userTitle", user.getUserTitle());
		}
		if (Validator.isNotNull(user.getSpecField())) {
			sb.append(" and specField =:specField");
			methodParam.setParams("specField", user.getSpecField());
		}
		if (Validator.isNotNull(user.getGraduate())) {
			sb.append(" and graduate =:graduate");
			methodParam.setParams("graduate", user.getGraduate());
		}
		if (Validator.isNotNull(user.getSchool())) {
			sb.append(" and school =:school");
			methodParam.setParams("school", user.getSchool());
		}
		if (Validator.isNotNull(user.getEducation())) {
			sb.append(" and education =:education");
			methodParam.setParams("education", user.getEducation());
		}
		if (Validator.isNotNull(user.getBirthday())) {
			sb.append(" and birthday =:birthday");
			methodParam.setParams("birthday", user.getBirthday());
		}
		if (Validator.isNotNull(user.getUserSex())) {
			sb.append(" and userSex =:userSex");
			methodParam.setParams("userSex", user.getUserSex());
		}
		if (Validator.isNotNull(user.getCardType())) {
			sb.append(" and cardType =:cardType");
			methodParam.setParams("cardType", user.getCardType());
		}
		if (Validator.isNotNull(user.getCardNum())) {
			sb.append(" and cardNum =:cardNum");
			methodParam.setParams("cardNum", user.getCardNum());
		}
		if (Validator.isNotNull(user.getEmail())) {
			sb.append(" and email =:email");
			methodParam.setParams("email", user.getEmail());
		}
		if (Validator.isNotNull(user.getPhone())) {
			sb.append(" and phone =:phone");
			methodParam.setParams("phone", user.getPhone());
		}
		if (Validator.isNotNull(user.getMobile())) {
			sb.append(" and mobile =:mobile");
			methodParam.setParams("mobile", user.getMobile());
		}
		if (Validator.isNotNull(user.getFax())) {
			sb.append(" and fax =:fax");
			methodParam.setParams("fax", user.getFax());
		}
		if (Validator.isNotNull(user.getUserRemark())) {
			sb.append(" and userRemark =:userRemark");
			methodParam.setParams("userRemark", user.getUserRemark());
		}
		if (Validator.isNotNull(user.getDelStatus())) {
			sb.append(" and delStatus =:delStatus");
			methodParam.setParams("delStatus", user.getDelStatus());
		}
		if (Validator.isNotNull(user.getDeptName())) {
			sb.append(" and deptName =:deptName");
			methodParam.setParams("deptName", user.getDeptName());
		}
		if (Validator.isNotNull(user.getBjcaUserid())) {
			sb.append(" and bjcaUserid =:bjcaUserid");
			methodParam.setParams("bjcaUserid", user.getBjcaUserid());
		}

		if (Validator.isNotNull(user.getCustomerType())) {
			sb.append(" and customerType =:customerType");
			methodParam.setParams("customerType", user.getCustomerType());
		}

		if (Validator.isNotNull(user.getCertType())) {
			sb.append(" and certType =:certType");
			methodParam.setParams("certType", user.getCertType());
		}

		if (Validator.isNotNull(user.getCertNo())) {
			sb.append(" and certNo =:certNo");
			methodParam.setParams("certNo", user.getCertNo());
		}
		if (Validator.isNotNull(user.getAuditStatus())) {
			sb.append(" and auditStatus =:auditStatus");
			methodParam.setParams("auditStatus", user.getAuditStatus());
		}
		if (Validator.isNotNull(user.getAuditText())) {
			sb.append(" and auditText =:auditText");
			methodParam.setParams("auditText", user.getAuditText());
		}
		if (Validator.isNotNull(user.getPicUrl())) {
			sb.append(" and picUrl =:picUrl");
			methodParam.setParams("picUrl", user.getPicUrl());
		}
		if (Validator.isNotNull(user.getRegSource())) {
			sb.append(" and regSource =:regSource");
			methodParam.setParams("regSource", user.getRegSource());
		}
		if (Validator.isNotNull(user.getRegIp())) {
			sb.append(" and regIp =:regIp");
			methodParam.setParams("regIp", user.getRegIp());
		}
		// The sort column is passed through UctStringUtil.toCamelNamed before appending, and the
		// order is always descending.
		if (Validator.isNotNull(orderBy)) {
			sb.append(" order by " + UctStringUtil.toCamelNamed(orderBy)
					+ " desc");
		}
		// The built text replaces the empty statement given to the MethodParam constructor.
		methodParam.setSqlStr(sb.toString());
		return methodParam;
	}
}
