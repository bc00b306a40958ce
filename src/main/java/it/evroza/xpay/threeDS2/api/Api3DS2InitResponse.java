/*
 * Carries the fields Gson reads from a 3DS v2 initialization reply on top of the base response;
 * with no setters, values come only from deserialization.
 */
package it.evroza.xpay.threeDS2.api;

import com.google.gson.annotations.SerializedName;

import it.evroza.xpay.Models.WebApi.Responses.ApiBaseResponse;
import it.evroza.xpay.threeDS2.models.Config;
import it.evroza.xpay.threeDS2.models.ConfigParam;

/**
 * Data structure for the response of the API for the initialization of a 3DS v2 request
 */
public class Api3DS2InitResponse extends ApiBaseResponse {
    @SerializedName("apiKey")
    private String apiKey;

    /**
     * Bound to the JSON key codiceTransazione, so renaming this field leaves parsing unchanged.
     */
    @SerializedName("codiceTransazione")
    private String codTrans;

    @SerializedName("azione")
    private String action;

    @SerializedName("configParam")
    private ConfigParam configParam;

    @SerializedName("config")
    private Config config;

    /**
     * Leaves every field null; any key absent from the JSON stays null.
     */
    public Api3DS2InitResponse() {

    }

    public String getApiKey() {
        return apiKey;
    }

    public String getCodTrans() {
        return codTrans;
    }

    public String getAction() {
        return action;
    }

    public ConfigParam getConfigParam() {
        return configParam;
    }

    public Config getConfig() {
        return config;
    }
}
