/*
 * Asks the server which country an IP address belongs to and hands the country code to a listener.
 * It sends the device's local IP address. Because its cache key is a constant, all instances share
 * one cached answer.
 */
package net.vallara.service;

import net.vallara.internal.service.AcbService;
import net.vallara.internal.service.NetworkAddressUtils;
import net.vallara.service.error.AcbError;

import org.json.JSONObject;

public class IpLocaleConnection extends ServerConnection {

    private IpLocaleListener listener;

    public IpLocaleConnection(IpLocaleListener listener) {
        this.listener = listener;
    }

    /**
     * After detach, results and errors still arrive but are dropped, because both callbacks check
     * for a null listener.
     */
    public void detach() {
        listener = null;
    }

    public interface IpLocaleListener {
        void onLocale(String countryCode);
        void onError(AcbError error);
    }


    private static class IpLocaleResult implements ServerResponse {
        String countryCode;
    }

    @Override
    public String getUrl() {
        return getBaseUrl() + "/ip2country/get";
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            // If reading or adding the address throws, the stack trace is printed and the request
            // goes out with an empty parameter object.
            params.put("ip", NetworkAddressUtils.getLocalIpAddress(AcbService.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected ServerResponse parseResponse(JSONObject json) {
        IpLocaleResult result = new IpLocaleResult();
        // optString yields an empty string when country_code is missing.
        result.countryCode = json.optString("country_code");
        return result;
    }

    @Override
    protected void onSuccess(ServerResponse response) {
        if (listener != null) {
            IpLocaleResult result = (IpLocaleResult) response;
            listener.onLocale(result.countryCode);
        }
    }

    @Override
    protected void onError(AcbError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * The key has no per-request part, so once the country is cached it is served from the cache
     * until LruCache evicts it.
     */
    @Override
    protected String getCacheKey() {
        return "iplocale/";
    }
}
