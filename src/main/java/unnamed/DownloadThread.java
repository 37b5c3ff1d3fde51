/*
 * Downloads a URL into a file on its own thread, reporting progress to a Screen listener. run
 * checks the target path first, builds the folder chain and an empty file, follows HTTP redirects,
 * then copies the body in 2048-byte chunks. Another thread may call cancel during the copy, which
 * deletes the partial file. A failure deletes the file and stops the listener's refresh. Every
 * exit passes through a finally block that closes the streams and connections and clears the
 * cancel flag.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public final class DownloadThread extends Thread {
    /**
     * Counts chunks written across the copy; each tenth chunk triggers a repaint of the whole app.
     */
    public int progress;
    private String sourceUrl;
    private Screen listener;
    /**
     * Written by cancel from another thread and polled once per chunk; the finally block in run
     * sets it back to false.
     */
    private boolean cancelled;
    private String targetPath;
    /**
     * When true, run makes no setState or stopRefresh calls on the listener.
     */
    private boolean quiet;

    public DownloadThread(String url, String path, Screen listener) {
        this.sourceUrl = url;
        this.targetPath = path;
        this.listener = listener;
    }

    /**
     * Only raises the flag. The copy loop acts on it after its next read returns data, so
     * cancelling before the 200 reply arrives has no effect until bytes flow.
     */
    public final void cancel() {
        cancelled = true;
    }

    public final void run() {
        int hopCount = 0;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        HttpConnection localHttpConnection = null;
        FileConnection fileConn = null;
        // set when the transfer loop ends without cancel or error
        boolean completed = false;
        try {
            // Opened before the file check; the redirect loop reuses this connection on its first
            // pass and reopens one only after a redirect has set it to null.
            localHttpConnection = (HttpConnection)Connector.open(sourceUrl, Connector.READ_WRITE);
            fileConn = (FileConnection)Connector.open(targetPath);
            // An existing target ends the run without downloading. The listener still gets state
            // -1 and stopRefresh, the same calls made after a finished download.
            if (fileConn.exists()) {
                if (!quiet) {
                    listener.setState(-1);
                    listener.stopRefresh();
                }
                return;
            }
            fileConn = null;
            // Throws if the path lacks the configured root or its first folder is absent; control
            // then goes to the catch block. The returned connection stays open and is closed in
            // finally.
            fileConn = createTargetFile();
            transfer:
            while (true) {
                // Five hops is the limit. Reaching it throws, and the catch block deletes the file
                // that was already created.
                if (hopCount >= 5) {
                    throw new Exception(Config.downloadErrorMessage);
                }
                if (localHttpConnection == null) {
                    localHttpConnection = (HttpConnection)Connector.open(sourceUrl, Connector.READ_WRITE);
                }
                inputStream = localHttpConnection.openInputStream();
                final int code = localHttpConnection.getResponseCode();
                // Statuses 301, 302, 303 and 307 count as redirects. The Location header becomes
                // the new URL, and the connection is closed and set to null so the next pass opens
                // it afresh.
                if ((code >= HttpConnection.HTTP_MOVED_PERM && code <= HttpConnection.HTTP_SEE_OTHER) || code == HttpConnection.HTTP_TEMP_REDIRECT) {
                    sourceUrl = localHttpConnection.getHeaderField("location");
                    inputStream.close();
                    localHttpConnection.close();
                    localHttpConnection = null;
                    inputStream = null;
                    if (++hopCount > 5) {
                        break;
                    }
                }
                else {
                    if (code == HttpConnection.HTTP_OK) {
                        // HttpConnection.getLength returns -1 when the server sends no length, so
                        // the listener can receive a total of -1.
                        final int totalLength = (int)localHttpConnection.getLength();
                        int received = -1;
                        // Writing starts at offset 0 of the file that createTargetFile just made.
                        outputStream = fileConn.openOutputStream(0L);
                        if (outputStream == null) {
                            return;
                        }
                        listener.onProgress(-1, totalLength);
                        final byte[] buf = new byte[2048];
                        while (true) {
                            final int len = inputStream.read(buf);
                            // A read of zero or fewer bytes ends both loops at once through the
                            // labelled break, which leads to completed being set.
                            if (len <= 0) {
                                break transfer;
                            }
                            // Cancellation deletes the partial file and closes everything here.
                            // The finally block still runs after this return and closes again
                            // whatever is still non-null, with errors ignored.
                            if (cancelled) {
                                try {
                                    fileConn.delete();
                                    if (fileConn != null) {
                                        fileConn.close();
                                    }
                                    if (outputStream != null) {
                                        outputStream.close();
                                    }
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    if (localHttpConnection != null) {
                                        localHttpConnection.close();
                                    }
                                    localHttpConnection = null;
                                }
                                catch (IOException ex) {}
                                return;
                            }
                            outputStream.write(buf, 0, len);
                            received += len;
                            listener.onProgress(received, totalLength);
                            ++progress;
                            // With full 2048-byte buffers this repaints about every 20480 bytes.
                            if (progress % 10 == 0) {
                                AppContext.getInstance().repaint();
                            }
                        }
                    }
                    // Only a status other than 200 or a redirect reaches this point, because the
                    // copy loop above leaves only by break or return. The empty file is deleted,
                    // the error text is printed as a stack trace, and the refresh stops.
                    if (!cancelled) {
                        try {
                            if (fileConn != null) {
                                fileConn.delete();
                            }
                        }
                        catch (Exception ex2) {}
                        if (fileConn != null) {
                            fileConn = null;
                        }
                        new Exception(Config.downloadErrorMessage).printStackTrace();
                        if (!quiet) {
                            listener.stopRefresh();
                        }
                        cancelled = true;
                        return;
                    }
                }
            }
            completed = true;
        }
        catch (Exception e) {
            try {
                if (fileConn != null) {
                    fileConn.delete();
                }
            }
            catch (Exception ex4) {}
            if (fileConn != null) {
                fileConn = null;
            }
            if (!quiet) {
                listener.stopRefresh();
            }
            e.printStackTrace();
        }
        finally {
            try {
                if (fileConn != null) {
                    fileConn.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (localHttpConnection != null) {
                    localHttpConnection.close();
                }
                cancelled = false;
            }
            catch (Exception ex5) {}
        }
        // Reached with completed set only when the copy loop hit end of stream. The target path is
        // opened again, then the listener's refresh is stopped and its state set to -1.
        if (completed) {
            try {
                if (!cancelled) {
                    Connector.open(targetPath);
                    if (!quiet) {
                        listener.stopRefresh();
                        listener.setState(-1);
                    }
                }
            }
            catch (Exception ex3) {}
        }
    }

    private FileConnection createTargetFile() throws Exception {
        final int rootIdx = targetPath.indexOf(Config.rootPath);
        if (rootIdx == -1) {
            throw new Exception(Config.invalidPathMessage);
        }
        final int rootLen = Config.rootPath.length();
        final int firstSepIdx = targetPath.indexOf(Config.separator, rootLen);
        // rootLen is used as an absolute index, which assumes the root starts targetPath; rootIdx
        // is checked only for -1.
        String path = Config.rootPath + targetPath.substring(rootLen, firstSepIdx + 1);
        int nextSepIdx = firstSepIdx + 1;
        int sepIdx = targetPath.indexOf(Config.separator, nextSepIdx);
        FileConnection exist = (FileConnection)Connector.open(path);
        if (!exist.exists()) {
            throw new Exception(Config.missingDirMessage);
        }
        exist.close();
        while (sepIdx != -1) {
            final String innerPath = targetPath.substring(nextSepIdx, sepIdx + 1);
            path += innerPath;
            createDirectory(path);
            nextSepIdx = sepIdx + 1;
            sepIdx = targetPath.indexOf(Config.separator, nextSepIdx);
        }
        exist = (FileConnection)Connector.open(path + targetPath.substring(nextSepIdx));
        if (!exist.exists()) {
            exist.create();
        }
        return exist;
    }

    /**
     * Opens, creates if needed, and closes one folder, so no handle outlives a single step of the
     * loop in createTargetFile.
     */
    private static void createDirectory(final String path) throws Exception {
        FileConnection dir = (FileConnection)Connector.open(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        dir.close();
    }
}
