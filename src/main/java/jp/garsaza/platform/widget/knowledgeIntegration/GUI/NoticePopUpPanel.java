/*
 * Shows a wrapped error or notice message in a panel that starts hidden and collapsed, expands
 * when error or message is called, and has a close button that collapses it again. Each kind of
 * message has its own text colour, background colour and striped painter. The current kind is kept
 * in currentMessageType. A change of kind swaps the background and replaces the single "collapsed"
 * property listener that installs the painter whenever the pane expands. clear collapses the
 * panel, hides it and empties its text.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.painter.PinstripePainter;

/**
 * A collapsible panel that expands to show error or status messages. 
 *
 */
public class NoticePopUpPanel extends JXCollapsiblePane
{
	/*Class variable declarations*/
	
	private enum MESSAGE_TYPE {ERROR,MESSAGE};
	
    private static final Color ERROR_FOREGROUND     = Color.WHITE;
    private static final Color NOTICE_FOREGROUND     = Color.BLACK;
    
    private static final Color ERROR_BACKGROUND = new Color(255, 69, 0);
    private static final Color ERROR_SHADE      = new Color(220, 20, 60);
    private static final Color NOTICE_BACKGROUND = new Color(69, 255, 0);
    private static final Color NOTICE_SHADE		 = new Color(20, 220, 60);
    
    /**
     * Starts as ERROR to match the error background and the error painter listener that
     * initElements installs.
     */
    private MESSAGE_TYPE currentMessageType = MESSAGE_TYPE.ERROR;
    
    private JXLabel notice = null;
    
    /** The one painter listener installed, replaced on each change of message type. */
    private PropertyChangeListener painterListener;
    
    /*class method implementation*/
    
    public NoticePopUpPanel()
    {
        initElements();
    }
    
    private void initElements() 
    {
        setLayout(new BorderLayout());
        setCollapsed(true);
        setVisible(false);
        setPreferredSize(new Dimension(50,25));
        // The panel begins with the error look; message() switches away from it on its first call.
        decorate(this, ERROR_BACKGROUND);
        
        addPropertyChangeListener("collapsed",painterListener = new PropertyChangeListener() {
            // Built once per listener, so each swap of message kind creates a fresh painter.
            private Painter<Component> painter = createPainter();
            private Color toTransparent(Color c) 
            {
                // Masking with 0xFFFFFF clears the alpha byte, and the true flag keeps that zero
                // alpha: ERROR_SHADE (220, 20, 60) becomes the same colour, fully transparent.
                return new Color(c.getRGB() & 0xFFFFFF, true);
            }
            
            private Painter<Component> createPainter() 
            {
                // The gradient runs from the transparent shade at y 0 to the solid shade at y 1;
                // the MattePainter's true flag stretches it over the whole component. Pinstripes
                // in the background colour, at 45 degrees, 12 wide and 12 apart, are drawn on top.
                GradientPaint grad = new GradientPaint(0, 0, toTransparent(ERROR_SHADE), 0, 1, ERROR_SHADE);
                return new CompoundPainter<Component>(new MattePainter(grad, true), new PinstripePainter(ERROR_BACKGROUND, 45, 12, 12));
            }

            @Override
            public void propertyChange(PropertyChangeEvent ev) {
                // A new value of false means the pane is expanding, and only then is the painter
                // set; collapsing leaves it in place. The casts rely on the event source being
                // this pane and its content pane being a JXPanel.
                if (!(Boolean) ev.getNewValue()) {
                    JXCollapsiblePane pane = (JXCollapsiblePane) ev.getSource();
                    JXPanel cpane = (JXPanel) pane.getContentPane();
                    cpane.setBackgroundPainter(painter);
                }
            }
        });
        
        notice = new JXLabel();
        notice.setForeground(ERROR_FOREGROUND);
        notice.setBorder(BorderFactory.createEmptyBorder( 2, 8, 2, 4 ));
        notice.setLineWrap(true);
        add( notice, BorderLayout.CENTER );
        
        // Reuses the pane's own toggle action, so the close button collapses the panel. Clearing
        // the action's name leaves the button with only the close image, which is set as the
        // collapse icon.
        Action toggle = getActionMap().get("toggle");
        toggle.putValue(Action.NAME, null);
        toggle.putValue(JXCollapsiblePane.COLLAPSE_ICON, new ImageIcon(NoticePopUpPanel.class.getResource("/Images/Close.png")));
        
        JButton close = new JButton(toggle);
        // The empty border with no painted border and no filled content area leaves just the icon
        // visible, with 8 pixels of padding on each side.
        close.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        close.setBorderPainted(false);
        close.setContentAreaFilled(false);
        add(close, BorderLayout.EAST);
    }
    
    
    /**
     * Apply background color 
     * @param c
     * @param bg
     */
    private void decorate(JXCollapsiblePane c, Color bg) 
    {
        // Only the plain background colour is set here; the striped painter comes from the
        // collapsed listener when the pane expands.
        Container cpane = c.getContentPane();
        cpane.setBackground(bg);
    }
    
