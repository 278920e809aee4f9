package auth;

import net.dalsalix.mc.rest.RequestModifier;
import net.dalsalix.mc.rest.RequestUtils;
import net.dalsalix.mc.rest.RestClient;
import net.dalsalix.mc.rest.RestRequest;

/**
 * The bearer authorization of the trust service's requests.
 */
public class AuthHeaders {

    /** A token goes into a header as it is: it must be non-empty and hold no whitespace. */
    public static boolean isWellFormed(String token) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        for (int i = 0; i < token.length(); i++) {
            if (Character.isWhitespace(token.charAt(i)) || Character.isISOControl(token.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Sends the token as "Authorization: Bearer token". */
    public static RequestModifier bearer(String token) {
        return request -> RestRequest.Builder.from(request).setAuthToken(token).build();
    }

    public static RestClient withBearer(RestClient client, String token) {
        return RequestUtils.decorateHandler(client, bearer(token));
    }
}
