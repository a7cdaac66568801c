package jp.garsaza.garuda.backend.incomingHandler.garudaActionListeners.requests.adapters;

import java.io.File;

/** Stand-in for the host platform's load-data listener (stubs/): told of each file the core sends. */
public abstract class LoadDataRequestAdapter {

	public void loadDataRequestReceivedAsFile(File file, String senderId, String senderName, String originDeviceId, String currentDeviceId, String fileName, String fileFormat) {
	}
}
