/*
 * Manages Org records through an injected IDao. Save, edit and delete each write one row with the
 * cache key "org_" plus the org id. A successful save or delete also adjusts the parent's sub-org
 * count through updateSubNum. Reads go through getInfoById, the key-dispatched execute, and list,
 * page and count queries whose text setMethodParams builds from the DAO's numbered base statements
 * and the non-empty fields of the passed Org. setOrgDao must run before these methods reach the
 * database, and column names taken from request input are checked with isIdentifier before they
 * are joined into query text.
 */
package com.norvevo.uct.service.impl;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;
import com.norvevo.exception.BusinessException;
import com.norvevo.uct.common.entity.Org;
import com.norvevo.uct.manager.OrgManager;
import com.norvevo.uct.util.UctStringUtil;

import java.util.List;

public class OrgManagerImpl implements OrgManager {

	/**
	 * DAO for Org rows, injected through setOrgDao; it also supplies numbered base query text
	 * through getSql.
	 */
	protected IDao orgDao;

	public void setOrgDao(IDao orgDao) {
		this.orgDao = orgDao;
	}

	/**
	 * Fully qualified Org class name handed to every MethodParam this class builds.
	 */
	protected final String entityName="com.norvevo.uct.common.entity.Org";

	@Override
	public String saveInfo(ParamsVo<Org> vo) throws BusinessException {
		Org org =vo.getObj();
		// The generated id becomes both the orgId and, with the "org_" prefix, the cache key. It
		// is returned only if the insert succeeds; otherwise an empty string is returned.
		String infoId=Validator.generate();
		String cacheKey="org_"+infoId;
		org.setOrgId(infoId);
		MethodParam param=new MethodParam("Org",cacheKey,"",entityName);
		param.setVaule(org);
		if(orgDao.insert(param)){
			// The parent count changes only after a successful insert, so a failed save leaves the
			// parent untouched.
			updateSubNum(org.getFatherId(), "add");
			return infoId;
		}
		return "";
	}

	@Override
	public boolean editInfo(ParamsVo<Org> vo) throws BusinessException {
		Org org=vo.getObj();
		// Without an orgId there is no row to target, so nothing is written and false is returned.
		if(Validator.isNotNull(org.getOrgId())){
			String cacheKey="org_"+org.getOrgId();
			MethodParam param=new MethodParam("Org",cacheKey,"",entityName);
			param.setVaule(org);
			return  orgDao.edit(param);
		}
		return false;
	}

	@Override
	public boolean deleteInfo(ParamsVo<Org> vo) throws BusinessException {
		String infoId=vo.getInfoId();
		if(Validator.isNull(infoId)){
			return false;
		}
		String cacheKey="org_"+infoId;
		// isDelete defaults to "true". Only the exact string "false" takes the edit branch; any
		// other value deletes the row.
		String mark=Validator.getDefaultStr(String.valueOf(vo.getParams("isDelete")),"true");
		MethodParam param=new MethodParam("ById",cacheKey,"",entityName);
		param.setInfoId(infoId);
		// The record is loaded before the change so its fatherId is still known for the count
		// update afterwards.
		Org info=(Org)orgDao.selectById(param);
		if(Validator.isEmpty(info)){
			return false;
		}
		param.setVaule(info);
		boolean flag=false;
		// With isDelete "false", the loaded record is written back through edit under key "Org"
		// instead of being removed. The parent count is still decremented if that edit succeeds.
		if("false".equals(mark)){
			param.setKey("Org");
			flag= orgDao.edit(param);
		}else {
			param.setParams("orgId", infoId);
			param.setDelete(true);
			flag= orgDao.delete(param);
		}
		if(flag){
			updateSubNum(info.getFatherId(),"del");
		}
		return flag;
	}

