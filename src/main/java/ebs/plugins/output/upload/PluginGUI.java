/*
 * Lays out one grid row per setting, plus apply, discard and list buttons, and edits the LocalData
 * given to setData. showData copies that object and its FtpSettings into the fields, and store
 * copies the fields back. applyData stores into the remembered object itself, while isDirty stores
 * into new objects and compares them, leaving the settings untouched. write and listFiles go
 * through Util with the applied FtpSettings only, never with unapplied field values.
 */
package ebs.plugins.output.upload;

import ebs.ElectronicBoardServer;
import ebs.plugins.output.DataHandler;
import ebs.plugins.output.OutputPlugin;
import ebs.util.DataValidationHandler;
import ebs.util.vfs.FtpSettings;
import ebs.util.vfs.URIFactory;
import ebs.util.vfs.Util;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

/**
 * Settings tab of an upload plugin. The fields edit the remembered {@link LocalData} and its
 * {@link FtpSettings}; they are written into that object only by {@link #applyData()}.
 */
public class PluginGUI extends JPanel implements DataValidationHandler, DataHandler<LocalData> {

    private final UploadPlugin plugin;
    private final ResourceMap resources;
    private LocalData data;
    /**
     * The next free grid row; addRow advances it, and the constructor puts a filler below the last
     * row.
     */
    private int row;

    private final JComboBox<String> protocolBox;
    private final JTextField serverField = new JTextField(20);
    private final JTextField portField = new JTextField(5);
    private final JTextField userField = new JTextField(20);
    private final JPasswordField passwordField = new JPasswordField(20);
    private final JTextField folderField = new JTextField(20);
    private final JCheckBox passiveModeBox = new JCheckBox();
    private final JCheckBox userDirIsRootBox = new JCheckBox();
    private final JTextField templateField = new JTextField(20);
    private final JCheckBox activeBox = new JCheckBox();
    private final JCheckBox compressBox = new JCheckBox();
    private final JTextField threadsField = new JTextField(5);
    private final JTextField intervalField = new JTextField(5);
    private final JComboBox<OutputPlugin.UpdateType> updateTypeBox =
            new JComboBox<>(OutputPlugin.UpdateType.values());
    private final JLabel uriLabel = new JLabel();

    /**
     * Builds the tab. The plugin is only remembered: its fields are not yet set at this point.
     */
    public PluginGUI(UploadPlugin plugin) {
        super(new GridBagLayout());
        this.plugin = plugin;
        ApplicationContext context = Application.getInstance(ElectronicBoardServer.class).getContext();
        resources = context.getResourceMap(PluginGUI.class);
        ActionMap actions = context.getActionMap(PluginGUI.class, this);
        // The protocol choices are read from URIFactory once, when the tab is built.
        protocolBox = new JComboBox<>(URIFactory.getSingleton().getProtocols().toArray(new String[0]));

        addRow("protocolLabel.text", protocolBox);
        addRow("serverLabel.text", serverField);
        addRow("portLabel.text", portField);
        addRow("userLabel.text", userField);
        addRow("passwordLabel.text", passwordField);
        addRow("folderLabel.text", folderField);
        // A null key leaves column 0 empty, so checkboxes and buttons line up with the fields.
        addRow(null, withText(passiveModeBox, "passiveModeBox.text"));
        addRow(null, withText(userDirIsRootBox, "userDirIsRootBox.text"));
        addRow("templateLabel.text", templateField);
        addRow(null, withText(activeBox, "activeBox.text"));
        addRow(null, withText(compressBox, "compressBox.text"));
        addRow("threadsLabel.text", threadsField);
        addRow("intervalLabel.text", intervalField);
        addRow("updateTypeLabel.text", updateTypeBox);
        addRow("uriLabel.text", uriLabel);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        buttons.add(new JButton(actions.get("applyData")));
        buttons.add(new JButton(actions.get("discardData")));
        buttons.add(new JButton(actions.get("listFiles")));
        addRow(null, buttons);

        // The filler takes all extra height with weighty 1, which keeps the rows packed at the
        // top.
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridy = row;
        filler.weighty = 1;
        add(new JPanel(), filler);
    }

    private JCheckBox withText(JCheckBox box, String key) {
        box.setText(resources.getString(key));
        return box;
    }

    /** Adds a grid row: a label (none for a null key) and a component that takes the width. */
    private void addRow(String labelKey, JComponent component) {
        GridBagConstraints c = new GridBagConstraints();
        // Each row gets new constraints; only row carries over from call to call.
        c.gridy = row++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(2, 4, 2, 4);
        if (labelKey != null) {
            add(new JLabel(resources.getString(labelKey)), c);
        }
        c.gridx = 1;
        // Only column 1 gets horizontal weight, so labels stay narrow and components stretch.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(component, c);
    }

    /** Remembers the settings object and shows its values. */
    @Override
    public void setData(LocalData data) {
        this.data = data;
        showData();
    }

    @Override
    public LocalData getData() {
        return data;
    }

