/*
 * Returns HQL for Lock by id: 1 counts all rows, 2 is an entity query, 3 deletes a system's locks
 * by sysId, and unknown ids fall back to the count.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class LockDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from Lock where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from Lock where 1=1 ";
				break;
			case 3:
				//删除指定系统的锁
				sql = " delete from Lock where sysId=:sysId ";
				break;
			
			default: 
				sql = "select count(*) from Lock where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
