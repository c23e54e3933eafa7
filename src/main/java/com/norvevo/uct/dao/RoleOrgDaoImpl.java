/*
 * Returns HQL for RoleOrg by id, with unknown ids falling back to the plain count.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class RoleOrgDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from RoleOrg where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from RoleOrg where 1=1 ";
				break;
			case 3:
				//删除角色组织关系
				sql = " delete from RoleOrg where  ";
				break;
			
			default: 
				sql = "select count(*) from RoleOrg where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
