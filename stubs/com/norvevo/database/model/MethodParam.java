// Stand-in for the vendor framework class, written for this project.
package com.norvevo.database.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询描述: 语句、实体名、参数、分页、排序
 */
public class MethodParam {

	private String methodKey;
	private String cacheKey;
	private String sqlStr;
	private String entityName;
	private String key;
	private String infoId;
	private String orderby;
	private Object vaule;
	private int pageIndex;
	private int pageSize;
	private boolean delete;
	private boolean resultCache;
	private Map<String, Object> params = new HashMap<String, Object>();

	public MethodParam(String methodKey, String cacheKey, String sqlStr, String entityName) {
		this.methodKey = methodKey;
		this.cacheKey = cacheKey;
		this.sqlStr = sqlStr;
		this.entityName = entityName;
	}

	public String getMethodKey() {
		return methodKey;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public String getSqlStr() {
		return sqlStr;
	}

	public void setSqlStr(String sqlStr) {
		this.sqlStr = sqlStr;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getOrderby() {
		return orderby;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public Object getVaule() {
		return vaule;
	}

	public void setVaule(Object vaule) {
		this.vaule = vaule;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isResultCache() {
		return resultCache;
	}

	public void setResultCache(boolean resultCache) {
		this.resultCache = resultCache;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(String name, Object value) {
		params.put(name, value);
	}
}
