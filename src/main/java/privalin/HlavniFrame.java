/*
 * Main window for the logged-in user, showing accounts, statements, transactions, categories and
 * banks as five tabbed tables, each backed by a Model that obnovTabulky rebuilds from the entity
 * finders. Buttons and menu items open JOptionPane forms. Their input goes through the text,
 * castka, datum and cislo helpers, which throw IllegalArgumentException; each action catches it
 * and reports it through chyba, or else saves through the static entity methods and reloads every
 * table. The fields privalinFiltr, transakceFiltr and vypisTransakci decide which statements and
 * transactions appear. Tab positions are hard-wired into tabulky, nastavMenuExportu and
 * transakceVypisu, so the tab order must not change.
 */
package privalin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import privalin.filtry.PrivalinFiltr;
import privalin.filtry.TransakceFiltr;
import privalin.system.Uzivatel;
import privalin.uzivatel.Banka;
import privalin.uzivatel.Kategorie;
import privalin.uzivatel.Nastaveni;
import privalin.uzivatel.Transakce;
import privalin.uzivatel.Ucet;
import privalin.uzivatel.Udaje;
import privalin.uzivatel.Vypis;

/**
 * Hlavní okno přihlášeného uživatele: účty, výpisy, transakce, kategorie a banky.
 */
public class HlavniFrame extends JFrame {

    /**
     * Required because JFrame is Serializable; the value is only a serialization version tag.
     */
    private static final long serialVersionUID = 1L;

    /** Formát data zobrazovaného a zadávaného uživatelem. */
    public static final SimpleDateFormat formatData = new SimpleDateFormat("dd.MM.yyyy");

    static {
        // Non-lenient parsing makes datum reject a day 32 or a month 13 instead of silently
        // rolling it over into the next month or year; the same instance also formats dates in
        // Renderer and in the filter forms.
        formatData.setLenient(false);
    }

    /** Názvy formátů importu v pořadí metod Import.parsuj… */
    static final String[] FORMATY = {"KB", "KB CSV", "Česká spořitelna", "ČSOB", "ČSOB CSV", "mBank", "mBank SK",
        "Raiffeisenbank", "Air Bank", "GPC", "Univerzální formát"};

    /**
     * Tabs are added in the constructor in a fixed order (accounts 0, statements 1, transactions
     * 2, categories 3, banks 4), and several methods select or test tabs by these indexes.
     */
    JTabbedPane jTabbedPane = new JTabbedPane();
    /**
     * The first cell of each row holds the Ucet object itself, which Renderer prints as
     * number/bank code; BigDecimal columns fall to JTable's built-in Number renderer, because only
     * Object and Date renderers are replaced in tabulka.
     */
    JTable jTableUcty = tabulka("jTableUcty", new String[] {"Číslo účtu", "Název", "Banka", "Měna", "Zůstatek"},
            new Class<?>[] {Ucet.class, String.class, String.class, String.class, BigDecimal.class});
    /**
     * Column order must match the row array built for statements in obnovTabulky.
     */
    JTable jTablePrivalin = tabulka("jTablePrivalin", new String[] {"Pořadové číslo", "Účet", "Datum začátku", "Datum konce",
        "Počáteční zůstatek", "Debet", "Kredit", "Konečný zůstatek"},
            new Class<?>[] {Integer.class, Ucet.class, Date.class, Date.class, BigDecimal.class, BigDecimal.class,
                BigDecimal.class, BigDecimal.class});
    /**
     * The 22 columns must stay in the same order as the row array built in obnovTabulky and as the
     * characters of the transakceSloupce setting, which holds one visibility flag per column
     * index.
     */
    JTable jTableTransakce = tabulka("jTableTransakce", new String[] {"ID", "Označení", "Účet", "Číslo protiúčtu", "Kód banky",
        "Název protiúčtu", "Částka", "Měna", "Původní částka", "Měna protiúčtu", "VS", "VS 2", "KS", "SS", "Datum splatnosti",
        "Datum zaúčtování", "Kategorie", "Poznámka", "Poznámka 2", "Zpráva pro příjemce", "Systémový popis", "Storno"},
            new Class<?>[] {Integer.class, String.class, Ucet.class, String.class, String.class, String.class, BigDecimal.class,
                String.class, BigDecimal.class, String.class, Long.class, Long.class, Integer.class, Long.class, Date.class,
                Date.class, Kategorie.class, String.class, String.class, String.class, String.class, String.class});
    /**
     * The Barva column holds a plain "#RRGGBB" string; Renderer recognises it by the table name
     * and the column header and paints the cell in that colour.
     */
    JTable jTableKategorie = tabulka("jTableKategorie", new String[] {"Název", "Poznámka", "Barva", "Klíčové slovo", "Klíčové slovo 2"},
            new Class<?>[] {String.class, String.class, String.class, String.class, String.class});
    /**
     * Banks have only a name and a code; the row's entity stays in Model.objekty for selection.
     */
    JTable jTableBanky = tabulka("jTableBanky", new String[] {"Název", "Kód"}, new Class<?>[] {String.class, String.class});
    /**
     * Index i of this array is the table on tab i, so exportHTML and exportCSV can pick the table
     * of the selected tab directly.
     */
    private final JTable[] tabulky = {jTableUcty, jTablePrivalin, jTableTransakce, jTableKategorie, jTableBanky};

    /**
     * Kept as fields because nastavMenuExportu enables each item only on its own tab.
     */
    JMenuItem jMenuItemExportHomebank = new JMenuItem("Export transakcí do CSV pro HomeBank");
    JMenuItem jMenuItemExportGPC = new JMenuItem("Export výpisu do GPC");

    // Aktivní filtr výpisů (null = všechny výpisy)
    PrivalinFiltr privalinFiltr = null;
    // Zdroj tabulky transakcí: filtr transakcí, nebo výpis
    TransakceFiltr transakceFiltr = null;
    /**
     * Id of the statement whose transactions are listed; obnovTabulky uses it only when
     * transakceFiltr is null, and when both are null the transaction table stays empty.
     */
    Integer vypisTransakci = null;

