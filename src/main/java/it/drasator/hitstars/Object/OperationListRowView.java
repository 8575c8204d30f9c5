/*
 * Plain data object for one row of an operation list: user, IP address, operation type and name,
 * date, site, session, user id, and play-list type and date. Every field is a String, starts null
 * and is stored and returned unchanged, so any parsing or formatting of dates and ids happens in
 * callers.
 */
package it.drasator.hitstars.Object;

/**
 * Not Serializable, unlike the table holder classes, so instances cannot go through Java
 * serialization.
 */
public class OperationListRowView {

    private String username;
    private String ipAddress;
    private String oType;
    private String typeName;
    private String date;
    private String websiteId;
    private String session;
    private String userId;
    private String playListType;
    private String playListDate;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOType() {
        return oType;
    }

    public void setOType(String type) {
        oType = type;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Stored as given; no address format is checked.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getWebsiteId() {
        return websiteId;
    }

    public void setWebsiteId(String websiteId) {
        this.websiteId = websiteId;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayListType() {
        return playListType;
    }

    public void setPlayListType(String playListType) {
        this.playListType = playListType;
    }

    public String getPlayListDate() {
        return playListDate;
    }

    public void setPlayListDate(String playListDate) {
        this.playListDate = playListDate;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
