package privalin;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.persistence.PersistenceException;
import javax.swing.JOptionPane;

import privalin.uzivatel.Transakce;
import privalin.uzivatel.Ucet;
import privalin.uzivatel.Vypis;

/**
 * Static import routines for bank statement files. Each method takes a string of file names and
 * the target account, and returns a three-item summary array.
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
        // A new formatter is made on every call because SimpleDateFormat keeps mutable state.
        SimpleDateFormat formatDataKB = new SimpleDateFormat("yyyyMMdd");
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        //pro každý soubor uložíme výpis s transakcemi, pokud je ve správném formátu
        for (File soubor : files) {
            // Each file is handled in its own try block, so a failure in one file is logged and
            // reported but the remaining files are still imported.
            try {
                //načteme soubor do seznamu řádek
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                //odstraníme hlavičku ze souboru a zkontrolujeme, že to je výpis z účtu vedeného u KB
                String hlavicka = obsah.remove(0);
                // IndexOutOfBoundsException doubles as the "invalid format" signal. It is caught
                // below together with the ones thrown by get(0) and substring when the data runs
                // short.
                if (!hlavicka.startsWith("HOBEST")) {
                    //vyvoláme výjimku, soubor není ve správném formátu
                    throw new IndexOutOfBoundsException();
                }
                // A file may hold several statements. They are all collected first and stored
                // together only after the closing line has been checked.
                List<Vypis> privalin = new ArrayList<>();
                //dokud je na začátku řádky 51, je to výpis
                while (obsah.get(0).startsWith("51")) {
                    // The loops call obsah.get(0) without a size check. A file that ends before
                    // the closing line throws IndexOutOfBoundsException and is rejected whole.
                    Vypis vypis = new Vypis();
                    vypis.setUcet(ucet);
                    //odstraníme tuto řádku ze seznamu
                    String veta51 = obsah.remove(0);
                    //oštípeme údaje
                    Date datumUctovani = formatDataKB.parse(veta51.substring(18, 26)); //datum účtování 8
                    // Fixed-width record. The offsets must match the layout exactly, and a line
                    // shorter than the last offset read throws StringIndexOutOfBoundsException,
                    // which is treated as a format error.
                    int cisloVypisu = Integer.parseInt(veta51.substring(26, 29)); //IDEXP 3
                    // The one-character sign field is put in front of 13 integer digits, a dot and
                    // 2 decimal digits. For example, digits "0000000012345" and "67" give
                    // "0000000012345.67" after the sign, which is 12345.67.
                    BigDecimal pocatecniZustatek = Utils.formatujBigDecimal(veta51.substring(57, 58) + veta51.substring(42, 55) +
                            "." + veta51.substring(55, 57), 15, 2); //IDEXP + ZUC 15
                    BigDecimal konecnyZustatek = Utils.formatujBigDecimal(veta51.substring(73, 74) + veta51.substring(58, 71) +
                            "." + veta51.substring(71, 73), 15, 2); //IDEXP + ZUS 15
                    BigDecimal debet = Utils.formatujBigDecimal(veta51.substring(89, 90) + veta51.substring(74, 87) +
                            "." + veta51.substring(87, 89), 15, 2); //IDEXP + DEB 15
                    // Debit is always stored negative, so a debit amount read as 150.00 is kept as
                    // -150.00.
                    debet = debet.negate(); //účetně je to negativní
                    BigDecimal kredit = Utils.formatujBigDecimal(veta51.substring(105, 106) + veta51.substring(90, 103) +
                            "." + veta51.substring(103, 105), 15, 2); // IDEXP + KRED 15
                    //vypln výpis
                    vypis.setPoradoveCislo(cisloVypisu);
                    // This record carries a single date, so the statement starts and ends on the
                    // same day.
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
                            obsah.remove(0);
                        } else {
                            Transakce transakce = new Transakce();
                            //ošetříme hlavičku transakce, začíná 52
                            String veta52 = obsah.remove(0);
                            //oštípeme údaje
                            int predcisli = Integer.valueOf(veta52.substring(23, 29));
                            // Parsing as long drops the leading zeros of the account number, so
                            // "0000123456" becomes "123456".
                            String cisloProtiuctu = String.valueOf(Long.parseLong(veta52.substring(29, 39))); //CZC 10
                            // A prefix of 0 is left out. A prefix of 19 gives "19-123456".
                            if (predcisli != 0) {
                                cisloProtiuctu = predcisli+"-"+cisloProtiuctu;
                            }
                            String kodBanky = veta52.substring(42, 46);
                            // The posting code is one digit. Codes 2 and 3 mark a reversal, and
                            // codes 0 and 3 make the amounts negative below.
                            int kodUctovani = Integer.parseInt(veta52.substring(46, 47)); //KZ 1
                            String storno = "";
                            //zjištění, jestli je transakce storno
                            if (kodUctovani == 2) {
                                storno = "storno debet";
                            } else if (kodUctovani == 3) {
                                storno = "storno kredit";
                            }
                            String kodMeny = veta52.substring(47, 50);
                            BigDecimal castka = Utils.formatujBigDecimal(veta52.substring(50, 63) +  "." +
                                    veta52.substring(63, 65), 15, 2); //PEN + HAL 15
                            //negativní je debet(0) a storno kreditu(3)
                            String kodMenyProtiuctu = veta52.substring(65, 68);
                            BigDecimal originalniCastka = Utils.formatujBigDecimal(veta52.substring(68, 81) + "." +
                                    veta52.substring(81, 83), 15, 2); //PENO + HALO 15
                            // Codes 0 and 3 are outgoing, so both the amount and the
                            // original-currency amount change sign together.
                            if (kodUctovani == 0 || kodUctovani == 3) {
                                castka = castka.negate();
                                originalniCastka = originalniCastka.negate();
                            }
                            // Description fields are trimmed of the padding spaces of the
                            // fixed-width layout.
                            String oznaceni = veta52.substring(86, 117).trim();
                            // Numeric symbol fields must be digits only. Blanks throw
                            // NumberFormatException and reject the whole file.
                            long varSymb = Long.parseLong(veta52.substring(117, 127)); // VS 10
                            long varSymb2 = Long.parseLong(veta52.substring(127, 137)); //SS 10
                            int konstSymb = Integer.parseInt(veta52.substring(141, 147)); //KS 6
                            long specSymb = Long.parseLong(veta52.substring(147, 157)); //OS 10
                            Date datumZauctovani = formatDataKB.parse(veta52.substring(175, 183)); //DAP 8
                            Date datumSplatnosti = formatDataKB.parse(veta52.substring(191, 199)); //DAE 8
                            String poznamka = veta52.substring(209, 239).trim();
                            String poznamka2 = veta52.substring(239, 269).trim();
                            String zpravaAv = veta52.substring(269, 409).trim();
                            String systemovyPopis = veta52.substring(409, 439).trim();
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
                            transakce.setVypis(vypis);
                            //přidáme ji do seznamu transakcí
                            seznamTransakci.add(transakce);
                        }
                    }
                    // The statement object stays in memory until every statement in the file has
                    // been parsed successfully.
                    vypis.setTransakceList(seznamTransakci);
                    //uložím tento výpis a připavím načítání dalšího
                    privalin.add(vypis);
                }
                //pokud řádka neobsahuje na začátku TO, výpis není ve správném formátu
                String paticka = obsah.remove(0);
                // The closing line is checked before anything is written, so a malformed file
                // leaves the database unchanged.
                if (!paticka.startsWith("TO")) {
                    //vyvoláme výjimku, soubor není ve správném formátu
                    throw new IndexOutOfBoundsException();
                }

                // If even one statement in the file matches an existing one by date and account,
                // the whole file is treated as probably imported.
                boolean naimportovano = false;

                for (Vypis vypis : privalin) {
                    List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);
                    if (!naimportovanePrivalin.isEmpty()) {
                        naimportovano = true;
                        break;
                    }
                }
                if (naimportovano) {
                    Object[] options = {" Naimportovat ", "Přeskočit"};
                    // "Přeskočit" is the default button, so pressing Enter skips the file.
                    int result = JOptionPane.showOptionDialog(null, "Soubor "+soubor.getPath()
                                    +" už byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?",
                            "Naimportovat nebo přeskočit soubor?",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1]);

                    // Closing the dialog returns neither option. The default branch then leaves
                    // the file skipped, and no note is added to the report.
                    switch (result) {
                        case JOptionPane.YES_OPTION:
                            naimportovano = false;
                            break;
                        case JOptionPane.NO_OPTION:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                                    .append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                        default:
                            break;
                    }
                }

                // Counts grow only after pridejPrivalin returns. If it throws PersistenceException,
                // this file adds nothing to the totals.
                if (!naimportovano) {
                    //uložím zpracované výpisy a jejich transakce do databáze
                    Vypis.pridejPrivalin(privalin);
                    pocetVypisu += privalin.size();
                    for(Vypis vypis : privalin) {
                        pocetTransakci += vypis.getTransakceList().size();
                    }
                }
            } catch (IOException ex) {
                // Read errors are logged with the exception message. The format errors below log a
                // fixed text instead.
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch(NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        //připravíme zprávu o importu
        String[] zprava = new String[3];
        // Counts are returned as strings so they fit in the same array as the report text.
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
        // The CSV export uses day.month.year dates, for example 05.03.2020.
        SimpleDateFormat formatDataKB = new SimpleDateFormat("dd.MM.yyyy");
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        int pocetVypisu = 0;
        int pocetTransakci = 0;
        String[] radek;
        for (File soubor : files) {
            try {
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                List<Vypis> privalin = new ArrayList<>();
                // A CSV file holds exactly one statement.
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                //#Hlavička
                if (!obsah.get(0).startsWith("\"MojeBanka, export transakční historie\"")) {
                    throw new IndexOutOfBoundsException();
                }
                //najdeme číslo účtu a kód měny
                while (!obsah.get(0).startsWith("\"Číslo účtu\"")) {
                    obsah.remove(0);
                }
                radek = parseRadekCSV(obsah.remove(0), ";");
                //na konci čísla účtu je jeho kód měny
                String kodMeny = radek[1].substring(radek[1].length()-3); //formát 123456789/0800 CZK
                //#Výpis za období
                while (!obsah.get(0).startsWith("\"Výpis za\u00a0období\"")) {
                    obsah.remove(0);
                }
                //načteme datum začátku výpisu
                radek = parseRadekCSV(obsah.remove(0), ";");
                Date datumZacatek = formatDataKB.parse(radek[1]); //formát DD.MM.YYYY
                //datum konce výpisu
                radek = parseRadekCSV(obsah.remove(0), ";");
                Date datumKonec = formatDataKB.parse(radek[1]); //formát DD.MM.YYYY
                //číslo výpisu
                radek = parseRadekCSV(obsah.remove(0), ";");
                // An empty number field leaves the statement number null instead of failing.
                Integer cisloVypisu = null; //číslo výpisu může chybět
                if (!radek[1].equals("")) {
                    cisloVypisu = Integer.parseInt(radek[1]);
                }
                //#Počáteční zůstatek
                while (!obsah.get(0).startsWith("\"Počáteční zůstatek\"")) {
                    obsah.remove(0);
                }
                //počáteční zůstatek
                radek = parseRadekCSV(obsah.remove(0), ";");
                // The thousands separator space is removed and the decimal comma becomes a dot.
                // For example, "1 234,56" becomes "1234.56". Only ordinary spaces are removed.
                BigDecimal pocatecniZustatek = Utils.formatujBigDecimal(radek[1].replace(",", ".")
                        .replace(" ", ""), 15 ,2); //formát desetinné číslo s čárkou a mezerou 1 234,56
                //debet
                radek = parseRadekCSV(obsah.remove(0), ";");
                BigDecimal debet = Utils.formatujBigDecimal(radek[1].replace(",", ".")
                        .replace(" ", ""), 15, 2); //formát desetinné číslo s čárkou a mezerou 1 234,56
                // The debit is negated as in the fixed-width import, so statements from both
                // formats keep the same sign convention.
                debet = debet.negate(); //debet ukládáme jako záporný
                //kredit
                radek = parseRadekCSV(obsah.remove(0), ";");
                BigDecimal kredit = Utils.formatujBigDecimal(radek[1].replace(",", ".")
                        .replace(" ", ""), 15 ,2); //formát desetinné číslo s čárkou a mezerou 1 234,56
                //konecný zůstatek
                radek = parseRadekCSV(obsah.remove(0), ";");
                BigDecimal konecnyZustatek = Utils.formatujBigDecimal(radek[1].replace(",", ".")
                        .replace(" ", ""), 15 ,2); //formát desetinné číslo s čárkou a mezerou 1 234,56
                //uložíme údaje do objektu výpis
                vypis.setPoradoveCislo(cisloVypisu);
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
                radek = parseRadekCSV(hlavicka, ";");

                //zkontroluj, zda tato hlavička je hlavička sloupců transakcí
                if (!hlavicka.startsWith("\"Datum splatnosti\"") || radek.length < 16) {
                    throw new IndexOutOfBoundsException();
                }
                List<Transakce> seznamTransakci = new ArrayList<>();
                // Transactions end at the first empty line or at the end of the file.
                while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                    Transakce transakce = new Transakce();
                    String[] radekTransakce = parseRadekCSV(obsah.remove(0), ";");

                    Date datumSplatnosti = null;
                    // Empty date cells leave the date null.
                    if (radekTransakce[0].length() > 0) {
                        datumSplatnosti = formatDataKB.parse(radekTransakce[0].trim()); //formát DD.MM.YYYY
                    }

                    Date datumZauctovani = null;
                    if (radekTransakce[1].length() > 0) {
                        datumZauctovani = formatDataKB.parse(radekTransakce[1].trim()); //formát DD.MM.YYYY
                    }


                    String cisloProtiuctu = "";
                    String kodBanky = "";

                    //formát cisla protiúctu 0-000000000/1234
                    String tmpCisloUctu = radekTransakce[2].trim();
                    // The account field has the form "number/bank". The last four characters are
                    // the bank code, and the character before them is the slash, which is cut off.
                    // For example, "19-123456/0100" gives the bank code "0100" and the number
                    // "19-123456". Values of five characters or fewer leave both empty.
                    if (tmpCisloUctu.length() > 5) {
                        int indexKoduBanky = tmpCisloUctu.length()-4;
                        kodBanky = tmpCisloUctu.substring(indexKoduBanky, indexKoduBanky+4);
                        cisloProtiuctu = tmpCisloUctu.substring(0, indexKoduBanky-1).trim();
                    }

                    // Text fields are cut to fixed maximum lengths: 50 here, 35 for the label, 100
                    // for the descriptions and notes, and 200 for the message. The label is not
                    // trimmed.
                    String nazevProtiuctu = radekTransakce[3].substring(0, radekTransakce[3].length()<50?radekTransakce[3].length():50).trim();
                    // The sign of the amount is taken from the file as it is. Nothing is negated
                    // here.
                    BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[4].replace(",", ".")
                            .replace(" ", "") //formát desetinné číslo s čárkou a mezerou 1 234,56
                            , 15, 2);
                    // Symbols default to 0 when their cells are empty. The second variable symbol
                    // has no column and always stays 0.
                    long varSymb = 0;
                    long varSymb2 = 0;
                    int konstSymb = 0;
                    long specSymb = 0;

                    if (radekTransakce[5].trim().length() > 0) {
                        varSymb = Long.parseLong(radekTransakce[5].trim());
                    }
                    if (radekTransakce[6].trim().length() > 0) {
                        konstSymb = Integer.parseInt(radekTransakce[6].trim());
                    }
                    if (radekTransakce[7].trim().length() > 0) {
                        specSymb = Long.parseLong(radekTransakce[7].trim());
                    }

                    String oznaceni = radekTransakce[8].substring(0, (radekTransakce[8].length() <= 35? radekTransakce[8].length() : 35));
                    String systemovyPopis = radekTransakce[9].substring(0, (radekTransakce[9].length() < 100 ? radekTransakce[9].length() : 100)).trim();
                    String poznamka = radekTransakce[10].substring(0, (radekTransakce[10].length() < 100 ? radekTransakce[10].length() : 100)).trim();
                    String poznamka2 = radekTransakce[11].substring(0, (radekTransakce[11].length() < 100 ? radekTransakce[11].length() : 100)).trim();
                    // Columns 12 to 15 are joined with ", " and any empty ones are left out. For
                    // example, "A", "", "B" and "" give "A, B".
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
                    zpravaAv = zpravaAv.substring(0, (zpravaAv.length() < 200 ? zpravaAv.length() : 200)).trim();
                    // The CSV rows carry no reversal flag, so this is always empty.
                    String storno = "";

                    //zapiš data do Transakce
                    transakce.setCisloProtiuctu(cisloProtiuctu);
                    transakce.setKodBanky(kodBanky);
                    transakce.setNazevProtiuctu(nazevProtiuctu);
                    //kod meny je uložen výše, pro účet
                    transakce.setCastka(castka);
                    transakce.setKodMeny(kodMeny);
                    // The export has a single amount in the account currency, so the original
                    // amount and its currency repeat the account values.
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
                    transakce.setVypis(vypis);

                    //přidej transakci k seznamu transakcí
                    seznamTransakci.add(transakce);
                }
                vypis.setTransakceList(seznamTransakci);
                privalin.add(vypis);
                boolean naimportovano = false;

                // A single statement is checked, using its date and account.
                List<Vypis> naimportovanePrivalin = Vypis.findVypisByDatumAndUcet(vypis);

                if (!naimportovanePrivalin.isEmpty()) {
                    naimportovano = true;
                }

                if (naimportovano) {
                    Object[] options = {" Naimportovat ", "Přeskočit"};
                    int result = JOptionPane.showOptionDialog(null, "Soubor "+soubor.getPath()+"\nuž byl pravděpodobně dříve naimportován.\nChcete ho nyní naimportovat nebo přeskočit?",
                            "Naimportovat nebo přeskočit soubor?",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1]);

                    switch (result) {
                        case JOptionPane.YES_OPTION:
                            naimportovano = false;
                            break;
                        case JOptionPane.NO_OPTION:
                            naimportovano = true;
                            nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                                    .append(" nebyl naimportován, protože už mohl být naimportován dříve.\n");
                            break;
                        default:
                            break;
                    }
                }

                if (!naimportovano) {
                    Vypis.pridejPrivalin(privalin);
                    pocetVypisu += privalin.size();
                    // Only the one statement in this file is counted.
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu chyby čtení souboru.\n");
            } catch (IndexOutOfBoundsException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch(NumberFormatException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (ParseException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Chyba při importu souboru "+soubor.getPath(), "Neplatný formát souboru!");
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu neplatného formátu.\n");
            } catch (PersistenceException ex) {
                Log.loguj(Level.WARNING, Privalin.prihlasenyUzivatel.getLogin(), "Databázová chyba při importu souboru "+soubor.getPath(), ex.getMessage());
                nezpracovaneSoubory.append("Soubor ").append(soubor.getPath())
                        .append(" nemohl být naimportován z důvodu chyby při spojení s databází.\n");
            }
        }
        //připravíme zprávu o importu
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }
}
