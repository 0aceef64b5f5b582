package ebs.plugins.input.dgt.boco;

import static ebs.plugins.input.dgt.boco.DGTSequenceUtil.computeLastStartPositionPrefix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ebs.plugins.input.dgt.message.DGTMessage;
import ebs.plugins.input.dgt.message.DGTSequenceMessage;

import org.junit.jupiter.api.Test;

public class SequenceRulesTest {

    /** Sequence pair for field f: r = 51-f gives '0'.., 'A'.., 'a'... */
    public static String ev(int f, char piece) {
        int r = 51 - f;
        return "" + (char) (r <= 10 ? '0' + r - 1 : r <= 36 ? 'A' + r - 11 : 'a' + r - 37) + piece;
    }

    /** Men put one by one on an empty board: top on 1-20, bottom on 31-50. */
    public static String setup(char top, char bottom) {
        StringBuilder s = new StringBuilder("@0:");
        for (int f = 1; f <= 50; f++) {
            s.append(f <= 20 ? ev(f, top) : f > 30 ? ev(f, bottom) : "");
        }
        return s.toString();
    }

    @Test
    void lastStartPositionPrefixEndsAtTheLastBeginOrTurnedBeginPosition() throws Exception {
        String begin = setup('B', 'P');
        String moved = begin + ev(32, '_') + ev(28, 'P');
        assertEquals(begin, computeLastStartPositionPrefix(moved));
        String takenBack = moved + ev(28, '_') + ev(32, 'P');
        assertEquals(takenBack, computeLastStartPositionPrefix(takenBack + ev(31, '_') + ev(27, 'P')));
        String turned = setup('P', 'B');
        assertEquals(turned, computeLastStartPositionPrefix(turned + ev(19, '_') + ev(23, 'P')));
        assertNull(computeLastStartPositionPrefix("@0:" + ev(32, 'P') + ev(19, 'B')));
    }

    @Test
    void beginHeaderCountsAsAStartPosition() throws Exception {
        assertEquals("@1:", computeLastStartPositionPrefix("@1:" + ev(32, '_') + ev(28, 'P')));
    }

    @Test
    void illFormedSequencesAreRejected() {
        for (String bad : new String[] {null, "", "1:I_", "@1:I", "@1:IX"}) {
            assertThrows(IllFormedSequenceException.class, () -> computeLastStartPositionPrefix(bad), bad);
        }
        assertThrows(IllFormedSequenceException.class, () -> DGTSequenceUtil.endPositionAsCharArray("@1:I"));
    }

    @Test
    void endPositionCharsStartFromTheHeaderPosition() throws Exception {
        String begin = "B".repeat(20) + "_".repeat(10) + "P".repeat(20);
        assertEquals(begin, new String(DGTSequenceUtil.endPositionAsCharArray("@1:")));
        char[] moved = begin.toCharArray();
        moved[31] = '_';
        moved[27] = 'P';
        assertEquals(new String(moved),
            new String(DGTSequenceUtil.endPositionAsCharArray("@1:" + ev(32, '_') + ev(28, 'P'))));
        assertEquals("_".repeat(50), new String(DGTSequenceUtil.endPositionAsCharArray("@0:")));
    }

    @Test
    void onlyTheNewestMessageOfABoardIsItsLastOne() {
        BocoBoard board = new BocoBoard(null, "serials");
        DGTMessage first = new DGTSequenceMessage(board, "sequence", "@1:");
        DGTMessage newest = new DGTSequenceMessage(board, "sequence", "@1:" + ev(32, '_'));
        assertFalse(first.isLastSequenceMessage());
        assertTrue(newest.isLastSequenceMessage());
    }
}
