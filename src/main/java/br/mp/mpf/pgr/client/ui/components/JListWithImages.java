/*
 * A Swing list whose elements are ItemPainel components. Each element is drawn by returning the
 * element itself, with a dark blue background and white text when selected. setEnabled passes the
 * enabled state on to every item in the current model. While disabled, getSelectedValue reports no
 * selection. addItens replaces the list contents, and main opens a small demo window with four
 * items.
 */
package br.mp.mpf.pgr.client.ui.components;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.WindowConstants;

public class JListWithImages extends JList<ItemPainel> {
  private static final long serialVersionUID = -2293453367574469249L;

  class CustomCellRenderer implements ListCellRenderer<ItemPainel> {

    @Override
    public Component getListCellRendererComponent(JList<? extends ItemPainel> list, ItemPainel value, int index,
        boolean isSelected, boolean cellHasFocus) {
      // The value is itself the cell component, so its colors are set again on every call to match
      // the current selection state.
      Component component = value;
      component.setBackground(isSelected ? corFundo : Color.white);
      component.setForeground(isSelected ? Color.WHITE : Color.black);
      return component;
    }
  }

  private static final Color corFundo = new Color(0, 0, 150);

  // indica se a JList está habilitada para seleção
  public boolean enabled = true;

  public JListWithImages() {
    setCellRenderer(new CustomCellRenderer());
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    // Kept in a field so getSelectedValue can check it.
    this.enabled = enabled;

    ListModel<ItemPainel> listModel = getModel();
    // Only items already in the model are updated, so items loaded later through addItens keep
    // their own enabled state.
    for (int i = 0; i < listModel.getSize(); i++) {
      ItemPainel itemPainel = listModel.getElementAt(i);
      itemPainel.setEnabled(enabled);
    }
  }

  /**
   * carrega os novos itens na jList
   * 
   * @param itens
   *          itens a exibir
   */
  public void addItens(ItensJlistImagens itens) {
    // setListData replaces the whole model rather than appending to it.
    setListData(itens.getVector());
  }

  @Override
  public ItemPainel getSelectedValue() {
    // Returns null while disabled, even if the selection model still holds a selection.
    if (enabled) {
      return super.getSelectedValue();
    } else {
      return null;
    }
  }

  public static void main(String[] args) {
    JFrame f = new JFrame();

    final JListWithImages jl = new JListWithImages();
    ItensJlistImagens itens = new ItensJlistImagens();
    itens.colocarItemNoVetor("Item 001", true, true, true);
    itens.colocarItemNoVetor("Item 001", true, true, false);
    itens.colocarItemNoVetor("Item 001", true, false, true);
    itens.colocarItemNoVetor("Item 001", false, true, true);

    jl.addItens(itens);

    f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    f.add(jl);
    f.pack();
    f.setVisible(true);
  }

}
