/*
 * Abstract base for output plugins that hold FTP settings, built on DefaultOutputPlugin with a
 * PluginGUI and an upload LocalData as its settings. The base class loads and saves the settings,
 * and the overrides here keep the FTP password encrypted in the settings file but plain in memory.
 * start hands the settings to the GUI. The update hooks read the active flag, thread count,
 * interval and update type from those settings. constructFileName fills a file-name template from
 * the current round held by TournamentManager.
 */
package ebs.plugins.output.upload;

import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.output.DefaultOutputPlugin;
import ebs.plugins.output.OutputPlugin;
import ebs.tournament.Game;
import ebs.tournament.Round;
import ebs.tournament.TournamentManager;
import ebs.util.Encryption;
import ebs.util.vfs.FtpSettings;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ImageIcon;

/**
 * Plugin to upload files to an FTP server
 */
public abstract class UploadPlugin extends DefaultOutputPlugin<PluginGUI, ebs.plugins.output.upload.LocalData> {

    private PluginGUI gui;
    /**
     * Resource path, resolved relative to the concrete plugin class by getIcon.
     */
    String iconFile;
    /**
     * Passed to the upload LocalData when no saved settings exist.
     */
    String templateFile;
    
    private static final String DATE_FORMAT_NOW = "dd-MM-yyyy HH:mm:ss";

    /**
     * The GUI receives this plugin before templateFile is assigned. createDefaultLocalData reads
     * templateFile when it builds the default settings.
     */
    public UploadPlugin(String name, String file, String templateFile) {
        super(name,file);
        gui = new PluginGUI(this);
        this.templateFile = templateFile;
    }

    /**
     * Builds a new formatter on each call and formats the current time in the default time zone,
     * e.g. "05-03-2024 14:07:09" in the day-month-year, 24-hour pattern above.
     */
    private static String now() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(cal.getTime());
    }

    @Override
    public PluginGUI getGUI() {
        return gui;
    }

    public void setIcon(String file) {
        this.iconFile = file;
    }

    /**
     * Returns null when no icon path is set, and also when any Throwable occurs while looking up
     * the resource or building the icon.
     */
    @Override
    public ImageIcon getIcon() {
        ImageIcon result = null;
        try {
            if (iconFile != null) {
                URL url = this.getClass().getResource(iconFile);
                result = new ImageIcon(url);
            }
            return result;
        } catch (Throwable e) {
            return result;
        }
    }

    @Override
    public void start() {
        super.start();
        getGUI().setData(getLocalData());
    }

    @Override
    public ebs.plugins.output.upload.LocalData createDefaultLocalData() {
        return new ebs.plugins.output.upload.LocalData(templateFile);
    }

    /**
     * The base load may return null, which is passed on unchanged. Otherwise the stored password
     * is decrypted in place. Missing FTP settings or a null password are left as they are.
     */
    @Override
    protected ebs.plugins.output.upload.LocalData loadLocalDataFromFile(String settingsFileName) {
        ebs.plugins.output.upload.LocalData data = super.loadLocalDataFromFile(settingsFileName);
        if (data != null) {
            FtpSettings settings = data.getFtpSettings();
            Encryption e = new Encryption();
            String encPassword = settings != null ? settings.getPassword() : null;
            if (encPassword != null) {
                settings.setPassword(e.decrypt(encPassword));
            }
        }
        return data;
    }

    /**
     * The FTP password is encrypted while the base class writes the settings and is plain again
     * afterwards. A null password, or no FTP settings at all, is written as it is.
     */
    @Override
    protected void saveLocalDataToFile(String settingsFileName, ebs.plugins.output.upload.LocalData data) {
        FtpSettings settings = data.getFtpSettings();
        String password = settings != null ? settings.getPassword() : null;
        if (password != null) {
            settings.setPassword(new Encryption().encrypt(password));
            data.setFtpSettings(settings);
        }
        super.saveLocalDataToFile(settingsFileName, data);
        if (password != null) {
            settings.setPassword(password);
        }
    }

    /**
     * The game is numbered by its position in the current round's list using Game.equals, counting
     * from 1. For template "ROUND-GAMENR-BOARDID.pdn", board "B7", the second game and round "R3",
     * the result is "R3-2-B7.pdn". It throws if there is no current round or the game is not in
     * it.
     */
    public String constructFileName(String template, BocoBoard board, Game game) {
        Round round = TournamentManager.getSingleton().getTournament().getCurrentRound();
        if (round == null) {
            throw new IllegalStateException("no current round set");
        }
        int gameNr = round.getGames().indexOf(game);
        if (gameNr == -1) {
            throw new IllegalStateException("game not in current round " + game.getBoardIdentifier());
        }
        String boardId = board.getId();
        // Placeholders and values are taken literally. Replacements run in order, so text inserted
        // earlier can be matched by a later placeholder.
        String result = template.replace("BOARDID", boardId);
        result = result.replace("GAMENR", "" + (gameNr + 1));
        result = result.replace("ROUND", round.getName());
        return result;
    }

    /**
     * The plugin is enabled exactly when its settings are marked active.
     */
    @Override
    public boolean isEnabled() {
        return getLocalData().isActive();
    }
    
    @Override
    public int getNumberOfUpdateThreads() {
        // Zero or negative counts become 1, so at least one update thread is always asked for. For
        // example, 0 gives 1 and 4 stays 4.
        int n = getLocalData().getNumberOfUploadThreads();
        return n < 1 ? 1 : n;
    }

    @Override
    public int getPreferredUpdateTime() {
        // Clamped like the thread count: values below 1 become 1.
        int n = getLocalData().getUploadInterval();
        return n < 1 ? 1 : n;
    }

    @Override
    public OutputPlugin.UpdateType getUpdateType() {
        return getLocalData().getUpdateType();
    }

}
