/*
 * Runs a Swing window that sends search terms to a query engine and shows each returned result
 * section as a collapsible pane. The constructor builds the widgets, places the window from a
 * saved screen position, connects to the Garuda backend, and then builds the engine from the ID
 * file, hiding the sign-up label once that works. Pressing Enter adds the term to the side list
 * and selects it; the list's selection listener calls doSearch, which runs the query on a worker
 * thread, fills the shared result pool and rebuilds the panes on the event thread. The engaged
 * flag, shared by the event thread and the worker, lets only one search run at a time. Files
 * received through Garuda replace the list and search their first term.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.GUI;

import com.apple.eawt.Application;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAQueryResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.garsaza.garuda.backend.GarudaBackend;
import jp.garsaza.garuda.backend.incomingHandler.garudaActionListeners.requests.adapters.LoadDataRequestAdapter;
import jp.garsaza.garuda.backend.incomingHandler.garudaActionListeners.responses.ActivateGadgetResponseActionListener;
import jp.garsaza.garuda.backend.incomingHandler.responseCodes.GarudaResponseCode;
import jp.garsaza.garuda.backend.net.exception.GarudaConnectionNotInitializedException;
import jp.garsaza.garuda.backend.net.exception.NetworkConnectionException;
import jp.garsaza.garuda.backend.net.proxy.ProxySettings;
import jp.garsaza.garuda.backend.net.proxy.actionListener.GarudaProxyActionListener;
import jp.garsaza.garuda.backend.ui.GarudaGlassPanel;
import jp.garsaza.garuda.terminal.positioning.ScreenPositionGenerator;
import jp.garsaza.garuda.terminal.positioning.TerminalScreenPosition;
import jp.garsaza.platform.widget.knowledgeIntegration.backend.KIEngineResultsFetcher;
import jp.garsaza.platform.widget.knowledgeIntegration.backend.KIGadgetResultPool;

import org.apache.commons.io.IOUtils;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.JXTextField;

/**
 * Also receives copy events from the result panes and echoes their messages in the notice panel.
 */
public class KnowledgeIntegration extends JFrame implements PropertyChangeListener {

	// ------------Knowledge Integration Application Architecture----------------
	private KIEngineResultsFetcher waResultsEngine;
	/**
	 * Holds the pod names, images and text of the last successful query. It is filled on the
	 * worker thread and read by assignValuesToDataPanelsAccordingToSelection on the event thread.
	 * The engine field above stays null until an ID file yields a working engine, and while it is
	 * null Enter opens registration instead of searching.
	 */
	private KIGadgetResultPool waResultsPool;
	// --------------------------------------------------------------------------

	private static final String iDFilePath = "account.dat";

	/**
	 * Prefix that register and checkIfWACodeExists write in front of the ID in the account file.
	 */
	private static final String ID_HEADER="APPID:";
	private static final String NO_WA_CONNECTION="Could not establish connection with WA.";
	private static final String NO_WA_RESULTS="No results found.";
	public final static String NO_SPECIES_SELECTED_DEFAULT = "jp.garsaza.platform.widget.knowledgeIntegration.GUI.NoSpeciesSelected";
	private static final String DISABLE_AUTOSEARCH="Enable Manual Search.";
	private static final String ENABLE_AUTOSEARCH="Disable Manual Search.";
	private static final String DEFAULT_SEARCH_TEXT="Type in a term of interest to search.";
	private static final String HELP_FILE_NAME="KIHelp.html";

	private JScrollPane taskPaneScrollPane;

	/**
	 * HTML shown in the ID dialog on the first request; checkIfWACodeExists switches to
	 * INVALID_ID_MESSAGE below on each retry.
	 */
	private static final String REGISTER_MESSAGE ="<HTML><BODY><FONT face=\"tahoma\" color=\"black\">" +
	"Please <A HREF=\"https://developer.wolframalpha.com/portal/apisignup.html\" > click here</A> " +
	"to request for an Id and enter it on the field below. </FONT> </BODY> </HTML>";

