// Stand-in for the vendor framework class, written for this project.
package com.norvevo.api.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
