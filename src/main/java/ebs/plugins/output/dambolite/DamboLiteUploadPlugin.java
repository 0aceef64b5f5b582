/*
 * Uploads a game's PDN text to the dambolite output whenever the board updates. updateGame builds
 * the file name from the template and, when an earlier move is being viewed, trims the PDN to that
 * move. For an unfinished game shown at its latest move, it refreshes the last clock tag from the
 * board clocks. The text is written through the GUI between start and stop notifications to the
 * output view, and failures are logged rather than thrown.
 */
package ebs.plugins.output.dambolite;

import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.output.OutputManager;
import ebs.plugins.output.upload.LocalData;
import ebs.plugins.output.upload.UploadPlugin;
import ebs.tournament.Game;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org10x10.dam.game.PDNUtil;

public class DamboLiteUploadPlugin extends UploadPlugin {
    private static final Logger logger = Logger.getLogger(DamboLiteUploadPlugin.class.getName());

    public DamboLiteUploadPlugin() {
        super("dambolite", "dambolite2.xml", "ROUND/GAMENR.pdn");
        setIcon(null);
    }

    @Override
    public void updateGame(BocoBoard board, Game game) {
        LocalData data = getLocalData();
        if (!data.isActive()) return;

        try {
            logger.fine("dambolite upload: start");
            String fileName = constructFileName(data.getFileNameTemplate(), board, game);

            // if viewing history move, truncate game & clock tags.
            String pdnString = game.getPDNString();
            // A value of -1 means the latest move is shown, so no trimming happens.
            int last = game.getLastMoveIndex();
            if (last != -1) {
                pdnString = truncatePDN(pdnString, last);
            }

            String clockWhite = board.get("clockwhite");
            String clockBlack = board.get("clockblack");

            // Only an unfinished game shown live gets new clocks, so finished or historic views
            // keep their recorded clock tag.
            if (game.getResult().equals(Game.UNKNOWNRESULT)) {
                if (last == -1) {
                    // update clock tag
                    if (game.getClockPosition().equals(Game.REGULAR)) { // regular
                        pdnString = PDNUtil.updateLastClockTag(pdnString, clockWhite, clockBlack);
                    } else {
                        // When the clock position is not regular, the two board clocks are passed
                        // in swapped order.
                        pdnString = PDNUtil.updateLastClockTag(pdnString, clockBlack, clockWhite);
                    }
                }
            }

            // Starts as true so the stop notification reports a failure if write throws before
            // returning.
            boolean error = true;
            try {
                OutputManager.getSingleton().getView().onStartUpload(this, fileName);
                error = getGUI().write(pdnString, fileName, data.getCompressData(), true);
            } finally {
                OutputManager.getSingleton().getView().onStopUpload(this, fileName, error);
            }
        } catch (IllegalStateException ex) {
            Logger.getLogger(getName()).log(Level.WARNING, ex.getMessage());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "update game error: {0}", ex.getMessage() != null ? ex.getMessage() : ex.toString());
        } finally {
            logger.fine("dambolite plugin upload: stop");
        }
    }

    /**
     * split the pdn string by newlines and rebuild it from the header lines plus lastmove further lines.
     * @param src is a PDN string
     * @param lastmove is the ply number to truncate to.
     * @return a truncated (like outdated snapshot) of the pdn string
     */
    private String truncatePDN(String src, int lastmove) {
        Pattern p = Pattern.compile("^\\[", Pattern.MULTILINE);
        Matcher m = p.matcher(src);
        int noHeaders = 0;
        // Counts every line starting with "[" as a header.
        while (m.find()) {
            noHeaders++;
        }
        String[] splitPdnString = src.split("\n");
        StringBuilder builder = new StringBuilder();
        // Keeps the header lines plus lastmove lines after them, for example 5 headers and
        // lastmove 3 keep the first 8 lines.
        for (int i = 0; i < noHeaders + lastmove; i++) {
            builder.append(splitPdnString[i]).append('\n');
        }
        return builder.toString();
    }
}
