/*
 * A Swing form lets the user choose a direct connection or an HTTP/SOCKS proxy, with optional user
 * and password, and then save it. The radio buttons and the checkbox only enable or disable
 * dependent fields, through exibeProxy and exibeAutentica. Nothing reaches Configurador until
 * Salvar is pressed. Salvar copies the form into Configurador keys, resets and sets up Conexao,
 * and asks TestaConexao whether the server can be reached. On failure the network settings are
 * erased and the form stays open; on success the form is disposed and the Starter given to
 * setStarter is started.
 */
package br.mp.mpf.pgr.client.ui;

import br.mp.mpf.asspa.client.Simetrica;
import br.mp.mpf.asspa.client.exception.NegocioException;
import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.Starter;
import br.mp.mpf.pgr.client.http.Conexao;
import br.mp.mpf.pgr.client.http.TestaConexao;
import br.mp.mpf.pgr.util.ViewUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.inject.Inject;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class frmConexao extends IconFrame {

    private static final long serialVersionUID = 6379777113280707648L;

    private static final Logger log = LoggerFactory.getLogger(frmConexao.class);

    @Inject
    private Configurador configurador;

    private JPanel corpoPanel;

    @Inject
    private Conexao conexao;

    @Inject
    private TestaConexao testaConexao;

    /**
     * This field is not injected. It is set through setStarter and started once the connection
     * test passes; if it is still null at that point, starter.start() throws NullPointerException.
     */
    private Starter starter;

    /**
     * Three mutually exclusive groups are kept: direct versus proxy (proxyButtonGroup), HTTP
     * versus SOCKS, and anonymous versus authenticated proxy.
     */
    private ButtonGroup autenticacaoButtonGroup;
    private ButtonGroup httpSocksButtonGroup;
    private JButton salvarButton;
    private JCheckBox salvarSenhaCheckBox;
    private JLabel portaLabel;
    private JLabel usuarioLabel;
    private JLabel senhaLabel;
    private JLabel textoLabel;
    private JLabel alertaSenhaLabel;
    private JPasswordField senhaPasswordField;
    private JRadioButton comAutenticacaoRadioButton;
    private JRadioButton comProxyRadioButton;
    private JRadioButton httpRadioButton;
    private JRadioButton semAutenticacaoRadioButton;
    private JRadioButton semProxyRadioButton;
    private JRadioButton socksRadioButton;
    private JTextField portaTextField;
    private JTextField proxyTextField;
    private JTextField usuarioTextField;
    private ButtonGroup proxyButtonGroup;

    public frmConexao() {
        initComponents();
    }

    /**
     * Builds every widget in its starting state. Direct connection is selected, and HTTP and no
     * authentication are preselected but disabled. The port is prefilled with 3128, and all proxy
     * and credential fields stay disabled until the user picks Proxy. Each listener is attached as
     * its widget is created and only forwards to a handler method below.
     */
    private void initComponents() {

        corpoPanel = new JPanel();
        proxyButtonGroup = new ButtonGroup();
        httpSocksButtonGroup = new ButtonGroup();
        autenticacaoButtonGroup = new ButtonGroup();
        proxyTextField = new JTextField();
        semProxyRadioButton = new JRadioButton();
        semProxyRadioButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                jRadioSemProxyMouseReleased();
            }
        });
        comProxyRadioButton = new JRadioButton();
        comProxyRadioButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                jRadioComProxyMouseClicked();
            }
        });
        portaLabel = new JLabel();
        portaTextField = new JTextField();
        portaTextField.setEnabled(false);
        semAutenticacaoRadioButton = new JRadioButton();
        semAutenticacaoRadioButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                jRadioSemAuthMouseReleased();
            }
        });
        comAutenticacaoRadioButton = new JRadioButton();
        comAutenticacaoRadioButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                jRadioComAuthMouseReleased();
            }
        });
        httpRadioButton = new JRadioButton();
        socksRadioButton = new JRadioButton();
        usuarioLabel = new JLabel();
        usuarioTextField = new JTextField();
        senhaLabel = new JLabel();
        senhaPasswordField = new JPasswordField();
        salvarButton = new JButton();
        salvarButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                jButtonSalvarMouseReleased();
            }
        });
        textoLabel = new JLabel();
        salvarSenhaCheckBox = new JCheckBox();
        salvarSenhaCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                jCheckBoxSalvarMouseReleased();
            }
        });
        alertaSenhaLabel = new JLabel();

        // Closing this window ends the whole JVM, not just the form.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Configurar acesso");

        proxyTextField.setEnabled(false);

        proxyButtonGroup.add(semProxyRadioButton);
        semProxyRadioButton.setSelected(true);
        semProxyRadioButton.setText("Sem Proxy (Conex\u00e3o Direta)");

        proxyButtonGroup.add(comProxyRadioButton);
        comProxyRadioButton.setText("Proxy:");

        portaLabel.setText("Porta:");
        portaLabel.setEnabled(false);

        // This is the default port shown. The field stays disabled and its text is saved only when
        // a proxy is chosen.
        portaTextField.setText("3128");

        autenticacaoButtonGroup.add(semAutenticacaoRadioButton);
        semAutenticacaoRadioButton.setSelected(true);
        semAutenticacaoRadioButton.setText("Sem Autentica\u00e7\u00e3o");
        semAutenticacaoRadioButton.setEnabled(false);

        autenticacaoButtonGroup.add(comAutenticacaoRadioButton);
        comAutenticacaoRadioButton.setText("Proxy Autenticado");
        comAutenticacaoRadioButton.setEnabled(false);

        httpSocksButtonGroup.add(httpRadioButton);
        httpRadioButton.setSelected(true);
        httpRadioButton.setText("HTTP");
        httpRadioButton.setEnabled(false);

        httpSocksButtonGroup.add(socksRadioButton);
        socksRadioButton.setText("Socks");
        socksRadioButton.setEnabled(false);

        usuarioLabel.setText("Usu\u00e1rio:");
        usuarioLabel.setEnabled(false);

        usuarioTextField.setEnabled(false);

        senhaLabel.setText("Senha:");
        senhaLabel.setEnabled(false);

        senhaPasswordField.setEnabled(false);

        salvarButton.setText("Salvar");

        textoLabel.setText("<html>Para utilizar o validador, é necessário que este computador acesse a internet para verificação de versão e de certificados. <br><br><b>Configuração de acesso à internet:</b></html>");

        salvarSenhaCheckBox.setText("Salvar");
        // The save-password box starts disabled. exibeAutentica enables it, and the password field
        // becomes editable only while the box is ticked.
        salvarSenhaCheckBox.setEnabled(false);

        alertaSenhaLabel.setForeground(new Color(255, 0, 51));
        alertaSenhaLabel.setText("A senha não pode ter acentos.");

        // Each widget is placed relative to a neighbour or the panel edge. Most of the left column
        // sits 10 px in from the panel, the user label 31 px, and the user and password fields end
        // 250 px from the panel's west edge. Rows chain downward from textoLabel, so moving one
        // widget shifts everything anchored below it.
        final SpringLayout layout = new SpringLayout();
        layout.putConstraint(SpringLayout.EAST, usuarioTextField, 250, SpringLayout.WEST, corpoPanel);
        layout.putConstraint(SpringLayout.NORTH, salvarSenhaCheckBox, -1, SpringLayout.NORTH, senhaPasswordField);
        layout.putConstraint(SpringLayout.WEST, salvarSenhaCheckBox, 10, SpringLayout.EAST, senhaPasswordField);
        layout.putConstraint(SpringLayout.EAST, senhaPasswordField, 0, SpringLayout.EAST, usuarioTextField);
        layout.putConstraint(SpringLayout.WEST, usuarioTextField, 5, SpringLayout.EAST, usuarioLabel);
        layout.putConstraint(SpringLayout.NORTH, senhaLabel, 2, SpringLayout.NORTH, senhaPasswordField);
        layout.putConstraint(SpringLayout.WEST, senhaLabel, 0, SpringLayout.WEST, usuarioLabel);
        layout.putConstraint(SpringLayout.NORTH, comAutenticacaoRadioButton, 2, SpringLayout.SOUTH, semAutenticacaoRadioButton);
        layout.putConstraint(SpringLayout.NORTH, semAutenticacaoRadioButton, 5, SpringLayout.SOUTH, httpRadioButton);
        layout.putConstraint(SpringLayout.NORTH, usuarioLabel, 10, SpringLayout.SOUTH, comAutenticacaoRadioButton);
        layout.putConstraint(SpringLayout.NORTH, usuarioTextField, -2, SpringLayout.NORTH, usuarioLabel);
        layout.putConstraint(SpringLayout.NORTH, senhaPasswordField, 5, SpringLayout.SOUTH, usuarioTextField);
        layout.putConstraint(SpringLayout.WEST, senhaPasswordField, 0, SpringLayout.WEST, usuarioTextField);
        layout.putConstraint(SpringLayout.NORTH, alertaSenhaLabel, 5, SpringLayout.SOUTH, senhaPasswordField);
        layout.putConstraint(SpringLayout.WEST, alertaSenhaLabel, 0, SpringLayout.WEST, senhaPasswordField);
        layout.putConstraint(SpringLayout.NORTH, salvarButton, 10, SpringLayout.SOUTH, alertaSenhaLabel);
        layout.putConstraint(SpringLayout.WEST, portaLabel, 3, SpringLayout.WEST, httpRadioButton);
        layout.putConstraint(SpringLayout.EAST, httpRadioButton, -5, SpringLayout.WEST, socksRadioButton);
        layout.putConstraint(SpringLayout.WEST, portaTextField, 5, SpringLayout.EAST, portaLabel);
        layout.putConstraint(SpringLayout.EAST, portaTextField, -10, SpringLayout.EAST, corpoPanel);
        layout.putConstraint(SpringLayout.NORTH, httpRadioButton, 0, SpringLayout.NORTH, socksRadioButton);
        layout.putConstraint(SpringLayout.NORTH, socksRadioButton, 5, SpringLayout.SOUTH, portaTextField);
        layout.putConstraint(SpringLayout.EAST, socksRadioButton, -10, SpringLayout.EAST, corpoPanel);
        layout.putConstraint(SpringLayout.EAST, proxyTextField, -10, SpringLayout.WEST, portaLabel);
        layout.putConstraint(SpringLayout.NORTH, portaLabel, 5, SpringLayout.NORTH, comProxyRadioButton);
        layout.putConstraint(SpringLayout.NORTH, proxyTextField, 2, SpringLayout.NORTH, comProxyRadioButton);
        layout.putConstraint(SpringLayout.NORTH, portaTextField, 0, SpringLayout.NORTH, proxyTextField);
        layout.putConstraint(SpringLayout.WEST, proxyTextField, 5, SpringLayout.EAST, comProxyRadioButton);
        layout.putConstraint(SpringLayout.NORTH, comProxyRadioButton, 2, SpringLayout.SOUTH, semProxyRadioButton);
        layout.putConstraint(SpringLayout.NORTH, semProxyRadioButton, 10, SpringLayout.SOUTH, textoLabel);
        layout.putConstraint(SpringLayout.EAST, textoLabel, -10, SpringLayout.EAST, corpoPanel);
        layout.putConstraint(SpringLayout.WEST, salvarButton, 10, SpringLayout.WEST, corpoPanel);
        layout.putConstraint(SpringLayout.WEST, usuarioLabel, 31, SpringLayout.WEST, corpoPanel);
        layout.putConstraint(SpringLayout.WEST, comAutenticacaoRadioButton, 10, SpringLayout.WEST, corpoPanel);
        layout.putConstraint(SpringLayout.WEST, semAutenticacaoRadioButton, 10, SpringLayout.WEST, corpoPanel);
        layout.putConstraint(SpringLayout.WEST, comProxyRadioButton, 10, SpringLayout.WEST, corpoPanel);
        layout.putConstraint(SpringLayout.WEST, semProxyRadioButton, 10, SpringLayout.WEST, corpoPanel);
        layout.putConstraint(SpringLayout.NORTH, textoLabel, 11, SpringLayout.NORTH, corpoPanel);
        layout.putConstraint(SpringLayout.WEST, textoLabel, 10, SpringLayout.WEST, corpoPanel);
        corpoPanel.setLayout(layout);

        corpoPanel.add(textoLabel);
        corpoPanel.add(semProxyRadioButton);
        corpoPanel.add(comProxyRadioButton);
        corpoPanel.add(proxyTextField);
        corpoPanel.add(portaLabel);
        corpoPanel.add(portaTextField);
        corpoPanel.add(httpRadioButton);
        corpoPanel.add(socksRadioButton);
        corpoPanel.add(semAutenticacaoRadioButton);
        corpoPanel.add(comAutenticacaoRadioButton);
        corpoPanel.add(usuarioLabel);
        corpoPanel.add(usuarioTextField);
        corpoPanel.add(senhaLabel);
        corpoPanel.add(senhaPasswordField);
        corpoPanel.add(salvarSenhaCheckBox);
        corpoPanel.add(alertaSenhaLabel);
        corpoPanel.add(salvarButton);

        getContentPane().add(corpoPanel, BorderLayout.CENTER);
        // A fixed preferred size of 380 by 360 is given before pack(). setLocationRelativeTo(null)
        // then centres the window on screen.
        setPreferredSize(new Dimension(380, 360));
        pack();
        setLocationRelativeTo(null);
    }

    private void jRadioComProxyMouseClicked() {
        exibeProxy(true);
    }

    /**
     * Enables or disables the whole proxy block. The credential widgets follow only when Proxy
     * Autenticado is selected, so turning the proxy off greys them out and turning it on restores
     * them. With Sem Autenticação selected they are already disabled and stay so.
     */
    private void exibeProxy(final boolean mostra) {
        proxyTextField.setEnabled(mostra);
        portaLabel.setEnabled(mostra);
        portaTextField.setEnabled(mostra);
        httpRadioButton.setEnabled(mostra);
        socksRadioButton.setEnabled(mostra);
        semAutenticacaoRadioButton.setEnabled(mostra);
        comAutenticacaoRadioButton.setEnabled(mostra);
        if (comAutenticacaoRadioButton.isSelected()) {
            exibeAutentica(mostra);
        }
    }

    /**
     * Enables or disables the credential widgets. The save-password box is always unticked and the
     * password field always disabled here, so after any toggle the user must tick Salvar again
     * before typing a password. setSelected does not fire the checkbox's ActionListener, so
     * jCheckBoxSalvarMouseReleased does not run from here.
     */
    private void exibeAutentica(final boolean mostra) {
        usuarioLabel.setEnabled(mostra);
        senhaLabel.setEnabled(mostra);
        usuarioTextField.setEnabled(mostra);
        salvarSenhaCheckBox.setEnabled(mostra);
        if (salvarSenhaCheckBox.isSelected()) {
            salvarSenhaCheckBox.setSelected(false);
        }
        senhaPasswordField.setEnabled(false);
    }

    private void jRadioSemProxyMouseReleased() {
        exibeProxy(false);
    }

    /**
     * The isEnabled guards in this handler and the next ignore clicks while the proxy block is
     * switched off.
     */
    private void jRadioComAuthMouseReleased() {
        if (comAutenticacaoRadioButton.isEnabled()) {
            exibeAutentica(true);
        }
    }

    private void jRadioSemAuthMouseReleased() {
        if (semAutenticacaoRadioButton.isEnabled()) {
            exibeAutentica(false);
        }
    }

    /**
     * Settings are written first, then conexao is reset and set up, then the test runs. If
     * salvaConfig throws, for example on an unresolvable proxy host, the exception leaves this
     * listener, and neither the test nor the erase below runs.
     */
    private void jButtonSalvarMouseReleased() {
        log.info("Salvando configuração de proxy...");

        salvaConfig();

        log.info("Configuração de proxy salva com sucesso.");
        log.info("USAPROXY: {}", configurador.getConfig("USAPROXY"));
        log.info("PROXY: {}", configurador.getConfig("PROXY"));
        log.info("PROXYPORT: {}", configurador.getConfig("PROXYPORT"));
        log.info("PROXYTYPE: {}", configurador.getConfig("PROXYTYPE"));
        log.info("PROXYAUTH: {}", configurador.getConfig("PROXYAUTH"));
        log.info("PROXYUSER: {}", configurador.getConfig("PROXYUSER"));
        // Only the save flag and the password's length are logged, never its characters.
        log.info("Salva senha: {}", salvarSenhaCheckBox.isEnabled() && salvarSenhaCheckBox.isSelected());
        log.info("PROXYPASS: tamanho de {} caracteres", senhaPasswordField.getPassword().length);

        // Any exception from reset, setup or the test counts as a failed connection, the same as
        // testaConexao returning false.
        boolean conexaoFuncionou = false;
        try {
            conexao.reset();
            conexao.setup();
            conexaoFuncionou = testaConexao.testaConexao();
        } catch (final Exception e) {
            log.error("Erro ao testar conexão.", e);
        }

        if (!conexaoFuncionou) {

			final String msg = "Impossível conectar ao servidor de versão. "
					+ "Verifique sua configuração de rede, conexão com a internet ou configuração de proxy. "
					+ "Caso o problema persista, consulte o suporte de informática do seu setor e, por fim, "
					+ "o suporte do órgão requisitante do afastamento.";

            ViewUtil.showErrorDialog(msg);

            // Apaga a configuração salva, pois deu erro
            configurador.apagarConfigRede();
            // Returning here keeps the form open so the user can correct the settings and press
            // Salvar again.
            return;
        }

        // The window is hidden and released before control passes to the Starter.
        setVisible(false);
        dispose();
        starter.start();

    }

    /**
     * Ticking the box clears and enables the password field, and unticking clears and disables it.
     * A typed password is therefore discarded whenever the box is switched off.
     */
    private void jCheckBoxSalvarMouseReleased() {
        if (salvarSenhaCheckBox.isEnabled()) {
            if (salvarSenhaCheckBox.isSelected()) {
                senhaPasswordField.setText("");
                senhaPasswordField.setEnabled(true);
            } else {
                senhaPasswordField.setText("");
                senhaPasswordField.setEnabled(false);
            }
        }
    }

    /**
     * Writes the form into Configurador as string keys, with S/N flags. With a direct connection
     * only USAPROXY is written, and any earlier proxy keys are left as they were. Likewise,
     * PROXYUSER and PROXYPASS are left untouched when authentication is off.
     */
    private void salvaConfig() {
        if (semProxyRadioButton.isSelected()) {
            configurador.setConfig("USAPROXY", "N");
        } else {
            configurador.setConfig("USAPROXY", "S");

            // The host text is resolved and its numeric address is stored instead of the name. A
            // lookup failure becomes a NegocioException after USAPROXY=S is already set but before
            // any PROXY key is written.
            String proxy = proxyTextField.getText();
            try {
                proxy = InetAddress.getByName(proxy).getHostAddress();
            } catch (final Exception e) {
                throw new NegocioException("Endereço de proxy inválido.");
            }

            configurador.setConfig("PROXY", proxy);
            // The port text is stored exactly as typed.
            configurador.setConfig("PROXYPORT", portaTextField.getText());
            if (socksRadioButton.isSelected()) {
                configurador.setConfig("PROXYTYPE", "SOCKS");
            } else {
                configurador.setConfig("PROXYTYPE", "HTTP");
            }
            if (comAutenticacaoRadioButton.isSelected()) {
                configurador.setConfig("PROXYAUTH", "S");
                configurador.setConfig("PROXYUSER", usuarioTextField.getText());

                // The password is kept only if the box is both enabled and ticked. Otherwise
                // PROXYPASS is set to an empty string, which replaces any password saved earlier.
                boolean salvaSenha = false;
                if (salvarSenhaCheckBox.isEnabled() && salvarSenhaCheckBox.isSelected()) {
                    salvaSenha = true;
                }

                if (salvaSenha) {
                    // The password chars are turned into a String and stored as the result of
                    // Simetrica.encriptaSimples.
                    final String senha = new String(senhaPasswordField.getPassword());
                    configurador.setConfig("PROXYPASS", Simetrica.encriptaSimples(senha, "CHAVE_SIMETRICA_"));
                } else {
                    configurador.setConfig("PROXYPASS", "");
                }

            } else {
                configurador.setConfig("PROXYAUTH", "N");
            }
        }
    }

    public Starter getStarter() {
        return starter;
    }

    public void setStarter(final Starter starter) {
        this.starter = starter;
    }

}
