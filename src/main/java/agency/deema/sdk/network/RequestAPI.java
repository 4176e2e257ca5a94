/*
 * Fetches one ad of the type given by cType ("b" banner, "v" video, "n" native) and hands it to a
 * listener. A caller picks the ad type through one of the three getResponse methods. That method
 * stores the listener and starts getParameter. Parameter gathers the request fields,
 * addParameterUrl turns them into a query on BASE_URL, and HttpTools runs the GET. The JSON reply
 * goes through jsonToModel to the parser for cType, which builds the response model and calls
 * onSuccess or onError on the stored listener, so the getResponse method used must match the cType
 * given to the constructor.
 */
package agency.deema.sdk.network;

import agency.deema.sdk.models.SendParameter;
import agency.deema.sdk.models.SuccessBannerResponse;
import agency.deema.sdk.models.SuccessNativeResponse;
import agency.deema.sdk.models.SuccessVideoResponse;
import agency.deema.sdk.utils.listeners.onDeemaResponse;
import agency.deema.sdk.utils.listeners.onParameterResponse;
import agency.deema.sdk.utils.listeners.onRequestBanner;
import agency.deema.sdk.utils.listeners.onRequestNative;
import agency.deema.sdk.utils.listeners.onRequestVideo;
import agency.deema.sdk.utils.tools.VastLog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAPI {

    /**
     * Read from the system property deema.base.url, with a fixed default when the property is
     * unset; addParameterUrl appends the whole query to this value.
     */
    private String BASE_URL = System.getProperty("deema.base.url", "https://admin.adnetwork.example/");

    private Activity activity;
    private Context context;
    /**
     * Ad type code; only "b", "v" and "n" reach a parser in jsonToModel, and the same value is
     * also passed to Parameter when gathering fields.
     */
    private String cType;
    private String placementId;

    /**
     * Success goes to the listener matching cType, while errors go to the first non-null one in
     * banner, video, native order; these fields are never cleared once set on an instance.
     */
    private onRequestBanner requestBanner;
    private onRequestVideo requestVideo;
    private onRequestNative requestNative;

    public RequestAPI(Activity activity, Context context, String placementId, String cType) {
        this.activity = activity;
        this.context = context;
        this.placementId = placementId;
        this.cType = cType;
    }

    /**
     * Results arrive later through the listener, not as a return value; the video and native
     * variants below work the same way.
     */
    public void getResponseBanner(onRequestBanner request) {
        this.requestBanner = request;
        getParameter();
    }

    public void getResponseVideo(onRequestVideo request) {
        this.requestVideo = request;
        getParameter();
    }

    public void getResponseNative(onRequestNative request) {
        this.requestNative = request;
        getParameter();
    }

    /**
     * Runs in two stages, gathering the parameters and then fetching the ad with them. Each stage
     * has its own error callback, and both route errors to the listeners in the same way.
     */
    private void getParameter() {
        Parameter parameter = new Parameter();
        parameter.getParameter(activity, context, placementId, cType, new onParameterResponse() {
            @Override
            public void processFinish(SendParameter output) {
                HttpTools.httpGetURLDeemaByOkhttp(addParameterUrl(output), new onDeemaResponse() {
                    @Override
                    public void onSuccess(JSONObject jsonResponse) {
                        jsonToModel(jsonResponse, cType);
                    }

                    @Override
                    public void onError(String error) {
                        // A null error message is dropped, so no listener hears about that
                        // failure. Because listeners are tried in a fixed order, when more than
                        // one was set on this instance only the first non-null one is told.
                        if (null != error) {
                            if (null != requestBanner) {
                                requestBanner.onError(error);
                            } else if (null != requestVideo) {
                                requestVideo.onError(error);
                            } else if (null != requestNative) {
                                requestNative.onError(error);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                // Same routing as the HTTP error path above, here for a failure while building the
                // parameters.
                if (null != error) {
                    if (null != requestBanner) {
                        requestBanner.onError(error);
                    } else if (null != requestVideo) {
                        requestVideo.onError(error);
                    } else if (null != requestNative) {
                        requestNative.onError(error);
                    }
                }
            }
        });
    }

    private void jsonToModel(JSONObject jsonResponse, String cType) {
        // Any other cType value calls no parser and no listener, so the caller gets no callback at
        // all.
        switch (cType) {
            case "b":
                jsonToModelTypeB(jsonResponse);
                break;
            case "v":
                jsonToModelTypeV(jsonResponse);
                break;
            case "n":
                jsonToModelTypeN(jsonResponse);
                break;
        }
    }

    /**
     * A reply carrying an "error" key is a refusal from the server. getString throws when the key
     * is absent, which leaves error null and marks the reply as an ad to parse.
     */
    private void jsonToModelTypeB(JSONObject jsonResponse) {
        SuccessBannerResponse model = new SuccessBannerResponse();
        String error = null;

        try {
            error = jsonResponse.getString("error");
        } catch (JSONException ignored) {
        }

        if (error == null) {
            // deal is optional: a reply without it is logged as a test-mode ad, and parsing goes
            // on with deal left unset.
            try {
                model.setDeal(jsonResponse.getString("deal"));
            } catch (JSONException ignored) {
                VastLog.i("On Banner Response", "Banner is in test mode");
            }

            // All five fields are required. The first missing or mistyped one throws and sends its
            // JSONException message to onError, so onSuccess only ever gets a model with every
            // field filled. The price is read from the hyphenated key "pricing-cpm".
            try {
                model.setPlacementId(jsonResponse.getInt("placementId"));
                model.setAdm(jsonResponse.getString("adm"));
                model.setWidth(jsonResponse.getInt("width"));
                model.setHeight(jsonResponse.getInt("height"));
                model.setPricing_cpm(jsonResponse.getDouble("pricing-cpm"));
                requestBanner.onSuccess(model);
            } catch (JSONException e) {
                e.printStackTrace();
                requestBanner.onError(e.getMessage());
            }
        } else {
            requestBanner.onError(error);
        }
    }

    /**
     * Follows the same error, deal and required-field steps as the banner parser, but without
     * width and height and with the skip settings added.
     */
    private void jsonToModelTypeV(JSONObject jsonResponse) {
        SuccessVideoResponse model = new SuccessVideoResponse();
        String error = null;

        try {
            error = jsonResponse.getString("error");
        } catch (JSONException ignored) {
        }

        if (error == null) {
            try {
                model.setDeal(jsonResponse.getString("deal"));
            } catch (JSONException ignored) {
                VastLog.i("On Video Response", "Video is in test mode");
            }

            try {
                model.setPlacementId(jsonResponse.getInt("placementId"));
                model.setAdm(jsonResponse.getString("adm"));
                model.setPricing_cpm(jsonResponse.getDouble("pricing-cpm"));

                // skip is required. A value of 1 makes the ad skippable and then also requires
                // skipmin. A value of 0 makes it unskippable. Any other number leaves the model's
                // skip setting untouched and still reports success.
                int isSkip = jsonResponse.getInt("skip");
                if (isSkip == 1) {
                    model.setSkip(true);
                    model.setSkipmin(jsonResponse.getInt("skipmin"));
                } else if (isSkip == 0) {
                    model.setSkip(false);
                }
                requestVideo.onSuccess(model);
            } catch (JSONException e) {
                requestVideo.onError(e.getMessage());
            }
        } else {
            requestVideo.onError(error);
        }
    }

    /**
     * Native replies have no deal lookup; the error check and the three required fields work as in
     * the banner parser.
     */
    private void jsonToModelTypeN(JSONObject jsonResponse) {
        SuccessNativeResponse model = new SuccessNativeResponse();
        String error = null;

        try {
            error = jsonResponse.getString("error");
        } catch (JSONException ignored) {
        }

        if (error == null) {
            try {
                model.setPlacementId(jsonResponse.getInt("placementId"));
                model.setAdm(jsonResponse.getString("adm"));
                model.setPricing_cpm(jsonResponse.getDouble("pricing-cpm"));
                requestNative.onSuccess(model);
            } catch (JSONException e) {
                requestNative.onError(e.getMessage());
            }
        } else {
            requestNative.onError(error);
        }
    }

    /**
     * Builds the GET URL from the gathered parameters. A "?" is added only when the base does not
     * already end with one, so a base ending in "/" becomes ".../?c=...".
     */
    private String addParameterUrl(SendParameter sendParameter) {
        String tempUrl = BASE_URL;
        if (!tempUrl.endsWith("?")) {
            tempUrl += "?";
        }

        String andChar = "&";
        // Keys use the server's names rather than the getters' names, for example getModel goes
        // out as "models" and getUtCoffSet as "utcoffset". The last pair has no trailing "&".
        return tempUrl + "c=" + sendParameter.getC() + andChar +
                "res=" + sendParameter.getRes() + andChar +
                "m=" + sendParameter.getM() + andChar +
                "placementId=" + sendParameter.getPlacementId() + andChar +
                "ip=" + sendParameter.getIp() + andChar +
                "ua=" + sendParameter.getUa() + andChar +
                "app=" + sendParameter.getApp() + andChar +
                "name=" + sendParameter.getName() + andChar +
                "bundle=" + sendParameter.getBundle() + andChar +
                "os=" + sendParameter.getOs() + andChar +
                "make=" + sendParameter.getMake() + andChar +
                "models=" + sendParameter.getModel() + andChar +
                "w=" + sendParameter.getW() + andChar +
                "h=" + sendParameter.getH() + andChar +
                "ifa=" + sendParameter.getIfa() + andChar +
                "hwv=" + sendParameter.getHwv() + andChar +
                "osv=" + sendParameter.getOsv() + andChar +
                "macsha1=" + sendParameter.getMacSha1() + andChar +
                "js=" + sendParameter.getJs() + andChar +
                "carrier=" + sendParameter.getCarrier() + andChar +
                "paid=" + sendParameter.getPaid() + andChar +
                "ver=" + sendParameter.getVer() + andChar +
                "country=" + sendParameter.getCountry() + andChar +
                "geo_type=" + sendParameter.getGeo_type() + andChar +
                "city=" + sendParameter.getCity() + andChar +
                "lat=" + sendParameter.getLat() + andChar +
                "lon=" + sendParameter.getLon() + andChar +
                "utcoffset=" + sendParameter.getUtCoffSet() + andChar +
                "region=" + sendParameter.getRegion() + andChar +
                "bidfloor=" + sendParameter.getBidfloor() + andChar +
                "gdpr_consent=" + sendParameter.getGdprConsent();
    }
}
