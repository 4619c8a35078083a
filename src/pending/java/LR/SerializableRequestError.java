/*
 * Exception that carries an error payload, which Java serialization skips because the field is
 * transient.
 */
package LR;

public class SerializableRequestError extends BaseException {
    transient public ErrorPayload payload;

    public SerializableRequestError(String message, ErrorPayload payload) {
        super(message, null);
        this.payload = payload;
    }
}
