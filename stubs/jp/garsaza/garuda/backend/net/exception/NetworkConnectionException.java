package jp.garsaza.garuda.backend.net.exception;

/** Stand-in for the host platform's exception of the same name (stubs/). */
public class NetworkConnectionException extends Exception {

	public NetworkConnectionException(String message) {
		super(message);
	}
}
