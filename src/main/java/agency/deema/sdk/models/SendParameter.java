/*
 * Gathered by Parameter.getParameter for one request. It holds the request type and placement id,
 * the IP and advertising id from GetPhoneInfo, and device, screen, carrier, locale, time zone and
 * location values read on the device. The numeric fields are boxed types, so a value never set
 * stays null rather than becoming zero.
 */
package agency.deema.sdk.models;

/**
 * The device and app values of one ad request; RequestAPI writes each into the query, a null as
 * "null".
 */
public class SendParameter {
    /**
     * The cType passed to getParameter, such as "b" when Banner makes the request.
     */
    private String c;
    /**
     * Screen size as "widthxheight" in pixels, for example "1080x1920". It is built from the same
     * metrics as w and h.
     */
    private String res;
    private String m;
    /**
     * Kept as the string the app gave, while the reply models store their placement id as an int.
     */
    private String placementId;
    /**
     * The public IP that GetPhoneInfo passes to onFinish.
     */
    private String ip;
    /**
     * The JVM's http.agent system property.
     */
    private String ua;
    private String app;
    /**
     * name is the app's label and bundle is its package name.
     */
    private String name;
    private String bundle;
    /**
     * Parameter always sets this to "android".
     */
    private String os;
    /**
     * make, model, hwv and osv come from Build.MANUFACTURER, Build.MODEL, Build.HARDWARE and
     * Build.VERSION.RELEASE.
     */
    private String make;
    private String model;
    /**
     * w and h are the display's pixel width and height at the time of the request, so they swap
     * when the screen is rotated.
     */
    private Integer w;
    private Integer h;
    /**
     * The advertising id that GetPhoneInfo passes to onFinish.
     */
    private String ifa;
    private String hwv;
    private String osv;
    private String macSha1;
    private String js;
    /**
     * The network operator name. It stays null when the device has no TelephonyManager service.
     */
    private String carrier;
    private String paid;
    private String ver;
    /**
     * Country code of the default Locale. It is an empty string when the locale names no country.
     */
    private String country;
    /**
     * Parameter sets this to "1" only when it finds a last known location. Otherwise it stays
     * null, along with lat and lon.
     */
    private String geo_type;
    private String city;
    private Double lat;
    private Double lon;
    /**
     * Minutes east of UTC for the default time zone at request time, daylight saving included, so
     * UTC-05:00 gives -300.
     */
    private Integer utCoffSet;
    private String region;
    private String bidfloor;
    private String gdprConsent;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getM() {
        return m;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getApp() {
        return app;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Integer getW() {
        return w;
    }

    public void setW(Integer w) {
        this.w = w;
    }

    public Integer getH() {
        return h;
    }

    public void setH(Integer h) {
        this.h = h;
    }

    public String getIfa() {
        return ifa;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public String getHwv() {
        return hwv;
    }

    public void setHwv(String hwv) {
        this.hwv = hwv;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getMacSha1() {
        return macSha1;
    }

    public String getJs() {
        return js;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getPaid() {
        return paid;
    }

    public String getVer() {
        return ver;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGeo_type() {
        return geo_type;
    }

    public void setGeo_type(String geo_type) {
        this.geo_type = geo_type;
    }

    public String getCity() {
        return city;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Integer getUtCoffSet() {
        return utCoffSet;
    }

    public void setUtCoffSet(Integer utCoffSet) {
        this.utCoffSet = utCoffSet;
    }

    public String getRegion() {
        return region;
    }

    public String getBidfloor() {
        return bidfloor;
    }

    public String getGdprConsent() {
        return gdprConsent;
    }
}
