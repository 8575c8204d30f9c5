/*
 * Plain data object for one row of a play list: ticket bar code, game name and id, list type and
 * date, product, amounts and session details. Each of its seventeen fields is a String that starts
 * null and is stored and returned unchanged, so formatting and number parsing fall to the code
 * that fills and reads it.
 */
package it.drasator.hitstars.Object;

/**
 * Not Serializable and has no equals or hashCode, so two rows with the same values are still
 * different objects in collections.
 */
public class PlayListRowView {

    private String barCode;
    private String gameName;
    /**
     * gameId is text here, whereas the table holders keep gameId as an int, so comparing the two
     * needs a conversion.
     */
    private String gameId;
    private String playListType;
    private String playListDate;
    /**
     * amount, rake, vinto and volume are strings, so any sum or comparison must parse them first;
     * comparing them as text would order "10" before "9".
     */
    private String amount;
    private String productName;
    private String rake;
    private String vinto;
    /**
     * Session start and end are kept as text, so a duration cannot be computed without parsing
     * both.
     */
    private String fineSessione;
    private String inizioSessione;
    private String volume;
    private String codiceSessioneAams;
    private String idSessione;
    private String codiceBigliettoAams;
    /**
     * importoIngresso and importoUscita are also strings, and nothing checks that either holds a
     * number.
     */
    private String importoIngresso;
    private String importoUscita;

    public String getIdSessione() {
        return idSessione;
    }

    public void setIdSessione(String idSessione) {
        this.idSessione = idSessione;
    }

    public String getCodiceSessioneAams() {
        return codiceSessioneAams;
    }

    public void setCodiceSessioneAams(String codiceSessioneAams) {
        this.codiceSessioneAams = codiceSessioneAams;
    }

    public String getCodiceBigliettoAams() {
        return codiceBigliettoAams;
    }

    public void setCodiceBigliettoAams(String codiceBigliettoAams) {
        this.codiceBigliettoAams = codiceBigliettoAams;
    }

    public String getInizioSessione() {
        return inizioSessione;
    }

    public void setInizioSessione(String inizioSessione) {
        this.inizioSessione = inizioSessione;
    }

    public String getFineSessione() {
        return fineSessione;
    }

    public void setFineSessione(String fineSessione) {
        this.fineSessione = fineSessione;
    }

    public String getImportoIngresso() {
        return importoIngresso;
    }

    public void setImportoIngresso(String importoIngresso) {
        this.importoIngresso = importoIngresso;
    }

    public String getImportoUscita() {
        return importoUscita;
    }

    public void setImportoUscita(String importoUscita) {
        this.importoUscita = importoUscita;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVinto() {
        return vinto;
    }

    public void setVinto(String vinto) {
        this.vinto = vinto;
    }

    public String getRake() {
        return rake;
    }

    public void setRake(String rake) {
        this.rake = rake;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPlayListDate() {
        return playListDate;
    }

    public void setPlayListDate(String playListDate) {
        this.playListDate = playListDate;
    }

    public String getPlayListType() {
        return playListType;
    }

    public void setPlayListType(String playListType) {
        this.playListType = playListType;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }
}