    public void clear() 
    {
        // Collapsing and hiding come before the text is cleared; a later error or message call
        // sets new text before it expands the pane again.
        setCollapsed(true);
        setVisible(false);
        notice.setText(null);
    }

    /**
     * Shows the error message by expanding the panel. 
     * @param message
     */
    public void error( String message ) 
    {
    	// On a change of type the earlier painter listener is removed and the error one added, so
    	// only one listener sets the painter on each expansion.
    	if(currentMessageType !=  MESSAGE_TYPE.ERROR)
    	{
    		//currently not error background. So change the background color.
    		decorate(this, ERROR_BACKGROUND);
            // Removing the old listener before adding the new one keeps exactly one painter
            // listener, so expanding sets only the error painter.
            removePropertyChangeListener("collapsed",painterListener);
            addPropertyChangeListener("collapsed",painterListener = new PropertyChangeListener() {
                private Painter<Component> painter = createPainter();
                private Color toTransparent(Color c) 
                {
                    return new Color(c.getRGB() & 0xFFFFFF, true);
                }
                
                private Painter<Component> createPainter() 
                {
                    // Same painter as the one built in initElements, from ERROR_SHADE and
                    // ERROR_BACKGROUND.
                    GradientPaint grad = new GradientPaint(0, 0, toTransparent(ERROR_SHADE), 0, 1, ERROR_SHADE);
                    return new CompoundPainter<Component>(new MattePainter(grad, true), new PinstripePainter(ERROR_BACKGROUND, 45, 12, 12));
                }

                @Override
                public void propertyChange(PropertyChangeEvent ev) {
                    if (!(Boolean) ev.getNewValue()) {
                        JXCollapsiblePane pane = (JXCollapsiblePane) ev.getSource();
                        JXPanel cpane = (JXPanel) pane.getContentPane();
                        cpane.setBackgroundPainter(painter);
                    }
                }
            });
    		currentMessageType = MESSAGE_TYPE.ERROR;
    	}
    	
    	// The text colour is set on every call, not only on a change of kind. The pane starts
    	// hidden, so setVisible comes before expanding.
    	notice.setForeground(ERROR_FOREGROUND);
        notice.setText( message );
        setVisible(true);
        setCollapsed( false );
    }

    /**
     * Shows the message by expanding the panel. 
     * @param message
     */
    public void message( String message ) 
    {
    	// This mirrors error(): it switches to the notice colours and replaces the painter
    	// listener.
    	if(currentMessageType !=  MESSAGE_TYPE.MESSAGE)
    	{
    		//currently not message  background. So change the background color.
    		decorate(this, NOTICE_BACKGROUND);
    		// Same swap as in error(), but with the notice colours, so only the notice painter is
    		// set on expansion.
    		removePropertyChangeListener("collapsed",painterListener);
    		addPropertyChangeListener("collapsed",painterListener = new PropertyChangeListener() {
                private Painter<Component> painter = createPainter();
                private Color toTransparent(Color c) 
                {
                    return new Color(c.getRGB() & 0xFFFFFF, true);
                }
                
                private Painter<Component> createPainter() 
                {
                    // Same gradient and pinstripe layout as the error painter, built from
                    // NOTICE_SHADE and NOTICE_BACKGROUND.
                    GradientPaint grad = new GradientPaint(0, 0, toTransparent(NOTICE_SHADE), 0, 1, NOTICE_SHADE);
                    return new CompoundPainter<Component>(new MattePainter(grad, true), new PinstripePainter(NOTICE_BACKGROUND, 45, 12, 12));
                }

                @Override
                public void propertyChange(PropertyChangeEvent ev) {
                    if (!(Boolean) ev.getNewValue()) {
                        JXCollapsiblePane pane = (JXCollapsiblePane) ev.getSource();
                        JXPanel cpane = (JXPanel) pane.getContentPane();
                        cpane.setBackgroundPainter(painter);
                    }
                }
            });
    		currentMessageType = MESSAGE_TYPE.MESSAGE;
    	}
    	
    	
    	notice.setForeground(NOTICE_FOREGROUND);
        notice.setText( message );
        setVisible(true);
        setCollapsed(false);
    }
    
    /**
	 * Shows the localized message of the given exception as an error.
	 *
	 */
	public void error(Throwable cause) 
	{
		// cause must not be null; its localized message becomes the error text.
		error(cause.getLocalizedMessage());		
	}
}
