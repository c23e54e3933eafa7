// Stand-in for the vendor framework class, written for this project.
package com.norvevo.database.db;

import java.util.List;

import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;

/**
 * 通用数据访问接口
 */
public interface IDao {

	String getSql(int sId);

	boolean insert(MethodParam param);

	boolean edit(MethodParam param);

	boolean delete(MethodParam param);

	Object selectById(MethodParam param);

	Object selectSingle(MethodParam param);

	List select(MethodParam param);

	long count(MethodParam param);

	Page pageSelect(MethodParam param);
}
