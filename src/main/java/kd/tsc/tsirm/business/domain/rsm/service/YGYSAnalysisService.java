/*
 * Reads a resume attachment from the attachment file service, Base64-encodes it and posts it
 * inside a SOAP envelope to an analysis endpoint. The JSON in the response's result element
 * becomes a ResumeInfo, whose result text and status are then set from the reported type and
 * fields. A single shared instance and a shared cached thread pool are used. The raw response and
 * the final ResumeInfo JSON are each written in the background to the temp file cache.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.rsm.RsmAnalysisConstants;
import kd.tsc.tsirm.common.constants.rsm.RsmAnalysisKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInvokeInVo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInvokeOutVo;
import kd.tsc.tsrbs.common.enums.rsm.YGYSErrorTypeEnum;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class YGYSAnalysisService implements AnalysisService {

    /**
     * Tag whose text holds the JSON payload in the SOAP response; format looks elements up by this
     * name.
     */
    private static final String RETURNXMLNODE = "TransResumeByJsonStringForFileBase64PhotoResult";

    private final static Log LOG = LogFactory.getLog(YGYSAnalysisService.class);

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static YGYSAnalysisService ygysAnalysisService = new YGYSAnalysisService();

    /**
     * Shared by every uploadRsmFile call, so the cache writes run off the caller's thread.
     */
    private static ThreadPool rsmFileThreadPool = ThreadPools.newCachedThreadPool("rsmfile", "tsirm");

    public static YGYSAnalysisService getInstance() {
        return ygysAnalysisService;
    }

    private YGYSAnalysisService() {

    }

    /**
     * Returns null when an exception is thrown before invokeResumeAnalysis assigns its result; the
     * exception is only logged. Failures inside the remote call come back as a ResumeInfo with
     * status 500 instead.
     */
    @Override
    public ResumeInfo analysisRsmByFilePath(String path) {
        ResumeInfo resumeInfo = null;
        // 获取附件名称
        String[] urlArr = path.split("/");
        // Last path segment, e.g. "a/b/cv.docx" gives "cv.docx".
        String fileName = urlArr[urlArr.length - 1];
        // 通过文件路径获取文件流并转化为Base64
        FileService fs = FileServiceFactory.getAttachmentFileService();
        InputStream in = null;
        try {
            in = fs.getInputStream(path);
            String by = streamToBase64(in);
            ResumeInvokeInVo resumeInvokeInVo = new ResumeInvokeInVo();
            resumeInvokeInVo.setContent(by);
            // Text after the last dot, e.g. "cv.docx" gives "docx"; with no dot, lastIndexOf is -1
            // and the whole name is sent.
            resumeInvokeInVo.setExt(fileName.substring(fileName.lastIndexOf('.') + 1));
            resumeInfo = invokeResumeAnalysis(resumeInvokeInVo);
            resumeInfo.setFileName(fileName);
            resumeInfo.setResumeStoAdd(path);

            // Sent after the file name and storage path are set, so the uploaded JSON includes
            // them.
            uploadRsmFile(SerializationUtils.toJsonString(resumeInfo));

        } catch (Exception ex) {
            LOG.error("YGYSAnalysisService.analysisRsmByFilePath.error", ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.error("YGYSAnalysisService.analysisRsmByFilePath.error1", e);
                }
            }
        }
        return resumeInfo;
    }

    /**
     * Maps the doPost outcome to a ResumeInfo. A null outcome (empty envelope, null connection or
     * IOException) and any code other than 200 both give result RESULT_FALL with status 500. Only
     * code 200 is parsed and classified.
     */
    private ResumeInfo invokeResumeAnalysis(ResumeInvokeInVo resumeInvokeInVo) {
        ResumeInvokeOutVo resumeInvokeOutVo = null;
        try {
            resumeInvokeOutVo = doPost(resumeInvokeInVo);
        } catch (IOException e) {
            LOG.error("YGYSAnalysisService.invokeResumeAnalysis.doPost.error", e);
        }
        if (resumeInvokeOutVo == null) {
            ResumeInfo returnResumeInfo = new ResumeInfo();
            returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_FALL);
            returnResumeInfo.setResultStatus(500);
            return returnResumeInfo;
        }
        ResumeInfo returnResumeInfo;
        if (200 == resumeInvokeOutVo.getCode()) {
            LOG.error("YGYSAnalysisService.HttpStatus.SC_OK");
            returnResumeInfo = generateResumeInfo(resumeInvokeOutVo);
            // A type of 0 marks a service-side error, and the name field then carries the error
            // code.
            int resultType = returnResumeInfo.getType();
            dealAfterSuccess(returnResumeInfo, resultType);
        } else {
            LOG.error("YGYSAnalysisService.HttpStatus.RESULT_FALL");
            returnResumeInfo = new ResumeInfo();
            returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_FALL);
            returnResumeInfo.setResultStatus(500);
        }
        return returnResumeInfo;
    }

    /**
     * Sets result text and status from the type. Type 0 gives a failure message built from the
     * error code, with status 500. Any other type gives status 200, with success or not-full.
     */
    private void dealAfterSuccess(ResumeInfo returnResumeInfo, int resultType) {
        //异常错误
        if (0 == resultType) {
            //错误信息
            String errorCode = returnResumeInfo.getName();
            // valueOf throws IllegalArgumentException when the code is not an enum constant name.
            // That exception reaches the catch in analysisRsmByFilePath.
            YGYSErrorTypeEnum resultTypeEnum = YGYSErrorTypeEnum.valueOf(errorCode);
            // For E002 only the enum description is appended. Other codes fill the failAndContact
            // template with three values: failure text, code and description.
            if (HRStringUtils.equals(errorCode, String.valueOf(YGYSErrorTypeEnum.E002.value()))) {
                returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_FALL + "，" + resultTypeEnum.getDes());
            } else {
                String resuleMsg = RsmAnalysisKDString.failAndContact();
                resuleMsg = String.format(resuleMsg, RsmAnalysisConstants.RESULT_FALL, errorCode, resultTypeEnum.getDes());
                returnResumeInfo.setResult(resuleMsg);
            }
            returnResumeInfo.setResultStatus(500);
            // name就是错误信息，在这里返回之后因该设置为空
            returnResumeInfo.setName(null);
        } else {
            LOG.error("YGYSAnalysisService.returnResumeInfo.name{}", returnResumeInfo.getName());
            //判断关键信息是否都已解析：姓名，邮箱，电话
            if (!HRStringUtils.isEmpty(returnResumeInfo.getName()) && !HRStringUtils.isEmpty(returnResumeInfo.getEmail())
                    && !HRStringUtils.isEmpty(returnResumeInfo.getPhone())) {
                returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_SUCCESS);
            } else {
                returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_NOTFULL);
            }
            returnResumeInfo.setResultStatus(200);
        }
    }

    /**
     * Returns null when the envelope is empty or no connection is opened. An exception while
     * writing or reading gives code 500. IOExceptions from creating the URL, opening the
     * connection or getting the output stream propagate to invokeResumeAnalysis.
     */
    private ResumeInvokeOutVo doPost(ResumeInvokeInVo resumeInvokeInVo) throws IOException {
        ResumeInvokeOutVo resumeInvokeOutVo = new ResumeInvokeOutVo();
        String soap = getRequestPropertySoap(resumeInvokeInVo);
        if (HRStringUtils.isEmpty(soap)) {
            return null;
        }
        // The endpoint can be overridden with the system property tsirm.rsm.analysis.ygys.url;
        // otherwise the built-in default is used.
        String domain = System.getProperty("tsirm.rsm.analysis.ygys.url", "http://10.244.4.52/ResumeService.asmx?op=");
        URL soapUrl = new URL(domain);
        URLConnection conn = soapUrl.openConnection();
        InputStream is = null;
        OutputStream os = null;
        if (conn != null) {
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Length", Integer.toString(soap.length()));
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("ResumeService", "TransResumeByJsonStringForFileBase64Photo");

            // Obtained outside the try, so a failure here propagates as IOException instead of
            // producing code 500.
            os = conn.getOutputStream();
            try (OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                osw.write(soap);
                osw.flush();

                is = conn.getInputStream();
                byte[] bytes = readInputStream(is);
                String str = new String(bytes, StandardCharsets.UTF_8);
                // The raw response is uploaded before extraction, so it is kept even if the
                // payload is empty.
                uploadRsmFile(str);
                String result = format(str);
                // Set to 200 even when format finds no element and returns empty text;
                // generateResumeInfo then reports that as a failure.
                resumeInvokeOutVo.setCode(200);
                resumeInvokeOutVo.setData(result);
                resumeInvokeOutVo.setInfo(RsmAnalysisConstants.RESULT_SUCCESS);
            } catch (Exception e) {
                LOG.error("YGYSAnalysisService.readBytes.error", e);
                resumeInvokeOutVo.setCode(500);
                resumeInvokeOutVo.setInfo(RsmAnalysisConstants.RESULT_FALL);
            } finally {
                try {
                    if (null != is) {
                        is.close();
                    }
                    if (null != os) {
                        os.close();
                    }
                } catch (IOException e) {
                    LOG.error("YGYSAnalysisService.release.resource.error", e);
                }
            }
            return resumeInvokeOutVo;
        }
        return null;
    }

    /**
     * Content and ext are inserted as-is between their tags. Base64 output uses only letters,
     * digits, '+', '/' and '=', none of which are special in XML.
     */
    private String getRequestPropertySoap(ResumeInvokeInVo resumeInvokeInVo) {
        StringBuilder sendSoapString = new StringBuilder();

        sendSoapString.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sendSoapString.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"" +
                "http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        sendSoapString.append("   <soap:Body>");
        sendSoapString.append("      <TransResumeByJsonStringForFileBase64Photo xmlns=\"http://tempuri.org/\">");
        sendSoapString.append("        <username>none</username>");
        sendSoapString.append("        <pwd>none</pwd>");
        sendSoapString.append("        <content>").append(resumeInvokeInVo.getContent())
                .append("</content>");
        sendSoapString.append("        <ext>").append(resumeInvokeInVo.getExt())
                .append("</ext>");
        sendSoapString.append("      </TransResumeByJsonStringForFileBase64Photo>");
        sendSoapString.append("   </soap:Body>");
        sendSoapString.append("</soap:Envelope>");
        return sendSoapString.toString();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the caller keeps ownership of the stream
     * and closes it.
     */
    private static byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        }
    }

    /**
     * Parsed with Jsoup's HTML parser; text() joins the text of all matching elements and is empty
     * when none match.
     */
    private String format(String str) {
        Document doc = Jsoup.parse(str);
        Elements el = doc.getElementsByTag(RETURNXMLNODE);
        return el.text();
    }

    /**
     * Returns as soon as the task is queued; upload errors are only logged on the pool thread.
     */
    private void uploadRsmFile(String resumeInfoStr) {
        //上传简历到服务端
        rsmFileThreadPool.execute(new RsmFileThread(resumeInfoStr));
    }

    /**
     * Inner class, so each task keeps a reference to the service instance along with the string it
     * uploads.
     */
    class RsmFileThread implements Runnable {
        private String resumeInfoStr;

        public RsmFileThread(String resumeInfoStr) {
            this.resumeInfoStr = resumeInfoStr;
        }

        @Override
        public void run() {
            doUploadRsmFile(resumeInfoStr);
        }
    }

    /**
     * Writes the string to a UUID-named .txt file in the temp directory, streams it into the temp
     * file cache under that name with 5000 as the last argument, and deletes the file in finally.
     */
    public void doUploadRsmFile(String resumeInfoStr) {
        File file = new File(FileUtils.getTempDirectory(), UUID.randomUUID() + ".txt");
        try {
            FileUtils.writeStringToFile(file, resumeInfoStr, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            LOG.error("doUploadRsmFile error", ex);
        }
        // If the write failed and left no file, the FileNotFoundException is caught below; the
        // delete still runs.
        try (InputStream is = new FileInputStream(file)) {
            CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(file.getName(), is, 5000);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        } finally {
            FileUtils.deleteQuietly(file);
        }
    }

    /**
     * On a read failure the empty array is encoded as "", so the envelope goes out with empty
     * content.
     */
    private static String streamToBase64(InputStream in) {

        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(in);
        } catch (IOException e) {
            LOG.error("streamToBase64.error", e);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Empty data or invalid JSON yields a new ResumeInfo with RESULT_FALL and status 500. Valid
     * JSON is marked RESULT_SUCCESS until dealAfterSuccess overwrites the result.
     */
    private ResumeInfo generateResumeInfo(ResumeInvokeOutVo resumeInvokeOutVo) {
        ResumeInfo returnResumeInfo = new ResumeInfo();
        String resumeInfoStr = resumeInvokeOutVo.getData();
        if (HRStringUtils.isNotEmpty(resumeInfoStr)) {
            Gson gson = new Gson();
            try {
                returnResumeInfo = gson.fromJson(resumeInfoStr, ResumeInfo.class);
                returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_SUCCESS);
            } catch (JsonSyntaxException e) {
                LOG.error("YGYSAnalysisService.resumeInfoStr2gson.error：", e);
                returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_FALL);
                returnResumeInfo.setResultStatus(500);
            }
        } else {
            returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_FALL);
            returnResumeInfo.setResultStatus(500);
        }
        return returnResumeInfo;
    }
}
