/*
 * Imports one sample statement for each supported format, each into its own new account, and
 * checks the resulting statement and its outgoing payment. Setup starts the program against the
 * test database and creates a user once for the whole class. Each test passes a sample file to an
 * Import parser and hands the returned message array to over. over checks the counts and balances,
 * finds the statement by account and returns the negative transaction for the format-specific
 * assertions. Because every test uses a different account number, the statement lookup by account
 * sees only that test's import.
 */
package privalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import privalin.filtry.PrivalinFiltr;
import privalin.uzivatel.Transakce;
import privalin.uzivatel.Ucet;
import privalin.uzivatel.Vypis;

/**
 * Jeden import každého formátu; každý do vlastního účtu.
 */
public class ImportTest {

    @BeforeClass
    public static void priprava() throws Exception {
        // The window returned by the start is disposed at once; the tests call Import directly,
        // not through the GUI.
        TestDB.spust().dispose();
        TestDB.uzivatel("import", "heslo");
    }

    /**
     * Ověří počty a zůstatky jediného výpisu účtu a vrátí jeho platbu (zápornou transakci).
     */
    private static Transakce over(String[] zprava, Ucet ucet, int transakci, String pocatecni, String konecny) {
        // The parser's message array carries the success flag "1" at index 0, the imported count
        // as text at index 1 and a message at index 2, which is used as the assertion text so a
        // rejected file shows its reason.
        assertEquals(zprava[2], "1", zprava[0]);
        assertEquals(String.valueOf(transakci), zprava[1]);
        PrivalinFiltr filtr = new PrivalinFiltr();
        filtr.ucet = ucet;
        // Taking the first statement relies on the account being fresh, so the filter by account
        // finds only the statement just imported.
        Vypis vypis = Vypis.findByFiltr(filtr).get(0);
        assertEquals(new BigDecimal(pocatecni), vypis.getPocatecniZustatek());
        assertEquals(new BigDecimal(konecny), vypis.getKonecnyZustatek());
        List<Transakce> transakce = Transakce.findAll(vypis.getVypisId());
        assertEquals(transakci, transakce.size());
        // With two transactions per sample, one is a credit and one the payment, and the first
        // with a negative amount is returned; null comes back when none is negative.
        for (Transakce t : transakce) {
            if (t.getCastka().signum() < 0) {
                return t;
            }
        }
        return null;
    }

    /**
     * All samples share the variable symbol 1111, so it is checked here rather than in each test.
     */
    private static void overPlatbu(Transakce t, String castka, String cislo, String kodBanky) {
        assertEquals(new BigDecimal(castka), t.getCastka());
        assertEquals(cislo, t.getCisloProtiuctu());
        assertEquals(kodBanky, t.getKodBanky());
        assertEquals(Long.valueOf(1111), t.getVarSymb());
    }

    @Test
    public void kb() {
        Ucet ucet = TestDB.ucet("1", "0100");
        // Balances trace as 1000.00 + credit - 250.00 = 2750.00, so the credit in this sample is
        // 2000.00.
        Transakce t = over(Import.parsujKB(TestDB.vypis("kb.txt"), ucet), ucet, 2, "1000.00", "2750.00");
        overPlatbu(t, "-250.00", "19-123456", "0100");
        assertEquals("Obchod Praha", t.getNazevProtiuctu());
        assertEquals(Integer.valueOf(308), t.getKonstSymb());
    }

    @Test
    public void kbCsv() {
        Ucet ucet = TestDB.ucet("2", "0100");
        Transakce t = over(Import.parsujKBCSV(TestDB.vypis("kb.csv"), ucet), ucet, 2, "1000.00", "2749.50");
        // The counter-account bank code 0800 differs from the account's own 0100, so the parser
        // must take it from the row.
        overPlatbu(t, "-250.50", "19-123456", "0800");
        assertEquals("zpráva", t.getZpravaAv());
    }

    @Test
    public void ceskaSporitelna() {
        Ucet ucet = TestDB.ucet("3", "0800");
        Transakce t = over(Import.parsujCS(TestDB.vypis("cs.csv"), ucet), ucet, 2, "1000.00", "2749.50");
        overPlatbu(t, "-250.50", "19-123456", "0100");
        assertEquals("Obchod Praha", t.getNazevProtiuctu());
    }

    /** Tvar se sloupci podle názvů: formát data podle sloupce data zaúčtování, ne sloupce 0. */
    @Test
    public void ceskaSporitelnaSloupcePodleNazvu() {
        Ucet ucet = TestDB.ucet("4", "0800");
        Dialogy.odpovez("OK", "", "1000");
        // The answers are queued before the parse because the dialog appears during it; with one
        // transaction, 1000.00 - 250.50 = 749.50.
        Transakce t = over(Import.parsujCS(TestDB.vypis("cs_nazvy.csv"), ucet), ucet, 1, "1000.00", "749.50");
        overPlatbu(t, "-250.50", "19-123456", "0100");
        // The expected date only comes out if the date format is taken from the booking-date
        // column found by name.
        assertEquals("05.01.2020", HlavniFrame.formatData.format(t.getDatumZauctovani()));
    }

