/*
 * Paints its image stretched to the panel's current size, behind any child components, which Swing
 * paints after paintComponent.
 */
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

// 以圖片作為背景的面板，子元件畫在圖片之上
public class BackgroundPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private Image image;

	public BackgroundPanel(Image image) {
		this.image = image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}
}
