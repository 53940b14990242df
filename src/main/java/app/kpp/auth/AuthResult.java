package app.kpp.auth;

/** What a caller already knows of the user's authentication when it starts the service's init. */
public class AuthResult {
}
