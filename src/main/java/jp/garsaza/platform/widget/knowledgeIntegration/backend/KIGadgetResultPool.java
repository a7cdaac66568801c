/*
 * Flattens one WA query result into per-pod lookups: the pod titles in result order, plus the last
 * plain text and last image file found under each title. Lookups by title or by position read
 * these containers, which are rebuilt from empty each time a result is loaded.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.backend;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KIGadgetResultPool {
	
	private List<String> podNamesList;
	private Map<String, String> podNamesAndTextDataMap;
	private Map<String, File> podNamesAndImageFileMap;
	
	public KIGadgetResultPool()
	{
		initializeContainers();
	}
	
	public KIGadgetResultPool(WAQueryResult waResult)
	{
		initializeContainersWithResults(waResult);
	}
	
	
	public void initializeContainers()
	{
		podNamesList = new ArrayList<String>();
		podNamesAndImageFileMap = new HashMap<String, File>();
		podNamesAndTextDataMap = new HashMap<String, String>();
		
	}
	
	
	public void initializeContainersWithResults(WAQueryResult result)
	{
		// Resetting first means a second call replaces, rather than adds to, the earlier result.
		initializeContainers();
		getContentsFromWAResult(result);
	}
	
	
	private void getContentsFromWAResult(WAQueryResult result) {
		
		WAImage waImg;
		for(WAPod pod : result.getPods())
		{
			// Titles go into the list once per pod, so a repeated title appears twice there while
			// each map keeps only the value from its later pod; within a pod, a later text or
			// image subpod overwrites an earlier one.
			podNamesList.add(pod.getTitle());
			for(WASubpod subPod : pod.getSubpods())
				for(Visitable aContent : subPod.getContents())
				{
					if(aContent instanceof WAPlainText)
						podNamesAndTextDataMap.put(pod.getTitle(), ((WAPlainText) aContent).getText());
					if(aContent instanceof WAImage)
					{
						waImg = (WAImage) aContent;
						// acquireImage is called before getFile is read, and the file is stored
						// under the pod title.
						waImg.acquireImage();
						podNamesAndImageFileMap.put(pod.getTitle(), waImg.getFile());
					}
				}
			
		}
		
	}
	
	public String getPodTextData(String podName)
	{
		return podNamesAndTextDataMap.get(podName);
	}
	
	public File getPodImage(String podName)
	{
		return podNamesAndImageFileMap.get(podName);
	}
	
	public String[] getPodNames()
	{
		// Returns a fresh array, so changing it leaves the pool untouched.
		return podNamesList.toArray(new String[0]);
	}
	
	public boolean hasResults()
	{
		return !podNamesList.isEmpty();
	}
	
	public int getResultPoolSize()
	{
		return podNamesList.size();
	}

	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
	 */
	public String getNameAt(int index)
	{
		return podNamesList.get(index);
	}
	
	public int getIndexOf(String podName)
	{
		// Gives -1 for a title not in the pool.
		return podNamesList.indexOf(podName);
	}


	/**
	 * Returns the same count as getResultPoolSize.
	 */
	public int getSize() {
		return podNamesList.size();
	}
	

	
	
}
