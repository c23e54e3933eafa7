/*
 * Returns HQL for Sys by id: 1 counts all rows, 2 is an unfiltered entity query, and any other id
 * also gives the count.
 */
package com.norvevo.uct.dao;

import com.norvevo.database.db.DaoImpl;

public class SysDaoImpl extends DaoImpl {

	@Override
	public String getSql(int sId) {
		String sql = "";
	
		switch (sId) {
		
			case 1:
				//查询记录数
				sql = "select count(*) from Sys where 1=1 ";
				break;
			case 2:
				//查询记录
				sql = " from Sys where 1=1 ";
				break;
			default: 
				sql = "select count(*) from Sys where 1=1 ";
		}

		return sql;
	}
	
	@Override
	public void initSystemCache() {
	}
	
	
}
