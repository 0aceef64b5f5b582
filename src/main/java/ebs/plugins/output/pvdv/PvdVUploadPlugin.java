/*
 * Writes a game's current state as a text file for upload. The game's PDN is converted to LDF
 * records and trimmed to the last move index. The records are walked to build a numbered move list
 * and to take the final board. The output is a name line, then a line holding a digit-coded board,
 * two clock fields, clock flags and a result code, then the moves. It goes to the GUI writer under
 * a file name built from the template, with upload start and stop reported to the OutputManager's
 * view and failures logged rather than thrown.
 */
package ebs.plugins.output.pvdv;

import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.output.OutputManager;
import ebs.plugins.output.upload.UploadPlugin;
import ebs.tournament.Game;
import ebs.tournament.Player;
import ebs.util.LDFUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PvdVUploadPlugin extends UploadPlugin {
	/**
	 * Turns the Game result constants into three-character codes; a result missing from this map
	 * falls back in updateGame to blanks or to the raw result padded or cut to three characters.
	 */
	private Map<String, String> resultMap = new HashMap<String, String>();
	
	
	public PvdVUploadPlugin() {
		super("Tournament client", "tournamentclient.xml", "ROUND/GAMENR.pos");
		setIcon(null);
		resultMap.put(Game.BLACKDRAW, "1-+");
		resultMap.put(Game.WHITEDRAW, "+-1");
		resultMap.put(Game.DRAW, "1-1");
		resultMap.put(Game.WHITEWINS, "2-0");
		resultMap.put(Game.BLACKWINS, "0-2");
		resultMap.put(Game.UNKNOWNRESULT, "   ");
	}
	
	/**
	 * Matches one bracketed record; since '.' stops at line breaks, each match runs from a '[' to
	 * the last ']' on that line.
	 */
	Pattern linePattern = Pattern.compile("\\[.,.*\\]");
	
	public void updateGame(BocoBoard bocoBoard, Game g) {
		// An inactive plugin or a bad file name returns before onStartUpload, so no start or stop
		// event is sent.
		if (!getLocalData().isActive()) return;

		boolean error = false;
		String template = getLocalData().getFileNameTemplate();
		String file = null;
		try {
			file = constructFileName(template, bocoBoard, g);
		}
		catch (IllegalStateException e) {
			Logger.getLogger(getName()).log(Level.WARNING, e.getMessage());
			return;
		}
		
		OutputManager.getSingleton().getView().onStartUpload(this, file);

		String lastLine = null;
		try {
			String str = g.getPDNString();
			str = LDFUtil.pdn2ldf(str);
			int max = g.getLastMoveIndex();
			str = LDFUtil.filter(str, max);
			
			Matcher m = linePattern.matcher(str);
			StringBuilder moves = new StringBuilder();
			boolean lastMovePrintedIsWhite = false;
			int halfMoveCount = 0;
			boolean firstLine = true;
			while (m.find()) {
				lastLine = m.group();
				//record,move nr,color,long move,flags,comment
				//[S,-1,B,     ,b0000000000b0000000bB00000B000000,    ,    ,,  ,                             ,0000000000000000,                                ,                                ,          ,          ,        ,        ,  ,  ]
				//[S,0,B,xh5,b1000000b00w0000w0bW00000w000b000B,pr45x350pr39-24pr45x350,s;1240;s;1597;s;;s;;p;0.9;p;0.9;p;;p;;u;;u;;x;;x;;t;;t;;p91;,s;1194;s;1432;s;;s;;p;0.5;p;1.2;p;;p;;u;;u;;x;;x;;t;;t;;p;,60.0,57.0,  // board position and active color
				boolean isSetup = lastLine.charAt(1) == 'S';
				int n = lastLine.length();
				// n-1 is the closing ']', so this takes the five characters just before it.
				String move = lastLine.substring(n-6, n-1);
				boolean isBlackMove = lastLine.charAt(56) == 'W'; // White to move, so this line's move was black's
				boolean isWhiteMove = !isBlackMove;
				
				// A setup record breaks the strict white/black alternation, so a "-----"
				// placeholder is printed for the missing colour to keep numbering and line breaks
				// in step.
				if (isSetup) {
					if (isWhiteMove) {
						if (lastMovePrintedIsWhite) {
							addMove(moves, "-----", false, halfMoveCount++);
							lastMovePrintedIsWhite = false;
						}
					}
					else {
						if (!lastMovePrintedIsWhite) {
							addMove(moves, "-----", true, halfMoveCount++);
							lastMovePrintedIsWhite = true;
						}
					}
				}
				// The first record holds the start position, so its move field is never printed.
				if (!firstLine) {
					addMove(moves, move, isWhiteMove, halfMoveCount++);
					lastMovePrintedIsWhite = isWhiteMove;
				}
				firstLine = false;
			}

			if (lastLine != null) {
				// Characters 4 to 53 are the 50 squares of the record nearest the end of the
				// filtered string.
				String board = lastLine.substring(4, 54);
				// Map squares to digits: empty=0, w=1, b=2, W=3, B=4
				board = board.replaceAll(" ", "0");
				board = board.replaceAll("w", "1");
				board = board.replaceAll("b", "2");
				board = board.replaceAll("W", "3");
				board = board.replaceAll("B", "4");			
				
				StringBuilder s = new StringBuilder();
				
				// Player names
				Player whitePlayer = g.getWhitePlayer();
				String white = alignLeft(whitePlayer != null ? whitePlayer.getName() : "", 25);
				Player blackPlayer = g.getBlackPlayer();
				String black = alignLeft(blackPlayer != null ? blackPlayer.getName() : "", 25);
				s.append("G "+white+black+"\r\n");
				s.append(board);

				//clockwhite, clockblack: h:mm.ss
				//clockstate:
				//none
				//whiterunning
				//blackrunning
				//stopped
				String whiteClock = bocoBoard.get("clockwhite");
				// The default strips down to five spaces, so a missing clock still yields a
				// five-character field.
				if (whiteClock == null) whiteClock = " :  .  ";
				String blackClock = bocoBoard.get("clockblack");
				if (blackClock == null) blackClock = " :  .  ";

				// Strip the ":" and "."
				whiteClock = whiteClock.replaceAll(":", "").replaceAll("\\.", "");
				blackClock = blackClock.replaceAll(":", "").replaceAll("\\.", "");				
				// For "1:23.45" stripping gives "12345"; a value that strips to fewer than five
				// characters makes substring throw, which the catch turns into error.
				whiteClock = whiteClock.substring(0, 5); // Keep the first five digits
				blackClock = blackClock.substring(0, 5); // Keep the first five digits

				// Clock positions				
				boolean regular = g.getClockPosition().equals(Game.REGULAR);
				s.append(regular ? whiteClock : blackClock);
				s.append(regular ? blackClock : whiteClock);
				
				// Some flags
				boolean clockPresent = !bocoBoard.get("clockstate").equals("none");
				boolean clockRunning = clockPresent && !bocoBoard.get("clockstate").equals("stopped");
				boolean whiteFlagDown = false;
				boolean blackFlagDown = false;
				boolean whiteClockRunning = bocoBoard.get("clockstate").equals("whiterunning");
				boolean blackClockRunning = bocoBoard.get("clockstate").equals("blackrunning");
				// With a swapped clock position the running-side flags are swapped as well as the
				// two clock fields.
				if (!regular) {
					boolean swap = whiteClockRunning;
					whiteClockRunning = blackClockRunning;
					blackClockRunning = swap;
				}
				boolean lowBattery = !bocoBoard.get("clockbattery").equals("ok");
				s.append(clockPresent    ? 1 : 0);
				s.append(clockRunning    ? 1 : 0);
				s.append(whiteFlagDown   ? 1 : 0);
				s.append(blackFlagDown   ? 1 : 0);
				s.append(whiteClockRunning ? 1 : 0);
				s.append(blackClockRunning ? 1 : 0);
				s.append(lowBattery      ? 1 : 0);
				s.append("000N");
				String result = resultMap.get(g.getResult());
				if (result == null) {
					if (g.getResult() == null) {
						result = "   ";
					}
					else {
						result = alignLeft(g.getResult(), 3);
					}
				}
				s.append(result);
				s.append("\r\n");
				s.append(moves.toString());
				
				// write returns true on failure, and that flag reaches onStopUpload in the finally
				// block.
				error = getGUI().write(s.toString(), file, getLocalData().getCompressData(), true);
			}
		} 
		catch (Exception ex) {
			error = true;
			Logger.getLogger(getName()).log(Level.SEVERE, lastLine, ex);
		}
		finally {
			OutputManager.getSingleton().getView().onStopUpload(this, file, error);
		}
	}

	private String alignLeft(String text, int width) {
		// Pads with spaces on the right, then cuts: alignLeft("abcd", 3) gives "abc" and
		// alignLeft("ab", 3) gives "ab ".
		return String.format("%-"+width+"s", text).substring(0, width);
	}

	private String alignRight(String text, int width) {
		// Pads on the left, so alignRight("7", 3) gives "  7"; longer text is cut to the width.
		return String.format("%" + width + "s", text).substring(0, width);
	}

	private void addMove(StringBuilder moves, String move, boolean isWhiteMove, int halfMoveCount) {
		if (isWhiteMove) {
			// halfMoveCount counts half-moves printed, placeholders included, so 0 gives "  1." and 2
			// gives "  2.".
			int moveCount = halfMoveCount / 2 + 1;
			// Only a white move starts a numbered pair, so a black move is appended after the
			// number already printed.
			moves.append(alignRight(moveCount+"", 3)).append('.');
		}
		moves.append(' ').append(move);
		if (!isWhiteMove) {  // Line break only after a black move
			moves.append("\r\n");
		}
	}
}
