// Stand-in for the store's billing service (in-app billing result); the real service is not part of this build.
package torrarel.gastos.billing;

/**
 * The outcome of a billing call: a response code (0 = OK) and a message.
 */
public class IabResult {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_ERROR = 6;

    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
