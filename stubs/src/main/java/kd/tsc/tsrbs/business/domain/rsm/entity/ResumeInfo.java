/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo of tsrbs: a resume as the analysis service parsed it (Gson fills it from the service's JSON by field name), with the result of the analysis. */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class ResumeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String gender;
    private String birthday;
    private String age;
    private String phone;
    private String email;
    private String jobStatus;
    private String nation;
    private String politicsStatus;
    private String certificateNumber;
    private String maritalStatus;
    private String procreationStatus;
    private String rgstprmtrsd;
    private String nativePlace;
    private String expccity;
    private String exptmonsal;
    private String expcarrivalDate;
    private String curfxdsal;
    private String selfEvaluation;
    private String hobby;
    private String conregId;
    private String partWorkTime;
    private String experience;
    private String photoBase64String;
    private EducationInfo[] educationInfo;
    private ExperienceInfo[] experienceInfo;
    private ProjectInfo[] projectExperience;
    private LanguagesSkills[] languageAbility;
    private Skills[] professionalSkills;
    private TrainingInfo[] trainingExperience;
    private int type;
    private String fileName;
    private String resumeStoAdd;
    private String result;
    private int resultStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAge() {
        return age;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public String getNation() {
        return nation;
    }

    public String getPoliticsStatus() {
        return politicsStatus;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getProcreationStatus() {
        return procreationStatus;
    }

    public String getRgstprmtrsd() {
        return rgstprmtrsd;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public String getExpccity() {
        return expccity;
    }

    public String getExptmonsal() {
        return exptmonsal;
    }

    public String getExpcarrivalDate() {
        return expcarrivalDate;
    }

    public String getCurfxdsal() {
        return curfxdsal;
    }

    public String getSelfEvaluation() {
        return selfEvaluation;
    }

    public String getHobby() {
        return hobby;
    }

    public String getConregId() {
        return conregId;
    }

    public String getPartWorkTime() {
        return partWorkTime;
    }

    public String getExperience() {
        return experience;
    }

    public String getPhotoBase64String() {
        return photoBase64String;
    }

    public EducationInfo[] getEducationInfo() {
        return educationInfo;
    }

    public ExperienceInfo[] getExperienceInfo() {
        return experienceInfo;
    }

    public ProjectInfo[] getProjectExperience() {
        return projectExperience;
    }

    public LanguagesSkills[] getLanguageAbility() {
        return languageAbility;
    }

    public Skills[] getProfessionalSkills() {
        return professionalSkills;
    }

    public TrainingInfo[] getTrainingExperience() {
        return trainingExperience;
    }

    public int getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getResumeStoAdd() {
        return resumeStoAdd;
    }

    public void setResumeStoAdd(String resumeStoAdd) {
        this.resumeStoAdd = resumeStoAdd;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }
}
