/*
 * Static helpers used across the application: finding the folder of the running JAR, checking,
 * creating and deleting files and folders, reading text files, hashing login credentials with
 * SHA-1, parsing and validating user-entered numbers and identifiers, loading icons and text from
 * bundled resources, exporting table or statement data to HTML, CSV and fixed-width record files,
 * and setting Czech texts for Swing dialogs. The only state is a lazily built icon list. Each
 * export method builds the whole output in a StringBuilder and opens the target file only
 * afterwards, so an exception while formatting leaves any existing file untouched. spocitejHeslo
 * depends on spocitejSHA1 returning 40 hex digits.
 */
package privalin;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import privalin.uzivatel.Kategorie;
import privalin.uzivatel.Transakce;
import privalin.uzivatel.Ucet;
import privalin.uzivatel.Vypis;

/**
 * Třída pro pomocné nebo obecné metody.
 */
public class Utils {
    // Ikony aplikace
    private static List<Image> ikony;

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private Utils() {}

    /**
     * Nastaví aktuální cestu na složku, ve které leží JAR archiv aplikace.
     * @return aktuální cesta nebo user.dir, pokud se nepodaří získat z classpath.
     */
    public static String nastavAktualniCestu() {
        // Stays empty if the lookup below throws, so the '.jar!' search then finds nothing and the
        // method falls back to user.dir.
        String cesta = "";
        try {
            // Run from a JAR, the resource URL is jar:file:/dir/app.jar!/privalin/Privalin.class,
            // and its scheme-specific part is file:/dir/app.jar!/privalin/Privalin.class; a
            // missing resource or a bad URI throws and is ignored.
            cesta = Privalin.class.getClassLoader().getResource("privalin/Privalin.class").toURI().getSchemeSpecificPart();
        }catch (Exception ignored) {}
        int indexVykricniku = cesta.indexOf(".jar!");
        if (indexVykricniku != -1) {
            // Moves from the dot of '.jar!' to the '!', so the substring below ends right after
            // 'jar'.
            indexVykricniku = indexVykricniku+4;
            // Skipping five characters drops the 'file:' prefix; the example above leaves
            // /dir/app.jar, and getParent then gives /dir.
            cesta = cesta.substring(5, indexVykricniku);
            cesta = new File(cesta).getParent();
            // Stores the folder in user.dir so later code that reads the property sees the JAR's
            // folder.
            System.setProperty("user.dir", cesta);
            return cesta;
        }
        // Pokud pracujeme v IDE nebo to cesta na classpath nevrátí, ponecháme user.dir tak, jak je nastavena defaultně.
        return System.getProperty("user.dir");
    }

    /**
     * Ověřuje existenci složky.
     * @param slozka adresa ke složce.
     * @return true pokud existuje, jinak false.
     */
    public static boolean existujeSlozka(String slozka) {
        File soubor = new File(slozka);
        // Both checks are needed: exists() alone is also true for a plain file, which must give
        // false here.
        if (soubor.exists() && soubor.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ověřuje existenci souboru.
     * @param soub adresa k souboru.
     * @return true pokud existuje, jinak false.
     */
    public static boolean existujeSoubor(String soub) {
        File soubor = new File(soub);
        // isFile() makes an existing directory with this path give false.
        if (soubor.exists() && soubor.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Vytvoří složku.
     * @param slozka adresa ke složce.
     */
    public static void vytvorSlozku(String slozka) {
        File adr = new File(slozka);
        // mkdirs also creates any missing parent folders, so a nested path such as a/b/c is
        // created in one call.
        adr.mkdirs();
    }

    /**
     * Smaže soubor. Pokud to hned nejde, smaže ho při ukončení aplikace.
     * @param soubor adresa k souboru.
     */
    public static void smazSoubor(String soubor) {
        File file = new File(soubor);
        // delete() returns false when the file cannot be removed now; deleteOnExit then schedules
        // its removal for when the JVM exits normally.
        if(!file.delete()){
            file.deleteOnExit();
        }
    }

    /**
     * Smaže i obsah složky včetně podsložek.
     * @param slozka Adresa ke složce.
     */
    public static void smazSlozku(String slozka) {
        File dir = new File(slozka);
        // Children are removed first because File.delete cannot remove a non-empty directory;
        // subfolders recurse with the same path built from FILE_SEP.
        for(String strFile : dir.list()){
            File file = new File(slozka + Privalin.FILE_SEP + strFile);
            if(file.isDirectory()){
                smazSlozku(slozka + Privalin.FILE_SEP + strFile);
            }else{
                file.delete();
            }
        }
        // Runs after the loop, once the folder's contents have been removed.
        dir.delete();
    }

    /**
     * Načítá obsah souboru do listu.
     * @param soubor soubor k načtení.
     * @param kodovani kódování souboru.
     * @return List řádků souboru.
     * @throws IOException
     */
    public static List<String> nactiSoubor(File soubor, String kodovani) throws IOException {
        // kodovani is a charset name; an unknown name makes InputStreamReader throw
        // UnsupportedEncodingException, which is an IOException.
        BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(soubor), kodovani));
        List<String> obsah = new ArrayList<String>();
        String radka;
        try {
            while ((radka = br.readLine()) != null) {
                // Při čtení je vždy možnost, že jsme narazili na BOM -> typicky na začátku souboru
                if(obsah.isEmpty() && !radka.isEmpty() && radka.charAt(0) == '\uFEFF') {
                    radka = radka.substring(1);
                }
                obsah.add(radka);
            }
        } finally {
            // finally closes the file even when readLine throws, and the exception still reaches
            // the caller.
            br.close();
        }
        // An empty file gives an empty list; line terminators are not part of the stored lines.
        return obsah;
    }

    /**
     * Spočítá SHA 1 otisk řetězce.
     * @param vstup řetězec ke spočítání otisku.
     * @return SHA 1 otisk řetězce.
     */
    public static String spocitejSHA1(String vstup) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            // The string is turned into bytes with ISO-8859-1, one byte per character, before
            // hashing.
            md.update(vstup.getBytes("iso-8859-1"));
            byte[] sha1hash = md.digest();
            md.reset();
            String hexStr = "";
            for (int i = 0; i < sha1hash.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps exactly two including
                // a leading zero: byte 0x0a gives 10a and then 0a, byte -1 masked to 0xff gives
                // 1ff and then ff. Twenty digest bytes give 40 characters.
                hexStr += Integer.toString((sha1hash[i] & 0xff) + 0x100, 16).substring(1);
            }
            return hexStr;
        }catch(Exception ex) {
            // Any failure, such as SHA-1 being unavailable, shows a dialog, logs the cause and
            // ends the application, because login hashes cannot be computed without it.
            JOptionPane.showMessageDialog(null, "Nelze spočítat otisk řetězce hešovací funkcí SHA-1!\nSHA-1 pravděpodobně není podporováno! Aplikace bez něj nebude fungovat.\nPodrobnosti v logu.\nAplikace bude ukončena.", "Nelze spočítat otisk řetězce!", JOptionPane.ERROR_MESSAGE);
            Log.loguj(Level.SEVERE, Privalin.SYSTEMOVY_UZIVATEL, "Nelze spočítat otisk řetězce hešovací funkcí SHA-1.", ex.getMessage());
            Privalin.ukonceniAplikace();
            System.exit(1);
        }
        // Needed only so the method compiles, since the language does not treat System.exit as
        // ending the method.
        return "";
    }

