/*
 * Receives a text message when an account operation cannot be carried out.
 */
package app.account;

public interface ErrorCallback {

    void onError(String errorMessage);

}
