/*
 * Stand-in for the receipt verification service (http://test-service.vendor.example/receipt/verify
 * and /receipt/verify_detail). It checks each receipt it is sent: the purchase data must parse as
 * JSON, name the product and the app sent with it, be in the purchased state and carry a signature
 * that the Play billing stand-in's key verifies. Answers, in the protocol ReceiptVerifier reads:
 * {"meta":{"code":200},"data":{...}} for a valid receipt (verify_detail adds the subscription's
 * expiryTimeMillis, one month after purchase), HTTP 400 with meta code 400 and error_type
 * "ReceiptInvalid" for any other receipt, and "ParameterError" when the request holds no receipt.
 */
package standin;

import com.android.vending.billing.PlayBillingStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReceiptVerifierStandIn implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean detail = path.equals("/receipt/verify_detail");
        if (!detail && !path.equals("/receipt/verify")) {
            StandInServer.respond(exchange, 404, "{\"meta\":{\"code\":404}}");
            return;
        }
        try {
            JSONObject request = new JSONObject(StandInServer.readBody(exchange));
            JSONObject receipt = request.getJSONObject("receipt");
            JSONObject purchase = check(receipt, request.optString("bundle_id"));
            if (purchase == null) {
                StandInServer.respond(exchange, 400, "{\"meta\":{\"code\":400,\"error_type\":\"ReceiptInvalid\"}}");
                return;
            }
            JSONObject data = new JSONObject().put("product_id", purchase.getString("productId"));
            if (detail) {
                data.put("expiryTimeMillis", purchase.getLong("purchaseTime") + TimeUnit.DAYS.toMillis(30));
            }
            StandInServer.respond(exchange, 200, new JSONObject().put("meta", new JSONObject().put("code", 200))
                    .put("data", data).toString());
        } catch (JSONException e) {
            StandInServer.respond(exchange, 400, "{\"meta\":{\"code\":400,\"error_type\":\"ParameterError\"}}");
        }
    }

    /** The purchase the receipt holds, or null when the receipt is not a valid one. */
    private static JSONObject check(JSONObject receipt, String bundleId) {
        String data = receipt.optString("receipt_data");
        String signature = receipt.optString("receipt_signature");
        JSONObject purchase;
        try {
            purchase = new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
        boolean matches = purchase.optString("productId").equals(receipt.optString("product_id"))
                && !purchase.optString("productId").isEmpty()
                && purchase.optString("packageName").equals(bundleId)
                && purchase.optInt("purchaseState", -1) == 0;
        return matches && signed(data, signature) ? purchase : null;
    }

    private static boolean signed(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(PlayBillingStandIn.publicKey());
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
