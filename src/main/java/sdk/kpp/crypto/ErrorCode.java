/*
 * Holds the int code of a failed TEE call; toString prints just the number, so 7 gives "7".
 */
package sdk.kpp.crypto;

/** The code a TEE crypto call failed with. */
public class ErrorCode {
    public final int value;

    public ErrorCode(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
