package jp.garsaza.garuda.backend.incomingHandler.responseCodes;

/** Stand-in for the host platform's response codes (stubs/), sent by name over the core link. */
public enum GarudaResponseCode {
	RC200, RC400, RC500
}
