/*
 * Main window that lists the cases and opens or deletes the selected one. Spring builds it as a
 * prototype and calls initComponents once the four fields are injected, so the layout can already
 * read the Configurador. Opening and deleting both close the current database first and then store
 * the chosen case in the shared Context before the connection manager or the Controlador is
 * called.
 */
package br.mp.mpf.pgr.client.ui;

import br.mp.mpf.pgr.client.Configurador;
import br.mp.mpf.pgr.client.Context;
import br.mp.mpf.pgr.client.Controlador;
import br.mp.mpf.pgr.client.jdbc.ConnectionManager;
import br.mp.mpf.pgr.util.ViewUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Janela principal: os casos da pasta de dados, que podem ser abertos ou apagados.
 */
@Component
@Scope("prototype")
public class frmPrincipal extends IconFrame {

    private static final long serialVersionUID = 1L;

    @Inject
    private Configurador configurador;

    @Inject
    private Controlador controlador;

    @Inject
    private Context context;

    @Inject
    private ConnectionManager connectionManager;

    /**
     * Filled from Configurador.getListaCasos by listarCasos; its selected value is the case number
     * that both buttons act on.
     */
    private JList<String> casosList = new JList<String>();

    @PostConstruct
    public void initComponents() {
        // Closing this window ends the whole program, not just the frame.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle(getTitulo());

        // The environment label is added only when the Configurador gives a text; otherwise the
        // north area stays empty.
        if (configurador.getTextoAmbiente() != null) {
            getContentPane().add(new JLabel(configurador.getTextoAmbiente()), BorderLayout.NORTH);
        }
        getContentPane().add(new JScrollPane(casosList), BorderLayout.CENTER);

        JButton abrirButton = new JButton("Abrir caso");
        abrirButton.addActionListener(e -> abrirCaso());
        JButton apagarButton = new JButton("Apagar caso");
        apagarButton.addActionListener(e -> apagarCaso());
        JPanel botoesPanel = new JPanel();
        botoesPanel.add(abrirButton);
        botoesPanel.add(apagarButton);
        getContentPane().add(botoesPanel, BorderLayout.SOUTH);

        listarCasos();
        // The fixed 420 by 320 preferred size is what pack applies, whatever the list holds.
        setPreferredSize(new Dimension(420, 320));
        pack();
        setLocationRelativeTo(null);
    }

    private String getTitulo() {
        return configurador.getNomePrograma() + " - versão " + configurador.getVersao();
    }

    private void listarCasos() {
        // Replaces the whole list content, and any previous selection is lost with it.
        casosList.setListData(configurador.getListaCasos().toArray(new String[0]));
    }

    /**
     * Abre o banco de dados do caso selecionado, fechando o que estiver aberto.
     */
    private void abrirCaso() {
        String caso = casosList.getSelectedValue();
        // With nothing selected the button does nothing.
        if (caso == null) {
            return;
        }
        // Closing first and then changing the case number means the following get() connects to
        // the newly chosen case instead of the one already open; the title then shows that case.
        connectionManager.desconectar();
        context.setNumeroCaso(caso);
        connectionManager.get();
        setTitle(getTitulo() + " - caso " + caso);
    }

    /**
     * O banco de dados é fechado antes de a pasta do caso ser apagada.
     */
    private void apagarCaso() {
        String caso = casosList.getSelectedValue();
        // The short-circuit shows the confirmation only when a case is selected; a No answer
        // leaves everything untouched.
        if (caso == null || !ViewUtil.showSimNaoDialog("Apagar o caso " + caso + " e todos os seus arquivos?", "Apagar caso")) {
            return;
        }
        connectionManager.desconectar();
        // apagarCaso takes no argument, so the case to delete is passed through the Context set
        // here.
        context.setNumeroCaso(caso);
        controlador.apagarCaso();
        // No case stays open after deleting, so the title drops the case part and the list is
        // reloaded without it.
        setTitle(getTitulo());
        listarCasos();
    }
}