	private static final String INVALID_ID_MESSAGE ="<HTML><BODY><FONT face=\"tahoma\" color=\"black\">" +
	"Invalid ID. Please <A HREF=\"https://developer.wolframalpha.com/portal/apisignup.html\" > click here</A> " +
	"to request a new one. </FONT> </BODY> </HTML>";


	/**
	 * Set in performQueryFromUI and reset on the event thread by the worker's finally block.
	 * doSearch ignores requests while it is true, so a list selection made during a search starts
	 * no query.
	 */
	private boolean engaged = false;
	private boolean canSearch=true;
	private String lastSearchTerm="";
	/**
	 * When true, the worker appends " gene" to the term, so selecting "BRCA1" queries "BRCA1
	 * gene"; the final notice then reports the extended query.
	 */
	private boolean appendGeneOnQuery=true;

	// ----------------Garuda Constants-----------------------------
	public final static String GARUDA_NAME = "Knowledge Integration";
	/**
	 * Passed with GARUDA_NAME to the GarudaBackend constructor in initializeGaruda.
	 */
	public final static String GARUDA_ID = "YOUR_GARUDA_GADGET_ID";
	// ----------------Garuda Instance Variables--------------------
	private GarudaBackend backend;
	private String LAUNCH_COMMAND ;
	private static final String PROVIDER = "SBI";
	private static final String DESCRIPTION = "Biomodels Description";
	private List<String> CATEGORIES ;
	private List<String> SCREENSHOTS ;
	private String ICON_PATH;

	private JPanel contentPane;
	private JXTextField searchTextField;
	private JLabel helpLabel;
	/**
	 * Installed as the glass pane during a search. Its animation is started on the event thread
	 * and stopped from the worker thread.
	 */
	private TextProgressPanel busyPanel;
	/**
	 * Status line at the bottom of the frame. It is created in initComponents, so the notices from
	 * initializeGaruda depend on that call running first.
	 */
	private NoticePopUpPanel noticePanel;

	private JXTaskPaneContainer taskPaneContainer;
	private JList searchTermsList;

	/**
	 * Backs searchTermsList. Enter appends to it, and a received file replaces its contents.
	 */
	private DefaultListModel listModel;
	/**
	 * Rebuilt on each population, so its length equals the pool size at that moment.
	 */
	private KIGadgetJXTaskPane[] infoPanels;


	// Working Colors
	public static final Color WA_BACKGROUND_COLOR = new Color(0,85,167);
	/**
	 * These colours feed the task pane keys in UIManager and the frame backgrounds in
	 * initComponents.
	 */
	public static final Color WA_BACKGROUND_COLOR_GRADIENT = new Color(86,188,235);
	public static final Color WA_TITLE_TEXT_ALT_COLOR = new Color(240,240,240);
	public static final Color WA_FRAME_BACKGROUND_COLOR = new Color(244,244,244);
	public static final Color WA_FRAME_BACKGROUND_COLOR_DARK = new Color(230,230,230);

	private static final String TITLE="Knowledge Integration";

	private JLabel logoLabel;

	private JScrollPane listScrollPane;

	private JPanel listPanel;

	private JLabel lblListOfSearch;

	/**
	 * Null when Garuda setup stops before addGarudaGlassPanel. The constructor and the search's
	 * finally block install it as the glass pane only when it is set.
	 */
	private GarudaGlassPanel garudaGlassPanel;
	private JLabel garudaLabel;
	private JLabel searchLabel;
	/**
	 * Sign-up icon. The constructor or register hides it once an engine has been built.
	 */
	private JLabel registerLabel;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the frame on the event thread because the constructor creates Swing components. A
		// constructor exception is only printed, and no window appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					KnowledgeIntegration frame = new KnowledgeIntegration();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public KnowledgeIntegration() throws IOException{

		// On macOS the dock icon and a dock menu titled GARUDA_NAME are set through the Apple
		// extension API; other systems skip this.
		if( System.getProperty( "os.name" ).toLowerCase().contains( "mac" ) ) {
			Application app = Application.getApplication();
			app.setDockIconImage(Toolkit.getDefaultToolkit().getImage(KnowledgeIntegration.class.getResource("/Images/KIndegration.png")));
			app.setDockMenu(new PopupMenu(GARUDA_NAME));
		}

