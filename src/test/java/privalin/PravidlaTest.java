/*
 * Checks the rules behind statement handling on one user database that setup fills once and every
 * test reads. The rules are category matching, statement and transaction filters, account balance,
 * the column settings upgrade and input validation. Setup creates accounts A and B and imports a
 * February universal-format statement into A before A's January sample, then the Slovak mBank
 * sample into B. The expected counts follow from this data: three statements and five
 * transactions. The statement numbers themselves are taken from the sample files.
 */
package privalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import privalin.filtry.PrivalinFiltr;
import privalin.filtry.TransakceFiltr;
import privalin.uzivatel.Kategorie;
import privalin.uzivatel.Nastaveni;
import privalin.uzivatel.Transakce;
import privalin.uzivatel.Ucet;
import privalin.uzivatel.Vypis;

/**
 * Pravidla, na kterých stojí práce s výpisy: párování, filtry, zůstatek účtu, nastavení, ověřování vstupů.
 */
public class PravidlaTest {

    /**
     * Both accounts are created in setup and used by the filter and balance tests.
     */
    static Ucet ucetA;
    static Ucet ucetB;

    @BeforeClass
    public static void priprava() throws Exception {
        TestDB.spust().dispose();
        TestDB.uzivatel("pravidla", "heslo");
        // With no categories and no transactions yet, matching gives -1, the same result as a
        // repeat run once nothing is left to match.
        assertEquals(-1, Kategorie.sparuj());
        ucetA = TestDB.ucet("1", "0100");
        ucetB = TestDB.ucet("2", "8360");
        // únorový výpis účtu A se naimportuje dřív než lednový
        File unor = new File(TestDB.slozka, "unor.csv");
        // The February statement opens at 2749,50, the closing balance of A's January sample, and
        // adds one credit of 100,00.
        Files.write(unor.toPath(), Arrays.asList("poradoveCislo;datumZacatek;datumKonec;pocatecniZustatek",
                "4;01.02.2020;29.02.2020;2749,50", "",
                "cisloProtiuctu;kodBanky;nazevProtiuctu;castka;kodMeny;originalniCastka;kodMenyProtiuctu;varSymb;varSymb2;konstSymb;specSymb;datumSplatnosti;datumZauctovani;poznamka;poznamka2;zpravaAv;systemovyPopis;storno;oznaceni",
                "555;0300;Firma;100,00;CZK;;;;;;;03.02.2020;03.02.2020;;;;VKLAD"), java.nio.charset.Charset.forName("windows-1250"));
        assertEquals("1", Import.parsujUniversalniFormat(unor.getPath(), ucetA)[0]);
        // Importing January after February means A's balance can only come out right if it is
        // taken from the statement order, not the import order.
        assertEquals("1", Import.parsujUniversalniFormat(TestDB.vypis("univerzalni.csv"), ucetA)[0]);
        assertEquals("1", Import.parsujMBankSK(TestDB.vypis("mbanksk.csv"), ucetB)[0]);
    }

    @Test
    public void parovaniKategorii() {
        Kategorie mzda = new Kategorie("Mzda", null, "#00FF00", "mzda");
        mzda.setKlicoveSlovo2("zaměstnavatel");
        Kategorie.pridej(mzda);
        // obě slova jen u lednové mzdy účtu A; "PRIJATA PLATBA, mzda" účtu B druhé slovo nemá
        assertEquals(1, Kategorie.sparuj());
        Kategorie.pridej(new Kategorie("Ostatní", null, "#FF0000", "a"));
        // Five transactions in all: one matched by Mzda, the remaining four by the keyword "a"; a
        // third run then finds nothing and returns -1.
        assertEquals(4, Kategorie.sparuj());
        assertEquals(-1, Kategorie.sparuj());
    }

    @Test
    public void filtrVypisu() throws Exception {
        PrivalinFiltr filtr = new PrivalinFiltr();
        filtr.ucet = ucetB;
        // B's only statement closes at 120.00 after its -30.00 payment.
        assertEquals(new BigDecimal("120.00"), Vypis.findByFiltr(filtr).get(0).getKonecnyZustatek());
        filtr = new PrivalinFiltr();
        filtr.kreditOd = new BigDecimal("500");
        filtr.kreditDo = new BigDecimal("5000");
        // Only one statement's credit lies between 500 and 5000.
        assertEquals(1, Vypis.findByFiltr(filtr).size());
        // výpis musí ležet celý v období
        filtr = new PrivalinFiltr();
        filtr.datumOd = HlavniFrame.formatData.parse("01.01.2020");
        filtr.datumDo = HlavniFrame.formatData.parse("15.01.2020");
        // Both statements run past 15 January, so neither lies inside the period and the result is
        // empty.
        assertTrue(Vypis.findByFiltr(filtr).isEmpty());
        filtr.datumDo = HlavniFrame.formatData.parse("31.01.2020");
        // Extending the end to 31 January admits the two January statements but not February.
        assertEquals(2, Vypis.findByFiltr(filtr).size());
        assertEquals(3, Vypis.findByFiltr(new PrivalinFiltr()).size());
    }

