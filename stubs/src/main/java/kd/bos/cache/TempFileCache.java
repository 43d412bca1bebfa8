/*
 * Stand-in for the temp file cache of Kingdee Cosmic platform (CacheFactory.getTempFileCache()):
 * answers an upload with a download URL under the client context path (the bytes are not kept).
 */
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;

public class TempFileCache {

    private final AtomicLong seq = new AtomicLong();

    /** The URL the upload would be kept under (the stream is not read, the timeout not applied). */
    public String saveAsUrl(String name, InputStream in, int timeout) throws IOException {
        String id = "tempfile-" + seq.incrementAndGet() + "-" + name;
        return RequestContext.get().getClientFullContextPath() + "tempfile/download.do?id=" + id;
    }
}
