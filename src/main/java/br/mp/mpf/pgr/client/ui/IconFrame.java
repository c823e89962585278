/*
 * A Swing frame whose no-argument constructor loads the classpath resource "icone.png" as the
 * window icon; the constructors taking a title or graphics configuration only pass them to JFrame
 * and set no icon.
 */
package br.mp.mpf.pgr.client.ui;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JFrame;

public class IconFrame extends JFrame 
{

	private static final long serialVersionUID = -4091041699933501768L;

	public IconFrame() throws HeadlessException 
    {
    	URL imageUrl = this.getClass().getClassLoader().getResource("icone.png");
		
        // A missing resource yields null, so the frame keeps the default icon instead of failing.
        if (imageUrl != null) {
            Image image = Toolkit.getDefaultToolkit().createImage( imageUrl );
            this.setIconImage(image);
            
        }
    }

    public IconFrame(GraphicsConfiguration gc) 
    {
        super( gc );
    }

    public IconFrame(String title, GraphicsConfiguration gc) 
    {
        super(title, gc);
        
    }

    public IconFrame(String title) throws HeadlessException 
    {
        super(title);
        
    }
}
