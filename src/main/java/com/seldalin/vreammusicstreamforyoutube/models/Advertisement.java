/*
 * Holds one advertisement read from a JSON object: the app link, image, promo image and numeric id
 * are fixed at construction and then read back through the getters.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement {
    String adAppLink;
    String adImage;
    int adId;
    String adPromoImage;

    /**
     * Every key is read with getString or getInt, so a missing or mistyped key throws
     * JSONException and no object is created.
     */
    public Advertisement(JSONObject obj) throws JSONException {
        this.adAppLink = obj.getString("ad_app_link");
        this.adImage = obj.getString("ad_image");
        this.adId = obj.getInt("id");
        this.adPromoImage = obj.getString("ad_promo_image");
    }

    public String getAdAppLink() {
        return adAppLink;
    }

    public String getAdImage() {
        return adImage;
    }

    public int getAdId() {
        return adId;
    }
}