    /** Writes the fields into the remembered object, creating its FtpSettings when missing. */
    @Action
    @Override
    public void applyData() {
        // With no remembered object there is nothing to write into, and the fields are left as
        // they are.
        if (data == null) {
            return;
        }
        // store needs an object to write into, so the first apply creates the FtpSettings; until
        // then showData reads an empty one.
        if (data.getFtpSettings() == null) {
            data.setFtpSettings(new FtpSettings());
        }
        store(data, data.getFtpSettings());
        // Showing the stored values again makes the fields display what store kept: trimmed texts,
        // and an unparsable number replaced by the old value. The URI label also follows the new
        // settings.
        showData();
    }

    /** Shows the values of the remembered object again. */
    @Action
    @Override
    public void discardData() {
        if (data != null) {
            showData();
        }
    }

    @Override
    public boolean isDirty() {
        if (data == null) {
            return false;
        }
        // These are the settings showData displays: the applied ones, or a new empty FtpSettings
        // when none were applied.
        FtpSettings shown = settingsOf(data);
        FtpSettings ftp = new FtpSettings(shown);
        // The fields go into a new FtpSettings made from shown and into a new LocalData that
        // carries data's FtpSettings, so the check writes nothing into data.
        LocalData local = new LocalData();
        local.setFtpSettings(data.getFtpSettings());
        store(local, ftp);
        // Dirty when either object differs from what was shown or remembered. With no FtpSettings
        // applied, the fields are compared against a new FtpSettings.
        return !ftp.equals(shown) || !local.equals(data);
    }

    /**
     * Writes content to file in the folder of the applied settings.
     *
     * @return true on error, also when no FTP settings were applied
     */
    public boolean write(String content, String file, boolean compress, boolean force) {
        FtpSettings settings = data == null ? null : data.getFtpSettings();
        // When no settings are applied, the || returns true without building a Util; otherwise
        // writeString's result is returned as is.
        return settings == null || new Util(false).writeString(content, file, settings, compress, force);
    }

    /** Lists the files in the folder of the applied settings; Util reports errors itself. */
    @Action
    public void listFiles() {
        FtpSettings settings = data == null ? null : data.getFtpSettings();
        if (settings == null) {
            return;
        }
        List<String> files = new Util(true).listFiles(settings);
        // A null list means listing failed, and no dialog is shown.
        if (files != null) {
            JOptionPane.showMessageDialog(this, new JScrollPane(new JList<>(files.toArray(new String[0]))),
                    resources.getString("listFiles.title", plugin.getName()), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private static FtpSettings settingsOf(LocalData data) {
        // Lets showData and isDirty read settings before any were applied, without creating them
        // on data.
        return data.getFtpSettings() != null ? data.getFtpSettings() : new FtpSettings();
    }

    private void showData() {
        FtpSettings s = settingsOf(data);
        protocolBox.setSelectedItem(s.getProtocol());
        serverField.setText(s.getServer());
        portField.setText(s.getPort());
        userField.setText(s.getUserName());
        passwordField.setText(s.getPassword());
        folderField.setText(s.getFolder());
        passiveModeBox.setSelected(s.isPassiveMode());
        userDirIsRootBox.setSelected(s.getUserDirIsRoot());
        // data must be non-null here, since settingsOf and these reads dereference it; applyData
        // and discardData check for null before calling.
        templateField.setText(data.getFileNameTemplate());
        activeBox.setSelected(data.isActive());
        compressBox.setSelected(data.getCompressData());
        threadsField.setText(String.valueOf(data.getNumberOfUploadThreads()));
        intervalField.setText(String.valueOf(data.getUploadInterval()));
        updateTypeBox.setSelectedItem(data.getUpdateType());
        FtpSettings applied = data.getFtpSettings();
        // The URI follows the applied settings, not the edited fields, so it changes only on
        // applyData and stays empty until settings exist.
        uriLabel.setText(applied == null ? "" : applied.getFolderURI(false, true));
    }

    /**
     * Writes the fields into d and s. Empty texts become null; a non-number keeps the value of the
     * remembered object.
     */
    private void store(LocalData d, FtpSettings s) {
        s.setProtocol((String) protocolBox.getSelectedItem());
        s.setServer(text(serverField));
        s.setPort(text(portField));
        s.setUserName(text(userField));
        // The password is not trimmed, unlike the texts read by text; only an empty one becomes
        // null.
        String password = new String(passwordField.getPassword());
        s.setPassword(password.isEmpty() ? null : password);
        s.setFolder(text(folderField));
        s.setPassiveMode(passiveModeBox.isSelected());
        s.setUserDirIsRoot(userDirIsRootBox.isSelected());
        d.setFileNameTemplate(text(templateField));
        d.setActive(activeBox.isSelected());
        d.setCompressData(compressBox.isSelected());
        // The fallback always comes from the remembered object, even when d is the new object
        // built by isDirty. For example, "12a" keeps data's thread count.
        d.setNumberOfUploadThreads(parse(threadsField, data.getNumberOfUploadThreads()));
        d.setUploadInterval(parse(intervalField, data.getUploadInterval()));
        d.setUpdateType((OutputPlugin.UpdateType) updateTypeBox.getSelectedItem());
    }

    private static String text(JTextField field) {
        // Trimming first means a field holding only spaces also becomes null.
        String text = field.getText().trim();
        return text.isEmpty() ? null : text;
    }

    private static int parse(JTextField field, int old) {
        try {
            // parseInt also rejects an empty text and numbers outside the int range; both keep
            // old.
            return Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException e) {
            return old;
        }
    }
}
