/*
 * Shows one titled image in a collapsible task pane, with two icon labels above it that copy the
 * assigned text or image to the system clipboard. assignImageAndText replaces the shown data and
 * gives each label a hand cursor only when there is something to copy. Clicks on the labels reach
 * the private copy methods, which put the data on the clipboard and notify listeners registered
 * through addPropertyListener under the COPY_TEXT or COPY_IMAGE property name.
 * setCollapsible(false) makes every later setCollapsed call have no effect.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.GUI;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;

import jp.garsaza.platform.widget.knowledgeIntegration.backend.FileTransferable;

import org.jdesktop.swingx.JXTaskPane;

/**
 * Custom JXTaskPane showing an image with buttons to copy the image or its text to the clipboard.
 */
public class KIGadgetJXTaskPane extends JXTaskPane implements ClipboardOwner
{
	/*Class variable declarations*/

	private boolean isCollapsible = true;
	private static final String COPY_IMAGE_TOOLTIP = "Copy Image";
	private static final String COPY_TEXT_TOOLTIP = "Copy Text";

	/**
	 * Listeners pass one of these names to addPropertyListener; the fired event carries the
	 * matching status message below as its new value.
	 */
	public static final String COPY_TEXT_PROPERTY_NAME = "jp.garsaza.platform.widget.wolphramalpha.GUI.CopyText";
	public static final String COPY_IMAGE_PROPERTY_NAME = "jp.garsaza.platform.widget.wolphramalpha.GUI.CopyImage";

	private static final String CLIPBOARD_TEXT_COPIED = "Text data copied to clipboard.";
	private static final String CLIPBOARD_IMAGE_COPIED = "Image copied to clipboard.";

	private JLabel imageLabel;
	private JLabel copyTextLabel;
	private JLabel copyImageLabel;

	/**
	 * Both stay empty until assignImageAndText is called; a null file, or a null or empty text,
	 * makes the matching copy click do nothing.
	 */
	private File imageFile = null;
	private String textualData = "";

	private Clipboard clipboard;

	/**To help inform about the clipboard events to the listeners.*/
	private  PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**Class methods*/

