/*
 * Builds a modal dialog whose texts all come from the AboutBox resource map of the running
 * ElectronicBoardServer application. Its single button gets its action from the framework's action
 * map for this dialog, which binds it to closeAboutBox, and closeAboutBox disposes the dialog.
 */
package ebs;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The about dialog: the application's name, version and description from the resources.
 */
public class AboutBox extends JDialog {

    public AboutBox(JFrame parent) {
        // Passing true makes the dialog modal, so it blocks input to the parent frame until
        // closeAboutBox disposes it.
        super(parent, true);
        ResourceMap resourceMap = Application.getInstance(ElectronicBoardServer.class).getContext().getResourceMap(AboutBox.class);
        setName("aboutBox");
        setTitle(resourceMap.getString("title"));
        // Zero rows and one column let the grid grow by one row per label, with 4 pixels between
        // rows.
        JPanel info = new JPanel(new GridLayout(0, 1, 4, 4));
        info.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        info.add(new JLabel(resourceMap.getString("Application.name")));
        info.add(new JLabel(resourceMap.getString("versionLabel.text") + " " + resourceMap.getString("Application.version")));
        info.add(new JLabel(resourceMap.getString("Application.description")));
        JButton closeButton = new JButton(Application.getInstance(ElectronicBoardServer.class).getContext().getActionMap(AboutBox.class, this).get("closeAboutBox"));
        // As the default button it is pressed by Enter, so Enter closes the dialog.
        getRootPane().setDefaultButton(closeButton);
        add(info, BorderLayout.CENTER);
        add(closeButton, BorderLayout.SOUTH);
        pack();
    }

    @Action
    public void closeAboutBox() {
        dispose();
    }
}
