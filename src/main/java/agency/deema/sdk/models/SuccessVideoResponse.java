/*
 * Filled from the server's video reply. It is Serializable so Tools.saveObjToFile can write it to
 * a file. adm and the skip settings have getters; deal, placement id and price do not.
 */
package agency.deema.sdk.models;

import java.io.Serializable;

/**
 * The server's video reply: the VAST document and the skip settings. Video saves it to
 * "rObj.tmp".
 */
public class SuccessVideoResponse implements Serializable {
    private String deal;
    private int placementId;
    private String adm;
    private double pricing_cpm;
    /**
     * If they are never set, skip is false and skipmin is 0, the primitive defaults.
     */
    private boolean skip;
    private int skipmin;

    public void setDeal(String deal) {
        this.deal = deal;
    }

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

    public boolean getSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public int getSkipmin() {
        return skipmin;
    }

    public void setSkipmin(int skipmin) {
        this.skipmin = skipmin;
    }
}
