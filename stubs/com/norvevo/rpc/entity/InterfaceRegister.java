// Stand-in for the vendor framework class, written for this project.
package com.norvevo.rpc.entity;

/** 远程接口地址说明 */
public class InterfaceRegister {

	private String address;
	private String port;
	private String callType;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}
}
