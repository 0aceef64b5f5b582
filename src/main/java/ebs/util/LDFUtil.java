/*
 * Reads, trims and writes a line-based game record: header tag lines such as [Event "..."]
 * followed by one record per position, [status,"pieces",W/B,white clock,black clock,move
 * number,move]. read turns the records into (index, move text, board) triples, filter cuts the
 * text after a chosen record, and pdn2ldf converts a PDN game into this form, with ldfLine
 * building each record. letter2Piece and ldfPosition map between piece letters and piece codes 1
 * to 4 in opposite directions, so text written by pdn2ldf reads back through read.
 */
package ebs.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org10x10.dam.game.AnnotatedMove;
import org10x10.dam.game.BoardState;
import org10x10.dam.game.Move;
import org10x10.dam.game.SetupMove;
import org10x10.dam.game.pdn.PDNGame;
import org10x10.dam.game.pdn.SimplePDNParser;

public class LDFUtil {
  /**
   * Five characters, the same width as a formatted move such as "32-28", so records without a move
   * keep their columns aligned.
   */
  static final String EMPTY_MOVE = "-----";
  static final String EMPTY_TIME = "0:00:00";

  /**
   * Scans the text line by line and returns one triple per record, in file order; header tags and
   * short lines add nothing. Only the position, the side to move and the move text reach the
   * result, so 0, S and N records are read alike. Returns null if reading fails.
   */
  public static List<Triple<Integer, ?, ? extends BoardState>> read(String ldfString) {
    List<Triple<Integer, ?, ? extends BoardState>> states = new ArrayList<Triple<Integer, ?, ? extends BoardState>>();
    try {
      StringReader reader = new StringReader(ldfString);
      BufferedReader input = new BufferedReader(reader);
      String line = input.readLine();
      int lineCount = 0;
      while (line != null) {
        line = line.replaceAll("[\\[\\]]", "");
        if (line.startsWith("Event")) {
          String event = value(line).trim();
          ignore(event);
        }
        else if (line.startsWith("Site")) {
          String site = value(line).trim();
          ignore(site);
        }
        else if (line.startsWith("Date")) {
          String date = value(line).trim();
          ignore(date);
        }
        else if (line.startsWith("Round")) {
          String round = value(line).trim();
          ignore(round);
        }
        else if (line.startsWith("TimeControl")) {
          String tc = line;
          ignore(tc);
        }
        else if (line.startsWith("WhiteClock")) {
          String whiteClock = line;
          ignore(whiteClock);
        }
        else if (line.startsWith("BlackClock")) {
          String blackClock = line;
          ignore(blackClock);
        }
        else if (line.startsWith("White")) {
          String white = value(line).trim();
          ignore(white);
        }
        else if (line.startsWith("Black")) {
          String black = value(line).trim();
          ignore(black);
        }
        else if (line.startsWith("Setup")) {
          String setup = line;
          ignore(setup);
        }
        else if (line.startsWith("Result")) {
          String result = line;
          ignore(result);
        }
        else {
          String[] entries = line.split(",");
          if (entries.length < 7) {
            ignore(line);
          }
          else {
            // <status> [L,"BoardState",W/B,wc,bc,#m,m]
            String stateInformation = entries[0];
            // The characters of the quoted position fill fields 1, 2, 3 and so on in order, so a
            // 50-character string covers the board; spaces and unknown letters become code 0.
            String position = value(entries[1]);
            boolean turn = entries[2].toLowerCase().equals("w");
            String whiteClock = entries[3];
            String blackClock = entries[4];
            String movenumber = entries[5];
            String move = entries[6];
            BoardState newstate = new BoardState(10, 10);
            for (int i = 0; i < position.length(); i++) {
              newstate.setPiece(i + 1, letter2Piece(position.charAt(i)));
            }
            newstate.setWhiteToMove(turn);
            // lineCount grows only here, so the first record gets index 0 however many header
            // lines come before it.
            states.add(new Triple<Integer, String, BoardState>(lineCount++, move, newstate));
          }
        }
        line = input.readLine();
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
    return states;
  }

  /**
   * Returns every line up to and including the record that read would number n; n == -1 returns
   * the input unchanged. For n = 0 the header, the blank line and the first record are copied
   * before the loop stops. A value below -1 never matches the count, so the whole text is copied;
   * text that ends early returns what was copied so far.
   */
  public static String filter(String ldfString, int n) {
    if (n == -1) {
      return ldfString;
    }
    StringBuilder result = new StringBuilder();
    try {
      StringReader reader = new StringReader(ldfString);
      BufferedReader input = new BufferedReader(reader);
      String line = input.readLine();
      int stateCount = 0;
      boolean headerCopied = false;

      while (stateCount != n + 1 || !headerCopied) {
        if (line == null) {
          break;
        }
        String hline = line.replaceAll("[\\[\\]]", "");
        if (hline.startsWith("Event")) {
          String event = value(hline).trim();
          ignore(event);
        }
        else if (hline.startsWith("Site")) {
          String site = value(hline).trim();
          ignore(site);
        }
        else if (hline.startsWith("Date")) {
          String date = value(hline).trim();
          ignore(date);
        }
        else if (hline.startsWith("Round")) {
          String round = value(hline).trim();
          ignore(round);
        }
        else if (hline.startsWith("TimeControl")) {
          String tc = hline;
          ignore(tc);
        }
        else if (hline.startsWith("WhiteClock")) {
          String whiteClock = hline;
          ignore(whiteClock);
        }
        else if (hline.startsWith("BlackClock")) {
          String blackClock = hline;
          ignore(blackClock);
        }
        else if (hline.startsWith("White")) {
          String white = value(hline).trim();
          ignore(white);
        }
        else if (hline.startsWith("Black")) {
          String black = value(hline).trim();
          ignore(black);
        }
        else if (hline.startsWith("Setup")) {
          String setup = hline;
          ignore(setup);
        }
        else if (hline.startsWith("Result")) {
          String resultTag = hline;
          ignore(resultTag);
        }
        else {
          // Any non-tag line, including the blank one after the header, ends the header; only
          // lines with seven or more fields add to the record count.
          headerCopied = true;
          String[] entries = hline.split(",");
          if (entries.length < 7) {
            ignore(line);
          }
          else {
            stateCount++;
          }
        }
        // The original line, brackets kept, is appended rather than the stripped copy, so the
        // output stays in the same format.
        result.append(line).append("\n");
        line = input.readLine();
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
    return result.toString();
  }

  private static boolean isWhitePiece(BoardState bs, int f) {
    return bs.getPiece(f) == 1 || bs.getPiece(f) == 3;
  }

  private static boolean isWhiteMove(BoardState state0, int f0, int f1, BoardState state1) {
    // If a White piece moves or a white piece is captured
    return isWhitePiece(state0, f0) || isWhitePiece(state1, f1);
  }

  private static void ignore(String line) {

  }

  /**
   * Returns the text between the first and last double quote, so Event "Open" gives Open. With
   * fewer than two quotes substring throws StringIndexOutOfBoundsException, which read and filter
   * do not catch.
   */
  private static String value(String line) {
    int i0 = line.indexOf('"');
    int i1 = line.lastIndexOf('"');
    return line.substring(i0 + 1, i1);
  }

  // Maps an LDF position letter to a piece code
  private static int letter2Piece(char letter) {
    // ldfPosition writes w, b, W and B, and x, X, o and O are accepted as alternatives; letter
    // case separates codes 1 and 2 from 3 and 4, and any other character, space included, gives 0.
    switch (letter) {
      case 'x':
      case 'b':
        return 2;
      case 'X':
      case 'B':
        return 4;
      case 'w':
      case 'o':
        return 1;
      case 'W':
      case 'O':
        return 3;
    }
    return 0;
  }

  /**
   * Writes six header tags and a blank line, then one record per board state: state 0 as a '0'
   * record without a move, and each later state i as an 'S' record for a setup move or an 'N'
   * record carrying move i-1. Pairing moves.get(i - 1) with state i assumes the state list is one
   * entry longer than the move list.
   */
  public static String pdn2ldf(String pdn) {
    PDNGame game = new SimplePDNParser().parsePDNGame(pdn);
    StringBuilder sb = new StringBuilder();
    sb.append(field("Event", game.getEvent()));
    sb.append(field("Site", game.getSite()));
    sb.append(field("Date", game.getDate()));
    sb.append(field("Round", game.getRound()));
    sb.append(field("White", game.getWhite()));
    sb.append(field("Black", game.getBlack()));
    sb.append('\n');

    List<Move> moves = game.getMoves();
    // Fully qualified because this package has its own PDNUtil with the same simple name.
    List<BoardState> states = org10x10.dam.game.PDNUtil.getBoardStates(game);
    BoardState bs = states.get(0);
    String whiteClock = game.getWhiteClock();
    String blackClock = game.getBlackClock();
    String line = initialSetupLine(bs, whiteClock, blackClock, 0);
    sb.append(line);
    for (int i = 1; i < states.size(); i++) {
      Move move = moves.get(i - 1);
      bs = states.get(i);

      // updateClocks (whiteClock, blackClock)
      if (move instanceof AnnotatedMove) {
        AnnotatedMove cMove = (AnnotatedMove) move;
        if (cMove.getAnnotation() != null) {
          // Clocks start from the game tags and carry forward; a clock annotation updates both,
          // index 0 for White and 1 for Black, and without one, or when parsing gives null, the
          // previous values stay.
          String[] clockTimes = org10x10.dam.game.PDNUtil.parseClockTag(cMove.getAnnotation());

          if (clockTimes != null) {
            whiteClock = clockTimes[0];
            blackClock = clockTimes[1];
          }
        }
      }
      if (move instanceof SetupMove) {
        line = setupLine(bs, whiteClock, blackClock, i);
      }
      else {
        line = positionLine(bs, move, whiteClock, blackClock, i);
      }
      sb.append(line);
    }
    return sb.toString();
  }

  /**
   * For example field("Event", "Open") gives [Event "Open"] and a newline; a null value is written
   * as the word null by string concatenation.
   */
  private static String field(String key, String value) {
    return "[" + key + " \"" + value + "\"]\n";
  }

  private static String initialSetupLine(BoardState bs, String whiteClock, String blackClock, int moveNumber) {
    return ldfLine('0', bs, whiteClock, blackClock, moveNumber, null);
  }

  private static String setupLine(BoardState bs, String whiteClock, String blackClock, int moveNumber) {
    return ldfLine('S', bs, whiteClock, blackClock, moveNumber, null);
  }

  private static String positionLine(BoardState bs, Move move, String whiteClock, String blackClock, int moveNumber) {
    return ldfLine('N', bs, whiteClock, blackClock, moveNumber, move);
  }

  /**
   * Three colon-separated parts are kept, two parts get ":00" appended, and null or any other
   * count gives 0:00:00. The widths pad with spaces, not zeros, so "1:5" becomes "1: 5:00".
   */
  private static String formatTime(String time) {
    //  must be of  </DD><HH><:MM><:SS>
    if (time == null) {
      return EMPTY_TIME;
    }
    String[] t = time.split(":");
    if (t.length == 3) {
      return String.format("%1s:%2s:%2s", (Object[]) t);
    }
    else if (t.length == 2) {
      return String.format("%1s:%2s:00", (Object[]) t);
    }
    else {
      return EMPTY_TIME;
    }
  }

  // huidige zet null is initial
  // <status> [L,"BoardState",W/B,wc,bc,#m,m]
  private static String ldfLine(char status, BoardState pos, String whiteClock, String blackClock, int moveNumber, Move move) {
    whiteClock = formatTime(whiteClock);
    blackClock = formatTime(blackClock);
    // The move number is right-aligned to width 3, so 7 becomes "  7"; moves use two-character
    // fields with x for captures, so 32 to 28 gives "32-28" and a capture from 5 to 14 gives "
    // 5x14".
    String n = String.format("%3d", moveNumber);
    String moveString = EMPTY_MOVE;
    if (move != null) {
      int b = move.getBeginField();
      int e = move.getEndField();
      char sep = move.isCapture() ? 'x' : '-';
      moveString = String.format("%2d%c%2d", b, sep, e);
    }
    StringBuilder sb = new StringBuilder();
    // A finished record looks like [N,"<50 piece letters>",B,0:00:00,0:00:00,  1,32-28], with the
    // side to move taken from the board after the move.
    sb.append("[").append(status).append(",\"");
    sb.append(ldfPosition(pos)).append("\",");
    sb.append(pos.isWhiteToMove() ? 'W' : 'B').append(',');
    sb.append(whiteClock).append(',');
    sb.append(blackClock).append(',');
    sb.append(n).append(',');
    sb.append(moveString).append("]").append('\n');
    return sb.toString();
  }

  /**
   * Always writes fields 1 to 50, one character each, so the result is 50 characters long; codes
   * outside 1 to 4 become a space, which letter2Piece reads back as 0.
   */
  private static String ldfPosition(BoardState pos) {
    StringBuilder sb = new StringBuilder();
    for (int f = 1; f <= 50; f++) {
      char piece;
      switch (pos.getPiece(f)) {
        case 1:
          piece = 'w';
          break;
        case 2:
          piece = 'b';
          break;
        case 3:
          piece = 'W';
          break;
        case 4:
          piece = 'B';
          break;
        default:
          piece = ' ';
      }
      sb.append(piece);
    }
    return sb.toString();
  }
}
