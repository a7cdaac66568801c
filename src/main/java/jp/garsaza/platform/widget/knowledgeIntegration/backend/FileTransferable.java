/*
 * Exposes a fixed set of files to AWT data transfer, such as the clipboard or drag and drop, under
 * the single Java file-list flavor; the constructor fills the list and getTransferData hands it
 * back after checking the flavor.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.backend;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileTransferable implements Transferable {
	List<File> listToTransfer = new ArrayList<File>();

	 public FileTransferable(File... toTransfer){
		 for (File aFile : toTransfer)
			 listToTransfer.add(aFile);
	}
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {DataFlavor.javaFileListFlavor};
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.javaFileListFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// Any other flavor, including null, is refused with UnsupportedFlavorException; the list
		// returned is the internal one, not a copy.
		if(!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return listToTransfer;
	}

}
