package ebs.plugins.input.dgt.movereconstructor.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ebs.plugins.input.dgt.ExternalLibrary;
import ebs.plugins.input.dgt.boco.BocoBoard;
import ebs.plugins.input.dgt.movereconstructor.LibraryWrapper;
import ebs.util.LDFUtil;
import ebs.util.PDNUtil;
import ebs.util.Triple;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.junit.jupiter.api.Test;
import org10x10.dam.game.BoardState;

class ReconstructionRulesTest {

    @Test
    void reconstructionIsNeededForANewSequenceOrAnIncompleteRun() {
        BocoBoard board = new BocoBoard(null, "1");
        ReconstructionCommand cmd = new ReconstructionCommand(null, board);
        cmd.setCompleted(true);
        assertFalse(cmd.isReconstructionNeeded(), "no prefix, no sequence");
        cmd.setCompleted(false);
        assertTrue(cmd.isReconstructionNeeded(), "last run incomplete");

        cmd.setCompleted(true);
        board.put(BocoBoard.SEQUENCE, "@1:");
        cmd.lastReconstructionTime = board.getLastSequenceTime() + 1;
        assertFalse(cmd.isReconstructionNeeded(), "nothing new since the last run");
        cmd.lastReconstructionTime = board.getLastSequenceTime() - 1;
        assertTrue(cmd.isReconstructionNeeded(), "a sequence after the last run");
    }

    @Test
    void reconstructedPdnReadsAsTheSamePositionsAsItsLdf() {
        String pdn = "[Event \"open\"]\n[White \"Anna\"]\n[Black \"Bert\"]\n[Result \"*\"]\n"
            + "1. 32-28 {%clock w1:29:58 b1:30:00}\n"
            + "1... 19-23 {%clock w1:29:58 b1:29:57}\n"
            + "2. 28x19 {%clock w1:29:55 b1:29:57}\n";
        List<Triple<Integer, String, ? extends BoardState>> read = PDNUtil.read(pdn);
        String ldf = LDFUtil.pdn2ldf(pdn);
        List<Triple<Integer, ?, ? extends BoardState>> ldfRead = LDFUtil.read(ldf);

        assertEquals(List.of("-", "32-28", "19-23", "28x19"), read.stream().map(Triple::getSecond).toList());
        assertEquals(List.of("-----", "32-28", "19-23", "28x19"), ldfRead.stream().map(Triple::getSecond).toList());
        for (int i = 0; i < read.size(); i++) {
            assertEquals(read.get(i).getThird(), ldfRead.get(i).getThird(), "position " + i);
        }
        BoardState last = read.get(3).getThird();
        assertEquals(List.of(1, 0, 0), List.of(last.getPiece(19), last.getPiece(23), last.getPiece(28)));
        assertTrue(ldf.contains("[White \"Anna\"]"), ldf);
        assertTrue(ldf.endsWith(",B,1:29:55,1:29:57,  3,28x19]\n"), ldf);
    }

    @Test
    void aMissingLibraryIsReportedUnavailable() throws Exception {
        // loads the wrapper and its library interface afresh where no libboco can be found
        URL classes = LibraryWrapper.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader noLibrary = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.equals(LibraryWrapper.class.getName()) || name.equals(ExternalLibrary.class.getName())) {
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> c = findLoadedClass(name);
                        return c != null ? c : findClass(name);
                    }
                }
                return super.loadClass(name, resolve);
            }

            @Override
            public URL getResource(String name) {
                return name.contains("boco") ? null : super.getResource(name);
            }
        };
        Class<?> wrapper = noLibrary.loadClass(LibraryWrapper.class.getName());
        assertFalse((Boolean) wrapper.getMethod("isExternalLibraryAvailable").invoke(null));
        assertTrue(LibraryWrapper.isExternalLibraryAvailable());
    }
}
