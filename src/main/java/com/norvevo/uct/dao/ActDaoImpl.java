/*
 * Maps a numeric id to HQL text for the Act entity: ids 1 and 8 give count queries, the others
 * give entity queries or a delete, and any unknown id falls back to the plain count.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class ActDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from Act where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from Act where 1=1 ";
				break;
			case 3:
				//指定上级的权限
				sql = " from Act where fatherId=:fatherId order by orderNum ";
				break;
			case 4:
				//角色所拥有的权限下级
				sql = " from Act where fatherId=:fatherId and actId in(select actId from ActGive where giveType=:giveType and roleId=:roleId) order by orderNum ";
				break;
			case 5:
				//查询指定的用户的权限
				sql = " from Act where 1=1 and actId in ( select actId from ActGive where ( roleId=:userId and (invalidTime is null or invalidTime >:invalidTime ) )"
					+ " or roleId in ( select roleId from RoleGive  where userId=:userId) )";
				break;
			case 6:
				//按角色分配的权限
				sql = " from Act where actId in ( select actId from ActGive where giveType='role' ";
				break;
			case 7:
				//根据系统删除权限
				sql = " delete from Act where sysEname =:sysEname ";
				break;
			case 8:
				//同一上级下是否已存在相同英文名的权限
				sql = "select count(*) from Act where 1=1 and fatherId =:fatherId and actEname=:actEname";
				break;
			
			default: 
				sql = "select count(*) from Act where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