    @Test
    public void filtrTransakci() {
        TransakceFiltr filtr = new TransakceFiltr();
        filtr.nazevProtiuctu = "OBCHOD";
        assertEquals(1, Transakce.findByFiltr(filtr, null).size());
        filtr = new TransakceFiltr();
        filtr.castkaOd = new BigDecimal("-1000");
        filtr.castkaDo = BigDecimal.ZERO;
        // The two payments, -250.50 on A and -30.00 on B, fall in the range from -1000 to 0.
        assertEquals(2, Transakce.findByFiltr(filtr, null).size());
        PrivalinFiltr vypisy = new PrivalinFiltr();
        vypisy.ucet = ucetA;
        // Restricting to A's statements leaves -250.50 first.
        assertEquals(new BigDecimal("-250.50"), Transakce.findByFiltr(filtr, vypisy).get(0).getCastka());
        filtr = new TransakceFiltr();
        filtr.cisloProtiuctu = "19-123456";
        filtr.varSymb = 1111L;
        assertEquals(1, Transakce.findByFiltr(filtr, null).size());
        // prázdný filtr vybere všechny transakce
        assertEquals(5, Transakce.findByFiltr(new TransakceFiltr(), null).size());
    }

    @Test
    public void zustatekUctuZPoslednihoVypisu() {
        TestDB.ucet("3", "0800");
        for (Ucet ucet : Ucet.findAll()) {
            // A: 2749.50 + 100.00 = 2849.50 from February; B: 120.00; the new third account has no
            // statement and gets 0.00.
            String zustatek = ucet.equals(ucetA) ? "2849.50" : ucet.equals(ucetB) ? "120.00" : "0.00";
            assertEquals(zustatek, ucet.getZustatek().toPlainString());
        }
    }

    @Test
    public void nastaveniSloupcuTransakci() {
        Nastaveni nastaveni = Nastaveni.find();
        nastaveni.setTransakceSloupce(null);
        Nastaveni.uloz(nastaveni);
        // A null column setting reads back as 22 ones.
        assertEquals("1111111111111111111111", Nastaveni.find().getTransakceSloupce());
        // starší nastavení s 21 sloupci: nový sloupec 2 (Účet) je vidět
        nastaveni.setTransakceSloupce("000000000000000000000");
        Nastaveni.uloz(nastaveni);
        // A 21-character value gains a '1' at index 2 and becomes 22 characters, with the other
        // flags kept.
        assertEquals("0010000000000000000000", Nastaveni.find().getTransakceSloupce());
    }

    @Test
    public void formatCastkyAOvereniVstupu() {
        // Comma decimals are accepted, surrounding spaces and leading zeros are dropped, and the
        // result has scale 2, so "1.235" comes out as 1.24.
        assertEquals(new BigDecimal("1234.50"), Utils.formatujBigDecimal("1234,5", 15, 2));
        assertEquals(new BigDecimal("-12.00"), Utils.formatujBigDecimal(" -0012 ", 15, 2));
        assertEquals(new BigDecimal("1.24"), Utils.formatujBigDecimal("1.235", 15, 2));
        // With precision 15 and scale 2, 13 integer digits fit, so the 14-digit value is rejected,
        // as are an inner space and letters.
        for (String chybna : new String[] {"12345678901234", "1 234", "abc", ""}) {
            try {
                Utils.formatujBigDecimal(chybna, 15, 2);
                // This is reached only when no NumberFormatException is thrown, and it fails with
                // the input as the message.
                assertTrue(chybna, false);
            } catch (NumberFormatException ex) {
                // očekáváno
            }
        }
        // A login must start with a letter, and a 24-character name is refused.
        assertTrue(Utils.overPrihlasovaciJmeno("jan1"));
        assertFalse(Utils.overPrihlasovaciJmeno("1jan"));
        assertFalse(Utils.overPrihlasovaciJmeno("jmenodelsinezdvacetznaku"));
        // An account number may have a prefix before the dash but may not end with a dash or
        // contain letters.
        assertTrue(Utils.overCisluUctu("19-123456"));
        assertFalse(Utils.overCisluUctu("123456-"));
        assertFalse(Utils.overCisluUctu("12a"));
        // Currency codes must be uppercase, and a bank code with five digits is refused.
        assertTrue(Utils.overKodMeny("CZK"));
        assertFalse(Utils.overKodMeny("czk"));
        assertTrue(Utils.overKodBanky("0800"));
        assertFalse(Utils.overKodBanky("08000"));
    }
}
