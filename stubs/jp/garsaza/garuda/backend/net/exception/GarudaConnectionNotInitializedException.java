package jp.garsaza.garuda.backend.net.exception;

/** Stand-in for the host platform's exception of the same name (stubs/). */
public class GarudaConnectionNotInitializedException extends Exception {

	public GarudaConnectionNotInitializedException(String message) {
		super(message);
	}
}
