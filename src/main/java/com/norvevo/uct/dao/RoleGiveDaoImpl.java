/*
 * Returns HQL for RoleGive by id, with unknown ids falling back to the plain count.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class RoleGiveDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from RoleGive where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from RoleGive where 1=1 ";
				break;
			case 3:
				//用户删除角色
				sql = " delete from RoleGive where ";
				break;
			case 4:
				//角色列表
				sql = " SELECT g.giveId,r.roleId,r.roleEname,r.roleCname,r.roleStatus,r.roleRemark ,r.createTime FROM Role r left join( select giveId,roleId,giveStatus,giveRemark,createUser FROM RoleGive where userId=:userId ) g on r.roleId=g.roleId where r.roleStatus=1  ";
				break;
			
			default: 
				sql = "select count(*) from RoleGive where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
