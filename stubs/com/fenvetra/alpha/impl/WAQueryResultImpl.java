package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.net.HttpTransport;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement for the WA client library's answer parser (stubs/). The answer is
 * {@code <queryresult success="true|false" error="true|false">} holding {@code <pod title="">}s,
 * each with {@code <subpod>}s holding a {@code <plaintext>} and an {@code <img src="">}.
 */
public class WAQueryResultImpl implements WAQueryResult {

  private final boolean error;
  private final WAPod[] pods;

  public WAQueryResultImpl(WAQuery query, byte[] bytes, HttpTransport http, File downloadDir)
      throws WAException {
    Element root;
    try {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(bytes)).getDocumentElement();
      error = !"queryresult".equals(root.getTagName()) || "true".equals(root.getAttribute("error"))
          || !"true".equals(root.getAttribute("success"));
      NodeList podNodes = root.getElementsByTagName("pod");
      pods = new WAPod[podNodes.getLength()];
      for (int p = 0; p < pods.length; p++) {
        Element pod = (Element) podNodes.item(p);
        NodeList subpodNodes = pod.getElementsByTagName("subpod");
        WASubpod[] subpods = new WASubpod[subpodNodes.getLength()];
        for (int s = 0; s < subpods.length; s++) {
          Element subpod = (Element) subpodNodes.item(s);
          List<Visitable> contents = new ArrayList<Visitable>();
          NodeList texts = subpod.getElementsByTagName("plaintext");
          for (int t = 0; t < texts.getLength(); t++)
            contents.add(new WAPlainText(texts.item(t).getTextContent()));
          NodeList images = subpod.getElementsByTagName("img");
          for (int i = 0; i < images.getLength(); i++)
            contents.add(new WAImage(new URL(((Element) images.item(i)).getAttribute("src")), http, downloadDir));
          subpods[s] = new WASubpod(contents.toArray(new Visitable[0]));
        }
        pods[p] = new WAPod(pod.getAttribute("title"), subpods);
      }
    } catch (Exception e) {
      throw new WAException(e);
    }
  }

  @Override
  public boolean isError() {
    return error;
  }

  @Override
  public int getNumPods() {
    return pods.length;
  }

  @Override
  public WAPod[] getPods() {
    return pods;
  }
}
