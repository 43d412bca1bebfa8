package kd.tsc.tsirm.common.entity.intv;

/**
 * 面试邀请函所需的候选人信息：姓名、照片、邮箱、电话
 */
public class AppFileUser {

    private long appFileId;

    private String name;

    private String photo;

    private String phone;

    private String email;

    public long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(long appFileId) {
        this.appFileId = appFileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
