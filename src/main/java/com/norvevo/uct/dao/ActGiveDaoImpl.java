/*
 * Returns HQL for ActGive by numeric id: 1 counts, 2 is an entity query, 3 to 6 are deletes, and
 * any other id falls back to the count.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class ActGiveDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from ActGive where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from ActGive where 1=1 ";
				break;
			case 3:
				//根据角色删除权限
				sql = "delete ActGive where giveType =:giveType and roleId =:roleId ";
				break;
			case 4:
				//删除角色的指定权限
				sql = "delete ActGive where actId =:actId and roleId =:roleId ";
				break;
			case 5:
				//根据权限删除分配记录
				sql = "delete ActGive where actId =:actId ";
				break;
			case 6:
				//根据系统删除分配记录
				sql = "delete ActGive where sysEname =:sysEname ";
				break;
			
			default: 
				sql = "select count(*) from ActGive where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
