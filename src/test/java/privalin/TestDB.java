package privalin;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import privalin.system.Uzivatel;
import privalin.uzivatel.Banka;
import privalin.uzivatel.Ucet;

/**
 * Spuštění aplikace v dočasné složce a založení uživatele pro testy.
 * Každá testovací třída běží ve vlastním JVM (Derby čte derby.system.home jen jednou).
 */
final class TestDB {

    static File slozka;
    // Cesta k testovacím výpisům se určí před změnou user.dir.
    private static final File VYPISY = new File("src/test/resources/vypisy").getAbsoluteFile();

    private TestDB() {
    }

    /**
     * Spustí Privalin.main v nové složce (první spuštění) a vrátí jeho přihlašovací okno.
     */
    static LoginFrame spust() throws IOException {
        slozka = Files.createTempDirectory("privalin").toFile();
        // Each call points user.dir at a fresh empty folder before main runs, so the application
        // starts as on a first run.
        System.setProperty("user.dir", slozka.getPath());
        Privalin.main(new String[0]);
        return prihlasovaciOkno();
    }

    static LoginFrame prihlasovaciOkno() {
        for (Frame frame : Frame.getFrames()) {
            // Frame.getFrames also lists frames already disposed, so only a displayable window
            // counts as open.
            if (frame instanceof LoginFrame && frame.isDisplayable()) {
                return (LoginFrame) frame;
            }
        }
        return null;
    }

    static HlavniFrame hlavniOkno() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof HlavniFrame && frame.isDisplayable()) {
                return (HlavniFrame) frame;
            }
        }
        return null;
    }

    /**
     * Založí a otevře databázi uživatele tak jako okno Nový uživatel.
     */
    static void uzivatel(String login, String heslo) {
        Uzivatel uzivatel = new Uzivatel(login, heslo);
        Privalin.vytvoreniUzivatelskeDB(uzivatel);
        // The database must be created before it is set up.
        Privalin.nastaveniUzivatelskeDB(uzivatel);
        Privalin.ulozPocatecniInformaceUzivatele("Jan Novák", "jan@example.cz");
    }

    /**
     * Založí účet u banky s daným kódem a vrátí ho.
     */
    static Ucet ucet(String cislo, String kodBanky) {
        Ucet.pridej(cislo, "Účet " + cislo, "CZK", Banka.findByKod(kodBanky));
        // Returns the first account with this number, or null if none is listed after adding.
        for (Ucet ucet : Ucet.findAll()) {
            if (ucet.getCislo().equals(cislo)) {
                return ucet;
            }
        }
        return null;
    }

    /** Cesta k testovacímu výpisu. */
    static String vypis(String nazev) {
        return new File(VYPISY, nazev).getPath();
    }
}
