package br.mp.mpf.pgr.util.progress;

/**
 * Recebe o progresso de uma tarefa longa.
 */
public interface ProgressConsumer {

  /**
   * Called before the steps, with the range and the starting value.
   */
  void init(int min, int max, int value);

  void step();
}
