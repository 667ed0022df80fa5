/*
 * Stand-in for ftp4j's FTPException (ftp4j is not served here): the server refused a command.
 * toString carries "code=<reply code>", which callers read.
 */
package it.sauronsoftware.ftp4j;

/**
 * Has no getCode, unlike ftp4j's; only toString shows the code.
 */
public class FTPException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [code=" + code + ", message= " + getMessage() + "]";
	}
}
