/*
 * Stand-in for kd.bos.fileservice.FileServiceFactory of Kingdee Cosmic platform: the attachment and
 * image file services, both over the in-memory files.
 */
package kd.bos.fileservice;

public class FileServiceFactory {

    private static final FileService ATTACHMENT = new FileService("attachment");
    private static final FileService IMAGE = new FileService("image");

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }

    public static FileService getImageFileService() {
        return IMAGE;
    }
}