	public KIGadgetJXTaskPane()
	{
		setBackground(KnowledgeIntegration.WA_FRAME_BACKGROUND_COLOR);
		// Fetched once; both copy actions write to this shared clipboard and name this pane as the
		// owner.
		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		getContentPane().setLayout(new BorderLayout());

		/*Add the image Label.*/
		imageLabel = new JLabel();
		imageLabel.setEnabled(true);
		imageLabel.setBackground(KnowledgeIntegration.WA_FRAME_BACKGROUND_COLOR);
		add(imageLabel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBackground(KnowledgeIntegration.WA_FRAME_BACKGROUND_COLOR);
		getContentPane().setBackground(KnowledgeIntegration.WA_FRAME_BACKGROUND_COLOR);

		/*Add the copyTextLabel*/
		copyTextLabel = new JLabel()
		{
			// The override only recolours the tooltip; the image label below gets the same
			// override.
			@Override
			public JToolTip createToolTip()
			{
				JToolTip toolTip = super.createToolTip();
				toolTip.setBackground(KnowledgeIntegration.WA_BACKGROUND_COLOR_GRADIENT);
				return toolTip;
			}
		};
		copyTextLabel.setIcon(new ImageIcon(KnowledgeIntegration.class.getResource("/Images/getText_blue.png")));
		copyTextLabel.setToolTipText(COPY_TEXT_TOOLTIP);
		copyTextLabel.setBackground(KnowledgeIntegration.WA_FRAME_BACKGROUND_COLOR);
		buttonPanel.add(copyTextLabel);

		copyTextLabel.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Plain labels act as buttons here; only a full click triggers the copy, while
				// press, release and hover events are left empty.
				copyTextDataToClipboardAction();
			}
		});


		/*Add the copyImageLabel*/
		copyImageLabel = new JLabel()
		{
			@Override
			public JToolTip createToolTip()
			{
				JToolTip toolTip = super.createToolTip();
				toolTip.setBackground(KnowledgeIntegration.WA_BACKGROUND_COLOR_GRADIENT);
				return toolTip;
			}
		};
		copyImageLabel.setIcon(new ImageIcon(KnowledgeIntegration.class.getResource("/Images/getImage_blue.png")));
		copyImageLabel.setToolTipText(COPY_IMAGE_TOOLTIP);
		copyImageLabel.setBackground(KnowledgeIntegration.WA_FRAME_BACKGROUND_COLOR);

		buttonPanel.add(copyImageLabel);

		copyImageLabel.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				copyImageToClipboardAction();
			}
		});

		add(buttonPanel, BorderLayout.NORTH);
	}


	/**
	 * This will let you declare a particular task pane as collapsible.
	 * Call this function with false value to make the current task pane uncollapsible. 
	 */
	public void setCollapsible(boolean isCollapsible) 
	{
		this.isCollapsible = isCollapsible;
	}


	/**
	 * While isCollapsible is false, every call is dropped and the pane keeps its current collapsed
	 * or expanded state.
	 */
	@Override
	public void setCollapsed(boolean collapsed)
	{
		if(isCollapsible)
		{
			//Change collapse state only if it is collapsible.
			super.setCollapsed(collapsed);
		}
	}

	/**
	 * Assigns a task title , image and text to this widget.
	 * 
	 * @param title
	 * @param imageFile
	 * @param textInfo
	 */
	public void assignImageAndText( String title , File imageFile , String textInfo)
	{
		// Clearing first resets the title and the icon, so a null file leaves no earlier image on
		// screen.
		clearData();

		this.imageFile = imageFile;
		this.textualData = textInfo;

		setTitle(title);

		// ImageIcon loads the image from the file's absolute path; a null file leaves the label
		// without an icon.
		imageLabel.setIcon(imageFile != null ? new ImageIcon( imageFile.getAbsolutePath() ) : null);

		// A hand cursor marks a label whose click will copy something; these checks match the ones
		// inside the copy methods.
		if(textualData!= null  && !textualData.equals(""))
			copyTextLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		else
			copyTextLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));


		if(imageFile!=null)
			copyImageLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		else
			copyImageLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	}

	public void clearData()
	{
		imageFile = null;
		textualData = "";
		imageLabel.setIcon(null);
		setTitle("");
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents){}

	/**
	 * Triggered when Copy Image button is clicked.
	 */
	private void copyImageToClipboardAction()
	{
		if(imageFile!=null)
		{
			// The file is handed over wrapped in FileTransferable rather than as a decoded image,
			// with this pane as the clipboard owner.
			clipboard.setContents(new FileTransferable(imageFile), this);
			// With an old value of null, PropertyChangeSupport fires on every click, even when the
			// same message was sent before; two equal non-null values would suppress the event.
			pcs.firePropertyChange(new PropertyChangeEvent(this, KIGadgetJXTaskPane.COPY_IMAGE_PROPERTY_NAME,null,CLIPBOARD_IMAGE_COPIED));
		}
	}

	/**
	 * Triggered when copy text button is clicked.
	 */
	private void copyTextDataToClipboardAction()
	{
		System.out.println(pcs.hasListeners(KIGadgetJXTaskPane.COPY_TEXT_PROPERTY_NAME));
		if(textualData!=null  && !textualData.equals(""))
		{
			clipboard.setContents(new StringSelection(textualData), this);
			pcs.firePropertyChange(new PropertyChangeEvent(this, KIGadgetJXTaskPane.COPY_TEXT_PROPERTY_NAME,null,CLIPBOARD_TEXT_COPIED));
		}

	}

	/**
	 * Registers the listener for one property name only, so it receives just the events fired
	 * under that name.
	 */
	public void addPropertyListener(String property, PropertyChangeListener listener)
	{
		pcs.addPropertyChangeListener( property , listener);
	}

}
