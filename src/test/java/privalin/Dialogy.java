/*
 * Answers modal dialogs in tests from a queue of scripted steps, one step per dialog, so code that
 * blocks on a modal dialog can run unattended. odpovez queues a button text with name and value
 * pairs and counts the step as pending. A daemon thread started with the class takes each step,
 * waits for a showing modal JDialog, fills and closes it on the event thread, waits until it
 * disappears and then lowers the count. hotovo polls that count, and zpravy collects the messages
 * of answered option panes. A step must be queued before the call that opens its dialog, because
 * that call blocks.
 */
package privalin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Odpovídá v pořadí na modální dialogy, jako by je vyplnil uživatel: pole podle jména
 * (prázdné jméno je první textové pole), JFileChooser soubory, pak stiskne tlačítko.
 */
final class Dialogy {

    /** Texty zpráv zodpovězených dialogů. */
    static final List<String> zpravy = new ArrayList<String>();
    /**
     * Each element is {button text, Object[] of name and value pairs}.
     */
    private static final LinkedBlockingQueue<Object[]> kroky = new LinkedBlockingQueue<Object[]>();
    /**
     * Counts queued steps that are not yet finished; volatile, so hotovo sees decrements made by
     * the worker thread.
     */
    private static volatile int nevyrizene = 0;

    static {
        Thread vlakno = new Thread(Dialogy::zpracuj, "Dialogy");
        // As a daemon, the worker never keeps the JVM alive after the tests end.
        vlakno.setDaemon(true);
        vlakno.start();
    }

    private Dialogy() {
    }

    /**
     * Zařadí odpověď na příští dialog.
     * @param tlacitko text tlačítka (u JFileChooser se nepoužije).
     * @param hodnoty dvojice jméno pole, hodnota (String, Integer = index, Boolean, File[]).
     */
    static synchronized void odpovez(String tlacitko, Object... hodnoty) {
        // Counting before queuing means a queued step is never paired with a zero count.
        nevyrizene++;
        kroky.add(new Object[] {tlacitko, hodnoty});
    }

    /** Počká, až budou všechny odpovědi použity, a vrátí, zda se to stalo. */
    static boolean hotovo() throws InterruptedException {
        // Waits at most 100 × 100 ms, about ten seconds, then reports whether every step finished.
        for (int i = 0; i < 100 && nevyrizene > 0; i++) {
            Thread.sleep(100);
        }
        return nevyrizene == 0;
    }

    /** Poslední zpráva zodpovězeného dialogu. */
    static String posledni() {
        synchronized (zpravy) {
            // Returns an empty string when no option pane has been answered yet.
            return zpravy.isEmpty() ? "" : zpravy.get(zpravy.size() - 1);
        }
    }

    private static void zpracuj() {
        while (true) {
            try {
                // Blocks until a step is queued, so dialogs that open with nothing queued are left
                // alone.
                Object[] krok = kroky.take();
                JDialog dialog = null;
                while (dialog == null) {
                    TimeUnit.MILLISECONDS.sleep(50);
                    // Polls every 50 ms; when several modal dialogs are showing, the last one in
                    // Window.getWindows is taken.
                    for (Window okno : Window.getWindows()) {
                        if (okno instanceof JDialog && okno.isShowing() && ((JDialog) okno).isModal()) {
                            dialog = (JDialog) okno;
                        }
                    }
                }
                final JDialog d = dialog;
                TimeUnit.MILLISECONDS.sleep(100);
                // Components are changed only on the event thread, and invokeAndWait returns after
                // the button is clicked.
                SwingUtilities.invokeAndWait(() -> vypln(d, (String) krok[0], (Object[]) krok[1]));
                // Waiting for the dialog to close keeps the next step from taking the same dialog.
                while (d.isShowing()) {
                    TimeUnit.MILLISECONDS.sleep(20);
                }
                nevyrizene--;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void vypln(JDialog dialog, String tlacitko, Object[] hodnoty) {
        // Only option panes add a message; file choosers add nothing to zpravy.
        JOptionPane pane = najdi(dialog, JOptionPane.class, null);
        if (pane != null) {
            synchronized (zpravy) {
                zpravy.add(String.valueOf(pane.getMessage()));
            }
        }
        JFileChooser chooser = najdi(dialog, JFileChooser.class, null);
        // Values come as name and value pairs; a File[] value ends the fill by approving the
        // chooser, so later pairs and the button are ignored.
        for (int i = 0; i < hodnoty.length; i += 2) {
            Object hodnota = hodnoty[i + 1];
            if (hodnota instanceof File[]) {
                File[] soubory = (File[]) hodnota;
                // The chooser opens in the parent of the first file, and a multi-selection chooser
                // gets the whole array as well as the first file.
                chooser.setCurrentDirectory(soubory[0].getParentFile());
                if (chooser.isMultiSelectionEnabled()) {
                    chooser.setSelectedFiles(soubory);
                }
                chooser.setSelectedFile(soubory[0]);
                if (chooser.isMultiSelectionEnabled()) {
                    chooser.setSelectedFiles(soubory);
                }
                chooser.approveSelection();
                return;
            }
            // An empty name matches the first text field in the dialog.
            Component pole = najdi(dialog, Component.class, (String) hodnoty[i]);
            if (pole instanceof JCheckBox) {
                ((JCheckBox) pole).setSelected((Boolean) hodnota);
            } else if (pole instanceof JComboBox && hodnota instanceof Integer) {
                ((JComboBox<?>) pole).setSelectedIndex((Integer) hodnota);
            } else if (pole instanceof JComboBox) {
                ((JComboBox<?>) pole).setSelectedItem(hodnota);
            } else {
                ((JTextField) pole).setText((String) hodnota);
            }
        }
        // A chooser step with a null button cancels the chooser instead of clicking.
        if (chooser != null && tlacitko == null) {
            chooser.cancelSelection();
            return;
        }
        // The button is found by component name or by its visible text, such as OK or Ano.
        najdi(dialog, AbstractButton.class, tlacitko).doClick();
    }

    /**
     * Najde komponentu dané třídy; jméno odpovídá jménu komponenty, textu tlačítka,
     * nebo prázdné jméno prvnímu textovému poli.
     */
    private static <T> T najdi(Container kontejner, Class<T> trida, String jmeno) {
        // Searches depth-first in component order, and the first match wins, so a matching
        // container is returned before its children; a null name matches any instance of the
        // class.
        for (Component c : kontejner.getComponents()) {
            boolean shoda = trida.isInstance(c) && (jmeno == null || jmeno.equals(c.getName())
                    || (c instanceof AbstractButton && jmeno.equals(((AbstractButton) c).getText()))
                    || (jmeno.isEmpty() && c instanceof JTextField));
            if (shoda) {
                return trida.cast(c);
            }
            if (c instanceof Container) {
                T nalezeny = najdi((Container) c, trida, jmeno);
                if (nalezeny != null) {
                    return nalezeny;
                }
            }
        }
        return null;
    }
}
