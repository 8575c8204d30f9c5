/*
 * Holds one game entry's data: titles, numeric ids, image and link strings, visibility flags and
 * three separate sort ranks. Besides plain accessors, getSort(int) uses a mode number to choose a
 * rank, so callers can order the same list by latest, promo or default position. toString prints
 * only the title and the three ranks.
 */
package it.drasator.hitstars.Object;

public class GameView {

    private String titleGame;
    private int categoryId;
    private int gameId;
    private int productId;
    private int familyId;
    private String familyName;
    private String gName;
    private String gameImg;
    private String extGameId;
    private int extThirdPart;
    private String linkFun;
    private String linkPlay;
    /**
     * hidden and visible are independent flags, and nothing here keeps them opposite.
     */
    private boolean hidden;
    /**
     * Default rank. Unset int fields start at 0, so unranked games tie at 0 in every mode.
     */
    private int sort;
    private int promoSort;
    private int latestSort;
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitleGame() {
        return titleGame;
    }

    public void setTitleGame(String titleGame) {
        this.titleGame = titleGame;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getFamilyId() {
        return familyId;
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public String getGameImg() {
        return gameImg;
    }

    public void setGameImg(String gameImg) {
        this.gameImg = gameImg;
    }

    public String getExtGameId() {
        return extGameId;
    }

    public void setExtGameId(String extGameId) {
        this.extGameId = extGameId;
    }

    public String getLinkFun() {
        return linkFun;
    }

    public void setLinkFun(String linkFun) {
        this.linkFun = linkFun;
    }

    public String getLinkPlay() {
        return linkPlay;
    }

    public void setLinkPlay(String linkPlay) {
        this.linkPlay = linkPlay;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getPromoSort() {
        return promoSort;
    }

    public void setPromoSort(int promoSort) {
        this.promoSort = promoSort;
    }

    public int getLatestSort() {
        return latestSort;
    }

    public void setLatestSort(int latestSort) {
        this.latestSort = latestSort;
    }

    public int getExtThirdPart() {
        return extThirdPart;
    }

    public void setExtThirdPart(int extThirdPart) {
        this.extThirdPart = extThirdPart;
    }

    /**
     * Any value other than 1 or 2 falls back to the default rank: getSort(2) returns promoSort,
     * while getSort(0) or getSort(7) returns sort.
     */
    public int getSort(int sortParameter){
        if(sortParameter == 1) //sort latest
            return latestSort;
        else if(sortParameter ==2) // sort promo
            return promoSort;
        else // sort all
            return sort;
    }

    @Override
    public String toString() {
        // Labels titleGame as gameName, so the printed name comes from the title field and not
        // from gName.
        return "GameView{" +
                "gameName='" + titleGame + '\'' +
                ", sort=" + sort +
                ", promoSort=" + promoSort +
                ", latestSort=" + latestSort+
                '}';
    }


}
