/*
 * Stand-in for ftp4j's FTPClient (ftp4j is not served by any registry here). A small replacement
 * with only the members that FtpUtil calls; the protocol work is handed on to commons-net. A command
 * that the server refuses throws FTPException with the server's reply code.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {
	public static final int TYPE_BINARY = 2;

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private int type = TYPE_BINARY;
	private volatile boolean transferring;
	private volatile boolean abortRequested;

	public void setCharset(String charset) {
		ftp.setControlEncoding(charset);
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns nothing, unlike ftp4j, whose connect returns the server's welcome lines.
	 */
	public void connect(String host, int port) throws IOException, FTPException {
		ftp.connect(host, port);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			FTPException refused = refused();
			ftp.disconnect();
			throw refused;
		}
		ftp.enterLocalPassiveMode();
	}

	public void login(String user, String password) throws IOException, FTPException {
		check(ftp.login(user, password));
		// The transfer type is sent only here, so a setType after login has no effect in this
		// stub, unlike ftp4j, which sets it for each transfer; any type but binary means ASCII
		// here, with no automatic choice.
		check(ftp.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
	}

	/** Ends the user's session (REIN) and keeps the connection. */
	public void logout() throws IOException, FTPException {
		check(FTPReply.isPositiveCompletion(ftp.sendCommand("REIN")));
	}

	public boolean isConnected() {
		return ftp.isConnected();
	}

	public void disconnect(boolean sendQuitCommand) throws IOException, FTPException {
		try {
			if (sendQuitCommand) {
				check(FTPReply.isPositiveCompletion(ftp.quit()));
			}
		} finally {
			ftp.disconnect();
		}
	}

	/** Stops the transfer in progress; with none, sendAborCommand sends ABOR to the server. */
	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException {
		// During a transfer, sendAborCommand is ignored and no ABOR goes out: only the copy loop
		// stops, at its next block. ftp4j sends ABOR when asked.
		if (transferring) {
			abortRequested = true;
		} else if (sendAborCommand) {
			try {
				ftp.abort();
			} catch (MalformedServerReplyException e) {
				throw new FTPIllegalReplyException(e);
			}
		}
	}

	public void createDirectory(String name) throws IOException, FTPException {
		check(ftp.makeDirectory(name));
	}

	public void changeDirectory(String path) throws IOException, FTPException {
		check(ftp.changeWorkingDirectory(path));
	}

	public void changeDirectoryUp() throws IOException, FTPException {
		check(ftp.changeToParentDirectory());
	}

	public void deleteFile(String path) throws IOException, FTPException {
		check(ftp.deleteFile(path));
	}

	public void deleteDirectory(String path) throws IOException, FTPException {
		check(ftp.removeDirectory(path));
	}

	public FTPFile[] list() throws IOException, FTPException {
		return list(null);
	}

	public FTPFile[] list(String path) throws IOException, FTPException {
		org.apache.commons.net.ftp.FTPFile[] entries = ftp.listFiles(path);
		check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
		FTPFile[] files = new FTPFile[entries.length];
		for (int i = 0; i < entries.length; i++) {
			files[i] = new FTPFile(entries[i].getName(),
					entries[i].isDirectory() ? FTPFile.TYPE_DIRECTORY : FTPFile.TYPE_FILE);
		}
		return files;
	}

	public String[] listNames() throws IOException, FTPException {
		String[] names = ftp.listNames();
		check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
		return names == null ? new String[0] : names;
	}

	public void upload(File file) throws IOException, FTPException {
		upload(file, 0, null);
	}

	/** Stores file in the current folder under its own name, from byte restartAt of both sides. */
	public void upload(File file, long restartAt, FTPDataTransferListener listener) throws IOException, FTPException {
		try (InputStream in = new FileInputStream(file)) {
			in.skip(restartAt);
			ftp.setRestartOffset(restartAt);
			OutputStream out = ftp.storeFileStream(file.getName());
			check(out != null);
			transfer(in, out, listener);
		}
	}

	public void download(String remoteFile, File localFile) throws IOException, FTPException {
		download(remoteFile, localFile, 0, null);
	}

	/** Writes remoteFile into localFile, both from byte restartAt. */
	public void download(String remoteFile, File localFile, long restartAt, FTPDataTransferListener listener)
			throws IOException, FTPException {
		try (RandomAccessFile local = new RandomAccessFile(localFile, "rw")) {
			local.setLength(restartAt);
			local.seek(restartAt);
			ftp.setRestartOffset(restartAt);
			InputStream in = ftp.retrieveFileStream(remoteFile);
			check(in != null);
			transfer(in, Channels.newOutputStream(local.getChannel()), listener);
		}
	}

	private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener)
			throws IOException, FTPException {
		transferring = true;
		abortRequested = false;
		if (listener != null) {
			listener.started();
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			while (!abortRequested && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (listener != null) {
					listener.transferred(n);
				}
			}
			in.close();
			out.close();
			boolean done = ftp.completePendingCommand();
			if (abortRequested) {
				if (listener != null) {
					listener.aborted();
				}
				// An abort throws a plain IOException here, where ftp4j throws
				// FTPAbortedException.
				throw new IOException("Data transfer aborted");
			}
			check(done);
		} catch (IOException | FTPException | RuntimeException e) {
			if (listener != null && !abortRequested) {
				listener.failed();
			}
			throw e;
		} finally {
			transferring = false;
		}
		if (listener != null) {
			listener.completed();
		}
	}

	private void check(boolean ok) throws FTPException {
		if (!ok) {
			throw refused();
		}
	}

	private FTPException refused() {
		return new FTPException(ftp.getReplyCode(), ftp.getReplyString() == null ? "" : ftp.getReplyString().trim());
	}
}
