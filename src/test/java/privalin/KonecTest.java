/*
 * Checks that closing a window ends the program's own process with exit code 0 and leaves no Derby
 * lock files, and that the next start preselects the last user. The test runs main in a child JVM
 * twice in the same temporary folder. The first run gets an extra argument, creates a user, stores
 * it as the last user and closes the main window. The second run prints the selected user and
 * closes the login window. Each child calls System.exit(2) after the close event, so if closing
 * does not end the process, the parent's exit-code check fails.
 */
package privalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Scanner;

import org.junit.Test;

/**
 * Konec zavřením okna ve vlastním procesu a další start programu.
 */
public class KonecTest {

    /**
     * Spustí program ve složce args[0]; s druhým argumentem založí uživatele a zavře hlavní okno,
     * jinak vypíše předvybraného uživatele a zavře přihlašovací okno.
     */
    public static void main(String[] args) throws Exception {
        // user.dir is set before Privalin.main, so the program works in the given temporary
        // folder.
        System.setProperty("user.dir", args[0]);
        Privalin.main(new String[0]);
        Window okno = TestDB.prihlasovaciOkno();
        System.out.println("Vybrán: " + TestDB.prihlasovaciOkno().jComboBoxUzivatel.getSelectedItem());
        if (args.length > 1) {
            TestDB.uzivatel("jan", "tajne");
            Privalin.zapisNastaveni("jan");
            okno.dispose();
            okno = new HlavniFrame();
        }
        // Dispatching WINDOW_CLOSING acts like the user closing the window; the exit(2) line is
        // reached only if that close leaves the JVM running.
        okno.dispatchEvent(new WindowEvent(okno, WindowEvent.WINDOW_CLOSING));
        System.exit(2);
    }

    private static String spust(File slozka, String... dalsi) throws Exception {
        // The child runs this class's main with the same Java binary and classpath as the test.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), KonecTest.class.getName(), slozka.getPath());
        pb.command().addAll(java.util.Arrays.asList(dalsi));
        pb.redirectErrorStream(true);
        // hesla systémové databáze této instalace
        pb.environment().put("PRIVALIN_SYSTEMOVE_HESLO", "hesloInstalace");
        pb.environment().put("PRIVALIN_SYSTEMOVE_BOOTOVACI_HESLO", "bootovaciHesloInstalace");
        Process proces = pb.start();
        // The "\A" delimiter makes the whole output a single token; it is read before waitFor so
        // the child cannot stall on a full output pipe.
        String vystup = new Scanner(proces.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The child's output is the assertion message, so a bad exit code shows what the child
        // printed.
        assertEquals(vystup, 0, proces.waitFor());
        return vystup;
    }

    @Test
    public void konecAdalsiStart() throws Exception {
        File slozka = Files.createTempDirectory("privalin").toFile();
        spust(slozka, "zalozit");
        // Derby po čistém vypnutí nenechá zámek databáze.
        assertFalse(new File(slozka, "databaze/System/db.lck").exists());
        assertFalse(new File(slozka, "databaze/jan/db.lck").exists());
        // The second run finds "jan" preselected only because the first run stored it as the last
        // user.
        assertTrue(spust(slozka).contains("Vybrán: jan"));
        assertFalse(new File(slozka, "log.txt").exists());
        // systémová databáze se otevře jen hesly z prostředí, ne výchozími
        System.setProperty("derby.system.home", new File(slozka, "databaze").getPath());
        try {
            DriverManager.getConnection("jdbc:derby:System;bootPassword=CHANGE_ME_BOOT_PASSWORD", "System",
                    Utils.spocitejSHA1("System"));
            fail();
        } catch (SQLException ex) {
            // očekáváno
        }
        // This opens only with the values the children received through the environment.
        DriverManager.getConnection("jdbc:derby:System;bootPassword=bootovaciHesloInstalace", "System", "hesloInstalace").close();
    }
}
