package jp.garsaza.garuda.backend.incomingHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.garsaza.garuda.backend.incomingHandler.garudaActionListeners.responses.ActivateGadgetResponseActionListener;
import jp.garsaza.garuda.backend.incomingHandler.responseCodes.GarudaResponseCode;

/** Stand-in for the host platform's handler of the core's responses (stubs/). */
public class IncomingResponseHandler {

	private final List<ActivateGadgetResponseActionListener> activateListeners = new CopyOnWriteArrayList<ActivateGadgetResponseActionListener>();

	public void addActivateGadgetResponseActionListener(ActivateGadgetResponseActionListener listener) {
		activateListeners.add(listener);
	}

	/** A null response means the gadget was activated. */
	public void activationAnswered(GarudaResponseCode failure) {
		for (ActivateGadgetResponseActionListener listener : activateListeners) {
			if (failure == null)
				listener.gadgetActivated();
			else
				listener.gadgetActivationFailed(failure);
		}
	}
}
