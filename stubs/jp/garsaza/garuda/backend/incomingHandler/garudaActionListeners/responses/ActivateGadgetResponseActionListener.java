package jp.garsaza.garuda.backend.incomingHandler.garudaActionListeners.responses;

import jp.garsaza.garuda.backend.incomingHandler.responseCodes.GarudaResponseCode;

/** Stand-in for the host platform's activation listener (stubs/): told how the core answered. */
public interface ActivateGadgetResponseActionListener {

	void gadgetActivationFailed(GarudaResponseCode response);

	void gadgetActivated();
}
