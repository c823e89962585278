/*
 * A borderless, non-resizable window shows one image, loaded as a classpath resource from the path
 * given to the constructor. It is sized 502 by 303, centred, and made visible during construction.
 */
package br.mp.mpf.pgr.client.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class frmEntrada extends IconFrame {

	private static final long serialVersionUID = -8945510509307301143L;

	private JLabel jLabel1;

	private String splashScreenImagePath;

	public frmEntrada(final String splashScreenImagePath) {
		this.splashScreenImagePath = splashScreenImagePath;
		initComponents();
	}

	private void initComponents() {

		jLabel1 = new JLabel();

		setTitle("Validador Banc\u00e1rio");
		setResizable(false);
		setUndecorated(true);

		jLabel1.setBackground(new Color(0, 0, 0));
		// getResource returns null for a path that is not found, and ImageIcon then throws
		// NullPointerException.
		jLabel1.setIcon(new ImageIcon(getClass().getResource(splashScreenImagePath)));
		jLabel1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		getContentPane().add(jLabel1, BorderLayout.CENTER);
		setPreferredSize(new Dimension(502, 303));
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

}