		// initComponents has to run first: setUpScreenPosition moves and resizes the built frame,
		// and initializeGaruda reports errors through noticePanel.
		initComponents();
		setUpScreenPosition();
		try {
			initializeGaruda();
		} catch (IllegalArgumentException exc) {
			noticePanel.error( "Could not initalize Garuda backend: "+exc.getMessage() );
			exc.printStackTrace();
		}
		// Keeps the default glass pane when Garuda setup did not provide one.
		if(garudaGlassPanel != null){
			this.setGlassPane(garudaGlassPanel);
		}

		// Uses the proxy that the backend's proxy listener has stored by this point, if any. A
		// failure to build the engine is dropped, leaving the engine null and the sign-up label
		// visible.
		try{
			if(proxySettings!=null){
				waResultsEngine = new KIEngineResultsFetcher(iDFilePath,proxySettings);
			}else{
				waResultsEngine = new KIEngineResultsFetcher(iDFilePath);
			}
		}catch(Exception exp){
		}
		if(waResultsEngine!=null){
			registerLabel.setVisible(false);
		}
	}

	/**
	 * The ID is written to account.dat as ID_HEADER followed by the entered value, for example
	 * "APPID:" plus the ID, replacing any earlier file. Nothing is written when the validity check
	 * fails. A failed write is only printed, and the engine is then rebuilt from whatever the file
	 * holds; a failed rebuild is shown as an error.
	 */
	private void register(){
		// Unlike checkIfWACodeExists, this opens the dialog with a null owner.
		String result = new IdInputDialog(null,REGISTER_MESSAGE).getValue();
		if(KIEngineResultsFetcher.checkIDValidity(result)){
			// A null or empty value that still passes the check writes nothing, but the engine is
			// still rebuilt from the existing file.
			if(result != null && !result.equals("")){
				try (FileOutputStream outStream = new FileOutputStream(iDFilePath)) {
					IOUtils.write(ID_HEADER+result, outStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try{
				waResultsEngine = new KIEngineResultsFetcher(iDFilePath);
			}catch(Exception exp){
				noticePanel.error(exp);
			}
			if(waResultsEngine!=null){
				registerLabel.setVisible(false);
			}
		}
	}

	/**
	 * Acts only when the account file is missing. It keeps asking for an ID until the check
	 * passes, using the invalid-ID message after the first try, and ends the process when the
	 * dialog returns null or empty text. A valid ID is saved after ID_HEADER, and a failed write
	 * is only printed.
	 */
	private void checkIfWACodeExists() {
		File codeFile = new File(iDFilePath);
		if(!codeFile.exists()){
			String result = new IdInputDialog(KnowledgeIntegration.this,REGISTER_MESSAGE).getValue();
			// System.exit ends the JVM, so an empty answer never leaves this loop. The else branch
			// below exits for a null or empty value that the check accepted.
			while (!KIEngineResultsFetcher.checkIDValidity(result)) {
				if(result == null || result.equals("")){
					System.exit(0);
				}
				result = new IdInputDialog(KnowledgeIntegration.this,INVALID_ID_MESSAGE).getValue();
			}
			if(result != null && !result.equals("")){
				try (FileOutputStream outStream = new FileOutputStream(iDFilePath)) {
					IOUtils.write(ID_HEADER+result, outStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				System.exit(0);
			}
		}
	}

	/**
	 * Builds the widget tree: logo at the top, search toolbar above the results scroll pane in the
	 * middle, term list on the left and notice panel at the bottom. It also creates the result
	 * pool and sets the task pane colours in UIManager before any result pane exists.
	 */
	private void initComponents() throws IOException{
		setIconImage(Toolkit.getDefaultToolkit().getImage(KnowledgeIntegration.class.getResource("/Images/KIndegration.png")));
		this.waResultsPool = new KIGadgetResultPool();
		//---------Custom UI settings--------------
		UIManager.put("TaskPane.titleBackgroundGradientStart", WA_BACKGROUND_COLOR);
		UIManager.put("TaskPane.titleBackgroundGradientEnd",WA_BACKGROUND_COLOR_GRADIENT);
		UIManager.put("TaskPane.titleOver", WA_TITLE_TEXT_ALT_COLOR);
		UIManager.put("TaskPane.foreground", Color.black);
		this.getContentPane().setBackground(WA_FRAME_BACKGROUND_COLOR);
		//-----------------------------------------

		this.setTitle(TITLE);
		// Initial bounds. setUpScreenPosition may later move and resize the frame from the saved
		// position.
		this.setBounds(200, 200, 860, 600);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setBackground(WA_FRAME_BACKGROUND_COLOR);
		contentPane.setLayout(new BorderLayout(0, 0));

		JPanel mainPanel = new JPanel();
		contentPane.add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBackground(WA_FRAME_BACKGROUND_COLOR);
		
		JPanel searchToolbarPanel = new JPanel();
		GridBagLayout gbl_searchToolbarPanel = new GridBagLayout();
		// Column 2 is the only column with weight, so extra toolbar width goes to the register
		// label's cell and pushes the Garuda and help icons to the right. The text field keeps its
		// 466-pixel column.
		gbl_searchToolbarPanel.columnWidths = new int[]{466, 0, 0, 111, 20, 0};
		gbl_searchToolbarPanel.rowHeights = new int[]{24, 0};
		gbl_searchToolbarPanel.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_searchToolbarPanel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		searchToolbarPanel.setLayout(gbl_searchToolbarPanel);
		searchToolbarPanel.setBackground(WA_FRAME_BACKGROUND_COLOR);
		
		searchTextField = new JXTextField();
		searchTextField.setText(DEFAULT_SEARCH_TEXT);
		// The hint is stored as real text, so a click clears it only while it is unchanged; any
		// typed text is kept.
		searchTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(searchTextField.getText().equals(DEFAULT_SEARCH_TEXT)){
					searchTextField.setText("");
				}
			}
		});
		// Every key press goes to searchTextFieldKeyPressedAction, which acts only on Enter and
		// Escape.
		searchTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(searchTextField.getText().equals(DEFAULT_SEARCH_TEXT)){
					
				}
				searchTextFieldKeyPressedAction(e);
			}
		});
		searchTextField.setBorder(new EtchedBorder(EtchedBorder.RAISED, WA_BACKGROUND_COLOR, null));
		searchTextField.setColumns(10);
		
		GridBagConstraints gbc_searchTextField = new GridBagConstraints();
		gbc_searchTextField.insets = new Insets(0, 0, 6, 0);
		gbc_searchTextField.fill = GridBagConstraints.BOTH;
		gbc_searchTextField.gridx = 0;
		gbc_searchTextField.gridy = 0;
		searchToolbarPanel.add(searchTextField, gbc_searchTextField);

		
		taskPaneContainer = getTaskPaneContainer();
		taskPaneScrollPane = new JScrollPane(taskPaneContainer);
		taskPaneScrollPane.setBorder(new EtchedBorder(EtchedBorder.RAISED, WA_BACKGROUND_COLOR, null));
		// A zero preferred size gives the vertical scroll bar no width.
		taskPaneScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));

		mainPanel.add(searchToolbarPanel, BorderLayout.NORTH);

		helpLabel = new JLabel("");
		helpLabel.setToolTipText("Help");
		// Reinstalls the Garuda glass pane first, because the busy panel replaces it during a
		// search, then shows help through the backend.
		helpLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(garudaGlassPanel != null){
					setGlassPane(garudaGlassPanel);
				}
				backend.getGarudaGlassPanel().showHelpPanel();
			}
		});
		
		garudaLabel = new JLabel("");
		garudaLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				((GarudaGlassPanel)getGlassPane()).showPanel(null);
			}
		});
		
		searchLabel = new JLabel("");
		searchLabel.setIcon(new ImageIcon(KnowledgeIntegration.class.getResource("/Images/search.png")));
		GridBagConstraints gbc_searchLabel = new GridBagConstraints();
		gbc_searchLabel.anchor = GridBagConstraints.NORTH;
		gbc_searchLabel.insets = new Insets(0, 0, 0, 5);
		gbc_searchLabel.gridx = 1;
		gbc_searchLabel.gridy = 0;
		searchToolbarPanel.add(searchLabel, gbc_searchLabel);
		
		registerLabel = new JLabel("");
		registerLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				register();
			}
		});
		registerLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		registerLabel.setIcon(new ImageIcon(KnowledgeIntegration.class.getResource("/Images/signUp.png")));
		registerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_registerLabel = new GridBagConstraints();
		gbc_registerLabel.anchor = GridBagConstraints.EAST;
		gbc_registerLabel.fill = GridBagConstraints.VERTICAL;
		gbc_registerLabel.insets = new Insets(0, 0, 0, 5);
		gbc_registerLabel.gridx = 2;
		gbc_registerLabel.gridy = 0;
		searchToolbarPanel.add(registerLabel, gbc_registerLabel);
		garudaLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		garudaLabel.setIcon(new ImageIcon(KnowledgeIntegration.class.getResource("/Images/garIcon.png")));
		GridBagConstraints gbc_garudaLabel = new GridBagConstraints();
		gbc_garudaLabel.anchor = GridBagConstraints.EAST;
		gbc_garudaLabel.insets = new Insets(0, 0, 0, 5);
		gbc_garudaLabel.gridx = 3;
		gbc_garudaLabel.gridy = 0;
		searchToolbarPanel.add(garudaLabel, gbc_garudaLabel);
		helpLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		helpLabel.setIcon(new ImageIcon(KnowledgeIntegration.class.getResource("/Images/Help.png")));
		GridBagConstraints gbc_helpLabel = new GridBagConstraints();
		gbc_helpLabel.anchor = GridBagConstraints.NORTHEAST;
		gbc_helpLabel.gridx = 4;
		gbc_helpLabel.gridy = 0;
		searchToolbarPanel.add(helpLabel, gbc_helpLabel);
		
		mainPanel.add(taskPaneScrollPane, BorderLayout.CENTER);
		
		listModel = new DefaultListModel();
		
		listPanel = new JPanel();
		mainPanel.add(listPanel, BorderLayout.WEST);
		GridBagLayout gbl_listPanel = new GridBagLayout();
		// The list column is fixed at 258 pixels, and row 1, with weight 1, gives the list all the
		// height left below its caption.
		gbl_listPanel.columnWidths = new int[]{258, 0};
		gbl_listPanel.rowHeights = new int[]{0, 130, 0};
		gbl_listPanel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_listPanel.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		listPanel.setLayout(gbl_listPanel);
		searchTermsList = new JList(listModel);
		// Each selection change that has a value copies the term into the field and searches it.
		// So Enter, a received file and a mouse click all end in doSearch, which does nothing
		// while a search is running.
		searchTermsList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if(searchTermsList.getSelectedValue() != null){
					searchTextField.setText(searchTermsList.getSelectedValue().toString());
					doSearch(searchTextField.getText());
				}
			}
		});
		
		lblListOfSearch = new JLabel("List of search terms");
		GridBagConstraints gbc_lblListOfSearch = new GridBagConstraints();
		gbc_lblListOfSearch.anchor = GridBagConstraints.WEST;
		gbc_lblListOfSearch.insets = new Insets(0, 5, 5, 0);
		gbc_lblListOfSearch.gridx = 0;
		gbc_lblListOfSearch.gridy = 0;
		listPanel.add(lblListOfSearch, gbc_lblListOfSearch);
		listScrollPane = new JScrollPane(searchTermsList);
		GridBagConstraints gbc_listScrollPane = new GridBagConstraints();
		gbc_listScrollPane.fill = GridBagConstraints.BOTH;
		gbc_listScrollPane.insets = new Insets(0, 5, 0, 5);
		gbc_listScrollPane.gridx = 0;
		gbc_listScrollPane.gridy = 1;
		listPanel.add(listScrollPane, gbc_listScrollPane);
		
		logoLabel = new JLabel("");
		logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		logoLabel.setIcon(new ImageIcon(KnowledgeIntegration.class.getResource("/Images/wa-logo.png")));
		contentPane.add(logoLabel, BorderLayout.NORTH);

		//--------------------busy panel & notice panel------------------------------
		busyPanel = new TextProgressPanel();
		// Created before initializeGaruda runs, because the Garuda callbacks and the constructor's
		// error path write to it.
		noticePanel = new NoticePopUpPanel();
		this.getContentPane().add(noticePanel,BorderLayout.SOUTH);
		
		// Closing the window exits the JVM.
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
	/**
	 * Set by the backend's proxy callback; the constructor passes it to the engine when it is
	 * non-null.
	 */
	private ProxySettings proxySettings;
	/**
	 * Creates the backend, registers the proxy, activation and load-data listeners, installs the
	 * glass panel, and only then calls activateGadget. A failed connection to Core is shown in the
	 * notice panel, a network error is only printed, and an IllegalArgumentException reaches the
	 * constructor.
	 */
	private void initializeGaruda() {
		try {
			backend = new GarudaBackend(GARUDA_ID,GARUDA_NAME,this);
			backend.addGarudaProxyActionListener(new GarudaProxyActionListener() {
				@Override
				public void proxyExists(ProxySettings proxySettings) {
					KnowledgeIntegration.this.proxySettings=proxySettings;
				}
			});
			// A missing help image is printed, and a null stream is then passed to
			// addGarudaGlassPanel.
			FileInputStream helpImage=null;
			try {
				helpImage = new FileInputStream("HelpImages/Help_Mask.png");
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			}
			backend.addGarudaGlassPanel(this,helpImage);
			this.garudaGlassPanel = backend.getGarudaGlassPanel();

			// A failed activation has an empty handler; a successful one is announced in the
			// notice panel.
			backend.getIncomingResponseHandler().addActivateGadgetResponseActionListener(new ActivateGadgetResponseActionListener() {
				@Override
				public void gadgetActivationFailed(GarudaResponseCode response) {
				}
				@Override
				public void gadgetActivated() {
					noticePanel.message("Software connected.");
				}
			});
			backend.getIncomingRequestHandler().addLoadDataRequestActionListener(new LoadDataRequestAdapter() {
				@Override
				public void loadDataRequestReceivedAsFile(File file, String senderId, String senderName, String originDeviceId,String currentDeviceId, String fileName, String fileFormat) {
					// Each line of the received file becomes one search term, read with the
					// platform default charset.
					try (FileInputStream fis = new FileInputStream(file)) {
						List<String> values = IOUtils.readLines(fis);
						assignSearchTermsToList(values.toArray(new String[]{}));
						// Selecting the first term starts a search for it through the list's
						// selection listener; it is queued after the terms' adds, so the term is in
						// the list by then. The response code 200 is sent only when the file was
						// read without an exception; otherwise a failure code is sent and the error
						// shown.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								searchTermsList.setSelectedIndex(0);
							}
						});
						backend.sendLoadDataResponse(senderId,senderName,GarudaResponseCode.RC200,originDeviceId,currentDeviceId);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// A missing file answers RC400, and other read errors answer RC500.
						backend.sendLoadDataResponse(senderId,senderName,GarudaResponseCode.RC400,originDeviceId,currentDeviceId);
						noticePanel.error(e);
					} catch (IOException e) {
						e.printStackTrace();
						backend.sendLoadDataResponse(senderId,senderName,GarudaResponseCode.RC500,originDeviceId,currentDeviceId);
						noticePanel.error(e);
					}
				}
			});
			// Called after every listener above has been registered.
			backend.activateGadget();
		} catch (GarudaConnectionNotInitializedException e) {
			noticePanel.error("Could not establish connection to Core.");
		} catch (NetworkConnectionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enter without an engine opens registration and keeps the typed text. With an engine, it
	 * resets the pool containers, appends the text to the list even when it is already there,
	 * selects it (which searches through the list listener) and clears the field. For a duplicate
	 * term, setSelectedValue selects its first occurrence. Escape only clears the field.
	 */
	private void searchTextFieldKeyPressedAction(KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.VK_ENTER){
			if(waResultsEngine==null){
				register();
			}else{
				waResultsPool.initializeContainers();
				listModel.addElement(searchTextField.getText());
				searchTermsList.setSelectedValue(searchTextField.getText(),true);
				searchTextField.setText("");
			}
		}
		if(event.getKeyCode()==KeyEvent.VK_ESCAPE){
			searchTextField.setText("");
		}
	}

	/**
	 * Clears notices and result panes only when no search is running, then starts the query. A
	 * missing engine surfaces as WAException and shows the connection notice.
	 */
	private void doSearch(String searchTerm) {
		try {
			if(!engaged){
				clearStatusLabel();
				clearPanelData();
				performQueryFromUI(searchTerm);
			}
		} catch (WAException e) {
			noticePanel.error(NO_WA_CONNECTION);
			e.printStackTrace();
		}
	}

	/**
	 * Clears the model at once but queues each addElement separately on the event thread, so the
	 * terms appear only after the current event finishes. A selection of a term has to be queued
	 * after this call too.
	 */
	private void assignSearchTermsToList(String[] terms){
		this.listModel.clear();
		this.searchTermsList.requestFocusInWindow();
		for (final String term : terms) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					listModel.addElement(term);
				}
			});
		}
	}

	private void clearStatusLabel(){
		noticePanel.clear();
	}

	private void populatePodList(){
		assignValuesToDataPanelsAccordingToSelection();
	}

	/**
	 * Without an engine (no usable ID) this throws at once. Otherwise it sets engaged and swaps in
	 * the busy glass pane before returning, so a second doSearch is ignored until the worker
	 * thread's finally block clears engaged. The query and the image downloads run on a separate
	 * "Performer" thread, keeping the event thread free while the spinner animates; the worker
	 * hands every change to the notices, panes, glass pane and engaged to the event thread.
	 */
	private void performQueryFromUI(final String searchTerm) throws WAException {
			if(waResultsEngine==null)
				throw new WAException(NO_WA_CONNECTION);
			engaged = true;
			this.setGlassPane(busyPanel);
			// Queued on the event thread, so the busy glass pane is installed before the animation
			// starts and the worker is launched.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					busyPanel.startAnimation("Searching");
					Thread performer = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										clearStatusLabel();
										noticePanel.message("Quering");
									}
								});
								String query = searchTerm;
								if(appendGeneOnQuery){
									query = query+" gene";
								}
								// Runs off the event thread. The pool is also filled on this
								// thread, and only building the panes is queued back.
								WAQueryResult result = waResultsEngine.performQuery(query);
								final String shownQuery = query;
								// A null result, an error result and a result with zero pods all
								// lead to the same no-results notice.
								if(result== null || result.isError() || result.getPods().length==0){
									SwingUtilities.invokeLater(new Runnable() {
										@Override
										public void run() {
											noticePanel.error("No results for selected gene");
										}
									});
								}else{
									SwingUtilities.invokeLater(new Runnable() {
										@Override
										public void run() {
											noticePanel.message("Fetching results");
										}
									});
									waResultsPool.initializeContainersWithResults(result);
									SwingUtilities.invokeLater(new Runnable() {
										@Override
										public void run() {
											populatePodList();
											noticePanel.message("Results for "+shownQuery);
										}
									});
								}
								// stopAnimation is called from the worker thread, here and again
								// in finally, so a search that ends normally stops the animation
								// twice.
								busyPanel.stopAnimation();
							} catch (final WAException e) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										noticePanel.error(e.getMessage());
									}
								});
							}finally{
								busyPanel.stopAnimation();
								// This runnable is queued after populatePodList, so engaged clears
								// only after the panes are built, and a new search cannot empty
								// panes that are still being filled.
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										engaged = false;
										// Hides the Garuda panel and reinstalls it as the glass
										// pane, replacing the busy panel.
										if(garudaGlassPanel != null){
											garudaGlassPanel.hidePanel();
											setGlassPane(garudaGlassPanel);
											if(garudaGlassPanel.isVisible()){
												garudaGlassPanel.setVisible(false);
											}
										}
									}
								});
							}
						}
					},"Performer");
					performer.start();
				}
			});
	}

	/**
	 * The first setBackground is overridden at once by the dark frame colour.
	 */
	private JXTaskPaneContainer getTaskPaneContainer() {
		JXTaskPaneContainer container = new JXTaskPaneContainer();
		container.setBackground(UIManager.getColor("Button.background"));
		container.setBackground(WA_FRAME_BACKGROUND_COLOR_DARK);
		return container;
	}

	/**
	 * Only empties the container; the next populatePodList builds new panes from the pool.
	 */
	private void clearPanelData() {
		taskPaneContainer.removeAll();
	}


	/**
	 * Creates one collapsed pane per pool entry and registers this frame for both copy events. It
	 * then fills each pane with that entry's title, image and text, looked up by the entry's name.
	 * Panes are added in pool order, so with three pods, pool index 0 becomes the top pane and
	 * index 2 the bottom one.
	 */
	private void assignValuesToDataPanelsAccordingToSelection(){
		infoPanels = new KIGadgetJXTaskPane[waResultsPool.getSize()];
		for (int counter = 0; counter < infoPanels.length; counter++) {
			infoPanels[counter]= new KIGadgetJXTaskPane();
			infoPanels[counter].setCollapsed(true);
			taskPaneContainer.add(infoPanels[counter]);
			infoPanels[counter].addPropertyListener(KIGadgetJXTaskPane.COPY_TEXT_PROPERTY_NAME,this);
			infoPanels[counter].addPropertyListener(KIGadgetJXTaskPane.COPY_IMAGE_PROPERTY_NAME,this);
		}
		for (int counter = 0; counter < waResultsPool.getSize(); counter++) {
			infoPanels[counter].setTitle(waResultsPool.getNameAt(counter));
			infoPanels[counter].assignImageAndText(waResultsPool.getNameAt(counter),
					waResultsPool.getPodImage(waResultsPool.getNameAt(counter)),
					waResultsPool.getPodTextData(waResultsPool.getNameAt(counter)));
		}
	}

	/**
	 * Both copy events carry a String message as their new value, which is shown in the notice
	 * panel; other property names are ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals(KIGadgetJXTaskPane.COPY_TEXT_PROPERTY_NAME)){
			noticePanel.message((String)evt.getNewValue());
		}
		if(evt.getPropertyName().equals(KIGadgetJXTaskPane.COPY_IMAGE_PROPERTY_NAME)){
			noticePanel.message((String)evt.getNewValue());
		}
	}
	/**
	 * Reads the saved position and prints every screen's bounds. It moves the frame to the saved
	 * offset within the chosen screen only when the screen number, x and y are all non-negative
	 * and that screen exists, and it applies the saved size only when width and height are
	 * non-negative too. For example, screen 1 with bounds x=1920, y=0 and a saved offset of 100,
	 * 50 places the frame at 2020, 50. Read errors are printed, and the bounds from initComponents
	 * remain.
	 */
	private void setUpScreenPosition() {
		//set screen positoin
		try {
			TerminalScreenPosition position = ScreenPositionGenerator.initializePosition();
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] screens = ge.getScreenDevices();
			for (GraphicsDevice device : screens) {
				System.out.println(device.getIDstring()+" "+device.getDefaultConfiguration().getBounds().toString());
			}
			System.out.println("PositionFile : Screen "+position.getScreenNumber()+" coords : X"+
					position.getX()+" Y"+position.getY());
			if(position.getScreenNumber()>=0 && position.getX()>=0 && position.getY()>=0){
				if(position.getScreenNumber()<screens.length){
					Rectangle screenBounds = screens[position.getScreenNumber()].getDefaultConfiguration().getBounds();
					System.out.println("Location :"+(screenBounds.x+position.getX())+" : "+(screenBounds.y+position.getY()));
					this.setLocation(screenBounds.x+position.getX(), screenBounds.y+position.getY());
					if(position.getWidth()>=0 && position.getHeight()>=0){
						this.setSize(position.getWidth(), position.getHeight());
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
