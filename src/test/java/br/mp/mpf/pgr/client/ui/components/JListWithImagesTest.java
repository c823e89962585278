/*
 * Checks that disabling a JListWithImages hides its selection and also disables component 1 of
 * each item's panel.
 */
package br.mp.mpf.pgr.client.ui.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JListWithImagesTest {

  @Test
  public void listaDesabilitadaNaoInformaSelecaoEDesabilitaOsItens() {
    JListWithImages lista = new JListWithImages();
    ItensJlistImagens itens = new ItensJlistImagens();
    // A single item, so index 0 is the only one that can be selected.
    itens.colocarItemNoVetor("Item 001", true, false, true);
    lista.addItens(itens);
    lista.setSelectedIndex(0);
    assertNotNull(lista.getSelectedValue());

    lista.setEnabled(false);
    assertNull(lista.getSelectedValue());
    assertFalse(itens.getVector().get(0).getComponent(1).isEnabled());
  }
}
