package it.drasator.hitstars.Object;

/**
 * Model for one promotion card. Values are stored as given: endDate is already formatted by the
 * caller, startDate is the raw server text, and image and thumbnail are file names. Strings stay
 * null and ids stay 0 until set.
 */
public class PromoView {

    private int promotionId;
    private int categoryId;
    private String categoryName;
    private String name;
    private String startDate;
    private String endDate;
    private String image;
    private String thumbnail;
    private String content;
    private String description;

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
