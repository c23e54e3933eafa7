// Stand-in for the vendor framework class, written for this project.
package com.norvevo.passport.entity;

import java.io.Serializable;

/** 登录票据：票据号和 DES 加密后的用户账号，存于缓存 loginToken */
public class Token implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tokenId;
	private String userEname;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	/** DesUtils 加密后的账号 */
	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}
}