	/**
	 *更新下级数量
	 * @param orgId
	 * @param flag
	 */
	private void updateSubNum(String orgId,String flag){
		// A fatherId of "0" marks a top-level org, which has no parent count to adjust. No
		// fatherId, or a parent that no longer exists, finds no row and is skipped as well.
		if(!"0".equals(orgId)){
			MethodParam param=new MethodParam("ById","org_"+orgId,"",entityName);
			param.setInfoId(orgId);
			Org org=(Org)orgDao.selectById(param);
			if(Validator.isEmpty(org)){
				return;
			}
			// A null subCount is treated as 0, so a parent with no stored count reaches 1 after
			// its first "add".
			if(Validator.isEmpty(org.getSubCount())){
				org.setSubCount(0);
			}
			int subNum=org.getSubCount();
			// A flag other than "add" or "del" leaves the count unchanged, but the row is still
			// written back.
			if("add".equals(flag)){
				org.setSubCount(subNum+1);
			}else if("del".equals(flag)){
				org.setSubCount(subNum-1);
			}
			// A new MethodParam with key "Org" is built because the one above was set up for the
			// ById lookup.
			param=new MethodParam("Org","org_"+orgId,"",entityName);
			param.setVaule(org);
			orgDao.edit(param);
		}
	}

	@Override
	public Object getInfoById(ParamsVo<Org> vo) {
		String infoId=vo.getInfoId();
		String cacheKey="org_"+infoId;
		if(Validator.isNull(infoId)){
			return null;
		}
		MethodParam param=new MethodParam("ById",cacheKey,"",entityName);
		param.setInfoId(infoId);
		return orgDao.selectById(param);
	}

	@Override
	public Object execute(ParamsVo<Org> vo) {
		// Dispatches on vo.getKey(), and an unknown or missing key yields null. checkOrgEname and
		// findOrgByOrgEname read orgEname from vo.getObj(), so those keys need an Org object set.
		String key=vo.getKey();
		if("orgsByUserId".equals(key)){
			return getOrgsByUserId(vo.getInfoId());
		}
		else if("checkOrgEname".equals(key)){
			Org org= vo.getObj();
			return checkOrgEname(org.getOrgEname());
		}else if("findOrgByOrgEname".equals(key)){
			Org org= vo.getObj();
			return findOrgByOrgEname(org.getOrgEname());				
		}else if("ByOrgProperty".equals(key)){
			return getOrgByProperty(vo);
		}
		return null;
	}
	/*
	 * 依据属性查询org
	 */
	private Org getOrgByProperty(ParamsVo<Org> vo){
		String propertyName=String.valueOf(vo.getParams("propertyName"));
		String propertyValue=String.valueOf(vo.getParams("propertyValue"));
		// propertyName is joined into the query text itself, so it must pass isIdentifier; the
		// value is bound as a named parameter. For example, propertyName "orgCode" appends " and
		// orgCode=:orgCode".
		if(!isIdentifier(propertyName)){
			return null;
		}
		MethodParam param=new MethodParam("ByProperty","","",entityName);
		param.setParams(propertyName, propertyValue);
		param.setSqlStr(orgDao.getSql(2)+" and "+propertyName+"=:"+propertyName);
		return (Org)orgDao.selectSingle(param);
	}

	/**
	 *检验机构英文名是否唯一
	 * @param orgEname
	 * @return
	 */
	private boolean checkOrgEname(String orgEname){
		MethodParam param=new MethodParam("ByOrgEname",
				"", orgDao.getSql(1)+" and orgEname=:orgEname" , entityName);
		param.setParams("orgEname", orgEname);
		long count=orgDao.count(param);
		// true means no row has this orgEname yet, that is, the name is still free.
		if(count>0)
			return false;
		return true;
	}

	/**
	 *依据orgEname查找机构
	 * @param orgEname
	 * @return
	 */
	private Object findOrgByOrgEname(String orgEname){
		MethodParam param=new MethodParam("ByOrgEname",
				"", orgDao.getSql(2)+" and orgEname=:orgEname" , entityName);
		param.setParams("orgEname", orgEname);
		List list = orgDao.select(param);
		// Only the first match is returned, or null when nothing matches.
		if(!Validator.isEmpty(list)){
			return list.get(0);
		}
		return null;
	}

	/**
	 *获取用户关联机构
	 * @param userId
	 * @return
	 */
	private List getOrgsByUserId(String userId){		
		MethodParam param=new MethodParam("ByActUserId",
				"","",entityName);	
		param.setParams("randTime", System.currentTimeMillis()+"");
		param.setParams("userId", userId);
		// Base statement 3 is used as it stands, and userId and randTime are bound as named
		// parameters.
		param.setSqlStr(orgDao.getSql(3));	
		return orgDao.select(param);
	}

