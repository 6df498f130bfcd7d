/*
 * Shows the login window, where a registered user is picked from a combo box and checked by
 * comparing the SHA-1 of the typed password with the stored value. A successful login, or a new
 * user created through a modal form, sets up that user's database, records the login as the last
 * one used and replaces this window with the main window. Deleting a user needs the password and a
 * second confirmation, then removes the record and its database folder and reloads the list. The
 * uzivatele field and the combo box items share indexes, so every reload goes through
 * nactiUzivatele.
 */
package privalin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import privalin.system.Uzivatel;

/**
 * Přihlašovací okno: výběr uživatele a heslo, založení a smazání uživatele.
 */
public class LoginFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    // Uživatelé v pořadí položek combo boxu
    private List<Uzivatel> uzivatele;

    /**
     * Holds logins only; the selected index picks the matching Uzivatel from uzivatele.
     */
    JComboBox<String> jComboBoxUzivatel = new JComboBox<String>();
    JPasswordField jPasswordFieldHeslo = new JPasswordField(15);
    JButton jButtonPrihlasit = new JButton("Přihlásit");
    JButton jButtonNovyUzivatel = new JButton("Nový uživatel");
    JButton jButtonSmazatUzivatele = new JButton("Smazat uživatele");

    /**
     * Vytvoří přihlašovací okno se seznamem uživatelů.
     * @param uzivatele registrovaní uživatelé.
     */
    public LoginFrame(List<Uzivatel> uzivatele) {
        setTitle("Přihlášení");
        setIconImages(Utils.ikony());
        // Closing is left to the listener below, so Privalin.ukonceniAplikace runs before the JVM
        // exits.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Privalin.ukonceniAplikace();
                System.exit(0);
            }
        });
        JPanel jPanelPole = formular(new String[] {"Uživatel:", "Heslo:"},
                new JComponent[] {jComboBoxUzivatel, jPasswordFieldHeslo});
        jPanelPole.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        JPanel jPanelTlacitka = new JPanel(new FlowLayout());
        jPanelTlacitka.add(jButtonPrihlasit);
        jPanelTlacitka.add(jButtonNovyUzivatel);
        jPanelTlacitka.add(jButtonSmazatUzivatele);
        getContentPane().add(jPanelPole, BorderLayout.CENTER);
        getContentPane().add(jPanelTlacitka, BorderLayout.SOUTH);
        jButtonPrihlasit.addActionListener(e -> prihlasit());
        jButtonNovyUzivatel.addActionListener(e -> novyUzivatel());
        jButtonSmazatUzivatele.addActionListener(e -> smazatUzivatele());
        // Pressing Enter, for example in the password field, triggers login.
        getRootPane().setDefaultButton(jButtonPrihlasit);
        // Filling the combo box before pack lets the window size itself to the items.
        nactiUzivatele(uzivatele);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Naplní combo box loginy uživatelů, vybere posledního přihlášeného.
     * @param seznam uživatelé.
     */
    private void nactiUzivatele(List<Uzivatel> seznam) {
        // Keeps the list and the combo items in the same order, so an item index is also a list
        // index.
        uzivatele = seznam;
        jComboBoxUzivatel.removeAllItems();
        for (Uzivatel u : uzivatele) {
            jComboBoxUzivatel.addItem(u.getLogin());
        }
        // On a non-editable combo box, a login missing from the list is ignored and the first
        // added item stays selected.
        jComboBoxUzivatel.setSelectedItem(Privalin.posledniUzivatel);
        // With no users, login and delete are disabled, but creating a user stays possible.
        jButtonPrihlasit.setEnabled(!uzivatele.isEmpty());
        jButtonSmazatUzivatele.setEnabled(!uzivatele.isEmpty());
    }

    /**
     * Sestaví panel s popisky a poli pod sebou.
     * @param popisky popisky polí.
     * @param pole komponenty polí.
     * @return panel formuláře.
     */
    static JPanel formular(String[] popisky, JComponent[] pole) {
        // Zero rows lets the grid grow by one row per label and field pair, with each label left
        // of its field; the loop follows pole, so popisky needs at least as many entries.
        JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        for (int i = 0; i < pole.length; i++) {
            panel.add(new JLabel(popisky[i]));
            panel.add(pole[i]);
        }
        return panel;
    }

    /**
     * Ověří heslo vybraného uživatele a přihlásí ho.
     */
    void prihlasit() {
        int index = jComboBoxUzivatel.getSelectedIndex();
        // The index is -1 when the combo box is empty or nothing is selected.
        if (index < 0) {
            return;
        }
        Uzivatel uzivatel = uzivatele.get(index);
        String heslo = new String(jPasswordFieldHeslo.getPassword());
        // The SHA-1 of the typed text must equal the stored value; on a mismatch the user stays on
        // this window.
        if (!Utils.spocitejSHA1(heslo).equals(uzivatel.getHeslo())) {
            JOptionPane.showMessageDialog(this, "Zadané heslo není správné!", "Chybné heslo", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // After the check, the user object carries the typed password instead of the stored value
        // when it is passed to nastaveniUzivatelskeDB.
        uzivatel.setHeslo(heslo);
        Privalin.nastaveniUzivatelskeDB(uzivatel);
        // The database is upgraded after it is set up for this user and before the main window
        // opens.
        DB.upgradeDB();
        otevriHlavniOkno(uzivatel.getLogin());
    }

    /**
     * Zapíše posledního uživatele, otevře hlavní okno a zavře toto.
     * @param login přihlášený uživatel.
     */
    private void otevriHlavniOkno(String login) {
        // The login is written first, so the next start preselects it in nactiUzivatele.
        Privalin.zapisNastaveni(login);
        new HlavniFrame().setVisible(true);
        // dispose only releases this window, unlike the close button, which exits the JVM.
        dispose();
    }

    /**
     * Založí nového uživatele s jeho databází a přihlásí ho.
     */
    void novyUzivatel() {
        JTextField jTextFieldLogin = new JTextField(15);
        JPasswordField jPasswordFieldHeslo1 = new JPasswordField(15);
        JPasswordField jPasswordFieldHeslo2 = new JPasswordField(15);
        JTextField jTextFieldJmeno = new JTextField(15);
        JTextField jTextFieldEmail = new JTextField(15);
        // Component names let the form fields be found by name, as the test dialog helper does.
        jTextFieldLogin.setName("jTextFieldLogin");
        jPasswordFieldHeslo1.setName("jPasswordFieldHeslo1");
        jPasswordFieldHeslo2.setName("jPasswordFieldHeslo2");
        jTextFieldJmeno.setName("jTextFieldJmeno");
        jTextFieldEmail.setName("jTextFieldEmail");
        JPanel panel = formular(new String[] {"Přihlašovací jméno:", "Heslo:", "Heslo znovu:", "Jméno:", "E-mail:"},
                new JComponent[] {jTextFieldLogin, jPasswordFieldHeslo1, jPasswordFieldHeslo2, jTextFieldJmeno, jTextFieldEmail});
        // Cancel or closing the dialog drops creation without any checks.
        if (JOptionPane.showConfirmDialog(this, panel, "Nový uživatel", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        // Login, name and e-mail are trimmed before the checks, but the password is taken as
        // typed, so spaces count.
        String login = jTextFieldLogin.getText().trim();
        String heslo = new String(jPasswordFieldHeslo1.getPassword());
        String jmeno = jTextFieldJmeno.getText().trim();
        String email = jTextFieldEmail.getText().trim();
        String chyba = null;
        // Checks run in order and only the first failure is reported; for example, a valid login
        // with an empty password gives the password message even if the name is also empty.
        if (!Utils.overPrihlasovaciJmeno(login)) {
            chyba = "Přihlašovací jméno musí začínat písmenem, obsahovat jen písmena bez diakritiky a číslice\na mít nejvýše 20 znaků.";
        } else if (heslo.length() == 0 || !heslo.equals(new String(jPasswordFieldHeslo2.getPassword()))) {
            chyba = "Heslo nesmí být prázdné a obě zadání hesla se musí shodovat.";
        } else if (jmeno.length() == 0 || jmeno.length() > 40) {
            chyba = "Jméno je povinné a může mít nejvýše 40 znaků.";
        } else if (email.length() > 100) {
            chyba = "E-mail může mít nejvýše 100 znaků.";
        } else if (!DB.neexistujeDB(login, Utils.spocitejHeslo(login, heslo), Utils.spocitejHeslo(login, heslo))) {
            chyba = "Uživatel " + login + " už existuje.";
        }
        if (chyba != null) {
            JOptionPane.showMessageDialog(this, chyba, "Nový uživatel", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The database is created, set up and given the name and e-mail in this order before the
        // main window opens.
        Uzivatel uzivatel = new Uzivatel(login, heslo);
        Privalin.vytvoreniUzivatelskeDB(uzivatel);
        Privalin.nastaveniUzivatelskeDB(uzivatel);
        Privalin.ulozPocatecniInformaceUzivatele(jmeno, email);
        otevriHlavniOkno(login);
    }

    /**
     * Po ověření hesla a potvrzení smaže vybraného uživatele i s jeho databází.
     */
    void smazatUzivatele() {
        int index = jComboBoxUzivatel.getSelectedIndex();
        if (index < 0) {
            return;
        }
        // The user at the selected index is the one whose password is asked for and who is
        // deleted.
        Uzivatel uzivatel = uzivatele.get(index);
        JPasswordField jPasswordFieldOvereni = new JPasswordField(15);
        jPasswordFieldOvereni.setName("jPasswordFieldOvereni");
        // The password is asked for first, and the delete still needs Yes in a second dialog.
        if (JOptionPane.showConfirmDialog(this, formular(new String[] {"Heslo uživatele " + uzivatel.getLogin() + ":"},
                new JComponent[] {jPasswordFieldOvereni}), "Smazat uživatele", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        if (!Utils.spocitejSHA1(new String(jPasswordFieldOvereni.getPassword())).equals(uzivatel.getHeslo())) {
            JOptionPane.showMessageDialog(this, "Zadané heslo není správné!", "Chybné heslo", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(this, "Opravdu smazat uživatele " + uzivatel.getLogin()
                + " včetně všech jeho dat?", "Smazat uživatele", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // The user record is removed before its database folder, which is the login under the data
        // folder of the application path.
        Uzivatel.smaz(uzivatel);
        Utils.smazSlozku(Privalin.AKTUALNI_CESTA + Privalin.FILE_SEP + Privalin.SLOZKA_DATABAZE
                + Privalin.FILE_SEP + uzivatel.getLogin());
        // Reloading from storage keeps combo indexes aligned with uzivatele and decides again
        // which buttons are enabled.
        nactiUzivatele(Uzivatel.findAll());
    }
}
