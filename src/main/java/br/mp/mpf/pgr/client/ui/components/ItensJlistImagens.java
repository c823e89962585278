/*
 * Builds ItemPainel rows from a text and three image flags; getVector returns the field itself, so
 * callers see and can change the same Vector.
 */
package br.mp.mpf.pgr.client.ui.components;

import java.util.Vector;

/**
 * Itens a carregar em JListWithImages.
 */
public class ItensJlistImagens {

  private Vector<ItemPainel> vector = new Vector<ItemPainel>();

  public void colocarItemNoVetor(String texto, boolean imagem1, boolean imagem2, boolean imagem3) {
    vector.add(new ItemPainel(texto, imagem1, imagem2, imagem3));
  }

  public Vector<ItemPainel> getVector() {
    return vector;
  }
}
