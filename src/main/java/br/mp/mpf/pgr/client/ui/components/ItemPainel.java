package br.mp.mpf.pgr.client.ui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Item de JListWithImages: o texto e, para cada indicador ligado, a sua imagem. A lista desenha o
 * próprio item como célula.
 */
public class ItemPainel extends JPanel {
  private static final long serialVersionUID = 1L;

  private JLabel texto;

  public ItemPainel(String texto, boolean imagem1, boolean imagem2, boolean imagem3) {
    super(new FlowLayout(FlowLayout.LEFT));
    this.texto = new JLabel(texto);
    add(this.texto);
    // Indicator n uses /imagens/itemn.png, for n from 1 to 3, so each one needs its image on the
    // classpath.
    boolean[] imagens = { imagem1, imagem2, imagem3 };
    for (int i = 0; i < imagens.length; i++) {
      if (imagens[i]) {
        add(new JLabel(new ImageIcon(getClass().getResource("/imagens/item" + (i + 1) + ".png"))));
      }
    }
  }

  /**
   * A cor do texto acompanha a do item; o construtor do painel já chama este método antes de o
   * texto existir.
   */
  @Override
  public void setForeground(Color fg) {
    super.setForeground(fg);
    if (texto != null) {
      texto.setForeground(fg);
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Children follow the panel so that the text and images grey out together.
    super.setEnabled(enabled);
    for (Component component : getComponents()) {
      component.setEnabled(enabled);
    }
  }
}
