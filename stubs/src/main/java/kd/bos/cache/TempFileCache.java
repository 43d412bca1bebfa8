/*
 * Stand-in for the temp file cache of Kingdee Cosmic platform (CacheFactory.getTempFileCache()):
 * keeps the uploaded bytes in memory and answers with a download URL under the client context path.
 */
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.IOUtils;

import kd.bos.context.RequestContext;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong();

    /** Keeps the stream's bytes (the timeout is not applied) and gives the URL they are kept under. */
    public String saveAsUrl(String name, InputStream in, int timeout) throws IOException {
        String id = "tempfile-" + seq.incrementAndGet() + "-" + name;
        files.put(id, IOUtils.toByteArray(in));
        return RequestContext.get().getClientFullContextPath() + "tempfile/download.do?id=" + id;
    }
}
