// Stand-in for the vendor framework class, written for this project.
package com.norvevo.exception;

public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
