/*
 * Parses a resume by reading the file from attachment storage, Base64-encoding it, posting it as
 * form fields to a remote analysis endpoint and mapping the JSON reply into a ResumeInfo. Control
 * flows analysisRsmByFilePath → streamToBase64 → invokeResumeAnalysis → doPostAndAnalysisData →
 * generateResumeInfo, which uses handleToResumeInfoData to flatten the nested reply. Most failures
 * are logged rather than thrown. A failed call, a non-zero remote code or unparsable data becomes
 * a ResumeInfo with status 500, and a usable reply gets status 200. One shared instance is handed
 * out by getInstance; it keeps no per-call state.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;

import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.HRHttpResult;
import kd.hr.hbp.common.util.HRHttpClientUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.rsm.RsmAnalysisConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInvokeOutVo;

import org.apache.commons.io.IOUtils;

/**
 * 调用远程简历分析服务进行简历解析
 * */
public class SHrAnalysisService implements AnalysisService {
    /**
     * Fallback endpoint, used only when the system property tsirm.rsm.analysis.shr.url is unset.
     */
    private static final String REQUEST_URL = "https://resume-analysis.example/ws_analysis/cloud_common/analysis_resume.do";
    private static final Log LOG = LogFactory.getLog(SHrAnalysisService.class);

    /**
     * Created eagerly at class load; getInstance always returns this same object.
     */
    private static SHrAnalysisService ygysAnalysisService = new SHrAnalysisService();

    public static SHrAnalysisService getInstance() {
        return ygysAnalysisService;
    }

    /**
     * Private so that getInstance is the only way to obtain the service.
     */
    private SHrAnalysisService(){

    }

