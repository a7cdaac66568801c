/*
 * Drives the KnowledgeIntegration frame end to end through Swing. Each test builds the frame on
 * the event thread with the create runnable. It then reads and changes the frame's private fields
 * by reflection through TestServices.field, and sends it synthetic key and mouse events. setUp
 * starts the shared local WA service and points the core port at a free port, so the frame finds
 * no core unless a test opens its own ServerSocket. Search outcomes are awaited by polling the
 * notice label and the frame's engaged flag, not asserted straight after the key press.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.GUI;

import static jp.garsaza.platform.widget.knowledgeIntegration.TestServices.ACCEPTED_ID;
import static jp.garsaza.platform.widget.knowledgeIntegration.TestServices.field;
import static jp.garsaza.platform.widget.knowledgeIntegration.TestServices.waitFor;
import static jp.garsaza.platform.widget.knowledgeIntegration.TestServices.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jp.garsaza.garuda.backend.ui.GarudaGlassPanel;
import jp.garsaza.platform.widget.knowledgeIntegration.TestServices;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.JXTextField;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KnowledgeIntegrationTest {

	/**
	 * Volatile because create can run on the event thread through invokeLater while the test
	 * thread polls this field, as in the core test.
	 */
	private volatile KnowledgeIntegration frame;
	/**
	 * Meant to run on the event thread. Runnable can't throw the constructor's IOException, so it
	 * is wrapped unchecked, and invokeAndWait then reports it as an InvocationTargetException.
	 */
	private final Runnable create = () -> {
		try {
			frame = new KnowledgeIntegration();
			frame.setVisible(true);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	};

	@Before
	public void setUp() throws Exception {
		TestServices.start();
		// Without the saved app id the frame starts unregistered; tests that need an id write
		// account.dat before creating the frame.
		new File("account.dat").delete();
		// Without a position file the frame uses its default placement; only
		// aPositionFilePlacesAndSizesTheWindow writes one.
		new File("position.settings").delete();
	}

	@After
	public void tearDown() throws Exception {
		// The frame is null when a test failed before create ran; otherwise it is disposed on the
		// event thread.
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	private String notice() throws Exception {
		// The notice text sits in a JXLabel inside the private noticePanel and is reached by two
		// reflective lookups; if a field is renamed, getDeclaredField throws.
		return ((JXLabel) field(field(frame, "noticePanel"), "notice")).getText();
	}

	private JXTaskPaneContainer panes() throws Exception {
		return (JXTaskPaneContainer) field(frame, "taskPaneContainer");
	}

	/**
	 * The text and the KEY_PRESSED event are both applied on the event thread. Dispatching
	 * straight to the field means it does not need focus. The event carries CHAR_UNDEFINED, so
	 * only the key code identifies Enter or Escape.
	 */
	private void press(int key, String text) throws Exception {
		JXTextField field = (JXTextField) field(frame, "searchTextField");
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
		});
	}

	private void awaitNotice(String expected) throws Exception {
		// Waits up to waitFor's 15 seconds. engaged must also be false, so a matching notice that
		// appears while the frame is still engaged does not end the wait.
		waitFor(() -> expected.equals(notice()) && !(Boolean) field(frame, "engaged"));
	}

	private void search(String term, String expectedNotice) throws Exception {
		press(KeyEvent.VK_ENTER, term);
		awaitNotice(expectedNotice);
	}

	/**
	 * With a null name the owner itself is clicked, otherwise its named private field. The event
	 * is one MOUSE_CLICKED at (1,1) with click count 1 and no modifiers, which reaches
	 * mouseClicked listeners without real mouse movement.
	 */
	private static void click(Object owner, String name) throws Exception {
		Component component = name == null ? (Component) owner : (Component) field(owner, name);
		SwingUtilities.invokeAndWait(() -> component.dispatchEvent(
				new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
	}

	@Test
	public void startOpensTheWindowWithoutACore() throws Exception {
		// invokeAndWait returns only after create has set frame, so the assertions below see it.
		SwingUtilities.invokeAndWait(create);
		assertTrue(frame.isShowing());
		assertEquals("Knowledge Integration", frame.getTitle());
		assertEquals("Type in a term of interest to search.", ((JXTextField) field(frame, "searchTextField")).getText());
		assertEquals("List of search terms", ((JLabel) field(frame, "lblListOfSearch")).getText());
		assertNotNull(((JLabel) field(frame, "logoLabel")).getIcon());
		assertTrue(panes().isShowing());
		// setUp pointed the core port at a free port where nothing listens, so activation fails.
		assertEquals("Could not establish connection to Core.", notice());
	}

	@Test
	public void searchShowsACollapsedPaneForEachPodOrANotice() throws Exception {
		write("account.dat", "APPID:" + ACCEPTED_ID);
		SwingUtilities.invokeAndWait(create);
		// Records any change of the notice text made off the event dispatch thread; it is checked
		// only at the end, so it covers every notice set during both searches.
		AtomicBoolean offEventThread = new AtomicBoolean();
		((JXLabel) field(field(frame, "noticePanel"), "notice")).addPropertyChangeListener("text", e -> {
			if (!SwingUtilities.isEventDispatchThread())
				offEventThread.set(true);
		});
		// With the accepted id, p53 gives three panes, all collapsed, and the searched term
		// becomes the list's selection.
		search("p53", "Results for p53 gene");
		assertEquals(3, panes().getComponentCount());
		KIGadgetJXTaskPane first = (KIGadgetJXTaskPane) panes().getComponent(0);
		assertEquals("Gene summary", first.getTitle());
		assertTrue(first.isCollapsed());
		assertEquals("p53", ((JList<?>) field(frame, "searchTermsList")).getSelectedValue());

		// A term with no results also clears the panes left by the previous search.
		search("xyzzy", "No results for selected gene");
		assertEquals(0, panes().getComponentCount());
		// Escape empties the field even though "typed" was put in it just before.
		press(KeyEvent.VK_ESCAPE, "typed");
		assertEquals("", ((JXTextField) field(frame, "searchTextField")).getText());
		assertFalse(offEventThread.get());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void selectingAListedTermWithoutAnIdShowsAnError() throws Exception {
		// There is no account.dat here, so the frame has no app id when the listed term's
		// selection sets off a query.
		SwingUtilities.invokeAndWait(create);
		JList<String> list = (JList<String>) field(frame, "searchTermsList");
		// Adding and selecting in one event-thread task makes the selection listener run on the
		// event thread.
		SwingUtilities.invokeAndWait(() -> {
			((DefaultListModel<String>) list.getModel()).addElement("p53");
			list.setSelectedIndex(0);
		});
		awaitNotice("Could not establish connection with WA.");
	}

	@Test
	public void searchWithARefusedIdShowsAnError() throws Exception {
		// A refused id gives the same "Error in results" message that the fetcher test expects
		// from WAException.
		write("account.dat", "APPID:WRONG");
		SwingUtilities.invokeAndWait(create);
		search("p53", "Error in results");
		assertEquals(0, panes().getComponentCount());
	}

	@Test
	public void selectingAListedTermSearchesItAgain() throws Exception {
		write("account.dat", "APPID:" + ACCEPTED_ID);
		SwingUtilities.invokeAndWait(create);
		search("p53", "Results for p53 gene");
		search("BRCA1", "Results for BRCA1 gene");
		JList<?> list = (JList<?>) field(frame, "searchTermsList");
		// Index 0 holds p53, so terms are kept in the order searched; selecting it runs that
		// search again and brings back its three panes.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
		awaitNotice("Results for p53 gene");
		assertEquals(3, panes().getComponentCount());
	}

	@Test
	public void copyIconsPutThePodsTextAndImageOnTheClipboard() throws Exception {
		write("account.dat", "APPID:" + ACCEPTED_ID);
		SwingUtilities.invokeAndWait(create);
		search("p53", "Results for p53 gene");
		KIGadgetJXTaskPane pane = (KIGadgetJXTaskPane) panes().getComponent(0);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

		click(pane, "copyTextLabel");
		assertEquals("Text data copied to clipboard.", notice());
		assertEquals("TP53, tumor protein p53, on chromosome 17p13.1", clipboard.getData(DataFlavor.stringFlavor));

		click(pane, "copyImageLabel");
		assertEquals("Image copied to clipboard.", notice());
		// The image is put on the clipboard as a file list, and the first file must decode as an
		// image.
		List<?> files = (List<?>) clipboard.getData(DataFlavor.javaFileListFlavor);
		assertNotNull(ImageIO.read((File) files.get(0)));
	}

	/**
	 * Pressing Enter with no account opens an IdInputDialog. The press is posted with invokeLater
	 * so the test thread is not held while the dialog is open; it polls the open windows for the
	 * dialog instead.
	 */
	private void answerRegistration(String id) throws Exception {
		JXTextField field = (JXTextField) field(frame, "searchTextField");
		SwingUtilities.invokeLater(() -> field.dispatchEvent(
				new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
		// A one-element array, because the lambda can't assign a local variable.
		IdInputDialog[] dialog = new IdInputDialog[1];
		waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof IdInputDialog && window.isShowing())
					dialog[0] = (IdInputDialog) window;
			return dialog[0] != null;
		});
		JTextField idField = (JTextField) field(dialog[0], "textField");
		JButton ok = (JButton) field(dialog[0], "btnOk");
		// Both the id and the OK click go through the event thread, the same as a user's input
		// would.
		SwingUtilities.invokeAndWait(() -> {
			idField.setText(id);
			ok.doClick();
		});
		// runs once register() has returned
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	public void registeringWritesOnlyAnAcceptedId() throws Exception {
		SwingUtilities.invokeAndWait(create);
		JLabel signUp = (JLabel) field(frame, "registerLabel");
		assertTrue(signUp.isVisible());

		// A refused id writes nothing and leaves the sign-up label showing.
		answerRegistration("WRONG");
		assertFalse(new File("account.dat").exists());
		assertTrue(signUp.isVisible());

		answerRegistration(ACCEPTED_ID);
		// An accepted id is saved as "APPID:" followed by the id, which hides the sign-up label
		// and makes a search work.
		assertEquals("APPID:" + ACCEPTED_ID, new String(Files.readAllBytes(new File("account.dat").toPath())));
		assertFalse(signUp.isVisible());
		search("INS", "Results for INS gene");
	}

	@Test
	public void theCoreActivatesTheGadgetAndLoadsTermsToSearch() throws Exception {
		write("account.dat", "APPID:" + ACCEPTED_ID);
		// Port 0 picks a free port, with a backlog of 5, on loopback only; the property set next
		// replaces setUp's free port, so the frame's backend connects here.
		try (ServerSocket core = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			System.setProperty("garuda.core.port", String.valueOf(core.getLocalPort()));
			// invokeLater, not invokeAndWait, keeps the test thread free to accept the connection
			// and answer ACTIVATE while the frame is being created.
			SwingUtilities.invokeLater(create);
			try (Socket gadget = core.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(gadget.getInputStream(), "UTF-8"));
				// Autoflush sends each println at once, so the gadget's blocking readLine gets it.
				PrintWriter out = new PrintWriter(gadget.getOutputStream(), true);
				assertEquals("ACTIVATE\tYOUR_GARUDA_GADGET_ID\tKnowledge Integration", in.readLine());
				out.println("ACTIVATED");
				waitFor(() -> frame != null && frame.isShowing());
				assertEquals("Software connected.", notice());

				File terms = write("terms.txt", "p53\nBRCA1\nINS\n");
				out.println("LOAD\tcore-id\tCore\t" + terms.getAbsolutePath());
				// The gadget acknowledges the LOAD with RC200 and the backend's fixed device id
				// "local" for both device fields.
				assertEquals("RESPONSE\tcore-id\tCore\tRC200\tlocal\tlocal", in.readLine());
				awaitNotice("Results for p53 gene");
				// Three lines in the file become three listed terms; the first is selected and
				// searched, which gives three panes.
				assertEquals(3, ((DefaultListModel<?>) field(frame, "listModel")).getSize());
				assertEquals(0, ((JList<?>) field(frame, "searchTermsList")).getSelectedIndex());
				assertEquals(3, panes().getComponentCount());
			}
		}
	}

	@Test
	public void coreAndHelpPanelsShowOnTheGlassPaneAndHide() throws Exception {
		// Copies the help mask image from the project's basedir into HelpImages under the working
		// directory before the frame is built.
		new File("HelpImages").mkdirs();
		Files.copy(new File(System.getProperty("basedir", "."), "HelpImages/Help_Mask.png").toPath(),
				new File("HelpImages/Help_Mask.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		SwingUtilities.invokeAndWait(create);
		GarudaGlassPanel glass = (GarudaGlassPanel) frame.getGlassPane();

		click(frame, "helpLabel");
		assertTrue(glass.isVisible());
		assertNotNull(((JLabel) glass.getComponent(0)).getIcon());
		// Passing null as the name clicks the glass pane itself, which hides it.
		click(glass, null);
		assertFalse(glass.isVisible());

		click(frame, "garudaLabel");
		assertTrue(glass.isVisible());
		// No core is connected, because setUp's core port has nothing listening.
		assertEquals("Not connected to the core.", ((JLabel) glass.getComponent(0)).getText());
		click(glass, null);
		assertFalse(glass.isVisible());
	}

	@Test
	public void aPositionFilePlacesAndSizesTheWindow() throws Exception {
		write("position.settings", "screen=0\nx=30\ny=40\nwidth=700\nheight=500\n");
		SwingUtilities.invokeAndWait(create);
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDefaultConfiguration().getBounds();
		// screen=0 picks the first screen device, and x and y are offsets from its origin: on a
		// screen at (0,0) the bounds are (30,40,700,500).
		assertEquals(new Rectangle(screen.x + 30, screen.y + 40, 700, 500), frame.getBounds());
	}
}
