package app.auth.seamless;

/**
 * Wrapper for the helper object that a binding task passes on to its signing request.
 */
public class ProviderHolder {
  /**
   * Not final, so the object can be replaced. BindingTask reads it when it builds the signing
   * request.
   */
  public a.b.a.b.c.KeyProvider provider;

  public ProviderHolder(a.b.a.b.c.KeyProvider provider) {
    this.provider = provider;
  }
}
