/*
 * Plain holder for one row of an access list: start date, IP, session value and end date.
 */
package it.drasator.hitstars.Object;

public class AccessListRowView {

    /**
     * All four values are kept as strings; nothing here parses or checks them.
     */
    private String initDate;
    private String ip;
    private String tSession;
    private String endDate;

    public String getInitDate() {
        return initDate;
    }

    public void setInitDate(String initDate) {
        this.initDate = initDate;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTSession() {
        return tSession;
    }

    public void setTSession(String tSession) {
        this.tSession = tSession;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