    /**
     * 根据简历地址解析简历
     * @param path  简历地址
     */
    @Override
    public ResumeInfo analysisRsmByFilePath(String path) throws IOException {
        ResumeInfo resumeInfo = null;
        // The file name is the last "/" segment, e.g. "att/2/cv.pdf" gives "cv.pdf". A null path
        // fails here, outside the try, so that exception reaches the caller instead of being
        // logged.
        String[] urlArr = path.split("/");
        String fileName = urlArr[urlArr.length - 1];
        InputStream in = null;
        try {
            FileService fs = FileServiceFactory.getAttachmentFileService();
            in = fs.getInputStream(path);
            // The whole file is read into memory before encoding.
            String encoded = streamToBase64(in);
            SHrRequestParam sHrRequestParam = new SHrRequestParam();
            // Splits on literal dots: "my.cv.pdf" gives title "my" and ext "pdf", dropping the
            // middle parts. A name without a dot leaves ext null.
            String[] fileNameAndExt =  fileName.split("\\.");
            sHrRequestParam.setTitle(fileNameAndExt[0]);
            if(fileNameAndExt.length > 1){
                sHrRequestParam.setExt(fileNameAndExt[fileNameAndExt.length - 1]);
            }
            // Flag sent as "1" to accompany the Base64 body set on the next line.
            sHrRequestParam.setIsBase64("1");
            sHrRequestParam.setBody(encoded);
            // invokeResumeAnalysis never returns null, so file name and path are attached even to
            // failure results.
            resumeInfo = invokeResumeAnalysis(sHrRequestParam);
            resumeInfo.setFileName(fileName);
            resumeInfo.setResumeStoAdd(path);
        } catch (Exception ex) {
            LOG.error("SHrAnalysisService.analysisRsmByFilePath.error",ex);
        } finally {
            // The stream is closed in finally so it is released on every path; a close failure is
            // logged separately.
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.error("SHrAnalysisService.analysisRsmByFilePath.error1",e);
                }
            }
        }
        return resumeInfo;
    }

    /**
     * 调用简历分析接口
     */
    private ResumeInfo invokeResumeAnalysis(SHrRequestParam sHrRequestParam) {
        ResumeInvokeOutVo resumeInvokeOutVo = null;
        try {
            // 发送请求并解析响应
            resumeInvokeOutVo = doPostAndAnalysisData(sHrRequestParam);
        } catch (Exception ex) {
            LOG.error("SHrAnalysisService.invokeResumeAnalysis.doPost.error", ex);
        }
        // Null here means the post threw, the HTTP status was not 200, or the reply could not be
        // parsed.
        if (resumeInvokeOutVo == null) {
            ResumeInfo returnResumeInfo = new ResumeInfo();
            returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_FALL);
            returnResumeInfo.setResultStatus(500);
            return returnResumeInfo;
        }
        // A non-zero remote code puts the service's info text in the result field.
        if (resumeInvokeOutVo.getCode() != 0) {
            ResumeInfo returnResumeInfo = new ResumeInfo();
            returnResumeInfo.setResult(resumeInvokeOutVo.getInfo());
            returnResumeInfo.setResultStatus(500);
            return returnResumeInfo;
        }
        return generateResumeInfo(resumeInvokeOutVo);
    }

    /**
     * 发送post请求并解析数据
     */
    private ResumeInvokeOutVo doPostAndAnalysisData(SHrRequestParam sHrRequestParam){
        //插入请求头
        Map<String, String> header = Maps.newHashMap();
        // The four request fields are sent form-encoded under this content type.
        header.put("Content-Type", "application/x-www-form-urlencoded");

        //body
        Map<String, String> entityMap = Maps.newHashMap();
        entityMap.put("title", sHrRequestParam.getTitle());
        entityMap.put("ext", sHrRequestParam.getExt());
        entityMap.put("isBase64", sHrRequestParam.getIsBase64());
        entityMap.put("body", sHrRequestParam.getBody());

        // The system property is read on every call, so a changed endpoint applies to the next
        // request.
        HRHttpResult hrHttpResult = HRHttpClientUtil.doPost(System.getProperty("tsirm.rsm.analysis.shr.url", REQUEST_URL), header, entityMap);
        ResumeInvokeOutVo resumeInvokeOutVo = null;
        // Any other status leaves the value null, which the caller reports as a failure.
        if (hrHttpResult.getStatusCode() == 200) {
            Map<String, Object> dataToJson = null;
            try {
                dataToJson = JSON.parseObject(hrHttpResult.getResult(), Map.class);
                resumeInvokeOutVo = new ResumeInvokeOutVo();
                // If code is not an Integer or the body is not a JSON object, the exception is
                // caught below and null is returned.
                resumeInvokeOutVo.setCode((Integer)dataToJson.get("code"));
                // data is re-serialised to a string; generateResumeInfo parses it again after
                // flattening.
                resumeInvokeOutVo.setData(JSON.toJSONString(dataToJson.get("data")));
                resumeInvokeOutVo.setInfo((String)dataToJson.get("info"));
            } catch (Exception exception) {
                LOG.error("SHrAnalysisService.doPostAndAnalysisData.parseObject.error", exception);
                return null;
            }
        }
        return resumeInvokeOutVo;
    }

    /**
     * 简历流转base64
     */
    private static String streamToBase64(InputStream in)  {
        // If reading fails, bytes stays empty, so the request goes out with an empty body rather
        // than aborting.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(in);
        } catch (IOException e) {
            LOG.error("streamToBase64.error", e);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }


    /**
     * 处理简历返回数据
     */
    private ResumeInfo generateResumeInfo(ResumeInvokeOutVo resumeInvokeOutVo) {
        ResumeInfo returnResumeInfo = new ResumeInfo();
        String resumeInfoStr = resumeInvokeOutVo.getData();
        // An empty data string yields RESULT_FALL with status 500.
        if (HRStringUtils.isNotEmpty(resumeInfoStr)){
            // Flattening comes first so that fields nested under base and career land on
            // ResumeInfo's top-level properties when Gson binds them.
            String resumeInfoJson = handleToResumeInfoData(resumeInfoStr);
            Gson gson = new Gson();
            try {
                returnResumeInfo = gson.fromJson(resumeInfoJson, ResumeInfo.class);
                returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_SUCCESS);
            } catch (JsonSyntaxException e) {
                LOG.error("SHrAnalysisService.resumeInfoStr2gson.error：", e);
                returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_FALL);
                returnResumeInfo.setResultStatus(500);
                return returnResumeInfo;
            }
            // A missing name, email or phone downgrades the result to RESULT_NOTFULL, but the
            // status stays 200.
            if (HRStringUtils.isEmpty(returnResumeInfo.getName())
                    || HRStringUtils.isEmpty(returnResumeInfo.getEmail())
                    || HRStringUtils.isEmpty(returnResumeInfo.getPhone())) {
                returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_NOTFULL);
            }
            returnResumeInfo.setResultStatus(200);
        }
        else{
            returnResumeInfo.setResult(RsmAnalysisConstants.RESULT_FALL);
            returnResumeInfo.setResultStatus(500);
        }
        return returnResumeInfo;
    }

    /**
     * 将分析的jsonStr转为需要的字段
     */
    public static String handleToResumeInfoData(String resumeInvokeOutVoData){
        // Empty input returns an empty string without parsing.
        if(HRStringUtils.isEmpty(resumeInvokeOutVoData))
            return "";
        Map<String, Object> resumeInvokeDataMap = JSON.parseObject(resumeInvokeOutVoData, Map.class);
        Map<String, Object> baseInfo = (Map<String, Object>) resumeInvokeDataMap.get("base");
        Map<String, Object> careerInfo = (Map<String, Object>) resumeInvokeDataMap.get("career");
        // The nested objects are removed so they do not remain as extra properties after merging.
        // career is merged after base, so career wins on a shared key. For example, {edu:…,
        // base:{name:A}, career:{company:X}} becomes {edu:…, name:A, company:X}.
        resumeInvokeDataMap.remove("base");
        resumeInvokeDataMap.remove("career");
        if (baseInfo != null) {
            resumeInvokeDataMap.putAll(baseInfo);
        }
        if (careerInfo != null) {
            resumeInvokeDataMap.putAll(careerInfo);
        }
        return JSON.toJSONString(resumeInvokeDataMap);
    }


    /**
     * Holds the four form fields that doPostAndAnalysisData copies into the request body.
     */
    static class SHrRequestParam {
        private String title;
        private String ext;
        private String isBase64;
        private String body;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String getIsBase64() {
            return isBase64;
        }

        public void setIsBase64(String isBase64) {
            this.isBase64 = isBase64;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
}
