/*
 * Returns HQL for DataRight by id: 1 counts, 2 is an entity query, 3 and 4 delete by dataName and
 * dataKey, and unknown ids fall back to the count.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class DataRightDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from DataRight where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from DataRight where 1=1 ";
				break;
			case 3:
				//根据数据删除数据权限
				sql = "delete DataRight where dataName =:dataName and dataKey =:dataKey ";
				break;
			case 4:
				//根据user删除数据信息
				sql = "delete DataRight where dataName =:dataName and dataKey =:dataKey and userId=:userId ";
				break;
			
			default: 
				sql = "select count(*) from DataRight where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
