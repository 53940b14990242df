/*
 * Helpers that wrap a code and message in a BindingResult for an authenticator callback, and build
 * error text by appending an exception's string form to a StringBuilder prefix.
 */
package app.authresult;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.BindingResult;

public class StringUtils2 {
    public static void notifyResult(int code, String message, IAuthenticatorCallback callback) {
        callback.onResult(new BindingResult(code, message));
    }

    public static String appendException(Exception cause, StringBuilder prefix) {
        prefix.append(cause.toString());
        return prefix.toString();
    }

    public static StringBuilder newStringBuilder(String prefix) {
        return new StringBuilder().append(prefix);
    }
}
