/*
 * Checks the running program's main window through its Swing components: the top tabs at start,
 * log records reaching the log area, View-menu check items hiding and restoring tabs in place, the
 * start-round confirmation text, and the thread the memory panel refreshes on. All tests share the
 * one program TestApp starts, so components are read and changed only through TestApp.onEdt. Tests
 * that change the window or the tournament put them back.
 */
package ebs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class ViewTest {

    private static List<String> titles(JTabbedPane pane) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pane.getTabCount(); i++) {
            titles.add(pane.getTitleAt(i));
        }
        return titles;
    }

    /**
     * The first child of the view's component is taken to be the top tab pane; the cast fails if
     * that layout changes.
     */
    private static JTabbedPane topPane(View view) {
        return (JTabbedPane) view.getComponent().getComponent(0);
    }

    @Test
    void startShowsTheFiveTabsWithTheLogHidden() throws Exception {
        View view = TestApp.start();
        List<String> titles = TestApp.onEdt(() -> titles(topPane(view)));
        // The log tab is not among the five, since it starts hidden.
        assertEquals(List.of("inputs", "outputs", "<html>live<br>round", "<html>round<br>editor", "<html>upload<br>monitor"), titles);
        assertEquals("boco server", TestApp.onEdt(() -> ((JTabbedPane) topPane(view).getComponentAt(0)).getTitleAt(0)));
        assertEquals(2, TestApp.onEdt(() -> ((JTabbedPane) topPane(view).getComponentAt(1)).getTabCount()));
    }

    @Test
    void logRecordsReachTheLogArea() throws Exception {
        View view = TestApp.start();
        Logger.getLogger("EBS").info("a line for the log tab");
        // Queues an empty task so that anything the log handler queued on the event thread has run
        // before the text is read.
        TestApp.onEdt(() -> null);
        assertTrue(TestApp.onEdt(() -> view.getLogArea().getText()).contains("INFO: a line for the log tab"));
        TestApp.onEdt(() -> { view.clearLogWindow(); return null; });
        assertEquals("", TestApp.onEdt(() -> view.getLogArea().getText()));
    }

    /** Clicks the View menu items whose title is given, or, with null, every item checked otherwise than at start. */
    private static void click(View view, String title) throws Exception {
        java.lang.reflect.Field field = View.class.getDeclaredField("viewMenu");
        field.setAccessible(true);
        JMenu menu = (JMenu) field.get(view);
        TestApp.onEdt(() -> {
            for (int i = 0; i < menu.getItemCount(); i++) {
                JCheckBoxMenuItem item = (JCheckBoxMenuItem) menu.getItem(i);
                // With null, an item is clicked when its state differs from start. The log item
                // starts unchecked and is clicked only when selected; every other item starts
                // checked. For example, outputs unchecked gives isSelected false == equals false,
                // true, so it is clicked and checked again.
                if (title == null ? item.isSelected() == item.getText().equals("log") : item.getText().equals(title)) {
                    item.doClick(0);
                }
            }
            return null;
        });
    }

    @Test
    void viewMenuHidesTabsAndShowsThemAgainInTheirOwnPlace() throws Exception {
        View view = TestApp.start();
        List<String> start = TestApp.onEdt(() -> titles(topPane(view)));
        String live = "<html>live<br>round";
        // The finally restores every tab even when an assertion fails, so later tests sharing this
        // window see the start layout.
        try {
            click(view, "outputs");
            click(view, live);
            assertEquals(List.of("inputs", "<html>round<br>editor", "<html>upload<br>monitor"), TestApp.onEdt(() -> titles(topPane(view))));
            click(view, live);
            // Shown again, the live round tab returns to its own index between inputs and round
            // editor, not to the end.
            assertEquals(List.of("inputs", live, "<html>round<br>editor", "<html>upload<br>monitor"), TestApp.onEdt(() -> titles(topPane(view))));
            click(view, "outputs");
            assertEquals(start, TestApp.onEdt(() -> titles(topPane(view))));
            click(view, "log");
            List<String> withLog = new ArrayList<String>(start);
            withLog.add("log");
            assertEquals(withLog, TestApp.onEdt(() -> titles(topPane(view))));
        } finally {
            click(view, null);
        }
        assertEquals(start, TestApp.onEdt(() -> titles(topPane(view))));
    }

    /** Starts a round as the live round menu does and reads the summary dialog, then cancels it. */
    @Test
    void startRoundDialogShowsTheRoundNameAndTheBoardCount() throws Exception {
        View view = TestApp.start();
        ebs.tournament.TournamentManager manager = ebs.tournament.TournamentManager.getSingleton();
        ebs.tournament.Tournament old = manager.getTournament();
        ebs.tournament.Tournament t = new ebs.tournament.Tournament();
        ebs.tournament.Round round = new ebs.tournament.Round();
        // The name holds $ and a backslash, and the dialog text is expected to show them literally
        // between tags.
        round.setName("R$1 a\\b");
        t.addRound(round);
        t.setCurrentRound(round);
        manager.setTournament(t);
        java.util.concurrent.atomic.AtomicReference<Throwable> thrown = new java.util.concurrent.atomic.AtomicReference<Throwable>();
        // startRound shows a modal dialog, so it runs from invokeLater and the test thread polls
        // for the dialog instead of waiting on a result; any throwable is kept to fail the test
        // afterwards.
        javax.swing.SwingUtilities.invokeLater(() -> {
            try {
                view.startRound();
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        javax.swing.JOptionPane pane = null;
        // Polls for up to 10 s and stops early once the dialog is found or startRound has thrown.
        for (int i = 0; i < 100 && pane == null && thrown.get() == null; i++) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w.isShowing() && w instanceof javax.swing.JDialog && "start round".equals(((javax.swing.JDialog) w).getTitle())) {
                    pane = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
                }
            }
        }
        // Restored before the asserts, so a failure still leaves the previous tournament in place.
        manager.setTournament(old);
        assertEquals(null, thrown.get());
        javax.swing.JOptionPane shown = pane;
        String text = TestApp.onEdt(() -> {
            // Setting a value on the pane closes its dialog and lets startRound return as after a
            // cancel.
            shown.setValue(javax.swing.JOptionPane.CANCEL_OPTION);
            return (String) shown.getMessage();
        });
        assertTrue(text.contains(">R$1 a\\b<"), text);
        assertTrue(text.contains("<br>#boards = 0"), text);
    }

    @Test
    void memoryPanelRefreshesOnTheEventThread() throws Exception {
        TestApp.start();
        java.util.concurrent.CompletableFuture<Boolean> onEdt = new java.util.concurrent.CompletableFuture<Boolean>();
        // An anonymous subclass records which thread calls refreshMemoryCount instead of
        // refreshing.
        ebs.util.MemoryPanel panel = TestApp.onEdt(() -> new ebs.util.MemoryPanel() {
            @Override
            public void refreshMemoryCount() {
                onEdt.complete(javax.swing.SwingUtilities.isEventDispatchThread());
            }
        });
        // Hiding and then showing the panel is the trigger the test expects to call the refresh.
        TestApp.onEdt(() -> { panel.setVisible(false); panel.setVisible(true); return null; });
        try {
            assertTrue(onEdt.get(10, java.util.concurrent.TimeUnit.SECONDS));
        } finally {
            TestApp.onEdt(() -> { panel.setVisible(false); return null; });
        }
    }
}
