/*
 * Filled through its setters from the server's banner reply. Banner reads only adm, width and
 * height; deal, placement id and price are stored but have no getters.
 */
package agency.deema.sdk.models;

/**
 * The server's banner reply: the HTML to show and its size in dp.
 */
public class SuccessBannerResponse {
    private String deal;
    private int placementId;
    private String adm;
    /**
     * Width and height are in dp; Banner multiplies them by screen density, so a zero here gives a
     * zero-size view.
     */
    private int width;
    private int height;
    private double pricing_cpm;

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

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPricing_cpm(double pricing_cpm) {
        this.pricing_cpm = pricing_cpm;
    }
}