    /** Tvar s24 accAmount: označení delší než sloupec se zkrátí na 35 znaků. */
    @Test
    public void ceskaSporitelnaDlouheOznaceni() {
        Ucet ucet = TestDB.ucet("5", "0800");
        Dialogy.odpovez("OK", "", "1000");
        Transakce t = over(Import.parsujCS(TestDB.vypis("cs_s24.csv"), ucet), ucet, 1, "1000.00", "749.50");
        // The expected label is exactly 35 characters long, so anything beyond that was cut off.
        assertEquals("REFERENCE-PLATBY-DELSI-NEZ-35-ZNAKU", t.getOznaceni());
    }

    @Test
    public void csob() {
        Ucet ucet = TestDB.ucet("6", "0300");
        // Balances trace as 1000.00 + 2000.00 - 250.50 = 2749.50, the same figures as most of the
        // other samples.
        Transakce t = over(Import.parsujCSOB(TestDB.vypis("csob.txt"), ucet), ucet, 2, "1000.00", "2749.50");
        overPlatbu(t, "-250.50", "19-123456", "0100");
        assertEquals("nákup", t.getPoznamka());
    }

    @Test
    public void csobCsv() throws Exception {
        Ucet ucet = TestDB.ucet("7", "0300");
        Transakce t = over(Import.parsujCSOBCSV(TestDB.vypis("csob.csv"), ucet), ucet, 2, "1000.00", "2749.50");
        overPlatbu(t, "-250.50", "19-123456", "0100");
        assertEquals("ID1", t.getOznaceni());
        // hlavička (název, prázdný řádek, názvy sloupců) opakovaná uprostřed souboru se přeskočí
        List<String> radky = Files.readAllLines(Paths.get(TestDB.vypis("csob.csv")), Charset.forName("windows-1250"));
        // The first three lines (title, blank line, column names) are inserted again at index 4,
        // in the middle of the data.
        radky.addAll(4, new ArrayList<String>(radky.subList(0, 3)));
        File soubor = new File(TestDB.slozka, "csob_hlavicka.csv");
        Files.write(soubor.toPath(), radky, Charset.forName("windows-1250"));
        // A separate account keeps the lookup in over from picking up the statement already
        // imported into account 7.
        Ucet ucet2 = TestDB.ucet("15", "0300");
        // The same count and balances as the plain file show that the repeated header lines were
        // not read as transactions.
        over(Import.parsujCSOBCSV(soubor.getPath(), ucet2), ucet2, 2, "1000.00", "2749.50");
    }

    @Test
    public void mBank() {
        Ucet ucet = TestDB.ucet("8", "6210");
        Transakce t = over(Import.parsujMBank(TestDB.vypis("mbank.csv"), ucet), ucet, 2, "1000.00", "2749.50");
        overPlatbu(t, "-250.50", "19-123456", "0100");
        assertEquals("Obchod Praha", t.getNazevProtiuctu());
    }

    @Test
    public void mBankSK() {
        Ucet ucet = TestDB.ucet("9", "8360");
        // Balances trace as 50.00 + 100.00 - 30.00 = 120.00 in EUR.
        Transakce t = over(Import.parsujMBankSK(TestDB.vypis("mbanksk.csv"), ucet), ucet, 2, "50.00", "120.00");
        assertEquals(new BigDecimal("-30.00"), t.getCastka());
        assertEquals("EUR", t.getKodMeny());
        assertEquals("PLATBA KARTOU", t.getSystemovyPopis());
    }

    /** Starý tvar s hlavičkou velkými písmeny ve windows-1250. */
    @Test
    public void raiffeisenbank() {
        Ucet ucet = TestDB.ucet("10", "5500");
        Dialogy.odpovez("OK", "", "1000");
        Transakce t = over(Import.parsujRB(TestDB.vypis("rb.csv"), ucet), ucet, 2, "1000.00", "2749.50");
        overPlatbu(t, "-250.50", "19-123456", "0100");
        assertEquals("Obchod Praha", t.getNazevProtiuctu());
    }

    @Test
    public void airBank() {
        Ucet ucet = TestDB.ucet("11", "3030");
        Dialogy.odpovez("OK", "", "1000");
        Transakce t = over(Import.parsujAirBank(TestDB.vypis("airbank.csv"), ucet), ucet, 2, "1000.00", "2749.50");
        overPlatbu(t, "-250.50", "19-123456", "0100");
        assertEquals("REF1", t.getOznaceni());
    }

    @Test
    public void gpc() {
        Ucet ucet = TestDB.ucet("12", "0100");
        Transakce t = over(Import.parsujGPC(TestDB.vypis("vypis.gpc"), ucet), ucet, 2, "1000.00", "2749.50");
        overPlatbu(t, "-250.50", "19-123456", "0100");
        assertEquals("nákup v obchodě", t.getZpravaAv());
    }

    @Test
    public void univerzalniFormat() {
        Ucet ucet = TestDB.ucet("13", "0100");
        Transakce t = over(Import.parsujUniversalniFormat(TestDB.vypis("univerzalni.csv"), ucet), ucet, 2, "1000.00", "2749.50");
        overPlatbu(t, "-250.50", "19-123456", "0100");
        assertEquals("PLATBA", t.getSystemovyPopis());
    }

    @Test
    public void chybnySouborSeOdmitne() {
        Ucet ucet = TestDB.ucet("14", "0100");
        String[] zprava = Import.parsujUniversalniFormat(TestDB.vypis("chybny.csv"), ucet);
        // A rejected file gives the flag "0" and a reason in the message slot instead of an
        // import.
        assertEquals("0", zprava[0]);
        assertTrue(zprava[2], zprava[2].contains("neplatného formátu"));
    }
}