	private static boolean isIdentifier(String name){
		// Accepts a letter or underscore followed by letters, digits or underscores. For example,
		// "create_time" passes, "name desc" fails, and null fails.
		return name!=null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	@Override
	public Page getPageInfo(ParamsVo<Org> vo) {
		String orderBy=vo.getKey();
		// A missing key, or one that is not a plain identifier, falls back to create_time as the
		// sort column.
		if(Validator.isNull(orderBy)||!isIdentifier(orderBy))orderBy="create_time";
		MethodParam param=setMethodParams(vo,2,orderBy);	
		// pageSize defaults to 10 and pageIndex to 1. A non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		int pageSize=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageSize")), "10")); 
		int pageIndex=Integer.valueOf(Validator.getDefaultStr(String.valueOf(vo.getParams("pageIndex")), "1"));
		param.setPageIndex(pageIndex);
		param.setPageSize(pageSize);
		// The sort is given twice: setMethodParams appends an order by clause with the camel-named
		// column, and here the raw name plus " desc" is passed as the page ordering.
		param.setOrderby(orderBy+" desc");
		Page page=orgDao.pageSelect(param);
		return page;
	}

	@Override
	public List<Org> getList(ParamsVo<Org> vo){
		String orderBy=vo.getKey();
		if(Validator.isNull(orderBy)||!isIdentifier(orderBy))orderBy="create_time";
		MethodParam param=setMethodParams(vo,2,orderBy);
		param.setOrderby(orderBy+" desc");
		return orgDao.select(param);
	}

	@Override
	public long countInfo(ParamsVo<Org> vo) {
		// Count uses base statement 1 and an empty orderBy, so no order by clause is appended.
		MethodParam param=setMethodParams(vo,1,"");
		return orgDao.count(param);
	}

	/**
	 *
	 * @param vo
	 * 参数对象
	 * @param type
	 * 1、count语句 ,2、pageSelect or select
	 * @return
	 */
	private MethodParam setMethodParams(ParamsVo<Org> vo,int type,String orderBy){

		// The method key defaults to "ByProperty". type picks the base statement from getSql: 1
		// for count, 2 for select and page.
		String methodKey=Validator.getDefaultStr(vo.getMethodKey(),"ByProperty");
		StringBuffer sb =new StringBuffer(orgDao.getSql(type));
		MethodParam param=new MethodParam(methodKey,"","",entityName);

		Org org=vo.getObj();
		// With no Org, the base statement is returned with no filter and no sort clause.
		if(Validator.isEmpty(org)){param.setSqlStr(sb.toString());return param;}

		if(Validator.isNotNull(org.getSysEname())){
			sb.append(" and sysEname =:sysEname");
			param.setParams("sysEname",org.getSysEname());
		}

		if(Validator.isNotNull(org.getOrgDomain())){
			sb.append(" and orgDomain =:orgDomain");
			param.setParams("orgDomain",org.getOrgDomain());
		}

		if(Validator.isNotNull(org.getOrgCname())){
			sb.append(" and orgCname like :orgCname");
			// orgCname is the only partial match: wrapped in %, a value of "bank" matches any name
			// containing it. All other fields must match exactly.
			param.setParams("orgCname","%"+org.getOrgCname()+"%");
		}

		if(Validator.isNotNull(org.getOrgEname())){
			sb.append(" and orgEname =:orgEname");
			param.setParams("orgEname",org.getOrgEname());
		}

		if(Validator.isNotNull(org.getFullEname())){
			sb.append(" and fullEname =:fullEname");
			param.setParams("fullEname",org.getFullEname());
		}

		if(Validator.isNotNull(org.getFullCname())){
			sb.append(" and fullCname =:fullCname");
			param.setParams("fullCname",org.getFullCname());
		}

		if(Validator.isNotNull(org.getOrgCode())){
			sb.append(" and orgCode =:orgCode");
			param.setParams("orgCode",org.getOrgCode());
		}

		if(Validator.isNotNull(org.getBoss())){
			sb.append(" and boss =:boss");
			param.setParams("boss",org.getBoss());
		}

		if(Validator.isNotNull(org.getOrgType())){
			sb.append(" and orgType =:orgType");
			param.setParams("orgType",org.getOrgType());
		}

		if(Validator.isNotNull(org.getOrgRegMoney())){
			sb.append(" and orgRegMoney =:orgRegMoney");
			param.setParams("orgRegMoney",org.getOrgRegMoney());
		}

		if(Validator.isNotNull(org.getOrgScope())){
			sb.append(" and orgScope =:orgScope");
			param.setParams("orgScope",org.getOrgScope());
		}

		if(Validator.isNotNull(org.getHomepage())){
			sb.append(" and homepage =:homepage");
			param.setParams("homepage",org.getHomepage());
		}

		if(Validator.isNotNull(org.getLinkMan())){
			sb.append(" and linkMan =:linkMan");
			param.setParams("linkMan",org.getLinkMan());
		}

		if(Validator.isNotNull(org.getPhone())){
			sb.append(" and phone =:phone");
			param.setParams("phone",org.getPhone());
		}

		if(Validator.isNotNull(org.getFax())){
			sb.append(" and fax =:fax");
			param.setParams("fax",org.getFax());
		}

		if(Validator.isNotNull(org.getMobile())){
			sb.append(" and mobile =:mobile");
			param.setParams("mobile",org.getMobile());
		}

		if(Validator.isNotNull(org.getEmail())){
			sb.append(" and email =:email");
			param.setParams("email",org.getEmail());
		}

		if(Validator.isNotNull(org.getProvince())){
			sb.append(" and province =:province");
			param.setParams("province",org.getProvince());
		}

		if(Validator.isNotNull(org.getCity())){
			sb.append(" and city =:city");
			param.setParams("city",org.getCity());
		}

		if(Validator.isNotNull(org.getAddress())){
			sb.append(" and address =:address");
			param.setParams("address",org.getAddress());
		}

		if(Validator.isNotNull(org.getPostCode())){
			sb.append(" and postCode =:postCode");
			param.setParams("postCode",org.getPostCode());
		}

		if(Validator.isNotNull(org.getOrgRemark())){
			sb.append(" and orgRemark =:orgRemark");
			param.setParams("orgRemark",org.getOrgRemark());
		}

		if(Validator.isNotNull(org.getUpdateUser())){
			sb.append(" and updateUser =:updateUser");
			param.setParams("updateUser",org.getUpdateUser());
		}

		if(Validator.isNotNull(org.getCreateUser())){
			sb.append(" and createUser =:createUser");
			param.setParams("createUser",org.getCreateUser());
		}
		String isSysUser=String.valueOf(vo.getParams("sysUser"));
		// A sysUser of "1" skips org scoping and filters only by fatherId. Other non-empty values
		// scope the results as below.
		if(Validator.isNotNull(isSysUser)&&!"1".equals(isSysUser)){
			String userOrgId=String.valueOf(vo.getParams("userOrgId"));
			String orgIds=String.valueOf(vo.getParams("orgIds"));
			// With manager_suborg on, a fatherId of "0" limits results to the user's own org. When
			// sysUser is "2" and orgIds (quoted ids, e.g. 'a','b') is given, it limits them to
			// those orgs instead, bound as a list of ids. Any other fatherId lists that parent's
			// children.
			if("1".equals(SystemTools.getInstance().getValue("manager_suborg"))){
				if(Validator.isNotNull(org.getFatherId())&&"0".equals(org.getFatherId())){
					if("2".equals(isSysUser)&&Validator.isNotNull(orgIds)){
						sb.append(" and orgId in (:orgIds)");
						// Quotes are stripped before the split on commas, so spaces after commas
						// are kept. For example, "'a', 'b'" binds as ["a", " b"].
						param.setParams("orgIds",java.util.Arrays.asList(orgIds.replace("'","").split(",")));
					}else{
						sb.append(" and orgId =:orgId");
						param.setParams("orgId",userOrgId);
					}
				}else if(Validator.isNotNull(org.getFatherId())){					
					sb.append(" and fatherId =:fatherId");
					param.setParams("fatherId",org.getFatherId());
				}
			}else{
				// With manager_suborg off, the query is pinned to the user's own org, and fatherId
				// is ignored.
				sb.append(" and orgId =:orgId");
				param.setParams("orgId",userOrgId);
			}
		}else{
			if(Validator.isNotNull(org.getFatherId())){					
				sb.append(" and fatherId =:fatherId");
				param.setParams("fatherId",org.getFatherId());
			}
		}
		//排序
		if(Validator.isNotNull(orderBy)){
			// orderBy goes through UctStringUtil.toCamelNamed before it is appended, and is always
			// sorted descending.
			sb.append(" order by "+UctStringUtil.toCamelNamed(orderBy)+" desc");
		}
		param.setSqlStr(sb.toString());
		return param;
	}


}
