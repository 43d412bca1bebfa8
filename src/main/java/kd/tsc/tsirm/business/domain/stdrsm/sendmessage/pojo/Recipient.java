package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo;

/**
 * 消息接收人（候选人），以 JSON 存于页面缓存“recipients”
 */
public class Recipient {

    /**
     * 标准简历id
     */
    private Long id;

    private String name;

    private String phone;

    private String email;

    /**
     * 照片地址
     */
    private String photo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
