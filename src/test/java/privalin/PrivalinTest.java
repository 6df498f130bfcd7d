/*
 * Walks through start-up and the login window as one story: NAME_ASCENDING runs t1 to t6 in order,
 * and each test starts from the state the previous one left. The steps are first start, refused
 * registrations, registration, logout, login and deletion of the user. The login window is kept in
 * a static field and is fetched again after each logout. Dialog answers are queued with
 * Dialogy.odpovez before the action that shows the dialogs, and Dialogy.hotovo is asserted
 * afterwards.
 */
package privalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import privalin.system.Uzivatel;
import privalin.uzivatel.Banka;
import privalin.uzivatel.Nastaveni;

/**
 * Start programu a přihlašovací okno: první spuštění, nový uživatel, přihlášení, odhlášení, smazání.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrivalinTest {

    /**
     * Shared between the ordered tests and replaced whenever a new login window appears.
     */
    static LoginFrame login;

    private static File databaze(String nazev) {
        return new File(TestDB.slozka, "databaze" + File.separator + nazev);
    }

    @Test
    public void t1PrvniSpusteni() throws Exception {
        // The first start creates the System database folder and nastaveni.xml; with no users the
        // list is empty and login is disabled.
        login = TestDB.spust();
        assertTrue(databaze("System").isDirectory());
        assertTrue(new File(TestDB.slozka, "nastaveni.xml").isFile());
        assertTrue(Uzivatel.findAll().isEmpty());
        assertEquals(0, login.jComboBoxUzivatel.getItemCount());
        assertFalse(login.jButtonPrihlasit.isEnabled());
    }

    @Test
    public void t2NovyUzivatelChybneZadani() throws Exception {
        // Each attempt queues the filled registration form followed by OK for the error message
        // that follows.
        Dialogy.odpovez("OK", "jTextFieldLogin", "System", "jPasswordFieldHeslo1", "a", "jPasswordFieldHeslo2", "a",
                "jTextFieldJmeno", "Jan");
        Dialogy.odpovez("OK");
        login.novyUzivatel();
        Dialogy.odpovez("OK", "jTextFieldLogin", "jan", "jPasswordFieldHeslo1", "a", "jPasswordFieldHeslo2", "b",
                "jTextFieldJmeno", "Jan");
        Dialogy.odpovez("OK");
        login.novyUzivatel();
        assertTrue(Dialogy.hotovo());
        assertTrue(Dialogy.zpravy.get(1).contains("už existuje"));
        assertTrue(Dialogy.posledni().contains("shodovat"));
        // Neither the existing login System nor mismatched passwords creates a user or opens the
        // main window.
        assertTrue(Uzivatel.findAll().isEmpty());
        assertNull(TestDB.hlavniOkno());
    }

    @Test
    public void t3NovyUzivatel() throws Exception {
        Dialogy.odpovez("OK", "jTextFieldLogin", "jan", "jPasswordFieldHeslo1", "Tajne123", "jPasswordFieldHeslo2", "Tajne123",
                "jTextFieldJmeno", "Jan Novák", "jTextFieldEmail", "jan@example.cz");
        login.novyUzivatel();
        assertTrue(Dialogy.hotovo());
        HlavniFrame hlavni = TestDB.hlavniOkno();
        assertNotNull(hlavni);
        assertTrue(hlavni.getTitle().contains("Jan Novák"));
        // A new user starts with 16 banks and every transaction column visible, and is stored as
        // the last user.
        assertEquals(16, Banka.findAll().size());
        assertEquals("1111111111111111111111", Nastaveni.find().getTransakceSloupce());
        assertEquals("jan", Privalin.posledniUzivatel);
    }

    @Test
    public void t4Odhlaseni() throws Exception {
        // Logging out shows a new login window with the last user preselected.
        TestDB.hlavniOkno().odhlasit();
        login = TestDB.prihlasovaciOkno();
        assertEquals("jan", login.jComboBoxUzivatel.getSelectedItem());
    }

    @Test
    public void t5Prihlaseni() throws Exception {
        login.jPasswordFieldHeslo.setText("spatne");
        Dialogy.odpovez("OK");
        // A wrong password only shows an error; the main window opens after the correct one.
        login.prihlasit();
        assertTrue(Dialogy.hotovo());
        assertTrue(Dialogy.posledni().contains("není správné"));
        assertNull(TestDB.hlavniOkno());
        login.jPasswordFieldHeslo.setText("Tajne123");
        login.prihlasit();
        assertNotNull(TestDB.hlavniOkno());
        assertEquals(16, Banka.findAll().size());
        File nastaveni = new File(TestDB.slozka, "nastaveni.xml");
        assertTrue(new String(Files.readAllBytes(nastaveni.toPath()), "UTF-8").contains("jan"));
        // zápis nastavení soubor zavře
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(nastaveni.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void t6OdhlaseniASmazaniUzivatele() throws Exception {
        TestDB.hlavniOkno().odhlasit();
        // Po přihlášení platí autentizace; Derby smaže db.lck, jen když se databáze opravdu vypne.
        assertFalse(new File(databaze("jan"), "db.lck").exists());
        login = TestDB.prihlasovaciOkno();
        // Deletion needs the password and then a Yes confirmation; afterwards the user, its
        // database folder and the list entry are gone.
        Dialogy.odpovez("OK", "jPasswordFieldOvereni", "Tajne123");
        Dialogy.odpovez("Ano");
        login.smazatUzivatele();
        assertTrue(Dialogy.hotovo());
        assertTrue(Uzivatel.findAll().isEmpty());
        assertFalse(databaze("jan").exists());
        assertEquals(0, login.jComboBoxUzivatel.getItemCount());
    }
}