    /**
     * Vytvoří hlavní okno přihlášeného uživatele.
     */
    public HlavniFrame() {
        // Window icons come from Utils.ikony.
        setIconImages(Utils.ikony());
        // Closing the window does nothing by itself; the listener below routes it to konec, so
        // shutdown through Privalin.ukonceniAplikace runs before System.exit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                konec();
            }
        });
        // Each tab is a button row above a scrolled table; zalozka lays it out and tlacitko wires
        // each button to its action.
        jTabbedPane.addTab("Účty", zalozka(jTableUcty, tlacitko("Přidat", e -> pridatUcet()),
                tlacitko("Upravit", e -> upravitUcet()), tlacitko("Smazat", e -> smazatUcet())));
        // The statement tab's buttons cover filtering, renumbering, deleting and jumping to the
        // transactions of the selected statement.
        jTabbedPane.addTab("Výpisy", zalozka(jTablePrivalin, tlacitko("Filtr", e -> filtrPrivalin()),
                tlacitko("Zrušit filtr", e -> zrusitFiltrPrivalin()), tlacitko("Pořadové číslo", e -> poradoveCislo()),
                tlacitko("Smazat", e -> smazatVypis()), tlacitko("Transakce výpisu", e -> transakceVypisu())));
        // Transactions can only be filtered, edited or deleted here; new ones arrive through
        // importVypisu.
        jTabbedPane.addTab("Transakce", zalozka(jTableTransakce, tlacitko("Filtr", e -> filtrTransakci()),
                tlacitko("Upravit", e -> upravitTransakci()), tlacitko("Smazat", e -> smazatTransakci())));
        // "Přidat" passes null, which upravitKategorii treats as a new category.
        jTabbedPane.addTab("Kategorie", zalozka(jTableKategorie, tlacitko("Přidat", e -> upravitKategorii(null)),
                tlacitko("Upravit", e -> upravitKategorii()),
                tlacitko("Smazat", e -> smazatKategorii()), tlacitko("Spárovat", e -> sparovat())));
        // As with categories, null means a new bank.
        jTabbedPane.addTab("Banky", zalozka(jTableBanky, tlacitko("Přidat", e -> upravitBanku(null)),
                tlacitko("Upravit", e -> upravitBanku()), tlacitko("Smazat", e -> smazatBanku())));
        // Re-evaluated on every tab switch so the HomeBank and GPC exports are usable only on
        // their tabs.
        jTabbedPane.addChangeListener(e -> nastavMenuExportu());
        getContentPane().add(jTabbedPane, BorderLayout.CENTER);

        JMenuBar jMenuBar = new JMenuBar();
        JMenu jMenuSoubor = new JMenu("Soubor");
        // Import and the export items share the Soubor menu with logout and exit.
        jMenuSoubor.add(polozka("Import výpisů", e -> importVypisu()));
        jMenuSoubor.addSeparator();
        jMenuSoubor.add(polozka("Export tabulky do HTML", e -> exportHTML()));
        jMenuSoubor.add(polozka("Export tabulky do CSV", e -> exportCSV()));
        // The two tab-specific export items were created as fields so they can be disabled later;
        // only the listener is attached here.
        jMenuItemExportHomebank.addActionListener(e -> exportHomebank());
        jMenuSoubor.add(jMenuItemExportHomebank);
        jMenuItemExportGPC.addActionListener(e -> exportGPC());
        jMenuSoubor.add(jMenuItemExportGPC);
        jMenuSoubor.addSeparator();
        // Logout reopens the login window, while Konec ends the application.
        jMenuSoubor.add(polozka("Odhlásit", e -> odhlasit()));
        jMenuSoubor.add(polozka("Konec", e -> konec()));
        jMenuBar.add(jMenuSoubor);
        JMenu jMenuUzivatel = new JMenu("Uživatel");
        // The user menu edits personal data (which sets the window title) and settings.
        jMenuUzivatel.add(polozka("Osobní údaje", e -> osobniUdaje()));
        jMenuUzivatel.add(polozka("Nastavení", e -> nastaveni()));
        jMenuBar.add(jMenuUzivatel);
        setJMenuBar(jMenuBar);

        // Setup order: the title, then hiding transaction columns, which needs the table's columns
        // from its model, then the initial menu state, and finally loading all data.
        nastavTitulek();
        nastavSloupceTransakci();
        nastavMenuExportu();
        obnovTabulky();
        // vzhled až po sestavení všech komponent, aby se přepnul u všech
        nastavVzhled(Nastaveni.find().getLaf());
        // Fixed initial size, then centred on the screen by passing null.
        setSize(1000, 600);
        setLocationRelativeTo(null);
    }

    /**
     * Model tabulky: řádky hodnot a k nim zobrazené objekty.
     */
    static class Model extends AbstractTableModel {
        /**
         * Needed because AbstractTableModel is Serializable.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Column headers; their count is the column count.
         */
        final String[] nazvy;
        /**
         * Column classes that JTable uses to choose a renderer per column.
         */
        final Class<?>[] tridy;
        /**
         * Entity objects in row order; vybrany maps a selected row index straight into this list.
         */
        final List<Object> objekty = new ArrayList<Object>();
        /**
         * Display values per row, computed once in nastav; later changes to an entity are not
         * shown until nastav runs again.
         */
        final List<Object[]> radky = new ArrayList<Object[]>();

        Model(String[] nazvy, Class<?>[] tridy) {
            this.nazvy = nazvy;
            this.tridy = tridy;
        }

        /**
         * Replaces the whole content: objekty and radky are filled in step, so index i in both
         * lists always refers to the same entity, and a null list simply leaves the table empty.
         */
        void nastav(List<?> seznam, Function<Object, Object[]> radek) {
            objekty.clear();
            radky.clear();
            if (seznam != null) {
                for (Object objekt : seznam) {
                    objekty.add(objekt);
                    radky.add(radek.apply(objekt));
                }
            }
            // Tells the JTable that every row may have changed, so it recounts and repaints them.
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return radky.size();
        }

        @Override
        public int getColumnCount() {
            return nazvy.length;
        }

        @Override
        public String getColumnName(int sloupec) {
            return nazvy[sloupec];
        }

        @Override
        public Class<?> getColumnClass(int sloupec) {
            return tridy[sloupec];
        }

        @Override
        public Object getValueAt(int radek, int sloupec) {
            // Returns the precomputed value rather than reading the entity again.
            return radky.get(radek)[sloupec];
        }
    }

    /**
     * Vykreslí data, účty a kategorie (v barvě kategorie) a barvy kategorií.
     */
    static class Renderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // DefaultTableCellRenderer remembers any colour passed to setBackground as the
            // background for unselected cells, and this single instance renders every cell, so the
            // colour must be cleared first; otherwise one category's colour would stick to all
            // later cells.
            setBackground(null);
            // The superclass sets the selection colours, font and default text from toString; the
            // branches below only override the text and the colour.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String barva = null;
            if (value instanceof Date) {
                setText(formatData.format((Date) value));
            } else if (value instanceof Ucet) {
                // An account is shown as number/bank code, the same form popisUctu uses without
                // the name.
                setText(((Ucet) value).getCislo() + "/" + ((Ucet) value).getBanka().getKod());
            } else if (value instanceof Kategorie) {
                // A category shows its name and also colours the cell with its own colour.
                setText(((Kategorie) value).getNazev());
                barva = ((Kategorie) value).getBarva();
            } else if (table.getName().equals("jTableKategorie") && table.getColumnName(column).equals("Barva")) {
                barva = (String) value;
            }
            // Selected rows keep the selection colour; Color.decode turns "#FFFFFF" into white and
            // throws NumberFormatException on a string it cannot parse.
            if (barva != null && !isSelected) {
                setBackground(Color.decode(barva));
            }
            return this;
        }
    }

    /**
     * Builds a single-selection table on a Model with the given headers and classes.
     */
    private static JTable tabulka(String nazev, String[] sloupce, Class<?>[] tridy) {
        JTable tabulka = new JTable(new Model(sloupce, tridy));
        // The name is what Renderer checks to find the category table.
        tabulka.setName(nazev);
        tabulka.setDefaultRenderer(Object.class, new Renderer());
        // JTable has its own default renderer for Date, which would win over the Object renderer,
        // so Date needs a separate entry to get the dd.MM.yyyy format.
        tabulka.setDefaultRenderer(Date.class, new Renderer());
        tabulka.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Of the five tables only the transaction table (22 columns) exceeds 10, so only it
        // scrolls horizontally instead of squeezing its columns into the window width.
        if (sloupce.length > 10) {
            tabulka.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        return tabulka;
    }

    /**
     * Left-aligned buttons at the top, with the table in a scroll pane filling the rest.
     */
    private static JPanel zalozka(JTable tabulka, JButton... tlacitka) {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel jPanelTlacitka = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JButton tlacitko : tlacitka) {
            jPanelTlacitka.add(tlacitko);
        }
        panel.add(jPanelTlacitka, BorderLayout.NORTH);
        panel.add(new JScrollPane(tabulka), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Creates a button wired to the given action in a single call.
     */
    private static JButton tlacitko(String text, java.awt.event.ActionListener akce) {
        JButton tlacitko = new JButton(text);
        tlacitko.addActionListener(akce);
        return tlacitko;
    }

    /**
     * Same for menu items.
     */
    private static JMenuItem polozka(String text, java.awt.event.ActionListener akce) {
        JMenuItem polozka = new JMenuItem(text);
        polozka.addActionListener(akce);
        return polozka;
    }

    /**
     * A null value gives an empty field, anything else its toString (a BigDecimal 12.50 shows as
     * "12.50"); 20 is the visible width in columns, not a length limit.
     */
    private static JTextField pole(String nazev, Object text) {
        JTextField pole = new JTextField(text == null ? "" : text.toString(), 20);
        pole.setName(nazev);
        return pole;
    }

    /**
     * Výběr z combo boxu s volitelnou prázdnou položkou na začátku.
     */
    static class Vyber<T> {
        /**
         * The combo shows only description strings; the matching objects stay in polozky, shifted
         * by one position when there is an empty leading item.
         */
        final JComboBox<String> combo = new JComboBox<String>();
        final List<T> polozky;
        final boolean prazdna;

        Vyber(String nazev, String prazdnaPolozka, List<T> polozky, Function<T, String> popis, T vybrana) {
            this.polozky = polozky;
            // Any non-null label for the empty item enables it; it then maps to null in vybrana.
            this.prazdna = prazdnaPolozka != null;
            combo.setName(nazev);
            if (prazdna) {
                combo.addItem(prazdnaPolozka);
            }
            for (T polozka : polozky) {
                combo.addItem(popis.apply(polozka));
                // Preselects the entry equal to vybrana; with no match, JComboBox keeps the first
                // added item selected, which is the empty item when present or else the first
                // object.
                if (polozka.equals(vybrana)) {
                    combo.setSelectedIndex(combo.getItemCount() - 1);
                }
            }
        }

        T vybrana() {
            // With an empty item, combo index 0 becomes -1 and returns null, and index 3 returns
            // polozky.get(2); an empty combo reports -1 and also yields null.
            int index = combo.getSelectedIndex() - (prazdna ? 1 : 0);
            return index < 0 ? null : polozky.get(index);
        }
    }

    /**
     * Used in combos and in the delete confirmation to identify an account by number/code and
     * name.
     */
    private static String popisUctu(Ucet ucet) {
        return ucet.getCislo() + "/" + ucet.getBanka().getKod() + " " + ucet.getNazev();
    }

    /**
     * Bank description such as "name (code)" for combos and confirmations.
     */
    private static String popisBanky(Banka banka) {
        return banka.getNazev() + " (" + banka.getKod() + ")";
    }

    /**
     * Zobrazí formulář s popisky a poli.
     * @return true, pokud uživatel formulář potvrdil.
     */
    private boolean formular(String titulek, String[] popisky, JComponent[] pole) {
        // Uses the same label-and-field layout as LoginFrame.formular; closing the dialog returns
        // CLOSED_OPTION and counts as cancel.
        return JOptionPane.showConfirmDialog(this, LoginFrame.formular(popisky, pole), titulek,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /**
     * Shows every validation message with the same title and warning icon.
     */
    private void chyba(String zprava) {
        JOptionPane.showMessageDialog(this, zprava, "Chybné zadání", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Only an explicit Yes confirms; No or closing the dialog returns false.
     */
    private boolean potvrd(String otazka) {
        return JOptionPane.showConfirmDialog(this, otazka, "Potvrzení", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Vrátí objekt vybraného řádku tabulky, nebo null se zprávou, že není nic vybráno.
     */
    private <T> T vybrany(JTable tabulka, Class<T> trida) {
        // Without a row sorter the view row equals the model row, so the index can be used against
        // Model.objekty directly.
        int radek = tabulka.getSelectedRow();
        if (radek < 0) {
            chyba("Nejprve vyberte řádek tabulky.");
            return null;
        }
        // The cast throws ClassCastException if the table holds objects of a different type than
        // requested.
        return trida.cast(((Model) tabulka.getModel()).objekty.get(radek));
    }

    /**
     * Ověří text pole.
     * @return oříznutý text, nebo null, je-li prázdný.
     * @throws IllegalArgumentException pokud chybí povinný text nebo je text delší než sloupec.
     */
    private static String text(JTextField pole, String nazev, int max, boolean povinne) {
        // Trimming happens before both checks, so "  abc " is stored as "abc", and a field of
        // spaces only counts as empty.
        String text = pole.getText().trim();
        if (povinne && text.isEmpty()) {
            throw new IllegalArgumentException("Vyplňte pole " + nazev + ".");
        }
        // The limit counts characters after trimming; for example 51 characters in the
        // 50-character Název field fails.
        if (text.length() > max) {
            throw new IllegalArgumentException("Pole " + nazev + " může mít nejvýše " + max + " znaků.");
        }
        // An empty optional field becomes null rather than an empty string.
        return text.isEmpty() ? null : text;
    }

    /**
     * @return částka z pole, nebo null, je-li prázdné.
     * @throws IllegalArgumentException pokud pole neobsahuje číslo.
     */
    private static BigDecimal castka(JTextField pole, String nazev) {
        String text = pole.getText().trim();
        try {
            // Utils.formatujBigDecimal is given precision 15 and scale 2; only its
            // NumberFormatException is turned into the message about 13 integer and 2 decimal
            // digits.
            return text.isEmpty() ? null : Utils.formatujBigDecimal(text, 15, 2);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Pole " + nazev + " musí být číslo s nejvýše 13 celými a 2 desetinnými místy.");
        }
    }

    /**
     * @return datum z pole, nebo null, je-li prázdné.
     * @throws IllegalArgumentException pokud pole neobsahuje datum dd.MM.yyyy.
     */
    private static Date datum(JTextField pole, String nazev) {
        String text = pole.getText().trim();
        try {
            // Parsing uses the shared non-lenient dd.MM.yyyy format, so impossible dates end in a
            // ParseException and the message below.
            return text.isEmpty() ? null : formatData.parse(text);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Pole " + nazev + " musí být datum ve tvaru dd.mm.rrrr.");
        }
    }

    /**
     * @return celé číslo z pole od 0 do max, nebo null, je-li prázdné.
     * @throws IllegalArgumentException pokud pole neobsahuje takové číslo.
     */
    private static Long cislo(JTextField pole, String nazev, long max) {
        String text = pole.getText().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            // Text that is not a number, and values beyond the long range, throw
            // NumberFormatException; negative values and values over max fall through; all of
            // these reach the same message.
            long cislo = Long.parseLong(text);
            // For example with max Integer.MAX_VALUE, "3000000000" parses as a long but is
            // rejected here, which keeps a later intValue exact.
            if (cislo >= 0 && cislo <= max) {
                return cislo;
            }
        } catch (NumberFormatException ex) {
            // zpráva níže
        }
        throw new IllegalArgumentException("Pole " + nazev + " musí být celé číslo od 0 do " + max + ".");
    }

    /**
     * Rozsah filtru musí mít buď oba konce, nebo žádný.
     */
    private static void rozsah(Object od, Object po, String nazev) {
        // Fails only when exactly one end is given; both ends or neither pass.
        if ((od == null) != (po == null)) {
            throw new IllegalArgumentException("Rozsah " + nazev + " musí mít vyplněné oba konce.");
        }
    }

    private void nastavTitulek() {
        Udaje udaje = Udaje.find();
        // Without saved personal data the login name from Privalin.prihlasenyUzivatel is shown
        // instead of the person's name.
        setTitle("Bankovní výpisy - " + (udaje == null ? Privalin.prihlasenyUzivatel.getLogin() : udaje.getJmeno()));
    }

    /**
     * Nastaví vzhled: 0 je systémový, n je n-tý nainstalovaný.
     */
    private void nastavVzhled(int laf) {
        UIManager.LookAndFeelInfo[] vzhledy = UIManager.getInstalledLookAndFeels();
        try {
            // Setting 0 or a value beyond the installed list selects the system look; setting 2
            // selects vzhledy[1], so the stored number matches the combo index in nastaveni.
            UIManager.setLookAndFeel(laf > 0 && laf <= vzhledy.length ? vzhledy[laf - 1].getClassName()
                    : UIManager.getSystemLookAndFeelClassName());
            // Components that already exist keep their old UI delegates until the tree is updated.
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {
            // On failure the previous look stays and only a warning with the user's login is
            // logged.
            Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Nelze nastavit vzhled!", ex.getMessage());
        }
    }

    /**
     * Skryje (šířka 0) sloupce transakcí, které mají v nastavení '0'.
     */
    private void nastavSloupceTransakci() {
        // The setting is read as one flag character per column, in the same order as the columns
        // of jTableTransakce.
        String sloupce = Nastaveni.find().getTransakceSloupce();
        for (int i = 0; i < jTableTransakce.getColumnCount(); i++) {
            TableColumn sloupec = jTableTransakce.getColumnModel().getColumn(i);
            // Visible columns start at 100 pixels, hidden ones at 0.
            int sirka = Utils.charNumberToBoolean(sloupce.charAt(i)) ? 100 : 0;
            // A hidden column needs both max and min width 0, because JTable's default minimum of
            // 15 would keep a sliver of it visible; a shown column regains an unlimited maximum
            // and minimum 15.
            sloupec.setMaxWidth(sirka == 0 ? 0 : Integer.MAX_VALUE);
            sloupec.setMinWidth(sirka == 0 ? 0 : 15);
            sloupec.setPreferredWidth(sirka);
            sloupec.setWidth(sirka);
        }
    }

    /**
     * Tab 2 is the transaction tab, which the HomeBank export reads, and tab 1 the statement tab,
     * whose selected row the GPC export needs.
     */
    private void nastavMenuExportu() {
        jMenuItemExportHomebank.setEnabled(jTabbedPane.getSelectedIndex() == 2);
        jMenuItemExportGPC.setEnabled(jTabbedPane.getSelectedIndex() == 1);
    }

    /**
     * Znovu načte všechny tabulky.
     */
    void obnovTabulky() {
        ((Model) jTableUcty.getModel()).nastav(Ucet.findAll(), o -> {
            Ucet u = (Ucet) o;
            return new Object[] {u, u.getNazev(), u.getBanka().getNazev(), u.getKodMeny(), u.getZustatek()};
        });
        ((Model) jTablePrivalin.getModel()).nastav(privalinFiltr == null ? Vypis.findAll() : Vypis.findByFiltr(privalinFiltr), o -> {
            Vypis v = (Vypis) o;
            return new Object[] {v.getPoradoveCislo(), v.getUcet(), v.getDatumZacatek(), v.getDatumKonec(),
                v.getPocatecniZustatek(), v.getDebet(), v.getKredit(), v.getKonecnyZustatek()};
        });
        // The transaction source has three cases: the transaction filter (combined with the
        // statement filter), else the chosen statement, else null, which leaves the table empty.
        List<Transakce> transakce = null;
        if (transakceFiltr != null) {
            transakce = Transakce.findByFiltr(transakceFiltr, privalinFiltr);
        } else if (vypisTransakci != null) {
            transakce = Transakce.findAll(vypisTransakci);
        }
        ((Model) jTableTransakce.getModel()).nastav(transakce, o -> {
            Transakce t = (Transakce) o;
            // The account is taken from the transaction's statement, and the element order matches
            // the 22 column headers.
            return new Object[] {t.getTransakceId(), t.getOznaceni(), t.getVypis().getUcet(), t.getCisloProtiuctu(),
                t.getKodBanky(), t.getNazevProtiuctu(), t.getCastka(), t.getKodMeny(), t.getOriginalniCastka(),
                t.getKodMenyProtiuctu(), t.getVarSymb(), t.getVarSymb2(), t.getKonstSymb(), t.getSpecSymb(),
                t.getDatumSplatnosti(), t.getDatumZauctovani(), t.getKategorie(), t.getPoznamka(), t.getPoznamka2(),
                t.getZpravaAv(), t.getSystemovyPopis(), t.getStorno()};
        });
        ((Model) jTableKategorie.getModel()).nastav(Kategorie.findAll(), o -> {
            Kategorie k = (Kategorie) o;
            return new Object[] {k.getNazev(), k.getPoznamka(), k.getBarva(), k.getKlicoveSlovo(), k.getKlicoveSlovo2()};
        });
        ((Model) jTableBanky.getModel()).nastav(Banka.findAll(), o -> new Object[] {((Banka) o).getNazev(), ((Banka) o).getKod()});
    }

    // ---------------------------------------------------------------- Účty

    void pridatUcet() {
        // A fresh Ucet has no id, which tells upravitUcet to create instead of update.
        upravitUcet(new Ucet());
    }

    void upravitUcet() {
        // Does nothing beyond the "select a row" warning when no row is selected.
        Ucet ucet = vybrany(jTableUcty, Ucet.class);
        if (ucet != null) {
            upravitUcet(ucet);
        }
    }

    /**
     * Formulář účtu; nový účet nemá id.
     */
    private void upravitUcet(Ucet ucet) {
        // There is no empty item, so a new account preselects the first bank; with no banks at all
        // the combo is empty and vybrana returns null, which is reported below.
        Vyber<Banka> banka = new Vyber<Banka>("jComboBoxBanka", null, Banka.findAll(), HlavniFrame::popisBanky, ucet.getBanka());
        JTextField jTextFieldCislo = pole("jTextFieldCislo", ucet.getCislo());
        JTextField jTextFieldNazev = pole("jTextFieldNazev", ucet.getNazev());
        // A new account starts with CZK as its currency.
        JTextField jTextFieldMena = pole("jTextFieldMena", ucet.getKodMeny() == null ? "CZK" : ucet.getKodMeny());
        if (!formular(ucet.getUcetId() == null ? "Nový účet" : "Upravit účet", new String[] {"Banka:", "Číslo účtu:", "Název:", "Měna:"},
                new JComponent[] {banka.combo, jTextFieldCislo, jTextFieldNazev, jTextFieldMena})) {
            return;
        }
        try {
            // The checks run in a fixed order (bank, number, name, currency), and the first
            // failure is shown with nothing saved.
            String cislo = jTextFieldCislo.getText().trim();
            String mena = jTextFieldMena.getText().trim();
            if (banka.vybrana() == null) {
                throw new IllegalArgumentException("Vyberte banku.");
            }
            if (!Utils.overCisluUctu(cislo)) {
                throw new IllegalArgumentException("Číslo účtu smí obsahovat jen číslice a pomlčku (nejvýše 20 znaků).");
            }
            String nazev = text(jTextFieldNazev, "Název", 50, true);
            if (!Utils.overKodMeny(mena)) {
                throw new IllegalArgumentException("Kód měny musí mít 3 velká písmena, např. CZK.");
            }
            // A null id means a new account, created through Ucet.pridej; an existing one is
            // changed in place and written with Ucet.uloz.
            if (ucet.getUcetId() == null) {
                Ucet.pridej(cislo, nazev, mena, banka.vybrana());
            } else {
                ucet.setBanka(banka.vybrana());
                ucet.setCislo(cislo);
                ucet.setNazev(nazev);
                ucet.setKodMeny(mena);
                Ucet.uloz(ucet);
            }
            // Reloaded because the account also appears in the statement and transaction tables.
            obnovTabulky();
        } catch (IllegalArgumentException ex) {
            chyba(ex.getMessage());
        }
    }

    void smazatUcet() {
        Ucet ucet = vybrany(jTableUcty, Ucet.class);
        // The confirmation warns that statements and transactions go with the account; deletion
        // itself is left to Ucet.smaz.
        if (ucet != null && potvrd("Smazat účet " + popisUctu(ucet) + "?\nSmažou se i všechny jeho výpisy a transakce.")) {
            Ucet.smaz(ucet);
            obnovTabulky();
        }
    }

    // ---------------------------------------------------------------- Banky

    void upravitBanku() {
        Banka banka = vybrany(jTableBanky, Banka.class);
        if (banka != null) {
            upravitBanku(banka);
        }
    }

    /**
     * Formulář banky; null přidá novou banku.
     */
    void upravitBanku(Banka banka) {
        // A null bank gives empty fields and the "Nová banka" title.
        JTextField jTextFieldNazev = pole("jTextFieldNazev", banka == null ? null : banka.getNazev());
        JTextField jTextFieldKod = pole("jTextFieldKod", banka == null ? null : banka.getKod());
        if (!formular(banka == null ? "Nová banka" : "Upravit banku", new String[] {"Název:", "Kód:"},
                new JComponent[] {jTextFieldNazev, jTextFieldKod})) {
            return;
        }
        try {
            String nazev = text(jTextFieldNazev, "Název", 50, true);
            // The code is not trimmed by text, so Utils.overKodBanky receives the raw trimmed
            // string and decides its format.
            String kod = jTextFieldKod.getText().trim();
            if (!Utils.overKodBanky(kod)) {
                throw new IllegalArgumentException("Kód banky musí mít 1 až 4 číslice.");
            }
            // A code already used by another bank is rejected; for a new bank, banka is null, so
            // any bank found with that code counts as a duplicate.
            Banka stejnyKod = Banka.findByKod(kod);
            if (stejnyKod != null && !stejnyKod.equals(banka)) {
                throw new IllegalArgumentException("Banka s kódem " + kod + " už existuje.");
            }
            // Names are checked the same way by scanning every bank, again skipping the bank being
            // edited.
            for (Banka b : Banka.findAll()) {
                if (b.getNazev().equals(nazev) && !b.equals(banka)) {
                    throw new IllegalArgumentException("Banka s názvem " + nazev + " už existuje.");
                }
            }
            if (banka == null) {
                Banka.pridej(nazev, kod);
            } else {
                banka.setNazev(nazev);
                banka.setKod(kod);
                Banka.uloz(banka);
            }
            obnovTabulky();
        } catch (IllegalArgumentException ex) {
            chyba(ex.getMessage());
        }
    }

    void smazatBanku() {
        Banka banka = vybrany(jTableBanky, Banka.class);
        // The confirmation warns that its accounts, statements and transactions go with it, as
        // performed by Banka.smaz.
        if (banka != null && potvrd("Smazat banku " + popisBanky(banka) + "?\nSmažou se i všechny její účty, jejich výpisy a transakce.")) {
            Banka.smaz(banka);
            obnovTabulky();
        }
    }

    // ---------------------------------------------------------------- Kategorie

    void upravitKategorii() {
        Kategorie kategorie = vybrany(jTableKategorie, Kategorie.class);
        if (kategorie != null) {
            upravitKategorii(kategorie);
        }
    }

    /**
     * Formulář kategorie; null přidá novou kategorii.
     */
    void upravitKategorii(Kategorie kategorie) {
        // A new category starts white, so Color.decode below always has a value to show.
        Kategorie k = kategorie == null ? new Kategorie(null, null, "#FFFFFF", null) : kategorie;
        JTextField jTextFieldNazev = pole("jTextFieldNazev", k.getNazev());
        JTextField jTextFieldPoznamka = pole("jTextFieldPoznamka", k.getPoznamka());
        JTextField jTextFieldBarva = pole("jTextFieldBarva", k.getBarva());
        // The colour field is read-only; only the chooser can change it, which keeps it in
        // "#RRGGBB" form.
        jTextFieldBarva.setEditable(false);
        jTextFieldBarva.setBackground(Color.decode(k.getBarva()));
        JButton jButtonBarva = tlacitko("Vybrat barvu", e -> {
            Color barva = JColorChooser.showDialog(this, "Barva kategorie", Color.decode(jTextFieldBarva.getText()));
            if (barva != null) {
                // For example red 255, green 128, blue 0 becomes "#FF8000"; a cancelled chooser
                // returns null and leaves the field as it was.
                jTextFieldBarva.setText(String.format("#%02X%02X%02X", barva.getRed(), barva.getGreen(), barva.getBlue()));
                jTextFieldBarva.setBackground(barva);
            }
        });
        JTextField jTextFieldKlicoveSlovo = pole("jTextFieldKlicoveSlovo", k.getKlicoveSlovo());
        JTextField jTextFieldKlicoveSlovo2 = pole("jTextFieldKlicoveSlovo2", k.getKlicoveSlovo2());
        // The empty label places the colour button on its own row under the colour field.
        if (!formular(kategorie == null ? "Nová kategorie" : "Upravit kategorii",
                new String[] {"Název:", "Poznámka:", "Barva:", "", "Klíčové slovo:", "Klíčové slovo 2:"},
                new JComponent[] {jTextFieldNazev, jTextFieldPoznamka, jTextFieldBarva, jButtonBarva, jTextFieldKlicoveSlovo,
                    jTextFieldKlicoveSlovo2})) {
            return;
        }
        try {
            // The setters are applied one by one while validating, so when a later field fails,
            // earlier ones have already changed the object k.
            k.setNazev(text(jTextFieldNazev, "Název", 50, true));
            k.setPoznamka(text(jTextFieldPoznamka, "Poznámka", 200, false));
            k.setBarva(jTextFieldBarva.getText());
            // The first keyword is required and the second optional, each up to 100 characters.
            k.setKlicoveSlovo(text(jTextFieldKlicoveSlovo, "Klíčové slovo", 100, true));
            k.setKlicoveSlovo2(text(jTextFieldKlicoveSlovo2, "Klíčové slovo 2", 100, false));
            if (kategorie == null) {
                Kategorie.pridej(k);
            } else {
                Kategorie.uloz(k);
            }
        } catch (IllegalArgumentException ex) {
            chyba(ex.getMessage());
        }
        // The tables are reloaded whether or not validation failed.
        obnovTabulky();
    }

    void smazatKategorii() {
        Kategorie kategorie = vybrany(jTableKategorie, Kategorie.class);
        // The confirmation notes that the category's transactions stay but lose their category.
        if (kategorie != null && potvrd("Smazat kategorii " + kategorie.getNazev() + "?\nJejí transakce zůstanou bez kategorie.")) {
            Kategorie.smaz(kategorie);
            obnovTabulky();
        }
    }

    void sparovat() {
        // Kategorie.sparuj returns -1 when no transaction lacks a category; otherwise it returns
        // the number of transactions just assigned.
        int pocet = Kategorie.sparuj();
        JOptionPane.showMessageDialog(this, pocet == -1 ? "Žádná transakce není bez kategorie."
                : "Ke kategoriím bylo přiřazeno transakcí: " + pocet, "Spárování transakcí", JOptionPane.INFORMATION_MESSAGE);
        obnovTabulky();
    }

    // ---------------------------------------------------------------- Výpisy

    void filtrPrivalin() {
        // The form is prefilled from the current filter, or from an empty one; the values are read
        // into a new object, so cancelling or an invalid entry leaves the active filter untouched.
        PrivalinFiltr f = privalinFiltr == null ? new PrivalinFiltr() : privalinFiltr;
        // The "(všechny)" item maps to null, meaning no restriction on account or bank.
        Vyber<Ucet> ucet = new Vyber<Ucet>("jComboBoxUcet", "(všechny)", Ucet.findAll(), HlavniFrame::popisUctu, f.ucet);
        Vyber<Banka> banka = new Vyber<Banka>("jComboBoxBanka", "(všechny)", Banka.findAll(), HlavniFrame::popisBanky, f.banka);
        JTextField[] pole = {pole("jTextFieldDatumOd", f.datumOd == null ? null : formatData.format(f.datumOd)),
            pole("jTextFieldDatumDo", f.datumDo == null ? null : formatData.format(f.datumDo)),
            pole("jTextFieldDebetOd", f.debetOd), pole("jTextFieldDebetDo", f.debetDo),
            pole("jTextFieldKreditOd", f.kreditOd), pole("jTextFieldKreditDo", f.kreditDo),
            pole("jTextFieldPocZustatekOd", f.pocZustatekOd), pole("jTextFieldPocZustatekDo", f.pocZustatekDo),
            pole("jTextFieldKonZustatekOd", f.konZustatekOd), pole("jTextFieldKonZustatekDo", f.konZustatekDo)};
        // Labels and components are paired by position: the two combos first, then pole[0] to
        // pole[9].
        if (!formular("Filtr výpisů", new String[] {"Účet:", "Banka:", "Datum od:", "Datum do:", "Debet od:", "Debet do:",
            "Kredit od:", "Kredit do:", "Počáteční zůstatek od:", "Počáteční zůstatek do:", "Konečný zůstatek od:",
            "Konečný zůstatek do:"}, new JComponent[] {ucet.combo, banka.combo, pole[0], pole[1], pole[2], pole[3], pole[4],
                pole[5], pole[6], pole[7], pole[8], pole[9]})) {
            return;
        }
        try {
            PrivalinFiltr novy = new PrivalinFiltr();
            novy.ucet = ucet.vybrana();
            novy.banka = banka.vybrana();
            novy.datumOd = datum(pole[0], "Datum od");
            novy.datumDo = datum(pole[1], "Datum do");
            novy.debetOd = castka(pole[2], "Debet od");
            novy.debetDo = castka(pole[3], "Debet do");
            novy.kreditOd = castka(pole[4], "Kredit od");
            novy.kreditDo = castka(pole[5], "Kredit do");
            novy.pocZustatekOd = castka(pole[6], "Počáteční zůstatek od");
            novy.pocZustatekDo = castka(pole[7], "Počáteční zůstatek do");
            novy.konZustatekOd = castka(pole[8], "Konečný zůstatek od");
            novy.konZustatekDo = castka(pole[9], "Konečný zůstatek do");
            // All values are parsed first; the range checks then require both ends of each range
            // or neither.
            rozsah(novy.datumOd, novy.datumDo, "data");
            rozsah(novy.debetOd, novy.debetDo, "debetu");
            rozsah(novy.kreditOd, novy.kreditDo, "kreditu");
            rozsah(novy.pocZustatekOd, novy.pocZustatekDo, "počátečního zůstatku");
            rozsah(novy.konZustatekOd, novy.konZustatekDo, "konečného zůstatku");
            // A filter with no active criterion is dropped, so obnovTabulky goes back to listing
            // all statements.
            privalinFiltr = novy.zadnyAktivni() ? null : novy;
            obnovTabulky();
        } catch (IllegalArgumentException ex) {
            chyba(ex.getMessage());
        }
    }

    void zrusitFiltrPrivalin() {
        privalinFiltr = null;
        obnovTabulky();
    }

    void poradoveCislo() {
        Vypis vypis = vybrany(jTablePrivalin, Vypis.class);
        if (vypis == null) {
            return;
        }
        JTextField jTextFieldPoradoveCislo = pole("jTextFieldPoradoveCislo", vypis.getPoradoveCislo());
        if (formular("Pořadové číslo výpisu", new String[] {"Pořadové číslo:"}, new JComponent[] {jTextFieldPoradoveCislo})) {
            try {
                // An empty field clears the sequence number; the maximum of Integer.MAX_VALUE
                // keeps intValue exact.
                Long cislo = cislo(jTextFieldPoradoveCislo, "Pořadové číslo", Integer.MAX_VALUE);
                Vypis.uloz(vypis.getVypisId(), cislo == null ? null : cislo.intValue());
                obnovTabulky();
            } catch (IllegalArgumentException ex) {
                chyba(ex.getMessage());
            }
        }
    }

    void smazatVypis() {
        Vypis vypis = vybrany(jTablePrivalin, Vypis.class);
        if (vypis != null && potvrd("Smazat vybraný výpis?\nSmažou se i všechny jeho transakce.")) {
            Vypis.smaz(vypis.getVypisId());
            obnovTabulky();
        }
    }

    void transakceVypisu() {
        Vypis vypis = vybrany(jTablePrivalin, Vypis.class);
        if (vypis != null) {
            // The transaction filter takes precedence in obnovTabulky, so it is cleared for the
            // chosen statement's transactions to show.
            vypisTransakci = vypis.getVypisId();
            transakceFiltr = null;
            obnovTabulky();
            // Switches to the transaction tab at index 2.
            jTabbedPane.setSelectedIndex(2);
        }
    }

    // ---------------------------------------------------------------- Transakce

    void filtrTransakci() {
        // As with statements, the form starts from the current filter, and a new object replaces
        // it only after all checks pass.
        TransakceFiltr f = transakceFiltr == null ? new TransakceFiltr() : transakceFiltr;
        Vyber<Kategorie> kategorie = new Vyber<Kategorie>("jComboBoxKategorie", "(všechny)", Kategorie.findAll(),
                Kategorie::getNazev, f.kategorie);
        // nazvy and hodnoty are parallel arrays, and the parsing below refers to the same indexes,
        // so a new criterion must be inserted at the same position in all three places.
        String[] nazvy = {"Číslo protiúčtu", "Kód banky", "Název protiúčtu", "Částka od", "Částka do", "Měna", "VS", "KS", "SS",
            "Datum splatnosti od", "Datum splatnosti do", "Datum zaúčtování od", "Datum zaúčtování do", "Systémový popis",
            "Poznámka", "Poznámka 2", "Zpráva pro příjemce", "Storno"};
        Object[] hodnoty = {f.cisloProtiuctu, f.kodBanky, f.nazevProtiuctu, f.castkaOd, f.castkaDo, f.mena, f.varSymb, f.konstSymb,
            f.specSymb, f.datumSplatnostiOd, f.datumSplatnostiDo, f.datumZauctovaniOd, f.datumZauctovaniDo, f.systemovyPopis,
            f.poznamka, f.poznamka2, f.zpravaAv, f.storno};
        // One extra slot, because index 0 is taken by the category combo and the text fields shift
        // to i + 1.
        String[] popisky = new String[nazvy.length + 1];
        JComponent[] komponenty = new JComponent[nazvy.length + 1];
        JTextField[] pole = new JTextField[nazvy.length];
        popisky[0] = "Kategorie:";
        komponenty[0] = kategorie.combo;
        for (int i = 0; i < nazvy.length; i++) {
            // Dates are shown in dd.MM.yyyy so that datum can read them back unchanged; other
            // values go through pole's toString.
            Object hodnota = hodnoty[i] instanceof Date ? formatData.format((Date) hodnoty[i]) : hodnoty[i];
            pole[i] = pole("jTextField" + nazvy[i], hodnota);
            popisky[i + 1] = nazvy[i] + ":";
            komponenty[i + 1] = pole[i];
        }
        if (!formular("Filtr transakcí", popisky, komponenty)) {
            return;
        }
        try {
            TransakceFiltr novy = new TransakceFiltr();
            novy.kategorie = kategorie.vybrana();
            novy.cisloProtiuctu = text(pole[0], nazvy[0], 20, false);
            novy.kodBanky = text(pole[1], nazvy[1], 4, false);
            novy.nazevProtiuctu = text(pole[2], nazvy[2], 50, false);
            novy.castkaOd = castka(pole[3], nazvy[3]);
            novy.castkaDo = castka(pole[4], nazvy[4]);
            novy.mena = text(pole[5], nazvy[5], 3, false);
            // VS and SS may use the full long range; KS is limited to Integer.MAX_VALUE so the
            // intValue below is exact.
            novy.varSymb = cislo(pole[6], nazvy[6], Long.MAX_VALUE);
            Long ks = cislo(pole[7], nazvy[7], Integer.MAX_VALUE);
            novy.konstSymb = ks == null ? null : ks.intValue();
            novy.specSymb = cislo(pole[8], nazvy[8], Long.MAX_VALUE);
            novy.datumSplatnostiOd = datum(pole[9], nazvy[9]);
            novy.datumSplatnostiDo = datum(pole[10], nazvy[10]);
            novy.datumZauctovaniOd = datum(pole[11], nazvy[11]);
            novy.datumZauctovaniDo = datum(pole[12], nazvy[12]);
            novy.systemovyPopis = text(pole[13], nazvy[13], 100, false);
            novy.poznamka = text(pole[14], nazvy[14], 100, false);
            novy.poznamka2 = text(pole[15], nazvy[15], 100, false);
            novy.zpravaAv = text(pole[16], nazvy[16], 200, false);
            novy.storno = text(pole[17], nazvy[17], 20, false);
            rozsah(novy.castkaOd, novy.castkaDo, "částky");
            rozsah(novy.datumSplatnostiOd, novy.datumSplatnostiDo, "data splatnosti");
            rozsah(novy.datumZauctovaniOd, novy.datumZauctovaniDo, "data zaúčtování");
            // An empty transaction filter is accepted only while a statement filter is set,
            // because obnovTabulky passes both to Transakce.findByFiltr; unlike the statement
            // filter, it stays non-null.
            if (novy.zadnyAktivni() && privalinFiltr == null) {
                throw new IllegalArgumentException("Zadejte alespoň jedno kritérium filtru.");
            }
            transakceFiltr = novy;
            obnovTabulky();
        } catch (IllegalArgumentException ex) {
            chyba(ex.getMessage());
        }
    }

    void upravitTransakci() {
        Transakce t = vybrany(jTableTransakce, Transakce.class);
        if (t == null) {
            return;
        }
        JTextField jTextFieldNazevProtiuctu = pole("jTextFieldNazevProtiuctu", t.getNazevProtiuctu());
        JTextField jTextFieldPoznamka = pole("jTextFieldPoznamka", t.getPoznamka());
        JTextField jTextFieldPoznamka2 = pole("jTextFieldPoznamka2", t.getPoznamka2());
        JTextField jTextFieldZpravaAv = pole("jTextFieldZpravaAv", t.getZpravaAv());
        JTextField jTextFieldSystemovyPopis = pole("jTextFieldSystemovyPopis", t.getSystemovyPopis());
        Vyber<Kategorie> kategorie = new Vyber<Kategorie>("jComboBoxKategorie", "(žádná)", Kategorie.findAll(),
                Kategorie::getNazev, t.getKategorie());
        if (!formular("Upravit transakci", new String[] {"Název protiúčtu:", "Poznámka:", "Poznámka 2:", "Zpráva pro příjemce:",
            "Systémový popis:", "Kategorie:"}, new JComponent[] {jTextFieldNazevProtiuctu, jTextFieldPoznamka, jTextFieldPoznamka2,
                jTextFieldZpravaAv, jTextFieldSystemovyPopis, kategorie.combo})) {
            return;
        }
        try {
            // All five texts are validated before any setter runs, so a failed check leaves the
            // transaction unchanged.
            String nazevProtiuctu = text(jTextFieldNazevProtiuctu, "Název protiúčtu", 50, false);
            String poznamka = text(jTextFieldPoznamka, "Poznámka", 100, false);
            String poznamka2 = text(jTextFieldPoznamka2, "Poznámka 2", 100, false);
            String zpravaAv = text(jTextFieldZpravaAv, "Zpráva pro příjemce", 200, false);
            String systemovyPopis = text(jTextFieldSystemovyPopis, "Systémový popis", 100, false);
            t.setNazevProtiuctu(nazevProtiuctu);
            t.setPoznamka(poznamka);
            t.setPoznamka2(poznamka2);
            t.setZpravaAv(zpravaAv);
            t.setSystemovyPopis(systemovyPopis);
            // The "(žádná)" item yields null, which removes the category.
            t.setKategorie(kategorie.vybrana());
            Transakce.uloz(t);
            obnovTabulky();
        } catch (IllegalArgumentException ex) {
            chyba(ex.getMessage());
        }
    }

    void smazatTransakci() {
        Transakce t = vybrany(jTableTransakce, Transakce.class);
        if (t != null && potvrd("Smazat vybranou transakci?")) {
            // Deletion is by id; the tables are then rebuilt from the finders.
            Transakce.smaz(t.getTransakceId());
            obnovTabulky();
        }
    }

    // ---------------------------------------------------------------- Import a export

    /**
     * Uloží složku importu nebo exportu do nastavení, pokud se vejde do sloupce.
     */
    private static void ulozCestu(File slozka, boolean importCesta) {
        Nastaveni nastaveni = Nastaveni.find();
        // Paths longer than 255 characters are not saved, and the previously stored folder stays.
        if (slozka.getPath().length() <= 255) {
            if (importCesta) {
                nastaveni.setImportCesta(slozka.getPath());
            } else {
                nastaveni.setExportCesta(slozka.getPath());
            }
            Nastaveni.uloz(nastaveni);
        }
    }

    /**
     * Naimportuje soubory zvoleného formátu k vybranému účtu.
     */
    void importVypisu() {
        List<Ucet> ucty = Ucet.findAll();
        // An import needs a target account, so without one the form is not shown at all.
        if (ucty.isEmpty()) {
            chyba("Nejprve založte účet, ke kterému se výpisy naimportují.");
            return;
        }
        // No empty item, so the first account is preselected.
        Vyber<Ucet> ucet = new Vyber<Ucet>("jComboBoxUcet", null, ucty, HlavniFrame::popisUctu, null);
        JComboBox<String> jComboBoxFormat = new JComboBox<String>(FORMATY);
        jComboBoxFormat.setName("jComboBoxFormat");
        if (!formular("Import výpisů", new String[] {"Účet:", "Formát:"}, new JComponent[] {ucet.combo, jComboBoxFormat})) {
            return;
        }
        JFileChooser chooser = new JFileChooser(Nastaveni.find().getImportCesta());
        chooser.setMultiSelectionEnabled(true);
        // Stops on cancel and also when the dialog is confirmed with no file selected.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFiles().length == 0) {
            return;
        }
        // The folder the chooser was in is remembered for the next import.
        ulozCestu(chooser.getCurrentDirectory(), true);
        List<String> cesty = new ArrayList<String>();
        for (File soubor : chooser.getSelectedFiles()) {
            cesty.add(soubor.getPath());
        }
        // Every selected path is joined with newlines into one string, which the chosen parser
        // receives along with the account.
        String soubory = String.join("\n", cesty);
        String[] zprava;
        // The combo index follows the order of FORMATY; index 10 and any other value fall to the
        // universal format.
        switch (jComboBoxFormat.getSelectedIndex()) {
            case 0: zprava = Import.parsujKB(soubory, ucet.vybrana()); break;
            case 1: zprava = Import.parsujKBCSV(soubory, ucet.vybrana()); break;
            case 2: zprava = Import.parsujCS(soubory, ucet.vybrana()); break;
            case 3: zprava = Import.parsujCSOB(soubory, ucet.vybrana()); break;
            case 4: zprava = Import.parsujCSOBCSV(soubory, ucet.vybrana()); break;
            case 5: zprava = Import.parsujMBank(soubory, ucet.vybrana()); break;
            case 6: zprava = Import.parsujMBankSK(soubory, ucet.vybrana()); break;
            case 7: zprava = Import.parsujRB(soubory, ucet.vybrana()); break;
            case 8: zprava = Import.parsujAirBank(soubory, ucet.vybrana()); break;
            case 9: zprava = Import.parsujGPC(soubory, ucet.vybrana()); break;
            default: zprava = Import.parsujUniversalniFormat(soubory, ucet.vybrana()); break;
        }
        // Tables are reloaded before the summary, and the summary reads three elements from the
        // parser: statements imported, transactions imported and extra text.
        obnovTabulky();
        JOptionPane.showMessageDialog(this, "Naimportováno výpisů: " + zprava[0] + "\nNaimportováno transakcí: " + zprava[1]
                + "\n" + zprava[2], "Import výpisů", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Zápis exportu do souboru.
     */
    interface Export {
        /**
         * A lambda target that may throw IOException, which the java.util.function interfaces do
         * not allow.
         */
        void zapis(String cesta) throws IOException;
    }

    /**
     * Zeptá se na soubor v adresáři exportu, doplní příponu a zapíše do něj export.
     */
    private void exportuj(String pripona, Export export) {
        JFileChooser chooser = new JFileChooser(Nastaveni.find().getExportCesta());
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String cesta = chooser.getSelectedFile().getPath();
        // The extension check ignores case: "vypis" becomes "vypis.csv", while "DATA.CSV" stays as
        // it is.
        if (!cesta.toLowerCase().endsWith(pripona)) {
            cesta += pripona;
        }
        // The folder is remembered before writing, so it is kept even when the write fails.
        ulozCestu(chooser.getSelectedFile().getParentFile(), false);
        try {
            export.zapis(cesta);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Soubor " + cesta + " nelze zapsat!\n" + ex.getMessage(), "Chyba exportu",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    void exportHTML() {
        // The selected tab index picks the matching table from tabulky, and the tab title is
        // passed as the export's name.
        JTable tabulka = tabulky[jTabbedPane.getSelectedIndex()];
        String nazev = jTabbedPane.getTitleAt(jTabbedPane.getSelectedIndex());
        exportuj(".html", cesta -> Utils.exportTabulkyDoHTML(tabulka, nazev, cesta));
    }

    void exportCSV() {
        JTable tabulka = tabulky[jTabbedPane.getSelectedIndex()];
        String nazev = jTabbedPane.getTitleAt(jTabbedPane.getSelectedIndex());
        // The CSV separator comes from the settings, which nastaveni limits to one character.
        exportuj(".csv", cesta -> Utils.exportTabulkyDoCSV(tabulka, nazev, Nastaveni.find().getOddelovac(), cesta));
    }

    void exportHomebank() {
        // Always exports the transaction table with a fixed ";" separator; the menu item is
        // enabled only on that tab.
        exportuj(".csv", cesta -> Utils.exportTabulkyDoCSVHomebank(jTableTransakce, "Transakce", ";", cesta));
    }

    void exportGPC() {
        // Uses the statement selected on the statement tab and loads its transactions through
        // Transakce.findAll, not from the transaction table.
        Vypis vypis = vybrany(jTablePrivalin, Vypis.class);
        if (vypis != null) {
            exportuj(".gpc", cesta -> Utils.exportTabulkyDoGPC(Transakce.findAll(vypis.getVypisId()), cesta));
        }
    }

    // ---------------------------------------------------------------- Uživatel

    void osobniUdaje() {
        Udaje udaje = Udaje.find();
        // Without a saved record the fields start empty.
        JTextField jTextFieldJmeno = pole("jTextFieldJmeno", udaje == null ? null : udaje.getJmeno());
        JTextField jTextFieldEmail = pole("jTextFieldEmail", udaje == null ? null : udaje.getEmail());
        if (!formular("Osobní údaje", new String[] {"Jméno:", "E-mail:"}, new JComponent[] {jTextFieldJmeno, jTextFieldEmail})) {
            return;
        }
        try {
            // The name is required (up to 40 characters) and the e-mail is optional (up to 100);
            // the title is refreshed only after a successful save.
            String jmeno = text(jTextFieldJmeno, "Jméno", 40, true);
            Udaje.uloz(jmeno, text(jTextFieldEmail, "E-mail", 100, false));
            nastavTitulek();
        } catch (IllegalArgumentException ex) {
            chyba(ex.getMessage());
        }
    }

    void nastaveni() {
        Nastaveni nastaveni = Nastaveni.find();
        JComboBox<String> jComboBoxVzhled = new JComboBox<String>();
        jComboBoxVzhled.setName("jComboBoxVzhled");
        jComboBoxVzhled.addItem("Systémový");
        for (UIManager.LookAndFeelInfo vzhled : UIManager.getInstalledLookAndFeels()) {
            jComboBoxVzhled.addItem(vzhled.getName());
        }
        // Item 0 is the system look and item n the nth installed one, matching nastavVzhled; a
        // stored value outside the list selects the system look.
        jComboBoxVzhled.setSelectedIndex(nastaveni.getLaf() < jComboBoxVzhled.getItemCount() ? nastaveni.getLaf() : 0);
        JTextField jTextFieldOddelovac = pole("jTextFieldOddelovac", nastaveni.getOddelovac());
        String sloupce = nastaveni.getTransakceSloupce();
        JPanel jPanelSloupce = new JPanel(new GridLayout(0, 2));
        jPanelSloupce.setBorder(BorderFactory.createTitledBorder("Zobrazené sloupce transakcí"));
        JCheckBox[] jCheckBoxSloupce = new JCheckBox[jTableTransakce.getColumnCount()];
        for (int i = 0; i < jCheckBoxSloupce.length; i++) {
            // One checkbox per transaction column, labelled with its header and ticked from the
            // same flag characters nastavSloupceTransakci reads.
            jCheckBoxSloupce[i] = new JCheckBox(jTableTransakce.getColumnName(i), Utils.charNumberToBoolean(sloupce.charAt(i)));
            jCheckBoxSloupce[i].setName("jCheckBoxSloupec" + i);
            jPanelSloupce.add(jCheckBoxSloupce[i]);
        }
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.add(LoginFrame.formular(new String[] {"Vzhled:", "Oddělovač CSV:"},
                new JComponent[] {jComboBoxVzhled, jTextFieldOddelovac}), BorderLayout.NORTH);
        panel.add(jPanelSloupce, BorderLayout.CENTER);
        if (JOptionPane.showConfirmDialog(this, panel, "Nastavení", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        // The separator is not trimmed, so exactly one character is required, and a single space
        // is accepted.
        if (jTextFieldOddelovac.getText().length() != 1) {
            chyba("Oddělovač CSV musí být právě jeden znak.");
            return;
        }
        // Rebuilds the flag string with '1' or '0' per column, in column order.
        StringBuilder novySloupce = new StringBuilder();
        for (JCheckBox jCheckBox : jCheckBoxSloupce) {
            novySloupce.append(jCheckBox.isSelected() ? '1' : '0');
        }
        nastaveni.setLaf(jComboBoxVzhled.getSelectedIndex());
        nastaveni.setOddelovac(jTextFieldOddelovac.getText());
        nastaveni.setTransakceSloupce(novySloupce.toString());
        // The settings are saved first, then the look and the column widths are applied at once,
        // without a restart.
        Nastaveni.uloz(nastaveni);
        nastavVzhled(nastaveni.getLaf());
        nastavSloupceTransakci();
    }

    void odhlasit() {
        // Order matters: the user's EntityManagerFactory is closed and the user database shut down
        // before this window is disposed and the login window opens with the current list of
        // users.
        Privalin.uzivatelDB.closeEntityManagerFactory();
        DB.vypnutiUzivatelskeDB();
        dispose();
        new LoginFrame(Uzivatel.findAll()).setVisible(true);
    }

    void konec() {
        // Application shutdown work runs first, then the JVM exits with status 0.
        Privalin.ukonceniAplikace();
        System.exit(0);
    }
}
