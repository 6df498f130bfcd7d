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

public class Import {

    /**
     * Naparsuje data z csv souborů České spořitelny a vytvoří z nich výpisy z účtů v databázi.
     * @param soubory    řetěz obsahující cesty k zpracovávaným souborům
     * @param ucet       účet, k jehož výpisům mají být importované soubory přiřazeny
     * @return           [0] počet naimportovaných výpisů
     *                   [1] počet naimportovaných transakcí
     *                   [2] řetěz s informacemi o nezpracovaných souborech
     */
    public static String[] parsujCS(String soubory, Ucet ucet) {
        SimpleDateFormat formatDataCS = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat formatDataCS2 = new SimpleDateFormat("dd.MM.yyyy");
        List<File> files = rozsekejNaSoubory(soubory);
        StringBuilder nezpracovaneSoubory = new StringBuilder();
        String[] radek1, radekTransakce;
        int pocetVypisu = 0, pocetTransakci = 0;
        for (final File soubor : files) {
            try {
                // výchozí formát data pro každý soubor zvlášť
                formatDataCS = new SimpleDateFormat("yyyy/MM/dd");
                List<String> obsah = Utils.nactiSoubor(soubor, "windows-1250");
                // A NUL character in the first line read as windows-1250 means the file uses a
                // two-byte encoding. It is then read again as UTF-16. A file with no lines makes
                // get(0) throw IndexOutOfBoundsException, which is reported below as an invalid
                // format.
                if (obsah.get(0).contains("\0")) {
                    obsah = Utils.nactiSoubor(soubor, "utf-16");
                }
                String oddelovac;
                // The separator is chosen once per file from the first line only: semicolon if
                // present, otherwise comma. All later rows are split with it.
                if (obsah.get(0).contains(";")) {
                    oddelovac = ";";
                } else {
                    oddelovac = ",";
                }
                // The header row is removed here, so from now on obsah.get(0) is always the next
                // unread line.
                radek1 = parseRadekCSV(obsah.remove(0), oddelovac);
                List<Vypis> privalin = new ArrayList<>();
                Vypis vypis = new Vypis();
                vypis.setUcet(ucet);
                // This layout has fixed line positions: a statement header with balances, a blank
                // line, a "Due date" column header, then transactions. Every remove(0) below
                // depends on that exact order.
                if (radek1[0].equals("Account number")) {    // soubor s hlavičkou výpisu a zůstatky
                    obsah.remove(0);
                    String[] radek3 = parseRadekCSV(obsah.remove(0), oddelovac);
                    // The sequence number is read through BigDecimal after removing spaces and
                    // turning a decimal comma into a dot, then truncated to int. For example "1
                    // 2,0" gives 12.
                    int poradoveCislo = (new BigDecimal(radek3[1].replace(" ", "").replace(",", "."))).intValue();
                    String[] radek4 = parseRadekCSV(obsah.remove(0), oddelovac);
                    // In this layout the end date is always yyyy/MM/dd, because the parser is
                    // never switched in this branch.
                    Date datumKonec = formatDataCS.parse(radek4[1]);
                    // These four lines are skipped without being read. Their order matters because
                    // the balances that follow are read by position.
                    obsah.remove(0);
                    obsah.remove(0);
                    obsah.remove(0);
                    obsah.remove(0);
                    String[] radek9 = parseRadekCSV(obsah.remove(0), oddelovac);
                    BigDecimal debet = Utils.formatujBigDecimal(radek9[1].replace(" ", ""), 15, 2);
                    // The debit total is stored as a negative number, so debet + kredit gives the
                    // net change, the same way the other layouts add signed amounts.
                    debet = debet.negate();
                    String[] radek10 = parseRadekCSV(obsah.remove(0), oddelovac);
                    BigDecimal kredit = Utils.formatujBigDecimal(radek10[1].replace(" ", ""), 15, 2);
                    String[] radek11 = parseRadekCSV(obsah.remove(0), oddelovac);
                    BigDecimal pocatecniZustatek = Utils.formatujBigDecimal(radek11[1].replace(" ", ""), 15, 2);
                    String[] radek12 = parseRadekCSV(obsah.remove(0), oddelovac);
                    BigDecimal konecnyZustatek = Utils.formatujBigDecimal(radek12[1].replace(" ", ""), 15, 2);
                    String radek13 = obsah.remove(0);
                    // A non-empty line here or a missing "Due date" header means the header block
                    // has a different length. IndexOutOfBoundsException is used as the "invalid
                    // format" signal, which the catch below reports per file.
                    if (radek13.length() > 0) {
                        throw new IndexOutOfBoundsException();
                    }
                    if (!obsah.remove(0).startsWith("\"Due date")) {
                        throw new IndexOutOfBoundsException();
                    }

                    vypis.setPoradoveCislo(poradoveCislo);
                    vypis.setDatumKonec(datumKonec);
                    vypis.setDebet(debet);
                    vypis.setKredit(kredit);
                    vypis.setPocatecniZustatek(pocatecniZustatek);
                    vypis.setKonecnyZustatek(konecnyZustatek);

                    List<Transakce> seznamTransakci = new ArrayList<>();
                    // Transactions run until the first empty line or the end of the file. Anything
                    // after a blank line is ignored.
                    while (obsah.size() > 0 && obsah.get(0).length() > 0) {
                        Transakce transakce = new Transakce();
                        radekTransakce = parseRadekCSV(obsah.remove(0), oddelovac);
                        Date datumSplatnosti = null;
                        // An empty date cell leaves the date null. Only a non-empty cell is
                        // parsed, and parsing it can throw ParseException.
                        if (radekTransakce[0].length() > 0) {
                            datumSplatnosti = formatDataCS.parse(radekTransakce[0]);
                        }
                        // Text fields are cut to a fixed maximum length: 100 here, and 50, 35, 20
                        // or 3 for the others. The same pattern repeats in every layout.
                        String systemovyPopis = radekTransakce[1].substring(0, ((radekTransakce[1].length() <= 100) ? radekTransakce[1].length() : 100));
                        String cislo = radekTransakce[2];
                        // "123-456/0800" splits into account "123-456" and bank code "0800".
                        // Without a slash, both parts are empty.
                        String cisloProtiuctu = (cislo.indexOf("/") != -1) ? cislo.substring(0, cislo.indexOf("/")) : "";
                        cisloProtiuctu = ((cisloProtiuctu.length() <= 20) ? cisloProtiuctu : cisloProtiuctu.substring(0, 20));
                        String kodBanky = (cislo.indexOf("/") != -1) ? cislo.substring(cislo.indexOf("/") + 1) : "";
                        // A bank code longer than 4 characters keeps its last four. For example
                        // "12345" becomes "2345". The account part instead keeps its first 20
                        // characters.
                        kodBanky = ((kodBanky.length() <= 4) ? kodBanky : kodBanky.substring(kodBanky.length() - 4));
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[3].replace(" ", ""), 15, 2);
                        String kodMeny = radekTransakce[4].substring(0, ((radekTransakce[4].length() <= 3) ? radekTransakce[4].length() : 3));
                        Date datumZauctovani = null;
                        if (radekTransakce[5].length() > 0) {
                            datumZauctovani = formatDataCS.parse(radekTransakce[5]);
                        }
                        String poznamka = radekTransakce[6].substring(0, ((radekTransakce[6].length() <= 100) ? radekTransakce[6].length() : 100));
                        String nazevProtiuctu = radekTransakce[7].substring(0, ((radekTransakce[7].length() <= 50) ? radekTransakce[7].length() : 50));
                        // Empty symbol cells become 0. A non-numeric cell throws
                        // NumberFormatException, which rejects the whole file.
                        long varSymb = 0;
                        if (radekTransakce[8].length() > 0) {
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
                        // If the second variable symbol is empty, it falls back to the first one.
                        long varSymb2 = 0;
                        if (radekTransakce[12].length() > 0) {
                            varSymb2 = Long.parseLong(radekTransakce[12]);
                        } else {
                            varSymb2 = varSymb;
                        }
                        // The original amount stays null when its cell is empty. In the later
                        // layouts it is always parsed.
                        BigDecimal originalniCastka = null;
                        if (radekTransakce[13].length() > 0) {
                            originalniCastka = Utils.formatujBigDecimal(radekTransakce[13].replace(" ", ""), 15, 2);
                        }
                        String kodMenyProtiuctu = radekTransakce[14].substring(0, ((radekTransakce[14].length() <= 3) ? radekTransakce[14].length() : 3));
                        // Columns 15 and 16 are not read in this layout.
                        String poznamka2 = radekTransakce[17].substring(0, ((radekTransakce[17].length() <= 100) ? radekTransakce[17].length() : 100));
                        String zpravaAv = "";
                        // The two message cells are joined with ", " when both are present,
                        // otherwise whichever is non-empty is used. The result is then cut to 200
                        // characters.
                        if (radekTransakce[18].length() > 0 && radekTransakce[19].length() > 0) {
                            zpravaAv = radekTransakce[18] + ", " + radekTransakce[19];
                        } else if (radekTransakce[18].length() > 0) {
                            zpravaAv = radekTransakce[18];
                        } else if (radekTransakce[19].length() > 0) {
                            zpravaAv = radekTransakce[19];
                        }
                        zpravaAv = zpravaAv.substring(0, ((zpravaAv.length() <= 200) ? zpravaAv.length() : 200));
                        // Column 20 must be exactly "-". Anything else marks the row layout as
                        // unexpected, and the whole file is rejected.
                        if (!radekTransakce[20].equals("-")) {
                            throw new IndexOutOfBoundsException();
                        }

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
                    // The start date is the earliest of the statement end date and every due or
                    // booking date. For example, an end date of 2020/01/31 with a transaction
                    // booked 2020/01/02 gives a start date of 2020/01/02.
                    Date datumZacatek = vypis.getDatumKonec();
                    for (Transakce t : seznamTransakci) {
                        if (t.getDatumSplatnosti() != null && t.getDatumSplatnosti().before(datumZacatek)) {
                            datumZacatek = t.getDatumSplatnosti();
                        }
                        if (t.getDatumZauctovani() != null && t.getDatumZauctovani().before(datumZacatek)) {
                            datumZacatek = t.getDatumZauctovani();
                        }
                    }
                    vypis.setDatumZacatek(datumZacatek);
                } else if ((radek1[0].equals("Položka") || radek1[0].equals("Typ transakce"))
                        && (radek1[3].equals("Částka CZK") || radek1[3].equals("s24_base_pas_th_get_csv_czkAmount") 
                        || radek1[3].equals("s24_base_pas_th_get_csv_ca_accAmount")) && radek1[4].equals("Bankovní spojení")) {
                    Date datumZacatek = null, datumKonec = null;
                    // The totals start at 0.00 so the sums keep two decimal places even when there
                    // are no transactions.
                    BigDecimal debet = new BigDecimal("0.00");
                    BigDecimal kredit = new BigDecimal("0.00");
                    BigDecimal pocatecniZustatek = null;
                    BigDecimal konecnyZustatek = null;
                    boolean konec = false;
                    // The user is asked for the opening balance until a valid number is entered or
                    // the dialog is cancelled. A null result means cancel.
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
                    // A cancelled balance skips this file with a message and never reaches the
                    // database step.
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
                            // In this layout the second variable symbol has its own column. The
                            // first symbol is used only when this one is 0.
                            varSymb2 = Long.parseLong(radekTransakce[2]);
                        }
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[3].replace(" ", ""), 15, 2);
                        String cislo = radekTransakce[4];
                        String cisloProtiuctu = "";
                        String kodBanky = "";
                        String poznamka = "";
                        // Values containing "inkaso" or "pol." are not account numbers. They are
                        // stored as the note, and the account and bank code stay empty.
                        if (cislo.contains("inkaso") || cislo.contains("pol.")) {
                            poznamka = cislo;
                        } else {
                            cisloProtiuctu = (cislo.indexOf("/") != -1) ? cislo.substring(0, cislo.indexOf("/")) : "";
                            cisloProtiuctu = ((cisloProtiuctu.length() <= 20) ? cisloProtiuctu : cisloProtiuctu.substring(0, 20));
                            // A "0-" prefix is dropped. For example "0-123456/0100" becomes
                            // account "123456".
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
                            varSymb = Long.parseLong(radekTransakce[6]);
                            if (varSymb2 == 0) {
                                varSymb2 = varSymb;
                            }
                        }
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
                        // This layout has no currency column, so CZK is assumed.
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
                    // Negative amounts are added to the debit total, and zero or positive amounts
                    // to the credit total. Both keep their sign.
                    for (Transakce t : seznamTransakci) {
                        if (t.getCastka().compareTo(BigDecimal.ZERO) < 0) {
                            debet = debet.add(t.getCastka());
                        } else {
                            kredit = kredit.add(t.getCastka());
                        }
                        // The start and end dates are the earliest and latest of all due and
                        // booking dates. Null dates are ignored.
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
                    // The closing balance is derived from the opening balance the user entered.
                    // For example 1000.00 + (-250.50) + 100.00 = 849.50.
                    konecnyZustatek = pocatecniZustatek.add(debet).add(kredit);
                    // With no dated transactions, both dates become the current time of the
                    // import.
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
                } else if (radek1[0].equals("Položka") && radek1[2].equals("Částka CZK")) {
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
                            // Each date cell picks its own parser: a slash means yyyy/MM/dd,
                            // otherwise dd.MM.yyyy.
                            if (radekTransakce[1].contains("/")) {
                                datumSplatnosti = formatDataCS.parse(radekTransakce[1]);
                            } else {
                                datumSplatnosti = formatDataCS2.parse(radekTransakce[1]);
                            }
                        }
                        // This is always 0 here, so it takes the first variable symbol whenever
                        // that symbol is present.
                        long varSymb2 = 0;
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[2].replace(" ", ""), 15, 2);
                        String cislo = radekTransakce[3];
                        String cisloProtiuctu = "";
                        String kodBanky = "";
                        String poznamka = "";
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
                } else if (radek1[0].equals("Položka") && radek1[3].contains("Částka v měně účtu")) {
                    // The date format is detected from the due-date cell of the first data row
                    // only. A dot switches the parser to dd.MM.yyyy for every row of this file.
                    // With no data row, get(0) throws and the file is rejected as invalid.
                    boolean plusplus = parseRadekCSV(obsah.get(0), oddelovac)[1].contains(".");
                    if (plusplus) {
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
                        // The currency is taken as-is, without cutting it to 3 characters.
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
                        // The original amount is required in this layout. An empty cell makes
                        // formatujBigDecimal fail, and the file is rejected.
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
                        String poznamka2 = radekTransakce[14].substring(0, ((radekTransakce[14].length() <= 100) ? radekTransakce[14].length() : 100));
                        String poznamka = "";
                        // The note column is optional. Shorter rows leave the note empty instead
                        // of failing.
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
                } else if (radek1[0].equals("Typ transakce") && radek1[3].contains("s24_base_pas_th_get_csv_ca_accAmount")
                        && radek1[5].contains("Bankovní spojení")) {
                    // Same detection as in the previous layout: the first row's due-date cell
                    // decides the date parser for the whole file.
                    boolean plusplus = parseRadekCSV(obsah.get(0), oddelovac)[1].contains(".");
                    if (plusplus) {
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
                        // Columns 15 to 17 are optional trailing columns. Each one is read only
                        // when the row is long enough.
                        if (radekTransakce.length > 15) {
                            poznamka2 = radekTransakce[15].substring(0, ((radekTransakce[15].length() <= 100) ? radekTransakce[15].length() : 100));
                        }
                        String oznaceni = "";
                        if (radekTransakce.length > 16) {
                            oznaceni = radekTransakce[16].substring(0, ((radekTransakce[16].length() <= 100) ? radekTransakce[16].length() : 100));
                        }
                        String zpravaAv = "";
                        if (radekTransakce.length > 17) {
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
                    int sloupecDatumZauctovani = -1;
                    int sloupecNazevProtiuctu = -1;
                    int sloupecProtiucet = -1;
                    int sloupecCastka = -1;
                    int sloupecKodMeny = -1;
                    int sloupecVariabilni = -1;
                    int sloupecSpecificky = -1;
                    int sloupecKonstantni = -1;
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
                    // Without one of the three required columns, the file is rejected as an
                    // invalid format.
                    if (sloupecDatumZauctovani == -1 || sloupecProtiucet == -1 || sloupecCastka == -1) {
                        throw new IndexOutOfBoundsException();
                    }
                    // Here the booking date is in column 0 of the first data row, and that cell
                    // decides the date parser for the whole file.
                    boolean plusplus = parseRadekCSV(obsah.get(0), oddelovac)[0].contains(".");
                    if (plusplus) {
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
                        // Non-breaking spaces are removed as well as ordinary spaces, because
                        // amounts may use either as a thousands separator.
                        BigDecimal castka = Utils.formatujBigDecimal(radekTransakce[sloupecCastka].replace("\u00a0", "").replace(" ", ""), 15, 2);
                        String kodMeny;
                        if (sloupecKodMeny != -1) {
                            kodMeny = radekTransakce[sloupecKodMeny];
                        } else {
                            kodMeny = "CZK";
                        }
                        String cislo = radekTransakce[sloupecProtiucet];
                        String cisloProtiuctu = (cislo.indexOf("/") != -1) ? cislo.substring(0, cislo.indexOf("/")) : "";
                        cisloProtiuctu = ((cisloProtiuctu.length() <= 20) ? cisloProtiuctu : cisloProtiuctu.substring(0, 20));
                        if (cisloProtiuctu.startsWith("0-")) {
                            cisloProtiuctu = cisloProtiuctu.substring(2);
                        }
                        String kodBanky = (cislo.indexOf("/") != -1) ? cislo.substring(cislo.indexOf("/") + 1) : "";
                        kodBanky = ((kodBanky.length() <= 4) ? kodBanky : kodBanky.substring(kodBanky.length() - 4));
                        // Counter-account text without a slash is kept as the note so it is not
                        // lost.
                        if (cisloProtiuctu.length() == 0 && cislo.length() > 0) {
                            poznamka = cislo;
                        }
                        Date datumZauctovani = null;
                        // The booking date is required here: an empty cell throws ParseException.
                        // The due date is copied from it because this layout has no separate
                        // due-date column.
                        datumZauctovani = formatDataCS.parse(radekTransakce[sloupecDatumZauctovani]);
                        datumSplatnosti = datumZauctovani;
                        long varSymb = 0;
                        if (sloupecVariabilni != -1 && radekTransakce[sloupecVariabilni].length() > 0) {
                            varSymb = Long.parseLong(radekTransakce[sloupecVariabilni]);
                            if (varSymb2 == 0) {
                                varSymb2 = varSymb;
                            }
                        }
                        // There is no foreign-amount column, so the original amount equals the
                        // amount and its currency stays null.
                        BigDecimal originalniCastka = castka;
                        String kodMenyProtiuctu = null;
                        String nazevProtiuctu;
                        if (sloupecNazevProtiuctu != -1) {
                            nazevProtiuctu = radekTransakce[sloupecNazevProtiuctu].substring(0, ((radekTransakce[sloupecNazevProtiuctu].length() <= 50) ? radekTransakce[sloupecNazevProtiuctu].length() : 50));
                        } else {
                            nazevProtiuctu = "";
                        }
                        int konstSymb = 0;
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
                    // A header that matches no known layout rejects the file.
                    throw new IndexOutOfBoundsException();
                }
                // The list always holds only this file's statement, so pridejPrivalin stores one
                // statement per file.
                privalin.add(vypis);

                boolean naimportovano = false;
                // A statement is treated as probably imported already when the lookup by date and
                // account returns anything. The user then decides whether to import it anyway.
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
                    // Closing the dialog returns neither YES nor NO, so naimportovano stays true
                    // and the file is skipped without a message being added.
                    switch (odpoved) {
                        case JOptionPane.YES_OPTION:
                             {
                                naimportovano = false;
                                break;
                            }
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
                    pocetVypisu++;
                    pocetTransakci += vypis.getTransakceList().size();
                }
            } catch (IOException ex) {
                // Each catch covers one file, so an error records that file and the loop continues
                // with the next one.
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
        // Both counts are returned as strings so they fit in one array with the message text. An
        // empty third element means every file was imported.
        String[] zprava = new String[3];
        zprava[0] = String.valueOf(pocetVypisu);
        zprava[1] = String.valueOf(pocetTransakci);
        zprava[2] = nezpracovaneSoubory.toString();
        return zprava;
    }

}
