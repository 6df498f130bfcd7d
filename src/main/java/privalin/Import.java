/*
 * Reads bank statement exports and stores them as Vypis records that carry Transakce lists. Each
 * public parsujX method splits its newline-separated path string with rozsekejNaSoubory and reads
 * each file through Utils.nactiSoubor. It then checks header lines and fills the objects from
 * fixed positions, from CSV cells split by parseRadekCSV, or from labelled lines. Before
 * Vypis.pridejPrivalin stores a statement, findVypisByDatumAndUcet is queried, and a Swing dialog
 * lets the user skip a probable duplicate; some formats also ask for the opening balance. Each
 * file runs in its own try block, so a bad file is logged and reported while the others continue.
 */
package privalin;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.persistence.PersistenceException;
import javax.swing.JOptionPane;

import privalin.uzivatel.Transakce;
import privalin.uzivatel.Ucet;
import privalin.uzivatel.Vypis;

/**
 * Holds only static methods and no fields, so calls share nothing except the database behind
 * Vypis. Every importer may open JOptionPane dialogs, so it must run where Swing dialogs can be
 * shown. Each returns the same three strings: statements stored, transactions stored, and a report
 * of files that were not imported.
 */
public class Import {

    /**
     * Třída nemá veřejný konstruktor
     */
    private Import() {
        //nothing here
    }

    /**
     * Zpracuje soubor s výpisy z účtu vedeného u KB ve starém tvaru
     * @param soubory - seznam souborů
     * @param ucet - načítané účet
     * @return [0] - počet výpisů, [1] - počet transakcí, [2] - zpráva o nezpracovaných souborech
     */
    public static String[] parsujKB(String soubory, Ucet ucet) {
        // One formatter serves every file of the call. Its pattern reads eight digits as year,
        // month and day. SimpleDateFormat is lenient by default, so an out-of-range day or month
        // rolls into the next period instead of throwing ParseException.
        SimpleDateFormat formatDataKB = new SimpleDateFormat("yyyyMMdd");
        // Each newline-separated path becomes one File, and the files are processed in input order
        // below.
        List<File> files = rozsekejNaSoubory(soubory);
        // Collects one report sentence per rejected or skipped file. It becomes the third returned
        // element and stays empty when every file was stored.
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        // Both counters change only after pridejPrivalin returns for a file, so they count stored
        // records, not merely parsed ones.
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        //pro každý soubor uložíme výpis s transakcemi, pokud je ve správném formátu
        for (File soubor : files) {
            // All work for one file sits in this try, and nothing is stored until the footer has
            // been checked. A malformed line anywhere therefore drops the whole file, while later
            // files are still processed.
            try {
                //načteme soubor do seznamu řádek
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                //odstraníme hlavičku ze souboru a zkontrolujeme, že to je výpis z účtu vedeného u KB
                String hlavicka = obsah.remove(0);
                // The first line is removed before this check. An empty file already fails in
                // remove(0), whose List contract throws IndexOutOfBoundsException, and a wrong
                // prefix throws the same type on purpose, so both reach the invalid-format
                // handler.
                if (!hlavicka.startsWith("HOBEST")) {
                    //vyvoláme výjimku, soubor není ve správném formátu
                    throw new IndexOutOfBoundsException();
                }
                // One file may hold several statements, each opened by a line prefixed 51; they
                // are gathered here and stored together after the duplicate check. The loop below
                // reads get(0) without a size check, so a file that ends before the TO footer
                // throws and is rejected.
                List<Vypis> privalin = new ArrayList<>();
                //dokud je na začátku řádky 51, je to výpis
                while (obsah.get(0).startsWith("51")) {
                    // Each 51 line creates a fresh Vypis bound to the account the caller passed
                    // in. Its transactions are attached only after the following 52 and 53 lines
                    // have been consumed.
                    Vypis vypis = new Vypis();
                    vypis.setUcet(ucet);
                    //odstraníme tuto řádku ze seznamu
                    String veta51 = obsah.remove(0);
                    //oštípeme údaje
                    Date datumUctovani = formatDataKB.parse(veta51.substring(18, 26)); //datum účtování 8
                    // Fixed character positions are used throughout: the booking date occupies
                    // characters 18 to 25 and the statement number 26 to 28. Integer.parseInt
                    // accepts leading zeros, so 007 gives 7. A blank field throws
                    // NumberFormatException and rejects the file.
                    int cisloVypisu = Integer.parseInt(veta51.substring(26, 29)); //IDEXP 3
                    // Each total is assembled from the one character at position 57, the thirteen
                    // integer digits, a point and the two decimals. For example '-', 0000000012345
                    // and 67 give -0000000012345.67, which Utils.formatujBigDecimal then converts
                    // with arguments 15 and 2.
                    BigDecimal pocatecniZustatek = Utils.formatujBigDecimal(veta51.substring(57, 58) + veta51.substring(42, 55) +
                            "." + veta51.substring(55, 57), 15, 2); //IDEXP + ZUC 15
                    // Same assembly shifted by sixteen positions: the prefix character is at 73,
                    // the integer digits are 58 to 70, and the decimals are 71 and 72.
                    BigDecimal konecnyZustatek = Utils.formatujBigDecimal(veta51.substring(73, 74) + veta51.substring(58, 71) +
                            "." + veta51.substring(71, 73), 15, 2); //IDEXP + ZUS 15
                    // Shifted by sixteen again: the prefix is at 89, the integer digits are 74 to
                    // 86, and the decimals are 87 and 88.
                    BigDecimal debet = Utils.formatujBigDecimal(veta51.substring(89, 90) + veta51.substring(74, 87) +
                            "." + veta51.substring(87, 89), 15, 2); //IDEXP + DEB 15
                    // negate flips whatever sign was parsed. A field read as 150.00 is stored as
                    // -150.00, and one read as -150.00 becomes positive.
                    debet = debet.negate(); //účetně je to negativní
                    // Credit uses prefix 105, integer digits 90 to 102 and decimals 103 and 104,
                    // and keeps the sign it was parsed with.
                    BigDecimal kredit = Utils.formatujBigDecimal(veta51.substring(105, 106) + veta51.substring(90, 103) +
                            "." + veta51.substring(103, 105), 15, 2); // IDEXP + KRED 15
                    //vypln výpis
                    vypis.setPoradoveCislo(cisloVypisu);
                    // Start and end of the period are the same booking date, so every statement of
                    // this format spans a single day. A statement with this one-day period is what
                    // findVypisByDatumAndUcet later receives.
                    vypis.setDatumZacatek(datumUctovani);
                    vypis.setDatumKonec(datumUctovani);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);
                    //připravíme si seznam transakcí, které v tomto výpisu jsou
                    List<Transakce> seznamTransakci = new ArrayList<>();
                    //přejdeme na začátek dalšího záznamu. Tato řádka by měla být buď 52, nebo 53
                    while (obsah.get(0).startsWith("52") || obsah.get(0).startsWith("53")) {
                        //pokud začíná 53, pokračujeme na další řádku
                        if (obsah.get(0).startsWith("53")) {
                            // A line prefixed 53 is consumed and ignored; only 52 lines produce
                            // transactions. The inner loop ends at the first line with any other
                            // prefix, which is expected to be the next 51 statement or the TO
                            // footer.
                            obsah.remove(0);
                        } else {
                            // One Transakce is built per 52 line. It is linked to the current
                            // statement through setVypis and collected until the statement is
                            // complete.
                            Transakce transakce = new Transakce();
                            //ošetříme hlavičku transakce, začíná 52
                            String veta52 = obsah.remove(0);
                            //oštípeme údaje
                            int predcisli = Integer.valueOf(veta52.substring(23, 29));
                            // The ten-digit account number goes through Long because values above
                            // 2147483647 overflow int. Parsing also strips leading zeros, so
                            // 0000123456 becomes 123456.
                            String cisloProtiuctu = String.valueOf(Long.parseLong(veta52.substring(29, 39))); //CZC 10
                            // The six-digit prefix read above is joined only when it is non-zero.
                            // A prefix field 000019 gives 19 and the counter-account 19-123456,
                            // while 000000 leaves plain 123456.
                            if (predcisli != 0) {
                                cisloProtiuctu = predcisli+"-"+cisloProtiuctu;
                            }
                            // The four-character bank code stays a string, so its leading zeros
                            // are preserved.
                            String kodBanky = veta52.substring(42, 46);
                            // The single posting-code digit at position 46 decides sign and storno
                            // text. Code 0 negates with no storno, 1 stays positive, 2 stays
                            // positive with 'storno debet', and 3 negates with 'storno kredit'.
                            // Any other digit behaves like 1.
                            int kodUctovani = Integer.parseInt(veta52.substring(46, 47)); //KZ 1
                            // Stays empty unless the posting code is 2 or 3.
                            String storno = "";
                            //zjištění, jestli je transakce storno
                            if (kodUctovani == 2) {
                                storno = "storno debet";
                            } else if (kodUctovani == 3) {
                                storno = "storno kredit";
                            }
                            // Currency code of the transaction amount, three characters at
                            // positions 47 to 49.
                            String kodMeny = veta52.substring(47, 50);
                            // Amount is the thirteen integer digits, a point and two decimals,
                            // with no prefix character, unlike the statement totals; its sign is
                            // applied below from the posting code. Digits 0000000000100 and 50
                            // give 100.50.
                            BigDecimal castka = Utils.formatujBigDecimal(veta52.substring(50, 63) +  "." +
                                    veta52.substring(63, 65), 15, 2); //PEN + HAL 15
                            //negativní je debet(0) a storno kreditu(3)
                            String kodMenyProtiuctu = veta52.substring(65, 68);
                            // The original amount is read from positions 68 to 82 in the same
                            // layout. It belongs with the counter-account currency code taken from
                            // positions 65 to 67.
                            BigDecimal originalniCastka = Utils.formatujBigDecimal(veta52.substring(68, 81) + "." +
                                    veta52.substring(81, 83), 15, 2); //PENO + HALO 15
                            // Both amounts are negated together. With code 3, an amount of 100.50
                            // and an original amount of 4.00 become -100.50 and -4.00, and the
                            // storno text is 'storno kredit'.
                            if (kodUctovani == 0 || kodUctovani == 3) {
                                castka = castka.negate();
                                originalniCastka = originalniCastka.negate();
                            }
                            // Positions 86 to 116 hold the reference; trimming removes the space
                            // padding of the fixed-width field.
                            String oznaceni = veta52.substring(86, 117).trim();
                            // Each symbol must be numeric even when unused. An all-zero field
                            // gives 0, but an all-blank field makes Long.parseLong throw
                            // NumberFormatException and the whole file is rejected.
                            long varSymb = Long.parseLong(veta52.substring(117, 127)); // VS 10
                            long varSymb2 = Long.parseLong(veta52.substring(127, 137)); //SS 10
                            // The constant symbol fits int, so Integer.parseInt is used. Positions
                            // 137 to 140, between the second variable symbol and the constant
                            // symbol, are not read.
                            int konstSymb = Integer.parseInt(veta52.substring(141, 147)); //KS 6
                            long specSymb = Long.parseLong(veta52.substring(147, 157)); //OS 10
                            // Both dates must be valid eight-digit values; text the formatter
                            // cannot read throws ParseException, which rejects the file. Positions
                            // 183 to 190 between the two dates are skipped.
                            Date datumZauctovani = formatDataKB.parse(veta52.substring(175, 183)); //DAP 8
                            Date datumSplatnosti = formatDataKB.parse(veta52.substring(191, 199)); //DAE 8
                            // Free-text fields occupy consecutive fixed slices and each is trimmed
                            // of padding. Both notes, the description and the name are 30
                            // characters wide, and the message text is 140.
                            String poznamka = veta52.substring(209, 239).trim();
                            String poznamka2 = veta52.substring(239, 269).trim();
                            String zpravaAv = veta52.substring(269, 409).trim();
                            String systemovyPopis = veta52.substring(409, 439).trim();
                            // This slice reaches index 469, so every 52 line must be at least 469
                            // characters long. A shorter one throws
                            // StringIndexOutOfBoundsException, a subclass of
                            // IndexOutOfBoundsException, and the file is reported as invalid.
                            String nazevProtiuctu = veta52.substring(439, 469).trim();
                            //vložíme údaje do objektu transakce
                            transakce.setCisloProtiuctu(cisloProtiuctu);
                            transakce.setKodBanky(kodBanky);
                            transakce.setNazevProtiuctu(nazevProtiuctu);
                            transakce.setCastka(castka);
                            transakce.setKodMeny(kodMeny);
                            transakce.setOriginalniCastka(originalniCastka);
                            transakce.setKodMenyProtiuctu(kodMenyProtiuctu);
                            transakce.setVarSymb(varSymb);
                            transakce.setVarSymb2(varSymb2);
                            transakce.setKonstSymb(konstSymb);
                            transakce.setSpecSymb(specSymb);
                            transakce.setDatumSplatnosti(datumSplatnosti);
                            transakce.setDatumZauctovani(datumZauctovani);
                            transakce.setPoznamka(poznamka);
                            transakce.setPoznamka2(poznamka2);
                            transakce.setZpravaAv(zpravaAv);
                            transakce.setSystemovyPopis(systemovyPopis);
                            transakce.setStorno(storno);
                            transakce.setOznaceni(oznaceni);
                            // setVypis here and setTransakceList after the loop link transaction
                            // and statement in both directions before anything is stored.
                            transakce.setVypis(vypis);
                            //přidáme ji do seznamu transakcí
                            seznamTransakci.add(transakce);
                        }
                    }
                    // The list is attached only after the inner loop ends. It therefore holds
                    // every 52 line between this 51 line and the next line that is neither 52 nor
                    // 53.
                    vypis.setTransakceList(seznamTransakci);
                    //uložím tento výpis a připavím načítání dalšího
                    privalin.add(vypis);
                }
                //pokud řádka neobsahuje na začátku TO, výpis není ve správném formátu
                String paticka = obsah.remove(0);
                // The line after the last statement must start with TO. remove(0) on an exhausted
                // list also throws, so a file cut off after its statements is rejected before any
                // lookup or save. Lines after the footer are not examined.
                if (!paticka.startsWith("TO")) {
                    //vyvoláme výjimku, soubor není ve správném formátu
                    throw new IndexOutOfBoundsException();
                }

                // true means the file will not be stored. It starts false and becomes true only
                // through the duplicate check combined with the user's choice.
                boolean naimportovano = false;

                // Every statement of the file is looked up, and the first non-empty result stops
                // the search. The single dialog that follows then decides for all statements of
                // the file together.
                for (Vypis vypis : privalin) {
                    // The statement is still unsaved here. Only whether the returned list is empty
                    // matters; its contents are not used.
                    List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                    if (!naimportovanePrivalin.isEmpty()) {
                        naimportovano = true;
                        break;
                    }
                }
                // A probable duplicate never blocks the import on its own; the user decides.
                if (naimportovano) {
                    // Option order fixes the return values: index 0 is Naimportovat and index 1 is
                    // Přeskočit, matching YES_OPTION and NO_OPTION in the switch.
                    Object[] options = {" Naimportovat ", "Přeskočit"};
                    // Passing options[1] as the initial value makes Přeskočit the preselected
                    // button of the dialog.
                    int result = JOptionPane.showOptionDialog(null, "Soubor "+soubor.getPath()
                                    +" už byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?",
                            "Naimportovat nebo přeskočit soubor?",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1]);

                    // Closing the dialog counts as "Přeskočit": the file is skipped and noted in
                    // the report.
                    switch (result) {
                        // Index 0 clears the flag, and the file is stored even though a matching
                        // statement already exists.
                        case JOptionPane.YES_OPTION:
                            naimportovano = false;
                            break;
                        case JOptionPane.CLOSED_OPTION:
                        case JOptionPane.NO_OPTION:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                                    .append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                        // With two options the dialog returns only 0, 1 or CLOSED_OPTION, all
                        // handled above. Any other value would keep the flag true and skip the
                        // file without a report line.
                        default:
                            break;
                    }
                }

                // Counts grow only after pridejPrivalin returns. If it throws PersistenceException,
                // this file adds nothing to the totals.
                if (!naimportovano) {
                    //uložím zpracované výpisy a jejich transakce do databáze
                    Vypis.pridejPrivalin(privalin);
                    // Totals grow by all statements of the file. Three 51 lines with 2, 0 and 5
                    // transactions add 3 to pocetVypisu and 7 to pocetTransakci.
                    pocetVypisu += privalin.size();
                    for(Vypis vypis : privalin) {
                        pocetTransakci += vypis.getTransakceList().size();
                    }
                }
            } catch (IOException ex) {
                // A read failure logs the exception message together with the logged-in user's
                // login. The report gets a fixed sentence without the cause.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                // Reached both by the deliberate header and footer rejections and by any slice or
                // list index past the end, so all layout problems share one message.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch(NumberFormatException ex) {
                // Covers non-numeric statement numbers, symbols and posting codes, and any
                // NumberFormatException raised while converting the amounts.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                // Date fields the formatter cannot read end here, with the same invalid-format
                // report as the other layout errors.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                // The duplicate lookup and the save both run inside the try. A database failure at
                // either step is logged with its message, and the file is reported as not
                // imported.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        //připravíme zprávu o importu
        String[] zprava = new String[3];
        // Counts are returned as decimal strings, for example '3' and '7'. The report text is
        // empty when every file was stored or when no path was given.
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

    /**
     * Načte výpisy z CSV souboru z bankovnictví KB a uloží je do DB
     * @param soubory - soubory k importu
     * @param ucet - ke kterému účtu se vztahují
     * @return pole řetězců [0] - počet výpisů, [1] - počet transakcí, [2] - zpráva o ne naíčtených souborech
     */
    public static String[] parsujKBCSV(String soubory, Ucet ucet) {
        // The pattern expects two-digit day and month and a four-digit year separated by dots; one
        // formatter serves all files of the call.
        SimpleDateFormat formatDataKB = new SimpleDateFormat("dd.MM.yyyy");
        // An empty path string gives an empty list, so the method then returns zero counts and an
        // empty report.
        List<File> files = rozsekejNaSoubory(soubory);
        // Report lines accumulate in file order. Each handler, and each skip choice, appends
        // exactly one sentence.
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        // Shared holder for the most recently parsed header row. Each assignment replaces it, so
        // values are taken from it before the next row is parsed.
        String[] radek;
        // Each file produces at most one statement, covering the period stated in its header rows.
        for (File soubor : files) {
            try {
                // Read as windows-1250 only, with no fallback charset, so the quoted labels below
                // must decode in that charset to match.
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                List<Vypis> privalin = new ArrayList<>();
                // A single Vypis per file, bound to the caller's account before any field is read.
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                //#Hlavička
                if (!obsah.get(0).startsWith("\"MojeBanka, export transakční historie\"")) {
                    // The first line must be the quoted export title. An empty file already fails
                    // in get(0), which throws the same exception type.
                    throw new IndexOutOfBoundsException();
                }
                //najdeme číslo účtu a kód měny
                while (!obsah.get(0).startsWith("\"Číslo účtu\"")) {
                    // Lines are dropped until the account row appears. If it never does, get(0) on
                    // the emptied list throws and the file is reported as invalid; each later
                    // search loop behaves the same way.
                    obsah.remove(0);
                }
                // The second cell holds the account number followed by the currency. Its last
                // three characters become the currency of every transaction, so a cell ending in '
                // CZK' yields CZK, and a cell shorter than three characters throws.
                radek = parseRadekCSV(obsah.remove(0), ";");
                //na konci čísla účtu je jeho kód měny
                String kodMeny = radek[1].substring(radek[1].length()-3); //formát 123456789/0800 CZK
                //#Výpis za období
                while (!obsah.get(0).startsWith("\"Výpis za\u00a0období\"")) {
                    obsah.remove(0);
                }
                //načteme datum začátku výpisu
                radek = parseRadekCSV(obsah.remove(0), ";");
                // The three rows from here are read by position, not by label: start date, then
                // end date, then statement number.
                Date datumZacatek = formatDataKB.parse(radek[1]); //formát DD.MM.YYYY
                //datum konce výpisu
                radek = parseRadekCSV(obsah.remove(0), ";");
                // The end date must sit on the row directly after the start date.
                Date datumKonec = formatDataKB.parse(radek[1]); //formát DD.MM.YYYY
                //číslo výpisu
                radek = parseRadekCSV(obsah.remove(0), ";");
                Integer cisloVypisu = null; //číslo výpisu může chybět
                // An empty cell leaves the number null. Any other text must be an integer,
                // otherwise parseInt throws and the file is rejected.
                if (!radek[1].equals("")) {
                    cisloVypisu = Integer.parseInt(radek[1]);
                }
                //#Počáteční zůstatek
                while (!obsah.get(0).startsWith("\"Počáteční zůstatek\"")) {
                    // The dropped lines between the statement number and the balances are not
                    // checked.
                    obsah.remove(0);
                }
                //počáteční zůstatek
                radek = parseRadekCSV(obsah.remove(0), ";");
                // The comma becomes the decimal point and ordinary spaces are removed, so '1
                // 234,56' becomes '1234.56'. Only U+0020 is removed, not the no-break space.
                BigDecimal pocatecniZustatek = Utils.formatujBigDecimal(radek[1].replace(",", ".")
                        .replace(" ", ""), 15 ,2); //formát desetinné číslo s čárkou a mezerou 1 234,56
                //debet
                radek = parseRadekCSV(obsah.remove(0), ";");
                // The three rows after the opening balance are taken by position, in the order
                // debit, credit, closing balance.
                BigDecimal debet = Utils.formatujBigDecimal(radek[1].replace(",", ".")
                        .replace(" ", ""), 15, 2); //formát desetinné číslo s čárkou a mezerou 1 234,56
                // A debit of '1 500,00' is therefore stored as -1500.00.
                debet = debet.negate(); //debet ukládáme jako záporný
                //kredit
                radek = parseRadekCSV(obsah.remove(0), ";");
                // Credit keeps the sign it was written with.
                BigDecimal kredit = Utils.formatujBigDecimal(radek[1].replace(",", ".")
                        .replace(" ", ""), 15 ,2); //formát desetinné číslo s čárkou a mezerou 1 234,56
                //konecný zůstatek
                radek = parseRadekCSV(obsah.remove(0), ";");
                // The closing balance is taken from the file as it stands; it is not recomputed
                // from the transactions.
                BigDecimal konecnyZustatek = Utils.formatujBigDecimal(radek[1].replace(",", ".")
                        .replace(" ", ""), 15 ,2); //formát desetinné číslo s čárkou a mezerou 1 234,56
                //uložíme údaje do objektu výpis
                vypis.setPoradoveCislo(cisloVypisu);
                // Period, balances and totals come only from the header rows; the transaction loop
                // below does not change them.
                vypis.setDatumZacatek(datumZacatek);
                vypis.setDatumKonec(datumKonec);
                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);
                vypis.setDebet(debet);
                vypis.setKredit(kredit);
                //#Transakce
                obsah.remove(0); //přeskočíme jednu řádku

                //hlavička sloupců transakcí
                String hlavicka = obsah.remove(0);
                // The column header is checked by its first quoted label and by having at least 16
                // cells, since each transaction row is indexed up to cell 15.
                radek = parseRadekCSV(hlavicka, ";");

                //zkontroluj, zda tato hlavička je hlavička sloupců transakcí
                if (!hlavicka.startsWith("\"Datum splatnosti\"") || radek.length < 16) {
                    throw new IndexOutOfBoundsException();
                }
                // Collected transactions are attached to the statement once the loop ends.
                List<Transakce> seznamTransakci = new ArrayList<>();
                // Rows are read until the first empty line or the end of file; any section after
                // that blank line is ignored.
                while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                    Transakce transakce = new Transakce();
                    // Cells arrive trimmed from parseRadekCSV. A row with fewer than 16 cells
                    // throws at its first missing index and rejects the whole file.
                    String[] radekTransakce = parseRadekCSV(obsah.remove(0), ";");

                    Date datumSplatnosti = null;
                    // An empty due-date cell leaves the date null instead of failing.
                    if (radekTransakce[0].length() > 0) {
                        datumSplatnosti = formatDataKB.parse(radekTransakce[0].trim()); //formát DD.MM.YYYY
                    }

                    Date datumZauctovani = null;
                    // The booking date follows the same rule, so a transaction may end up with
                    // neither date.
                    if (radekTransakce[1].length() > 0) {
                        datumZauctovani = formatDataKB.parse(radekTransakce[1].trim()); //formát DD.MM.YYYY
                    }


                    // Both stay empty when the cell is too short to split.
                    String cisloProtiuctu = "";
                    String kodBanky = "";

                    //formát cisla protiúctu 0-000000000/1234
                    String tmpCisloUctu = radekTransakce[2].trim();
                    // Only cells longer than five characters are split. The last four characters
                    // are the bank code, and everything before the character preceding them is the
                    // number, so 19-123456/1234 gives 1234 and 19-123456. A leading 0- prefix is
                    // kept.
                    if (tmpCisloUctu.length() > 5) {
                        int indexKoduBanky = tmpCisloUctu.length()-4;
                        kodBanky = tmpCisloUctu.substring(indexKoduBanky, indexKoduBanky+4);
                        cisloProtiuctu = tmpCisloUctu.substring(0, indexKoduBanky-1).trim();
                    }

                    // The name is cut to 50 characters before trimming. Trailing spaces exposed by
                    // the cut are then removed.
                    String nazevProtiuctu = radekTransakce[3].substring(0, radekTransakce[3].length()<50?radekTransakce[3].length():50).trim();
                    // The amount keeps the sign written in the file; no negation is applied here,
                    // unlike the statement debit.
                    BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[4].replace(",", ".")
                            .replace(" ", "") //formát desetinné číslo s čárkou a mezerou 1 234,56
                            , 15, 2);
                    // varSymb2 stays 0 in this format because no column is read for it.
                    long varSymb = 0;
                    long varSymb2 = 0;
                    int konstSymb = 0;
                    long specSymb = 0;

                    // Each symbol is optional: a blank cell keeps 0, and any non-numeric text
                    // throws NumberFormatException.
                    if (radekTransakce[5].trim().length() > 0) {
                        varSymb = Long.parseLong(radekTransakce[5].trim());
                    }
                    if (radekTransakce[6].trim().length() > 0) {
                        // The constant symbol is parsed as int, the other two as long.
                        konstSymb = Integer.parseInt(radekTransakce[6].trim());
                    }
                    if (radekTransakce[7].trim().length() > 0) {
                        specSymb = Long.parseLong(radekTransakce[7].trim());
                    }

                    // The reference is cut to 35 characters but, unlike the neighbouring fields,
                    // not trimmed after the cut.
                    String oznaceni = radekTransakce[8].substring(0, (radekTransakce[8].length() <= 35? radekTransakce[8].length() : 35));
                    // The description and both notes are each cut to 100 characters and then
                    // trimmed.
                    String systemovyPopis = radekTransakce[9].substring(0, (radekTransakce[9].length() < 100 ? radekTransakce[9].length() : 100)).trim();
                    String poznamka = radekTransakce[10].substring(0, (radekTransakce[10].length() < 100 ? radekTransakce[10].length() : 100)).trim();
                    String poznamka2 = radekTransakce[11].substring(0, (radekTransakce[11].length() < 100 ? radekTransakce[11].length() : 100)).trim();
                    // The message is built from cell 12 plus each non-empty cell among 13 to 15,
                    // joined with ', '. With cell 12 empty and cell 13 'abc' the result is ',
                    // abc', and the final trim keeps that leading comma.
                    String zpravaAv = radekTransakce[12].trim();
                    if (!radekTransakce[13].trim().equals("")) {
                        zpravaAv = zpravaAv + ", " + radekTransakce[13].trim();
                    }
                    if (!radekTransakce[14].trim().equals("")) {
                        zpravaAv = zpravaAv + ", " + radekTransakce[14].trim();
                    }
                    if (!radekTransakce[15].trim().equals("")) {
                        zpravaAv = zpravaAv + ", " + radekTransakce[15].trim();
                    }
                    // The joined message is capped at 200 characters only after all parts are
                    // appended, then trimmed.
                    zpravaAv = zpravaAv.substring(0, (zpravaAv.length() < 200 ? zpravaAv.length() : 200)).trim();
                    // No storno marker is read for this format.
                    String storno = "";

                    //zapiš data do Transakce
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);
                    //kod meny je uložen výše, pro účet
                    transakce.setCastka(castka);
                    // Currency comes from the account row. The original amount and the
                    // counter-account currency are set to the same amount and currency, because no
                    // columns are read for them.
                    transakce.setKodMeny(kodMeny);
                    transakce.setOriginalniCastka(castka);
                    transakce.setKodMenyProtiuctu(kodMeny);
                    transakce.setVarSymb(varSymb);
                    transakce.setVarSymb2(varSymb2);
                    transakce.setKonstSymb(konstSymb);
                    transakce.setSpecSymb(specSymb);
                    transakce.setDatumSplatnosti(datumSplatnosti);
                    transakce.setDatumZauctovani(datumZauctovani);
                    transakce.setSystemovyPopis(systemovyPopis);
                    transakce.setPoznamka(poznamka);
                    transakce.setPoznamka2(poznamka2);
                    transakce.setZpravaAv(zpravaAv);
                    transakce.setStorno(storno);
                    transakce.setOznaceni(oznaceni);
                    // Transaction and statement are linked here; the list is attached after the
                    // loop.
                    transakce.setVypis(vypis);

                    //přidej transakci k seznamu transakcí
                    seznamTransakci.add(transakce);
                }
                // The statement receives its transactions only after the last row has been parsed
                // without error.
                vypis.setTransakceList(seznamTransakci);
                // The list holds only this file's statement, so the size added to pocetVypisu
                // below is always 1.
                privalin.add(vypis);
                boolean naimportovano = false;

