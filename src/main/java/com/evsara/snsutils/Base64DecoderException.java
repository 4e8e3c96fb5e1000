package com.evsara.snsutils;

/** Thrown by Base64.decode when its input is not Base64. */
public class Base64DecoderException extends Exception {
	/**
	 * Exception is Serializable, hence the explicit version id.
	 */
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
