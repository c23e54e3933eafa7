// Stand-in for the vendor framework class, written for this project.
// The licence check stays in force: isEffective() always answers false.
// No key, file or setting can make it pass.
package com.norvevo.license.validator;

public class LicenseValidate {

	private static final LicenseValidate INSTANCE = new LicenseValidate();

	private LicenseValidate() {
	}

	public static LicenseValidate getInstance() {
		return INSTANCE;
	}

	public boolean isEffective() {
		return false;
	}
}
