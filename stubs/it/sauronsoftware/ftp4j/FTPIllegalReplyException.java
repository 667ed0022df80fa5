/*
 * Stand-in for ftp4j's FTPIllegalReplyException (ftp4j is not served here): the server's reply
 * could not be read as an FTP reply.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
	private static final long serialVersionUID = 1L;

	public FTPIllegalReplyException(Throwable cause) {
		super(cause);
	}
}