                // Looked up once for the single statement; only the emptiness of the result
                // matters.
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);

                if (!naimportovanePrivalin.isEmpty()) {
                    naimportovano = true;
                }

                if (naimportovano) {
                    Object[] options = {" Naimportovat ", "Přeskočit"};
                    // Passing options[1] as the initial value makes Přeskočit the default button.
                    int result = JOptionPane.showOptionDialog(null, "Soubor "+soubor.getPath()+"\nuž byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?",
                            "Naimportovat nebo přeskočit soubor?",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1]);

                    // A return of 0 imports anyway; closing the dialog or choosing index 1 skips
                    // the file and records why.
                    switch (result) {
                        case JOptionPane.YES_OPTION:
                            naimportovano = false;
                            break;
                        case JOptionPane.CLOSED_OPTION:
                        case JOptionPane.NO_OPTION:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                                    .append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                        // Unreached with two buttons; if reached, it would leave the flag true and
                        // skip silently.
                        default:
                            break;
                    }
                }

                if (!naimportovano) {
                    // The counters grow only after the save returns; a PersistenceException from
                    // it jumps to the handler with the counters untouched.
                    Vypis.pridejPrivalin(privalin);
                    pocetVypisu += privalin.size();
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                // The logged text includes the exception message; the report gets a fixed
                // sentence.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                // Covers the deliberate header rejections, missing labelled rows and short
                // transaction rows alike.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch(NumberFormatException ex) {
                // Raised by non-integer statement numbers or symbols and by amount conversions.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                // Raised when a date cell is not in day.month.year form.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                // A database failure during the lookup or the save ends here, and the file is
                // listed as not imported.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        //připravíme zprávu o importu
        String[] zprava = new String[3];
        // Returned as strings: statements stored, transactions stored, and the report.
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

    /**
     * Naparsuje data z csv souborů České spořitelny a vytvoří z nich výpisy z účtů v databázi.
     * @param soubory    řetěz obsahující cesty k zpracovávaným souborům
     * @param ucet       účet, k jehož výpisům mají být importované soubory přiřazeny
     * @return           [0] počet naimportovaných výpisů
     *                   [1] počet naimportovaných transakcí
     *                   [2] řetěz s informacemi o nezpracovaných souborech
     */
    public static String[] parsujCS(String soubory, Ucet ucet) {
        // Starting pattern with slashes in year/month/day order. It is recreated for every file,
        // and three branches switch it to the dotted pattern.
        SimpleDateFormat formatDataCS = new SimpleDateFormat("yyyy/MM/dd");
        // Dotted day.month.year pattern, used only by the layout whose amount is in cell 2, and
        // only for a date cell that contains no slash.
        SimpleDateFormat formatDataCS2 = new SimpleDateFormat("dd.MM.yyyy");
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        // Arrays reused for the first row and for the current transaction row; each file and each
        // row overwrites them.
        String[] radek1, radekTransakce;
        int pocetVypisu = 0, pocetTransakci = 0;
        // Each file is handled independently; a skip or rejection moves on to the next one.
        for (final File soubor : files) {
            try {
                // výchozí formát data pro každý soubor zvlášť
                formatDataCS = new SimpleDateFormat("yyyy/MM/dd");
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                // Text stored as UTF-16 decodes in a single-byte charset with a NUL byte beside
                // each ASCII character, so a NUL in the first line triggers a re-read as UTF-16.
                if (obsah.get(0).contains("\0")) {
                    obsah = Utils.nactiSoubor(soubor, "utf-16");
                }
                String oddelovac;
                // The delimiter is chosen from the first line only: any semicolon selects ';',
                // otherwise ','. Every row of the file is then split with it.
                if (obsah.get(0).contains(";")) {
                    oddelovac = ";";
                } else {
                    oddelovac = ",";
                }
                // The first row is consumed here. Its labels select one of the layouts below, and
                // an unknown layout is rejected by the final else.
                radek1 = parseRadekCSV(obsah.remove(0), oddelovac);
                // Every branch produces one statement per file.
                List<Vypis> privalin = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                // This layout carries its own statement number, end date, totals and balances on
                // fixed rows, so no balance is asked from the user.
                if (radek1[0].equals("Account number")) {    // soubor s hlavičkou výpisu a zůstatky
                    // Rows are consumed by position: the second is skipped, the third holds the
                    // statement number and the fourth the end date.
                    obsah.remove(0);
                    String[] radek3 = parseRadekCSV(obsah.remove(0), oddelovac);
                    // The statement number passes through BigDecimal so '12,0' and '1 2' convert.
                    // Spaces are dropped, the comma becomes a point, and intValue discards any
                    // fraction, so '12,0' gives 12.
                    int poradoveCislo = (new BigDecimal(radek3[1].replace(" ", "").replace(",", "."))).intValue();
                    String[] radek4 = parseRadekCSV(obsah.remove(0), oddelovac);
                    // The end date uses the slash pattern; the start date is derived from the
                    // transactions later.
                    Date datumKonec = formatDataCS.parse(radek4[1]);
                    // The four rows between the end date and the debit are skipped without
                    // inspection.
                    obsah.remove(0);
                    obsah.remove(0);
                    obsah.remove(0);
                    obsah.remove(0);
                    String[] radek9 = parseRadekCSV(obsah.remove(0), oddelovac);
                    // Only spaces are removed from the totals in this layout; commas are passed on
                    // unchanged.
                    BigDecimal debet = Utils.formatujBigDecimal(radek9[1].replace(" ", ""), 15, 2);
                    // Stored negated, so a debit read as 300.00 becomes -300.00.
                    debet = debet.negate();
                    String[] radek10 = parseRadekCSV(obsah.remove(0), oddelovac);
                    // Credit, opening balance and closing balance follow on the next three rows,
                    // in that order.
                    BigDecimal kredit = Utils.formatujBigDecimal(radek10[1].replace(" ", ""), 15, 2);
                    String[] radek11 = parseRadekCSV(obsah.remove(0), oddelovac);
                    BigDecimal pocatecniZustatek = Utils.formatujBigDecimal(radek11[1].replace(" ", ""), 15, 2);
                    String[] radek12 = parseRadekCSV(obsah.remove(0), oddelovac);
                    BigDecimal konecnyZustatek = Utils.formatujBigDecimal(radek12[1].replace(" ", ""), 15, 2);
                    String radek13 = obsah.remove(0);
                    // The row after the closing balance must be empty; any text there means the
                    // layout differs, and the file is rejected.
                    if (radek13.length() > 0) {
                        throw new IndexOutOfBoundsException();
                    }
                    // Next, the transaction header must start with the quoted label Due date; its
                    // other columns are not checked.
                    if (!obsah.remove(0).startsWith("\"Due date")) {
                        throw new IndexOutOfBoundsException();
                    }

                    // No start date is set yet; it is computed after the transactions are read.
                    vypis.setPoradoveCislo(poradoveCislo);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);

                    List<Transakce> seznamTransakci = new ArrayList<>();
                    // Transactions run until the first empty line or the end of file.
                    while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                        Transakce transakce = new Transakce();
                        // Cells arrive trimmed. The row must have at least 21 cells, because cell
                        // 20 is checked below.
                        radekTransakce = parseRadekCSV(obsah.remove(0), oddelovac);
                        Date datumSplatnosti = null;
                        if (radekTransakce[0].length() > 0) {
                            // Empty date cells leave null; filled cells must use the slash
                            // pattern.
                            datumSplatnosti = formatDataCS.parse(radekTransakce[0]);
                        }
                        // Descriptive fields are cut to their storage lengths: 100 for texts, 50
                        // for the name, 35 for the reference and 3 for currency codes.
                        String systemovyPopis = radekTransakce[1].substring(0, ((radekTransakce[1].length() <= 100) ? radekTransakce[1].length() : 100));
                        String cislo = radekTransakce[2];
                        // The account cell is split at the first slash, so 123-456789/1234 gives
                        // number 123-456789 and code 1234. A number over 20 characters keeps its
                        // first 20, a code over four keeps its last four, and a cell without a
                        // slash leaves both empty.
                        String cisloProtiuctu = (cislo.indexOf("/") != -1) ? cislo.substring(0, cislo.indexOf("/")) : "";
                        cisloProtiuctu = ((cisloProtiuctu.length() <= 20) ? cisloProtiuctu : cisloProtiuctu.substring(0, 20));
                        String kodBanky = (cislo.indexOf("/") != -1) ? cislo.substring(cislo.indexOf("/") + 1) : "";
                        kodBanky = ((kodBanky.length() <= 4) ? kodBanky : kodBanky.substring(kodBanky.length() - 4));
                        // Spaces are removed, and the sign is taken from the file.
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[3].replace(" ", ""), 15, 2);
                        String kodMeny = radekTransakce[4].substring(0, ((radekTransakce[4].length() <= 3) ? radekTransakce[4].length() : 3));
                        Date datumZauctovani = null;
                        if (radekTransakce[5].length() > 0) {
                            datumZauctovani = formatDataCS.parse(radekTransakce[5]);
                        }
                        String poznamka = radekTransakce[6].substring(0, ((radekTransakce[6].length() <= 100) ? radekTransakce[6].length() : 100));
                        String nazevProtiuctu = radekTransakce[7].substring(0, ((radekTransakce[7].length() <= 50) ? radekTransakce[7].length() : 50));
                        long varSymb = 0;
                        if (radekTransakce[8].length() > 0) {
                            // A non-numeric symbol cell throws NumberFormatException and rejects
                            // the file.
                            varSymb = Long.parseLong(radekTransakce[8]);
                        }
                        String oznaceni = radekTransakce[9].substring(0, ((radekTransakce[9].length() <= 35) ? radekTransakce[9].length() : 35));
                        int konstSymb = 0;
                        if (radekTransakce[10].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[10]);
                        }
                        long specSymb = 0;
                        if (radekTransakce[11].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[11]);
                        }
                        long varSymb2 = 0;
                        if (radekTransakce[12].length() > 0) {
                            // An empty second-symbol cell copies the first. Cells 12345 and empty
                            // give 12345 for both; two empty cells give 0 for both.
                            varSymb2 = Long.parseLong(radekTransakce[12]);
                        } else {
                            varSymb2 = varSymb;
                        }
                        // The original amount stays null when its cell is empty.
                        BigDecimal originalniCastka = null;
                        if (radekTransakce[13].length() > 0) {
                            originalniCastka = Utils.formatujBigDecimal(radekTransakce[13].replace(" ", ""), 15, 2);
                        }
                        // Cells 15 and 16 are not read in this layout.
                        String kodMenyProtiuctu = radekTransakce[14].substring(0, ((radekTransakce[14].length() <= 3) ? radekTransakce[14].length() : 3));
                        String poznamka2 = radekTransakce[17].substring(0, ((radekTransakce[17].length() <= 100) ? radekTransakce[17].length() : 100));
                        String zpravaAv = "";
                        // The two message cells are joined with ', ' only when both have text;
                        // otherwise whichever one is filled is used. The result is then capped at
                        // 200 characters.
                        if (radekTransakce[18].length() > 0 && radekTransakce[19].length() > 0) {
                            zpravaAv = radekTransakce[18] + ", " + radekTransakce[19];
                        } else if (radekTransakce[18].length() > 0) {
                            zpravaAv = radekTransakce[18];
                        } else if (radekTransakce[19].length() > 0) {
                            zpravaAv = radekTransakce[19];
                        }
                        zpravaAv = zpravaAv.substring(0, ((zpravaAv.length() <= 200) ? zpravaAv.length() : 200));
                        // Cell 20 must contain exactly '-'; any other value rejects the whole file
                        // as invalid format.
                        if (!radekTransakce[20].equals("-")) {
                            throw new IndexOutOfBoundsException();
                        }

                        // No storno text is set in this layout.
                        transakce.setCisloProtiuctu(cisloProtiuctu);
                        transakce.setKodBanky(kodBanky);
                        transakce.setNazevProtiuctu(nazevProtiuctu);
                        transakce.setCastka(castka);
                        transakce.setKodMeny(kodMeny);
                        transakce.setOriginalniCastka(originalniCastka);
                        transakce.setKodMenyProtiuctu(kodMenyProtiuctu);
                        transakce.setVarSymb(varSymb);
                        transakce.setVarSymb2(varSymb2);
                        transakce.setKonstSymb(konstSymb);
                        transakce.setSpecSymb(specSymb);
                        transakce.setDatumSplatnosti(datumSplatnosti);
                        transakce.setDatumZauctovani(datumZauctovani);
                        transakce.setPoznamka(poznamka);
                        transakce.setPoznamka2(poznamka2);
                        transakce.setZpravaAv(zpravaAv);
                        transakce.setSystemovyPopis(systemovyPopis);
                        transakce.setOznaceni(oznaceni);
                        transakce.setVypis(vypis);
                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    // The scan starts from the header's end date, so the start is the earliest due
                    // or booking date but never later than that end date. An end on day 31 with
                    // transactions on days 3 and 10 of the same month gives day 3.
                    Date datumZacatek = vypis.getDatumKonec();
                    for (Transakce t : seznamTransakci) {
                        if (t.getDatumSplatnosti() != null && t.getDatumSplatnosti().before(datumZacatek)) {
                            datumZacatek = t.getDatumSplatnosti();
                        }
                        if (t.getDatumZauctovani() != null && t.getDatumZauctovani().before(datumZacatek)) {
                            datumZacatek = t.getDatumZauctovani();
                        }
                    }
                    // The end date keeps the header value even when a transaction date lies after
                    // it.
                    vypis.setDatumZacatek(datumZacatek);
                } else if ((radek1[0].equals("Položka") || radek1[0].equals("Typ transakce"))
                        && (radek1[3].equals("Částka CZK") || radek1[3].equals("s24_base_pas_th_get_csv_czkAmount") 
                        || radek1[3].equals("s24_base_pas_th_get_csv_ca_accAmount")) && radek1[4].equals("Bankovní spojení")) {
                    // This layout has no balances. The first cell is Položka or Typ transakce,
                    // cell 3 holds the amount label in plain text or as one of two literal keys,
                    // and cell 4 the counter-account label. The opening balance is asked from the
                    // user.
                    Date datumZacatek = null, datumKonec = null;
                    // Debit and credit start at 0.00 and are summed from the transactions after
                    // the loop.
                    BigDecimal debet = new BigDecimal("0.00");
                    BigDecimal kredit = new BigDecimal("0.00");
                    BigDecimal pocatecniZustatek = null;
                    BigDecimal konecnyZustatek = null;
                    boolean konec = false;
                    // The input dialog repeats until a number converts or the user cancels; there
                    // is no retry limit.
                    while (!konec) {
                        String vstup = JOptionPane.showInputDialog(
                                null, "Zadejte zůstatek na začátku období výpisu:\n" + soubor.getPath()
                                + "\n\nPři zadání chybného zůstatku bude špatně spočítán zůstatek\n"
                                + "na konci období tohoto výpisu!\n\nZůstatek zadejte jako číslo s max. 2 desetinnými místy,\n"
                                + "např. 1234,56 nebo -1234.\n\n",
                                "Zadejte počáteční zůstatek na účtu.", JOptionPane.QUESTION_MESSAGE);
                        // showInputDialog returns null on Cancel or when the window is closed,
                        // which marks the file as abandoned.
                        if (vstup == null) {
                            konec = true;
                            break;
                        }
                        try {
                            // A NumberFormatException from the conversion shows the warning below
                            // and loops back to ask again.
                            pocatecniZustatek = Utils.formatujBigDecimal(vstup, 15, 2);
                            break;
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(null, "Nezadal jste počáteční zůstatek ve správném číselném formátu!\n\n"
                                    + "Zůstatek zadejte jako číslo s max. 12 celými čísly a max. 2 desetinnými místy,\n"
                                    + "např. 1234,56 nebo -1234.",
                                    "Nesprávný formát počátečního zůstatku!", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    if (konec) {
                        nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu nezadání počátečního zůstatku na účtu.\n");
                        // continue jumps to the next file from inside the try. Nothing of this
                        // file is saved, and no counter changes.
                        continue;
                    }
                    List<Transakce> seznamTransakci = new ArrayList<>();
                    // Rows are read until the first empty line; the header row was consumed above.
                    while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                        Transakce transakce = new Transakce();
                        radekTransakce = parseRadekCSV(obsah.remove(0), oddelovac);
                        // Cell 0, the transaction type, becomes the description, capped at 100
                        // characters.
                        String systemovyPopis = radekTransakce[0].substring(0, ((radekTransakce[0].length() <= 100) ? radekTransakce[0].length() : 100));
                        Date datumSplatnosti = null;
                        if (radekTransakce[1].length() > 0) {
                            datumSplatnosti = formatDataCS.parse(radekTransakce[1]);
                        }
                        long varSymb2 = 0;
                        if (radekTransakce[2].length() > 0) {
                            // Cell 2 is read as the second variable symbol and takes precedence
                            // over cell 6 below.
                            varSymb2 = Long.parseLong(radekTransakce[2]);
                        }
                        // Cell 3 is the amount with spaces removed; its sign comes from the file.
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[3].replace(" ", ""), 15, 2);
                        String cislo = radekTransakce[4];
                        String cisloProtiuctu = "";
                        String kodBanky = "";
                        String poznamka = "";
                        // A cell containing 'inkaso' or 'pol.' is kept whole as the note, and the
                        // account fields stay empty. Any other cell is split at its first slash.
                        if (cislo.contains("inkaso") || cislo.contains("pol.")) {
                            poznamka = cislo;
                        } else {
                            cisloProtiuctu = (cislo.indexOf("/") != -1) ? cislo.substring(0, cislo.indexOf("/")) : "";
                            cisloProtiuctu = ((cisloProtiuctu.length() <= 20) ? cisloProtiuctu : cisloProtiuctu.substring(0, 20));
                            // A zero prefix is dropped, so 0-123456/1234 gives number 123456.
                            if (cisloProtiuctu.startsWith("0-")) {
                                cisloProtiuctu = cisloProtiuctu.substring(2);
                            }
                            kodBanky = (cislo.indexOf("/") != -1) ? cislo.substring(cislo.indexOf("/") + 1) : "";
                            kodBanky = ((kodBanky.length() <= 4) ? kodBanky : kodBanky.substring(kodBanky.length() - 4));
                        }
                        Date datumZauctovani = null;
                        if (radekTransakce[5].length() > 0) {
                            datumZauctovani = formatDataCS.parse(radekTransakce[5]);
                        }
                        long varSymb = 0;
                        if (radekTransakce[6].length() > 0) {
                            // varSymb2 from cell 2 wins; the variable symbol is copied into it
                            // only when cell 2 was empty or zero. Cells 0 and 555 therefore give
                            // 555 for both.
                            varSymb = Long.parseLong(radekTransakce[6]);
                            if (varSymb2 == 0) {
                                varSymb2 = varSymb;
                            }
                        }
                        // Cell 7 holds a storno text, kept up to 20 characters.
                        String storno = radekTransakce[7].substring(0, ((radekTransakce[7].length() <= 20) ? radekTransakce[7].length() : 20));
                        String nazevProtiuctu = radekTransakce[8].substring(0, ((radekTransakce[8].length() <= 50) ? radekTransakce[8].length() : 50));
                        int konstSymb = 0;
                        if (radekTransakce[9].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[9]);
                        }
                        long specSymb = 0;
                        if (radekTransakce[10].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[10]);
                        }
                        String poznamka2 = radekTransakce[11].substring(0, ((radekTransakce[11].length() <= 100) ? radekTransakce[11].length() : 100));
                        String oznaceni = radekTransakce[12].substring(0, ((radekTransakce[12].length() <= 35) ? radekTransakce[12].length() : 35));
                        // The currency is fixed to CZK. The original amount and the
                        // counter-account currency are not set in this layout.
                        String kodMeny = "CZK";

                        transakce.setCisloProtiuctu(cisloProtiuctu);
                        transakce.setKodBanky(kodBanky);
                        transakce.setNazevProtiuctu(nazevProtiuctu);
                        transakce.setCastka(castka);
                        transakce.setKodMeny(kodMeny);
                        transakce.setVarSymb(varSymb);
                        transakce.setVarSymb2(varSymb2);
                        transakce.setKonstSymb(konstSymb);
                        transakce.setSpecSymb(specSymb);
                        transakce.setDatumSplatnosti(datumSplatnosti);
                        transakce.setDatumZauctovani(datumZauctovani);
                        transakce.setPoznamka(poznamka);
                        transakce.setPoznamka2(poznamka2);
                        transakce.setSystemovyPopis(systemovyPopis);
                        transakce.setStorno(storno);
                        transakce.setOznaceni(oznaceni);
                        transakce.setVypis(vypis);
                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    // Each amount below zero adds to debit, and every other amount, zero included,
                    // to credit. Amounts -200.00, 50.00 and -30.00 give debit -230.00 and credit
                    // 50.00.
                    for (Transakce t : seznamTransakci) {
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                            debet = debet.add(t.getCastka());
                        } else {
                            kredit = kredit.add(t.getCastka());
                        }
                        // Start and end span both kinds of dates over all transactions, taking
                        // whichever is earliest and latest.
                        if (t.getDatumSplatnosti() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().before(datumZacatek)) {
                                datumZacatek = t.getDatumSplatnosti();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().after(datumKonec)) {
                                datumKonec = t.getDatumSplatnosti();
                            }
                        }
                        if (t.getDatumZauctovani() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().before(datumZacatek)) {
                                datumZacatek = t.getDatumZauctovani();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().after(datumKonec)) {
                                datumKonec = t.getDatumZauctovani();
                            }
                        }
                    }
                    // The closing balance is computed: opening 1000.00 plus debit -230.00 plus
                    // credit 50.00 gives 820.00.
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    if (datumZacatek == null) {
                        // With no dated transaction at all, the current date is used for both
                        // ends, so the period is never null.
                        datumZacatek = new Date();
                        datumKonec = datumZacatek;
                    }

                    vypis.setDatumZacatek(datumZacatek);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);
                } else if (radek1[0].equals("Položka") && radek1[2].equals("Částka CZK")) {
                    // Layout with the amount in cell 2, no second-symbol cell, and dates that may
                    // use either slash or dot form.
                    Date datumZacatek = null, datumKonec = null;
                    BigDecimal debet = new BigDecimal("0.00");
                    BigDecimal kredit = new BigDecimal("0.00");
                    BigDecimal pocatecniZustatek = null;
                    BigDecimal konecnyZustatek = null;
                    boolean konec = false;
                    // Same opening-balance prompt as the previous layout: Cancel sets konec and
                    // invalid text re-prompts.
                    while (!konec) {
                        String vstup = JOptionPane.showInputDialog(
                                null, "Zadejte zůstatek na začátku období výpisu:\n" + soubor.getPath()
                                + "\n\nPři zadání chybného zůstatku bude špatně spočítán zůstatek\n"
                                + "na konci období tohoto výpisu!\n\nZůstatek zadejte jako číslo s max. 2 desetinnými místy,\n"
                                + "např. 1234,56 nebo -1234.\n\n",
                                "Zadejte počáteční zůstatek na účtu.", JOptionPane.QUESTION_MESSAGE);
                        if (vstup == null) {
                            konec = true;
                            break;
                        }
                        try {
                            pocatecniZustatek = Utils.formatujBigDecimal(vstup, 15, 2);
                            break;
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(null, "Nezadal jste počáteční zůstatek ve správném číselném formátu!\n\n"
                                    + "Zůstatek zadejte jako číslo s max. 12 celými čísly a max. 2 desetinnými místy,\n"
                                    + "např. 1234,56 nebo -1234.",
                                    "Nesprávný formát počátečního zůstatku!", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    if (konec) {
                        nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu nezadání počátečního zůstatku na účtu.\n");
                        // A skipped file adds a report line and leaves the counters unchanged.
                        continue;
                    }
                    List<Transakce> seznamTransakci = new ArrayList<>();
                    while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                        Transakce transakce = new Transakce();
                        radekTransakce = parseRadekCSV(obsah.remove(0), oddelovac);
                        // Cell 0 becomes the description. From here on, cells sit one position to
                        // the left of the previous layout.
                        String systemovyPopis = radekTransakce[0].substring(0, ((radekTransakce[0].length() <= 100) ? radekTransakce[0].length() : 100));
                        Date datumSplatnosti = null;
                        if (radekTransakce[1].length() > 0) {
                            // The date pattern is chosen per cell: a slash selects year/month/day,
                            // anything else day.month.year.
                            if (radekTransakce[1].contains("/")) {
                                datumSplatnosti = formatDataCS.parse(radekTransakce[1]);
                            } else {
                                datumSplatnosti = formatDataCS2.parse(radekTransakce[1]);
                            }
                        }
                        // No cell holds a second symbol, so varSymb2 starts at 0 and always copies
                        // the variable symbol when one is present.
                        long varSymb2 = 0;
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[2].replace(" ", ""), 15, 2);
                        String cislo = radekTransakce[3];
                        String cisloProtiuctu = "";
                        String kodBanky = "";
                        String poznamka = "";
                        // Same note-or-account rule as the previous layout, applied to cell 3.
                        if (cislo.contains("inkaso") || cislo.contains("pol.")) {
                            poznamka = cislo;
                        } else {
                            cisloProtiuctu = (cislo.indexOf("/") != -1) ? cislo.substring(0, cislo.indexOf("/")) : "";
                            cisloProtiuctu = ((cisloProtiuctu.length() <= 20) ? cisloProtiuctu : cisloProtiuctu.substring(0, 20));
                            if (cisloProtiuctu.startsWith("0-")) {
                                cisloProtiuctu = cisloProtiuctu.substring(2);
                            }
                            kodBanky = (cislo.indexOf("/") != -1) ? cislo.substring(cislo.indexOf("/") + 1) : "";
                            kodBanky = ((kodBanky.length() <= 4) ? kodBanky : kodBanky.substring(kodBanky.length() - 4));
                        }
                        Date datumZauctovani = null;
                        if (radekTransakce[4].length() > 0) {
                            // The booking date uses the same per-cell choice of pattern.
                            if (radekTransakce[4].contains("/")) {
                                datumZauctovani = formatDataCS.parse(radekTransakce[4]);
                            } else {
                                datumZauctovani = formatDataCS2.parse(radekTransakce[4]);
                            }
                        }
                        long varSymb = 0;
                        if (radekTransakce[5].length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[5]);
                            if (varSymb2 == 0) {
                                varSymb2 = varSymb;
                            }
                        }
                        // Cell 6 holds the storno text and cell 7 the counter-party name.
                        String storno = radekTransakce[6].substring(0, ((radekTransakce[6].length() <= 20) ? radekTransakce[6].length() : 20));
                        String nazevProtiuctu = radekTransakce[7].substring(0, ((radekTransakce[7].length() <= 50) ? radekTransakce[7].length() : 50));
                        int konstSymb = 0;
                        if (radekTransakce[8].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[8]);
                        }
                        long specSymb = 0;
                        if (radekTransakce[9].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[9]);
                        }
                        String poznamka2 = radekTransakce[10].substring(0, ((radekTransakce[10].length() <= 100) ? radekTransakce[10].length() : 100));
                        String oznaceni = radekTransakce[11].substring(0, ((radekTransakce[11].length() <= 35) ? radekTransakce[11].length() : 35));
                        // The currency is fixed to CZK in this layout too.
                        String kodMeny = "CZK";

                        transakce.setCisloProtiuctu(cisloProtiuctu);
                        transakce.setKodBanky(kodBanky);
                        transakce.setNazevProtiuctu(nazevProtiuctu);
                        transakce.setCastka(castka);
                        transakce.setKodMeny(kodMeny);
                        transakce.setVarSymb(varSymb);
                        transakce.setVarSymb2(varSymb2);
                        transakce.setKonstSymb(konstSymb);
                        transakce.setSpecSymb(specSymb);
                        transakce.setDatumSplatnosti(datumSplatnosti);
                        transakce.setDatumZauctovani(datumZauctovani);
                        transakce.setPoznamka(poznamka);
                        transakce.setPoznamka2(poznamka2);
                        transakce.setSystemovyPopis(systemovyPopis);
                        transakce.setStorno(storno);
                        transakce.setOznaceni(oznaceni);
                        transakce.setVypis(vypis);
                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    // Totals and period are derived exactly as in the previous layout.
                    for (Transakce t : seznamTransakci) {
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                            debet = debet.add(t.getCastka());
                        } else {
                            kredit = kredit.add(t.getCastka());
                        }
                        if (t.getDatumSplatnosti() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().before(datumZacatek)) {
                                datumZacatek = t.getDatumSplatnosti();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().after(datumKonec)) {
                                datumKonec = t.getDatumSplatnosti();
                            }
                        }
                        if (t.getDatumZauctovani() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().before(datumZacatek)) {
                                datumZacatek = t.getDatumZauctovani();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().after(datumKonec)) {
                                datumKonec = t.getDatumZauctovani();
                            }
                        }
                    }
                    // Closing balance equals the entered opening balance plus the summed debit
                    // plus the summed credit.
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    if (datumZacatek == null) {
                        datumZacatek = new Date();
                        datumKonec = datumZacatek;
                    }

                    vypis.setDatumZacatek(datumZacatek);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);
                } else if (radek1[0].equals("Položka") && radek1[3].contains("Částka v měně účtu")) {
                    // The second cell of the first data row decides the pattern for every date of
                    // the file: a dot switches formatDataCS to day.month.year. get(0) requires at
                    // least one data row, so a file with only a header throws and is rejected.
                    boolean datumSTeckou = parseRadekCSV(obsah.get(0), oddelovac)[1].contains(".");
                    if (datumSTeckou) {
                        formatDataCS = new SimpleDateFormat("dd.MM.yyyy");
                    }
                    // Multi-currency layout: the amount in account currency, its currency code,
                    // the original amount and the original currency each have their own cells.
                    Date datumZacatek = null, datumKonec = null;
                    BigDecimal debet = new BigDecimal("0.00");
                    BigDecimal kredit = new BigDecimal("0.00");
                    BigDecimal pocatecniZustatek = null;
                    BigDecimal konecnyZustatek = null;
                    boolean konec = false;
                    while (!konec) {
                        String vstup = JOptionPane.showInputDialog(
                                null, "Zadejte zůstatek na začátku období výpisu:\n" + soubor.getPath()
                                + "\n\nPři zadání chybného zůstatku bude špatně spočítán zůstatek\n"
                                + "na konci období tohoto výpisu!\n\nZůstatek zadejte jako číslo s max. 2 desetinnými místy,\n"
                                + "např. 1234,56 nebo -1234.\n\n",
                                "Zadejte počáteční zůstatek na účtu.", JOptionPane.QUESTION_MESSAGE);
                        if (vstup == null) {
                            konec = true;
                            break;
                        }
                        try {
                            pocatecniZustatek = Utils.formatujBigDecimal(vstup, 15, 2);
                            break;
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(null, "Nezadal jste počáteční zůstatek ve správném číselném formátu!\n\n"
                                    + "Zůstatek zadejte jako číslo s max. 12 celými čísly a max. 2 desetinnými místy,\n"
                                    + "např. 1234,56 nebo -1234.",
                                    "Nesprávný formát počátečního zůstatku!", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    if (konec) {
                        nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu nezadání počátečního zůstatku na účtu.\n");
                        continue;
                    }
                    List<Transakce> seznamTransakci = new ArrayList<>();
                    while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                        Transakce transakce = new Transakce();
                        radekTransakce = parseRadekCSV(obsah.remove(0), oddelovac);
                        String systemovyPopis = radekTransakce[0].substring(0, ((radekTransakce[0].length() <= 100) ? radekTransakce[0].length() : 100));
                        Date datumSplatnosti = null;
                        if (radekTransakce[1].length() > 0) {
                            datumSplatnosti = formatDataCS.parse(radekTransakce[1]);
                        }
                        long varSymb2 = 0;
                        if (radekTransakce[2].length() > 0) {
                            varSymb2 = Long.parseLong(radekTransakce[2]);
                        }
                        // Cell 3 is the amount in account currency. Cell 4 is its currency code,
                        // stored without cutting.
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[3].replace(" ", ""), 15, 2);
                        String kodMeny = radekTransakce[4];
                        String cislo = radekTransakce[5];
                        // Cell 5 is split at the first slash, and a 0- prefix is removed.
                        String cisloProtiuctu = (cislo.indexOf("/") != -1) ? cislo.substring(0, cislo.indexOf("/")) : "";
                        cisloProtiuctu = ((cisloProtiuctu.length() <= 20) ? cisloProtiuctu : cisloProtiuctu.substring(0, 20));
                        if (cisloProtiuctu.startsWith("0-")) {
                            cisloProtiuctu = cisloProtiuctu.substring(2);
                        }
                        String kodBanky = (cislo.indexOf("/") != -1) ? cislo.substring(cislo.indexOf("/") + 1) : "";
                        kodBanky = ((kodBanky.length() <= 4) ? kodBanky : kodBanky.substring(kodBanky.length() - 4));
                        Date datumZauctovani = null;
                        if (radekTransakce[6].length() > 0) {
                            // Cell 6 is the booking date; both dates use the pattern chosen from
                            // the first data row.
                            datumZauctovani = formatDataCS.parse(radekTransakce[6]);
                        }
                        long varSymb = 0;
                        if (radekTransakce[7].length() > 0) {
                            // Cell 7 is the variable symbol, copied into varSymb2 only when cell 2
                            // was empty or zero.
                            varSymb = Long.parseLong(radekTransakce[7]);
                            if (varSymb2 == 0) {
                                varSymb2 = varSymb;
                            }
                        }
                        // The original amount in cell 8 is converted without an empty check,
                        // unlike most optional cells here.
                        BigDecimal originalniCastka = Utils.formatujBigDecimal(radekTransakce[8].replace(" ", ""), 15, 2);
                        String kodMenyProtiuctu = radekTransakce[9];
                        String nazevProtiuctu = radekTransakce[10].substring(0, ((radekTransakce[10].length() <= 50) ? radekTransakce[10].length() : 50));
                        int konstSymb = 0;
                        if (radekTransakce[11].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[11]);
                        }
                        long specSymb = 0;
                        if (radekTransakce[12].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[12]);
                        }
                        // Cells 13 and 14 give the storno text and the second note.
                        String storno = radekTransakce[13].substring(0, ((radekTransakce[13].length() <= 20) ? radekTransakce[13].length() : 20));
                        String poznamka2 = radekTransakce[14].substring(0, ((radekTransakce[14].length() <= 100) ? radekTransakce[14].length() : 100));
                        String poznamka = "";
                        // Rows may stop after cell 14; the first note is read only when cell 15
                        // exists.
                        if (radekTransakce.length > 15) {
                            poznamka = radekTransakce[15].substring(0, ((radekTransakce[15].length() <= 100) ? radekTransakce[15].length() : 100));
                        }

                        transakce.setCisloProtiuctu(cisloProtiuctu);
                        transakce.setKodBanky(kodBanky);
                        transakce.setNazevProtiuctu(nazevProtiuctu);
                        transakce.setCastka(castka);
                        transakce.setKodMeny(kodMeny);
                        transakce.setVarSymb(varSymb);
                        transakce.setVarSymb2(varSymb2);
                        transakce.setKonstSymb(konstSymb);
                        transakce.setSpecSymb(specSymb);
                        transakce.setDatumSplatnosti(datumSplatnosti);
                        transakce.setDatumZauctovani(datumZauctovani);
                        transakce.setPoznamka2(poznamka2);
                        transakce.setPoznamka(poznamka);
                        transakce.setSystemovyPopis(systemovyPopis);
                        transakce.setStorno(storno);
                        transakce.setOriginalniCastka(originalniCastka);
                        transakce.setKodMenyProtiuctu(kodMenyProtiuctu);
                        transakce.setVypis(vypis);
                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    // Debit, credit and period are derived from the transactions, as in the other
                    // layouts without balances.
                    for (Transakce t : seznamTransakci) {
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                            debet = debet.add(t.getCastka());
                        } else {
                            kredit = kredit.add(t.getCastka());
                        }
                        if (t.getDatumSplatnosti() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().before(datumZacatek)) {
                                datumZacatek = t.getDatumSplatnosti();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().after(datumKonec)) {
                                datumKonec = t.getDatumSplatnosti();
                            }
                        }
                        if (t.getDatumZauctovani() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().before(datumZacatek)) {
                                datumZacatek = t.getDatumZauctovani();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().after(datumKonec)) {
                                datumKonec = t.getDatumZauctovani();
                            }
                        }
                    }
                    // The closing balance is again computed from the entered opening balance.
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    if (datumZacatek == null) {
                        datumZacatek = new Date();
                        datumKonec = datumZacatek;
                    }

                    vypis.setDatumZacatek(datumZacatek);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);
                } else if (radek1[0].equals("Typ transakce") && radek1[3].contains("s24_base_pas_th_get_csv_ca_accAmount")
                        && radek1[5].contains("Bankovní spojení")) {
                    // Variant with key-named headers: cell 3 carries the account-currency amount
                    // key and cell 5 the counter-account label. The first data row again picks the
                    // date pattern.
                    boolean datumSTeckou = parseRadekCSV(obsah.get(0), oddelovac)[1].contains(".");
                    if (datumSTeckou) {
                        formatDataCS = new SimpleDateFormat("dd.MM.yyyy");
                    }
                    Date datumZacatek = null, datumKonec = null;
                    BigDecimal debet = new BigDecimal("0.00");
                    BigDecimal kredit = new BigDecimal("0.00");
                    BigDecimal pocatecniZustatek = null;
                    BigDecimal konecnyZustatek = null;
                    boolean konec = false;
                    while (!konec) {
                        String vstup = JOptionPane.showInputDialog(
                                null, "Zadejte zůstatek na začátku období výpisu:\n" + soubor.getPath()
                                + "\n\nPři zadání chybného zůstatku bude špatně spočítán zůstatek\n"
                                + "na konci období tohoto výpisu!\n\nZůstatek zadejte jako číslo s max. 2 desetinnými místy,\n"
                                + "např. 1234,56 nebo -1234.\n\n",
                                "Zadejte počáteční zůstatek na účtu.", JOptionPane.QUESTION_MESSAGE);
                        if (vstup == null) {
                            konec = true;
                            break;
                        }
                        try {
                            pocatecniZustatek = Utils.formatujBigDecimal(vstup, 15, 2);
                            break;
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(null, "Nezadal jste počáteční zůstatek ve správném číselném formátu!\n\n"
                                    + "Zůstatek zadejte jako číslo s max. 12 celými čísly a max. 2 desetinnými místy,\n"
                                    + "např. 1234,56 nebo -1234.",
                                    "Nesprávný formát počátečního zůstatku!", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    if (konec) {
                        nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu nezadání počátečního zůstatku na účtu.\n");
                        continue;
                    }
                    List<Transakce> seznamTransakci = new ArrayList<>();
                    while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                        Transakce transakce = new Transakce();
                        radekTransakce = parseRadekCSV(obsah.remove(0), oddelovac);
                        // Cells 0 to 13 follow the order of the previous layout; here cell 14 is
                        // the first note instead of the second.
                        String systemovyPopis = radekTransakce[0].substring(0, ((radekTransakce[0].length() <= 100) ? radekTransakce[0].length() : 100));
                        Date datumSplatnosti = null;
                        if (radekTransakce[1].length() > 0) {
                            datumSplatnosti = formatDataCS.parse(radekTransakce[1]);
                        }
                        long varSymb2 = 0;
                        if (radekTransakce[2].length() > 0) {
                            varSymb2 = Long.parseLong(radekTransakce[2]);
                        }
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[3].replace(" ", ""), 15, 2);
                        String kodMeny = radekTransakce[4];
                        String cislo = radekTransakce[5];
                        String cisloProtiuctu = (cislo.indexOf("/") != -1) ? cislo.substring(0, cislo.indexOf("/")) : "";
                        cisloProtiuctu = ((cisloProtiuctu.length() <= 20) ? cisloProtiuctu : cisloProtiuctu.substring(0, 20));
                        if (cisloProtiuctu.startsWith("0-")) {
                            cisloProtiuctu = cisloProtiuctu.substring(2);
                        }
                        String kodBanky = (cislo.indexOf("/") != -1) ? cislo.substring(cislo.indexOf("/") + 1) : "";
                        kodBanky = ((kodBanky.length() <= 4) ? kodBanky : kodBanky.substring(kodBanky.length() - 4));
                        Date datumZauctovani = null;
                        if (radekTransakce[6].length() > 0) {
                            datumZauctovani = formatDataCS.parse(radekTransakce[6]);
                        }
                        long varSymb = 0;
                        if (radekTransakce[7].length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[7]);
                            if (varSymb2 == 0) {
                                varSymb2 = varSymb;
                            }
                        }
                        BigDecimal originalniCastka = Utils.formatujBigDecimal(radekTransakce[8].replace(" ", ""), 15, 2);
                        String kodMenyProtiuctu = radekTransakce[9];
                        String nazevProtiuctu = radekTransakce[10].substring(0, ((radekTransakce[10].length() <= 50) ? radekTransakce[10].length() : 50));
                        int konstSymb = 0;
                        if (radekTransakce[11].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[11]);
                        }
                        long specSymb = 0;
                        if (radekTransakce[12].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[12]);
                        }
                        String storno = radekTransakce[13].substring(0, ((radekTransakce[13].length() <= 20) ? radekTransakce[13].length() : 20));
                        String poznamka = radekTransakce[14].substring(0, ((radekTransakce[14].length() <= 100) ? radekTransakce[14].length() : 100));
                        String poznamka2 = "";
                        // Cells 15 to 17 are optional: second note, reference and message, each
                        // read only when the row is long enough.
                        if (radekTransakce.length > 15) {
                            poznamka2 = radekTransakce[15].substring(0, ((radekTransakce[15].length() <= 100) ? radekTransakce[15].length() : 100));
                        }
                        String oznaceni = "";
                        if (radekTransakce.length > 16) {
                            oznaceni = radekTransakce[16].substring(0, ((radekTransakce[16].length() <= 35) ? radekTransakce[16].length() : 35));
                        }
                        String zpravaAv = "";
                        if (radekTransakce.length > 17) {
                            // The message is capped at 100 characters in this layout.
                            zpravaAv = radekTransakce[17].substring(0, ((radekTransakce[17].length() <= 100) ? radekTransakce[17].length() : 100));
                        }

                        transakce.setCisloProtiuctu(cisloProtiuctu);
                        transakce.setKodBanky(kodBanky);
                        transakce.setNazevProtiuctu(nazevProtiuctu);
                        transakce.setCastka(castka);
                        transakce.setKodMeny(kodMeny);
                        transakce.setVarSymb(varSymb);
                        transakce.setVarSymb2(varSymb2);
                        transakce.setKonstSymb(konstSymb);
                        transakce.setSpecSymb(specSymb);
                        transakce.setDatumSplatnosti(datumSplatnosti);
                        transakce.setDatumZauctovani(datumZauctovani);
                        transakce.setPoznamka2(poznamka2);
                        transakce.setPoznamka(poznamka);
                        transakce.setSystemovyPopis(systemovyPopis);
                        transakce.setStorno(storno);
                        transakce.setOriginalniCastka(originalniCastka);
                        transakce.setKodMenyProtiuctu(kodMenyProtiuctu);
                        transakce.setOznaceni(oznaceni);
                        transakce.setZpravaAv(zpravaAv);
                        transakce.setVypis(vypis);
                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    for (Transakce t : seznamTransakci) {
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                            debet = debet.add(t.getCastka());
                        } else {
                            kredit = kredit.add(t.getCastka());
                        }
                        if (t.getDatumSplatnosti() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().before(datumZacatek)) {
                                datumZacatek = t.getDatumSplatnosti();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().after(datumKonec)) {
                                datumKonec = t.getDatumSplatnosti();
                            }
                        }
                        if (t.getDatumZauctovani() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().before(datumZacatek)) {
                                datumZacatek = t.getDatumZauctovani();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().after(datumKonec)) {
                                datumKonec = t.getDatumZauctovani();
                            }
                        }
                    }
                    // Closing balance equals the entered opening balance plus debit plus credit.
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    if (datumZacatek == null) {
                        datumZacatek = new Date();
                        datumKonec = datumZacatek;
                    }

                    vypis.setDatumZacatek(datumZacatek);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);

                } else if (radek1[0].equals("Datum zaúčtování") || radek1[0].equals("Název účtu vlastníka")) {   // sloupce se hledají podle názvů v hlavičce
                    // Columns are located by exact header label instead of fixed positions; -1
                    // marks a label that was not found.
                    int sloupecDatumZauctovani = -1;
                    int sloupecNazevProtiuctu = -1;
                    int sloupecProtiucet = -1;
                    int sloupecCastka = -1;
                    int sloupecKodMeny = -1;
                    int sloupecVariabilni = -1;
                    int sloupecSpecificky = -1;
                    int sloupecKonstantni = -1;
                    // When a label occurs twice, the later column wins.
                    for (int i = 0; i < radek1.length; i++) {
                        if (radek1[i].equals("Datum zaúčtování")) {
                            sloupecDatumZauctovani = i;
                        } else if (radek1[i].equals("Název protiúčtu")) {
                            sloupecNazevProtiuctu = i;
                        } else if (radek1[i].equals("Protiúčet")) {
                            sloupecProtiucet = i;
                        } else if (radek1[i].equals("Částka")) {
                            sloupecCastka = i;
                        } else if (radek1[i].equals("Měna")) {
                            sloupecKodMeny = i;
                        } else if (radek1[i].equals("Variabilní symbol")) {
                            sloupecVariabilni = i;
                        } else if (radek1[i].equals("Specifický symbol")) {
                            sloupecSpecificky = i;
                        } else if (radek1[i].equals("Konstantní symbol")) {
                            sloupecKonstantni = i;
                        }
                    }
                    // Only booking date, counter-account and amount are required; the other
                    // columns are optional and fall back to defaults.
                    if (sloupecDatumZauctovani == -1 || sloupecProtiucet == -1 || sloupecCastka == -1) {
                        throw new IndexOutOfBoundsException();
                    }
                    // Here the booking date is in the column found above; its cell in the first
                    // data row decides the date parser for the whole file.
                    boolean datumSTeckou = parseRadekCSV(obsah.get(0), oddelovac)[sloupecDatumZauctovani].contains(".");
                    // Switching the formatter here is one reason it is reset at the start of each
                    // file.
                    if (datumSTeckou) {
                        formatDataCS = new SimpleDateFormat("dd.MM.yyyy");
                    }
                    Date datumZacatek = null, datumKonec = null;
                    BigDecimal debet = new BigDecimal("0.00");
                    BigDecimal kredit = new BigDecimal("0.00");
                    BigDecimal pocatecniZustatek = null;
                    BigDecimal konecnyZustatek = null;
                    boolean konec = false;
                    while (!konec) {
                        String vstup = JOptionPane.showInputDialog(
                                null, "Zadejte zůstatek na začátku období výpisu:\n" + soubor.getPath()
                                + "\n\nPři zadání chybného zůstatku bude špatně spočítán zůstatek\n"
                                + "na konci období tohoto výpisu!\n\nZůstatek zadejte jako číslo s max. 2 desetinnými místy,\n"
                                + "např. 1234,56 nebo -1234.\n\n",
                                "Zadejte počáteční zůstatek na účtu.", JOptionPane.QUESTION_MESSAGE);
                        if (vstup == null) {
                            konec = true;
                            break;
                        }
                        try {
                            pocatecniZustatek = Utils.formatujBigDecimal(vstup, 15, 2);
                            break;
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(null, "Nezadal jste počáteční zůstatek ve správném číselném formátu!\n\n"
                                    + "Zůstatek zadejte jako číslo s max. 12 celými čísly a max. 2 desetinnými místy,\n"
                                    + "např. 1234,56 nebo -1234.",
                                    "Nesprávný formát počátečního zůstatku!", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    if (konec) {
                        nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu nezadání počátečního zůstatku na účtu.\n");
                        continue;
                    }
                    List<Transakce> seznamTransakci = new ArrayList<>();
                    while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                        Transakce transakce = new Transakce();
                        radekTransakce = parseRadekCSV(obsah.remove(0), oddelovac);
                        String systemovyPopis = "";
                        Date datumSplatnosti = null;
                        long varSymb2 = 0;
                        String storno = "";
                        String poznamka = "";
                        String poznamka2 = "";
                        String oznaceni = "";
                        String zpravaAv = "";
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[sloupecCastka].replace("\u00a0", "").replace(" ", ""), 15, 2);
                        String kodMeny;
                        // Without a currency column, every transaction is recorded in CZK.
                        if (sloupecKodMeny != -1) {
                            kodMeny = radekTransakce[sloupecKodMeny];
                        } else {
                            kodMeny = "CZK";
                        }
                        String cislo = radekTransakce[sloupecProtiucet];
                        // The counter-account is split at the first slash, with the same length
                        // caps and 0- removal as the fixed layouts.
                        String cisloProtiuctu = (cislo.indexOf("/") != -1) ? cislo.substring(0, cislo.indexOf("/")) : "";
                        cisloProtiuctu = ((cisloProtiuctu.length() <= 20) ? cisloProtiuctu : cisloProtiuctu.substring(0, 20));
                        if (cisloProtiuctu.startsWith("0-")) {
                            cisloProtiuctu = cisloProtiuctu.substring(2);
                        }
                        String kodBanky = (cislo.indexOf("/") != -1) ? cislo.substring(cislo.indexOf("/") + 1) : "";
                        kodBanky = ((kodBanky.length() <= 4) ? kodBanky : kodBanky.substring(kodBanky.length() - 4));
                        // A cell with text but no slash leaves the account empty; the cell is kept
                        // whole as the note instead.
                        if (cisloProtiuctu.length() == 0 && cislo.length() > 0) {
                            poznamka = cislo;
                        }
                        Date datumZauctovani = null;
                        // The booking date has no empty check, so an empty cell fails in parse
                        // with ParseException and rejects the file.
                        datumZauctovani = formatDataCS.parse(radekTransakce[sloupecDatumZauctovani]);
                        // The due date copies the booking date, because no due-date column is
                        // read.
                        datumSplatnosti = datumZauctovani;
                        long varSymb = 0;
                        if (sloupecVariabilni != -1 && radekTransakce[sloupecVariabilni].length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[sloupecVariabilni]);
                            // varSymb2 is always 0 at this point, so it always becomes a copy of
                            // the variable symbol.
                            if (varSymb2 == 0) {
                                varSymb2 = varSymb;
                            }
                        }
                        // The original amount mirrors the amount, and the counter-account currency
                        // stays null.
                        BigDecimal originalniCastka = castka;
                        String kodMenyProtiuctu = null;
                        String nazevProtiuctu;
                        // The name column is optional; when present, its text is cut to 50
                        // characters.
                        if (sloupecNazevProtiuctu != -1) {
                            nazevProtiuctu = radekTransakce[sloupecNazevProtiuctu].substring(0, ((radekTransakce[sloupecNazevProtiuctu].length() <= 50) ? radekTransakce[sloupecNazevProtiuctu].length() : 50));
                        } else {
                            nazevProtiuctu = "";
                        }
                        int konstSymb = 0;
                        // Constant and specific symbols are read only when their columns exist and
                        // their cells are non-empty.
                        if (sloupecKonstantni != -1 && radekTransakce[sloupecKonstantni].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[sloupecKonstantni]);
                        }
                        long specSymb = 0;
                        if (sloupecSpecificky != -1 && radekTransakce[sloupecSpecificky].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[sloupecSpecificky]);
                        }

                        transakce.setCisloProtiuctu(cisloProtiuctu);
                        transakce.setKodBanky(kodBanky);
                        transakce.setNazevProtiuctu(nazevProtiuctu);
                        transakce.setCastka(castka);
                        transakce.setKodMeny(kodMeny);
                        transakce.setVarSymb(varSymb);
                        transakce.setVarSymb2(varSymb2);
                        transakce.setKonstSymb(konstSymb);
                        transakce.setSpecSymb(specSymb);
                        transakce.setDatumSplatnosti(datumSplatnosti);
                        transakce.setDatumZauctovani(datumZauctovani);
                        transakce.setPoznamka2(poznamka2);
                        transakce.setPoznamka(poznamka);
                        transakce.setSystemovyPopis(systemovyPopis);
                        transakce.setStorno(storno);
                        transakce.setOriginalniCastka(originalniCastka);
                        transakce.setKodMenyProtiuctu(kodMenyProtiuctu);
                        transakce.setOznaceni(oznaceni);
                        transakce.setZpravaAv(zpravaAv);
                        transakce.setVypis(vypis);
                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    for (Transakce t : seznamTransakci) {
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                            debet = debet.add(t.getCastka());
                        } else {
                            kredit = kredit.add(t.getCastka());
                        }
                        if (t.getDatumSplatnosti() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().before(datumZacatek)) {
                                datumZacatek = t.getDatumSplatnosti();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().after(datumKonec)) {
                                datumKonec = t.getDatumSplatnosti();
                            }
                        }
                        if (t.getDatumZauctovani() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().before(datumZacatek)) {
                                datumZacatek = t.getDatumZauctovani();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().after(datumKonec)) {
                                datumKonec = t.getDatumZauctovani();
                            }
                        }
                    }
                    // Closing balance equals the entered opening balance plus debit plus credit.
                    // The period spans the booking dates, which equal the due dates here.
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    if (datumZacatek == null) {
                        datumZacatek = new Date();
                        datumKonec = datumZacatek;
                    }

                    vypis.setDatumZacatek(datumZacatek);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);
                } else {
                    // A first row matching none of the layouts rejects the file as invalid format.
                    throw new IndexOutOfBoundsException();
                }
                // The list always holds only this file's statement, so pridejPrivalin stores one
                // statement per file.
                privalin.add(vypis);

                boolean naimportovano = false;
                // Looked up once per file, so the dialog decides only for this file.
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if (!naimportovanePrivalin.isEmpty()) {
                    naimportovano = true;
                }
                if (naimportovano) {
                    Object[] options = {" Naimportovat ", "Přeskočit"};
                    int odpoved = JOptionPane.showOptionDialog(null, "Soubor " + soubor.getPath() + "\n"
                            + "už byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?",
                            "Naimportovat nebo přeskočit soubor?", JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                    // Closing the dialog counts as "Přeskočit": the file is skipped and noted in
                    // the report.
                    switch (odpoved) {
                        // The braces around each case only scope the statements; break still
                        // leaves the switch.
                        case JOptionPane.YES_OPTION:
                             {
                                naimportovano = false;
                                break;
                            }
                        case JOptionPane.CLOSED_OPTION:
                        case JOptionPane.NO_OPTION:
                             {
                                naimportovano = true;
                                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                                break;
                            }
                    }
                }
                if (!naimportovano) {
                    // The counters grow only after pridejPrivalin returns. A PersistenceException
                    // leaves them unchanged and reports the file instead.
                    Vypis.pridejPrivalin(privalin);
                    // Exactly one statement is stored per file here, so the counter grows by one.
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                // Reached by unknown headers, missing cells in short rows, and a wrong marker in
                // the check cell.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        // Same three-element result shape as the other importers.
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

    /**
     * Naimportuje výpisy z banky CSOB z jednoho nebo více souborů.
     * <p/>
     * @param soubory cesty k souborům s výpisy
     * @param ucet    účet, pro který se výpisy importují
     * <p/>
     * @return pole se třemi položkami: počet importovaných výpisů,
     * počet importovaných transakcí a zpráva o nezpracovaných souborech (pokud
     * nějaké soubory nejsou zpracované)
     */
    public static String[] parsujCSOB(String soubory, Ucet ucet) {
        // Formát data, v jakém jsou data ve výpisu CSOB
        SimpleDateFormat formatDataCSOB = new SimpleDateFormat("d.M.yyyy");

        // Each path is handled on its own. The formatter above accepts one- or two-digit day and
        // month.
        List<File> files = rozsekejNaSoubory(soubory);

        // Zpráva, vypisující všechny nezpracované soubory z nějakého důvodu
        StringBuilder nezpracovaneSoubory = new StringBuilder();

        // Statistické informace – počet importovaných výpisů a transakcí
        int pocetVypisu = 0, pocetTransakci = 0;

        // Each file is a sequence of labelled line blocks, one block per transaction, rather than
        // delimited rows.
        for (File soubor : files) {
            try {
                List<String> obsah;

                // Nejprve se soubor načte v kódování windows-1250
                obsah = Utils.nactiSoubor(soubor, "windows-1250");

                // Pokud je soubor v UTF-8, hlavička se ve windows-1250 přečte chybně;
                // pak se soubor načte znovu v UTF-8
                if (obsah.get(0).contains("Pohyby na \u0102\u015f\u00c4\u0164tu")) {
                    obsah = Utils.nactiSoubor(soubor, "utf-8");
                }

                // Nahradit dvojité mezery jednou
                for (int i = 0; i < obsah.size(); i++) {
                    // A single replace pass shrinks runs of spaces only partly: four spaces become
                    // two, and three also become two. Longer runs may therefore stay longer than
                    // one space.
                    obsah.set(i, obsah.get(i).replace("  ", " "));
                }

                // One statement per file.
                List<Vypis> privalin = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);

                // The title line must come first, and the line after it must be empty; either
                // violation rejects the file.
                if (!obsah.remove(0).startsWith("Pohyby na \u00fa\u010dtu")) {
                    throw new IndexOutOfBoundsException();
                }
                if (obsah.remove(0).length() != 0) {
                    throw new IndexOutOfBoundsException();
                }

                // Period and balances are unknown until all blocks are read; debit and credit
                // start at 0.00.
                Date datumZacatek = null;
                Date datumKonec = null;
                BigDecimal debet = new BigDecimal("0.00");
                BigDecimal kredit = new BigDecimal("0.00");
                BigDecimal pocatecniZustatek = null;
                BigDecimal konecnyZustatek = null;
                List<Transakce> seznamTransakci = new ArrayList<>();
                // Collects the balance printed after each transaction, in file order. One of its
                // ends later becomes the closing balance.
                List<BigDecimal> zustatky = new ArrayList<>();

                // Blocks are read until an empty line appears where a block should start, or the
                // file ends.
                while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                    // A repeated title inside the file is dropped together with the line after it,
                    // whatever that line holds, and the loop checks again.
                    if (obsah.get(0).startsWith("Pohyby na \u00fa\u010dtu")) {
                        obsah.remove(0);
                        if (!obsah.isEmpty()) {
                            obsah.remove(0);
                        } // opakovaná hlavička vícestránkového výpisu
                        continue;
                    }

                    Transakce transakce = new Transakce();

                    // Every block line has a 19-character label column that is cut off; a line
                    // shorter than that throws StringIndexOutOfBoundsException and rejects the
                    // file. The lines are read strictly in this order: date, amount, currency,
                    // balance, constant, variable and specific symbol, description, name, account,
                    // two notes, then up to two message lines.
                    String radek = obsah.remove(0).substring(19).trim();
                    // Jediné datum se použije jako datum splatnosti i datum zaúčtování
                    Date datumSplatnosti;
                    Date datumZauctovani;
                    // An empty date line leaves both dates null; a filled one serves as both due
                    // date and booking date.
                    if (radek.length() > 0) {
                        datumSplatnosti = formatDataCSOB.parse(radek);
                        datumZauctovani = datumSplatnosti;
                    } else {
                        datumSplatnosti = null;
                        datumZauctovani = null;
                    }
                    radek = obsah.remove(0).substring(19).trim();
                    // The amount keeps the sign printed in the file.
                    BigDecimal castka = Utils.formatujBigDecimal(radek, 15, 2);
                    radek = obsah.remove(0).substring(19).trim();
                    // The currency is cut to three characters.
                    String kodMeny = radek.substring(0, radek.length() <= 3 ? radek.length() : 3);
                    radek = obsah.remove(0).substring(19).trim();
                    // The balance after this transaction is stored for the closing-balance choice
                    // below.
                    BigDecimal zustatek = Utils.formatujBigDecimal(radek, 15, 2);
                    zustatky.add(zustatek);
                    radek = obsah.remove(0).substring(19).trim();
                    int konstSymb = 0;
                    if (radek.length() > 0) {
                        // Symbol lines may be empty, which keeps 0; any other text must be
                        // numeric.
                        konstSymb = Integer.parseInt(radek);
                    }
                    radek = obsah.remove(0).substring(19).trim();
                    // Pro CSOB existuje jen jeden variabilní symbol
                    // přesto je však nastaven oběma
                    long varSymb = 0;
                    long varSymb2 = 0;
                    if (radek.length() > 0) {
                        varSymb = Long.parseLong(radek);
                        varSymb2 = varSymb;
                    }
                    radek = obsah.remove(0).substring(19).trim();
                    long specSymb = 0;
                    if (radek.length() > 0) {
                        specSymb = Long.parseLong(radek);
                    }
                    radek = obsah.remove(0).substring(19).trim();
                    // The description is capped at 100 characters and the name at 50.
                    String systemovyPopis = radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                    radek = obsah.remove(0).substring(19).trim();
                    String nazevProtiuctu = radek.substring(0, radek.length() <= 50 ? radek.length() : 50);
                    radek = obsah.remove(0).substring(19).trim();
                    // The account is split at the first slash. The number is capped at 20
                    // characters, and the bank code keeps its last four.
                    String cisloProtiuctu = radek.indexOf("/") != -1 ? radek.substring(0, radek.indexOf("/")) : "";
                    cisloProtiuctu = cisloProtiuctu.length() <= 20 ? cisloProtiuctu : cisloProtiuctu.substring(0, 20);
                    String kodBanky = radek.indexOf("/") != -1 ? radek.substring(radek.indexOf("/") + 1) : "";
                    kodBanky = kodBanky.length() <= 4 ? kodBanky : kodBanky.substring(kodBanky.length() - 4);
                    radek = obsah.remove(0).substring(19).trim();
                    // The two note lines are each capped at 100 characters.
                    String poznamka = radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                    radek = obsah.remove(0).substring(19).trim();
                    String poznamka2 = radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                    String zpravaAv = "";
                    // Up to two further non-empty lines are message text. Each is capped at 100
                    // characters, and they are concatenated without a separator; an empty line
                    // there ends the block early.
                    if (obsah.size() > 0) {
                        if (obsah.get(0).length() != 0) {
                            radek = obsah.remove(0).substring(19).trim();
                            zpravaAv += radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                        }
                    }
                    if (obsah.size() > 0) {
                        if (obsah.get(0).length() != 0) {
                            radek = obsah.remove(0).substring(19).trim();
                            zpravaAv += radek.substring(0, radek.length() <= 100 ? radek.length() : 100);
                        }
                    }
                    // Trimmed only after both parts are joined.
                    zpravaAv = zpravaAv.trim();
                    // The line after the block must be empty; if the file ends right after the
                    // block, the check is skipped. Because the outer loop stops at an empty line,
                    // two blank lines in a row end the transaction list.
                    if (obsah.size() > 0) {
                        if (obsah.remove(0).length() != 0) {
                            throw new IndexOutOfBoundsException();
                        }
                    }

                    // Original amount, counter-account currency, storno and reference are not set
                    // for this format.
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);

                    transakce.setCastka(castka);

                    transakce.setKodMeny(kodMeny);

                    transakce.setVarSymb(varSymb);
                    transakce.setVarSymb2(varSymb2);
                    transakce.setKonstSymb(konstSymb);
                    transakce.setSpecSymb(specSymb);

                    transakce.setDatumSplatnosti(datumSplatnosti);
                    transakce.setDatumZauctovani(datumZauctovani);

                    transakce.setPoznamka(poznamka);
                    transakce.setPoznamka2(poznamka2);
                    transakce.setZpravaAv(zpravaAv);
                    transakce.setSystemovyPopis(systemovyPopis);

                    transakce.setVypis(vypis);
                    seznamTransakci.add(transakce);
                }
                vypis.setTransakceList(seznamTransakci);

                // Vypočítat parametry výpisu
                for (Transakce t : seznamTransakci) {
                    // Each negative amount adds to debit and every other one to credit, so zero
                    // counts as credit.
                    if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                        debet = debet.add(t.getCastka());
                    } else {
                        kredit = kredit.add(t.getCastka());
                    }
                    // Only due dates are scanned, which suffices because each booking date equals
                    // its due date.
                    if (t.getDatumSplatnosti() != null) {
                        if (datumZacatek == null) {
                            datumZacatek = t.getDatumSplatnosti();
                        } else {
                            if (t.getDatumSplatnosti().before(datumZacatek)) {
                                datumZacatek = t.getDatumSplatnosti();
                            }
                        }
                        if (datumKonec == null) {
                            datumKonec = t.getDatumSplatnosti();
                        } else {
                            if (t.getDatumSplatnosti().after(datumKonec)) {
                                datumKonec = t.getDatumSplatnosti();
                            }
                        }
                    }
                }

                // The closing balance is the running balance of the chronologically last block. If
                // the first block's booking date is not after the last one's, or either is null,
                // the last balance is taken; otherwise the first. Balances 900.00 then 850.00 in
                // ascending order, with debit -150.00 and credit 0.00, give closing 850.00 and
                // opening 1000.00.
                if (seznamTransakci.size() > 0) {
                    Date prvniDatum = seznamTransakci.get(0).getDatumZauctovani();
                    Date posledniDatum = seznamTransakci.get(seznamTransakci.size() - 1).getDatumZauctovani();
                    if (prvniDatum == null || posledniDatum == null || prvniDatum.compareTo(posledniDatum) <= 0) {
                        konecnyZustatek = zustatky.get(zustatky.size() - 1);
                    } else {
                        konecnyZustatek = zustatky.get(0);
                    }
                    // The opening balance is back-calculated as closing minus debit minus credit.
                    pocatecniZustatek = konecnyZustatek.subtract(debet).subtract(kredit);
                } else {
                    // Without transactions, both balances are 0.00.
                    pocatecniZustatek = new BigDecimal("0.00");
                    konecnyZustatek = pocatecniZustatek; // žádná transakce
                }

                if (datumZacatek == null) {
                    datumZacatek = new Date();
                    datumKonec = datumZacatek;
                    // Pokud jsou u transakcí nulové jejich datumy, zadá se při importu dnešní
                }

                vypis.setDatumZacatek(datumZacatek);
                vypis.setDatumKonec(datumKonec);
                vypis.setDebet(debet);
                vypis.setKredit(kredit);
                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);
                // The statement is complete here; the list passed to pridejPrivalin contains only
                // it.
                privalin.add(vypis);

                // Test na to, jestli jde o výpis naimportovaný
                boolean naimportovano = false;
                // Only the emptiness of the result decides whether the user is asked.
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if (!naimportovanePrivalin.isEmpty()) {
                    naimportovano = true;
                }
                if (naimportovano) {
                    Object options[] = {" Naimportovat ", "Přeskočit"};
                    // Closing the dialog counts as "Přeskočit": the file is skipped and noted in
                    // the report.
                    switch (JOptionPane.showOptionDialog(null,
                                                         "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\n"
                                                         + "Chcete ho nyní naimportovat nebo přeskočit?",
                                                         "Naimportovat nebo přeskočit soubor?",
                                                         JOptionPane.YES_NO_OPTION,
                                                         JOptionPane.QUESTION_MESSAGE,
                                                         null, options, options[1])) {
                        // YES_OPTION is index 0, the Naimportovat button.
                        case JOptionPane.YES_OPTION:
                            naimportovano = false;
                            break;
                        case JOptionPane.CLOSED_OPTION:
                        case JOptionPane.NO_OPTION:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                    }
                }

                if (!naimportovano) {
                    // Uložit všechny výpisy (zatím jen jeden)
                    Vypis.pridejPrivalin(privalin);
                    // One statement per file, so the counter grows by one after the save returns.
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                // Reached by a wrong title, a missing blank line, short block lines, or text where
                // a block separator is required.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                          "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

    /**
     *
     * Metoda pro import vypisu z textoveho souboru ve formatu CSV.
     * Metoda se v pripade naimportovani souboru dvakrat zepta uzivatele,
     * jestli chce takovy soubor opetovne naimportovat.
     * Podporovane formaty jsou: CSOB
     * @param soubory Seznam souboru ke zpracovani
     * @param ucet Ucet, ke kteremu ma byt vypis prirazen a do ktereho maji byt pripsany transakce
     * @return Vysledek importu: pocet naimportovanych vypisu, pocet naimportovanych transakci a seznam nezpracovanych souboru
     */
    public static String[] parsujCSOBCSV(String soubory, Ucet ucet) {
        // Local codes for the recognised header variants. formatNezjisten marks a header that
        // matches neither and leads to rejection.
        final int formatNezjisten = 0;
        final int formatTS = 1;
        final int formatTS2 = 2;

        // Accepts one- or two-digit day and month, as in parsujCSOB.
        SimpleDateFormat formatDataCSOB = new SimpleDateFormat("d.M.yyyy");

        //Rozsekne soubory k importu na jednotlive soubory
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;

        //Pro kazdy soubor provede samotny import
        for (File soubor : files) {
            // Uses the same title line as parsujCSOB, but here the transactions are semicolon rows
            // instead of labelled blocks.
            try {
                //Nacteni textu a detekce kodovani souboru
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");

                // The same first-line test as in parsujCSOB decides whether the file is read again
                // as UTF-8.
                if (obsah.get(0).contains("Pohyby na \u0102\u015f\u00c4\u0164tu")) {
                    obsah = Utils.nactiSoubor(soubor, "utf-8");
                }

                //Nahrazeni dvojitych mezer jednoduchymi
                for (int i = 0; i < obsah.size(); i++) {
                    // The space collapse also changes cell contents, so texts are stored with
                    // single spaces wherever a pair was replaced.
                    obsah.set(i, obsah.get(i).replace("  ", " "));
                }

                List<Vypis> privalin = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);

                //Zpracovani hlavicky souboru CSV
                if (!obsah.remove(0).startsWith("Pohyby na účtu")) {
                    // The title is removed and checked; the next line must then be empty.
                    throw new IndexOutOfBoundsException();
                }
                if (obsah.remove(0).length() != 0) {
                    throw new IndexOutOfBoundsException();
                }

                // The column header is kept for the whole file. It identifies the variant, locates
                // the ID column, and recognises repeated headers after a page title.
                String[] hlavicka = parseRadekCSV(obsah.remove(0), ";");

                // Starts as unknown and is set by the first variant check that matches.
                int typFormatu = formatNezjisten;

                if (hlavicka[1].equals("datum zaúčtování")
                        && hlavicka[2].equals("částka")
                        && hlavicka[3].equals("měna")
                        && hlavicka[4].equals("zůstatek")
                        && (hlavicka[5].equals("číslo účtu protiúčtu") || hlavicka[5].equals("číslo protiúčtu"))
                        && hlavicka[6].equals("kód banky protiúčtu")
                        && (hlavicka[7].equals("název účtu protiúčtu") || hlavicka[7].equals("název protiúčtu"))
                        && hlavicka[8].equals("konstantní symbol")
                        && hlavicka[9].equals("variabilní symbol")
                        && hlavicka[10].equals("specifický symbol")
                        && hlavicka[11].equals("označení operace")
                        && (hlavicka[13].equals("poznámka") || ((hlavicka.length >= 15) && hlavicka[14].equals("zpráva")))
                        ) {
                    // First variant: cells 1 to 11 carry fixed labels, with two accepted spellings
                    // for cells 5 and 7. Cell 13 must be poznámka or cell 14 zpráva. Cell 0 is not
                    // checked, and a header shorter than 14 cells throws while cell 13 is tested.
                    typFormatu = formatTS;
                } else if (hlavicka[1].equals("datum zaúčtování")
                        && hlavicka[2].equals("částka")
                        && hlavicka[3].equals("měna")
                        && hlavicka[4].equals("zůstatek")
                        && (hlavicka[5].equals("číslo účtu protiúčtu") || hlavicka[5].equals("číslo protiúčtu"))
                        && hlavicka[6].equals("kód banky protiúčtu")
                        && hlavicka[7].equals("jméno protistrany")
                        && hlavicka[8].equals("adresa protistrany")
                        && hlavicka[9].equals("konstantní symbol")
                        && hlavicka[10].equals("variabilní symbol")
                        && hlavicka[11].equals("specifický symbol")
                        && hlavicka[12].equals("označení operace")
                        && hlavicka[15].equals("zpráva")
                        ) {
                    // Second variant: the counter-party's name and address occupy cells 7 and 8,
                    // the symbols and the operation label move one cell to the right, and the
                    // message is in cell 15.
                    typFormatu = formatTS2;
                }

                if (typFormatu == formatNezjisten) {
                    // Any other header rejects the file as invalid format.
                    throw new IndexOutOfBoundsException();
                }

                Date datumZacatek = null;
                Date datumKonec = null;
                BigDecimal debet = new BigDecimal("0.00");
                BigDecimal kredit = new BigDecimal("0.00");
                BigDecimal pocatecniZustatek = null;
                BigDecimal konecnyZustatek = null;
                List<Transakce> seznamTransakci = new ArrayList<>();
                // Balances after each row, in file order, used later to pick the closing balance.
                List<BigDecimal> zustatky = new ArrayList<>();

                //Zpracovani jednotlivych polozek
                while ((obsah.size() > 0) && (obsah.get(0).length() > 0)) {
                    //Opakovana hlavicka v souboru se preskoci
                    if (obsah.get(0).startsWith("Pohyby na účtu")) {
                        // Drops the repeated header line, the single blank line after it and the
                        // repeated line of column names, so none of them is read as a transaction.
                        obsah.remove(0);
                        if (!obsah.isEmpty() && (obsah.get(0).length() == 0)) {
                            obsah.remove(0);
                        }
                        // Arrays.equals compares cell by cell, so only a header identical to the
                        // first one after trimming is dropped.
                        if (!obsah.isEmpty() && Arrays.equals(parseRadekCSV(obsah.get(0), ";"), hlavicka)) {
                            obsah.remove(0);
                        }
                        continue;
                    }

                    // Each row gives one transaction. Its booking date in cell 1 has no empty
                    // check, so an empty cell throws ParseException; the booking date also serves
                    // as due date.
                    Transakce transakce = new Transakce();

                    String[] radekTransakce = parseRadekCSV(obsah.remove(0), ";");

                    //Zpracovani dat z radku transakce

                    //Datum provedeni transakce
                    Date datumZauctovani = formatDataCSOB.parse(radekTransakce[1]);

                    //Datum splatnosti transakce
                    Date datumSplatnosti = datumZauctovani;

                    //Suma transakce
                    BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[2], 15, 2);

                    //Kod meny transakce
                    String kodMeny = radekTransakce[3].substring(0, radekTransakce[3].length() <= 3 ? radekTransakce[3].length() : 3);

                    //Zustatek po transakci
                    BigDecimal zustatek = Utils.formatujBigDecimal(radekTransakce[4], 15, 2);
                    // Cell 4 is the balance after this row.
                    zustatky.add(zustatek);

                    //Cislo protiuctu
                    String cisloProtiuctu = radekTransakce[5].substring(0, radekTransakce[5].length() <= 20 ? radekTransakce[5].length() : 20);
                    //Kod banky protiuctu
                    String kodBanky = radekTransakce[6].substring(0, radekTransakce[6].length() <= 4 ? radekTransakce[6].length() : 4);

                    //Nazev protiuctu
                    String nazevProtiuctu = radekTransakce[7].substring(0, radekTransakce[7].length() <= 50 ? radekTransakce[7].length() : 50);

                    //Konstantni symbol
                    int konstSymb = 0;
                    //Variabilni symboly
                    long varSymb = 0;
                    // A single variable symbol is read and copied into varSymb2.
                    long varSymb2 = 0;
                    //Specificky symbol
                    long specSymb = 0;

                    //Systemovy popis
                    String systemovyPopis;

                    // Symbols and description come from cells 8 to 11 in the first variant and
                    // from cells 9 to 12 in the second.
                    if (typFormatu == formatTS) {
                        //Doplni specificke polozky
                        if (radekTransakce[8].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[8]);
                        }

                        if (radekTransakce[9].length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[9]);
                            varSymb2 = varSymb;
                        }

                        if (radekTransakce[10].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[10]);
                        }

                        // The operation label becomes the description, capped at 100 characters.
                        systemovyPopis = radekTransakce[11].substring(0, radekTransakce[11].length() <= 100 ? radekTransakce[11].length() : 100);
                    } else {
                        if (radekTransakce[9].length() > 0) {
                            konstSymb = Integer.parseInt(radekTransakce[9]);
                        }

                        if (radekTransakce[10].length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[10]);
                            varSymb2 = varSymb;
                        }

                        if (radekTransakce[11].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[11]);
                        }

                        systemovyPopis = radekTransakce[12].substring(0, radekTransakce[12].length() <= 100 ? radekTransakce[12].length() : 100);
                    }

                    //Oznaceni transakce - bere se ze sloupce "ID transakce"
                    String oznaceni = "";

                    // The header is searched from cell 12 onward for ID transakce. If it occurs
                    // twice the later column wins; without it the reference stays empty.
                    for (int i = 12; i < hlavicka.length; i++) {
                        if (hlavicka[i].equals("ID transakce")) {
                            oznaceni = radekTransakce[i].substring(0, radekTransakce[i].length() <= 35 ? radekTransakce[i].length() : 35);
                        }
                    }

                    //Cela poznamka podle typu formatu
                    String celaPoznamka = "";

                    // The note source follows the variant: cell 13 or 14 in the first, cell 15 in
                    // the second.
                    if (typFormatu == formatTS) {
                        if (hlavicka[13].equals("poznámka")) {
                            celaPoznamka = radekTransakce[13];
                        } else if ((hlavicka.length >= 15) && hlavicka[14].equals("zpráva")) {
                            celaPoznamka = radekTransakce[14];
                        }
                    } else if (typFormatu == formatTS2) {
                        celaPoznamka = radekTransakce[15];
                    }

                    //Poznamka a poznamka2
                    String poznamka = celaPoznamka.substring(0, celaPoznamka.length() <= 100 ? celaPoznamka.length() : 100).trim();
                    // The full note is split into two 100-character parts. A 250-character note
                    // puts characters 0 to 99 in poznamka and 100 to 199 in poznamka2, and the
                    // rest is dropped. Each part is trimmed only after slicing.
                    if (celaPoznamka.length() > 100) {
                        celaPoznamka = celaPoznamka.substring(100);
                    } else {
                        celaPoznamka = "";
                    }
                    String poznamka2 = celaPoznamka.substring(0, celaPoznamka.length() <= 100 ? celaPoznamka.length() : 100).trim();

                    // No message text is read in this format.
                    String zpravaAv = "";

                    // Original amount, counter-account currency and storno are not set here.
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);
                    transakce.setCastka(castka);
                    transakce.setKodMeny(kodMeny);
                    transakce.setVarSymb(varSymb);
                    transakce.setVarSymb2(varSymb2);
                    transakce.setKonstSymb(konstSymb);
                    transakce.setSpecSymb(specSymb);
                    transakce.setDatumSplatnosti(datumSplatnosti);
                    transakce.setDatumZauctovani(datumZauctovani);
                    transakce.setPoznamka(poznamka);
                    transakce.setPoznamka2(poznamka2);
                    transakce.setZpravaAv(zpravaAv);
                    transakce.setSystemovyPopis(systemovyPopis);
                    transakce.setOznaceni(oznaceni);
                    transakce.setVypis(vypis);

                    seznamTransakci.add(transakce);
                }

                vypis.setTransakceList(seznamTransakci);

                //Dopocitavani polozek vypisu
                for (Transakce t : seznamTransakci) {
                    // Amounts below zero add to debit, all others to credit.
                    if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                        debet = debet.add(t.getCastka());
                    } else {
                        kredit = kredit.add(t.getCastka());
                    }

                    //Cas
                    if (t.getDatumSplatnosti() != null) {
                        // The period spans the due dates, which equal the booking dates.
                        if (datumZacatek == null) {
                            datumZacatek = t.getDatumSplatnosti();
                        } else if (t.getDatumSplatnosti().before(datumZacatek)) {
                            datumZacatek = t.getDatumSplatnosti();
                        }

                        if (datumKonec == null) {
                            datumKonec = t.getDatumSplatnosti();
                        } else if (t.getDatumSplatnosti().after(datumKonec)) {
                            datumKonec = t.getDatumSplatnosti();
                        }
                    }
                }

                //Urceni pocatecniho a konecneho zustatku
                if (seznamTransakci.size() > 0) {
                    // Every transaction has a booking date here, so no null check is made. If the
                    // first row is not later than the last, the last balance closes the statement,
                    // otherwise the first does; the opening balance is then closing minus debit
                    // minus credit.
                    if (seznamTransakci.get(0).getDatumZauctovani().compareTo(seznamTransakci.get(seznamTransakci.size() - 1).getDatumZauctovani()) <= 0) {
                        konecnyZustatek = zustatky.get(zustatky.size() - 1);
                    } else {
                        konecnyZustatek = zustatky.get(0);
                    }

                    pocatecniZustatek = konecnyZustatek.subtract(debet).subtract(kredit);
                } else {
                    // An empty transaction list gives both balances 0.00.
                    pocatecniZustatek = new BigDecimal("0.00");
                    konecnyZustatek = pocatecniZustatek;
                }

                if (datumZacatek == null) {
                    // Reachable only when no transaction was read; the current date then fills
                    // both ends.
                    datumZacatek = new Date();
                    datumKonec = datumZacatek;
                }
                vypis.setDatumZacatek(datumZacatek);
                vypis.setDatumKonec(datumKonec);

                vypis.setDebet(debet);
                vypis.setKredit(kredit);

                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);

                // Only this file's statement is passed to pridejPrivalin.
                privalin.add(vypis);

                boolean naimportovano = false;

                //Kontrola duplicity
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if (!naimportovanePrivalin.isEmpty()) {
                    naimportovano = true;
                }

                //Kontrola, jestli jiz nebyl naimportovan - POKUD ANO dotazat se uzivatele
                if (naimportovano) {
                    Object[] options = {" Naimportovat ", "Přeskočit"};
                    // Option 0 imports and option 1 skips with a note in the report. Closing the
                    // dialog returns -1 and is handled like option 1.
                    switch (JOptionPane.showOptionDialog(
                            null,
                            "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?",
                            "Naimportovat nebo přeskočit soubor?",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1])) {
                        // The literals 0 and 1 stand for the button indices, equal to YES_OPTION
                        // and NO_OPTION.
                        case 0:
                            naimportovano = false;
                            break;
                        case JOptionPane.CLOSED_OPTION:
                        case 1:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                        // Unreached with two buttons; if reached, it would skip the file silently.
                        default:
                            break;
                    }
                }

                //Pokud nebyl naimportovan nebo uzivatel vynutil import, pripojit do databaze
                if (!naimportovano) {
                    Vypis.pridejPrivalin(privalin);
                    // The counters grow only after the save returns.
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                // Reached by a wrong title, an unknown header or rows with too few cells.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }

        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();

        return zprava;
    }
    
    /**
     * Imports exports whose first line carries one of two expected bank prefixes, one statement
     * per file. Period, currency, turnover and one balance come from labelled sections before the
     * transactions; the other balance comes from the section after them. Transaction rows are read
     * according to their cell count: up to 6, exactly 9 or exactly 12. Any other count leaves all
     * fields at their defaults and the amount null.
     */
    public static String[] parsujMBank (String soubory, Ucet ucet){
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        for (File soubor: files) {
            // A failure anywhere in this try drops the whole file.
            try {
                // A new formatter is made for every file because it is swapped below for the
                // transaction date pattern.
                SimpleDateFormat formatDataMBank = new SimpleDateFormat("dd.MM.yyyy");
                // Read as windows-1250 only.
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                List<Vypis> privalin = new ArrayList<>();
                // One statement per file, bound to the caller's account.
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                
                //detekuj mBank
                if (!obsah.get(0).startsWith("BRE Bank S.A.") && !obsah.get(0).startsWith("mBank S.A.")) {throw new IndexOutOfBoundsException();}
                
                while (!obsah.isEmpty() && !obsah.get(0).startsWith("#Za období")) obsah.remove(0);

                // Removes the section label; the row after it holds start and end dates in its
                // first two cells. If the label was never found the list is empty, so this
                // remove(0) throws and the file is rejected.
                obsah.remove(0); //hlavicka
                String[] radek = parseRadekCSV(obsah.remove(0), ";");
                // Header dates use day.month.year with dots; transaction dates later use a
                // different pattern.
                Date datumZacatek = formatDataMBank.parse(radek[0]);
                Date datumKonec = formatDataMBank.parse(radek[1]);

                while (!obsah.isEmpty() && !obsah.get(0).startsWith("#Měna")) obsah.remove(0);

                obsah.remove(0); //hlavicka
                // The first three characters of the first cell become the currency of every
                // transaction; a shorter cell throws.
                String mena = (parseRadekCSV(obsah.remove(0), ";")[0]).substring(0,3);

                while (!obsah.isEmpty() && !obsah.get(0).startsWith("#Přehled obratů")) obsah.remove(0);

                obsah.remove(0); //hlavicka
                radek = parseRadekCSV(obsah.remove(0), ";");
                // In the turnover rows, cell 2 holds the amount followed by four trailing
                // characters, which are cut off before spaces are removed, so '1 234,56 CZK'
                // becomes '1234,56'. The first row is credit, the second debit.
                BigDecimal kredit = Utils.formatujBigDecimal(radek[2].substring(0,radek[2].length()-4).replace(" ", ""), 15, 2);

                radek = parseRadekCSV(obsah.remove(0), ";");
                BigDecimal debet = Utils.formatujBigDecimal(radek[2].substring(0,radek[2].length()-4).replace(" ", ""), 15, 2);
                // The debit is stored negated, so a debit read as 300.00 becomes -300.00.
                debet = debet.negate();

                // Two rows are skipped by position.
                obsah.remove(0); //hlavicka
                obsah.remove(0); //prazdny
                radek = parseRadekCSV(obsah.remove(0), ";");
                BigDecimal pocatecniZustatek = null, konecnyZustatek = null;
                // The row is scanned for a balance label, and the value is the cell to its right,
                // cut the same way. The loop stops at the first label it finds, so this row sets
                // only one of the two balances. A label in the last cell makes i+1 overrun and
                // rejects the file.
                for (int i = 0; i < radek.length; i ++){
                    if (radek[i].startsWith("#Počáteční zůstatek")) {
                        pocatecniZustatek = Utils.formatujBigDecimal(radek[i+1].substring(0,radek[i+1].length()-4).replace(" ", ""), 15, 2);
                        break;
                    }
                    else if (radek[i].startsWith("#Konečný zůstatek")) {
                        konecnyZustatek = Utils.formatujBigDecimal(radek[i+1].substring(0,radek[i+1].length()-4).replace(" ", ""), 15, 2);
                        break;
                    }
                }
                // At least one balance must have been found here; both are required after the
                // transactions.
                if (pocatecniZustatek == null && konecnyZustatek == null) {throw new IndexOutOfBoundsException();}

                // Period and turnover come from the header sections, not from the transactions.
                vypis.setDatumZacatek(datumZacatek);
                vypis.setDatumKonec(datumKonec);
                vypis.setDebet(debet);
                vypis.setKredit(kredit);
                
                obsah.remove(0); //prazdny
                // The header row is kept because its first label decides the order of the two date
                // cells in every transaction row.
                String hlavicka = obsah.remove(0); //hlavicka
                // The first header column decides the date order. With "uskutečnění" the due date
                // comes first; with "zaúčtování" the two date columns are swapped below.
                if (!hlavicka.startsWith("#Datum uskutečnění transakce") &&  !hlavicka.startsWith("#Datum zaúčtování transakce")) {throw new IndexOutOfBoundsException();}
                List<Transakce> seznamTransakci = new ArrayList<>();
                // Transaction dates are parsed with hyphens. Dots in a cell are replaced by
                // hyphens first, so both dotted and hyphenated dates parse.
                formatDataMBank = new SimpleDateFormat("dd-MM-yyyy");
                while (obsah.size() > 0 && obsah.get(0).length() > 0){
                    Transakce transakce = new Transakce();
                    String[] radekTransakce = parseRadekCSV(obsah.remove(0), ";");
                    // Default order: cell 0 is the due date and cell 1 the booking date. The other
                    // accepted header label swaps them.
                    int indexSplatnosti = 0, indexZauctovani = 1;
                    if (hlavicka.startsWith("#Datum zaúčtování transakce")) {
                        indexSplatnosti = 1;
                        indexZauctovani = 0;
                    }
                    Date datumSplatnosti = null;
                    // Empty date cells leave null; a filled cell is trimmed after its dots become
                    // hyphens.
                    if (radekTransakce[indexSplatnosti].length() > 0)
                        datumSplatnosti = formatDataMBank.parse(radekTransakce[indexSplatnosti].replace(".", "-").trim());
                    Date datumZauctovani = null;
                    if (radekTransakce[indexZauctovani].length() > 0)
                        datumZauctovani = formatDataMBank.parse(radekTransakce[indexZauctovani].replace(".", "-").trim());
                    // All text fields default to empty and all symbols to 0, since each layout
                    // branch fills only some of them.
                    String zpravaAv = "", systemovyPopis = "", poznamka = "", poznamka2 = "";
                    String nazevProtiuctu = "", cisloProtiuctu = "", kodBanky = "";
                    // castka stays null for rows whose cell count matches none of the three
                    // branches.
                    BigDecimal castka = null;
                    int konstSymb = 0;
                    long varSymb = 0, varSymb2 = 0, specSymb = 0;
                    // Rows of at most six cells pack the description, notes, symbols, name and
                    // counter-account into cell 2.
                    if (radekTransakce.length <= 6){
                        // The whole packed cell, capped at 200 characters, becomes the message.
                        zpravaAv = radekTransakce[2].substring(0, (radekTransakce[2].length() < 200)?radekTransakce[2].length():200).trim();
                        int indexKS;
                        // The marker KS: separates free text from a tail with fixed offsets;
                        // without it, the whole cell counts as free text.
                        if (radekTransakce[2].contains("KS:")) indexKS = radekTransakce[2].indexOf("KS:");
                        else indexKS = radekTransakce[2].length();
                        // Commas before the marker split the free text, so 'A, B, C KS:...' gives
                        // description A, note B and second note C. With one comma only the note is
                        // filled; with none, the whole text is the description.
                        int indexPrvniCarky = radekTransakce[2].substring(0, indexKS).indexOf(",");
                        if (indexPrvniCarky != -1) {
                            systemovyPopis = radekTransakce[2].substring(0, indexPrvniCarky).trim();
                            systemovyPopis = systemovyPopis.substring(0, (systemovyPopis.length() < 100)?systemovyPopis.length():100).trim();
                            int indexDruheCarky = radekTransakce[2].substring(indexPrvniCarky+1, indexKS).indexOf(",");
                            if (indexDruheCarky != -1){
                                indexDruheCarky = indexPrvniCarky + 1 + indexDruheCarky;
                                poznamka = radekTransakce[2].substring(indexPrvniCarky+1, indexDruheCarky).trim();
                                poznamka = poznamka.substring(0, (poznamka.length() < 100)?poznamka.length():100).trim();
                                poznamka2 = radekTransakce[2].substring(indexDruheCarky+1, indexKS).trim();
                                poznamka2 = poznamka2.substring(0, (poznamka2.length() < 100)?poznamka2.length():100).trim();
                            }
                            else {
                                poznamka = radekTransakce[2].substring(indexPrvniCarky+1, indexKS).trim();
                                poznamka = poznamka.substring(0, (poznamka.length() < 100)?poznamka.length():100).trim();
                            }
                        }
                        else {
                            systemovyPopis = radekTransakce[2].substring(0, indexKS).trim();
                            systemovyPopis = systemovyPopis.substring(0, (systemovyPopis.length() < 100)?systemovyPopis.length():100).trim();
                        }
                        if (indexKS != radekTransakce[2].length()){
                            // Offsets are fixed from the marker. The constant symbol is the four
                            // characters after 'KS:', the variable symbol the ten characters
                            // starting eleven after the marker, and the specific symbol the ten
                            // starting fourteen after that.
                            konstSymb = Integer.parseInt(radekTransakce[2].substring(indexKS+3, indexKS+7).trim());
                            int indexVS = indexKS+11;
                            varSymb = Long.parseLong(radekTransakce[2].substring(indexVS, indexVS+10).trim());
                            varSymb2 = varSymb; // původní soubor MBANKu neobsahuje VS2
                            int indexSS = indexVS+14;
                            specSymb = Long.parseLong(radekTransakce[2].substring(indexSS, indexSS+10).trim());
                            // The bank code is the last four characters, and the six-character
                            // prefix starts eighteen before it. A tail 000019-0000123456/1234
                            // gives code 1234, prefix 19 and number 123456, hence 19-123456.
                            int indexKoduBanky = radekTransakce[2].length()-4;
                            kodBanky = radekTransakce[2].substring(indexKoduBanky, indexKoduBanky+4);
                            int indexCislaProtiuctu = indexKoduBanky-18;
                            int predcisli = Integer.valueOf(radekTransakce[2].substring(indexCislaProtiuctu, indexCislaProtiuctu+6).trim());
                            cisloProtiuctu = String.valueOf(Long.parseLong(radekTransakce[2].substring(indexCislaProtiuctu+7, indexKoduBanky-1).trim()));
                            if (predcisli != 0) cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                            // The name lies between eleven characters after the specific symbol
                            // and the account prefix; a lone '-' means no name.
                            int indexNazvuProtiuctu = indexSS+11;
                            nazevProtiuctu = radekTransakce[2].substring(indexNazvuProtiuctu, indexCislaProtiuctu).trim();
                            nazevProtiuctu = nazevProtiuctu.substring(0, (nazevProtiuctu.length() < 50)?nazevProtiuctu.length():50).trim();
                            if (nazevProtiuctu.equals("-")) nazevProtiuctu = "";
                        }
                        // Cell 3 holds the amount, with spaces removed.
                        castka = Utils.formatujBigDecimal(radekTransakce[3].replace(" ", ""), 15, 2); 
                    }
                    // formát s 9 sloupci
                    else if (radekTransakce.length == 9){
                        // Rows of exactly nine cells carry symbols and amount in separate cells,
                        // and cell 2 is split at hyphens rather than commas.
                        zpravaAv = radekTransakce[2].substring(0, (radekTransakce[2].length() < 200)?radekTransakce[2].length():200).trim();
                        // 'A - B - C' gives description A, note B and second note C, each trimmed
                        // and capped. With one hyphen, everything after it is the note.
                        int indexPrvniPomlcky = radekTransakce[2].indexOf("-");
                        if (indexPrvniPomlcky != -1) {
                            systemovyPopis = radekTransakce[2].substring(0, indexPrvniPomlcky).trim();
                            systemovyPopis = systemovyPopis.substring(0, (systemovyPopis.length() < 100)?systemovyPopis.length():100).trim();
                            int indexDruhePomlcky = radekTransakce[2].substring(indexPrvniPomlcky+1).indexOf("-");
                            if (indexDruhePomlcky != -1){
                                indexDruhePomlcky = indexPrvniPomlcky + 1 + indexDruhePomlcky;
                                poznamka = radekTransakce[2].substring(indexPrvniPomlcky+1, indexDruhePomlcky).trim();
                                poznamka = poznamka.substring(0, (poznamka.length() < 100)?poznamka.length():100).trim();
                                poznamka2 = radekTransakce[2].substring(indexDruhePomlcky+1).trim();
                                poznamka2 = poznamka2.substring(0, (poznamka2.length() < 100)?poznamka2.length():100).trim();
                                // When the fifth-from-last character is a slash, the text from
                                // after the second hyphen to eighteen characters before the bank
                                // code is taken as the name, provided that range is not empty.
                                if (radekTransakce[2].length() >= 5 && radekTransakce[2].charAt(radekTransakce[2].length()-5) == '/'){
                                    int indexKoduBanky = radekTransakce[2].length()-4;
                                    int indexCislaProtiuctu = indexKoduBanky-18;
                                    int indexNazvuProtiuctu = indexDruhePomlcky+1;
                                    if (indexCislaProtiuctu > indexNazvuProtiuctu) {
                                        nazevProtiuctu = radekTransakce[2].substring(indexNazvuProtiuctu, indexCislaProtiuctu).trim();
                                        nazevProtiuctu = nazevProtiuctu.substring(0, (nazevProtiuctu.length() < 50)?nazevProtiuctu.length():50).trim();
                                        if (nazevProtiuctu.equals("-")) nazevProtiuctu = "";
                                    }
                                }
                            }
                            else {
                                poznamka = radekTransakce[2].substring(indexPrvniPomlcky+1).trim();
                                poznamka = poznamka.substring(0, (poznamka.length() < 100)?poznamka.length():100).trim();
                            }
                        }
                        // The four characters after the slash are used only when they parse as a
                        // number. The hyphen after the prefix is then found by searching from
                        // eighteen characters before the code, and the six characters before it
                        // form the prefix.
                        if (radekTransakce[2].length() >= 5 && radekTransakce[2].charAt(radekTransakce[2].length()-5) == '/'){
                            int indexKoduBanky = radekTransakce[2].length()-4;
                            // kód banky za lomítkem nemusí být číslo
                            boolean jeKodBankyCislo = true;
                            try {
                                Integer.parseInt(radekTransakce[2].substring(indexKoduBanky, indexKoduBanky+4));
                            } catch (NumberFormatException ex){
                                jeKodBankyCislo = false;
                            }
                            if (jeKodBankyCislo){ 
                                kodBanky = radekTransakce[2].substring(indexKoduBanky, indexKoduBanky+4);
                                int indexCislaProtiuctu = radekTransakce[2].indexOf("-",indexKoduBanky-18)-6;
                                int predcisli = Integer.valueOf(radekTransakce[2].substring(indexCislaProtiuctu, indexCislaProtiuctu+6).trim());
                                cisloProtiuctu = String.valueOf(Long.parseLong(radekTransakce[2].substring(indexCislaProtiuctu+7, indexKoduBanky-1).trim()));
                                if (predcisli != 0) cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                            }
                        }
                        // Cells 3 to 5 are the constant, variable and specific symbols; blank
                        // cells keep 0.
                        if (radekTransakce[3].trim().length() > 0) konstSymb = Integer.parseInt(radekTransakce[3].trim());
                        if (radekTransakce[4].trim().length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[4].trim());
                            varSymb2 = varSymb; // původní soubor MBANKu neobsahuje VS2
                        }
                        if (radekTransakce[5].trim().length() > 0) specSymb = Long.parseLong(radekTransakce[5].trim());
                        // Cell 6 holds the amount.
                        castka = Utils.formatujBigDecimal(radekTransakce[6].replace(" ", ""), 15, 2);
                    }
                    // formát s 12 sloupci
                    else if (radekTransakce.length == 12){
                        // Rows of exactly twelve cells hold each field in its own cell:
                        // description, note, name, account, three symbols, and the amount in cell
                        // 9.
                        systemovyPopis = radekTransakce[2].substring(0, (radekTransakce[2].length() < 100)?radekTransakce[2].length():100).trim();
                        poznamka = radekTransakce[3].substring(0, (radekTransakce[3].length() < 100)?radekTransakce[3].length():100).trim();
                        nazevProtiuctu = radekTransakce[4].substring(0, (radekTransakce[4].length() < 50)?radekTransakce[4].length():50).trim();
                        // Apostrophes are stripped from the account cell before matching.
                        String tmpCisloUctu = radekTransakce[5].replace("'", "").trim();
                        // The pattern allows an optional prefix of one to six digits followed by a
                        // hyphen or space, then two to ten digits, a slash or space, and four
                        // digits.
                        String cisloUctuRegex = "^([0-9]{1,6}[- ])?[0-9]{2,10}[/ ][0-9]{4}$";
                        if (tmpCisloUctu.length() > 5 && tmpCisloUctu.matches(cisloUctuRegex)){
                            // Spaces are normalised: '123456 1234' becomes '123456/1234', and '19
                            // 123456 1234' splits into three parts and becomes '19-123456/1234'.
                            if (tmpCisloUctu.indexOf(" ") > 0) {
                                if (tmpCisloUctu.indexOf(" ") == tmpCisloUctu.lastIndexOf(" ")) tmpCisloUctu = tmpCisloUctu.replace(" ", "/");
                                else {
                                    String[] p = tmpCisloUctu.split(" ", 3);
                                    tmpCisloUctu = p[0] + "-" + p[1] + "/" + p[2];
                                }
                            }
                            // A non-zero prefix is re-attached after leading zeros are stripped
                            // from both parts, so '000019-0000123456/1234' gives 19-123456.
                            int indexKoduBanky = tmpCisloUctu.length()-4;
                            kodBanky = tmpCisloUctu.substring(indexKoduBanky, indexKoduBanky+4);
                            int predcisli;
                            if (tmpCisloUctu.contains("-")) {
                                predcisli = Integer.valueOf(tmpCisloUctu.substring(0, tmpCisloUctu.indexOf("-")).trim());
                                cisloProtiuctu = String.valueOf(Long.parseLong(tmpCisloUctu.substring(tmpCisloUctu.indexOf("-")+1, indexKoduBanky-1).trim()));
                            }
                            else {
                                predcisli = 0;
                                cisloProtiuctu = String.valueOf(Long.parseLong(tmpCisloUctu.substring(0, indexKoduBanky-1).trim()));
                            }
                            if (predcisli != 0) cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                        } else if (tmpCisloUctu.length() > 5) {
                            poznamka2 = tmpCisloUctu;
                        }
                        // Cells 6 to 8 are the symbols and cell 9 the amount; cells 10 and 11 are
                        // not read.
                        if (radekTransakce[6].trim().length() > 0) konstSymb = Integer.parseInt(radekTransakce[6].trim());
                        if (radekTransakce[7].trim().length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[7].trim());
                            varSymb2 = varSymb; // původní soubor MBANKu neobsahuje VS2
                        }
                        if (radekTransakce[8].trim().length() > 0) specSymb = Long.parseLong(radekTransakce[8].trim());
                        castka = Utils.formatujBigDecimal(radekTransakce[9].trim().replace(" ", ""), 15, 2);
                    }
                    // Every transaction takes the currency read from the header section.
                    String kodMeny = mena;
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);
                    transakce.setCastka(castka);
                    transakce.setKodMeny(kodMeny);
                    transakce.setVarSymb(varSymb);
                    transakce.setVarSymb2(varSymb2);
                    transakce.setKonstSymb(konstSymb);
                    transakce.setSpecSymb(specSymb);
                    transakce.setDatumSplatnosti(datumSplatnosti);
                    transakce.setDatumZauctovani(datumZauctovani);
                    transakce.setPoznamka(poznamka);
                    transakce.setPoznamka2(poznamka2);
                    transakce.setZpravaAv(zpravaAv);
                    transakce.setSystemovyPopis(systemovyPopis);
                    // Reference, storno, original amount and counter-account currency are not set
                    // for this format.
                    transakce.setVypis(vypis);
                    seznamTransakci.add(transakce);
                }
                vypis.setTransakceList(seznamTransakci);
                
                // After the blank line that ended the loop, a label row is skipped, and the next
                // row is scanned for the remaining balance with the same first-label rule.
                obsah.remove(0); //prazdny
                obsah.remove(0); //hlavicka
                radek = parseRadekCSV(obsah.remove(0), ";");
                for (int i = 0; i < radek.length; i ++){
                    if (radek[i].startsWith("#Počáteční zůstatek")) {
                        pocatecniZustatek = Utils.formatujBigDecimal(radek[i+1].substring(0,radek[i+1].length()-4).replace(" ", ""), 15, 2);
                        break;
                    }
                    else if (radek[i].startsWith("#Konečný zůstatek")) {
                        konecnyZustatek = Utils.formatujBigDecimal(radek[i+1].substring(0,radek[i+1].length()-4).replace(" ", ""), 15, 2);
                        break;
                    }
                }
                // Both balances must now be set, one from each scan; otherwise the file is
                // rejected.
                if (pocatecniZustatek == null || konecnyZustatek == null) {throw new IndexOutOfBoundsException();}
                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);
                privalin.add(vypis);


                boolean naimportovano = false;
                // kontrola, zda výpis se stejným obdobím a účtem už nebyl naimportován
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                // A non-empty lookup result marks the file as a probable re-import.
                if (!naimportovanePrivalin.isEmpty()) naimportovano = true;
                if (naimportovano){
                    Object[] options = {" Naimportovat ",
                                        "Přeskočit"};
                    switch (JOptionPane.showOptionDialog(null, "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?", "Naimportovat nebo přeskočit soubor?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1])) {
                        // Index 0 (Naimportovat) stores the file again; CLOSED_OPTION and index 1
                        // skip it with a report line.
                        case 0:
                            naimportovano = false;
                            break;
                        case JOptionPane.CLOSED_OPTION:
                        case 1:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                    }
                }
                if (!naimportovano) {
                    Vypis.pridejPrivalin(privalin);
                    // The counters grow only after the save returns.
                    pocetVypisu ++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            }
            catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            }
            catch (IndexOutOfBoundsException ex){
                // Reached by a missing section, an unknown column header, or a packed text too
                // short for its fixed offsets.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            }
            catch (NumberFormatException ex){
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            }
            catch (ParseException ex){
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            }
            catch (PersistenceException ex){
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

    /**
     * Imports a variant of the parsujMBank export with different section labels. Its sections are
     * found by skipping fixed numbers of lines after the period row, and every transaction row is
     * read with one fixed cell layout that needs at least seven cells.
     */
    public static String[] parsujMBankSK(String soubory, Ucet ucet) { // parsuje výpis ze souboru a vrátí informace o úspěšnosti processingu
        List<File> files = rozsekejNaSoubory(soubory);  //soubory k importu

        StringBuilder nezpracovaneSoubory = new StringBuilder();						//sem strčím informace o nezpracovaných souborech
        int pocetVypisu = 0;											//počet importovaných výpisů
        int pocetTransakci = 0;											//počet importovaných transakcí

        for (File soubor : files) {									//vyzvednu si jednotlivé soubory a zpracuju je
            try {
                // Created per file because it is swapped for the hyphen pattern before the
                // transactions.
                SimpleDateFormat formatDataMBank = new SimpleDateFormat("dd.MM.yyyy");

                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");	//obsah souboru po řádcích
                List<Vypis> privalin = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                // The title line is removed while it is checked, and only one prefix is accepted,
                // unlike parsujMBank.
                if (!obsah.remove(0).startsWith("BRE Bank SA")) {
                    throw new IndexOutOfBoundsException();
                }   //ověřím hlavičku banky - stačí mi začátek řádku
                // There is no emptiness check: if the label never appears, the list runs out,
                // get(0) throws, and the file is rejected.
                while (!obsah.get(0).startsWith("#Za obdobie")) {
                    obsah.remove(0);
                }							//mohou být nějaké hlavičky navíc
                obsah.remove(0);											//hlavička #Za obdobie
                String[] radek = parseRadekCSV(obsah.remove(0), ";");		//řádek s obdobím výpisu
                // Period dates use dots; the formatter is swapped later.
                Date datumZacatek = formatDataMBank.parse(radek[0]);				//Za obdobie od, Za obdobie do
                Date datumKonec = formatDataMBank.parse(radek[1]);				//Za obdobie od, Za obdobie do

                // Seven lines are dropped unread, so the currency label must follow at exactly
                // that distance.
                for (int i = 0; i < 7; i++) {
                    obsah.remove(0);
                }								//přeskočím 7 řádků
                // Each label below is checked right after a fixed skip; a shifted layout fails the
                // check and is rejected.
                if (!obsah.remove(0).startsWith("#Mena")) {
                    throw new IndexOutOfBoundsException();
                }   //Měna
                String mena = parseRadekCSV(obsah.remove(0), ";")[0].substring(0, 3);	//načtu měnu 3 znakový identifikátor
                // Three more lines are dropped before the turnover label.
                for (int i = 0; i < 3; i++) {
                    obsah.remove(0);
                }								//přeskočím 3 řádky
                if (!obsah.remove(0).startsWith("#Prehľad obratov")) {
                    throw new IndexOutOfBoundsException();
                }   //Prehľad obratov
                radek = parseRadekCSV(obsah.remove(0), ";");				//kredit
                BigDecimal kredit = Utils.formatujBigDecimal(radek[2].substring(0, radek[2].length() - 4).replace(" ", ""), 15, 2);	//3. položka bez posledních 4 znaků a bez mezer, převedená na BigDecimal s 2 desetinnými místy
                radek = parseRadekCSV(obsah.remove(0), ";");				//debet
                BigDecimal debet = Utils.formatujBigDecimal(radek[2].substring(0, radek[2].length() - 4).replace(" ", ""), 15, 2);
                // A debit read as 300.00 is stored as -300.00.
                debet = debet.negate();
                obsah.remove(0);
                obsah.remove(0);											//přeskočím 2 řádky

                radek = parseRadekCSV(obsah.remove(0), ";");				//řádek se zůstatkem
                // Both balances start null; this row sets one of them, and the row after the
                // transactions sets the other.
                BigDecimal pocatecniZustatek = null;
                BigDecimal konecnyZustatek = null;
                for (int i = 0; i < radek.length; i++) {									//najdu popisek zůstatku, částka je o položku vpravo
                    if (radek[i].startsWith("#Počiatočný zostatok")) {
                        pocatecniZustatek = Utils.formatujBigDecimal(radek[i + 1].substring(0, radek[i + 1].length() - 4).replace(" ", ""), 15, 2);
                        break;
                    } else if (radek[i].startsWith("#Konečný zostatok")) {
                        konecnyZustatek = Utils.formatujBigDecimal(radek[i + 1].substring(0, radek[i + 1].length() - 4).replace(" ", ""), 15, 2);
                        break;
                    }
                }
                // At least one balance must have been found before the transactions are read.
                if (pocatecniZustatek == null && konecnyZustatek == null) {
                    throw new IndexOutOfBoundsException();
                }
                vypis.setDatumZacatek(datumZacatek);									//datum začátku výpisu
                vypis.setDatumKonec(datumKonec);										//datum konce výpisu
                vypis.setDebet(debet);													//debet
                vypis.setKredit(kredit);												//kredit
                // One line between the balance row and the transaction header is dropped unread.
                obsah.remove(0);

                // The header must start with the label for the transaction date, so cell 0 is
                // always the due date and cell 1 the booking date.
                if (!obsah.remove(0).startsWith("#Dátum uskutočnenia transakcie")) {
                    throw new IndexOutOfBoundsException();
                }   //hlavička tabulky transakcí
                List<Transakce> seznamTransakci = new ArrayList<>();				//seznam transakcí, které pak budou sloužit k vytvoření/updatovaní výpisu
                // Transaction dates use hyphens; dots in the cells are replaced before parsing.
                formatDataMBank = new SimpleDateFormat("dd-MM-yyyy");

                while (obsah.size() > 0 && obsah.get(0).length() > 0) {	//načítám, dokud nedojdou řádky nebo nepřijde prázdný řádek
                    Transakce transakce = new Transakce();
                    String[] radekTransakce = parseRadekCSV(obsah.remove(0), ";");

                    Date datumSplatnosti = null;
                    if (radekTransakce[0].length() > 0) {
                        // Dots become hyphens so both spellings parse; the cell was already
                        // trimmed by parseRadekCSV.
                        datumSplatnosti = formatDataMBank.parse(radekTransakce[0].replace(".", "-"));
                    }
                    Date datumZauctovani = null;
                    if (radekTransakce[1].length() > 0) {
                        datumZauctovani = formatDataMBank.parse(radekTransakce[1].replace(".", "-"));
                    }
                    String zpravaAv = radekTransakce[2].substring(0, radekTransakce[2].length() < 200 ? radekTransakce[2].length() : 200).trim();    //omezeno na 200 znaků

                    String poznamka = "", poznamka2 = "", systemovyPopis;
                    // Without a KS: marker the whole cell is free text; with it, only the part
                    // before the marker is split into description and notes.
                    int indexKS;
                    if (radekTransakce[2].contains("KS:")) {    //existuje KS, tzn. index vyzvednuto
                        indexKS = radekTransakce[2].indexOf("KS:");
                    } else {                                        //neexistuje, beru konec textu
                        indexKS = radekTransakce[2].length();
                    }

                    // Example: 'A, B, C KS:...' gives description A, note B and second note C,
                    // while 'A KS:...' puts A into the description alone.
                    int indexPrvniCarky = radekTransakce[2].substring(0, indexKS).indexOf(",");        //hledám jen v textu před KS
                    if (indexPrvniCarky != -1) {  //čárka existuje: systémový popis je do ní, za ní poznámka
                        systemovyPopis = radekTransakce[2].substring(0, indexPrvniCarky).trim();
                        systemovyPopis = systemovyPopis.substring(0, systemovyPopis.length() < 100 ? systemovyPopis.length() : 100).trim();

                        int indexDruheCarky = radekTransakce[2].substring(indexPrvniCarky + 1, indexKS).indexOf(",");    //druhá čárka odděluje poznámku a poznámku 2
                        if (indexDruheCarky != -1) {   //existuje i druhá čárka
                            indexDruheCarky = indexPrvniCarky + 1 + indexDruheCarky;
                            poznamka = radekTransakce[2].substring(indexPrvniCarky + 1, indexDruheCarky).trim();  //poznámka je od první čárky po index druhé čárky
                            poznamka = poznamka.substring(0, poznamka.length() < 100 ? poznamka.length() : 100).trim();

                            poznamka2 = radekTransakce[2].substring(indexDruheCarky + 1, indexKS).trim();    //poznámka2 je od indexu druhé čárky po index KS
                            poznamka2 = poznamka2.substring(0, poznamka2.length() < 100 ? poznamka2.length() : 100).trim();

                        } else {                    //poznámka je od indexu první čárky po KS
                            poznamka = radekTransakce[2].substring(indexPrvniCarky + 1, indexKS).trim();
                            poznamka = poznamka.substring(0, poznamka.length() < 100 ? poznamka.length() : 100).trim();
                        }
                    } else {                                        //neexistuje : systémový popis je vše až po KS
                        systemovyPopis = radekTransakce[2].substring(0, indexKS).trim();
                        systemovyPopis = systemovyPopis.substring(0, systemovyPopis.length() < 100 ? systemovyPopis.length() : 100).trim();
                    }

                    int konstSymb = 0;
                    long varSymb = 0, varSymb2 = 0, specSymb = 0;
                    String kodBanky;
                    String cisloProtiuctu;
                    String nazevProtiuctu;

                    // One chained assignment resets all three to empty strings.
                    cisloProtiuctu = nazevProtiuctu = kodBanky = "";
                    if (indexKS != radekTransakce[2].length()) {					//byl na konci uveden KS VS SS atd...
                        int indexKoduBanky, predcisli, indexVS, indexSS, indexNazvuProtiuctu, indexCislaProtiuctu;
                        konstSymb = Integer.parseInt(radekTransakce[2].substring(indexKS + 3, indexKS + 7).trim());    //KS jsou 4 znaky za "KS:"
                        indexVS = indexKS + 11;														//dojdu získat VS
                        varSymb = Long.parseLong(radekTransakce[2].substring(indexVS, indexVS + 10).trim());
                        varSymb2 = varSymb;																//VS2 je stejný jako VS
                        indexSS = indexVS + 14;														//dojdu získat SS
                        specSymb = Long.parseLong(radekTransakce[2].substring(indexSS, indexSS + 10).trim());	//SS má 10 znaků
                        indexKoduBanky = radekTransakce[2].length() - 4;							//čtyřmístný kód banky je na konci
                        kodBanky = radekTransakce[2].substring(indexKoduBanky, indexKoduBanky + 4);
                        indexCislaProtiuctu = indexKoduBanky - 18;									//18 znaků zpět je začátek předčíslí
                        predcisli = Integer.valueOf(radekTransakce[2].substring(indexCislaProtiuctu, indexCislaProtiuctu + 6).trim());
                        cisloProtiuctu = String.valueOf(Long.parseLong(radekTransakce[2].substring(indexCislaProtiuctu + 7, indexCislaProtiuctu + 17).trim()));	//10místné číslo účtu za 6místným předčíslím
                        if (predcisli != 0) {
                            cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                        }

                        indexNazvuProtiuctu = indexSS + 11;
                        // The name runs from eleven characters after the specific symbol up to the
                        // account prefix; a lone '-' means no name.
                        nazevProtiuctu = radekTransakce[2].substring(indexNazvuProtiuctu, indexCislaProtiuctu).trim();
                        nazevProtiuctu = nazevProtiuctu.substring(0, nazevProtiuctu.length() < 50 ? nazevProtiuctu.length() : 50).trim();    //omezeno na 50 znaků
                        if (nazevProtiuctu.equals("-")) {
                            nazevProtiuctu = "";
                        }

                    }
                    boolean jeKodBankyCislo;
                    BigDecimal castka = null;

                    // Evaluated for every row, so a cell shorter than five characters throws
                    // StringIndexOutOfBoundsException and the file is rejected. When a slash sits
                    // before the last four characters, bank code and account are read again,
                    // overwriting the values from the KS tail.
                    if (radekTransakce[2].charAt(radekTransakce[2].length() - 5) == '/') {
                        int indexKoduBanky = radekTransakce[2].length() - 4;
                        jeKodBankyCislo = true;
                        try {
                            Integer.parseInt(radekTransakce[2].substring(indexKoduBanky, indexKoduBanky + 4));
                        } catch (NumberFormatException ex) {
                            jeKodBankyCislo = false;
                        }        //účet se bere jen při číselném kódu banky
                        if (jeKodBankyCislo) {
                            kodBanky = radekTransakce[2].substring(indexKoduBanky, indexKoduBanky + 4);
                            int indexCislaProtiuctu = indexKoduBanky - 18;									//18 znaků zpět je začátek předčíslí
                            int predcisli = Integer.valueOf(radekTransakce[2].substring(indexCislaProtiuctu, indexCislaProtiuctu + 6).trim());
                            cisloProtiuctu = String.valueOf(Long.parseLong(radekTransakce[2].substring(indexCislaProtiuctu + 7, indexCislaProtiuctu + 17).trim()));	//10místné číslo účtu za 6místným předčíslím
                            if (predcisli != 0) {
                                cisloProtiuctu = predcisli + "-" + cisloProtiuctu;
                            }
                        }
                    }

                    // Non-empty symbol cells 3 to 5 override the symbols parsed from the packed
                    // text, and varSymb2 follows the variable symbol.
                    if (radekTransakce[3].trim().length() > 0) {
                        konstSymb = Integer.parseInt(radekTransakce[3].trim());
                    }
                    if (radekTransakce[4].trim().length() > 0) {
                        varSymb = Long.parseLong(radekTransakce[4].trim());
                        varSymb2 = varSymb;
                    }
                    if (radekTransakce[5].trim().length() > 0) {
                        specSymb = Long.parseLong(radekTransakce[5].trim());
                    }

                    // Cell 6 holds the amount with spaces removed; its sign comes from the file.
                    castka = Utils.formatujBigDecimal(radekTransakce[6].replace(" ", ""), 15, 2);
                    // Every transaction takes the currency read from the header section.
                    String kodMeny = mena;

                    //naplním transakci
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);
                    transakce.setCastka(castka);
                    transakce.setKodMeny(kodMeny);
                    transakce.setVarSymb(varSymb);
                    transakce.setVarSymb2(varSymb2);
                    transakce.setKonstSymb(konstSymb);
                    transakce.setSpecSymb(specSymb);
                    transakce.setDatumSplatnosti(datumSplatnosti);
                    transakce.setDatumZauctovani(datumZauctovani);
                    transakce.setPoznamka(poznamka);
                    transakce.setPoznamka2(poznamka2);
                    transakce.setZpravaAv(zpravaAv);
                    transakce.setSystemovyPopis(systemovyPopis);
                    // Reference, storno, original amount and counter-account currency are not set
                    // for this format.
                    transakce.setVypis(vypis);
                    seznamTransakci.add(transakce);
                }//konec načítání transakcí
                vypis.setTransakceList(seznamTransakci);					//nastavím transakce výpisu

                //přeskočím 2 řádky
                obsah.remove(0);
                obsah.remove(0);
                radek = parseRadekCSV(obsah.remove(0), ";");	//řádek se zůstatkem

                // Same first-label rule as before the transactions; this scan has to fill the
                // balance that the first scan left null.
                for (int i = 0; i < radek.length; i++) {
                    if (radek[i].startsWith("#Počiatočný zostatok")) {
                        pocatecniZustatek = Utils.formatujBigDecimal(radek[i + 1].substring(0, radek[i + 1].length() - 4).replace(" ", ""), 15, 2);
                        break;
                    } else if (radek[i].startsWith("#Konečný zostatok")) {
                        konecnyZustatek = Utils.formatujBigDecimal(radek[i + 1].substring(0, radek[i + 1].length() - 4).replace(" ", ""), 15, 2);
                        break;
                    }
                }

                // Both balances are required before the statement is stored.
                if (pocatecniZustatek == null || konecnyZustatek == null) {
                    throw new IndexOutOfBoundsException();
                }
                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);
                privalin.add(vypis);

                boolean naimportovano = false;
                // Only the emptiness of the result decides whether the user is asked.
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if (!naimportovanePrivalin.isEmpty()) {
                    naimportovano = true;
                }

                if (naimportovano) {    //dotázat se, zda si uživatel skutečně přeje naimportovat nebo přeskočit
                    Object[] options = {" Naimportovat ", "Přeskočit"};
                    // Closing the dialog counts as "Přeskočit": the file is skipped and noted in
                    // the report.
                    switch (JOptionPane.showOptionDialog(null, "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\n" + "Chcete ho nyní naimportovat nebo přeskočit?", "Naimportovat nebo přeskočit soubor?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                            options, options[1])) {
                        // Index 0 stores the file again; index 1 or closing the dialog skips it.
                        case 0:
                            naimportovano = false;
                            break;
                        case JOptionPane.CLOSED_OPTION:
                        case 1:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                    }
                }
                if (!naimportovano) {
                    // privalin always holds just this one statement. Counters are increased only
                    // after pridejPrivalin returns, so a PersistenceException leaves them unchanged.
                    Vypis.pridejPrivalin(privalin);  //jinak dojdu uložit výpis
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {																						//katastrofální chyby v procesu - nebude zpracován
                // Privalin.prihlasenyUzivatel is dereferenced in every handler. The logged-in user
                // must be set before import, or the error path itself fails.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                // Reached by missing labels at the fixed positions, short rows, or offsets past
                // the end of the packed text.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

    /**
     * Imports transaction-only exports in one of three recognised header layouts. The user
     * supplies the opening balance, and debit, credit, period and closing balance are derived from
     * the transactions.
     */
    public static String[] parsujRB(String soubory, Ucet ucet) {
        SimpleDateFormat formatDataRB = new SimpleDateFormat("dd.MM.yyyy");
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        for (File soubor : files) {
            try {
                // A file is read as windows-1250 first and read again as UTF-8 only when the
                // header line, lowercased, has no Czech characters. An empty file makes get(0) throw
                // IndexOutOfBoundsException, which is reported as an invalid format.
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                if (!Utils.containsCzechCharacters(obsah.get(0).toLowerCase())) {
                    obsah = Utils.nactiSoubor(soubor, "utf-8");
                }
                String oddelovac;
                // The delimiter is chosen from the header line: any semicolon selects ';',
                // otherwise ','.
                if (obsah.get(0).contains(";")) oddelovac = ";";
                else oddelovac = ",";
                List<Vypis> privalin = new ArrayList<Vypis>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                // The header is compared before it is removed. The two prefix-matched headers
                // select the new column order, and the third must match exactly and selects the
                // old one.
                String radek = obsah.get(0);
                // podle hlavičky se rozliší nový a starý formát exportu
                boolean novyFormat = true;
                // Both accepted new headers share their first fifteen labels and differ only from
                // the original-amount columns on.
                if (radek.startsWith("Datum provedení;Datum zaúčtování;Číslo účtu;Název účtu;Kategorie transakce;Číslo protiúčtu;Název protiúčtu;Typ transakce;Zpráva;Poznámka;VS;KS;SS;Zaúčtovaná částka;Měna účtu;Původní částka;Původní měna;Poplatky;Id transakce")) {
                    novyFormat = true;
                } else if (radek.startsWith("Datum provedení;Datum zaúčtování;Číslo účtu;Název účtu;Kategorie transakce;Číslo protiúčtu;Název protiúčtu;Typ transakce;Zpráva;Poznámka;VS;KS;SS;Zaúčtovaná částka;Měna účtu;Původní částka a měna;Původní částka a měna;Poplatek")) {
                    novyFormat = true;
                } else if (radek.equals("DATUM;ČAS;POZNÁMKA;NÁZEV ÚČTU;ČÍSLO ÚČTU;DATUM ODEPSÁNÍ;VALUTA;TYP;KÓD TRANSAKCE;VARIABILNÍ SYMBOL;KONSTANTNÍ SYMBOL;SPECIFICKÝ SYMBOL;ČÁSTKA;POPLATEK;SMĚNA;ZPRÁVA")) {
                    // The old header is compared with equals, so trailing text or extra columns
                    // reject the file.
                    novyFormat = false;
                } else throw new IndexOutOfBoundsException();
                // The header line is removed only after it has been recognised.
                obsah.remove(0);
                Date datumZacatek = null;
                Date datumKonec = null;
                BigDecimal debet = new BigDecimal("0.00");
                BigDecimal kredit = new BigDecimal("0.00");
                BigDecimal pocatecniZustatek = null;
                // Assigned only after the transactions are summed.
                BigDecimal konecnyZustatek;
                boolean konec = false;
                while (!konec) {
                    // The user must type the opening balance; the dialog message states the
                    // accepted form.
                    String vstup = JOptionPane.showInputDialog(null, "Zadejte zůstatek na začátku období výpisu:\n" + soubor.getPath() + "\n\nPři zadání chybného zůstatku bude špatně spočítán zůstatek\nna konci období tohoto výpisu!\n\nZůstatek zadejte jako číslo s max. 2 desetinnými místy,\nnapř. 1234,56 nebo -1234.\n\n", "Zadejte počáteční zůstatek na účtu.", JOptionPane.QUESTION_MESSAGE);
                    if (vstup == null) {
                        konec = true;
                        // continue re-tests the loop condition, which is now false, so Cancel
                        // leaves the loop with konec set.
                        continue;
                    }
                    try {
                        pocatecniZustatek = Utils.formatujBigDecimal(vstup, 15, 2);
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(null, "Nezadal jste počáteční zůstatek ve správném číselném formátu!\n\nZůstatek zadejte jako číslo s max. 12 celými čísly a max. 2 desetinnými místy,\nnapř. 1234,56 nebo -1234.", "Nesprávný formát počátečního zůstatku!", JOptionPane.WARNING_MESSAGE);
                        // Invalid text shows the warning and asks again; a valid number falls
                        // through to the break.
                        continue;
                    }
                    break;
                }
                // A file without an opening balance is reported and skipped; nothing is saved, and
                // the counters stay unchanged.
                if (konec)
                    nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu nezadání počátečního zůstatku na účtu.\n");
                else {
                    List<Transakce> seznamTransakci = new ArrayList<Transakce>();
                    // Rows run until the first empty line or the end of file.
                    while ((obsah.size() > 0) && (obsah.get(0).length() > 0)) {
                        String[] radekTransakce = parseRadekCSV(obsah.remove(0), oddelovac);
                        // Rows whose first cell is empty are dropped without creating a
                        // transaction. The line is already removed, so the loop still advances.
                        if (radekTransakce[0].length() == 0) continue;
                        Transakce transakce = new Transakce();
                        // In the new layout, cells 0 and 1 are the execution and booking dates,
                        // cell 5 the counter-account and cell 6 its name.
                        if (novyFormat) {
                            Date datumSplatnosti = null;
                            if (radekTransakce[0].length() > 0) datumSplatnosti = formatDataRB.parse(radekTransakce[0]);
                            Date datumZauctovani = null;
                            if (radekTransakce[1].length() > 0) datumZauctovani = formatDataRB.parse(radekTransakce[1]);
                            String cislo = radekTransakce[5];
                            String cisloProtiuctu = "";
                            String kodBanky = "";
                            // The counter-account is split at the first slash; a 0- prefix is
                            // dropped, and the code keeps its last four characters.
                            if (cislo.indexOf("/") != -1) cisloProtiuctu = cislo.substring(0, cislo.indexOf("/"));
                            cisloProtiuctu = cisloProtiuctu.length() <= 20 ? cisloProtiuctu : cisloProtiuctu.substring(0, 20);
                            if (cisloProtiuctu.startsWith("0-")) cisloProtiuctu = cisloProtiuctu.substring(2);
                            if (cislo.indexOf("/") != -1) kodBanky = cislo.substring(cislo.indexOf("/") + 1);
                            kodBanky = kodBanky.length() <= 4 ? kodBanky : kodBanky.substring(kodBanky.length() - 4);
                            String nazevProtiuctu = radekTransakce[6].substring(0, radekTransakce[6].length() <= 50 ? radekTransakce[6].length() : 50);
                            String systemovyPopis = radekTransakce[7].substring(0, radekTransakce[7].length() <= 100 ? radekTransakce[7].length() : 100);
                            // Cell 9 feeds the first note and cell 8 the second; cell 7 becomes
                            // the description.
                            String poznamka = radekTransakce[9].substring(0, radekTransakce[9].length() <= 100 ? radekTransakce[9].length() : 100);
                            String poznamka2 = radekTransakce[8].substring(0, radekTransakce[8].length() <= 100 ? radekTransakce[8].length() : 100);
                            long varSymb = 0;
                            if (radekTransakce[10].length() > 0) varSymb = Long.parseLong(radekTransakce[10]);
                            // No second variable symbol is read, so it stays 0.
                            long varSymb2 = 0;
                            int konstSymb = 0;
                            if (radekTransakce[11].length() > 0) konstSymb = Integer.parseInt(radekTransakce[11]);
                            long specSymb = 0;
                            if (radekTransakce[12].length() > 0) specSymb = Long.parseLong(radekTransakce[12]);
                            BigDecimal castka;
                            // The amount falls back from cell 13 to cell 17 and finally to zero,
                            // so a row with neither cell filled still yields a zero transaction.
                            if (radekTransakce[13].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[13].replace(" ", ""), 15, 2);
                            else if (radekTransakce[17].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[17].replace(" ", ""), 15, 2);
                            else castka = Utils.formatujBigDecimal("0", 15, 2);
                            // The currency falls back to CZK when cell 14 is empty or is not
                            // exactly three characters long.
                            String kodMeny = radekTransakce[14].length() > 0 ? radekTransakce[14] : "CZK";
                            if (kodMeny.length() != 3) kodMeny = "CZK";
                            // The reference is read only when the row has at least 19 cells;
                            // otherwise it stays null rather than empty.
                            String oznaceni = null;
                            if (radekTransakce.length >= 19) oznaceni = radekTransakce[18].substring(0, radekTransakce[18].length() <= 35 ? radekTransakce[18].length() : 35);
                            String storno = "";
                            transakce.setCisloProtiuctu(cisloProtiuctu);
                            transakce.setKodBanky(kodBanky);
                            transakce.setNazevProtiuctu(nazevProtiuctu);
                            transakce.setCastka(castka);
                            transakce.setKodMeny(kodMeny);
                            // The counter-account currency is set equal to the account currency;
                            // no original amount is set.
                            transakce.setKodMenyProtiuctu(kodMeny);
                            transakce.setVarSymb(varSymb);
                            transakce.setVarSymb2(varSymb2);
                            transakce.setKonstSymb(konstSymb);
                            transakce.setSpecSymb(specSymb);
                            transakce.setDatumSplatnosti(datumSplatnosti);
                            transakce.setDatumZauctovani(datumZauctovani);
                            transakce.setPoznamka(poznamka);
                            transakce.setPoznamka2(poznamka2);
                            transakce.setSystemovyPopis(systemovyPopis);
                            transakce.setStorno(storno);
                            transakce.setOznaceni(oznaceni);
                        } else {
                            // In the old layout, cell 2 is the note, cells 3 and 4 the name and
                            // account, cells 5 and 6 the dates, cell 7 the type and cell 8 the
                            // reference.
                            String poznamka = radekTransakce[2].substring(0, radekTransakce[2].length() <= 100 ? radekTransakce[2].length() : 100);
                            String nazevProtiuctu = radekTransakce[3].substring(0, radekTransakce[3].length() <= 50 ? radekTransakce[3].length() : 50);
                            String cislo = radekTransakce[4];
                            String cisloProtiuctu = "";
                            String kodBanky = "";
                            if (cislo.indexOf("/") != -1) cisloProtiuctu = cislo.substring(0, cislo.indexOf("/"));
                            cisloProtiuctu = cisloProtiuctu.length() <= 20 ? cisloProtiuctu : cisloProtiuctu.substring(0, 20);
                            if (cisloProtiuctu.startsWith("0-")) cisloProtiuctu = cisloProtiuctu.substring(2);
                            if (cislo.indexOf("/") != -1) kodBanky = cislo.substring(cislo.indexOf("/") + 1);
                            kodBanky = kodBanky.length() <= 4 ? kodBanky : kodBanky.substring(kodBanky.length() - 4);
                            Date datumSplatnosti = null;
                            if (radekTransakce[5].length() > 0) datumSplatnosti = formatDataRB.parse(radekTransakce[5]);
                            Date datumZauctovani = null;
                            if (radekTransakce[6].length() > 0) datumZauctovani = formatDataRB.parse(radekTransakce[6]);
                            String systemovyPopis = radekTransakce[7].substring(0, radekTransakce[7].length() <= 100 ? radekTransakce[7].length() : 100);
                            String oznaceni = radekTransakce[8].substring(0, radekTransakce[8].length() <= 35 ? radekTransakce[8].length() : 35);
                            long varSymb = 0;
                            if (radekTransakce[9].length() > 0) varSymb = Long.parseLong(radekTransakce[9]);
                            long varSymb2 = 0;
                            int konstSymb = 0;
                            if (radekTransakce[10].length() > 0) konstSymb = Integer.parseInt(radekTransakce[10]);
                            long specSymb = 0;
                            if (radekTransakce[11].length() > 0) specSymb = Long.parseLong(radekTransakce[11]);
                            BigDecimal castka;
                            // The amount falls back through cells 12, 13, 14 and 15 in that order,
                            // and to zero when all of them are empty.
                            if (radekTransakce[12].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[12].replace(" ", ""), 15, 2);
                            else if (radekTransakce[13].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[13].replace(" ", ""), 15, 2);
                            else if (radekTransakce[14].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[14].replace(" ", ""), 15, 2);
                            else if (radekTransakce[15].length() > 0) castka = Utils.formatujBigDecimal(radekTransakce[15].replace(" ", ""), 15, 2);
                            else castka = Utils.formatujBigDecimal("0", 15, 2);
                            String poznamka2 = "";
                            String storno = "";
                            // The old layout has no currency cell, so CZK is used.
                            String kodMeny = "CZK";
                            transakce.setCisloProtiuctu(cisloProtiuctu);
                            transakce.setKodBanky(kodBanky);
                            transakce.setNazevProtiuctu(nazevProtiuctu);
                            transakce.setCastka(castka);
                            transakce.setKodMeny(kodMeny);
                            transakce.setKodMenyProtiuctu(kodMeny);
                            transakce.setVarSymb(varSymb);
                            transakce.setVarSymb2(varSymb2);
                            transakce.setKonstSymb(konstSymb);
                            transakce.setSpecSymb(specSymb);
                            transakce.setDatumSplatnosti(datumSplatnosti);
                            transakce.setDatumZauctovani(datumZauctovani);
                            transakce.setPoznamka(poznamka);
                            transakce.setPoznamka2(poznamka2);
                            transakce.setSystemovyPopis(systemovyPopis);
                            transakce.setStorno(storno);
                            transakce.setOznaceni(oznaceni);
                        }
                        // Both layouts link the transaction to the statement and add it in file
                        // order.
                        transakce.setVypis(vypis);
                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    for (Transakce t : seznamTransakci) {
                        // Negative amounts add to debit, all others to credit; the period spans
                        // both dates of every transaction.
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) debet = debet.add(t.getCastka());
                        else kredit = kredit.add(t.getCastka());
                        if (t.getDatumSplatnosti() != null) {
                            if (datumZacatek == null) datumZacatek = t.getDatumSplatnosti();
                            else if (t.getDatumSplatnosti().before(datumZacatek)) datumZacatek = t.getDatumSplatnosti();
                            if (datumKonec == null) datumKonec = t.getDatumSplatnosti();
                            else if (t.getDatumSplatnosti().after(datumKonec)) datumKonec = t.getDatumSplatnosti();
                        }
                        if (t.getDatumZauctovani() != null) {
                            if (datumZacatek == null) datumZacatek = t.getDatumZauctovani();
                            else if (t.getDatumZauctovani().before(datumZacatek)) datumZacatek = t.getDatumZauctovani();
                            if (datumKonec == null) datumKonec = t.getDatumZauctovani();
                            else if (t.getDatumZauctovani().after(datumKonec)) datumKonec = t.getDatumZauctovani();
                        }
                    }
                    // Closing balance equals the entered opening balance plus debit plus credit;
                    // with opening 500.00, debit -120.00 and credit 20.00 it is 400.00.
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    if (datumZacatek == null) {
                        // With no dated transactions, the current date fills both ends.
                        datumZacatek = new Date();
                        datumKonec = datumZacatek;
                    }
                    vypis.setDatumZacatek(datumZacatek);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);
                    // The list holds only this statement.
                    privalin.add(vypis);
                    // je výpis již naimportován?
                    boolean naimportovano = false;
                    // Only the emptiness of the lookup result matters.
                    List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                    if (!naimportovanePrivalin.isEmpty()) naimportovano = true;
                    if (naimportovano) {
                        Object[] options = {" Naimportovat ", "Přeskočit"};
                        // Closing the dialog counts as "Přeskočit": the file is skipped and noted
                        // in the report.
                        switch (JOptionPane.showOptionDialog(null, "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?", "Naimportovat nebo přeskočit soubor?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1])) {
                            // Index 0 imports again; closing the dialog or choosing index 1 skips
                            // the file with a report line.
                            case 0:
                                naimportovano = false;
                                break;
                            case JOptionPane.CLOSED_OPTION:
                            case 1:
                                naimportovano = true;
                                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                                break;
                            // Unreached with two buttons; if reached, it would skip the file
                            // silently.
                            default:
                                break;
                        }
                    }
                    if (!naimportovano) {
                        Vypis.pridejPrivalin(privalin);
                        // The counters grow only after the save returns.
                        pocetVypisu++;
                        pocetTransakci += vypis.getTransakceList().size();
                    }
                }
            } catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                // Reached by an unknown header or by rows with fewer cells than their layout
                // reads.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

    /**
     * Imports one export layout whose header starts with one of three 45-label sequences. Quoted
     * cells may span several physical lines. The user enters the opening balance, and totals,
     * period and closing balance are derived from the transactions.
     */
    public static String[] parsujAirBank(String soubory, Ucet ucet) {
        // Dates use slashes in day/month/year order.
        SimpleDateFormat formatDataAB = new SimpleDateFormat("dd/MM/yyyy");
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        for (File soubor : files) {
            int chybnyRadek = 0;
            try {
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                String oddelovac;
                // The delimiter is chosen from the header: any semicolon selects ';', otherwise
                // ','.
                if (obsah.get(0).contains(";")) {
                    oddelovac = ";";
                } else {
                    oddelovac = ",";
                }
                List<Vypis> privalin = new ArrayList<Vypis>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                String radek1 = obsah.get(0);
                if (!(radek1.startsWith("\"Datum provedení\";\"Směr úhrady\";\"Typ úhrady\";\"Skupina plateb\";\"Měna účtu\";\"Částka v měně účtu\";\"Poplatek v měně účtu\";\"Původní měna úhrady\";\"Původní částka úhrady\";\"Název protistrany\";\"Číslo účtu protistrany\";\"Název účtu protistrany\";\"Variabilní symbol\";\"Konstantní symbol\";\"Specifický symbol\";\"Zdrojová obálka\";\"Cílová obálka\";\"Poznámka pro mne\";\"Zpráva pro příjemce\";\"Poznámka k úhradě\";\"Název karty\";\"Číslo karty\";\"Držitel karty\";\"Úhrada mobilem\";\"Obchodní místo\";\"Směnný kurz\";\"Odesílatel poslal\";\"Poplatky jiných bank\";\"Datum a čas zadání\";\"Datum splatnosti\";\"Datum schválení\";\"Datum zaúčtování\";\"Referenční číslo\";\"Způsob zadání\";\"Zadal\";\"Zaúčtováno\";\"Pojmenování příkazu\";\"Název, adresa a stát protistrany\";\"Název, adresa a stát banky protistrany\";\"Typ poplatku\";\"Účel úhrady\";\"Zvláštní pokyny k úhradě\";\"Související úhrady\";\"Další identifikace úhrady\";\"Způsob úhrady\"")
                        || radek1.startsWith("\"Datum provedení\";\"Směr úhrady\";\"Typ úhrady\";\"Kategorie plateb\";\"Měna účtu\";\"Částka v měně účtu\";\"Poplatek v měně účtu\";\"Původní měna úhrady\";\"Původní částka úhrady\";\"Název protistrany\";\"Číslo účtu protistrany\";\"Název účtu protistrany\";\"Variabilní symbol\";\"Konstantní symbol\";\"Specifický symbol\";\"Zdrojová obálka\";\"Cílová obálka\";\"Poznámka pro mne\";\"Zpráva pro příjemce\";\"Poznámka k úhradě\";\"Název karty\";\"Číslo karty\";\"Držitel karty\";\"Úhrada mobilem\";\"Obchodní místo\";\"Směnný kurz\";\"Odesílatel poslal\";\"Poplatky jiných bank\";\"Datum a čas zadání\";\"Datum splatnosti\";\"Datum schválení\";\"Datum zaúčtování\";\"Referenční číslo\";\"Způsob zadání\";\"Zadal\";\"Zaúčtováno\";\"Pojmenování příkazu\";\"Název, adresa a stát protistrany\";\"Název, adresa a stát banky protistrany\";\"Typ poplatku\";\"Účel úhrady\";\"Zvláštní pokyny k úhradě\";\"Související úhrady\";\"Další identifikace úhrady\";\"Způsob úhrady\"")
                        || radek1.startsWith("\"Datum provedení\";\"Směr úhrady\";\"Typ úhrady\";\"Kategorie plateb\";\"Měna účtu\";\"Částka v měně účtu\";\"Poplatek v měně účtu\";\"Původní měna úhrady\";\"Původní částka úhrady\";\"Název protistrany\";\"Číslo účtu protistrany\";\"Název účtu protistrany\";\"Variabilní symbol\";\"Konstantní symbol\";\"Specifický symbol\";\"Zdrojová obálka\";\"Cílová obálka\";\"Poznámka pro mne\";\"Zpráva pro příjemce\";\"Poznámka k úhradě\";\"Název karty\";\"Číslo karty\";\"Držitel karty\";\"Název zařízení\";\"Obchodní místo\";\"Směnný kurz\";\"Odesílatel poslal\";\"Poplatky jiných bank\";\"Datum a čas zadání\";\"Datum splatnosti\";\"Datum schválení\";\"Datum zaúčtování\";\"Referenční číslo\";\"Způsob zadání\";\"Zadal\";\"Zaúčtováno\";\"Pojmenování příkazu\";\"Název, adresa a stát protistrany\";\"Název, adresa a stát banky protistrany\";\"Typ poplatku\";\"Účel úhrady\";\"Zvláštní pokyny k úhradě\";\"Související úhrady\";\"Další identifikace úhrady\";\"Způsob úhrady\""))) {
                    // The header must begin with one of three label sequences, which differ in the
                    // labels of cells 3 and 23; extra labels after them are allowed.
                    throw new IndexOutOfBoundsException();
                }
                obsah.remove(0);
                chybnyRadek++;
                Date datumZacatek = null;
                Date datumKonec = null;
                BigDecimal debet = new BigDecimal("0.00");
                BigDecimal kredit = new BigDecimal("0.00");
                BigDecimal pocatecniZustatek = null;
                BigDecimal konecnyZustatek = null;
                boolean konec = false;
                // Loops until a number converts or the user cancels.
                while (true) {
                    String vstup = JOptionPane.showInputDialog(null, "Zadejte zůstatek na začátku období výpisu:\n"
                            + soubor.getPath() + "\n\nPři zadání chybného zůstatku bude špatně spočítán zůstatek\nna konci období tohoto výpisu!\n\nZůstatek zadejte jako číslo s max. 2 desetinnými místy,\nnapř. 1234,56 nebo -1234.\n\n",
                            "Zadejte počáteční zůstatek na účtu.", JOptionPane.QUESTION_MESSAGE);
                    // null from showInputDialog means Cancel or a closed dialog.
                    if (vstup == null) {
                        konec = true;
                        break;
                    }
                    try {
                        pocatecniZustatek = Utils.formatujBigDecimal(vstup, 15, 2);
                        break;
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(null,
                                "Nezadal jste počáteční zůstatek ve správném číselném formátu!\n\n"
                                + "Zůstatek zadejte jako číslo s max. 12 celými čísly a max. 2 desetinnými místy,\n"
                                + "např. 1234,56 nebo -1234.",
                                "Nesprávný formát počátečního zůstatku!",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
                // Without an opening balance the file is reported, and nothing else is done with
                // it.
                if (konec) {
                    nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován "
                            + "z důvodu nezadání počátečního zůstatku na účtu.\n");
                } else {
                    List<Transakce> seznamTransakci = new ArrayList<Transakce>();
                    // Records run until the first empty line or the end of file.
                    while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                        String radek = obsah.remove(0);
                        chybnyRadek++;
                        // A line ending in neither ';' nor a quote is treated as a record that
                        // continues on the next line. Following lines are appended with a space
                        // until one ends with ';' or a quote, and that line is appended too, so
                        // lines A, B and C, with only C ending in a quote, become 'A B C'.
                        if (!radek.endsWith(";") && !radek.endsWith("\"")) { //záznam pokračuje na dalších řádcích
                            // get(0) has no size check, so a file that ends inside a continued
                            // record throws and is rejected.
                            while (!obsah.get(0).endsWith(";") && !obsah.get(0).endsWith("\"")) { //připojuje řádky až po ten, kterým záznam končí
                                String dalsiRadek = obsah.remove(0);
                                chybnyRadek++;
                                radek += " " + dalsiRadek;
                            }
                            String dalsiRadek = obsah.remove(0);
                            chybnyRadek++;
                            radek += " " + dalsiRadek;
                        }
                        String[] radekTransakce = parseRadekCSV(radek, oddelovac);
                        // Records whose first cell is empty are dropped.
                        if (radekTransakce[0].length() == 0) {
                            continue;
                        }
                        Transakce transakce = new Transakce();
                        // Cell 0, the execution date, becomes the booking date.
                        Date datumZauctovani = null;
                        if (radekTransakce[0].length() > 0) { //datum provedení
                            datumZauctovani = formatDataAB.parse(radekTransakce[0]);
                        } else if (radekTransakce[31].length() > 0) { //datum zaúčtování
                            datumZauctovani = formatDataAB.parse(radekTransakce[31]);
                        }
                        Date datumSplatnosti = null;
                        // Cell 29 gives the due date; when it is empty, the booking date is used.
                        if (radekTransakce[29].length() > 0) { //datum splatnosti
                            datumSplatnosti = formatDataAB.parse(radekTransakce[29]);
                        } else {
                            datumSplatnosti = datumZauctovani;
                        }
                        String cislo = radekTransakce[10];
                        String cisloProtiuctu = "";
                        String kodBanky = "";
                        // The counter-account in cell 10 is split at the first slash, and a 0-
                        // prefix is dropped. Without a slash, both parts stay empty.
                        cisloProtiuctu = cislo.indexOf("/") != -1 ? cislo.substring(0, cislo.indexOf("/")) : "";
                        cisloProtiuctu = cisloProtiuctu.length() <= 20 ? cisloProtiuctu : cisloProtiuctu.substring(0, 20);
                        if (cisloProtiuctu.startsWith("0-")) {
                            cisloProtiuctu = cisloProtiuctu.substring(2);
                        }
                        kodBanky = cislo.indexOf("/") != -1 ? cislo.substring(cislo.indexOf("/") + 1) : "";
                        kodBanky = kodBanky.length() <= 4 ? kodBanky : kodBanky.substring(kodBanky.length() - 4);
                        // The counter-party name falls back from cell 9 to cell 11 when cell 9 is
                        // empty.
                        String nazevProtiuctu = radekTransakce[9].substring(0, (radekTransakce[9].length() <= 50 ? radekTransakce[9].length() : 50));
                        if ((nazevProtiuctu.length() == 0)) {
                            nazevProtiuctu = radekTransakce[11].substring(0, (radekTransakce[11].length() <= 50 ? radekTransakce[11].length() : 50));
                        }
                        // The payment type becomes the description. Cells 17, 18 and 19 become the
                        // note, second note and message, each capped at 100 characters.
                        String systemovyPopis = radekTransakce[2].substring(0, (radekTransakce[2].length() <= 100 ? radekTransakce[2].length() : 100));
                        String poznamka = radekTransakce[17].substring(0, (radekTransakce[17].length() <= 100 ? radekTransakce[17].length() : 100));
                        String poznamka2 = radekTransakce[18].substring(0, (radekTransakce[18].length() <= 100 ? radekTransakce[18].length() : 100));
                        String zpravaAv = radekTransakce[19].substring(0, (radekTransakce[19].length() <= 100 ? radekTransakce[19].length() : 100));
                        // A card number from cell 21 is appended to the note, after ', ' when the
                        // note already has text, and the result is cut back to 100 characters.
                        if (radekTransakce[21].length() > 0) { //přidat k poznámce číslo karty
                            if (poznamka.length() == 0) {
                                poznamka += radekTransakce[21];
                            } else {
                                poznamka += ", " + radekTransakce[21];
                            }
                            poznamka = poznamka.substring(0, (poznamka.length() <= 100 ? poznamka.length() : 100));
                        }
                        long varSymb = 0;
                        // Empty symbol cells keep 0; varSymb2 is never filled for this format.
                        if (radekTransakce[12].length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[12]);
                        }
                        long varSymb2 = 0;
                        int konstSymb = 0;
                        if (radekTransakce[13].length() > 0) {
                            // A constant symbol longer than four characters keeps only its first
                            // four, so '123456' gives 1234.
                            if (radekTransakce[13].length() > 4) {
                                konstSymb = Integer.parseInt(radekTransakce[13].substring(0, 4));
                            } else {
                                konstSymb = Integer.parseInt(radekTransakce[13]);
                            }
                        }
                        long specSymb = 0;
                        if (radekTransakce[14].length() > 0) {
                            specSymb = Long.parseLong(radekTransakce[14]);
                        }

                        BigDecimal castka;
                        if (radekTransakce[5].length() > 0) {
                            castka = Utils.formatujBigDecimal(radekTransakce[5].replace(" ", ""), 15, 2);
                        } else if (radekTransakce[6].length() > 0) {
                            castka = Utils.formatujBigDecimal(radekTransakce[6].replace(" ", ""), 15, 2);
                        } else {
                            castka = Utils.formatujBigDecimal("0", 15, 2);
                        }
                        String kodMeny = radekTransakce[4].length() > 0 ? radekTransakce[4] : "CZK";
                        if (kodMeny.length() != 3) {
                            kodMeny = "CZK";
                        }
                        String oznaceni = radekTransakce[32].substring(0, (radekTransakce[32].length() <= 35 ? radekTransakce[32].length() : 35));
                        String storno = "";

                        transakce.setCisloProtiuctu(cisloProtiuctu);
                        transakce.setKodBanky(kodBanky);
                        transakce.setNazevProtiuctu(nazevProtiuctu);
                        transakce.setCastka(castka);
                        transakce.setKodMeny(kodMeny);
                        transakce.setKodMenyProtiuctu(kodMeny);
                        transakce.setVarSymb(varSymb);
                        transakce.setVarSymb2(varSymb2);
                        transakce.setKonstSymb(konstSymb);
                        transakce.setSpecSymb(specSymb);
                        transakce.setDatumSplatnosti(datumSplatnosti);
                        transakce.setDatumZauctovani(datumZauctovani);
                        transakce.setPoznamka(poznamka);
                        transakce.setPoznamka2(poznamka2);
                        transakce.setZpravaAv(zpravaAv);
                        transakce.setSystemovyPopis(systemovyPopis);
                        transakce.setStorno(storno);
                        transakce.setOznaceni(oznaceni);
                        transakce.setVypis(vypis);

                        seznamTransakci.add(transakce);
                    }
                    vypis.setTransakceList(seznamTransakci);
                    for (Transakce t : seznamTransakci) {
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                            debet = debet.add(t.getCastka());
                        } else {
                            kredit = kredit.add(t.getCastka());
                        }
                        if (t.getDatumSplatnosti() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().before(datumZacatek)) {
                                datumZacatek = t.getDatumSplatnosti();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumSplatnosti();
                            } else if (t.getDatumSplatnosti().after(datumKonec)) {
                                datumKonec = t.getDatumSplatnosti();
                            }
                        }
                        if (t.getDatumZauctovani() != null) {
                            if (datumZacatek == null) {
                                datumZacatek = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().before(datumZacatek)) {
                                datumZacatek = t.getDatumZauctovani();
                            }
                            if (datumKonec == null) {
                                datumKonec = t.getDatumZauctovani();
                            } else if (t.getDatumZauctovani().after(datumKonec)) {
                                datumKonec = t.getDatumZauctovani();
                            }
                        }
                    }
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    if (datumZacatek == null) {
                        datumZacatek = new Date();
                        datumKonec = datumZacatek;
                    }

                    vypis.setDatumZacatek(datumZacatek);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);

                    privalin.add(vypis);
                    boolean naimportovano = false;
                    // A statement already stored for this account and period counts as a probable
                    // duplicate. The user decides, with "Přeskočit" preselected. A dialog closed
                    // without a choice counts as "Přeskočit".
                    List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                    if (!naimportovanePrivalin.isEmpty()) {
                        naimportovano = true;
                    }
                    if (naimportovano) {
                        Object[] options = {" Naimportovat ", "Přeskočit"};
                        int n = JOptionPane.showOptionDialog(null,
                                "Soubor " + soubor.getPath() + "\nuž byl pravděpodobně dříve naimportován."
                                + "\nChcete ho nyní naimportovat nebo přeskočit?",
                                "Naimportovat nebo přeskočit soubor?",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                options,
                                options[1]);
                        switch (n) {
                            case JOptionPane.YES_OPTION:
                                naimportovano = false;
                                break;
                            case JOptionPane.CLOSED_OPTION:
                            case JOptionPane.NO_OPTION:
                                naimportovano = true;
                                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nebyl naimportován, "
                                        + "protože už mohl být naimportován dříve.\n");
                                break;
                        }
                    }
                    if (!naimportovano) {
                        // The list holds only this file's statement. Counters grow only after
                        // pridejPrivalin returns. A PersistenceException therefore leaves this file
                        // uncounted and reported.
                        Vypis.pridejPrivalin(privalin);
                        pocetVypisu++;
                        pocetTransakci += vypis.getTransakceList().size();
                    }
                }
            } catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor " + soubor.getPath()
                        + " nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Chyba při importu souboru " + soubor.getPath(),
                        "Neplatný formát souboru (řádek" + chybnyRadek + ")!");
                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Chyba při importu souboru " + soubor.getPath(),
                        "Neplatný formát souboru (řádek " + chybnyRadek + ")!");
                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Chyba při importu souboru " + soubor.getPath(),
                        "Neplatný formát souboru (řádek " + chybnyRadek + ")!");
                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(),
                        "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor " + soubor.getPath() + " nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

public static String[] parsujGPC(String soubory, Ucet ucet) {
		
		SimpleDateFormat formatDataGPC = new SimpleDateFormat("ddMMyy");
		
		//rozsekneme zadaný řetězec s cestami na jednotlivé soubory
		List<File> files = rozsekejNaSoubory(soubory);
		
		StringBuilder nezpracovaneSoubory = new StringBuilder();
		int pocetVypisu=0;
		int pocetTransakci=0;
		
		for (File soubor : files) {
			try {
				List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
				while (obsah.size() > 0 && obsah.get(0).length() > 0){	//jeden soubor může obsahovat více výpisů, každý začíná hlavičkou 074
					List<Vypis> privalin = new ArrayList<>();
					//TODO: importovat i odlišně pojmenované účty??

					//zpracujeme hlavičku (74 záznam)
					String hlavicka = obsah.remove(0);
					if(!hlavicka.startsWith("074")) throw new IndexOutOfBoundsException();
				
					Vypis vypis = new Vypis();
					vypis.setUcet(ucet);
					String kodMeny = ucet.getKodMeny();
					Date datumZacatek = null;
					Date datumKonec = null;
					
					//begin read specific format
					BigDecimal pocatecniZustatek  = Utils.formatujBigDecimal(hlavicka.substring(59,60)+hlavicka.substring(45, 57).replace("-","").replace("+","")+"."+hlavicka.substring(57, 59), 15, 2);
					BigDecimal konecnyZustatek    = Utils.formatujBigDecimal(hlavicka.substring(74,75)+hlavicka.substring(60, 72).replace("-","").replace("+","")+"."+hlavicka.substring(72, 74), 15, 2);
					BigDecimal debet              = Utils.formatujBigDecimal(hlavicka.substring(89,90)+hlavicka.substring(75, 87)+"."+hlavicka.substring(87, 89), 15, 2);
					if(debet.compareTo(BigDecimal.ZERO) >0){
						debet=debet.negate();	//na výdaje v databázi chci mít záporné částky
					}
					BigDecimal kredit             = Utils.formatujBigDecimal(hlavicka.substring(104,105)+hlavicka.substring(90, 102)+"."+hlavicka.substring(102, 104), 15, 2);
					if(kredit.compareTo(BigDecimal.ZERO) <0){
						kredit=kredit.negate();	//na příjmy v databázi chci mít kladné částky
					}
					int poradoveCislo= Integer.parseInt(hlavicka.substring(105,108));
					//end read specific format
					
					vypis.setPoradoveCislo(poradoveCislo);
					vypis.setDebet(debet);
					vypis.setKredit(kredit);
					vypis.setPocatecniZustatek(pocatecniZustatek);
					vypis.setKonecnyZustatek(konecnyZustatek);
					
					//zpracujeme řádek (75 záznam)
					List<Transakce> seznamTransakci = new ArrayList<>();
					while (obsah.size() > 0 && obsah.get(0).length() > 0 && obsah.get(0).startsWith("075")){

						Transakce transakce = new Transakce();
						String veta75 = obsah.remove(0);
						if(!veta75.startsWith("075")) throw new IndexOutOfBoundsException();

						String cisloUctuString = veta75.substring(19, 35);
						String cisloUctuStringSpravne="";
						if(ucet.getBanka().getKod().equals("6800")){
							//u banky 6800 jsou číslice účtu přeházené, předčíslí je na pozicích 10 až 15
							cisloUctuStringSpravne+=cisloUctuString.charAt(10);
							cisloUctuStringSpravne+=cisloUctuString.charAt(11);
							cisloUctuStringSpravne+=cisloUctuString.charAt(12);
							cisloUctuStringSpravne+=cisloUctuString.charAt(13);
							cisloUctuStringSpravne+=cisloUctuString.charAt(14);
							cisloUctuStringSpravne+=cisloUctuString.charAt(15);
							cisloUctuStringSpravne+=cisloUctuString.charAt(4);
							cisloUctuStringSpravne+=cisloUctuString.charAt(5);
							cisloUctuStringSpravne+=cisloUctuString.charAt(6);
							cisloUctuStringSpravne+=cisloUctuString.charAt(7);
							cisloUctuStringSpravne+=cisloUctuString.charAt(8);
							cisloUctuStringSpravne+=cisloUctuString.charAt(3);
							cisloUctuStringSpravne+=cisloUctuString.charAt(9);
							cisloUctuStringSpravne+=cisloUctuString.charAt(1);
							cisloUctuStringSpravne+=cisloUctuString.charAt(2);
							cisloUctuStringSpravne+=cisloUctuString.charAt(0);
						}
						else{
							cisloUctuStringSpravne=cisloUctuString;
						}
						int predcisli = Integer.valueOf(cisloUctuStringSpravne.substring(0, 6));
						//číslo účtu má až 10 číslic, nevejde se do int
						String cisloProtiuctu         = String.valueOf(Long.parseLong(cisloUctuStringSpravne.substring(6,16)));
						if(predcisli!=0){
							cisloProtiuctu=predcisli+"-"+cisloProtiuctu;
						}
						String kodBanky               = veta75.substring(73,77);
						int kodUctovani=Integer.parseInt(veta75.substring(60,61));
						String storno="";
						if(kodUctovani==4){
							storno="storno debet";
						}
						else if(kodUctovani==5){
							storno="storno kredit";
						}
						BigDecimal castka            = Utils.formatujBigDecimal(veta75.substring(48,58)+"."+veta75.substring(58,60), 15, 2);
						BigDecimal originalniCastka  =null;
						if(kodUctovani==1 || kodUctovani==5){
							castka=castka.negate();	//na výdaje v databázi chci mít záporné částky
						}
						String oznaceni              = veta75.substring(35,48).trim();
						long varSymb;
						if(veta75.substring(61,71).trim().equals("")) varSymb=0;
						else varSymb        = Long.parseLong(veta75.substring(61,71));
						long varSymb2               = 0;//GPC druhý variabilní symbol nemá
						int konstSymb;
						if(veta75.substring(77,81).trim().equals("")) konstSymb =0;
						else konstSymb       = Integer.parseInt(veta75.substring(77,81));
						long specSymb;
						if(veta75.substring(81,91).trim().equals("")) specSymb = 0;
						else specSymb       = Long.parseLong(veta75.substring(81,91));
						//pokud je datum zaúčtování nulové, použije se datum splatnosti
						Date datumSplatnosti         = formatDataGPC.parse(veta75.substring(122,128));//datum splatnosti
						Date datumZauctovani;
						if(veta75.substring(91,97).equals("000000")) datumZauctovani=datumSplatnosti;
						else datumZauctovani         = formatDataGPC.parse(veta75.substring(91,97));//datum zaúčtování
						String poznamka               = veta75.substring(97,117).trim();	//zde může být krátký popis (např. ODCHOZÍ PLATBA DO JINÉ BANKY nebo POPLATEK...)
						String poznamka2= "";	//není pozice
						
						String systemovyPopis="";	//systémový popis podle zkrácené poznámky
						String nazevProtiuctu="";	//GPC název protiúčtu nemá
						if(poznamka.equals("ODCHOZÍ PLATBA DO JI"))				{	systemovyPopis="ODCHOZÍ PLATBA DO JINÉ BANKY";	poznamka="";}
						else if(poznamka.equals("PŘÍCHOZÍ PLATBA Z JI"))			{	systemovyPopis="PŘÍCHOZÍ PLATBA Z JINÉ BANKY";	poznamka="";}
						else if(poznamka.equals("PŘIPSÁNÍ ÚROKŮ"))					{	systemovyPopis="PŘIPSÁNÍ ÚROKŮ";				poznamka="";}
						else if(poznamka.equals("POPLATEK-PŘEVOD DO J"))			{	systemovyPopis="POPLATEK-PŘEVOD DO JINÉ BANKY";	poznamka="";}
						else if(poznamka.equals("POPLATEK ZA PLATBU D"))			{	systemovyPopis="POPLATEK ZA PLATBU DO JINÉ BANKY";poznamka="";}
						else if(poznamka.equals("POPLATEK ZA TRVALÝ P"))			{	systemovyPopis="POPLATEK ZA TRVALÝ PLATEBNÍ PŘÍKAZ"; poznamka="";}
						else if(poznamka.equals("VRÁCENÍ POPLATKU ZA"))			{	systemovyPopis="VRÁCENÍ POPLATKU ZA ZRUŠENÝ PŘEVOD"; poznamka="";}

						String zpravaAv = "";		//zpráva pro příjemce ze záznamů 076, 078 a 079
						if(obsah.size() > 0 && obsah.get(0).length() > 0 && obsah.get(0).startsWith("076")){
							String avPole1 = obsah.remove(0);
							zpravaAv=avPole1.substring(35).trim();
						}
						if(obsah.size() > 0 && obsah.get(0).length() > 0 && obsah.get(0).startsWith("078")){
							String avPole2 = obsah.remove(0);
							if(zpravaAv.length()>0){
								zpravaAv += ", "+avPole2.substring(3).trim();
							}
							else{
								zpravaAv = avPole2.substring(3).trim();
							}
						}
						//může zde být ještě 079 AV
						if(obsah.size() > 0 && obsah.get(0).length() > 0 && obsah.get(0).startsWith("079")){
							String avPole3 = obsah.remove(0);
							if(zpravaAv.length()>0){
								zpravaAv += ", "+avPole3.substring(3).trim();
							}
							else{
								zpravaAv = avPole3.substring(3).trim();
							}
						}
			
						transakce.setCisloProtiuctu(cisloProtiuctu);
						transakce.setKodBanky(kodBanky);
						transakce.setNazevProtiuctu(nazevProtiuctu);

						transakce.setCastka(castka);
						transakce.setOriginalniCastka(originalniCastka);
						transakce.setKodMeny(kodMeny);
						transakce.setKodMenyProtiuctu(kodMeny);

						transakce.setVarSymb(varSymb);
						transakce.setVarSymb2(varSymb2);
						transakce.setKonstSymb(konstSymb);
						transakce.setSpecSymb(specSymb);

						transakce.setDatumSplatnosti(datumSplatnosti);
						transakce.setDatumZauctovani(datumZauctovani);

						transakce.setPoznamka(poznamka);
						transakce.setPoznamka2(poznamka2);
						transakce.setZpravaAv(zpravaAv);
						transakce.setSystemovyPopis(systemovyPopis);
						transakce.setStorno(storno);
						transakce.setOznaceni(oznaceni);
						
						transakce.setVypis(vypis);
						seznamTransakci.add(transakce);
					}
					
					vypis.setTransakceList(seznamTransakci);
					
					for (Transakce t : seznamTransakci) {
						if(t.getDatumSplatnosti() != null){
							if(datumZacatek == null){
								datumZacatek = t.getDatumSplatnosti();
							}
							else if(t.getDatumSplatnosti().before(datumZacatek)){
								datumZacatek = t.getDatumSplatnosti();
							}
							if(datumKonec == null){
								datumKonec = t.getDatumSplatnosti();
							}
							else if(t.getDatumSplatnosti().after(datumKonec)){
								datumKonec = t.getDatumSplatnosti();
							}	
						}
				
						if(t.getDatumZauctovani() != null){
							if(datumZacatek == null){
								datumZacatek = t.getDatumZauctovani();
							}
							else if(t.getDatumZauctovani().before(datumZacatek)){
								datumZacatek = t.getDatumZauctovani();
							}
							if(datumKonec == null){
								datumKonec = t.getDatumZauctovani();
							}
							else if(t.getDatumZauctovani().after(datumKonec)){
								datumKonec = t.getDatumZauctovani();
							}
						}
					}
					if(datumZacatek == null){
						datumZacatek = new Date();
						datumKonec = datumZacatek;
					}
					vypis.setDatumZacatek( datumZacatek );
					vypis.setDatumKonec( datumKonec );
						
					privalin.add(vypis);
			
					//zjistím, jestli už tyto transakce byly naimportovány
					boolean naimportovano = false;
					List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
					if(!naimportovanePrivalin.isEmpty()) naimportovano = true;
					if(naimportovano){
						Object[] options = {" Naimportovat ", "Přeskočit"};
						// Closing the dialog counts as "Přeskočit": the statement is skipped and
						// noted in the report.
						switch (JOptionPane.showOptionDialog(null, "Soubor "+soubor.getPath()+"\n nebo jeho část už byla pravděpodobně dříve naimportována.\nChcete ho celý resp. danou část nyní naimportovat znovu nebo přeskočit?",
								"Naimportovat nebo přeskočit soubor nebo jeho část?",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null, options,
								options[1])) {
								case 0:
									naimportovano = false;
									break;
								case JOptionPane.CLOSED_OPTION:
								case 1: {
									naimportovano = true;
									nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebo jeho část nebyla naimportována, protože už mohla být naimportována dříve.\n");
									}
									break;
						}
					}
					if(!naimportovano){
						Vypis.pridejPrivalin(privalin);
						pocetVypisu++;
						pocetTransakci += vypis.getTransakceList().size();
					}
				}
			} catch (IOException ex) {
				Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
				nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
			} catch (IndexOutOfBoundsException ex) {
				Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
				nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
			} catch (NumberFormatException ex) {
				Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
				nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
			} catch (ParseException ex) {
				Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
				nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.\n");
			} catch (PersistenceException ex) {
				Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
				nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
			}
		}
		String[] zprava = new String[3];
		zprava[0]=String.valueOf(pocetVypisu);
		zprava[1]=String.valueOf(pocetTransakci);
		zprava[2]=nezpracovaneSoubory.toString();
		return zprava;
	}

    /**
     * Naimportuje privalin v universalnim formatu ze zadanych souboru
     * @param soubory seznam cest k souborum oddeleny znakem noveho radku
     * @param ucet ucet, ke kteremu se privalin prirazuji
     * @return pocet importovanych vypisu a transakci a neimportovane soubory
     */
    public static String[] parsujUniversalniFormat(String soubory, Ucet ucet){
        SimpleDateFormat formatDataUniversalni = new SimpleDateFormat ("dd.MM.yyyy");
        List<File> files = Import.rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        for(File soubor: files){
            try {
                //otevreni CSV souboru v zadanem kodovani
                List<String> obsah;
                obsah = Utils.nactiSoubor(soubor, "windows-1250");
                String oddelovac = ";";
                //hlavicka souboru
                String hlavicka = obsah.remove(0);
                if(!hlavicka.equals("poradoveCislo;datumZacatek;datumKonec;pocatecniZustatek")){
                    throw new IndexOutOfBoundsException();
                }
                //pokud je vse ok, vytvori se novy vypis a prida do listu vypisu
                List<Vypis> privalin = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                //hlavicka vypisu, prevest data
                String radek[] = parseRadekCSV(obsah.remove(0),oddelovac);
                if(radek[0].length()>0)vypis.setPoradoveCislo(Integer.parseInt(radek[0]));
                Date datumZacatek = formatDataUniversalni.parse(radek[1]);
                Date datumKonec = formatDataUniversalni.parse(radek[2]);
                BigDecimal pocatecniZustatek = Utils.formatujBigDecimal(radek[3],15,2);
                BigDecimal debet = new BigDecimal("0.00");
                BigDecimal kredit = new BigDecimal("0.00");
                BigDecimal konecnyZustatek = null;
                if(!obsah.remove(0).equals("")){//prazdny radek
                    throw new IndexOutOfBoundsException();
                }
                if(!obsah.remove(0).equals("cisloProtiuctu;kodBanky;nazevProtiuctu;castka;kodMeny;originalniCastka;kodMenyProtiuctu;varSymb;varSymb2;konstSymb;specSymb;datumSplatnosti;datumZauctovani;poznamka;poznamka2;zpravaAv;systemovyPopis;storno;oznaceni")){
                    throw new IndexOutOfBoundsException();
                }
                List<Transakce> seznamTransakci = new ArrayList();
                while(obsah.size() > 0 && obsah.get(0).length() > 0){//dokud zbyva radek
                    //prevest na transakci
                    //vytvori transakci
                    Transakce transakce = new Transakce();
                    radek = parseRadekCSV(obsah.remove(0),oddelovac);
                    if(radek.length < 17){ // neni dost polozek
                        throw new IndexOutOfBoundsException();
                    }
                    String cisloProtiuctu = radek[0];
                    if(cisloProtiuctu.startsWith("0-")){//odstrani predcisli "0-"
                        cisloProtiuctu = cisloProtiuctu.substring(2);
                    }
                    cisloProtiuctu = cisloProtiuctu.length()<=20 ? cisloProtiuctu : cisloProtiuctu.substring(0,20);
                    String kodBanky = radek[1].length()<=4 ? radek[1] : radek[1].substring(radek[1].length() - 4);//bere posledni 4 znaky kodu banky
                    String nazevProtiuctu = radek[2].substring(0,radek[2].length()<=50 ? radek[2].length() : 50);
                    BigDecimal castka = Utils.formatujBigDecimal(radek[3].replace(" ", ""),15,2);
                    String kodMeny = radek[4].substring(0,radek[4].length()<=3 ? radek[4].length() : 3);
                    BigDecimal originalniCastka = null;
                    if(radek[5].length() > 0){
                        originalniCastka = Utils.formatujBigDecimal(radek[5].replace(" ", ""),15,2);
                    }
                    String kodMenyProtiuctu = radek[6].substring(0,radek[6].length()<=3 ? radek[6].length() : 3);
                    long varSymb2 = 0;
                    if(radek[8].length() > 0 ){
                        varSymb2 = Long.parseLong(radek[8]);
                    }
                    //pokud ma jen jeden symb, ten pak je varSymb
                    long varSymb = 0;
                    if(radek[7].length() > 0){
                        varSymb = Long.parseLong(radek[7]);
                        if(varSymb2 == 0){
                            varSymb2 = varSymb;
                        }
                    }
                    int konstSymb = 0;
                    if(radek[9].length() > 0 ){
                        konstSymb = Integer.parseInt(radek[9]);
                    }
                    long specSymb = 0;
                    if(radek[10].length() > 0 ){
                        specSymb = Long.parseLong(radek[10]);
                    }
                    Date datumSplatnosti = null;
                    if(radek[11].length() > 0){
                        datumSplatnosti = formatDataUniversalni.parse(radek[11]);
                    }
                    Date datumZauctovani = null;
                    if(radek[12].length() > 0){
                        datumZauctovani = formatDataUniversalni.parse(radek[12]);
                    }
                    String poznamka = radek[13].substring(0,radek[13].length()<=100 ? radek[13].length() : 100);
                    String poznamka2 = radek[14].substring(0,radek[14].length()<=100 ? radek[14].length() : 100);
                    String zpravaAv = radek[15].substring(0,radek[15].length()<=200 ? radek[15].length() : 200);
                    String systemovyPopis = radek[16].substring(0,radek[16].length()<=100 ? radek[16].length() : 100);
                    String storno = "";
                    String oznaceni = "";
                    if(radek.length >= 18){
                        storno = radek[17].substring(0,radek[17].length()<=20 ? radek[17].length() : 20);
                    }
                    if(radek.length >= 19){
                        oznaceni = radek[18].substring(0,radek[18].length()<=35 ? radek[18].length() : 35);
                    }
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);
                    transakce.setCastka(castka);
                    transakce.setOriginalniCastka(originalniCastka);
                    transakce.setKodMeny(kodMeny);
                    transakce.setKodMenyProtiuctu(kodMenyProtiuctu);
                    transakce.setVarSymb(varSymb);
                    transakce.setVarSymb2(varSymb2);
                    transakce.setKonstSymb(konstSymb);
                    transakce.setSpecSymb(specSymb);
                    transakce.setDatumSplatnosti(datumSplatnosti);
                    transakce.setDatumZauctovani(datumZauctovani);
                    transakce.setPoznamka(poznamka);
                    transakce.setPoznamka2(poznamka2);
                    transakce.setZpravaAv(zpravaAv);
                    transakce.setSystemovyPopis(systemovyPopis);
                    transakce.setStorno(storno);
                    transakce.setOznaceni(oznaceni);
                    transakce.setVypis(vypis);
                    seznamTransakci.add(transakce);
                }
                vypis.setTransakceList(seznamTransakci);// priradi list transakci
                //projede a secte transakce do debetu a kreditu
                for(Transakce t: seznamTransakci){
                    if(t.getCastka().compareTo(BigDecimal.ZERO) < 0){//debet
                        debet = debet.add(t.getCastka());
                    }else{
                        kredit = kredit.add(t.getCastka());
                    }
                }
                //vypocte konecny zustatek
                konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                //vlozi hlavicku vypisu
                vypis.setDatumZacatek(datumZacatek);
                vypis.setDatumKonec(datumKonec);
                vypis.setDebet(debet);
                vypis.setKredit(kredit);
                vypis.setPocatecniZustatek(pocatecniZustatek);
                vypis.setKonecnyZustatek(konecnyZustatek);
                //prida do listu vypisu
                privalin.add(vypis);
                boolean naimportovano = false;
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                if(!naimportovanePrivalin.isEmpty()){
                    naimportovano = true;
                }
                if(naimportovano){
                    //dotaz uzivatele, jestli chce soubor importovat nebo preskocit
                    Object[] options = {" Naimportovat ",
                                        "Přeskočit"};
                    switch(JOptionPane.showOptionDialog(null,
                        "Soubor " + soubor.getPath() + "\n"
                        + "už byl pravděpodobně dříve naimportován.\n"
                        + "Chcete ho nyní naimportovat nebo přeskočit?",
                        "Naimportovat nebo přeskočit soubor?",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[1])){
                        // Closing the dialog counts as "Přeskočit": the file is skipped and noted
                        // in the report.
                        case JOptionPane.YES_OPTION://znova
                            naimportovano = false;
                            break;
                        case JOptionPane.CLOSED_OPTION:
                        case JOptionPane.NO_OPTION://preskocit
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nebyl naimportován, protože už mohl být naimportován dříve.").append('\n');
                            break;
                    }
                }
                if(!naimportovano){
                    //vlozeni vypisu s transakcemi
                    Vypis.pridejPrivalin(privalin);
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby čtení souboru.").append('\n');
            } catch (IndexOutOfBoundsException ex){
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.").append('\n');
            } catch (NumberFormatException ex){
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.").append('\n');
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru " + soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu neplatného formátu.").append('\n');
            } catch (PersistenceException ex){
                Log.loguj(Level.WARNING,Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru " + soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath()).append(" nemohl být naimportován z důvodu chyby při spojení s databází.").append('\n');
            }
        }
        String zprava[] = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }
    
    /**
     * Vstupni soubory jsou odděleny novým řádkem v jednom stringu. Funkce je rozseka na jednotlive soubory
     * @param soubory cesty k souborum oddelene znakem noveho radku
     * @return seznam objektu File
     */
    public static List<File> rozsekejNaSoubory(String soubory){
        List<File> files = new ArrayList();
        while(soubory.length() != 0){
            String soubor;
            if(soubory.indexOf("\n") != -1){
                //do enteru
                soubor = soubory.substring(0,soubory.indexOf("\n"));
                //rozseka co je za enterem
                soubory = soubory.substring(soubory.indexOf("\n")+1);
            }else{
                //za enterem uz nic neni
                soubor = soubory;
                soubory = "";//konci
                
            }
            files.add(new File(soubor));
        }
        return files;
    }

    public static String[] parseRadekCSV(String radek, String oddelovac)
            throws IndexOutOfBoundsException {
        //pokud je v textu 2x uvozovky, smaze je
        radek = radek.replace("\"\"", "");
        List<String> polozky = new ArrayList<>();
        //dokud neprojde cely radek, uklada polozky do listu
        boolean konec = false;
        while(!konec){
            String polozka;
            if(radek.startsWith("\"")){ //pokud radek zacina uvozovkou, ulozi co je mezi 2x uvozovkou
                int indexDruhychUvozovek = radek.indexOf('\"',1);
                if(indexDruhychUvozovek == -1){
                    throw new IndexOutOfBoundsException("Nenalezeny ukončující uvozovky položky!");
                }
                polozka = radek.substring(1,indexDruhychUvozovek); //ulozi co je mezi 2x uvozovkou
                radek = radek.substring(indexDruhychUvozovek+1); // smaze vse az po ukoncujici uvozovku
                if(radek.length()>0){
                    radek = radek.substring(1); //smaze oddelovac
                }else{
                    konec = true; //vse probehlo OK
                }
            }else if(radek.startsWith(oddelovac)){ //pokud je na zacatku oddelovac, polozka je prazdna
                polozka = "";
                radek = radek.substring(1); //odstrani oddelovac
            }else{
                int indexOddelovace = radek.indexOf(oddelovac);
                if(indexOddelovace != -1){ //pokud nalezl oddelovac, ulozi polozku
                    polozka = radek.substring(0, indexOddelovace); //ulozi polozku
                    radek = radek.substring(indexOddelovace+1);//smaze co ulozil
                }else{
                    polozka = radek;// ulozi zbytek - posledni polozku
                    radek = ""; // smaze radek
                    konec = true; //vse probehlo OK
               }
            }
            polozky.add(polozka.trim());
        }
        return polozky.toArray(new String[0]);
    }
}
