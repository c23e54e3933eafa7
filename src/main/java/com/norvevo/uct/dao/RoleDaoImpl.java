/*
 * Returns HQL for Role by id: 1 counts, 2 is an entity query, 3 selects the roles linked to an org
 * through RoleOrg, and unknown ids fall back to the count.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class RoleDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from Role where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from Role where 1=1 ";
				break;
			case 3:
				sql = " select r.* from Role r left join RoleOrg ro on r.roleId=ro.roleId where ro.orgId=:orgId";
				break;
			default: 
				sql = "select count(*) from Role where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
