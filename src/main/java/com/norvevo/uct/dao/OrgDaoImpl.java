/*
 * Returns HQL for Org by id, with unknown ids falling back to the plain count.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class OrgDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from Org where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from Org where 1=1 ";
				break;
			case 3:
				//用户可访问的组织
				sql = " from Org where orgId in(select dataKey from DataRight where dataName='org' and userId=:userId)";
				break;
			case 4:
				//查找是否有重复的组织
				sql = " from Org where orgId !=:orgId and  fullEname like :fullEname ";
				break;
			
			default: 
				sql = "select count(*) from Org where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
