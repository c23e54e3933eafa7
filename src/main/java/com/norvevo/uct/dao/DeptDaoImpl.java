package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

/**
 * Returns HQL for Dept by numeric id, with unknown ids falling back to the unfiltered count; cases
 * 4 and 5 restrict departments through the user's DataRight rows.
 */
public class DeptDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from Dept where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from Dept where 1=1 ";
				break;
			case 3:
				//是否存在相同名称的部门
				sql = " select count(*) from Dept where deptEname=:deptEname and orgId=:orgId ";
				break;
			case 4:
				//部门树
				sql = " from Dept where fatherId=:fatherId and orgId in(select dataKey from DataRight where userId=:userId and dataName='org') order by fullEname";
				break;
			case 5:
				//用户拥有数据权限的部门
				sql = " from Dept where deptId in(select dataKey from DataRight where userId=:userId and dataName=:dataName) ";
				break;
				
			default: 
				sql = "select count(*) from Dept where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
