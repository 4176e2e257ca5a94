/*
 * Filled from the server's native reply. Only adm has a getter, so the placement id and price are
 * stored but never read from outside.
 */
package agency.deema.sdk.models;

/**
 * The server's native reply: adm holds the native ad as a JSON string.
 */
public class SuccessNativeResponse {
    private int placementId;
    private String adm;
    private double pricing_cpm;

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public void setPricing_cpm(double pricing_cpm) {
        this.pricing_cpm = pricing_cpm;
    }
}
