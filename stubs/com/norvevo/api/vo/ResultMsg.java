// Stand-in for the vendor framework class, written for this project.
package com.norvevo.api.vo;

public class ResultMsg {

	private String flag;
	private String msg;

	public ResultMsg(String flag, String msg) {
		this.flag = flag;
		this.msg = msg;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
