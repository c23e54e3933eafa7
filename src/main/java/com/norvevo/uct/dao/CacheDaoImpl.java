/*
 * Supplies two lookups by id, a user's role ids and the Act rows granted to a role for a given
 * giveType, and returns an empty string for any other id.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class CacheDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			//获取用户的角色ID
			case 1:
				sql = "select roleId from RoleGive where userId=:userId ";
				break;
				
			//获取角色的权限
			case 2:
				sql = " from Act where actId in ( select actId from ActGive where roleId=:roleId and giveType =:giveType )  ";
				break;	
			
			default: sql = "";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
}
