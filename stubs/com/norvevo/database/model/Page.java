// Stand-in for the vendor framework class, written for this project.
package com.norvevo.database.model;

import java.util.List;

/**
 * 分页结果: 总数与当前页数据
 */
public class Page {

	private long count;
	private List pageObjects;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public List getPageObjects() {
		return pageObjects;
	}

	public void setPageObjects(List pageObjects) {
		this.pageObjects = pageObjects;
	}
}
