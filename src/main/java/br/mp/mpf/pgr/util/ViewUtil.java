package br.mp.mpf.pgr.util;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class ViewUtil {
  /**
   * Mostra mensagens informativas de um modo geral
   * 
   * @param message
   *          Mensagem extra
   */
  public static void showInfoDialog(String message) {
    StringBuilder msg = new StringBuilder();
    // The HTML wrapper with a fixed 400px paragraph width makes long messages wrap instead of
    // stretching the dialog; the message is inserted as-is, so markup in it is interpreted.
    msg.append("<html><body><p style='width: 400px;'>");
    msg.append(message);
    msg.append("</p></body></html>");
    JOptionPane.showMessageDialog(null, msg.toString(), "Informação", JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Mostra mensagens de advertência de um modo geral
   * 
   * @param message
   *          Mensagem extra
   */
  public static void showWarnDialog(String message) {
    StringBuilder msg = new StringBuilder();
    msg.append("<html><body><p style='width: 400px;'>");
    msg.append(message);
    msg.append("</p></body></html>");
    JOptionPane.showMessageDialog(null, msg.toString(), "Aviso", JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Mostra mensagens de erro de um modo geral
   * 
   * @param message
   *          Mensagem extra
   */
  public static void showErrorDialog(String message) {
    StringBuilder msg = new StringBuilder();
    msg.append("<html><body><p style='width: 400px;'>");
    msg.append(message);
    msg.append("</p></body></html>");
    JOptionPane.showMessageDialog(null, msg.toString(), "Erro", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Mostra uma pergunta generica
   * 
   * @param message
   *          Pergunta
   * @param title
   *          Como aparecerá no titulo
   * @return true caso SIM, false caso contrário
   */
  public static boolean showSimNaoDialog(String message, String title) {
    StringBuilder msg = new StringBuilder();
    msg.append("<html><body><p style='width: 400px;'>");
    msg.append(message);
    msg.append("</p></body></html>");
    // Closing the dialog counts as no; only an explicit yes returns true.
    int answer = JOptionPane.showConfirmDialog(null, msg.toString(), title, JOptionPane.YES_NO_OPTION);
    if (answer == JOptionPane.YES_OPTION) {
      return true;
    } else {
      return false;
    }
  }

  public static String showPasswordDialog(String title, String message) {
    JPasswordField pwd = new JPasswordField();
    Object[] msgs = { message, pwd };
    // Returns null on cancel or close, so callers can tell that apart from an empty password,
    // which returns an empty string.
    int resposta = JOptionPane.showConfirmDialog(null, msgs, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (resposta == JOptionPane.OK_OPTION) {
      return new String(pwd.getPassword());
    } else {
      return null;
    }
  }
}