    /**
     * Spočítá SHA 1 otisk ze jména a hesla a zkrátí ho o délku hesla, nejvýše však o 24 znaků.
     * @param jmeno uživatelské jméno.
     * @param heslo heslo.
     * @return zkrácený SHA 1 otisk jména a hesla.
     */
    public static String spocitejHeslo(String jmeno, String heslo) {
        // Keeps the first 40 minus min(password length, 24) hex digits: an 8-character password
        // keeps 32, a 30-character one keeps 16, an empty one keeps all 40. The name is hashed
        // together with the password, so equal passwords of different users give different
        // results.
        return spocitejSHA1(jmeno+heslo).substring(0, 40-(heslo.length() < 24 ? heslo.length() : 24));
    }

    /**
     * Naformátuje string na BigDecimal s daným počtem číslic před a po desetinné čárce. Pokud zadaný řetězec není číslo,
     * vyvolá NumberFormatException. Desetinnou čárku i tečku přijímá, čárku nahradí tečkou.
     * @param vstup string k naformátování.
     * @param precision maximální povolený počet číslic zadaného čísla. Musí být větší než scale.
     * @param scale počet číslic za desetinnou čárkou. Nesmí být záporný.
     * @return vytvořené BigDecimal.
     */
    public static BigDecimal formatujBigDecimal(String vstup, int precision, int scale) throws NumberFormatException{
        // Rejects a negative scale and a precision that leaves no integer digit; for precision 10
        // and scale 2 at most 8 integer digits are allowed.
        if(precision <= scale || scale < 0) {
            throw new NumberFormatException("Chybné parametry precision nebo scale!");
        }
        // From here precision counts only the integer digits.
        precision = precision-scale;
        vstup = vstup.trim();
        // Leading zeros matched by [0]* do not count toward the limit, so 00012,5 passes with 8
        // integer digits allowed; the fraction may be longer than scale and is rounded at the end.
        // With scale 0 a decimal point is never accepted, because this branch is skipped and the
        // integer pattern has no point.
        if(scale > 0 && vstup.matches("^[+-]?[0]*[0-9]{1,"+precision+"}[.,][0-9]+$")) {
            vstup = vstup.replace(",", ".");
            // Strips leading zeros but stops at 0. so 0.5 keeps its zero; a value starting with +
            // or - keeps its zeros here, and BigDecimal parses those anyway.
            while(vstup.startsWith("0") && !vstup.startsWith("0.")) {
                vstup = vstup.substring(1);
            }
            // Máme číslo s desetinnou tečkou nebo čárkou.
            int indexTecky = vstup.indexOf(".");
            String celaCast = vstup.substring(0, indexTecky);
            String desetinnaCast = vstup.substring(indexTecky+1);
            vstup = celaCast+"."+desetinnaCast;
            // Pads the fraction up to scale digits: with scale 2, 0012,5 becomes 12.5 and then
            // 12.50. A longer fraction is left for setScale.
            for(int i = desetinnaCast.length(); i < scale; i++) {
                vstup += "0";
            }
        } else if(vstup.matches("^[+-]?[0]*[0-9]{1,"+precision+"}$")) {
            // Leaves a single 0 when the input is all zeros, so 000 becomes 0 and, with scale 2,
            // 0.00.
            while(vstup.startsWith("0") && vstup.length() > 1) {
                vstup = vstup.substring(1);
            }
            // Máme celé číslo.
            if(scale > 0) {
                // For 007 and scale 2 this builds 7.00.
                vstup += ".";
                for(int i = 0; i < scale; i++) {
                    vstup += "0";
                }
            }
        } else {
            // Není správnou reprezentací čísla. Vyvoláme výjimku.
            throw new NumberFormatException("Chybný formát desetinného čísla.");
        }
        // setScale with HALF_UP rounds a longer fraction, 12.345 with scale 2 giving 12.35, so the
        // result always has exactly scale decimals.
        return new BigDecimal(vstup).setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * Ověřuje, zda je přihlašovací jméno ve správném formátu.
     * @param jmeno
     * @return true, pokud je ve správném tvaru, jinak false.
     */
    public static boolean overPrihlasovaciJmeno(String jmeno) {
        // Length 1 to 20 is checked here, so the pattern only enforces a leading ASCII letter
        // followed by ASCII letters or digits: admin1 passes, 1admin fails.
        if(jmeno.length() == 0 || jmeno.length() > 20) {
            return false;
        }
        return jmeno.matches("^[a-zA-Z][a-zA-Z0-9]*$");
    }

    /**
     * Ověřuje, zda je číslo účtu ve správném formátu.
     * @param cisloUctu
     * @return true, pokud je ve správném tvaru, jinak false.
     */
    public static boolean overCisluUctu(String cisloUctu) {
        // Rejects empty or over-20-character input and a dash at either end; the pattern then
        // allows only digits and dashes, so 19-2000145399 passes and 19-20a fails.
        if(cisloUctu.length() == 0 || cisloUctu.length() > 20 || cisloUctu.startsWith("-") || cisloUctu.endsWith("-")) {
            return false;
        }
        return cisloUctu.matches("^[0-9-]+$");
    }

    /**
     * Ověřuje, zda je kód měny ve správném formátu.
     * @param kodMeny
     * @return true, pokud je ve správném tvaru, jinak false.
     */
    public static boolean overKodMeny(String kodMeny) {
        // Exactly three uppercase ASCII letters: CZK passes, czk and CZ1 fail.
        if(kodMeny.length() != 3) {
            return false;
        }
        return kodMeny.matches("^[A-Z]+$");
    }

    /**
     * Ověřuje, zda je kód banky ve správném formátu.
     * @param kod
     * @return true, pokud je ve správném tvaru, jinak false.
     */
    public static boolean overKodBanky(String kod) {
        // One to four digits: 0800 passes, 12345 and 08a fail.
        if(kod.length() == 0 || kod.length() > 4) {
            return false;
        }
        return kod.matches("^[0-9]+$");
    }

    /**
     * Převede znak reprezentující číslo na boolean.
     * @param cislo
     * @return true, pokud zadaný znak je různý od nuly, false pokud je roven nule.
     */
    public static boolean charNumberToBoolean(char cislo) {
        // Only the character 0 gives false; any other character, including a space or a letter,
        // gives true.
        if(cislo == '0') {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Zjistí, zda první řetězec převedený na malá písmena obsahuje druhý řetězec.
     * @param prvni
     * @param druhy
     * @return false, pokud je první řetězec null nebo druhý neobsahuje.
     */
    public static boolean obsahuje(String prvni, String druhy) {
        // Only the first string is lowercased, so the second must already be lowercase to match
        // capitals in the first: obsahuje("Abc", "b") is true but obsahuje("Abc", "B") is false.
        return prvni != null && prvni.toLowerCase().contains(druhy);
    }

    /**
     * Doplní řetězec zleva znakem padChar na délku size.
     * @param text
     * @param padChar
     * @param size
     * @return
     */
    public static String leftPad(String text, char padChar, int size) {
        StringBuilder builder = new StringBuilder(text);
        // Text already at or over size is returned unchanged, never cut: leftPad("12", '0', 6)
        // gives 000012, leftPad("1234567", '0', 6) stays 1234567.
        while(builder.length() < size) {
            builder.insert(0, padChar);
        }
        return builder.toString();
    }

    /**
     * Doplní řetězec zprava znakem padChar na délku size.
     * @param text
     * @param padChar
     * @param size
     * @return
     */
    public static String rightPad(String text, char padChar, int size) {
        StringBuilder builder = new StringBuilder(text);
        // Same rule on the right: rightPad("ab", ' ', 4) gives ab followed by two spaces, and
        // longer text is not cut.
        while(builder.length() < size) {
            builder.append(padChar);
        }
        return builder.toString();
    }

    /**
     * Vrátí list ikon v různých velikostech.
     * @return
     */
    public static List<Image> ikony() {
        // Built on the first call and the same list returned afterwards; an image that fails to
        // load is stored as null, keeping its place in the order 32, 16, 48, 64.
        if(ikony == null) {
            ikony = new ArrayList<Image>();
            ikony.add(nahratObrazekZResource("ikona_32.png"));
            ikony.add(nahratObrazekZResource("ikona_16.png"));
            ikony.add(nahratObrazekZResource("ikona_48.png"));
            ikony.add(nahratObrazekZResource("ikona_64.png"));
        }
        return ikony;
    }

    /**
     * Načte obrázek z JAR archivu.
     * @param nazev
     * @return obrázek nebo null, pokud se ho nepodařilo načíst.
     */
    public static Image nahratObrazekZResource(String nazev) {
        // Looked up through the system class loader under RESOURCE_FOLDER.
        URL url = ClassLoader.getSystemResource(Privalin.RESOURCE_FOLDER+nazev);
        // createImage loads the data asynchronously, so the size is not known yet here.
        Image obrazek = Toolkit.getDefaultToolkit().createImage(url);
        // ImageIcon počká na úplné načtení obrázku.
        new ImageIcon(obrazek);
        // After ImageIcon has waited for loading, width and height both -1 mean the data could not
        // be read, and null is returned instead of an unusable image.
        if ((obrazek.getWidth(null) == -1) && (obrazek.getHeight(null) == -1)) {
            obrazek = null;
        }
        return obrazek;
    }

    /**
     * Pokusí se načíst dokument z JAR archivu, vrátí prázdný dokument, pokud to nejde.
     * @param nazev
     * @return
     */
    public static Document nacistDokumentZResource(String nazev) {
        // Created first so an empty document is returned when anything below fails.
        Document doc = new PlainDocument();
        URL url = ClassLoader.getSystemResource(Privalin.RESOURCE_FOLDER+nazev);
        try {
            // A missing resource becomes an IOException so it takes the same dialog and log path
            // as a read error.
            if(url == null) {
                throw new IOException("File not found.");
            }
            // Read as UTF-8; every line, including the last, gets a single \n whatever its
            // original line ending.
            BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String radka;
            while ((radka = br.readLine()) != null) {
                sb.append(radka).append("\n");
            }
            br.close();
            // Inserted at offset 0 in one call, after the whole text has been read.
            doc.insertString(0, sb.toString(), null);
        }catch(Exception ex) {
            // Shows a warning and logs under the logged-in user's login; the method still returns
            // the document, which stays empty because insertString did not complete.
            JOptionPane.showMessageDialog(null, "Nelze načíst dokument z JAR archivu!\nSpouštěcí soubor aplikace byl poškozen, nahraďte ho prosím originálním souborem.", "Nelze načíst dokument z JAR archivu!", JOptionPane.WARNING_MESSAGE);
            Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Nelze načíst dokument "+nazev, ex.getMessage()+" z JAR archivu!");
        }
        return doc;
    }

    /**
     * Exportuje tabulku do HTML souboru.
     * @param table
     * @param nazevTabulky
     * @param cesta
     * @throws IOException
     */
    public static void exportTabulkyDoHTML(JTable table, String nazevTabulky, String cesta) throws IOException {
        // The whole page is built in memory; the file is opened only once it is complete.
        StringBuilder vystup = new StringBuilder();
        // LINE_SEP only affects the layout of the generated file, not the rendered page.
        String n = Privalin.LINE_SEP;
        vystup.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
        vystup.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">").append(n).append("<head>").append(n);
        vystup.append("\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>").append(n);
        vystup.append("\t<title>").append("Bankovní účty - Export tabulky ").append(nazevTabulky).append("</title>").append(n);
        vystup.append("\t<style type=\"text/css\">").append(n).append("\tbody {").append(n).append("\t\ttext-align: center;").append(n);
        vystup.append("\t\tfont-family: Verdana, Helvetica, sans-serif;").append(n).append("\t\tfont-size: 80%;").append(n);
        vystup.append("\t\tcolor: #3f3f3f;").append(n).append("\t}").append(n).append("\ttable {").append(n).append("\t\tmargin: 0px auto;").append(n);
        vystup.append("\t\ttext-align: left;").append(n).append("\t\tborder: 1px solid black;").append(n).append("\t\tborder-collapse: collapse;").append(n);
        vystup.append("\t}").append(n).append("\tth {").append(n).append("\t\ttext-align: center;").append(n).append("\t}").append(n).append("\ttd, th {").append(n);
        vystup.append("\t\tborder: 1px solid black;").append(n).append("\t\tpadding: 2px 7px 2px 7px;").append(n).append("\t}").append(n).append("\t</style>").append(n);
        vystup.append("</head>").append(n).append("<body>").append(n);
        vystup.append("\t<div>").append(n).append("\t\t<h2>Export tabulky ").append(nazevTabulky).append( "</h2>").append(n).append("\t</div>").append(n);
        vystup.append("\t<div>").append(n).append("\t\t<table>").append(n).append("\t\t\t<thead>").append(n).append("\t\t\t\t<tr>").append(n);
        // In the table named jTableTransakce a column with width 0 is hidden and left out of the
        // header.
        for (int sloupec = 0; sloupec < table.getColumnCount(); sloupec++) {
            if(!(table.getName().equals("jTableTransakce") && table.getColumnModel().getColumn(sloupec).getWidth() == 0)) {
                vystup.append("\t\t\t\t\t<th>").append(table.getColumnName(sloupec)).append("</th>").append(n);
            }
        }
        vystup.append(n).append("\t\t\t\t</tr>").append(n).append("\t\t\t</thead>").append(n);
        vystup.append("\t\t\t<tbody>").append(n);
        for (int radek = 0; radek < table.getRowCount(); radek++) {
            vystup.append("\t\t\t\t<tr>").append(n);
            for (int sloupec = 0; sloupec < table.getColumnCount(); sloupec++) {
                // Same hidden-column test as the header, so every row has as many cells as header
                // cells.
                if(!(table.getName().equals("jTableTransakce") && table.getColumnModel().getColumn(sloupec).getWidth() == 0)) {
                    // Values are read by view column index, matching getColumnName and
                    // getColumnClass.
                    Object cell = table.getValueAt(radek, sloupec);
                    String hodnota;
                    if(cell == null) {
                        hodnota = "";
                    } else if(table.getColumnClass(sloupec) == BigDecimal.class) {
                        // Amounts use plain notation, never exponent form, with a decimal comma:
                        // 1234.50 becomes 1234,50.
                        hodnota = (((BigDecimal) cell).toPlainString()).replace('.', ',');
                    } else if(table.getColumnClass(sloupec) == Date.class) {
                        // Dates use the same format as the main window.
                        hodnota = HlavniFrame.formatData.format((Date) cell);
                    } else if(table.getColumnClass(sloupec) == Kategorie.class) {
                        hodnota = ((Kategorie) cell).getNazev();
                    } else if(table.getColumnClass(sloupec) == Ucet.class) {
                        Ucet u = (Ucet) cell;
                        // An account is shown as number/bank code, e.g. 19-2000145399/0800.
                        hodnota = u.getCislo()+"/"+u.getBanka().getKod();
                    } else {
                        hodnota = cell.toString();
                    }
                    // A category cell is tinted with the category's own colour and its text forced
                    // to black instead of the body's #3f3f3f.
                    if(cell instanceof Kategorie) {
                        vystup.append("\t\t\t\t\t<td style=\"background-color: ").append(((Kategorie) cell).getBarva()).append("; color: black;\">").append(hodnota).append("</td>").append(n);
                    } else if(table.getName().equals("jTableKategorie") && sloupec == table.getColumnModel().getColumnIndex("Barva")) {
                        vystup.append("\t\t\t\t\t<td style=\"background-color: ").append(hodnota).append("; padding: 2px 22px 2px 23px;\"></td>").append(n);
                    } else {
                        vystup.append("\t\t\t\t\t<td>").append(hodnota).append("</td>").append(n);
                    }
                }
            }
            vystup.append("\t\t\t\t</tr>").append(n);
        }
        vystup.append("\t\t\t</tbody>").append(n).append("\t\t</table>").append(n).append("\t</div>").append(n);
        vystup.append("</body>").append(n).append("</html>").append(n);
        // Written as UTF-8 to match the charset declared in the meta tag; close flushes the
        // buffered writers into the file.
        PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(cesta)), "UTF-8")));
        pw.print(vystup.toString());
        pw.close();
    }

    /**
     * Exportuje tabulku do CSV souboru.
     * @param table
     * @param nazevTabulky
     * @param oddelovac
     * @param cesta
     * @throws IOException
     */
    public static void exportTabulkyDoCSV(JTable table, String nazevTabulky, String oddelovac, String cesta) throws IOException {
        StringBuilder vystup = new StringBuilder();
        String n = Privalin.LINE_SEP;
        // Every field is quoted and followed by the separator except in the last column, so a row
        // ends without a trailing separator.
        for (int sloupec = 0; sloupec < table.getColumnCount(); sloupec++) {
            if(!(table.getName().equals("jTableTransakce") && table.getColumnModel().getColumn(sloupec).getWidth() == 0)) {
                if(sloupec < table.getColumnCount()-1) {
                    vystup.append("\"").append(table.getColumnName(sloupec)).append("\"").append(oddelovac);
                } else {
                    vystup.append("\"").append(table.getColumnName(sloupec)).append("\"");
                }
            } else if(sloupec == table.getColumnCount()-1) {
                // When the last column is hidden, the previous visible column has already written
                // a separator; deleteCharAt drops the final character so the row does not end with
                // it.
                vystup = vystup.deleteCharAt(vystup.length()-1);
            }
        }
        vystup.append(n);
        for (int radek = 0; radek < table.getRowCount(); radek++) {
            for (int sloupec = 0; sloupec < table.getColumnCount(); sloupec++) {
                // Same hidden-column rule as the header row, keeping fields aligned with the
                // column names.
                if(!(table.getName().equals("jTableTransakce") && table.getColumnModel().getColumn(sloupec).getWidth() == 0)) {
                    Object cell = table.getValueAt(radek, sloupec);
                    String hodnota;
                    if(cell == null) {
                        hodnota = "";
                    } else if(table.getColumnClass(sloupec) == BigDecimal.class) {
                        hodnota = (((BigDecimal) cell).toPlainString()).replace('.', ',');
                    } else if(table.getColumnClass(sloupec) == Date.class) {
                        hodnota = HlavniFrame.formatData.format((Date) cell);
                    } else if(table.getColumnClass(sloupec) == Kategorie.class) {
                        hodnota = ((Kategorie) cell).getNazev();
                    } else if(table.getColumnClass(sloupec) == Ucet.class) {
                        Ucet u = (Ucet) cell;
                        hodnota = u.getCislo()+"/"+u.getBanka().getKod();
                    } else {
                        hodnota = cell.toString();
                    }
                    // A double quote would end the quoted field early, so it becomes an
                    // apostrophe; a separator inside a value is kept, as the surrounding quotes
                    // enclose it.
                    hodnota = hodnota.replace("\"", "\'");
                    if(sloupec < table.getColumnCount()-1) {
                        vystup.append("\"").append(hodnota).append("\"").append(oddelovac);
                    } else {
                        vystup.append("\"").append(hodnota).append("\"");
                    }
                } else if(sloupec == table.getColumnCount()-1) {
                    // Same trailing-separator removal as in the header row.
                    vystup = vystup.deleteCharAt(vystup.length()-1);
                }
            }
            vystup.append(n);
        }
        // Encoded in windows-1250 rather than the UTF-8 used by the other text exports.
        PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(cesta)), "windows-1250")));
        pw.print(vystup.toString());
        pw.close();
    }

    /**
     * Exportuje tabulku do CSV souboru formátovaného pro import do HomeBank.
     * @param table
     * @param nazevTabulky
     * @param oddelovac
     * @param cesta
     * @throws IOException
     */
    public static void exportTabulkyDoCSVHomebank(JTable table, String nazevTabulky, String oddelovac, String cesta) throws IOException {
        StringBuilder vystup = new StringBuilder();
        String n = Privalin.LINE_SEP;
        // Fixed header of eight columns in the order the row values are appended below; the
        // table's own column names are not used.
        vystup.append("date").append(oddelovac);
        vystup.append("paymode").append(oddelovac);
        vystup.append("info").append(oddelovac);
        vystup.append("payee").append(oddelovac);
        vystup.append("memo").append(oddelovac);
        vystup.append("amount").append(oddelovac);
        vystup.append("category").append(oddelovac);
        vystup.append("tags");
        vystup.append(n);
        Object cell;
        String datumZauctovani;
        String paymode;
        String info;
        String payee;
        String memo;
        String amount;
        String category;
        String tags;
        // Two-digit day, month and year separated by dashes.
        SimpleDateFormat formatData = new SimpleDateFormat("dd-MM-yy");
        for (int radek = 0; radek < table.getRowCount(); radek++) {
            // Cells are read by fixed view index, so this method depends on the table keeping its
            // column order: 15 goes to the date, 3 and 4 to info, 5, 10, 13 and 17 to 19 to memo,
            // 6 to amount and 16 to tags.
            cell = table.getValueAt(radek, 15);
            if(cell == null) {
                datumZauctovani = "";
            } else {
                datumZauctovani = formatData.format((Date) cell);
            }
            // paymode is always 0, and payee and category stay empty; the category name goes into
            // tags instead.
            paymode = "0";
            cell = table.getValueAt(radek, 3);
            String cisloProtiuctu;
            if(cell == null) {
                cisloProtiuctu = "";
            } else {
                cisloProtiuctu = cell.toString();
            }
            cell = table.getValueAt(radek, 4);
            String kodBanky;
            if(cell == null) {
                kodBanky = "";
            } else {
                kodBanky = cell.toString();
            }
            // info gets number/bank code only when an account number exists; a bank code on its
            // own is dropped.
            if(cisloProtiuctu != null && cisloProtiuctu.length() > 0) {
                info = cisloProtiuctu+"/"+kodBanky;
            } else {
                info = "";
            }
            info = info.replace("\"", "\'");
            // Quotes become apostrophes and semicolons commas, so a value cannot split a
            // semicolon-separated row.
            info = info.replace(";", ",");
            payee = "";
            cell = table.getValueAt(radek, 5);
            String nazevProtiuctu;
            if(cell == null) {
                nazevProtiuctu = "";
            } else {
                nazevProtiuctu = cell.toString();
            }
            cell = table.getValueAt(radek, 10);
            String varSymb;
            if(cell == null) {
                // Missing symbols are written as 0 in the memo rather than left out.
                varSymb = "0";
            } else {
                varSymb = cell.toString();
            }
            cell = table.getValueAt(radek, 13);
            String specSymb;
            if(cell == null) {
                specSymb = "0";
            } else {
                specSymb = cell.toString();
            }
            cell = table.getValueAt(radek, 17);
            String poznamka;
            if(cell == null) {
                poznamka = "";
            } else {
                poznamka = (cell.toString());
            }
            cell = table.getValueAt(radek, 18);
            String poznamka2;
            if(cell == null) {
                poznamka2 = "";
            } else {
                poznamka2 = (cell.toString());
            }
            cell = table.getValueAt(radek, 19);
            String zpravaAv;
            if(cell == null) {
                zpravaAv = "";
            } else {
                zpravaAv = (cell.toString());
            }
            // Memo joins the non-empty parts with commas in this order: first note, second note,
            // message, counter-account name, then always the symbols. Example: note rent, empty
            // second note, message May, name Shop, VS 123 and no SS give rent, May, název
            // protiúčtu: Shop, VS: 123, SS: 0.
            memo = poznamka;
            if(memo.length() > 0 && poznamka2.length() > 0) {
                memo += ", "+poznamka2;
            } else if(poznamka2.length() > 0) {
                memo = poznamka2;
            }
            if(memo.length() > 0 && zpravaAv.length() > 0) {
                memo += ", "+zpravaAv;
            } else if(zpravaAv.length() > 0) {
                memo = zpravaAv;
            }
            if(memo.length() > 0 && nazevProtiuctu.length() > 0) {
                memo += ", název protiúčtu: "+nazevProtiuctu;
            } else if(nazevProtiuctu.length() > 0) {
                memo = "název protiúčtu: "+nazevProtiuctu;
            }
            if(memo.length() > 0) {
                memo += ", VS: "+varSymb+", SS: "+specSymb;
            } else {
                memo = "VS: "+varSymb+", SS: "+specSymb;
            }
            memo = memo.replace("\"", "\'");
            memo = memo.replace(";", ",");
            cell = table.getValueAt(radek, 6);
            if(cell == null) {
                // A missing amount is written as 0,00; otherwise plain notation with a decimal
                // comma.
                amount = "0,00";
            } else {
                amount = (((BigDecimal) cell).toPlainString()).replace('.', ',');
            }
            category = "";
            cell = table.getValueAt(radek, 16);
            if(cell == null) {
                tags = "";
            } else {
                tags = ((Kategorie) cell).getNazev();
            }
            tags = tags.replace("\"", "\'");
            tags = tags.replace(";", ",");
            vystup.append(datumZauctovani).append(oddelovac);
            vystup.append(paymode).append(oddelovac);
            vystup.append(info).append(oddelovac);
            vystup.append(payee).append(oddelovac);
            vystup.append(memo).append(oddelovac);
            vystup.append(amount).append(oddelovac);
            vystup.append(category).append(oddelovac);
            vystup.append(tags);
            vystup.append(n);
        }
        // Written as UTF-8.
        PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(cesta)), "UTF-8")));
        pw.print(vystup.toString());
        pw.close();
    }

    /**
     * Exportuje importovaný výpis do GPC formátu.
     * @param listTransakce
     * @param cesta
     * @throws IOException
     */
    public static void exportTabulkyDoGPC(List<Transakce> listTransakce, String cesta) throws IOException {
        StringBuilder vystup = new StringBuilder();
        // Records end with CR LF regardless of the platform's LINE_SEP.
        String n = "\r\n";
        String veta74, veta75, cisloUctuKlienta, avPole1, avPole2, avPole3, avPole4, poznamka, poznamka2;
        int porovnani; // Záporné, nulové nebo kladné podle znaménka zůstatku.
        String cislo, predcisli, cisloUctu, cisloProtiuctu, oznaceni, systemovyPopis, kodBanky;
        SimpleDateFormat formatData = new SimpleDateFormat("ddMMyy");
        // For an empty list nothing is built, but the file below is still created or truncated and
        // left empty.
        if(listTransakce.size() > 0) {
            // All header values come from the statement of the first transaction.
            Vypis vypis = listTransakce.get(0).getVypis();
            // Nejprve zpracujeme větu 074
            veta74 = "074";
            cislo = vypis.getUcet().getCislo();
            // An account number like 19-2000145399 splits at the dash into prefix 19 and number
            // 2000145399; without a dash the prefix is 0.
            predcisli = (cislo.indexOf("-") != -1) ? cislo.substring(0, cislo.indexOf("-")) : "0";
            cisloUctu = (cislo.indexOf("-") != -1) ? cislo.substring(cislo.indexOf("-")+1) : cislo;
            // Prefix padded to 6 and number to 10 digits give the 16-character client account,
            // e.g. 0000192000145399, which is reused in every 075 record.
            cisloUctuKlienta = leftPad(predcisli, '0', 6) + leftPad(cisloUctu, '0', 10);
            veta74 += cisloUctuKlienta;
            // Twenty spaces fill the field after the account.
            veta74 += rightPad("                    ", ' ', 20);
            veta74 += formatData.format(vypis.getDatumZacatek());
            // Amounts are written in hundredths without sign: for a balance with two decimals,
            // 1234.56 becomes 123456 and then 00000000123456; the sign follows as a separate
            // character.
            veta74 += leftPad(vypis.getPocatecniZustatek().scaleByPowerOfTen(2).abs().toPlainString(), '0', 14);
            porovnani = vypis.getPocatecniZustatek().compareTo(BigDecimal.ZERO);
            // Sign character: + for positive, 0 for zero, - for negative.
            veta74 += (porovnani > 0) ? "+" : (porovnani == 0) ? "0" : "-";
            veta74 += leftPad(vypis.getKonecnyZustatek().scaleByPowerOfTen(2).abs().toPlainString(), '0', 14);
            porovnani = vypis.getKonecnyZustatek().compareTo(BigDecimal.ZERO);
            veta74 += (porovnani > 0) ? "+" : (porovnani == 0) ? "0" : "-";
            // Součet plateb na tíhu účtu.
            veta74 += leftPad(vypis.getDebet().scaleByPowerOfTen(2).abs().toPlainString(), '0', 14);
            // Počet plateb na tíhu účtu.
            veta74 += "0";
            // Součet plateb ve prospěch účtu.
            veta74 += leftPad(vypis.getKredit().scaleByPowerOfTen(2).abs().toPlainString(), '0', 14);
            // Počet plateb ve prospěch účtu.
            veta74 += "0";
            // Pořadové číslo výpisu.
            if(vypis.getPoradoveCislo() != null) {
                // The statement number is padded to three digits, 7 giving 007; with no number 001
                // is written.
                veta74 += leftPad(vypis.getPoradoveCislo().toString(), '0', 3);
            } else {
                veta74 += "001";
            }
            // Datum konce výpisu.
            veta74 += formatData.format(vypis.getDatumKonec());
            // Trailing spaces fill the end of the 074 record.
            veta74 += "              ";
            vystup.append(veta74).append(n);
            // Transactions are written from the last list element back to the first.
            for(int i = listTransakce.size()-1; i >= 0; i--) {
                Transakce transakce = listTransakce.get(i);
                veta75 = "075";
                veta75 += cisloUctuKlienta;
                cisloProtiuctu = transakce.getCisloProtiuctu();
                // A missing counter-account becomes 0 and is then padded like the client account,
                // giving sixteen zeros.
                if(cisloProtiuctu == null)
                    cisloProtiuctu = "0";
                predcisli = (cisloProtiuctu.indexOf("-") != -1) ? cisloProtiuctu.substring(0, cisloProtiuctu.indexOf("-")) : "0";
                cisloUctu = (cisloProtiuctu.indexOf("-") != -1) ? cisloProtiuctu.substring(cisloProtiuctu.indexOf("-")+1) : cisloProtiuctu;
                cisloProtiuctu = leftPad(predcisli, '0', 6) + leftPad(cisloUctu, '0', 10);
                veta75 += cisloProtiuctu;
                oznaceni = transakce.getOznaceni();
                if(oznaceni == null)
                    oznaceni = "0";
                // The mark is cut to 13 characters and left-padded with zeros to exactly 13.
                if(oznaceni.length() > 13)
                    oznaceni = oznaceni.substring(0, 13);
                oznaceni = leftPad(oznaceni, '0', 13);
                veta75 += oznaceni;
                // Amount in hundredths without sign, padded to 12; the next character is 2 for
                // zero or positive amounts and 1 for negative ones.
                veta75 += leftPad(transakce.getCastka().scaleByPowerOfTen(2).abs().toPlainString(), '0', 12);
                if(transakce.getCastka().compareTo(BigDecimal.ZERO) >= 0) {
                    veta75 += "2";
                } else {
                    veta75 += "1";
                }
                veta75 += leftPad(transakce.getVarSymb().toString(), '0', 10);
                kodBanky = transakce.getKodBanky();
                if(kodBanky == null)
                    kodBanky = "0000";
                // A fixed 00, the bank code padded to 4 (0000 when missing), then the constant
                // symbol padded to 4.
                veta75 += "00" + leftPad(kodBanky, '0', 4) + leftPad(transakce.getKonstSymb().toString(), '0', 4);
                veta75 += leftPad(transakce.getSpecSymb().toString(), '0', 10);
                veta75 += formatData.format(transakce.getDatumZauctovani());
                systemovyPopis = transakce.getSystemovyPopis();
                if(systemovyPopis == null)
                    systemovyPopis = "";
                // The description is cut to 20 characters and then padded with spaces to exactly
                // 20.
                if(systemovyPopis.length() > 20) {
                    systemovyPopis = systemovyPopis.substring(0, 20);
                }
                veta75 += rightPad(systemovyPopis, ' ', 20);
                // Written unchanged for every transaction.
                veta75 += "00203";
                veta75 += formatData.format(transakce.getDatumSplatnosti());
                vystup.append(veta75).append(n);
                avPole1 = avPole2 = avPole3 = avPole4 = "";
                poznamka = transakce.getPoznamka();
                poznamka2 = transakce.getPoznamka2();
                if(poznamka == null)
                    poznamka = "";
                if(poznamka2 == null)
                    poznamka2 = "";
                // The message fills the first note when that is empty; otherwise it takes the
                // place of the second note, whose own text is then not exported.
                if(poznamka.length() == 0 && transakce.getZpravaAv() != null && transakce.getZpravaAv().length() > 0) {
                    poznamka = transakce.getZpravaAv();
                } else if(transakce.getZpravaAv() != null && transakce.getZpravaAv().length() > 0) {
                    poznamka2 = transakce.getZpravaAv();
                }
                // Each note is split into two 35-character fields and anything past 70 characters
                // is not written; a 50-character note gives fields of 35 and 15.
                if(poznamka.length() > 0) {
                    if(poznamka.length() > 35) {
                        avPole1 = poznamka.substring(0, 35);
                        if(poznamka.length() > 70) {
                            avPole2 = poznamka.substring(35, 70);
                        } else {
                            avPole2 = poznamka.substring(35);
                        }
                    } else {
                        avPole1 = poznamka;
                    }
                }
                if(poznamka2.length() > 0) {
                    if(poznamka2.length() > 35) {
                        avPole3 = poznamka2.substring(0, 35);
                        if(poznamka2.length() > 70) {
                            avPole4 = poznamka2.substring(35, 70);
                        } else {
                            avPole4 = poznamka2.substring(35);
                        }
                    } else {
                        avPole3 = poznamka2;
                    }
                }
                // If only the second note has text it moves into the 078 record, so a 079 record
                // never appears without a 078.
                if(avPole1.length() == 0 && avPole3.length() > 0) {
                    avPole1 = avPole3;
                    avPole2 = avPole4;
                    avPole3 = avPole4 = "";
                }
                if(avPole1.length() > 0) {
                    // 078 and 079 records hold two space-padded 35-character fields each, 73
                    // characters in all; a record is written only when its first field has text.
                    vystup.append("078").append(rightPad(avPole1, ' ', 35)).append(rightPad(avPole2, ' ', 35)).append(n);
                }
                if(avPole3.length() > 0) {
                    vystup.append("079").append(rightPad(avPole3, ' ', 35)).append(rightPad(avPole4, ' ', 35)).append(n);
                }
            }
        }
        // Windows-1250 encoding, as in the CSV export.
        PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(cesta)), "Windows-1250")));
        pw.print(vystup.toString());
        pw.close();
    }

    /**
     * Nastavení textů komponent FileChooser, OptionPane a ColorChooser do češtiny.
     */
    public static void lokalizaceUI() {
        // Components read these keys when their UI delegate is installed, so dialogs created after
        // this call show the Czech texts.
        UIManager.put("FileChooser.lookInLabelText", "Hledat v:");
        UIManager.put("FileChooser.saveInLabelText", "Uložit do:");
        UIManager.put("FileChooser.fileNameLabelText", "Název souboru:");
        UIManager.put("FileChooser.filesOfTypeLabelText", "Soubory typu:");
        UIManager.put("FileChooser.upFolderToolTipText", "O úroveň výš");
        UIManager.put("FileChooser.upFolderAccessibleName", "Nahoru");
        UIManager.put("FileChooser.homeFolderToolTipText", "Domů");
        UIManager.put("FileChooser.homeFolderAccessibleName", "Domů");
        UIManager.put("FileChooser.newFolderToolTipText", "Vytvoření nového adresáře");
        UIManager.put("FileChooser.newFolderAccessibleName", "Nový adresář");
        UIManager.put("FileChooser.listViewButtonToolTipText", "Seznam");
        UIManager.put("FileChooser.listViewButtonAccessibleName", "Seznam");
        UIManager.put("FileChooser.detailsViewButtonToolTipText", "Podrobnosti");
        UIManager.put("FileChooser.detailsViewButtonAccessibleName", "Podrobnosti");
        UIManager.put("FileChooser.fileDescriptionText", "Obecný soubor");
        UIManager.put("FileChooser.directoryDescriptionText", "Adresář");
        UIManager.put("FileChooser.newFolderErrorText", "Chyba při vytvoření adresáře");
        UIManager.put("FileChooser.acceptAllFileFilterText", "Všechny soubory (*.*)");
        UIManager.put("FileChooser.cancelButtonText", "Storno");
        UIManager.put("FileChooser.saveButtonText", "Uložit");
        UIManager.put("FileChooser.openButtonText", "Otevřít");
        UIManager.put("FileChooser.updateButtonText", "Obnovit");
        UIManager.put("FileChooser.helpButtonText", "Nápověda");
        UIManager.put("FileChooser.directoryOpenButtonText", "Otevřít");
        UIManager.put("FileChooser.cancelButtonToolTipText", "Ukončit dialog výběru");
        UIManager.put("FileChooser.saveButtonToolTipText", "Uložit");
        UIManager.put("FileChooser.openButtonToolTipText", "Otevřít vybrané soubory");
        UIManager.put("FileChooser.updateButtonToolTipText", "Obnovit výpis");
        UIManager.put("FileChooser.helpButtonToolTipText", "Nápověda");
        UIManager.put("FileChooser.directoryOpenButtonToolTipText", "Otevřít vybraný adresář");
        // These texts apply to JOptionPane buttons, including the error and warning dialogs shown
        // in this class.
        UIManager.put("OptionPane.okButtonText", "OK");
        UIManager.put("OptionPane.yesButtonText", "Ano");
        UIManager.put("OptionPane.cancelButtonText", "Storno");
        UIManager.put("OptionPane.noButtonText", "Ne");
        // barva
        UIManager.put("ColorChooser.okText", "OK");
        UIManager.put("ColorChooser.cancelText", "Storno");
        UIManager.put("ColorChooser.resetText", "Původní");
        UIManager.put("ColorChooser.previewText", "Náhled");
        UIManager.put("ColorChooser.rgbBlueText", "Modrá");
        UIManager.put("ColorChooser.rgbGreenText", "Zelená");
        UIManager.put("ColorChooser.rgbRedText", "Červená");
        UIManager.put("ColorChooser.swatchesNameText", "Paleta");
        UIManager.put("ColorChooser.swatchesRecentText", "Poslední:");

        // Vypne tučné písmo ve vzhledu Metal.
        UIManager.put("swing.boldMetal", Boolean.FALSE);
    }

    /**
     * Zjistí, zda řádek obsahuje některý z vybraných malých českých znaků s diakritikou.
     * @param line
     * @return
     */
    public static boolean containsCzechCharacters(String line) {
        // Only the nine listed lowercase letters count; uppercase forms such as Č and letters such
        // as ř, ě or ý do not make it true.
        return line.contains("č") || line.contains("š") || line.contains("ž") || line.contains("á") || line.contains("é") || line.contains("í") || line.contains("ó") || line.contains("ú") || line.contains("ů");
    }
}
