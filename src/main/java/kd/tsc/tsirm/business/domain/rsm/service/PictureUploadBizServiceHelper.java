/*
 * Decodes a Base64 image string and uploads it through the platform image file service. The upload
 * path is built from a generated number and the given file name, and the method returns the value
 * the upload call gives back. One shared instance is handed out by getInstance, and the
 * two-argument overload fixes the suffix and prefix.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.tsc.tsrbs.common.exception.TSCBizException;

import org.apache.commons.codec.binary.Base64;

public class PictureUploadBizServiceHelper {

    private PictureUploadBizServiceHelper() {
    }

    private static PictureUploadBizServiceHelper pictureUploadBizServiceHelper = new PictureUploadBizServiceHelper();

    public static PictureUploadBizServiceHelper getInstance() {
        return pictureUploadBizServiceHelper;
    }

    private static final Log logger = LogFactory.getLog(PictureUploadBizServiceHelper.class);

    /**
     * The path is /tsrbs_resume/images/<number>/<name>. The number comes from NumberGenerater
     * using the current time and the prefix, and the name is the part of fileName before its first
     * dot plus the suffix; for example, photo.png with suffix .JPG becomes photo.JPG. A fileName
     * without a dot is used whole.
     */
    public String uploadPicture(String photoBase64String, String fileName, String suffix, String prefix) {
        FileService fs = FileServiceFactory.getImageFileService();
        String upload = null;
        InputStream inputStream = null;
        try {
            inputStream = baseToInputStream(photoBase64String.getBytes(StandardCharsets.UTF_8));
            String[] fileNameArray = fileName.split("\\.");
            String fileNamePre = fileNameArray[0];
            String photoRandomId = NumberGenerater.getInstance().generaterNextNumber(HRDateTimeUtils
                    .localDateTime2Date(LocalDateTime.now()), prefix);
            StringBuilder imgName = new StringBuilder();
            imgName.append(fileNamePre);
            imgName.append(suffix);
            StringBuilder imgPath = new StringBuilder();
            imgPath.append("/tsrbs_resume/images/");
            imgPath.append(String.valueOf(photoRandomId));
            imgPath.append('/');
            imgPath.append(imgName);
            FileItem fi = new FileItem(imgName.toString(), imgPath.toString(), inputStream);
            fi.setCreateNewFileWhenExists(true);
            upload = fs.upload(fi);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.error("PictureUploadBizServiceHelper.uploadPicture.error", e);
                }
            }
        }
        return upload;
    }

    public String uploadPicture(String photoBase64String, String fileName) {
        // Uploads with the .JPG suffix and an empty prefix for the generated number.
        return uploadPicture(photoBase64String, fileName, ".JPG", "");
    }

    /**
     * The Base64 text arrives as UTF-8 bytes; any decoding failure is logged and rethrown as
     * TSCBizException.
     */
    private InputStream baseToInputStream(byte[] photoBase64String) {
        try {
            byte[] bytes1 = Base64.decodeBase64(photoBase64String);
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes1);
            return stream;
        } catch (Exception e) {
            logger.error("PictureUploadBizServiceHelper.baseToInputStream.error", e);
            throw new TSCBizException(e);
        }
    }
}
