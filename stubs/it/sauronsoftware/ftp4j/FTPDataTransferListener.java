/*
 * Stand-in for ftp4j's FTPDataTransferListener (ftp4j is not served by any registry here).
 * Hears one upload or download: its start, each block moved, and how it ended.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
