package jp.garsaza.garuda.backend.incomingHandler;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.garsaza.garuda.backend.incomingHandler.garudaActionListeners.requests.adapters.LoadDataRequestAdapter;

/** Stand-in for the host platform's handler of requests from the core (stubs/). */
public class IncomingRequestHandler {

	private final List<LoadDataRequestAdapter> loadDataListeners = new CopyOnWriteArrayList<LoadDataRequestAdapter>();

	public void addLoadDataRequestActionListener(LoadDataRequestAdapter listener) {
		loadDataListeners.add(listener);
	}

	public void loadDataRequestReceived(File file, String senderId, String senderName, String deviceId) {
		String fileName = file.getName();
		String fileFormat = fileName.substring(fileName.lastIndexOf('.') + 1);
		for (LoadDataRequestAdapter listener : loadDataListeners)
			listener.loadDataRequestReceivedAsFile(file, senderId, senderName, deviceId, deviceId, fileName, fileFormat);
	}
}
