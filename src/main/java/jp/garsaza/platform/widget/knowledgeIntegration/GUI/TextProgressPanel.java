/*
 * Covers an area with a translucent grey layer that shows a centred, animated progress message and
 * keeps mouse clicks from reaching what lies beneath. startAnimation shows the panel and starts a
 * background thread that redraws the label about three times a second with a growing row of dots.
 * stopAnimation only clears the shared volatile flag. The thread then hides the panel once it sees
 * the flag at its next loop check.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.GUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Displays a progress message on a panel with transparent background. 
 */
public class TextProgressPanel extends JPanel 
{
	/*Class variable declarations*/
	private String displayText;
	/**
	 * Cycles from 0 to 3 and sets how many spaces and dots frame the text; the animation thread
	 * shares it and resets it to 0 when it stops.
	 */
	private int dotCounter = 0;
	private JLabel lblProgresstext;
	/**
	 * volatile so that the animation thread sees the change made by stopAnimation.
	 */
	private volatile boolean animationRunning = false;
	
	/*class method implementation*/
	
	public TextProgressPanel() 
	{
		setOpaque(false);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{450, 0};
		// getHeight() is still 0 while the panel is being built, so both rows start at height 0
		// and their equal weights split the height.
		gridBagLayout.rowHeights = new int[]{this.getHeight()/2, this.getHeight()/2, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JLabel iconLabel = new JLabel("");		
		GridBagConstraints gbc_iconLabel = new GridBagConstraints();
		gbc_iconLabel.anchor = GridBagConstraints.SOUTH;
		gbc_iconLabel.insets = new Insets(0, 0, 5, 0);
		gbc_iconLabel.gridx = 0;
		gbc_iconLabel.gridy = 0;
		add(iconLabel, gbc_iconLabel);
		
		lblProgresstext = new JLabel("ProgressText");
		lblProgresstext.setHorizontalAlignment(SwingConstants.CENTER);
		lblProgresstext.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblProgresstext.setForeground(KnowledgeIntegration.WA_BACKGROUND_COLOR);
		GridBagConstraints gbc_lblProgresstext = new GridBagConstraints();
		gbc_lblProgresstext.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblProgresstext.anchor = GridBagConstraints.NORTH;
		gbc_lblProgresstext.gridx = 0;
		gbc_lblProgresstext.gridy = 1;
		add(lblProgresstext, gbc_lblProgresstext);
		
		// Having a mouse listener makes the panel receive clicks itself, so they do not pass
		// through to the components under the overlay.
		addMouseListener(new MouseAdapter() 
		{
		      public void mouseClicked(java.awt.event.MouseEvent evt) {
					evt.consume();
				}
		});
	}
    
	@Override
    public void paintComponent(Graphics g)
    {
       super.paintComponent(g);
       // The panel is not opaque, so this light grey fill at 65% opacity is the only background
       // drawn.
       g.setColor(new Color(0.9f,0.9f,0.9f,0.65f));
       g.fillRect(0, 0, this.getSize().width,this.getSize().height);       	
    }
    
    /**
     * Displays a message.
     * 
     * @param textToDisplay
     */
    public void setDisplayText( String textToDisplay )
    {
    	lblProgresstext.setText(textToDisplay);
    	// The animation loop reads displayText on each frame, so a running animation shows the new
    	// text on its next frame.
    	displayText = textToDisplay;
    }
    
    /**
     * Starts showing a particular progress message.
     * @param textToDisplay
     */
    public void startAnimation(String textToDisplay)
    {
    	lblProgresstext.setText(textToDisplay);
    	displayText = textToDisplay;
    	animationRunning = true;
    	setVisible(true);
    	
    	new Thread(){
    		@Override
    		public void run() 
    		{
    			while(animationRunning)
    			{
    				StringBuilder strBuilder = new StringBuilder();
    				// Leading spaces match the trailing dots so the centred text does not shift:
    				// with dotCounter 2 the label reads two spaces, the text, then two dots.
    				for (int i = 0; i < dotCounter; i++) 
    				{
						strBuilder.append(" ");
					}
    				strBuilder.append(displayText);
    				
    				for (int i = 0; i < dotCounter; i++) 
    				{
						strBuilder.append(".");
					}
    				
					
    				dotCounter++;
    				
    				lblProgresstext.setText(strBuilder.toString());
    				
    				try 
    				{
						// Gives about three frames per second; a stop takes effect after at most
						// one of these pauses.
						Thread.sleep(333);
					} 
    				catch (InterruptedException e) 
    				{
						e.printStackTrace();
					}    				
    				
    				// Reset after the fourth frame, so the label shows 0, 1, 2 and 3 dots and then
    				// starts over.
    				if(dotCounter > 3)
    				{
    					dotCounter = 0;
                    }
    				
    			}
    			//outside animation while loop.
    			dotCounter = 0;
    			// Runs only after the loop exits, so the panel stays visible until the frame in
    			// progress finishes.
    			setVisible(false);
    		}
    	}.start();
    }
    
    /**
     * Stops the progress animation; the panel is hidden once the animation loop ends.
     */
    public void stopAnimation()
    {
    	animationRunning = false;
    }
}
