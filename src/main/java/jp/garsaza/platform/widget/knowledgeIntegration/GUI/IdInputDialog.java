/*
 * Asks the user for one line of text in a modal dialog, under an HTML message whose links open in
 * the system browser. The dialog is built and shown from the constructor. Because it is modal, the
 * constructor returns only after OK or Cancel closes it, so a caller reads the answer with
 * getValue straight after construction. OK stores the field's text only when it is non-empty;
 * Cancel or closing the window leaves the answer null.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.GUI;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class IdInputDialog extends JDialog 
{

	private JPanel mainPanel;
	private JEditorPane messageArea;
	private JTextField textField;
	private JPanel buttonPanel;
	private JButton btnOk;
	private JButton btnCancel;
	/**
	 * Stays null unless OK is pressed with a non-empty field; text made only of spaces still
	 * counts as non-empty and is stored.
	 */
	private String value = null;
	private String message;
	
	public IdInputDialog(JFrame parent, String message)
	{
		super(parent);
		this.message = message;		
		// initComponents ends by making the modal dialog visible, so this call blocks until the
		// dialog is disposed.
		initComponents();
	}

	/**
	 * Initialize the Dialog Components
	 */
	private void initComponents()
	{
		//Set window properties
		setPreferredSize(new Dimension(400, 160));
		setBounds(300, 300, 400, 160);		
		setResizable(false);
		setModal(true);
		setTitle("Registration");
		
		mainPanel = new JPanel();
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		//Arrange the components
		GridBagLayout gbl_mainPanel = new GridBagLayout();
		gbl_mainPanel.columnWidths = new int[2];
		gbl_mainPanel.rowHeights = new int[4];
		// A weight of 1.0 lets the single column take all spare width, while the zero row weights
		// keep each row at its preferred height.
		gbl_mainPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_mainPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		mainPanel.setLayout(gbl_mainPanel);

		messageArea = new JEditorPane();
		messageArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
		messageArea.addHyperlinkListener(new HyperlinkListener() {			
			@Override
			public void hyperlinkUpdate(HyperlinkEvent hle) {
				// Only ACTIVATED (clicked) link events open the browser; hover enter and exit
				// events fall through. A malformed URI or a failed browse is only printed, and the
				// dialog stays open.
				if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
					Desktop desktop = Desktop.getDesktop();
					try {
						URI uri = new URI(hle.getURL().toString());
						desktop.browse(uri);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		messageArea.setOpaque(false);
		// The content type is set before setText so the message is parsed as HTML and its anchors
		// become hyperlink events.
		messageArea.setContentType("text/html");
		messageArea.setText(message);
		messageArea.setBorder( null );
		// A JEditorPane only fires hyperlink events while it is not editable, so this line is what
		// makes the links clickable.
		messageArea.setEditable(false);
		GridBagConstraints gbc_messageArea = new GridBagConstraints();
		gbc_messageArea.insets = new Insets(10, 8, 8, 0);
		gbc_messageArea.fill = GridBagConstraints.BOTH;
		gbc_messageArea.gridx = 0;
		gbc_messageArea.gridy = 0;
		mainPanel.add(messageArea, gbc_messageArea);

		textField = new JTextField();
		GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.insets = new Insets(0, 8, 5, 8);
		gbc_textField.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField.gridx = 0;
		gbc_textField.gridy = 1;
		mainPanel.add(textField, gbc_textField);
		textField.setColumns(10);

		buttonPanel = new JPanel();
		GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
		gbc_buttonPanel.fill = GridBagConstraints.BOTH;
		gbc_buttonPanel.gridx = 0;
		gbc_buttonPanel.gridy = 2;
		mainPanel.add(buttonPanel, gbc_buttonPanel);

		btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty field leaves value null, giving the same result as Cancel.
				if(!textField.getText().equals("")){
					value = textField.getText();
				}
				dispose();
			}
		});
		buttonPanel.add(btnOk);

		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(btnCancel);
		
		//Show the dialog if all the initializations are completed.
		setVisible(true);

	}

	/**
	 * Returns the ID
	 * @return - null if the OK button was not pressed or the field was empty. 
	 */
	public String getValue() 
	{
		return value;
	}
}
