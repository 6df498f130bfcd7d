/*
 * Drives the main window through its actions in a fixed order, on one shared window and test
 * database, answering every modal dialog through Dialogy. Test names sort alphabetically, so a1 to
 * f1 run in sequence and each relies on data left by earlier ones, such as the category from b2
 * that d1 and e2 use. Each step queues answers first, then calls the action, then checks tables,
 * stored settings, collected messages or exported files. Invalid input usually comes first, with
 * an extra OK queued to dismiss the warning, before valid input.
 */
package privalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import privalin.uzivatel.Banka;
import privalin.uzivatel.Nastaveni;
import privalin.uzivatel.Transakce;
import privalin.uzivatel.Ucet;
import privalin.uzivatel.Udaje;
import privalin.uzivatel.Vypis;

/**
 * Práce v hlavním okně: banky, účty, kategorie, údaje, nastavení, výpisy, transakce, import a export.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HlavniFrameTest {

    /**
     * Shared by all tests and created once, after the user and two accounts exist.
     */
    static HlavniFrame okno;
    static File slozka;

    @BeforeClass
    public static void priprava() throws Exception {
        // Only the database setup is needed here, so the window returned by TestDB.spust is closed
        // at once.
        TestDB.spust().dispose();
        TestDB.uzivatel("okno", "heslo");
        // Two accounts, at bank codes 0100 and 8360, form the starting data that later row counts
        // build on.
        TestDB.ucet("111", "0100");
        TestDB.ucet("222", "8360");
        okno = new HlavniFrame();
        // This temporary folder receives every file exported in the e tests.
        slozka = Files.createTempDirectory("export").toFile();
    }

    private static HlavniFrame.Model model(JTable tabulka) {
        return (HlavniFrame.Model) tabulka.getModel();
    }

    /** Vybere řádek, jehož sloupec má daný text, a vrátí jeho index (-1, pokud není). */
    private static int vyber(JTable tabulka, int sloupec, String text) {
        for (int i = 0; i < tabulka.getRowCount(); i++) {
            Object hodnota = tabulka.getValueAt(i, sloupec);
            // Account cells are compared by account number and other cells by their string form;
            // the matching row is also selected, so the next action works on it.
            if (hodnota instanceof Ucet ? ((Ucet) hodnota).getCislo().equals(text) : String.valueOf(hodnota).equals(text)) {
                tabulka.setRowSelectionInterval(i, i);
                return i;
            }
        }
        return -1;
    }

    private static String obsah(File soubor, String kodovani) throws Exception {
        return new String(Files.readAllBytes(soubor.toPath()), Charset.forName(kodovani));
    }

    @Test
    public void a1Banky() throws Exception {
        // The first bank is new; the second reuses code 0100, which brings a warning that the
        // extra OK answers.
        Dialogy.odpovez("OK", "jTextFieldNazev", "Testbanka", "jTextFieldKod", "1234");
        okno.upravitBanku(null);
        Dialogy.odpovez("OK", "jTextFieldNazev", "Jiná", "jTextFieldKod", "0100");
        Dialogy.odpovez("OK");
        okno.upravitBanku(null);
        assertTrue(Dialogy.hotovo());
        assertTrue(Dialogy.posledni().contains("už existuje"));
        // 17 rows means one bank was added to the 16 already present and the duplicate was not
        // stored.
        assertEquals(17, okno.jTableBanky.getRowCount());
        vyber(okno.jTableBanky, 1, "1234");
        // Only the name changes; the code stays 1234.
        Dialogy.odpovez("OK", "jTextFieldNazev", "Nová banka");
        okno.upravitBanku();
        assertTrue(vyber(okno.jTableBanky, 0, "Nová banka") >= 0);
        // Ano confirms the delete, which brings the count back to 16.
        Dialogy.odpovez("Ano");
        okno.smazatBanku();
        assertTrue(Dialogy.hotovo());
        assertEquals(16, okno.jTableBanky.getRowCount());
    }

    @Test
    public void a2Ucty() throws Exception {
        // Bank index 0 with a valid number is stored; the number containing a letter is refused
        // with an account-number warning.
        Dialogy.odpovez("OK", "jComboBoxBanka", 0, "jTextFieldCislo", "19-333", "jTextFieldNazev", "Spořicí");
        okno.pridatUcet();
        Dialogy.odpovez("OK", "jComboBoxBanka", 0, "jTextFieldCislo", "12a", "jTextFieldNazev", "Chybný");
        Dialogy.odpovez("OK");
        okno.pridatUcet();
        assertTrue(Dialogy.hotovo());
        assertTrue(Dialogy.posledni().contains("Číslo účtu"));
        // The two starting accounts plus the new one.
        assertEquals(3, okno.jTableUcty.getRowCount());
        int radek = vyber(okno.jTableUcty, 0, "19-333");
        // A new account defaults to CZK in column 3.
        assertEquals("CZK", okno.jTableUcty.getValueAt(radek, 3));
        Dialogy.odpovez("OK", "jTextFieldNazev", "Spoření", "jTextFieldMena", "EUR");
        okno.upravitUcet();
        radek = vyber(okno.jTableUcty, 0, "19-333");
        assertEquals("Spoření", okno.jTableUcty.getValueAt(radek, 1));
        assertEquals("EUR", okno.jTableUcty.getValueAt(radek, 3));
        Dialogy.odpovez("Ano");
        okno.smazatUcet();
        assertTrue(Dialogy.hotovo());
        assertEquals(2, okno.jTableUcty.getRowCount());
    }

    @Test
    public void a3OsobniUdaje() throws Exception {
        // An empty name is refused with a warning, then a valid name is stored.
        Dialogy.odpovez("OK", "jTextFieldJmeno", "");
        Dialogy.odpovez("OK");
        okno.osobniUdaje();
        Dialogy.odpovez("OK", "jTextFieldJmeno", "Petr Svoboda", "jTextFieldEmail", "petr@example.cz");
        okno.osobniUdaje();
        assertTrue(Dialogy.hotovo());
        assertEquals("Petr Svoboda", Udaje.find().getJmeno());
        // The window title shows the stored name.
        assertTrue(okno.getTitle().contains("Petr Svoboda"));
    }

    @Test
    public void a4Nastaveni() throws Exception {
        // A two-character separator is refused before the valid settings are saved.
        Dialogy.odpovez("OK", "jTextFieldOddelovac", ",,");
        Dialogy.odpovez("OK");
        okno.nastaveni();
        // Combo index 2 is expected to install the look and feel at position 1 of the installed
        // list.
        Dialogy.odpovez("OK", "jComboBoxVzhled", 2, "jTextFieldOddelovac", ",", "jCheckBoxSloupec3", false);
        okno.nastaveni();
        assertTrue(Dialogy.hotovo());
        Nastaveni nastaveni = Nastaveni.find();
        assertEquals(",", nastaveni.getOddelovac());
        // Unchecking column 3 puts 0 at position 3 of the 22-character mask, so that column gets
        // width 0 while column 4 stays visible.
        assertEquals("1110111111111111111111", nastaveni.getTransakceSloupce());
        assertEquals(UIManager.getInstalledLookAndFeels()[1].getClassName(), UIManager.getLookAndFeel().getClass().getName());
        assertEquals(UIManager.getUI(okno.jTabbedPane).getClass(), okno.jTabbedPane.getUI().getClass());
        assertEquals(0, okno.jTableTransakce.getColumnModel().getColumn(3).getWidth());
        assertTrue(okno.jTableTransakce.getColumnModel().getColumn(4).getWidth() > 0);
        // okno jiného vzhledu, než je právě nastavený: všechny komponenty dostanou vzhled z nastavení
        nastaveni.setLaf(0);
        Nastaveni.uloz(nastaveni);
        HlavniFrame jineOkno = new HlavniFrame();
        assertEquals(UIManager.getUI(jineOkno.jTableTransakce).getClass(), jineOkno.jTableTransakce.getUI().getClass());
        assertEquals(UIManager.getUI(jineOkno.jTabbedPane).getClass(), jineOkno.jTabbedPane.getUI().getClass());
        jineOkno.dispose();
    }

    @Test
    public void b1ImportDvouSouboru() throws Exception {
        // Three steps: the import form, the file chooser with two files, and OK on the result
        // report.
        Dialogy.odpovez("OK", "jComboBoxUcet", 0, "jComboBoxFormat", 10);
        Dialogy.odpovez(null, "soubory", new File[] {new File(TestDB.vypis("univerzalni.csv")), new File(TestDB.vypis("chybny.csv"))});
        Dialogy.odpovez("OK");
        okno.importVypisu();
        assertTrue(Dialogy.hotovo());
        assertTrue(Dialogy.posledni().contains("Naimportováno výpisů: 1\nNaimportováno transakcí: 2"));
        assertTrue(Dialogy.posledni().contains("chybny.csv nemohl být naimportován z důvodu neplatného formátu"));
        // The import folder that is remembered is the parent folder of the chosen files.
        assertEquals(new File(TestDB.vypis("chybny.csv")).getParent(), Nastaveni.find().getImportCesta());
        assertEquals(1, okno.jTablePrivalin.getRowCount());
        // Column 4 of account 111 holds its balance after the imported statement.
        assertEquals("2749.50", okno.jTableUcty.getValueAt(vyber(okno.jTableUcty, 0, "111"), 4).toString());
        // Format index 6 reads the second file into account index 1, which gives a second
        // statement.
        Dialogy.odpovez("OK", "jComboBoxUcet", 1, "jComboBoxFormat", 6);
        Dialogy.odpovez(null, "soubory", new File[] {new File(TestDB.vypis("mbanksk.csv"))});
        Dialogy.odpovez("OK");
        okno.importVypisu();
        assertTrue(Dialogy.hotovo());
        assertEquals(2, okno.jTablePrivalin.getRowCount());
    }

    @Test
    public void b2KategorieAParovani() throws Exception {
        // A category with a keyword is stored; the one without a keyword is refused, so the table
        // keeps one row.
        Dialogy.odpovez("OK", "jTextFieldNazev", "Nákupy", "jTextFieldBarva", "#FF0000", "jTextFieldKlicoveSlovo", "obchod");
        okno.upravitKategorii(null);
        Dialogy.odpovez("OK", "jTextFieldNazev", "Bez slova");
        Dialogy.odpovez("OK");
        okno.upravitKategorii(null);
        assertTrue(Dialogy.hotovo());
        assertEquals(1, okno.jTableKategorie.getRowCount());
        assertEquals("#FF0000", okno.jTableKategorie.getValueAt(0, okno.jTableKategorie.getColumnModel().getColumnIndex("Barva")));
        vyber(okno.jTableKategorie, 0, "Nákupy");
        // Only the note is edited, and column 1 shows it.
        Dialogy.odpovez("OK", "jTextFieldPoznamka", "obchody");
        okno.upravitKategorii();
        assertEquals("obchody", okno.jTableKategorie.getValueAt(0, 1));
        Dialogy.odpovez("OK");
        // Pairing assigns categories by keyword, and the report counts one matched transaction.
        okno.sparovat();
        assertTrue(Dialogy.hotovo());
        assertTrue(Dialogy.posledni().contains("přiřazeno transakcí: 1"));
    }

    @Test
    public void c1FiltrVypisu() throws Exception {
        // A range with only its lower end is refused with a message asking for both ends.
        Dialogy.odpovez("OK", "jTextFieldDebetOd", "-100");
        Dialogy.odpovez("OK");
        okno.filtrPrivalin();
        assertTrue(Dialogy.hotovo());
        assertTrue(Dialogy.posledni().contains("oba konce"));
        // Debits between -100 and 0 leave only the statement of account 222.
        Dialogy.odpovez("OK", "jTextFieldDebetOd", "-100", "jTextFieldDebetDo", "0");
        okno.filtrPrivalin();
        assertEquals(1, okno.jTablePrivalin.getRowCount());
        assertEquals("222", ((Ucet) okno.jTablePrivalin.getValueAt(0, 1)).getCislo());
        okno.zrusitFiltrPrivalin();
        assertEquals(2, okno.jTablePrivalin.getRowCount());
    }

    @Test
    public void c2PoradoveCisloATransakceVypisu() throws Exception {
        vyber(okno.jTablePrivalin, 1, "111");
        // The non-numeric x is refused before 9 is saved to column 0.
        Dialogy.odpovez("OK", "jTextFieldPoradoveCislo", "x");
        Dialogy.odpovez("OK");
        okno.poradoveCislo();
        Dialogy.odpovez("OK", "jTextFieldPoradoveCislo", "9");
        okno.poradoveCislo();
        assertTrue(Dialogy.hotovo());
        assertEquals(9, okno.jTablePrivalin.getValueAt(vyber(okno.jTablePrivalin, 1, "111"), 0));
        // Opens tab 2 showing the two transactions of the selected statement.
        okno.transakceVypisu();
        assertEquals(2, okno.jTabbedPane.getSelectedIndex());
        assertEquals(2, okno.jTableTransakce.getRowCount());
    }

    @Test
    public void d1FiltrAUpravaTransakce() throws Exception {
        // These field names contain column captions with spaces, and day 32 brings the date format
        // warning.
        Dialogy.odpovez("OK", "jTextFieldDatum splatnosti od", "32.01.2020", "jTextFieldDatum splatnosti do", "01.02.2020");
        Dialogy.odpovez("OK");
        okno.filtrTransakci();
        assertTrue(Dialogy.hotovo());
        assertTrue(Dialogy.posledni().contains("dd.mm.rrrr"));
        Dialogy.odpovez("OK", "jTextFieldNázev protiúčtu", "zaměst");
        okno.filtrTransakci();
        assertEquals(1, okno.jTableTransakce.getRowCount());
        okno.jTableTransakce.setRowSelectionInterval(0, 0);
        // A 101-character note is refused, then a valid note and category index 1 are saved.
        char[] dlouha = new char[101];
        java.util.Arrays.fill(dlouha, 'x');
        Dialogy.odpovez("OK", "jTextFieldPoznamka", new String(dlouha));
        Dialogy.odpovez("OK");
        okno.upravitTransakci();
        Dialogy.odpovez("OK", "jTextFieldPoznamka", "výplata", "jComboBoxKategorie", 1);
        okno.upravitTransakci();
        assertTrue(Dialogy.hotovo());
        // Columns 17 and 16 hold the note and the category.
        assertEquals("výplata", okno.jTableTransakce.getValueAt(0, 17));
        assertEquals("Nákupy", ((privalin.uzivatel.Kategorie) okno.jTableTransakce.getValueAt(0, 16)).getNazev());
    }

    @Test
    public void e1ExportHTMLaCSV() throws Exception {
        // Tab 4 is exported as HTML, and .html is added to the chosen name.
        okno.jTabbedPane.setSelectedIndex(4);
        Dialogy.odpovez(null, "soubor", new File[] {new File(slozka, "banky")});
        okno.exportHTML();
        okno.jTabbedPane.setSelectedIndex(2);
        Dialogy.odpovez(null, "soubor", new File[] {new File(slozka, "transakce.csv")});
        okno.exportCSV();
        assertTrue(Dialogy.hotovo());
        assertTrue(obsah(new File(slozka, "banky.html"), "UTF-8").contains("<td>Komerční banka</td>"));
        assertEquals(slozka.getPath(), Nastaveni.find().getExportCesta());
        // CSV is written in windows-1250, while the HTML and exportHomebank output are read as
        // UTF-8.
        String csv = obsah(new File(slozka, "transakce.csv"), "windows-1250");
        // skrytý sloupec 3 (Číslo protiúčtu) se nevypíše, oddělovač je z nastavení
        assertTrue(csv, csv.startsWith("\"ID\",\"Označení\",\"Účet\",\"Kód banky\""));
        assertTrue(csv, csv.contains("\"Nákupy\""));
    }

    @Test
    public void e2ExportHomebank() throws Exception {
        okno.jTabbedPane.setSelectedIndex(2);
        // The exportHomebank menu item is enabled on the transactions tab.
        assertTrue(okno.jMenuItemExportHomebank.isEnabled());
        Dialogy.odpovez(null, "soubor", new File[] {new File(slozka, "homebank.csv")});
        okno.exportHomebank();
        assertTrue(Dialogy.hotovo());
        String csv = obsah(new File(slozka, "homebank.csv"), "UTF-8");
        // The category appears by its name at the end of a line, not as its object string.
        assertTrue(csv, csv.contains(";Nákupy" + Privalin.LINE_SEP));
        assertFalse(csv, csv.contains("Kategorie["));
    }

    @Test
    public void e3ExportGPC() throws Exception {
        okno.jTabbedPane.setSelectedIndex(1);
        assertTrue(okno.jMenuItemExportGPC.isEnabled());
        vyber(okno.jTablePrivalin, 1, "111");
        // The .gpc extension is added, and the file is parsed again for a new account 333.
        Dialogy.odpovez(null, "soubor", new File[] {new File(slozka, "vypis")});
        okno.exportGPC();
        assertTrue(Dialogy.hotovo());
        Ucet ucet = TestDB.ucet("333", "0100");
        String[] zprava = Import.parsujGPC(new File(slozka, "vypis.gpc").getPath(), ucet);
        // zprava[2] serves as the failure text if element 0 is not 1.
        assertEquals(zprava[2], "1", zprava[0]);
        assertEquals("2", zprava[1]);
    }

    @Test
    public void f1SmazaniTransakceAVypisu() throws Exception {
        okno.jTableTransakce.setRowSelectionInterval(0, 0);
        // The id is kept to check below that no remaining statement still holds this transaction.
        Integer id = (Integer) okno.jTableTransakce.getValueAt(0, 0);
        Dialogy.odpovez("Ano");
        okno.smazatTransakci();
        assertTrue(Dialogy.hotovo());
        assertEquals(0, okno.jTableTransakce.getRowCount());
        vyber(okno.jTablePrivalin, 1, "222");
        Dialogy.odpovez("Ano");
        // Deleting the statement of 222 sets that account's balance to 0.00.
        okno.smazatVypis();
        assertTrue(Dialogy.hotovo());
        assertEquals("0.00", okno.jTableUcty.getValueAt(vyber(okno.jTableUcty, 0, "222"), 4).toString());
        assertEquals(2, Vypis.findAll().size());
        for (Vypis vypis : Vypis.findAll()) {
            for (Transakce t : Transakce.findAll(vypis.getVypisId())) {
                assertFalse(t.getTransakceId().equals(id));
            }
        }
        // The first remaining statement keeps the balance 2749.50, and the bank count stays at 16.
        assertEquals(new BigDecimal("2749.50"), Vypis.findAll().get(0).getKonecnyZustatek());
        assertEquals(16, Banka.findAll().size());
    }
}
