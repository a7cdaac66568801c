package jp.garsaza.garuda.backend.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import jp.garsaza.garuda.backend.GarudaBackend;

/**
 * Stand-in for the host platform's glass panel (stubs/): shows the help image, or a plain panel
 * saying whether the gadget is connected to the core, over the window; a click hides it.
 */
public class GarudaGlassPanel extends JPanel {

	private final GarudaBackend backend;
	private ImageIcon helpImage;

	public GarudaGlassPanel(GarudaBackend backend, InputStream helpImage) {
		super(new BorderLayout());
		this.backend = backend;
		setOpaque(false);
		if (helpImage != null) {
			try (InputStream in = helpImage) {
				this.helpImage = new ImageIcon(in.readAllBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				hidePanel();
			}
		});
	}

	public void showHelpPanel() {
		display(new JLabel(helpImage));
	}

	/** A null panel shows whether the gadget is connected to the core. */
	public void showPanel(JComponent panel) {
		if (panel == null) {
			JLabel status = new JLabel(backend.isConnected() ? "Connected to the core." : "Not connected to the core.", SwingConstants.CENTER);
			status.setOpaque(true);
			status.setBackground(Color.WHITE);
			panel = status;
		}
		display(panel);
	}

	public void hidePanel() {
		removeAll();
		setVisible(false);
	}

	private void display(JComponent panel) {
		removeAll();
		add(panel, BorderLayout.CENTER);
		setVisible(true);
		revalidate();
		repaint();
	}
}
