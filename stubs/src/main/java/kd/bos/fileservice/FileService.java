/*
 * Stand-in for kd.bos.fileservice.FileService of Kingdee Cosmic platform: files kept in memory by path.
 * Uploading answers the path the file is kept under; a file whose path is taken replaces it, unless the
 * item asks for a new file, which then gets the path with "(n)" before its extension.
 */
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

import kd.bos.exception.KDBizException;
import kd.stubs.host.Recorder;

public class FileService {

    /** One file store for every service (attachments, images): paths do not collide. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private final String kind;

    FileService(String kind) {
        this.kind = kind;
    }

    public synchronized String upload(FileItem item) {
        String path = item.getPath();
        if (item.isCreateNewFileWhenExists()) {
            int dot = path.lastIndexOf('.');
            int slash = path.lastIndexOf('/');
            String head = dot > slash ? path.substring(0, dot) : path;
            String ext = dot > slash ? path.substring(dot) : "";
            for (int n = 1; FILES.containsKey(path); n++) {
                path = head + "(" + n + ")" + ext;
            }
        }
        try {
            FILES.put(path, IOUtils.toByteArray(item.getInputStream()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Recorder.record("files", "action", "upload", "service", kind, "name", item.getName(), "path", path);
        return path;
    }

    /** Uploads each item (empty slots are skipped) and answers their paths. */
    public String[] upload(FileItem[] items) {
        String[] paths = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                paths[i] = upload(items[i]);
            }
        }
        return paths;
    }

    public InputStream getInputStream(String path) {
        byte[] bytes = FILES.get(path);
        if (bytes == null) {
            throw new KDBizException("file not found: " + path);
        }
        return new ByteArrayInputStream(bytes);
    }

    public void delete(String path) {
        FILES.remove(path);
        Recorder.record("files", "action", "delete", "service", kind, "path", path);
    }
}
