/*
 * Holds the display strings of one resume card in the application file list: photo, sex, age, work
 * years, school, major, degree and two experience slots, each with company, position, date range
 * and duration text. AppFileListViewDetailHelper fills it field by field. Every value is a
 * ready-to-show string, and the accessors store and return them without checks.
 */
package kd.tsc.tsirm.business.domain.appfile.list.entity;

/**
 * 人才库申请档案列表卡片明细视图VO，主要用于存储人才库申请档案列表明细基本信息
 *
 */
public class AppFileListDetailViewVO {

    /**
     * 头像
     */
    private String headAddress;

    /**
     * 性别
     */
    private String sex;
    
    /**
     * 年龄
     */
    private String age;

    /**
     *工作经验
     */
    private String workYears;

    /**
     * 学校
     */
    private String school;

    /**
     * 专业
     */
    private String major;

    /**
     * 学历
     */
    private String degree;

    /**
     * 公司名称1
     */
    private String companyNameFirst;

    /**
     * 职位1
     */
    private String positionFirst;

    /**
     * 工作时间1
     */
    private String workTimeFirst;

    /**
     * 持续时间1
     */
    private String workTimeCountFirst;

    /**
     * 公司名称2
     */
    private String companyNameSecond;

    /**
     * 职位2
     */
    private String positionSecond;

    /**
     * 工作时间2
     */
    private String workTimeSecond;

    /**
     * 持续时间2
     */
    private String workTimeCountSecond;

    /**
     * With true, all text fields except the two duration fields become empty strings;
     * workTimeCountFirst and workTimeCountSecond stay null until their setters run. With false,
     * every field stays null, as with the no-argument constructor.
     */
    public AppFileListDetailViewVO(boolean initEmptyVal) {
        if(initEmptyVal) {
            headAddress = "";
            sex = "";
            age = "";
            workYears = "";
            school = "";
            major = "";
            degree = "";
            companyNameFirst = "";
            positionFirst = "";
            workTimeFirst = "";
            companyNameSecond = "";
            positionSecond = "";
            workTimeSecond = "";
        }
    }
    
    /**
     * Leaves every field null, so callers that render values directly would see null rather than
     * blank text.
     */
    public AppFileListDetailViewVO() {
        
    }


    public String getHeadAddress() {
        return headAddress;
    }

    public void setHeadAddress(String headAddress) {
        this.headAddress = headAddress;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getWorkYears() {
        return workYears;
    }

    public void setWorkYears(String workYears) {
        this.workYears = workYears;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    /**
     * AppFileListViewDetailHelper sets this to an empty string, not null, when the company
     * reference is missing.
     */
    public String getCompanyNameFirst() {
        return companyNameFirst;
    }

    public void setCompanyNameFirst(String companyNameFirst) {
        this.companyNameFirst = companyNameFirst;
    }

    public String getPositionFirst() {
        return positionFirst;
    }

    public void setPositionFirst(String positionFirst) {
        this.positionFirst = positionFirst;
    }

    /**
     * When filled by AppFileListViewDetailHelper.formatBetweenTwoDate this holds a range such as
     * 2019-03-01~2021-06-30.
     */
    public String getWorkTimeFirst() {
        return workTimeFirst;
    }

    public void setWorkTimeFirst(String workTimeFirst) {
        this.workTimeFirst = workTimeFirst;
    }

    public String getCompanyNameSecond() {
        return companyNameSecond;
    }

    public void setCompanyNameSecond(String companyNameSecond) {
        this.companyNameSecond = companyNameSecond;
    }

    public String getPositionSecond() {
        return positionSecond;
    }

    public void setPositionSecond(String positionSecond) {
        this.positionSecond = positionSecond;
    }

    public String getWorkTimeSecond() {
        return workTimeSecond;
    }

    public void setWorkTimeSecond(String workTimeSecond) {
        this.workTimeSecond = workTimeSecond;
    }

    /**
     * When set by AppFileListViewDetailHelper.setPosOrgRel, the duration text is either empty or
     * wrapped in parentheses.
     */
    public String getWorkTimeCountFirst() {
        return workTimeCountFirst;
    }

    public void setWorkTimeCountFirst(String workTimeCountFirst) {
        this.workTimeCountFirst = workTimeCountFirst;
    }

    public String getWorkTimeCountSecond() {
        return workTimeCountSecond;
    }

    public void setWorkTimeCountSecond(String workTimeCountSecond) {
        this.workTimeCountSecond = workTimeCountSecond;
    }
    
    

}
