/*
 * Stand-in for kd.bos.fileservice.FileItem of Kingdee Cosmic platform: a file to upload (name, path,
 * content stream).
 */
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {

    private final String name;
    private final String path;
    private final InputStream inputStream;
    private boolean createNewFileWhenExists;

    public FileItem(String name, String path, InputStream inputStream) {
        this.name = name;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public boolean isCreateNewFileWhenExists() {
        return createNewFileWhenExists;
    }

    public void setCreateNewFileWhenExists(boolean createNewFileWhenExists) {
        this.createNewFileWhenExists = createNewFileWhenExists;
    }
}
