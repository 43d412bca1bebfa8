package kd.tsc.tsirm.common.constants.talentpool;

/**
 * 人才库共享人（页面缓存中以 JSON 存取）
 */
public class UserDto {

    private Long id;

    private String name;

    private String pictureUrl;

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

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
